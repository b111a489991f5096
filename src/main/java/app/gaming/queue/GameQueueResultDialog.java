/*
 * Shows a dialog with the result of joining a game queue and keeps it current while the queue
 * changes. The constructor stores the first DataQueueStatus and the account's VIP flags. onCreate
 * binds the layout, registers an observer on the gaming service's queue LiveData, and draws the
 * first state through updateView. Each non-null update replaces queueStatus and redraws, while a
 * null update dismisses the dialog. updateView picks the error, special-queue or regular layout
 * and wires the buttons to the matching actions, with isVipForGame choosing the VIP wording.
 */
package app.gaming.queue;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.netease.android.cloud.push.data.DataQueueStatus;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.dialog.QueueErrorStatusAction;
import com.netease.android.cloudgame.gaming.view.dialog.QueueingStatusAction;
import com.netease.android.cloudgame.gaming.view.dialog.SpecialQueuingStatusAction;
import com.netease.android.cloudgame.gaming.view.dialog.InitViewAction;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import app.game.status.GamePlayingService;
import app.mibetix.MiniV1Config;
import app.log.Logger;
import app.plugin.ServiceLocator;
import ui.contract.AccountContract;
import app.gaming.databinding.GamingQueueResultDialogBinding;
import app.util.StringUtils2;
import kotlin.text.StringsKt;

public final class GameQueueResultDialog extends BaseDialog {
    /**
     * Assigned in onCreate; updateView dereferences it without a check, so updateView must not run
     * before onCreate.
     */
    public GamingQueueResultDialogBinding binding;
    /**
     * The three VIP flags are fetched once in the constructor from the account service, with false
     * passed as the second argument, and are not refreshed while the dialog lives.
     */
    public final boolean isMiniVip;
    public final boolean isPcVip;
    public final boolean isVip;
    /**
     * Replaced by each non-null queue update; every branch of updateView and isVipForGame read
     * from it.
     */
    public DataQueueStatus queueStatus;
    /**
     * Kept so onStop removes exactly the observer that onCreate and onStart register; it stays
     * null until onCreate runs, which the null checks in onStart and onStop rely on.
     */
    private Observer queueObserver;

    public GameQueueResultDialog(DataQueueStatus dataQueueStatus, Activity activity) {
        super(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme);
        this.queueStatus = dataQueueStatus;
        this.isVip = ServiceLocator.getService(AccountContract.class).updateKeyFlag(AccountKey.IS_VIP, false);
        this.isMiniVip = ServiceLocator.getService(AccountContract.class).updateKeyFlag(AccountKey.IS_MINI_VIP, false);
        this.isPcVip = ServiceLocator.getService(AccountContract.class).updateKeyFlag(AccountKey.IS_PC_VIP, false);
    }

    // Accessor for the activity this dialog was created with
    public static final Activity getActivity(GameQueueResultDialog dialog) {
        return dialog.activity;
    }

    /**
     * Branch order matters: an error wins over everything else. The special queue needs both
     * pIndex 51 and the time-support switch in MibeTix. Any other status falls to the regular
     * view.
     */
    public final void updateView() {
        // Error layout: the info text is cleared, the sure button becomes OK with
        // QueueErrorStatusAction, and the cancel button is hidden.
        if (this.queueStatus.queueError) {
            Logger.log("GameQueueResultDialog", "queue error");
            GamingQueueResultDialogBinding gamingQueueResultDialogBinding = this.binding;
            gamingQueueResultDialogBinding.queueTip.setText(R.string.gaming_queue_fail_tip);
            gamingQueueResultDialogBinding.queueTip.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_non_vip_color));
            TextView textView = gamingQueueResultDialogBinding.queueInfo;
            textView.setText("");
            gamingQueueResultDialogBinding.sureBtn.setText(R.string.common_ok);
            Button button = gamingQueueResultDialogBinding.sureBtn;
            ExtFunctionsKt.setClickAction(button, new QueueErrorStatusAction(this));
            Button button2 = gamingQueueResultDialogBinding.cancelBtn;
            ExtFunctionsKt.gone(button2);
        } else if (this.queueStatus.pIndex == 51 && MibeTix.INSTANCE.isSupportTimeEnabled()) {
            // pIndex 51 marks the special queue
            StringUtils2.appendAndLog(StringUtils2.newBuilder("special queue,gameCode ").append(this.queueStatus.gameCode).append(", gameType "),
                    this.queueStatus.gameType, "GameQueueResultDialog");
            TextView textView2 = this.binding.queueTip;
            TextView textView3 = this.binding.queueInfo;
            TextView textView4 = this.binding.queuePrompt;
            // The rank text is formatted once and embedded in the info text, so the same string
            // can be searched for below to color it.
            String rank = ExtFunctionsKt.formatString(R.string.general_special_queue_rank, this.queueStatus.rankNumber);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ExtFunctionsKt.formatString(R.string.general_special_queue_info, rank));
            int colorRes;
            // Any gameType other than "mobile" or "cloud-mobile" takes the PC wording here, not
            // only "pc".
            if (!ExtFunctionsKt.isEqual(this.queueStatus.gameType, "mobile") && !ExtFunctionsKt.isEqual(this.queueStatus.gameType, "cloud-mobile")) {
                if (isVipForGame()) {
                    textView2.setText(ExtFunctionsKt.getString(R.string.gaming_queue_pc_vip_tip));
                    textView2.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_vip_color));
                    // Only the PC VIP case swaps the info text; every other case keeps the
                    // special-queue info built above.
                    spannableStringBuilder = new SpannableStringBuilder(ExtFunctionsKt.formatString(R.string.gaming_queue_pc_vip_info, rank));
                } else {
                    textView2.setText(ExtFunctionsKt.getString(R.string.gaming_queue_pc_tip));
                    textView2.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_non_vip_color));
                }
            } else {
                // For mobile games a mini VIP also gets the VIP tip, although isVipForGame alone
                // never counts isMiniVip.
                if (isVipForGame() || this.isMiniVip) {
                    textView2.setText(ExtFunctionsKt.getString(R.string.gaming_queue_mobile_vip_tip));
                    colorRes = R.color.gaming_queue_result_title_vip_color;
                } else {
                    textView2.setText(ExtFunctionsKt.getString(R.string.gaming_queue_mobile_tip));
                    colorRes = R.color.gaming_queue_result_title_non_vip_color;
                }
                textView2.setTextColor(ExtFunctionsKt.getColor(colorRes));
            }
            // The prompt text comes from MiniV1Config; an empty value leaves queuePrompt as it
            // was, since nothing in updateView hides it.
            CharSequence string3 = MiniV1Config.INSTANCE.getString("mini", "coop_game_queue_pop_up_test_qrsj_mini_cn_1", "");
            if (string3.length() > 0) {
                textView4.setVisibility(0);
                textView4.setText(string3);
            }
            // Example: if rank is 6 characters long and first appears at index 10, the span covers
            // 10 up to 16; the search is case-sensitive and starts at 0.
            int i = StringsKt.indexOf(spannableStringBuilder, rank, 0, false);
            int length = rank.length() + i;
            int color = ExtFunctionsKt.getColor(R.color.common_dialog_foreground_color);
            // When rank is not in the final text, indexOf gives -1 and length becomes
            // rank.length() - 1, so the span is skipped instead of being set on a bad range.
            if (i >= 0) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), i, length, 17);
            }
            textView3.setText(spannableStringBuilder);
            // The special queue is the only state that shows two buttons; the regular branch hides
            // cancelBtn again when the status moves back.
            Button button3 = this.binding.cancelBtn;
            ExtFunctionsKt.visible(button3);
            this.binding.sureBtn.setText(R.string.gaming_payment_sure_charge);
            this.binding.cancelBtn.setText(R.string.gaming_queue_exit);
            Button button4 = this.binding.cancelBtn;
            // cancelBtn gets the exit handler and sureBtn gets the charge handler again.
            ExtFunctionsKt.setClickAction(button4, new SpecialQueuingStatusAction(this));
            ExtFunctionsKt.setClickAction(this.binding.sureBtn, new InitViewAction(this));
        } else {
            // Regular layout: the info text carries both the rank and the expected waiting time.
            StringUtils2.appendAndLog(StringUtils2.newBuilder("gameCode ").append(this.queueStatus.gameCode).append(", gameType "),
                    this.queueStatus.gameType, "GameQueueResultDialog");
            TextView textView5 = this.binding.queueTip;
            TextView textView6 = this.binding.queueInfo;
            TextView textView7 = this.binding.queuePrompt;
            String rank = ExtFunctionsKt.formatString(R.string.gaming_queue_rank, this.queueStatus.rankNumber);
            // The waiting time is formatted from rankQueueTime and, like rank, searched for later
            // so it can be colored.
            String minute = ExtFunctionsKt.formatString(R.string.gaming_queue_wait_minute, this.queueStatus.rankQueueTime);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ExtFunctionsKt.formatString(R.string.gaming_queue_info, rank, minute));
            if (!ExtFunctionsKt.isEqual(this.queueStatus.gameType, "mobile") && !ExtFunctionsKt.isEqual(this.queueStatus.gameType, "cloud-mobile")) {
                if (isVipForGame()) {
                    textView5.setText(ExtFunctionsKt.getString(R.string.gaming_queue_pc_vip_tip));
                    textView5.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_vip_color));
                    spannableStringBuilder = new SpannableStringBuilder(ExtFunctionsKt.formatString(R.string.gaming_queue_pc_vip_info, rank));
                } else {
                    textView5.setText(ExtFunctionsKt.getString(R.string.gaming_queue_pc_tip));
                    textView5.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_non_vip_color));
                }
            } else if (isVipForGame() || this.isMiniVip) {
                textView5.setText(ExtFunctionsKt.getString(R.string.gaming_queue_mobile_vip_tip));
                textView5.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_vip_color));
                spannableStringBuilder = new SpannableStringBuilder(ExtFunctionsKt.formatString(R.string.gaming_queue_mobile_vip_info, rank, minute));
            } else {
                textView5.setText(ExtFunctionsKt.getString(R.string.gaming_queue_mobile_tip));
                textView5.setTextColor(ExtFunctionsKt.getColor(R.color.gaming_queue_result_title_non_vip_color));
            }
            CharSequence string3 = MiniV1Config.INSTANCE.getString("mini", "coop_game_queue_pop_up_test_qrsj_mini_cn_1", "");
            if (string3.length() > 0) {
                textView7.setVisibility(0);
                textView7.setText(string3);
            }
            // Same coloring rule as the special branch: the first match of rank gets the
            // foreground color, and a missing match is skipped.
            int indexOf = StringsKt.indexOf(spannableStringBuilder, rank, 0, false);
            int length4 = rank.length() + indexOf;
            int color = ExtFunctionsKt.getColor(R.color.common_dialog_foreground_color);
            if (indexOf >= 0) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), indexOf, length4, 17);
            }
            // The PC VIP text carries no waiting time to highlight
            if (!isVipForGame() || ExtFunctionsKt.isEqual(this.queueStatus.gameType, "mobile")
                    || ExtFunctionsKt.isEqual(this.queueStatus.gameType, "cloud-mobile")) {
                int indexOf2 = StringsKt.indexOf(spannableStringBuilder, minute, 0, false);
                if (indexOf2 >= 0) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    spannableStringBuilder.setSpan(foregroundColorSpan, indexOf2, indexOf2 + minute.length(), 17);
                }
            }
            textView6.setText(spannableStringBuilder);
            // A single exit button running QueueingStatusAction; the special-queue charge action
            // on sureBtn is replaced here.
            Button button8 = this.binding.cancelBtn;
            ExtFunctionsKt.gone(button8);
            this.binding.sureBtn.setText(R.string.gaming_queue_exit);
            Button button9 = this.binding.sureBtn;
            ExtFunctionsKt.setClickAction(button9, new QueueingStatusAction(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated without a parent and bound by hand, so each required child is
        // looked up by ID in turn.
        View view = getLayoutInflater().inflate(R.layout.gaming_queue_result_dialog, null, false);
        // id always holds the last ID looked up, so a failed lookup falls through to the exception
        // below with the name of the missing view.
        int id = R.id.cancel_btn;
        Button cancelBtn = (Button) view.findViewById(id);
        if (cancelBtn != null) {
            id = R.id.queue_info;
            TextView queueInfo = (TextView) view.findViewById(id);
            if (queueInfo != null) {
                id = R.id.queue_prompt;
                TextView queuePrompt = (TextView) view.findViewById(id);
                if (queuePrompt != null) {
                    id = R.id.queue_tip;
                    TextView queueTip = (TextView) view.findViewById(id);
                    if (queueTip != null) {
                        id = R.id.sure_btn;
                        Button sureBtn = (Button) view.findViewById(id);
                        if (sureBtn != null) {
                            // All five children were found, so the binding can be built with the
                            // inflated root cast to ConstraintLayout.
                            GamingQueueResultDialogBinding inflate = new GamingQueueResultDialogBinding((ConstraintLayout) view, cancelBtn,
                                    queueInfo, queuePrompt, queueTip, sureBtn);
                            this.binding = inflate;
                            // The content view, a width from the dialog_width dimension with the
                            // height argument -2, and cancelable = false are all assigned before
                            // the base onCreate is called.
                            this.contentView = inflate.rootView;
                            this.contentLayoutParams = new FrameLayout.LayoutParams(ExtFunctionsKt.getDimensionPixelSize(R.dimen.dialog_width), -2);
                            this.cancelable = false;
                            super.onCreate(savedInstanceState);
                            Button button = this.binding.sureBtn;
                            // updateView at the end of onCreate sets the sure button's action
                            // again in every branch, so this first action is replaced straight
                            // away.
                            ExtFunctionsKt.setClickAction(button, new InitViewAction(this));
                            // Follow queue updates until the queue fails; a null status closes the dialog
                            this.queueObserver = new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    DataQueueStatus status = (DataQueueStatus) o;
                                    GameQueueResultDialog dialog = GameQueueResultDialog.this;
                                    // The error check reads the stored status, not the incoming
                                    // one: once an error status is stored, every later update,
                                    // null included, is ignored and the error layout stays.
                                    if (!dialog.queueStatus.queueError) {
                                        if (status == null) {
                                            dialog.dismiss();
                                        } else {
                                            dialog.queueStatus = status;
                                            dialog.updateView();
                                        }
                                    }
                                }
                            };
                            // The activity must be a LifecycleOwner or this cast throws; if the
                            // LiveData already holds a value, it can reach onChanged and redraw
                            // the view.
                            ServiceLocator.getPluginService("gaming", GamePlayingService.class).queueLiveData.observe((LifecycleOwner) this.activity, this.queueObserver);
                            // This explicit call draws the constructor's status even when the
                            // LiveData has no value yet.
                            updateView();
                            return;
                        }
                    }
                }
            }
        }
        // Only reached when one of the nested lookups above returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onStop removed the observer, this adds it back and LiveData redelivers its latest
        // value; on the first start after onCreate, LiveData ignores the repeat registration with
        // the same owner.
        if (this.queueObserver != null) {
            ServiceLocator.getPluginService("gaming", GamePlayingService.class).queueLiveData.observe((LifecycleOwner) this.activity, this.queueObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, queue changes are not applied to the dialog; the observer catches up when
        // onStart adds it again.
        if (this.queueObserver != null) {
            ServiceLocator.getPluginService("gaming", GamePlayingService.class).queueLiveData.removeObserver(this.queueObserver);
        }
    }

    /**
     * Returns true only for a "mobile" or "cloud-mobile" game with isVip set, or a "pc" game with
     * isPcVip set. For example, "pc" with isVip true but isPcVip false gives false, and any other
     * gameType always gives false.
     */
    public final boolean isVipForGame() {
        if ((ExtFunctionsKt.isEqual(this.queueStatus.gameType, "mobile") || ExtFunctionsKt.isEqual(this.queueStatus.gameType, "cloud-mobile")) && this.isVip) {
            return true;
        }
        if (!ExtFunctionsKt.isEqual(this.queueStatus.gameType, "pc") || !this.isPcVip) {
            return false;
        }
        return true;
    }
}
