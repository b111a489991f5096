package app.config;

/**
 * App-wide switches.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    /** Whether result toasts are shown; on unless turned off. */
    public static boolean toastEnabled = true;

    private AppConfig() {
    }
}
