package app.plugin.core.multidex;

/**
 * Size and offset of a zip's central directory, read from its end-of-central-directory record.
 */
public class ZipEndRecord {
    public long offset;
    public long size;
}
