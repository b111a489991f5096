package app.gaming.bridge;

import android.view.View;

import app.core.callback.ActionCallback;

/**
 * This listener listens for a click and calls {@link ActionCallback#onResult} with
 * Boolean.TRUE.
 */
public final class CallbackClickListener implements View.OnClickListener {

  public final ActionCallback callback;

  public CallbackClickListener(ActionCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(View v) {
    // Always passes true; a different outcome needs a different listener or a direct callback
    // call.
    callback.onResult(true);
  }
}
