package app.pay.core;

import app.log.Logger;

/** Marks the pay client ready; run on its worker thread. */
public final class InitTask implements Runnable {
    public final CloudMPayClient.Worker worker;

    public InitTask(CloudMPayClient.Worker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.initialized = true;
        Logger.info("CloudMPayClient", "init");
    }
}
