/*
 * Holds the system AudioManager and abandons audio focus for focusChangeListener. A permanent
 * focus loss makes the listener post release to handler, so the abandon call runs on the looper of
 * the thread that built this helper and not inside the callback. release returns quietly when no
 * AudioManager was obtained, and it logs any failure instead of throwing.
 */
package app.rtc.monitor;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import org.webrtcncg.Logging;

public class AudioFocusHelper {
    /**
     * 安卓音频系统
     */
    public final AudioManager audioManager;

    public final Handler handler = new Handler();

    public AudioFocusHelper(Application context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {

        try {
            if (audioManager == null) {
                return;
            }
            int oldAudioMode = audioManager.abandonAudioFocus(focusChangeListener);

            Logging.a(AudioFocusHelper.class.getSimpleName(), "is release:" + (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == oldAudioMode));
        } catch (Throwable throwable) {
            Logging.c("AudioFocusHandler", "release", throwable);
        }
    }

    public final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            this.handler.post(this::release);
        }
    };
}
