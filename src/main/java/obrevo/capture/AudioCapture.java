/*
 * Records microphone audio as 16-bit mono PCM and streams fixed-size chunks of it to the game.
 * recordLoop runs on a worker thread and keeps going while the volatile recording flag is true.
 * Another thread stops it by clearing that flag. Each pass fills one chunkSize-sample short array
 * before sending, so the game receives blocks of exactly that length.
 */
package obrevo.capture;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;

import androidx.annotation.WorkerThread;

import com.eldanex.gamesdk.WLCGConfig;

import app.log.Logger;

public class AudioCapture {
    //--------------------------------
    //Audio
    //--------------------------------

    private static final String TAG = "AudioEncoderUtil";
    //声源
    public int audioSource = MediaRecorder.AudioSource.MIC;
    //音频采样率
    public int sampleRate = 48000;
    //音频的录制通道，单声道
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    //音频数据格式，脉冲编码调制---PCM。每次采样16位。PCM是最原始的音频格式。 PCM表示脉冲编码调制，它不是一种压缩的音频格式。
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //音频读写缓存区大小
    public int chunkSize = 512;

    //是否在录音
    public volatile boolean recording;

    public AudioCapture(View gameView) {
    }

    @WorkerThread
    @SuppressLint("MissingPermission")
    public final void recordLoop() {
        AudioRecord audioRecord = null;
        // getMinBufferSize returns an error code instead of a size when the rate, channel or
        // format is unsupported, and in that case the method gives up before creating a recorder.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            Log.e(TAG, "-----------Unable To getMinBufferSize-----------");
            return;
        }

        try {
            // Always the microphone: RuntimeAudioStarter stores the channel count in audioSource.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
        } catch (Exception e) {
            Logger.error(TAG, "init audio record fail");
        }
        // A throwing constructor leaves audioRecord null, so there is nothing to start or release.
        if (audioRecord == null) {
            return;
        }
        // Only an initialized recorder is started. Otherwise it is released at once at the end of
        // the method.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
            Logger.info(TAG, "start audio record");
            while (recording) {
                // Stops if the recorder is no longer in the recording state even though the flag
                // is still set.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    break;
                }
                // 要读取的采样数，缓冲区的大小
                int byteSize = chunkSize;
                // 读取数据的起始位置
                int startIndex = 0;
                short[] data = new short[byteSize];
                int size = byteSize;
                // read may return fewer samples than asked for, so the loop moves startIndex
                // forward until chunkSize samples (512 by default) are in data. A zero or negative
                // result stops filling early and leaves size above zero.
                while (size > 0) {
                    int read = audioRecord.read(data, startIndex, size);
                    if (read <= 0) {
                        break;
                    }
                    size -= read;
                    startIndex += read;
                }
                // 退出状态
                if (!recording || size > 0) {
                    break;
                }
                final short[] data1 = data;

                // A new array is allocated on each pass, so each chunk reaches the game in its own
                // array.
                WLCGConfig.sendAudioPCMDataToGame(data1);
            }
            Log.i(TAG, "录音停止");
            // After the loop ends, the recorder is stopped and then released.
            audioRecord.stop();
            audioRecord.release();
            return;
        }
        audioRecord.release();
    }


}
