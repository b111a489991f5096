package app.lib.core.common.util;

/** A no-argument action run when something finishes. */
public interface ActionCallback2 {
    void call();
}
