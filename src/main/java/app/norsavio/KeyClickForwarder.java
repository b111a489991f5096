/*
 * Forwards clicks on key views to the owning layout, whose state listener moves its anchor to the
 * clicked view.
 */
package app.norsavio;

import android.view.View;

import app.gaming.input.keymap.KeyMappingLayout;

/**
 * 把按键视图的 click 事件转发出去
 */
public final class KeyClickForwarder implements View.OnClickListener {
	public final HalfScreenProvider owner;
	public KeyClickForwarder(HalfScreenProvider owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The owner must really be a KeyMappingLayout, or this cast throws ClassCastException.
		KeyMappingLayout layout = (KeyMappingLayout) this.owner;
		if(layout ==null){
			throw null;
		}
		if (v instanceof KeyItemView && layout.stateListener != null) {
			layout.stateListener.updateAnchor(v);
		}
	}
}
