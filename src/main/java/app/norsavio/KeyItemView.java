/*
 * Contract for mapped key views; in the implementations shown, updateItem returns false when it
 * rejects an item.
 */
package app.norsavio;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

public interface KeyItemView {

    KeyItemView bind(KeyMappingItem item, boolean edit, HalfScreenProvider callback);

    boolean updateItem(KeyMappingItem item);

    KeyMappingItem get();

    void setEdit(boolean edit);

    void setScale(int scale);
}
