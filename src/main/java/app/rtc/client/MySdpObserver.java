package app.rtc.client;

import app.rtc.client2.TaggedSdpLogger;

/**
 * Follows setting the remote offer: once it is set, the client creates its answer.
 */
public class MySdpObserver extends TaggedSdpLogger {
    public final RtcClient client;

    public MySdpObserver(RtcClient client, String tag) {
        super(tag);
        this.client = client;
    }

    @Override
    public void onSetSuccess() {
        super.onSetSuccess();
        client.createAnswer();
    }
}
