package app.patch.zip.range;

/**
 * A byte range of a file, with the data it belongs to (e.g. the zip entry).
 */
public class ChunkRange<T> {
    public final long offset;
    public final long size;
    public final T data;

    public ChunkRange(long offset, long size, T data) {
        this.offset = offset;
        this.size = size;
        this.data = data;
    }
}
