package app.rtc.client;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.rtc.monitor.StatsSnapshot;

import org.json.JSONObject;

/**
 * A game's RTC session: the render view, the offer/answer exchange, audio and stats.
 */
public interface RtcSession {

    /** Receives the local answer SDP. */
    interface AnswerCallback {
        void onAnswer(String answerSdp);
    }

    /** Receives one parsed stats snapshot, or null when there is no connection yet. */
    interface StatsCallback {
        void onStats(StatsSnapshot stats);

        default void onResult(StatsSnapshot stats) {
            onStats(stats);
        }
    }

    /** Receives stats as JSON text. */
    interface RtcStatsCallback {
        void onResult(String json);
    }

    /**
     * Data channel events. DataChannelSender reports through a and b, which forward to onMessage
     * and onOpen.
     */
    interface ChannelCallback {
        default void onMessage(String message) {
        }

        default void onOpen() {
        }

        default void onClose() {
        }

        default void a(String message) {
            onMessage(message);
        }

        default void b() {
            onOpen();
        }
    }

    /**
     * Connection state events as (kind, state), such as ("IceConnectionState", "CONNECTED"). The
     * session calls onStateChanged; each listener overrides one of the two-argument forms and the
     * three-argument form with the same name, which adds an error message.
     */
    interface IceStateListener {
        default void onStateChanged(String type, String state) {
            onStatus(type, state);
            onIceStateShort(type, state);
            onRtcStatus(type, state);
        }

        default void onStatus(String type, String state) {
            onStatusChange(type, state, "");
        }

        default void onStatusChange(String type, String state, String message) {
        }

        default void onIceStateShort(String type, String state) {
            onIceStateChanged(type, state, "");
        }

        default void onIceStateChanged(String type, String state, String message) {
        }

        default void onRtcStatus(String type, String state) {
            onRTCStatusChange(type, state, "");
        }

        default void onRTCStatusChange(String type, String state, String message) {
        }
    }

    View createRenderView(@NonNull Activity activity, @NonNull ConstraintLayout root);

    void connect(String offer, String remoteDescription);

    void closePeerConnection();

    void release();

    void setSpeakerMute(boolean mute);

    boolean setMicrophoneMute(boolean mute);

    void handleOffer(String sdp, JSONObject params, AnswerCallback callback);

    void updateVideoRatio();

    void setVideoRatio(String ratio);

    void getStats(StatsCallback callback);

    void getRtcStats(RtcStatsCallback callback);

    void getRtpStats(RtcStatsCallback callback);

    void resumeAudio();

    void pauseAudio();

    void stop();
}
