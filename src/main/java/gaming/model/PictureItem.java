package gaming.model;

/**
 * A picture picked for a feedback: its file path and upload state (0 waiting, 1 uploading,
 * 2 uploaded, 3 failed) with the percent sent.
 */
public final class PictureItem {
    public final String path;
    public int status;
    public int progress;

    public PictureItem(String path) {
        this.path = path;
    }
}
