/*
 * Shows one quit confirmation at a time in an overlay found inside a given root view. It fills the
 * title, message and button texts from a QuitOptions and wires up the overlay and button clicks. A
 * non-urgent request that arrives while the overlay is visible waits in a first-in, first-out
 * list, and each dismiss() hides the overlay and shows the next waiting request. While an urgent
 * prompt is on screen, every new request is dropped rather than queued. show() writes a default
 * confirm label and a default confirm action, which finishes the hosting Activity, into any
 * options that lack them.
 */
package app.gaming.notify;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

import app.context.AppContextHolder;
import app.event.EventBusHolder;
import app.event.EventBusImpl;

import java.util.ArrayList;

public final class QuitPrompt {
    public View quitLayout;
    public TextView titleView;
    public TextView messageView;
    public Button cancelButton;
    public Button sureButton;

    public View notifyLayout;
    public TextView noTitleMessageView;

    /**
     * Requests waiting for the overlay; dismiss() takes from index 0, so they appear in arrival
     * order.
     */
    public final ArrayList<QuitOptions> pendingQueue;
    /**
     * Options now bound to the overlay, or null after dismiss(); isShowing() reads its urgent
     * flag.
     */
    public QuitOptions currentItem;

    public QuitPrompt(final View rootView) {
        quitLayout = rootView.findViewById(R.id.gaming_view_quit_layout);
        // Starts hidden so the first show() is not mistaken for a request over a visible prompt
        // and queued.
        quitLayout.setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.gaming_view_quit_title);
        messageView = rootView.findViewById(R.id.gaming_view_quit_message);
        cancelButton = rootView.findViewById(R.id.gaming_view_quit_cancel);
        sureButton = rootView.findViewById(R.id.gaming_view_quit_sure);

        notifyLayout = rootView.findViewById(R.id.gaming_view_nofity_layout);
        noTitleMessageView = rootView.findViewById(R.id.gaming_view_quit_no_title_message);

        pendingQueue = new ArrayList<>();
    }

    /**
     * Hides the overlay, marks the current options as dismissed and at once shows the oldest
     * waiting request. Because the overlay is already hidden at that point, show() displays that
     * request instead of queuing it again.
     */
    public final void dismiss() {
        if (quitLayout != null) {
            quitLayout.setVisibility(View.GONE);
        }
        if (currentItem != null) {
            currentItem.dismissed = true;
        }
        currentItem = null;
        if (!pendingQueue.isEmpty()) {
            show(pendingQueue.remove(0));
        }
    }

    /**
     * True only for an urgent prompt that is visible and attached to a window; a visible
     * non-urgent prompt gives false, which lets show() put an urgent request in its place.
     */
    public final boolean isShowing() {
        return quitLayout != null &&
                quitLayout.getVisibility() == View.VISIBLE &&
                ViewCompat.isAttachedToWindow(quitLayout) &&
                currentItem != null &&
                currentItem.urgent;
    }

    public final void show(final QuitOptions option) {
        if (option == null) {
            return;
        }
        // A request with no title is ignored even when it has a message, and it is not queued
        // either.
        if (TextUtils.isEmpty(option.title)) {
            return;
        }
        // Requests arriving over an urgent prompt are dropped, not queued.
        if (isShowing()) {
            return;
        }
        // The overlay is visible but not urgent, or it is detached: a non-urgent request waits in
        // the queue, while an urgent one falls through and takes over the overlay, and the options
        // it replaces are not marked dismissed.
        if (quitLayout.getVisibility() == View.VISIBLE) {
            if (!option.urgent) {
                pendingQueue.add(option);
                return;
            }
        }
        // Defaults are written into the options object itself, so a reused instance keeps them.
        if (TextUtils.isEmpty(option.sureText)) {
            option.sureText = AppContextHolder.get().getString(R.string.gaming_quit_sure);
        }
        if (option.sureListener == null) {
            option.sureListener = QuitOptions::finishHostActivity;
        }

        currentItem = option;
        titleView.setText(option.title);
        // The title is non-empty here, so the title line is hidden only when there is no message,
        // and the message view then shows the title instead. Example: title "Leave game?" with an
        // empty message gives a hidden title line and "Leave game?" as the message text.
        titleView.setVisibility(TextUtils.isEmpty(option.title) || TextUtils.isEmpty(option.message) ? View.GONE : View.VISIBLE);
        messageView.setText(TextUtils.isEmpty(option.message) ? option.title : option.message);
        sureButton.setText(option.sureText);
        cancelButton.setText(option.cancelText);
        // No cancel text means only the confirm button is shown.
        cancelButton.setVisibility(TextUtils.isEmpty(option.cancelText) ? View.GONE : View.VISIBLE);
        quitLayout.setVisibility(View.VISIBLE);
        // Raises the overlay above its sibling views so it is not covered by them.
        quitLayout.bringToFront();

        quitLayout.setOnClickListener(v -> {
            if (option.cancelable) {
                // 可取消时，点击遮罩区域关闭提示
                dismiss();
            }
        });
        // dismiss() runs before the caller's listener, so the next queued prompt may already be on
        // screen when the listener runs.
        cancelButton.setOnClickListener(view -> {
            dismiss();
            View.OnClickListener cancelListener = option.cancelListener;
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        });
        // Same order for confirm: with the default listener, finishing the host Activity is posted
        // after any next queued prompt has been shown.
        sureButton.setOnClickListener(view -> {
            dismiss();
            View.OnClickListener sureListener = option.sureListener;
            if (sureListener != null) {
                sureListener.onClick(view);
            }
        });
    }

    /**
     * Holds one QuitOptions in a final field.
     */
    public static final class QuitHolder {
        public final QuitOptions options;

        public QuitHolder(QuitOptions options) {
            this.options = options;
        }
    }

    /**
     * Mutable description of one prompt: its texts, listeners and flags. The constructors that
     * take a title all end in the seven-argument one, which sets urgent to false; cancelable stays
     * false unless it is passed there. The with* methods change and return the same instance.
     */
    public static final class QuitOptions {
        @Nullable
        public CharSequence title;
        @Nullable
        public CharSequence message;
        @Nullable
        public CharSequence sureText;
        @Nullable
        public CharSequence cancelText;
        @Nullable
        public View.OnClickListener cancelListener;
        @Nullable
        public View.OnClickListener sureListener;
        public boolean cancelable;
        // shown even over a visible prompt, and not replaced while it is showing
        public boolean urgent;
        /**
         * Set to true by QuitPrompt.dismiss() when this prompt is closed by a button or by a tap
         * on the overlay.
         */
        public boolean dismissed = false;

        public QuitOptions() {
        }

        /**
         * Resolves the title from a string resource through the application context; the message,
         * button texts and listeners stay null, so show() later supplies the default confirm text
         * and action.
         */
        public QuitOptions(int titleId) {
            this(AppContextHolder.get().getString(titleId), null);
        }

        public QuitOptions(int titleId, @Nullable View.OnClickListener sureListener) {
            this(AppContextHolder.get().getString(titleId), sureListener);
        }

        public QuitOptions(@NonNull final CharSequence title, @Nullable final View.OnClickListener sureListener) {
            this(title, null, null, null, sureListener, null);
        }

        public QuitOptions(@NonNull final CharSequence title, @Nullable final CharSequence sureText,
                           @Nullable final CharSequence message,
                           @Nullable final CharSequence cancelText,
                           @Nullable final View.OnClickListener sureListener,
                           @Nullable final View.OnClickListener cancelListener) {
            this(title, sureText, message, cancelText, sureListener, cancelListener, false);
        }

        public QuitOptions(@NonNull final CharSequence title, @Nullable final CharSequence sureText,
                           @Nullable final CharSequence message,
                           @Nullable final CharSequence cancelText,
                           @Nullable final View.OnClickListener sureListener,
                           @Nullable final View.OnClickListener cancelListener,
                           boolean cancelable) {
            this.title = title;
            this.message = message;
            this.sureText = sureText;
            this.cancelText = cancelText;
            this.cancelListener = cancelListener;
            this.sureListener = sureListener;
            this.cancelable = cancelable;
            this.urgent = false;
        }

        /**
         * Sets a cancel label from a resource with no listener, so Cancel only closes the prompt.
         */
        public final QuitOptions withCancel(int cancelTextId) {
            return withCancelListener(cancelTextId, null);
        }

        public final QuitOptions withCancelListener(int cancelTextId, @Nullable View.OnClickListener cancelListener) {
            this.cancelText = AppContextHolder.get().getString(cancelTextId);
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * A null listener passed here is later replaced by finishHostActivity in show().
         */
        public final QuitOptions withSure(int sureTextId, View.OnClickListener sureListener) {
            this.sureText = AppContextHolder.get().getString(sureTextId);
            this.sureListener = sureListener;
            return this;
        }

        /**
         * Posts this options object on the shared event bus only when it has a title or a message;
         * show() still drops one whose title is empty.
         */
        public final void enqueue() {
            if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {
                ((EventBusImpl) EventBusHolder.bus).post(this);
            }
        }

        /**
         * Does nothing unless the view's context is an Activity. finish() is posted to the view's
         * message queue, so it runs after the current click handling, and it is skipped if the
         * Activity is already finishing by then.
         */
        public static void finishHostActivity(View view) {
            if (view.getContext() instanceof Activity) {
                view.post(() -> {
                    Activity act = (Activity) view.getContext();
                    if (act.isFinishing()) {
                        return;
                    }
                    act.finish();
                });

            }
        }
    }
}
