/*
 * Builds a message dialog in code and keeps its views in step with public fields. Callers set
 * fields or use the resource setters, and bind() copies the fields into the views; until onCreate
 * has built the views, bind() returns at once, so early setters only store values that onCreate's
 * own bind() shows later. show() binds again once the dialog is shown. Subclasses change what is
 * displayed by overriding the shown...() getters, which bind() reads in place of the fields.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;

/**
 * Message dialog with an optional title and up to two buttons, built in code. The texts and
 * listeners are plain fields; they are read when the dialog is created and again on every show(),
 * so changing them and calling show() on a showing dialog updates it. A button with empty text is
 * hidden. A button click runs its listener, then dismisses unless {@link #dismissOnButtonClick} is
 * false.
 */
public class CommonDialog2 extends BaseDialog {

    public CharSequence title;
    public CharSequence message;
    /** Shown when {@link #message} is null. */
    public CharSequence content;
    public int messageGravity = Gravity.START;
    public CharSequence positiveText;
    public View.OnClickListener positiveListener;
    public CharSequence negativeText;
    public View.OnClickListener negativeListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;
    /** False ignores the back key. */
    public boolean cancelOnBackPressed = true;
    /** False keeps touches outside from closing the dialog; applied on show(). */
    public boolean canceledOnTouchOutside = true;
    /**
     * Read when a button is clicked, not when it is bound, so a change takes effect on the next
     * click.
     */
    public boolean dismissOnButtonClick = true;

    protected TextView titleView;
    protected TextView messageView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    private View buttonBar;

    public CommonDialog2(Activity activity) {
        // 0: the activity's default dialog theme.
        super(activity, 0);
    }

    public boolean getCancelableOnBack() {
        return cancelOnBackPressed;
    }

    public void setCancelableOnBack(boolean cancelable) {
        cancelOnBackPressed = cancelable;
    }

    /**
     * Unlike assigning title directly, this rebinds at once when the dialog has already been
     * built.
     */
    public void setTitleRes(int resId) {
        title = getContext().getString(resId);
        bind();
    }

    public void setTitleText(int resId) {
        setTitleRes(resId);
    }

    public void setMessage(int resId) {
        message = getContext().getString(resId);
        bind();
    }

    /**
     * Stores the text and listener and rebinds; bindButton wraps the listener so the dismiss rule
     * runs after it.
     */
    public void setPositiveButton(int textResId, View.OnClickListener listener) {
        positiveText = getContext().getString(textResId);
        positiveListener = listener;
        bind();
    }

    public void setNegativeButton(int textResId, View.OnClickListener listener) {
        negativeText = getContext().getString(textResId);
        negativeListener = listener;
        bind();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is built before super.onCreate; inherited layout, colour and corner fields
        // still unset get defaults (a centred box 300dp wide, white, 8dp corners), while values a
        // caller set beforehand are kept.
        contentView = buildContent();
        if (contentLayoutParams == null) {
            contentLayoutParams = new FrameLayout.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        if (backgroundColor == null) {
            backgroundColor = Color.WHITE;
        }
        // A corner radius of 0 counts as unset and becomes 8dp.
        if (cornerRadius == 0) {
            cornerRadius = dp(8);
        }
        super.onCreate(savedInstanceState);
        // Views exist only from here on, so this first bind() shows whatever fields were set
        // before creation.
        bind();
    }

    @Override
    public void show() {
        // Only turns the inherited flag off; true leaves the flag as it already is.
        if (!canceledOnTouchOutside) {
            cancelOnTouchOutside = false;
        }
        super.show();
        // Binding after super.show() lets field changes made while the dialog is already showing
        // reach its views.
        bind();
    }

    @Override
    public void onBackPressed() {
        if (cancelOnBackPressed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * message wins; content is used only when message is null, so an empty message hides the text
     * instead of showing content.
     */
    protected CharSequence shownMessage() {
        return message != null ? message : content;
    }

    protected CharSequence shownPositiveText() {
        return positiveText;
    }

    protected View.OnClickListener shownPositiveListener() {
        return positiveListener;
    }

    protected CharSequence shownNegativeText() {
        return negativeText;
    }

    protected View.OnClickListener shownNegativeListener() {
        return negativeListener;
    }

    /** Copies the fields into the views; does nothing before the dialog is created. */
    protected void bind() {
        // titleView is created in buildContent, so null means onCreate has not run and there are
        // no views to fill.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // Null or empty text hides the view with GONE so it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        CharSequence shownMessage = shownMessage();
        messageView.setText(shownMessage);
        messageView.setGravity(messageGravity);
        messageView.setVisibility(TextUtils.isEmpty(shownMessage) ? View.GONE : View.VISIBLE);
        bindButton(positiveButton, shownPositiveText(), shownPositiveListener());
        bindButton(negativeButton, shownNegativeText(), shownNegativeListener());
        // Example: negativeText empty and positiveText "OK" leave the negative button GONE, so the
        // positive button drops its 12dp left margin and stands alone; with both texts empty the
        // whole bar is hidden.
        boolean noNegative = negativeButton.getVisibility() == View.GONE;
        ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin = noNegative ? 0 : dp(12);
        buttonBar.setVisibility(noNegative && positiveButton.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
    }

    private void bindButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // A new click listener is set on every bind, capturing the listener shown at that moment;
        // a null listener still dismisses while dismissOnButtonClick is true.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (dismissOnButtonClick) {
                dismiss();
            }
        });
    }

    /**
     * Vertical column of title, message and button row; the negative button is added first so it
     * sits on the left, and both buttons share the 40dp high row by equal weight.
     */
    private View buildContent() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(20), dp(20), dp(16));

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(0xFF666666);
        messageView.setLineSpacing(dp(4), 1f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(12);
        layout.addView(messageView, messageParams);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        negativeButton = createButton(0xFF666666, 0xFFF0F0F0);
        positiveButton = createButton(Color.WHITE, 0xFF42C1FC);
        LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(0, dp(40), 1f);
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(0, dp(40), 1f);
        // Gap between the two buttons; bind() sets it to 0 whenever the negative button is hidden.
        positiveParams.leftMargin = dp(12);
        bar.addView(negativeButton, negativeParams);
        bar.addView(positiveButton, positiveParams);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = dp(20);
        layout.addView(bar, barParams);
        buttonBar = bar;
        return layout;
    }

    private TextView createButton(int textColor, int fillColor) {
        TextView button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setCornerRadius(dp(20));
        button.setBackground(background);
        return button;
    }

    /**
     * Converts dp to pixels with the screen density and rounds; at density 2.75, dp(8) gives 22
     * and dp(300) gives 825.
     */
    private int dp(float value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
