/*
 * Reacts to a controller-ready notice for audio. When the requester is available, it makes sure
 * the runtime has an AudioCapture. It then either schedules a RuntimeAudioStarter on the UI
 * handler or stops a running capture, depending on the AudioConfig built from the tag. When the
 * requester is not available, it shows a permission-denied toast.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.obrevo.WLRuntime;
import com.eldanex.gamesdk.WLCGConfig;

import ui.contract.ControllerReadyCallback;
import ui.contract.FeatureController;
import obrevo.capture.AudioCapture;
import obrevo.message.AudioConfig;

import gaming.util.GamingUtil;

public final class AudioPermissionCallback implements ControllerReadyCallback {
    public final WLRuntime runtime;
    public final String tag;

    @Override
    public void onControllerReady(FeatureController requester) {
        // Stays 0 unless a running capture had to be stopped first; in that case the restart waits
        // 500 ms.
        long delay = 0;

        if (requester.isAvailable()) {
            WLRuntime runtime = this.runtime;
            AudioConfig audioConfig = new AudioConfig(tag);
            AudioCapture bridge = runtime.pluginBridge;
            // Reuses the runtime's existing capture and only creates one, on the game container,
            // when none is set.
            if (bridge == null) {
                bridge = new AudioCapture(runtime.gameContainer);
            }
            AudioCapture newBridge = bridge;
            runtime.pluginBridge = newBridge;
            if (audioConfig.enable) {
                AudioCapture audioBridge = runtime.pluginBridge;
                // stop a running capture and give it time before restarting
                if (audioBridge != null && audioBridge.recording) {
                    AudioCapture bridge2 = runtime.pluginBridge;
                    if (bridge2 != null && bridge2.recording) {
                        AudioCapture audioBridge2 = bridge2;
                        WLCGConfig.switchAudioChannel(false, audioBridge2.sampleRate, audioBridge2.audioSource);
                        audioBridge2.recording = false;
                    }
                    delay = 500L;
                }
                // The starter reads runtime.pluginBridge when it runs, not the value held here.
                runtime.uiHandler.postDelayed(new RuntimeAudioStarter(runtime, audioConfig), delay);
            } else {
                // Capture is disabled, so if anything was running, the SDK audio channel is
                // switched off and the recording flag is cleared.
                AudioCapture audioBridge = runtime.pluginBridge;
                if (audioBridge != null && audioBridge.recording) {
                    WLCGConfig.switchAudioChannel(false, audioBridge.sampleRate, audioBridge.audioSource);
                    audioBridge.recording = false;
                }
            }
        } else {
            GamingUtil.showStatusToastRes(R.string.gaming_audio_permission_forbid);
        }
    }

    public AudioPermissionCallback(WLRuntime wlRuntime, String tag) {
        this.runtime = wlRuntime;
        this.tag = tag;
    }
}
