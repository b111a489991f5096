package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A {@link CommonDialog2} that also takes its texts under the other names its callers use: text for
 * the message, okText / confirmTxt and okListener / confirmListener for the positive button,
 * cancelText / cancelTxt and cancelListener for the negative button. A non-null alias wins over the
 * CommonDialog2 field. Note that cancelListener here is the negative button's click listener, not a
 * cancel listener.
 */
public class DialogBuilder extends CommonDialog2 {

    public CharSequence text;
    public CharSequence okText;
    public View.OnClickListener okListener;
    public CharSequence confirmTxt;
    public View.OnClickListener confirmListener;
    public CharSequence cancelText;
    public CharSequence cancelTxt;
    public View.OnClickListener cancelListener;
    /** Text color of the positive button; 0 keeps the default. */
    public int positiveTextColor;
    /** Same as {@link #positiveTextColor}, used when that one is 0. */
    public int buttonColor;
    /** Width of the positive button in pixels; 0 or less keeps the default. */
    public int confirmWidth;

    public DialogBuilder(Activity activity) {
        super(activity);
    }

    public void setConfirm(int textResId, View.OnClickListener listener) {
        setPositiveButton(textResId, listener);
    }

    @Override
    protected CharSequence shownMessage() {
        return text != null ? text : super.shownMessage();
    }

    @Override
    protected CharSequence shownPositiveText() {
        return firstNonNull(confirmTxt, okText, positiveText);
    }

    @Override
    protected View.OnClickListener shownPositiveListener() {
        return firstNonNull(confirmListener, okListener, positiveListener);
    }

    @Override
    protected CharSequence shownNegativeText() {
        return firstNonNull(cancelTxt, cancelText, negativeText);
    }

    @Override
    protected View.OnClickListener shownNegativeListener() {
        return firstNonNull(cancelListener, null, negativeListener);
    }

    @Override
    protected void bind() {
        super.bind();
        if (positiveButton == null) {
            return;
        }
        int color = positiveTextColor != 0 ? positiveTextColor : buttonColor;
        if (color != 0) {
            positiveButton.setTextColor(color);
        }
        if (confirmWidth > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            params.width = confirmWidth;
            params.weight = 0f;
            positiveButton.setLayoutParams(params);
        }
    }

    private static <T> T firstNonNull(T first, T second, T third) {
        return first != null ? first : second != null ? second : third;
    }
}
