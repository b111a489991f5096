/*
 * Logs the outcomes of creating and setting SDP under the RTCClient tag plus a tag chosen by the
 * caller, so several offer and answer steps that use this observer type can be told apart in the
 * log. The tag is fixed once the object is constructed.
 */
package app.rtc.client2;

import app.rtc.client.AppLogger;

import org.webrtcncg.SdpObserver;
import org.webrtcncg.SessionDescription;

public class TaggedSdpLogger implements SdpObserver {
    public final String tag;

    public TaggedSdpLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        AppLogger.settings().d("RTCClient", tag, "onCreateSuccess：" + sessionDescription.b);
    }

    @Override
    public void onSetSuccess() {
        AppLogger.settings().d("RTCClient", tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        AppLogger.settings().d("RTCClient", tag, "onCreateFailure" + s);
    }

    @Override
    public void onSetFailure(String s) {
        AppLogger.settings().d("RTCClient", tag, "onSetFailure" + s);
    }
}
