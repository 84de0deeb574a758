/*
 * While the fragment's isNavigating flag is set, a move slides its panel with false and a lift
 * slides it with true and clears the flag; returning false lets the view still handle the touch.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class ScrollTouchListener implements View.OnTouchListener
{
    public final AttractionInfoFragment fragment;

    public ScrollTouchListener(AttractionInfoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if(fragment.isNavigating)
        {
            if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                AttractionInfoFragment.slidePanel(fragment, false);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                AttractionInfoFragment.slidePanel(fragment, true);
                fragment.isNavigating = false;
            }
        }
        return false;
    }
}
