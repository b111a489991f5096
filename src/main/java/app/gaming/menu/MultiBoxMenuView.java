/*
 * Builds the in-game multi-box account menu: the constructor inflates the layout, binds its four
 * required views, and wires the list adapter, the presenter, the empty and loading views and the
 * add-account button. Attaching to a window hands the presenter its AppCompatActivity and
 * registers for bus events; detaching undoes both and dismisses any open dialog. The static
 * helpers send the start request and show the failure dialog, storing it in dialog so later events
 * can close it.
 */
package app.gaming.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import com.netease.android.cloudgame.commonui.view.AutoFontButton;
import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.adapter.MobileMenuMultiBoxPresenter;
import com.netease.android.cloudgame.gaming.view.menu.MultiBoxInfoAction;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.adapter.MultiBoxAdapter;
import app.gaming.databinding.ConfigSource;
import d.a.a.a.a.streamconfig.StreamConfigMarkerN;
import app.network.ApiPaths;
import app.ui.dialog.DialogBuilder;
import app.ui.layout.QuestionItemDecoration;
import ui.contract.RetryCallback;

import gaming.util.GamingUtil;

/**
 * 游戏中手机端游戏多开的菜单界面
 */

public final class MultiBoxMenuView extends LinearLayout implements RetryCallback {

    /**
     * Last dialog shown by showStartFailDialog; null until one is shown, and dismissed on device
     * switch or detach.
     */
    public DialogBuilder dialog;
    // 依赖的组合控件
    public final ConfigSource binding;
    // 列表显示的适配器
    public final MultiBoxAdapter adapter;
    // 逻辑器
    public final MobileMenuMultiBoxPresenter presenter;

    /**
     * 构建多开菜单界面
     *
     * @param ct 上下文
     */
    public MultiBoxMenuView(Context ct) {
        super(ct, null, -1, -1);
        // 生成界面
        LayoutInflater.from(ct).inflate(R.layout.gaming_mobile_menu_view_multi_box, this);
        // 初始化组合控件，缺少控件时抛出异常
        int missingId = R.id.gaming_menu_multi_box_account_list;
        // Lookups are nested, so titleView stays null if any earlier view is missing, and
        // missingId always holds the id that failed; checking titleView alone covers all four.
        RecyclerView accountList = findViewById(missingId);
        AutoFontButton addAccountButton = null;
        LoaderLayout loaderLayout = null;
        TextView titleView = null;
        if (accountList != null) {
            missingId = R.id.gaming_menu_multi_box_add_account_btn;
            addAccountButton = findViewById(missingId);
            if (addAccountButton != null) {
                missingId = R.id.gaming_menu_multi_box_loader_layout;
                loaderLayout = findViewById(missingId);
                if (loaderLayout != null) {
                    missingId = R.id.gaming_mobile_menu_view_multi_box_title;
                    titleView = findViewById(missingId);
                }
            }
        }
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(getResources().getResourceName(missingId)));
        }
        binding = new ConfigSource(this, accountList, addAccountButton, loaderLayout, titleView);
        // 初始化列表适配器
        adapter = new MultiBoxAdapter(ct, false);
        // 创建逻辑器
        presenter = new MobileMenuMultiBoxPresenter(adapter, binding.loaderLayout, binding.titleView, false);
        // 尺寸调整
        setLayoutParams(new ViewGroup.LayoutParams(GamingUtil.dpToPxInt(280), ViewGroup.LayoutParams.MATCH_PARENT));
        setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), ExtFunctionsKt.b(8));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 设置适配器
        binding.accountList.setAdapter(adapter);
        binding.accountList.setLayoutManager(new LinearLayoutManager(ct));
        // Disabling the item animator turns off RecyclerView's default add, remove and change
        // animations for account rows.
        binding.accountList.setItemAnimator(null);
        QuestionItemDecoration decoration = new QuestionItemDecoration();
        decoration.spacing = decoration.new Spacing(0, ExtFunctionsKt.b(12), 0, 0);
        binding.accountList.addItemDecoration(decoration);

        // 设置空布局
        LoaderLayout.EmptyView emptyLayout = new LoaderLayout.EmptyView(ct);
        emptyLayout.setDescText(ExtFunctionsKt.J(R.string.general_view_menu_multi_box_empty_account));
        // The empty view hides its retry control, so an empty account list shows only the
        // description.
        emptyLayout.setRetryVisibility(GONE);
        // The presenter was handed this same loaderLayout instance, so the views set here belong
        // to the layout it was given.
        binding.loaderLayout.emptyView = emptyLayout;
        binding.loaderLayout.loadingView = new LoaderLayout.LoadingView(ct);

        // 添加账号按钮点击
        ExtFunctionsKt.Q(binding.addAccountButton, new MultiBoxInfoAction(this, ct)::invoke);
    }

    // 显示开始失败对话框
    public static final void showStartFailDialog(MultiBoxMenuView self) {
        // Nothing is shown, and dialog is left unchanged, when no Activity is found for the view.
        Activity act = ExtFunctionsKt.h(self);
        if (act != null) {
            DialogBuilder dialog = new DialogBuilder(act);
            self.dialog = dialog;
            dialog.setMessage(R.string.general_view_menu_start_multi_box_fail_info);
            dialog.setPositiveButton(R.string.common_ok, null);
            dialog.show();
        }
    }

    public static final void requestStartMultiBox(MultiBoxMenuView view) {
        // Sends operate_type 1 with a fixed game code to the multiboxing endpoint; the outcome
        // goes to the two listeners, both of which receive the view.
        MultiBoxUserInfoRequest request = new MultiBoxUserInfoRequest(ApiPaths.url("/api/v2/game-multiboxing"));
        request.params.put("operate_type", 1);
        request.params.put("game_code", "qrsj_mini_cn_1");
        request.successListener = new MultiBoxUserSaver<>(view);
        request.failListener = new MultiBoxStartFailListener(view);
        SimpleHttp.GroupRequest.submit(request);
    }

    /**
     * Closes the stored dialog when the switch_to_other_device event arrives; this only fires
     * while registered, that is between attach and detach.
     */
    @Subscribe("switch_to_other_device")
    public final void on(StreamConfigMarkerN event) {
        BaseDialog baseDialog = dialog;
        if( baseDialog != null ){
            baseDialog.dismiss();
        }
    }

    @Override
    public void onRetry() {
        // A retry from the loader layout reloads the list through the presenter.
        presenter.refresh();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = ExtFunctionsKt.h(this);
        // The presenter is attached only when the hosting Activity is an AppCompatActivity;
        // otherwise that step is skipped, but bus registration still happens.
        if (activity instanceof AppCompatActivity) {
            presenter.onAttach((AppCompatActivity) activity);
        }

        ((EventBus2) EventBusHolder.bus).register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Teardown runs before super, mirroring attach: presenter detach, bus unregister, then
        // dismissal so no dialog outlives the menu.
        presenter.onDetach();

        ((EventBus2) EventBusHolder.bus).unregister(this);

        BaseDialog baseDialog = dialog;
        if( baseDialog != null ){
            baseDialog.dismiss();
        }

        super.onDetachedFromWindow();
    }
}
