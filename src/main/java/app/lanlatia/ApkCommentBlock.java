/*
 * Models the ZIP end-of-central-directory record at the end of an APK. It keeps the record's raw
 * bytes and the central directory offset parsed from bytes 16 to 19. Callers read it using a size
 * from recordSize. They may then move centralDirOffset or replace the comment through setComment
 * or removeComment. Finally they write it back with writeToFile or writeToStream, which both patch
 * the offset into the bytes first.
 */
package app.lanlatia;

import gaming.util.GamingUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class ApkCommentBlock {
    /**
     * Raw record: signature from 0, central directory offset at 16, comment length at 20, comment
     * from 22.
     */
    public byte[] data;
    public int centralDirOffset;

    /**
     * size must be 22 plus the comment's byte length so the seek lands on the record's signature.
     * Exceptions are printed and rethrown unchecked, so no record is left without data.
     */
    public ApkCommentBlock(RandomAccessFile raf, int size) {
        try {
            raf.seek(raf.length() - size);
            data = new byte[size];
            raf.readFully(data);
            centralDirOffset = GamingUtil.bytesToInt(data[16], data[17], data[18], data[19]);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /** The record's size for a zip comment: 22 bytes plus the comment's UTF-8 bytes, 22 with none. */
    public static int recordSize(String comment) {
        return comment != null ? 22 + comment.getBytes(StandardCharsets.UTF_8).length : 22;
    }

    public void writeToStream(FileOutputStream fos) throws IOException {
        // Because the offset is patched in at write time, edits to centralDirOffset still take
        // effect after setComment or removeComment has rebuilt the array.
        byte[] offsetBytes = GamingUtil.intToBytes(centralDirOffset);
        System.arraycopy(offsetBytes, 0, data, 16, offsetBytes.length);
        fos.write(data);
    }

    public void writeToFile(RandomAccessFile raf) throws IOException {
        byte[] offsetBytes = GamingUtil.intToBytes(centralDirOffset);
        System.arraycopy(offsetBytes, 0, data, 16, offsetBytes.length);
        raf.write(data);
    }

    public void setComment(String comment) throws UnsupportedEncodingException {
        // 150 bytes is the 22-byte fixed part plus the 128-byte comment whose length goes at 20;
        // the comment opens with the short 126 at 22.
        byte[] newData = new byte[150];
        System.arraycopy(data, 0, newData, 0, 20);
        GamingUtil.writeShort((short) 128, newData, 20);
        GamingUtil.writeShort((short) 126, newData, 22);
        byte[] commentBytes = comment.getBytes("UTF-8");
        // The comment slot runs from 24 to 140, which is 117 bytes, so the name's UTF-8 bytes must
        // fit in it. A 3-byte name leaves 114, which is written at 141, and the 7 bytes of
        // "EXAMPLE" end the record at 150.
        System.arraycopy(commentBytes, 0, newData, 24, commentBytes.length);
        for (int i = commentBytes.length + 24; i != 141; i++) {
            newData[i] = 0x00;
        }
        GamingUtil.writeShort((short) (117 - commentBytes.length), newData, 141);
        System.arraycopy("EXAMPLE".getBytes("UTF-8"), 0, newData, 143, 7);
        data = newData;
    }

    public long getCentralDirOffset() {
        // Widens the 32-bit field as unsigned, so a raw value of -1 becomes 4294967295.
        return centralDirOffset & 0xFFFFffffL;
    }

    public void removeComment() {
        byte[] newData = new byte[22];
        System.arraycopy(data, 0, newData, 0, 20);
        // A zero comment length makes the 22 bytes a complete record.
        newData[newData.length - 1] = 0x00;
        newData[newData.length - 2] = 0x00;
        data = newData;
    }
}
