/*
 * Pairs two booleans, visible and interactive, both final and fixed at construction.
 */
package d.a.a.a.a.streamconfig;

public class FlagPair {
    public final boolean visible;
    public final boolean interactive;

    public FlagPair(boolean visible, boolean interactive) {
        this.visible = visible;
        this.interactive = interactive;
    }
}
