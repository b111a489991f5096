/*
 * Receives the login outcomes that UniCallback reports after the SDK answers.
 */
package uni.callback;

public interface UniDelegate {
    void onLoginFailed();

    void onLoginSucceeded(int i);
}
