/*
 * Forwards local keyboard visibility changes to a VirtualSimpleKeyBoardView: hiding triggers its
 * quit action with no view, and showing switches it to the text-or-number pad.
 */
package app.gaming.input.keymap;

import com.netease.android.cloudgame.pc.input.VirtualSimpleKeyBoardView;

public class VirtualKeyBoardCallback implements LocalKeyboardView.LocalKeyboardListener {
    public final VirtualSimpleKeyBoardView keyBoardView;
    public VirtualKeyBoardCallback(VirtualSimpleKeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @Override
    public void onHide() {
        keyBoardView.onQuitClick(null);
    }

    @Override
    public void onShow() {
        keyBoardView.useTextOrNumberPad(true);
    }
}
