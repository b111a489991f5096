package app.webrtc.bridge;

import java.util.concurrent.CountDownLatch;

/**
 * A Runnable that counts down a CountDownLatch.
 */
public final class CountDownRunnable implements Runnable {
    public final CountDownLatch latch;
 
	public CountDownRunnable(CountDownLatch latch) {
		this.latch = latch;
	}
 
	@Override
	public final void run() {
		// Each run lowers the count by one. Runs after it reaches zero change nothing.
		latch.countDown();
	}
}
