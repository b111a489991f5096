package hpatchz;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native binary patch library hpatchz (JNI, Android only), which the plug-in
 * patch appliers call through {@code com.eldanex.gamesdk.patch.HPatch.patch(old, diff, out, cache)}.
 * It applies diffs of its own small format, which {@link #diff} makes (the stand-in server serves
 * such diffs): the magic "HPZ1", the new file's size (long), then records to the end: 'C' old
 * offset (long) and length (long) copies bytes of the old file, 'A' length (int) and the bytes adds
 * new bytes. Returns 0 on success, 1 for a diff it cannot read, 2 when a file cannot be read or written.
 */
public final class HPatchz {
    private static final int MAGIC = 0x48505a31;

    private HPatchz() {
    }

    public static int patch(String oldPath, String diffPath, String outPath, long cacheSize) {
        try (RandomAccessFile old = new RandomAccessFile(oldPath, "r");
             DataInputStream diff = new DataInputStream(new FileInputStream(diffPath));
             OutputStream out = new FileOutputStream(outPath)) {
            if (diff.readInt() != MAGIC) {
                return 1;
            }
            long size = diff.readLong();
            long written = 0;
            byte[] buf = new byte[(int) Math.max(4096, Math.min(cacheSize, 1 << 20))];
            for (int op; (op = diff.read()) >= 0; ) {
                long length;
                if (op == 'C') {
                    old.seek(diff.readLong());
                    length = diff.readLong();
                    for (long left = length; left > 0; ) {
                        int n = old.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) {
                            return 1;
                        }
                        out.write(buf, 0, n);
                        left -= n;
                    }
                } else if (op == 'A') {
                    byte[] bytes = new byte[diff.readInt()];
                    diff.readFully(bytes);
                    out.write(bytes);
                    length = bytes.length;
                } else {
                    return 1;
                }
                written += length;
            }
            return written == size ? 0 : 1;
        } catch (EOFException e) {
            return 1;
        } catch (IOException e) {
            return 2;
        }
    }

    /** A diff that turns oldBytes into newBytes: their common start and end copied, the rest added. */
    public static byte[] diff(byte[] oldBytes, byte[] newBytes) {
        int max = Math.min(oldBytes.length, newBytes.length);
        int head = 0;
        while (head < max && oldBytes[head] == newBytes[head]) {
            head++;
        }
        int tail = 0;
        while (tail < max - head && oldBytes[oldBytes.length - 1 - tail] == newBytes[newBytes.length - 1 - tail]) {
            tail++;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeLong(newBytes.length);
            out.write('C');
            out.writeLong(0);
            out.writeLong(head);
            out.write('A');
            out.writeInt(newBytes.length - head - tail);
            out.write(newBytes, head, newBytes.length - head - tail);
            out.write('C');
            out.writeLong(oldBytes.length - tail);
            out.writeLong(tail);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
