package com.huawei.deviceCloud.microKernel.manager.update;

/**
 * Asks the update server for new versions, then lets the next check run.
 */
final class CheckTask implements Runnable {

    private final PluginUpdater updater;

    CheckTask(PluginUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        try {
            updater.requestUpdateList(updater.checkUrl);
        } finally {
            // In finally, so a failed request still clears the flag and later checks can run.
            updater.checking = false;
        }
    }
}
