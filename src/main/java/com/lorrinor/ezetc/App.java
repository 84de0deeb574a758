/*
 * Application subclass that, at process start, keeps the Google Analytics instance in a static
 * field, gives WebView a per-process data directory on Android P and later, and initializes the
 * Mobile Ads SDK and MSecClient against a gateway URL. getTracker builds its tracker from that
 * static instance, so it and sendScreenView need onCreate to have run first.
 */
package com.lorrinor.ezetc;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.msec.MSecClient;

public class App extends MultiDexApplication {
    public static Tracker tracker;
    public static GoogleAnalytics analytics;

    /**
     * Synchronized so that concurrent first calls build a single tracker, which then stays in the
     * static field.
     */
    synchronized public Tracker getTracker(){
        if(tracker==null){
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public void sendScreenView(String screenName){
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.analytics = GoogleAnalytics.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            // Secondary processes get a suffix because WebView cannot share one data directory
            // between processes.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MSecClient.initialize(this, "https://gateway.example/");
    }
}
