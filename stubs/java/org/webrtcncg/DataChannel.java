// Stand-in for the WebRTC fork's data channel (org.webrtcncg.DataChannel), which is not served. A
// channel stays CONNECTING while its peer connection is open, since the stand-in never connects;
// sends are refused until it is OPEN.
package org.webrtcncg;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean a = true;
        public int b = -1;
        public int c = -1;
        public String d = "";
        public boolean e;
        public int f = -1;
    }

    public static class Buffer {
        /** Payload. */
        public final ByteBuffer a;
        /** Whether the payload is binary. */
        public final boolean b;

        public Buffer(ByteBuffer data, boolean binary) {
            this.a = data;
            this.b = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    final String label;
    final Init init;
    private long nativeDataChannel;
    /** Handle of the registered observer, or 0. */
    public long b;
    private volatile State state = State.CONNECTING;

    DataChannel(String label, Init init) {
        this.label = label;
        this.init = init;
        this.nativeDataChannel = NativeHandles.put(this);
    }

    /** Whether the channel has been disposed. */
    public boolean a() {
        return nativeDataChannel == 0;
    }

    public long getNativeDataChannel() {
        return nativeDataChannel;
    }

    public long nativeRegisterObserver(Observer observer) {
        return NativeHandles.put(observer);
    }

    public void nativeUnregisterObserver(long observer) {
        NativeHandles.free(observer);
        if (b == observer) {
            b = 0;
        }
    }

    public State nativeState() {
        return state;
    }

    /** Sends the payload; false when the channel is not open. */
    public boolean nativeSend(byte[] data, boolean binary) {
        return state == State.OPEN;
    }

    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        Observer observer = b != 0 ? NativeHandles.get(b) : null;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    void dispose() {
        if (nativeDataChannel != 0) {
            NativeHandles.free(nativeDataChannel);
            nativeDataChannel = 0;
        }
    }
}
