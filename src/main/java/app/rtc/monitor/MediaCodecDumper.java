/*
 * Prepares a dump directory and output files for encoded video frames, then records each frame's
 * size, timestamp and type. The constructor moves aside any non-empty directory already at the
 * path and truncates or creates the files dump.<fileName>, its .size companion and a .txt log. It
 * writes one header line with name, size and color format. writeFrame appends a fixed-size binary
 * record to the .size file and one text line to the log. I/O failures in the constructor or
 * writeFrame surface as RuntimeException.
 */
package app.rtc.monitor;

import app.dynamic.PluginUtils;
import app.rtc.client.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.webrtcncg.EncodedImage;
import org.webrtcncg.Logging;

public class MediaCodecDumper {

    /**
     * 数据
     */
    public final FileOutputStream dataStream;
    /**
     * 尺寸
     */
    public final FileOutputStream sizeStream;
    /**
     * 文本
     */
    public final FileOutputStream textStream;

    /**
     * Time of the last successful log line, or of construction before the first frame. It is used
     * for the diff column.
     */
    public long lastFrameTime = System.currentTimeMillis();

    public MediaCodecDumper(String dir, String fileName, int width, int height, int supportedColorFormat) {
        File file = new File(dir);
        // A plain file at dir is deleted and a directory is created in its place.
        if (file.isFile()) {
            file.delete();
            file.mkdirs();
            AppLogger.settings().d("MediaCodecDumper", "existing dumping file, delete it");
        } else if (file.isDirectory() && file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                AppLogger.settings().d("MediaCodecDumper", "existing dumping dir, rename it to:", dir + System.currentTimeMillis());
                // After renameTo, file still names the original path, so mkdirs recreates an empty
                // directory there and the old contents keep the millisecond suffix.
                file.renameTo(new File(dir + System.currentTimeMillis()));
                file.mkdirs();
            } else {
                AppLogger.settings().d("MediaCodecDumper", "existing dumping dir,but empty,keep it");
            }
        } else {
            file.mkdirs();
        }
        // Example: dir "d" and fileName "h264" give d/dump.h264, d/dump.h264.size and
        // d/dump.h264.txt.
        String filepath = dir + "/dump." + fileName;

        File dataFile = new File(filepath);
        File sizeFile = new File(filepath + ".size");
        File logFile = new File(filepath + ".txt");

        FileOutputStream data = null;
        FileOutputStream size = null;
        FileOutputStream text = null;
        try {
            this.dataStream = data = new FileOutputStream(dataFile.getAbsolutePath(), false);
            this.sizeStream = size = new FileOutputStream(sizeFile.getAbsolutePath(), false);
            this.textStream = text = new FileOutputStream(logFile.getAbsolutePath(), false);
            StringBuilder log = new StringBuilder();
            log.append(fileName);
            log.append(",width:").append(width);
            log.append(",height:").append(height);
            log.append(",colorFormat:").append(supportedColorFormat);
            log.append("\n");
            this.textStream.write(log.toString().getBytes());

        }
        catch (IOException e) {
            // Streams opened before the failure are closed so no file handle outlives the failed
            // constructor.
            PluginUtils.closeQuietly(data);
            PluginUtils.closeQuietly(size);
            PluginUtils.closeQuietly(text);
            throw new RuntimeException("Unable to create output file " + dataFile.getAbsolutePath(), e);
        }

        AppLogger.settings().d("MediaCodecDumper", "dump at " + dataFile.getAbsolutePath());
    }

    public void writeFrame(int len, long pts, EncodedImage.FrameType frameType) {
        try {

            if (this.sizeStream != null) {
                // The length is stored big-endian. Example: len 1000 (0x3E8) becomes bytes 00 00
                // 03 E8.
                byte[] sizeBytes = new byte[4];
                sizeBytes[0] = (byte) (len >> 24);
                sizeBytes[1] = (byte) (len >> 16);
                sizeBytes[2] = (byte) (len >> 8);
                sizeBytes[3] = (byte) len;
                this.sizeStream.write(sizeBytes);
                // ByteBuffer defaults to big-endian, so each frame adds 12 bytes: 4 for the length
                // and 8 for pts.
                this.sizeStream.write(ByteBuffer.allocate(8).putLong(pts).array());
            }

        } catch (Exception e) {
            throw new RuntimeException("failed writing data to file ", e);
        }

        String frameTag;

        // Key frames are tagged I, delta frames P, and any other type E.
        if (frameType == EncodedImage.FrameType.VideoFrameKey) {
            frameTag = ",I";
        } else if (frameType == EncodedImage.FrameType.VideoFrameDelta) {
            frameTag = ",P";
        } else {
            frameTag = ",E";
        }

        long now = System.currentTimeMillis();
        long diff = now - lastFrameTime;
        // Example: len 1000, pts 33, a key frame, and 16 ms since the previous line give
        // "1000,pts:33,I,diff:16".
        String sb = len + ",pts:" + pts + frameTag + ",diff:" + diff + "\n";

        try {
            if (this.textStream != null) {
                this.textStream.write(sb.getBytes());
            }
            // lastFrameTime advances only after the log write succeeds.
            lastFrameTime = now;
        } catch (Exception e) {
            throw new RuntimeException("failed writing data to file ", e);
        }

        Logging.b("MediaCodecDumper", "frame:" + len + frameType);
    }
}
