package app.pay.api;

import app.context.AppContextHolder;
import app.pay.core.CloudMPay;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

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

    /** Reports a pay request from the game that could not be read. */
    public static void reportParseError() {
        ((ReporterImpl) AppContextHolder.reporter).report("cloud_mpay_parse_error");
    }
}
