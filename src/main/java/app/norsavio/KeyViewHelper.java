/*
 * Offers a static hook taking a MappableView; calling it has no effect.
 */
package app.norsavio;

public final class KeyViewHelper {

    public static void onKeyViewEvent(MappableView view) {
    }
}
