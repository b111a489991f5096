package app.pay;

/** Pay settings shared by the pay bridges. */
public final class PayConfig {
    /** Highest pay-channel priority allowed; the PC client allows all. */
    public static volatile int maxPriority;

    private PayConfig() {
    }
}
