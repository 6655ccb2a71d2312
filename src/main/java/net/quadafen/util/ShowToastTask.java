package net.quadafen.util;

import android.widget.Toast;

import quarovex.hauster.wifi.quadafen.QuadafenService;

/**
 * Shows a short toast (duration 0) prefixed with "Quadafen:", using the service's application
 * context.
 */
public class ShowToastTask implements Runnable {
    public final QuadafenService service;
    public final String message;

    public ShowToastTask(QuadafenService service, String message) {
        this.service = service;
        this.message = message;
    }

    public void run() {
        Toast.makeText(this.service.getApplicationContext(), "Quadafen:" + this.message, Toast.LENGTH_SHORT).show();
    }
}
