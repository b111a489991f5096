/*
 * Receives recording-side error callbacks from the Java audio device module and writes each
 * message as a debug line under the RTCClient tag, prefixing the callback's name so the three
 * failure kinds can be told apart in the log.
 */
package app.rtc.client2;

import app.rtc.client.AppLogger;

import org.webrtcncg.audio.JavaAudioDeviceModule;

public class AudioRecordErrorLogger implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    @Override
    public void onWebRtcAudioRecordError(String s) {
        AppLogger.settings().d("RTCClient", "onWebRtcAudioRecordError: " + s);
    }

    @Override
    public void onWebRtcAudioRecordInitError(String s) {
        AppLogger.settings().d("RTCClient", "onWebRtcAudioRecordInitError: " + s);
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String s) {
        AppLogger.settings().d("RTCClient", "onWebRtcAudioRecordStartError: " + s);
    }
}
