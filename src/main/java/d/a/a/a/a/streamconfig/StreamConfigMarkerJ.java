/*
 * Declares an empty final class with no fields, methods or state.
 */
package d.a.a.a.a.streamconfig;

public final class StreamConfigMarkerJ {
}
