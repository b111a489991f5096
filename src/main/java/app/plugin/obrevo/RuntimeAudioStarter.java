/*
 * Applies an AudioConfig to the runtime's current AudioCapture, opens the SDK audio channel, and
 * starts the capture loop on a new thread. Nothing happens if the runtime has no capture.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.plugin.obrevo.WLRuntime;
import com.eldanex.gamesdk.WLCGConfig;

import obrevo.capture.AudioCapture;
import obrevo.message.AudioConfig;

public final class RuntimeAudioStarter implements Runnable {
    public final WLRuntime runtime;
    public final AudioConfig audioRequest;

    @Override
    public final void run() {
        AudioCapture audioBridge = runtime.pluginBridge;
        if (audioBridge != null) {
            AudioConfig request = audioRequest;
            audioBridge.sampleRate = request.sampleRate;
            // input channel mask: mono (16) or stereo (12)
            audioBridge.channelConfig = request.channel == 1 ? 16 : 12;
            audioBridge.audioSource = request.channel;
            // Chunk size grows with the channel count: 1 channel gives 512, and 2 give 1024.
            audioBridge.chunkSize = request.channel * 512;
            audioBridge.audioFormat = request.format;
            WLCGConfig.switchAudioChannel(true, audioBridge.sampleRate, audioBridge.audioSource);
            // Set before the thread starts. AudioPermissionCallback checks this flag to decide
            // whether a stop is needed.
            audioBridge.recording = true;
            new Thread(() -> audioBridge.recordLoop()).start();
        }
    }

    public RuntimeAudioStarter(WLRuntime wlRuntime, AudioConfig audioRequest) {
        this.runtime = wlRuntime;
        this.audioRequest = audioRequest;
    }
}
