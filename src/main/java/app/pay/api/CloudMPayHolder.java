package app.pay.api;

import app.pay.core.CloudMPay;

/** Holds the process-wide cloud pay client. */
public final class CloudMPayHolder {
    private static volatile CloudMPay instance;

    private CloudMPayHolder() {
    }

    public static CloudMPay get() {
        if (instance == null) {
            synchronized (CloudMPayHolder.class) {
                if (instance == null) {
                    instance = new CloudMPay();
                }
            }
        }
        return instance;
    }
}
