/*
 * Receives playback-side error callbacks from the Java audio device module and writes each as a
 * debug line under the RTCClient tag; the start-error case also prints the error code ahead of the
 * message, separated by a period.
 */
package app.rtc.client2;

import app.rtc.client.AppLogger;

import org.webrtcncg.audio.JavaAudioDeviceModule;

public class AudioTrackErrorLogger implements JavaAudioDeviceModule.AudioTrackErrorCallback {
    @Override
    public void onWebRtcAudioTrackError(String s) {
        AppLogger.settings().d("RTCClient", "onWebRtcAudioTrackError: " + s);
    }

    @Override
    public void onWebRtcAudioTrackInitError(String s) {
        AppLogger.settings().d("RTCClient", "onWebRtcAudioTrackInitError: " + s);
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String s) {
        AppLogger.settings().d("RTCClient", "onWebRtcAudioTrackStartError: " + errorCode + ". " + s);
    }
}
