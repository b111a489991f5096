package app.gaming.netstats;

/** Flags shared by the game screen's parts; reset for every new game view. */
public final class GamingFlags {
    public static volatile boolean active = false;

    private GamingFlags() {
    }
}
