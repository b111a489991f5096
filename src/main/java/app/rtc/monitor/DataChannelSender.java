/*
 * Wraps one WebRTC data channel, labelled "cmd", that sends text and receives UTF-8 text, and
 * reports open and close to an RtcSession.ChannelCallback. initChannel must run with isReady true
 * and a peer connection before anything can be sent. It creates the channel and registers this
 * object as its observer. onStateChange keeps the connected flag, which isReady and sendText
 * consult. reset drops the callback and the observer registration.
 */
package app.rtc.monitor;

import androidx.annotation.Nullable;

import app.rtc.client.ChannelOptions;
import app.rtc.client.RtcSession;

import java.util.concurrent.ExecutorService;

import org.webrtcncg.DataChannel;
import org.webrtcncg.Logging;
import org.webrtcncg.PeerConnection;

public final class DataChannelSender implements DataChannel.Observer {

    /**
     * 如果数据通道初始化，可用值可用
     */
    public volatile boolean ready = false;

    /**
     * 数据通道
     */
    @Nullable
    public DataChannel channel;

    /**
     * 数据通道状态回调
     */
    @Nullable
    public RtcSession.ChannelCallback callback;

    /**
     * 数据通道连接状态
     */
    public volatile boolean connected = false;

    public DataChannelSender() {
        DataChannel.State state = DataChannel.State.CLOSED;
    }

    /**
     * 初始化
     *
     * @param options       可选项
     * @param peerConnection 交换链接
     */
    public void initChannel(boolean isReady, @Nullable ChannelOptions options, @Nullable PeerConnection peerConnection, @Nullable ExecutorService executorService) {

        // ready is stored even when false, so a false call makes isReady report false without
        // closing an existing channel.
        this.ready = isReady;

        if (!isReady) {
            return;
        }

        if (peerConnection != null) {
            DataChannel.Init init = new DataChannel.Init();
            // Without options the Init defaults are kept.
            if (options != null) {
                init.a = options.a;
                init.b = options.b;
                init.c = options.c;
                init.d = options.d;
                init.e = options.e;
                init.f = options.f;
            }
            channel = peerConnection.nativeCreateDataChannel("cmd", init);

            // Any earlier value in b is passed to nativeUnregisterObserver before this object
            // registers, so only one registration is held. A null channel from creation skips this
            // step but is still logged.
            if (null != channel && !channel.a()) {
                if (channel.b != 0) {
                    channel.nativeUnregisterObserver(channel.b);
                }
                channel.b = channel.nativeRegisterObserver(this);
            }
            Logging.a("wdc", "init:" + init.a + "," + "channel:" + channel);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        this.callback = null;

        if (null != this.channel) {
            final DataChannel old = this.channel;
            this.channel = null;
            // Only the observer is dropped here; the peer connection's dispose closes and frees
            // the channel itself.
            if (!old.a() && old.b != 0) {
                old.nativeUnregisterObserver(old.b);
                old.b = 0;
            }
        }
    }

    /**
     * 是否可用
     *
     * @return boolean
     */
    public boolean isReady() {

        if (!ready) {
            return false;
        }


        // connected comes from an OPEN state callback. Until then a nonzero native handle is
        // enough, so a send can be attempted before the channel opens.
        return connected || (null != channel && channel.getNativeDataChannel() != 0);
    }

    public void sendText(String message) {

        if (message == null || !isReady()) {
            return;
        }

        final DataChannel dataChannel = channel;
        if (dataChannel != null) {
            // getBytes() uses the platform default charset, while incoming data is decoded as
            // UTF-8.
            dataChannel.nativeSend(message.getBytes(), true);
        }
        Logging.a("wdc", "send:" + message);
    }


    @Override
    public void onBufferedAmountChange(long previousAmount) {
        Logging.g("wdc", "onBufferedAmountChange:" + previousAmount);
    }

    @Override
    public void onStateChange() {
        // Callbacks that arrive after reset find the channel or callback null and return early,
        // leaving connected as it was.
        final DataChannel current = this.channel;
        if (current == null) {
            return;
        }

        RtcSession.ChannelCallback cb = callback;

        if (cb == null) {
            return;
        }

        DataChannel.State state;
        if (current.a()) {
            state = DataChannel.State.CLOSED;
        } else {
            state = current.nativeState();
        }

        Logging.b("wdc", "onStateChange:" + state);
        // OPEN calls cb.b() and sets connected. Every other state clears connected, and only
        // CLOSED also calls onClose, so CONNECTING and CLOSING pass without a callback.
        if (DataChannel.State.OPEN.equals(state)) {
            cb.b();
            this.connected = true;
        } else {
            if (DataChannel.State.CLOSED.equals(state)) {
                cb.onClose();
            }
            this.connected = false;
        }

    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {

        RtcSession.ChannelCallback cb = callback;

        if (cb == null) {
            return;
        }

        try {
            // Reads exactly the bytes remaining in the buffer. A decode or callback failure is
            // logged, not rethrown, and that message is dropped.
            byte[] bytes = new byte[buffer.a.remaining()];
            buffer.a.get(bytes);
            String data = new String(bytes, "UTF-8");
            cb.a(data);
            Logging.a("wdc", "onMessage:" + data);
        } catch (Exception e) {
            Logging.c("wdc", "onMessage", e);
        }
    }
}
