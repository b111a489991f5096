/*
 * Turns byte ranges of one file into an InputStream. setRange seeks the file and sets remaining,
 * and each read is capped by remaining and lowers it. The stream returns -1 once remaining reaches
 * zero, which includes before the first setRange. All ranges share one file pointer, so they must
 * be read one after another.
 */
package app.patch.zip.range;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads one byte range of a file at a time; the range is set with setRange and the stream ends at
 * its end.
 */
public class RangeReader extends InputStream {
    public final RandomAccessFile source;
    public final long length;
    public long remaining;

    public RangeReader(File file) throws IOException {
        this.source = new RandomAccessFile(file, "r");
        this.length = this.source.length();
    }

    public void setRange(long offset, long size) throws IOException {
        source.seek(offset);
        remaining = size;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = source.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        // Capping by remaining keeps the stream inside the range: with 10 bytes left and len 4096,
        // at most 10 bytes are read.
        int read = source.read(b, off, (int) Math.min(len, remaining));
        if (read > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
