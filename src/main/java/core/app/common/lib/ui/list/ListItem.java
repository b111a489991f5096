package core.app.common.lib.ui.list;

/**
 * One row of a mixed list: its view type and the data it shows.
 */
public final class ListItem {
    public final int type;
    public final Object data;

    public ListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
