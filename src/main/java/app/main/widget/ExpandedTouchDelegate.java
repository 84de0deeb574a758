/*
 * Lets one view forward touches to several child TouchDelegates. The base class is given a shared
 * empty rect, so all routing comes from the overridden onTouchEvent. A down event is offered to
 * each child in list order, and the first that accepts it becomes active. Later move, up and
 * cancel events go only to that child, and up or cancel clear it. While enabled is false no event
 * is routed at all.
 */
package app.main.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public class ExpandedTouchDelegate extends TouchDelegate {
        public static final Rect emptyRect = new Rect();
        public final ArrayList<TouchDelegate> delegates = new ArrayList<>();
        public TouchDelegate activeDelegate;
        public boolean enabled;

        public ExpandedTouchDelegate(View view) {
            super(emptyRect, view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled) {
                return false;
            }

            TouchDelegate delegate = null;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The first accepting child wins, so list order decides which child handles
                    // overlapping areas. If none accepts, delegate stays null and the method
                    // returns false.
                    for (int i = 0; i < delegates.size(); i++) {
                        TouchDelegate delegate1 = delegates.get(i);
                        if (delegate1.onTouchEvent(event)) {
                            activeDelegate = delegate1;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    delegate = activeDelegate;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    delegate = activeDelegate;
                    // The active child is cleared before dispatch so the next gesture starts with
                    // no active child, while the local variable still delivers this last event to
                    // it.
                    activeDelegate = null;
                    break;
                case MotionEvent.ACTION_UP:
                    delegate = activeDelegate;
                    activeDelegate = null;
                    break;
            }

            return delegate != null && delegate.onTouchEvent(event);
        }
    }
