/*
 * Replays one stored touch event for a key mapping through the host view; each run dispatches it
 * and reposts itself 368 ms later, so it keeps repeating until removed from the host's queue.
 */
package app.norsavio;

import android.view.MotionEvent;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

public class DelayedTouchTask implements Runnable {

	public final MotionEvent event;
	public final CombineKeyView host;
	public final KeyMappingItem item;

	@Override
	public void run() {
		host.dispatchKeyEvent(item, event);
		host.postDelayed(this, 368L);
	}

	public DelayedTouchTask(CombineKeyView host, KeyMappingItem item, MotionEvent event) {
		this.item = item;
		this.host = host;
		this.event = event;
	}
}
