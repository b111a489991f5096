/*
 * Empty interface whose implementations tag the states passed to PlaybackContract.notifyState.
 */
package ui.contract;

public interface PlaybackStateMarker {
}
