/*
 * Empty lifecycle hooks; onPause, onStop and onRelease are annotated to run on a worker thread.
 */
package video.render;

import androidx.annotation.WorkerThread;

// No-op callbacks.
public class WorkerCallbacks {

    public void onStart() {
    }

    @WorkerThread
    public void onPause() {
    }

    @WorkerThread
    public void onStop() {
    }

    @WorkerThread
    public void onRelease() {
    }
}
