/*
 * Runnable that, when userAgreed is set, either starts the crash handler through reflection (SDK
 * classes absent) or tells the linked crash kit the user agreed. Exceptions from the kit are
 * printed and swallowed. It then logs the agreement flag in either case.
 */
package app.prirazo;

import android.content.Context;

import com.netease.androidcrashhandler.NTCrashHunterKit;

import app.log.Logger;

public final class AgreementTask implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        if (PriraZo.userAgreed) {
            if (PriraZo.instance.isCrashSdkMissing()) {
                PriraZo.instance.startCrashHandle(context);
            } else {
                try {
                    NTCrashHunterKit sharedKit = NTCrashHunterKit.sharedKit();
                    sharedKit.throughUserAgreement();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Object[] args = new Object[3];
        args[0] = "PriraZo";
        args[1] = "throughUserAgreement";
        args[2] = Boolean.valueOf(PriraZo.userAgreed);
        Logger.infoValues(args);
    }

    public AgreementTask(Context context) {
        this.context = context;
    }
}
