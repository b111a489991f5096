package app.util;

/**
 * Answer to a pending request (such as a permission prompt): confirm goes on with it, cancel drops it.
 */
public interface ActionCallback {
    void onConfirm(Object result);

    void onCancel(Object reason);
}
