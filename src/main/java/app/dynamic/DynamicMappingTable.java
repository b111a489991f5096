/*
 * Keeps a component mapping table in a memory-mapped, file-locked buffer shared between processes,
 * with records addressed as baseOffset + index * 33 inside a 32768-byte area. resetIfNeeded probes
 * one lock byte per slot and zeroes the table only when every probe succeeds, keeping the first
 * lock it got. registerMapping takes an exclusive lock on a range's records. It then reuses the
 * record already holding the class name, or else the first empty one, and bumps its count. channel
 * and buffer start null and must be assigned before either method is called.
 */
package app.dynamic;

import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicMappingTable {
    public static final String TAG = PluginUtils.logTag("DynamicMappingTable");
    public FileChannel channel = null;
    public MappedByteBuffer buffer = null;
    public int slotCount;

    public List<ActivityInfo> activities = new ArrayList<>();
    public Map<String, MappingRange> activityRanges = new HashMap<>();
    public List<ServiceInfo> services = new ArrayList<>();
    public Map<String, MappingRange> serviceRanges = new HashMap<>();

    public int baseOffset = 0;

    public void clearBuffer() {
        if (buffer != null) {
            // Writes 32768 zero bytes from position 0; put throws BufferOverflowException if the
            // mapped buffer is smaller.
            byte[] buff = new byte[32768];
            Arrays.fill(buff, (byte) 0);
            buffer.position(0);
            buffer.put(buff);
        }
    }

    public static class MappingRange {
        public int start;
        public int end;
    }

    public FileLock lock;

    // 所有槽位均可加锁时（无其他进程占用），清空映射表
    public final void resetIfNeeded() {
        boolean needReset = true;
        for (int i = 0; i < slotCount; i++) {
            FileLock isLock = null;
            try {
                // Probes byte i with a one-byte exclusive lock. tryLock returns null when another
                // process holds an overlapping lock, and a thrown exception, such as an overlap
                // already held in this JVM, also leaves isLock null.
                isLock = channel.tryLock(i, 1, false);
            } catch (Exception ignored) {
            }

            if (isLock == null) {
                needReset = false;
            } else {
                try {
                    if (lock == null) {
                        // The first acquired probe lock is kept in lock and not released here;
                        // later ones are released at once.
                        lock = isLock;
                    } else {
                        isLock.release();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "lock mapping table fail: ", e);
                }
            }
        }
        Log.e(TAG, "is need reset: " + needReset);
        if (needReset) {
            clearBuffer();
        }
    }

    // 每条记录33字节：1字节计数 + 32字节类名
    public final synchronized int registerMapping(int slot, MappingRange range, String className) {
        if (range == null) return -1;
        // With slot 0, range.end 992 gives 32736 and passes, while 993 gives 32769 and returns -1.
        if ((range.end + slot) * 33 > 32768) return -1;
        FileLock isLock = null;
        // Example: baseOffset 0, slot 1 and range 2..5 give start (2+1)*33 = 99 and len 3*33 = 99,
        // covering ids 2, 3 and 4.
        int start = baseOffset + (range.start + slot) * (32 + 1);
        int len = (range.end - range.start) * (32 + 1);

        try {
            isLock = channel.lock(start, len, false);
            if (isLock != null) {
                // 1. 查找是否已有相同组件
                buffer.position(start);
                byte[] temp = new byte[len];
                buffer.get(temp, 0, temp.length);

                int id = -1;
                for (int i = 0; i < (range.end - range.start); i++) {
                    // A zero count byte marks an empty record; only the first empty id is kept,
                    // and a later name match replaces it.
                    if (temp[i * 33] == 0) {
                        if (id == -1) {
                            id = range.start + i;//记录空闲位置
                        }
                        continue;
                    }
                    byte[] bytes = new byte[32];
                    System.arraycopy(temp, i * (32 + 1) + 1, bytes, 0, bytes.length);
                    // The stored name ends at the first zero byte, or after 32 bytes when there is
                    // none.
                    int nameLen = 0;
                    while (nameLen < bytes.length && bytes[nameLen] != 0) nameLen++;
                    if (className.equals(new String(bytes, 0, nameLen))) {
                        id = range.start + i;
                        break;
                    }
                }
                // 2.组件替换
                if (id == -1 || className.getBytes().length > 32) return -1;
                int indexSlot = id + slot;
                buffer.position(baseOffset + indexSlot * (32 + 1));
                // Reads the count, steps back one byte and writes count + 1, which leaves the
                // position on the name bytes for the next put.
                byte b = buffer.get();
                buffer.position(buffer.position() - 1);
                buffer.put((byte) (b + 1));
                buffer.put(className.getBytes());
                isLock.release();
                return id;
            }
        } catch (Exception e) {
            Log.e(TAG, "search mapping table fail, when lock [" + start + ", " + (start + len) + "]", e);
        } finally {
            if (isLock != null) {
                try {
                    isLock.release();
                } catch (Exception e) {
                    Log.e(TAG, "release lock fail: ", e);
                }
            }
        }
        return -1;
    }
}
