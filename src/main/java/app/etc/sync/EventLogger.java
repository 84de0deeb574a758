/*
 * Wraps one lazily created FirebaseAnalytics handle shared by the process, and logs screen views
 * and typed events that each carry one string parameter.
 */
package app.etc.sync;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {
    public static EventLogger instance;
    public FirebaseAnalytics analytics;

    public EventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static EventLogger getInstance(Context context){
        if(instance==null)
            instance = new EventLogger(context);
        return instance;
    }

    public void logScreenView(String screenName){
        Bundle params = new Bundle();
        params.putString("screen_name",screenName);
        // The screen name is both the event name and the "screen_name" parameter, so each screen
        // is logged as its own event.
        analytics.logEvent(screenName,params);
    }

    public void logTypeEvent(String eventName,String type){
        Bundle params = new Bundle();
        params.putString("type",type);
        analytics.logEvent(eventName,params);
    }
}
