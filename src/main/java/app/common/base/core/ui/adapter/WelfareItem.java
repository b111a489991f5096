package app.common.base.core.ui.adapter;

/**
 * One row of the welfare list: type 0 carries a GiftPackInfo, type 1 the use-info text shown
 * before it.
 */
public final class WelfareItem {
    public final int type;
    public final Object data;

    public WelfareItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
