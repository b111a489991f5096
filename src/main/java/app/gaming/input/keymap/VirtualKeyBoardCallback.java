package app.gaming.input.keymap;

import com.netease.android.cloudgame.pc.input.VirtualSimpleKeyBoardView;

/**
 * Forwards local keyboard hide and show to the virtual keyboard view.
 */
public class VirtualKeyBoardCallback implements LocalKeyboardController.LocalKeyboardListener {
    public final VirtualSimpleKeyBoardView keyBoardView;
    public VirtualKeyBoardCallback(VirtualSimpleKeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void onHide() {
        VirtualSimpleKeyBoardView.hideKeyboardFromView(keyBoardView, null);
    }

    @Override
    public void onShow() {
        VirtualSimpleKeyBoardView.toggleTextOrNumber(keyBoardView, true);
    }
}
