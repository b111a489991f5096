package com.netease.android.cloudgame.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base of the app's dialogs. A subclass sets {@link #contentView} (and optionally
 * {@link #contentLayoutParams}, {@link #backgroundColor}, {@link #cornerRadius}, the window mode and
 * the cancel flags) before calling super.onCreate, which puts the content in a panel with that
 * background inside a transparent window. In FULL_SCREEN mode the window fills the screen and a tap
 * beside the panel counts as a touch outside.
 * <p>
 * The dialog listens to its own dismiss and cancel: override {@link #onDismiss} or
 * {@link #onCancel}, or set the {@link #onDismiss} / {@link #onCancel} callbacks. Listeners given
 * through setOnDismissListener / setOnCancelListener are still called.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public enum WindowMode {
        /** The window wraps the content panel. */
        WRAP,
        /** The window fills the screen; the panel is placed by its layout params. */
        FULL_SCREEN
    }

    public final Activity activity;

    /** The content; when null, onCreate leaves the window content to the subclass. */
    public View contentView;
    /** Layout params of the panel holding the content; wrap size and centred when null. */
    public FrameLayout.LayoutParams contentLayoutParams;
    /** Panel background color; no background when null. */
    public Integer backgroundColor;
    /** Panel corner radius in pixels. */
    public int cornerRadius;
    public boolean cancelable = true;
    public boolean cancelOnTouchOutside = true;

    /** Called on dismiss, after the listener set through setOnDismissListener. */
    public Function1<DialogInterface, Unit> onDismiss;
    /** Called on cancel, after the listener set through setOnCancelListener. */
    public Function1<DialogInterface, Unit> onCancel;

    private WindowMode windowMode = WindowMode.WRAP;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        super.setOnDismissListener(this);
        super.setOnCancelListener(this);
    }

    public WindowMode getWindowMode() {
        return windowMode;
    }

    public void setWindowMode(WindowMode windowMode) {
        this.windowMode = windowMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(buildRoot());
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int size = windowMode == WindowMode.FULL_SCREEN ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(size, size);
        }
        applyCancelFlags();
    }

    private View buildRoot() {
        FrameLayout root = new FrameLayout(getContext());
        FrameLayout panel = new FrameLayout(getContext());
        // Taps on the panel stay there; taps beside it reach the root.
        panel.setClickable(true);
        if (backgroundColor != null || cornerRadius > 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor != null ? backgroundColor : Color.TRANSPARENT);
            background.setCornerRadius(cornerRadius);
            panel.setBackground(background);
            panel.setClipToOutline(cornerRadius > 0);
        }
        panel.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = contentLayoutParams;
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        root.addView(panel, params);
        root.setOnClickListener(v -> {
            if (cancelable && cancelOnTouchOutside) {
                cancel();
            }
        });
        return root;
    }

    /** Pushes the two flags to the Dialog; touch-outside first, since enabling it also makes the dialog cancelable. */
    private void applyCancelFlags() {
        super.setCanceledOnTouchOutside(cancelOnTouchOutside);
        super.setCancelable(cancelable);
    }

    @Override
    public void show() {
        // Flags set as fields after create() take effect here.
        applyCancelFlags();
        super.show();
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
        if (cancel) {
            cancelable = true;
        }
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        if (onDismiss != null) {
            onDismiss.invoke(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
        if (onCancel != null) {
            onCancel.invoke(dialog);
        }
    }
}
