// Stand-in for the WebRTC fork's audio device interface (org.webrtcncg.audio.AudioDeviceModule), which is not served.
package org.webrtcncg.audio;

public interface AudioDeviceModule {
    /** Native module handle. */
    long c();

    void release();

    /** Mutes or unmutes playback. */
    void a(boolean mute);

    /** Mutes or unmutes the microphone. */
    void b(boolean mute);

    /** Turns recording on or off. */
    void d(boolean enable);
}
