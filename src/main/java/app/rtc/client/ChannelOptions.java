package app.rtc.client;

/**
 * Data channel settings from the server's common settings, in the order of DataChannel.Init.
 */
public final class ChannelOptions {
    public final boolean a;
    public final int b;
    public final int c;
    public final String d;
    public final boolean e;
    public final int f;

    public ChannelOptions(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
            boolean negotiated, int id) {
        this.a = ordered;
        this.b = maxRetransmitTimeMs;
        this.c = maxRetransmits;
        this.d = protocol;
        this.e = negotiated;
        this.f = id;
    }
}
