/*
 * Adapts a string HTTP success result to a task result callback, passing the received string
 * through unchanged.
 */
package app.account;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.task.TaskExecutor;

public final class AuthTokenCallback<T> implements SimpleHttp.SuccessListener<String> {
   @Override
   public void onSuccess(@NonNull String s) {
      this.callback.onResult(s);
   }

   public AuthTokenCallback(TaskExecutor.ResultCallbackItem callback) {
      this.callback = callback;
   }

   public final TaskExecutor.ResultCallbackItem callback;
}
