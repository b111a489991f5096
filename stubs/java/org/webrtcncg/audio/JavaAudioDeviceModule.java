// Stand-in for the WebRTC fork's Java audio device (org.webrtcncg.audio.JavaAudioDeviceModule), which
// is not served. It keeps the mute and recording states it is given; no sound is played or recorded.
package org.webrtcncg.audio;

import android.content.Context;

import androidx.annotation.Nullable;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        final Context context;
        /** Audio source of the recorder. */
        public int e = 7;
        @Nullable
        public AudioTrackErrorCallback g;
        @Nullable
        public AudioRecordErrorCallback h;
        /** Hardware echo canceller, hardware noise suppressor. */
        public boolean i = true;
        public boolean j = true;
        /** Stereo input, stereo output, low-latency output. */
        public boolean k;
        public boolean l;
        public boolean m;

        public Builder(Context context, @Nullable Object extra) {
            this.context = context;
        }

        /** Builds the module. */
        public JavaAudioDeviceModule a() {
            return new JavaAudioDeviceModule(this);
        }
    }

    final Builder settings;
    private long nativeModule;
    private volatile boolean speakerMuted;
    private volatile boolean microphoneMuted;
    private volatile boolean recordingEnabled;

    JavaAudioDeviceModule(Builder settings) {
        this.settings = settings;
    }

    @Override
    public synchronized long c() {
        if (nativeModule == 0) {
            // Unlike WebRTC's JavaAudioDeviceModule, which creates a native audio device here,
            // this stub only derives a number from the identity hash with the low bit set, so the
            // handle is never 0 and stays the same until release.
            nativeModule = System.identityHashCode(this) | 1L;
        }
        return nativeModule;
    }

    @Override
    public synchronized void release() {
        nativeModule = 0;
    }

    @Override
    public void a(boolean mute) {
        speakerMuted = mute;
    }

    @Override
    public void b(boolean mute) {
        microphoneMuted = mute;
    }

    @Override
    public void d(boolean enable) {
        recordingEnabled = enable;
    }
}
