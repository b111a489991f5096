/*
 * Wraps one boolean named enabled in a final field set at construction.
 */
package d.a.a.a.a.streamconfig;

public final class EnabledFlag {
    public final boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
