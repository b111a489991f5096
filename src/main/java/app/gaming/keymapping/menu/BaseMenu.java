/*
 * Contract for the key-mapping panel menus: each subclass decides on show whether it takes over,
 * attaches its view to a parent layout, tracks edits and follows an anchor view.
 */
package app.gaming.keymapping.menu;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 键盘菜单抽象基类。
 * 具体实现：DefaultMenu、SimpleKeyboardEditMenu、KeyboardEditMenu。
 */
public abstract class BaseMenu {
    public abstract boolean handleShow(boolean isLandscape);

    public abstract void showIn(FrameLayout parent, boolean isLandscape);

    public abstract void setEdited(boolean edited);

    public abstract void updateAnchor(@Nullable View anchor);
}
