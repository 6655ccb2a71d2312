package net.quadafen.util;

import quarovex.hauster.wifi.quadafen.QuadafenService;

/**
 * Wraps QuadafenService.runWorker so the loop runs on whichever thread executes this Runnable.
 */
public class ServiceTask implements Runnable {
    public final QuadafenService service;

    public ServiceTask(QuadafenService service) {
        this.service = service;
    }

    public void run() {
        QuadafenService.runWorker(this.service);
    }
}
