/*
 * A Runnable that only calls requestRemotePluginInfo on the wrapped request.
 */
package app.module.impl;

public  class TaskRunnable implements Runnable {

    public final RemotePluginInfoRequest task;

    public TaskRunnable(RemotePluginInfoRequest r) {
        this.task = r;
    }

    @Override
    public void run() {
        task.requestRemotePluginInfo();
    }
 }
