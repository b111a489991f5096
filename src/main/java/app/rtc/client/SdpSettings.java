package app.rtc.client;

import androidx.annotation.Nullable;

/**
 * WebRTC session switches: what the last offer asked for, and the field trials to start with.
 */
public class SdpSettings {
    public volatile boolean rsFecEnabled;
    /** The RS-FEC version this client speaks; 0 for none. */
    public volatile int rsFecVersion;
    public volatile boolean disableRtpEncryption;
    public volatile boolean disableRtcEncryption;
    public volatile boolean spsPpsIdrIsKeyframe;
    public volatile boolean zeroPlayoutDelay;
    /** Field trials in "Name/Value/" form. */
    @Nullable
    public volatile String fieldTrials;
}
