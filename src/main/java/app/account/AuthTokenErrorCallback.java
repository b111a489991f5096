/*
 * Turns any HTTP failure into an empty-string result on the task callback, dropping the error code
 * and message.
 */
package app.account;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.task.TaskExecutor;

public final class AuthTokenErrorCallback implements SimpleHttp.FailListener {
   @Override
   public final void onFail(int code, String msg) {
      this.callback.onResult("");
   }

   public AuthTokenErrorCallback(TaskExecutor.ResultCallbackItem callback) {
      this.callback = callback;
   }

   public final TaskExecutor.ResultCallbackItem callback;
}
