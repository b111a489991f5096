/*
 * Reads, edits and writes back a block of id-tagged items stored in a RandomAccessFile at a given
 * offset. The constructor parses the layout: an 8-byte size, then items each made of an 8-byte
 * length, a 4-byte id and a value, then the same size again and a 16-byte trailer. writeTo emits
 * that same layout from the current fields. addChannel and removeChannel keep the two size fields
 * in step with the items; when the block fills whole pages they keep the sizes fixed and resize
 * the padding item instead, setting modified.
 */
package app.lanlatia;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

import gaming.util.GamingUtil;

public class ChannelBlock {

    /**
     * Byte count after the leading size field: all items plus the trailing size and the trailer,
     * hence the 24 subtracted when parsing; it must equal footerSize.
     */
    public long headerSize;
    public LinkedList<ChannelItem> items = new LinkedList<>();
    public long footerSize;
    public byte[] trailer = new byte[16];

    /**
     * blockBytes starts at 0 and only tracks net bytes added or removed by edits on an unaligned
     * block.
     */
    public int channelId, blockBytes = 0;

    /**
     * Set only when the padding item was resized, that is, after an edit on a page-aligned block.
     */
    public boolean modified = false;

    /**
     * Adds one item with id channelId holding the channel's UTF-8 bytes; it throws if any item
     * already has that id, so this method never creates a second such item.
     */
    public void addChannel(String channel) throws UnsupportedEncodingException {
        for (ChannelItem item : items)
            if (item.id == channelId)
                throw new IllegalStateException("already has cps app channel block");

        ChannelItem cps_channel = new ChannelItem(channelId, channel);

        // On-disk growth is the item length (4-byte id plus value) plus its 8-byte length prefix;
        // for "abc" that is 7 + 8 = 15.
        long addition = cps_channel.length + 8;
        if (isPageAligned()) {
            // a page-aligned block gives the new item's room up from its padding item
            ChannelItem paddingItem = null;
            for (ChannelItem item : items) {
                if (1114793335 == item.id) {
                    paddingItem = item;
                    break;
                }
            }
            if (paddingItem == null)
                throw new IllegalStateException("padding item not found");

            int newLen = (int) addition;
            byte[] oldValue = paddingItem.value;
            int oldLen = oldValue.length;
            // The padding value must keep at least one byte; e.g. 100 padding bytes minus 15
            // leaves 85, and headerSize is untouched so the block keeps its page size.
            if ((oldLen - newLen) <= 0) {
                throw new IllegalStateException("IdValue cannot be reduce.");
            }
            byte[] newValue = new byte[oldLen - newLen];
            System.arraycopy(oldValue, 0, newValue, 0, newValue.length);
            paddingItem.length -= newLen;
            paddingItem.value = newValue;
            modified = true;
        } else {
            // Unaligned block: both size fields grow by the same amount, e.g. 1000 becomes 1015
            // for "abc".
            headerSize += addition;
            footerSize += addition;
            blockBytes += (int) addition;
        }
        items.add(cps_channel);
    }

    /**
     * True when any item carries id 1896449818.
     */
    public boolean hasTaggedChannel() {
        for (ChannelItem item : items) {
            if (1896449818 == item.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every item with channelId whose value decodes as UTF-8 to channel; each removal
     * either shrinks both sizes or, on an aligned block, grows the padding by the removed item's
     * length plus 8.
     */
    public void removeChannel(String channel) throws UnsupportedEncodingException {
        Iterator it = items.iterator();
        ChannelItem padding = null;
        for (ChannelItem p : items) {
            if (1114793335 == p.id) {
                padding = p;
                break;
            }
        }
        while (it.hasNext()) {
            ChannelItem item = (ChannelItem) it.next();
            if (1114793335 == item.id) {
                padding = item;
            }
            if (item.id == channelId
                    && channel.equals(new String(item.value, "UTF-8"))) {
                long subtraction = item.length + 8;
                it.remove();
                if (!isPageAligned()) {
                    headerSize -= subtraction;
                    footerSize -= subtraction;
                    blockBytes -= subtraction;
                } else {
                    if (padding == null)
                        throw new IllegalStateException(
                                "padding item not found");

                    // the freed room goes back to the padding item as zero bytes
                    int addLen = (int) subtraction;
                    byte[] oldValue = padding.value;
                    int newLen = oldValue.length + addLen;
                    byte[] newValue = new byte[newLen];
                    System.arraycopy(oldValue, 0, newValue, 0, oldValue.length);
                    int i = oldValue.length;
                    while (i != newLen) {
                        newValue[i] = 0;
                        i++;
                    }
                    padding.length += addLen;
                    padding.value = newValue;
                    modified = true;
                }
            }
        }
    }

    /**
     * Items are written in list order, so a channel added by addChannel lands after all existing
     * items, padding included.
     */
    public void writeTo(RandomAccessFile raf) throws IOException {
        raf.write(GamingUtil.longToBytes(headerSize));
        for (ChannelItem item : items) {
            raf.write(GamingUtil.longToBytes((long) item.length));
            raf.write(GamingUtil.intToBytes((int) item.id));
            raf.write(item.value);
        }
        raf.write(GamingUtil.longToBytes(footerSize));
        raf.write(trailer);
    }

    public static class ChannelItem {
        public long length;
        public int id;
        public byte[] value;

        public ChannelItem(RandomAccessFile raf) throws IOException {
            length = GamingUtil.readLong(raf);
            byte[] byteinid = new byte[4];
            raf.readFully(byteinid);
            id = GamingUtil.bytesToInt(byteinid[0], byteinid[1], byteinid[2], byteinid[3]);
            // length counts the 4-byte id, so the value takes the remaining length - 4 bytes.
            value = new byte[(int) (length - 4)];
            raf.readFully(value);
        }

        public ChannelItem(int channelId, String channel)
				throws UnsupportedEncodingException {
            // Rejects null and empty names, so an item built here always has a non-empty value.
            if (null == channel || "".equals(channel))
                throw new IllegalStateException("null or empty channel name");
            length = 4 + channel.getBytes("UTF-8").length;
            id = channelId;
            value = channel.getBytes("UTF-8");
        }
    }

    /**
     * Reads items until headerSize - 24 bytes are consumed; an IOException, or the two size fields
     * differing, ends in IllegalStateException.
     */
    public ChannelBlock(RandomAccessFile raf, long commentStart, int channelId) {
        this.channelId = channelId;
        try {
            raf.seek(commentStart);
            headerSize = GamingUtil.readLong(raf);
            long remaining = headerSize - 24;
            while (remaining > 0) {
                ChannelItem item = new ChannelItem(raf);
                remaining -= item.length + 8;
                items.add(item);
            }
            footerSize = GamingUtil.readLong(raf);
            raf.readFully(trailer);
            if (headerSize != footerSize)
                throw new IllegalStateException("size1 != size2");
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("cannot read channel block", e);
        }
    }

    // the block together with its leading size field fills whole 4096-byte pages
    public boolean isPageAligned() {
        // E.g. headerSize 4088 gives 4096, which is aligned; 4000 gives 4008, which is not.
        return 0 == ((headerSize + 8) % 4096);
    }


}
