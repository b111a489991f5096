/*
 * Writes an input stream into a wrapped output, either copying bytes as they are or inflating
 * deflate data, and reports how far the output's a counter moved. The a_2 state object holds the
 * wrapping flag, the buffer sizes and an inflater. Because the constructor sets the state's e
 * flag, that inflater is kept and reset between transfer calls instead of being rebuilt. close
 * calls the state's a() and then closes the output; transfer never closes the input, which stays
 * with the caller.
 */
package patch.archive;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import v.b.a.a.a_2;
import v.b.a.a.g;

public class InflatingWriter implements Closeable {

    public enum TransferMode {
        COPY,
        UNCOMPRESS_WRAPPED,
        UNCOMPRESS_NOWRAP
    }

    public final g output;
    public final a_2 inflaterState;
    public final byte[] copyBuffer;

    /**
     * Returns output.a after the transfer minus output.a before it, so 100 before and 612 after
     * give 512.
     */
    public long transfer(InputStream input, TransferMode inflateMode) {
        try {
            long startCount = this.output.a;
            if (inflateMode != TransferMode.COPY) {
                boolean nowrap = inflateMode == TransferMode.UNCOMPRESS_NOWRAP;
                // a different wrapping mode needs a fresh inflater
                if (nowrap != this.inflaterState.a) {
                    this.inflaterState.a();
                    this.inflaterState.a = nowrap;
                }
                Inflater inflater = this.inflaterState.d;
                // A new inflater takes the state's wrapping flag and is cached in d only when e is
                // set.
                if (inflater == null) {
                    inflater = new Inflater(this.inflaterState.a);
                    if (this.inflaterState.e) {
                        this.inflaterState.d = inflater;
                    }
                } else {
                    // reset() clears the previous stream so the cached inflater can decode a new
                    // one.
                    inflater.reset();
                }
                // The state's b sets the stream's input buffer size, and c sizes the chunk copied
                // into the output below.
                InflaterInputStream inflaterInput = new InflaterInputStream(input, inflater, this.inflaterState.b);
                byte[] buffer = new byte[this.inflaterState.c];
                while (true) {
                    int read = inflaterInput.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    this.output.write(buffer, 0, read);
                }
                if (!this.inflaterState.e) {
                    this.inflaterState.a();
                }
            } else {
                while (true) {
                    int read = input.read(this.copyBuffer);
                    if (read < 0) {
                        break;
                    }
                    this.output.write(this.copyBuffer, 0, read);
                }
            }
            this.output.flush();
            return this.output.a - startCount;
        } catch (Throwable thrown) {
            // Any failure, checked IOExceptions included, leaves transfer unchanged even though no
            // throws clause is declared.
            throw sneakyThrow(thrown);
        }
    }

    public InflatingWriter(OutputStream output, int bufferSize) {
        this.output = new g(output);
        this.inflaterState = new a_2();
        this.inflaterState.e = true;
        this.copyBuffer = new byte[bufferSize];
    }

    @Override
    public void close() throws IOException {
        this.inflaterState.a();
        this.output.close();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
