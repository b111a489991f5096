package app.rtc.monitor;

import android.media.AudioAttributes;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.nio.ByteBuffer;

/**
 * Audio output receiver: configure describes the format of the buffers that writeBuffer later
 * hands over on a worker thread.
 */
public interface AudioSink {

    /**
     * 配置回调
     *
     * @param sampleRate 采样频率
     * @param channel    通道数量
     * @param encoding   编码
     * @param bitWidth   位宽
     */
    void configure(int sampleRate, int channel, int encoding, int bitWidth, @Nullable AudioAttributes audioAttributes);

    /**
     * 数据写入回调
     *
     * @param buffer 数据缓冲区
     */
    @WorkerThread
    boolean writeBuffer(ByteBuffer buffer);
}
