/*
 * Runs when a feature controller is ready after a microphone request. If the controller is
 * running, it sets the microphone mute state and shows a toast; if not, it shows a
 * permission-denied toast and posts retryAction.
 */
package gaming.menu;

import android.view.View;

import com.netease.android.cloudgame.gaming.R;

import app.lib.core.common.util.ActionCallback2;
import gaming.util.GamingUtil;
import ui.contract.ControllerReadyCallback;
import ui.contract.FeatureController;

public final class PermissionResultHandler implements ControllerReadyCallback {
  public final View view;
  public final boolean mute;
  public final ActionCallback2 retryAction;

  @Override public void onControllerReady(final FeatureController requester) {
    if (requester.isRunning()) {
      // A toast appears only when setMicrophoneMute returns true, and mute chooses between the
      // muted and unmuted text.
      if (GamingUtil.setMicrophoneMute(view.getContext(), mute)) {
        GamingUtil.showToastRes(mute ? R.string.gaming_audio_mute_mic : R.string.gaming_audio_unmute_mic);
      }
    } else {
      GamingUtil.showStatusToastRes(R.string.gaming_audio_permission_forbid);
      // Posting to the view's queue runs retryAction after this callback has returned, on the
      // view's thread.
      view.post(new Runnable() {
        @Override
        public final void run() {
          retryAction.call();
        }
      });
    }
  }

  public PermissionResultHandler(View view, boolean mute, ActionCallback2 retryAction) {
    this.view = view;
    this.mute = mute;
    this.retryAction = retryAction;
  }
}
