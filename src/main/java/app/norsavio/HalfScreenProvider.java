/*
 * Exposes one KeyViewMarker; key views pass implementers on to their dragger and click forwarder.
 */
package app.norsavio;

public interface HalfScreenProvider {

    KeyViewMarker getHalfScreenDelegate();
}
