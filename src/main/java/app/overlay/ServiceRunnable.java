package app.overlay;

import com.lorrinor.ezetc.service.CameraFloatingViewService;

/**
 * A {@link Runnable} that runs {@link CameraFloatingViewService#tickCountdown()}.
 */
public final class ServiceRunnable implements Runnable {
    public final CameraFloatingViewService service;

    public ServiceRunnable(final CameraFloatingViewService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Each run makes exactly one tickCountdown call, on whichever thread executes this runnable.
        service.tickCountdown();
    }
}
