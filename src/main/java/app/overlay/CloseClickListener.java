/*
 * Ends the floating overlay service it was built with: each click calls stopSelf on it, with no
 * other check.
 */
package app.overlay;

import android.view.View;

import com.lorrinor.ezetc.service.CameraFloatingViewService;

/**
 * The overlay's close button: stops the service, whose onDestroy takes the overlay off the screen.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final CameraFloatingViewService service;

    public CloseClickListener(final CameraFloatingViewService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.stopSelf();
    }
}
