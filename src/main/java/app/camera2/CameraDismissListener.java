/*
 * Click handler that closes the camera view it was built with: each click calls dismiss on that
 * same view.
 */
package app.camera2;

import android.view.View;

import com.lorrinor.ezetc.camera.NewCameraShowView;

public final class CameraDismissListener implements View.OnClickListener {

    public final NewCameraShowView cameraView;

    @Override
    public final void onClick(View view) {
        this.cameraView.dismiss(); }

    public CameraDismissListener(NewCameraShowView cameraView) {
        this.cameraView = cameraView;
    }
}
