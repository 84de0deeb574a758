/*
 * Lets the user drag the service's floating overlay. A down event records the view's window
 * position and the raw screen touch point. Each move sets the layout params to that position plus
 * the finger's offset and pushes them to the window manager. The up event stores the final
 * position in the preferences file. Moves and the up event depend on the fields set by the
 * preceding down event.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorrinor.ezetc.service.CameraFloatingViewService;

/**
 * Moves the floating view with the finger and saves its final position.
 */
public class DragTouchListener implements View.OnTouchListener {
    public final CameraFloatingViewService service;
    public final WindowManager.LayoutParams layoutParams;

    public int initialViewX;
    public int initialViewY;
    /**
     * Raw coordinates are screen-based, so the offset stays correct while the window moves under
     * the finger.
     */
    public float initialTouchX;
    public float initialTouchY;

    public DragTouchListener(final CameraFloatingViewService service, final WindowManager.LayoutParams layoutParams) {
        this.service = service;
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                //remember the initial position.
                initialViewX = layoutParams.x;
                initialViewY = layoutParams.y;

                //get the touch location
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_UP -> {
                // Save the new position
                final SharedPreferences.Editor editor
                        = service.getSharedPreferences("Setting", Context.MODE_PRIVATE)
                                 .edit();
                // Computed from the up event rather than read from layoutParams; e.g. view at 100,
                // touch down at 300.0 and lifted at 350.7 stores 150, the cast truncating 50.7 to
                // 50.
                editor.putInt("floatingViewX",
                        initialViewX + (int) (event.getRawX() - initialTouchX));
                editor.putInt("floatingViewY",
                        initialViewY + (int) (event.getRawY() - initialTouchY));
                editor.apply();
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                //Calculate the X and Y coordinates of the view.
                layoutParams.x = initialViewX + (int) (event.getRawX() - initialTouchX);
                layoutParams.y = initialViewY + (int) (event.getRawY() - initialTouchY);

                //Update the layout with new X & Y coordinate
                service.windowManager.updateViewLayout(service.mFloatingView, layoutParams);
                return true;
            }
            default -> {
                return false;
            }
        }
    }
}
