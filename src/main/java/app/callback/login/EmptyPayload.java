/*
 * Empty class; UniLoginBridge stores an instance of it as a share helper.
 */
package app.callback.login;

public final class EmptyPayload {

}
