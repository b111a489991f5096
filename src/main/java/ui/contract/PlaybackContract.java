/*
 * Declares playback control: enter, exit and reset hooks, a seek that takes a position plus a
 * resume flag, and state notices tagged by a PlaybackStateMarker.
 */
package ui.contract;

import app.plugin.MiniBaseContract;

public interface PlaybackContract extends MiniBaseContract {
    long getElapsedMillis();

    void notifyState(PlaybackStateMarker playbackStateMarker, boolean enabled);

    void onEnter();

    void onExit();

    void onReset();

    void seekTo(long positionMillis, boolean resume);
}
