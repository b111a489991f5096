/*
 * Adds or removes a channel name in an APK, either in place or as a copy in outputDir.
 * writeChannel first reads the ZIP comment with readApkComment and uses its length to load the
 * end-of-central-directory record through ApkCommentBlock. It then checks whether the bytes before
 * the central directory carry the APK Signing Block magic and whether ChannelBlock finds a tagged
 * channel there. If so, it rewrites that block through ChannelBlock, shifts the central directory
 * by the block's change in length and updates the stored offset; otherwise it edits the ZIP
 * comment. Any failure is rethrown unchanged through throwException.
 */
package app.lanlatia;

import app.log.Logger;
import app.util.StringUtils2;
import gaming.util.GamingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 在 apk 中新增或移除渠道标识（v2 签名块中的渠道或 v1 的 zip 注释）
 */
public class LanlaTiaWriter {
    /**
     * @param apkSource     源文件
     * @param outputDir     输出目录
     * @param channelName   渠道名称
     * @param add           true: 增加; false: 删除
     * @param coverApk      直接修改源文件
     * @param alignment     传给渠道块的对齐参数
     */
    public static void writeChannel(File apkSource, File outputDir, String channelName, boolean add, boolean coverApk, int alignment) {
        try {
            // The comment length sets how many tail bytes ApkCommentBlock reads (22 plus its UTF-8
            // length), so the record is located by size rather than searched for again.
            String comment = readApkComment(apkSource);
            RandomAccessFile in = new RandomAccessFile(apkSource, "r");

            int commentLength = ApkCommentBlock.recordSize(comment);
            ApkCommentBlock block = new ApkCommentBlock(in, commentLength);
            long oldCentralDirOffset = block.getCentralDirOffset();
            // An APK Signing Block ends with its 8-byte size and a 16-byte magic right before the
            // central directory, so the magic sits at the offset minus 16 and the size at the
            // offset minus 24.
            byte[] magic = new byte[16];
            in.seek(oldCentralDirOffset - 16);
            in.readFully(magic);
            // Only the first 13 characters of the magic are compared.
            boolean v2 = new String(magic, "UTF-8").startsWith("APK Sig Block");

            if (v2) {
                in.seek(oldCentralDirOffset - 24);
                long blockSize = GamingUtil.readLong(in);
                // The size field does not count itself, so the block starts 8 bytes before the
                // offset minus the size; for example, a central directory at 100000 with size 4096
                // puts the block at 95904.
                long channelBlockOffset = oldCentralDirOffset - blockSize - 8;
                ChannelBlock channelBlock = new ChannelBlock(in, channelBlockOffset, alignment);
                // A signing block without a tagged channel falls back to the comment path.
                v2 = channelBlock.hasTaggedChannel();
            }
            in.close();

            if (v2) {
                // apk mode v2
                Logger.log("ApkChanneling", "v2");
                if (coverApk) {
                    // operate on the source file directly
                    RandomAccessFile raf = new RandomAccessFile(apkSource, "rw");
                    // Re-reads the record through the writable handle, since the probing handle
                    // has been closed.
                    commentLength = ApkCommentBlock.recordSize(comment);
                    block = new ApkCommentBlock(raf, commentLength);
                    oldCentralDirOffset = block.getCentralDirOffset();
                    raf.seek(block.getCentralDirOffset() - 24);
                    long blockSize = GamingUtil.readLong(raf);
                    long channelBlockOffset = block.getCentralDirOffset() - blockSize - 8;
                    ChannelBlock channelBlock = new ChannelBlock(raf, channelBlockOffset, alignment);
                    if (add) {
                        channelBlock.addChannel(channelName);
                    } else {
                        channelBlock.removeChannel(channelName);
                    }
                    // Fails only when ChannelBlock reports no modification and no size change.
                    if (!channelBlock.modified && channelBlock.blockBytes == 0) {
                        raf.close();
                        throw new IllegalStateException((add ? "add" : "remove") + " channel error");
                    }
                    // blockBytes is added to both the offset and the file size, so it acts as the
                    // block's change in length, below zero when a removal shrinks it.
                    block.centralDirOffset += channelBlock.blockBytes;
                    long oldFileSize = raf.length();
                    long newFileSize = raf.length() + channelBlock.blockBytes;
                    byte[] buffer = new byte[2048 * 1024];
                    if (!add) {
                        // The shrunk block fits inside the old one, so it can be written first.
                        // The central directory then moves to lower offsets, copied front to back
                        // so no chunk is overwritten before it is read.
                        raf.seek(channelBlockOffset);
                        channelBlock.writeTo(raf);
                        // move the central directory down, right behind the shrunk channel block
                        long newCentralDirOffset = channelBlock.blockBytes + oldCentralDirOffset;
                        long count = oldFileSize - oldCentralDirOffset;
                        // The first pass subtracts the record's size from the tail length, so only
                        // the central directory itself is copied; later passes subtract what was
                        // copied. For example, a 1000-byte directory with a 22-byte record starts
                        // at 1022, copies 1000, then stops at 0.
                        long step = commentLength;
                        while ((count -= step) > 0) {
                            int toRead = (int) (count < buffer.length ? count : buffer.length);
                            raf.seek(oldCentralDirOffset);
                            int actualCount = raf.read(buffer, 0, toRead);
                            if (actualCount != toRead) {
                                throw new IllegalStateException(actualCount + "!=" + toRead);
                            }
                            raf.seek(newCentralDirOffset);
                            raf.write(buffer, 0, actualCount);
                            step = actualCount;
                            oldCentralDirOffset += step;
                            newCentralDirOffset += step;
                        }
                        // Each write advances the file pointer, so the record lands right after
                        // the moved directory, and setLength then cuts off the stale bytes behind
                        // it.
                        block.writeToFile(raf);
                        raf.setLength(newFileSize);
                    } else {
                        // move the central directory up from its end, then write the grown channel block
                        long readOffset = oldFileSize - commentLength;
                        long writeOffset = newFileSize - commentLength;
                        raf.seek(writeOffset);
                        block.writeToFile(raf);
                        int actualCount;
                        for (long count = oldFileSize - oldCentralDirOffset - commentLength; count > 0; count -= actualCount) {
                            int toRead = (int) (count < buffer.length ? count : buffer.length);
                            readOffset -= toRead;
                            writeOffset -= toRead;
                            raf.seek(readOffset);
                            actualCount = raf.read(buffer, 0, toRead);
                            if (actualCount != toRead) {
                                throw new IllegalStateException(actualCount + "!=" + toRead);
                            }
                            raf.seek(writeOffset);
                            raf.write(buffer, 0, actualCount);
                        }
                        // The grown block is written last, over the space the directory has just
                        // left.
                        raf.seek(channelBlockOffset);
                        channelBlock.writeTo(raf);
                    }
                    raf.close();
                } else {
                    // write a modified copy into outputDir
                    String tmpFileName = apkSource.getName();
                    // Names the copy by replacing ".apk" in the source name with the concatPair
                    // result or "_removed" and then appending ".apk"; for example, game.apk
                    // becomes game_removed.apk on removal.
                    tmpFileName = tmpFileName.replace(".apk", add ? StringUtils2.concatPair("-", channelName) : "_removed");
                    tmpFileName += ".apk";
                    File outputFile = new File(outputDir, tmpFileName);
                    final RandomAccessFile tmpRaf = new RandomAccessFile(apkSource, "r");
                    FileOutputStream fos = null;
                    try {
                        commentLength = ApkCommentBlock.recordSize(comment);
                        block = new ApkCommentBlock(tmpRaf, commentLength);
                        long tmpCentralDirOffset = block.getCentralDirOffset();
                        tmpRaf.seek(block.getCentralDirOffset() - 24);
                        long blockSize = GamingUtil.readLong(tmpRaf);
                        long channelBlockOffset = block.getCentralDirOffset() - blockSize - 8;
                        ChannelBlock channelBlock = new ChannelBlock(tmpRaf, channelBlockOffset, alignment);
                        if (add) {
                            channelBlock.addChannel(channelName);
                        } else {
                            channelBlock.removeChannel(channelName);
                        }
                        if (!channelBlock.modified && channelBlock.blockBytes == 0) {
                            throw new IllegalStateException((add ? "add" : "remove") + " channel error");
                        }
                        block.centralDirOffset += channelBlock.blockBytes;
                        fos = new FileOutputStream(outputFile);
                        tmpRaf.seek(0);
                        byte[] buffer = new byte[2048 * 1024];
                        int count;
                        do {
                            // Copies the bytes before the channel block unchanged, using
                            // channelBlockOffset as the remaining count.
                            count = (int) (channelBlockOffset > buffer.length ? buffer.length : channelBlockOffset);
                            tmpRaf.read(buffer, 0, count);
                            fos.write(buffer, 0, count);
                            channelBlockOffset -= count;
                        } while (channelBlockOffset > 0);

                        // Serialises the edited block from ChannelBlock's fields in order: header
                        // size as 8 bytes, each item as an 8-byte length, a 4-byte id and its
                        // value, then the footer size and the trailer.
                        fos.write(GamingUtil.longToBytes(channelBlock.headerSize));
                        for (ChannelBlock.ChannelItem item : channelBlock.items) {
                            fos.write(GamingUtil.longToBytes(item.length));
                            fos.write(GamingUtil.intToBytes(item.id));
                            fos.write(item.value);
                        }
                        fos.write(GamingUtil.longToBytes(channelBlock.footerSize));
                        fos.write(channelBlock.trailer);

                        // Copies the central directory from its old offset up to the record, then
                        // writes the record with the shifted offset.
                        tmpRaf.seek(tmpCentralDirOffset);
                        long rest = (int) (tmpRaf.length() - commentLength - tmpCentralDirOffset);
                        do {
                            count = (int) (rest > buffer.length ? buffer.length : rest);
                            tmpRaf.read(buffer, 0, count);
                            fos.write(buffer, 0, count);
                            rest -= count;
                        } while (rest > 0);

                        block.writeToStream(fos);
                        fos.flush();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        tmpRaf.close();
                    }
                }
            } else {
                // apk mode v1
                Logger.log("ApkChanneling", "v1");
                if (coverApk) {
                    // operate on the source file directly
                    if (hasComment(comment) && add) {
                        throw new IllegalStateException("comment already exist");
                    } else if (!hasComment(comment) && !add) {
                        throw new IllegalStateException("comment not exist");
                    }
                    RandomAccessFile raf = new RandomAccessFile(apkSource, "rw");
                    commentLength = ApkCommentBlock.recordSize(comment);
                    block = new ApkCommentBlock(raf, commentLength);
                    if (add) {
                        block.setComment(channelName);
                    } else {
                        block.removeComment();
                    }
                    // The record is rewritten where it starts; adding makes it 150 bytes long and
                    // so extends the file.
                    raf.seek(raf.length() - commentLength);
                    block.writeToFile(raf);
                    if (!add) {
                        // Removal writes only 22 bytes, so the file is cut at the pointer to drop
                        // the old comment; for example, a 150-byte record at the end of the file
                        // shortens it by 128.
                        raf.setLength(raf.getFilePointer());
                    }
                    raf.close();
                } else {
                    // write a modified copy into outputDir
                    if (hasComment(comment) && add) {
                        throw new IllegalStateException("comment already exist");
                    } else if (!hasComment(comment) && !add) {
                        throw new IllegalStateException("comment not exist");
                    }
                    String tmpFileName = apkSource.getName();
                    // Here the name part is "-EXAMPLE-" plus the channel; for example, game.apk
                    // with channel c1 gives game-EXAMPLE-c1.apk.
                    tmpFileName = tmpFileName.replace(".apk", add ? ("-EXAMPLE-" + channelName) : "_removed");
                    tmpFileName += ".apk";
                    File outputFile = new File(outputDir, tmpFileName);
                    final RandomAccessFile tmpRaf = new RandomAccessFile(apkSource, "r");
                    FileOutputStream fos = null;
                    try {
                        commentLength = ApkCommentBlock.recordSize(comment);
                        block = new ApkCommentBlock(tmpRaf, commentLength);
                        if (add) {
                            block.setComment(channelName);
                        } else {
                            block.removeComment();
                        }
                        fos = new FileOutputStream(outputFile);
                        tmpRaf.seek(0);
                        byte[] buffer = new byte[2048 * 1024];
                        // Copies everything before the record, then appends the edited record.
                        long count = tmpRaf.length() - commentLength;
                        do {
                            int toRead = count > buffer.length ? buffer.length : (int) count;
                            tmpRaf.read(buffer, 0, toRead);
                            fos.write(buffer, 0, toRead);
                            count -= toRead;
                        } while (count > 0);

                        block.writeToStream(fos);
                        fos.flush();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        tmpRaf.close();
                    }
                }
            }
        } catch (Throwable e) {
            // Rethrows the original throwable as is, whether checked or not.
            throwException(e);
        }
    }

    public static String readApkComment(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        // end of central directory signature
        byte[] bytes = new byte[]{0x50, 0x4b, 0x05, 0x06};
        boolean found = false;
        long locate = -1;
        long len = apk.length();
        // Windows are at most 1024 bytes, or the whole file when it is shorter.
        int scanRange = (int) (0 + (Math.min(1024, len)));
        byte[] buff = new byte[scanRange];
        long j = scanRange;
        long at = len - j;
        do {
            raf.seek(at);
            raf.readFully(buff);
            // Scanning continues after a match, so the window's last occurrence wins, which is the
            // one closest to the file end.
            for (int i = 0; i != scanRange - 3; i++) {
                boolean l = true;
                for (int k = 0; k != 4; k++) {
                    if (buff[i + k] != bytes[k]) {
                        l = false;
                        break;
                    }
                }
                if (l) {
                    locate = at + i;
                    found = true;
                }
            }
            // Stops on a match, or after the window at offset 0 has been scanned.
            if (found || 0L == at) {
                break;
            }
            at -= j;
            // Steps back 1021 bytes so windows overlap by 3 and a signature split across a
            // boundary is still seen; for example, a 3000-byte file is scanned at 1976, then 955,
            // then 0.
            at += 3;
            if (at < 0) {
                at = 0;
            }
        } while (at >= 0);
        raf.close();
        // The comment length field follows the 4-byte signature, 12 bytes of counts and directory
        // size, and the 4-byte directory offset.
        long commentOffset = locate + 4 + 12 + 4;
        raf = new RandomAccessFile(apk, "r");
        raf.seek(commentOffset);
        byte[] len0 = new byte[2];
        raf.readFully(len0);
        // ZIP stores this length little-endian, low byte first.
        short commentLen = (short) ((len0[1] & 0xff) << 8 | len0[0] & 0xff);
        String comment = null;
        // A zero length yields null, which hasComment treats as no comment.
        if (commentLen > 0) {
            byte[] commentBytes = new byte[commentLen];
            raf.seek(commentOffset + 2);
            raf.readFully(commentBytes);
            comment = new String(commentBytes, "UTF-8");
        }
        raf.close();
        return comment;
    }

    public static boolean hasComment(String comment) {
        return !isEmpty(comment);
    }

    public static boolean isEmpty(String comment) {
        return (comment == null || comment.length() <= 0);
    }

    /**
     * The unchecked cast is erased at runtime, so any throwable, checked ones included, leaves
     * without wrapping or a throws clause.
     */
    private static <T extends Throwable> void throwException(Throwable t) throws T {
        throw (T) t;
    }
}
