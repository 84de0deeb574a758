/*
 * Drives the app end to end inside Robolectric's sandbox, using native graphics and a fixed
 * 360x640dp xhdpi screen, against local servers whose addresses reach the app through system
 * properties. The single test follows the launch path in a fixed order: start page, then
 * permission grant, then service binding, then the skipped walkthrough, then the main screen. Each
 * step reads the intent or state the previous one left behind. Once the main screen is up, dump
 * and safeName print the laid-out view tree and the decor view is rendered to a PNG. The finally
 * block always stops the EtcServer.
 */
package com.lorrinor.ezetc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app under Robolectric, its host here, outside the test suite:
 *   mvn -q test -Dtest=RunApp
 * It starts the stand-in ETC service on a free port of this machine and points the app's settings
 * at it, opens the launcher activity (StartPage), taps its start button and grants the permissions
 * it asks for, then shows the main screen (Launcher) it opens. Prints the view tree and writes
 * target/screenshots/RunApp.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        // EtcServer.DATA_FILE seeds the server's answers, and start returns the base address that
        // the properties below extend with paths.
        EtcServer server = new EtcServer(EtcServer.DATA_FILE);
        String address = server.start();
        // These properties are process-wide and are never cleared in this method, so anything that
        // runs later in the same JVM still sees them. They are set before any activity or service
        // is built below.
        System.setProperty(Utility.SERVICE_PROPERTY, address);
        System.setProperty("ezetc.notify", address + "/ezetc_notify_v1.xml");
        System.setProperty(com.lorrinor.ezetc.camera.RoadLevelHandle.INCIDENT_PROPERTY, address + "/incident.xml");
        System.setProperty(com.lorrinor.ezetc.service.YoutubeService.NEWS_PROPERTY, address + "/traffic_news");
        // The camera and weather servers get their own addresses, and the finally block does not
        // stop them.
        System.setProperty(com.lorrinor.ezetc.camera.HttpURLCameraHandle.CCTV_PROPERTY, new etcservice.CameraServer().start());
        System.setProperty(app.data.WeatherForecast.API_PROPERTY, new etcservice.WeatherServer(etcservice.WeatherServer.DATA_FILE).start());
        try {
            // setup() runs the whole create, start and resume cycle, so the start button exists
            // and is laid out before it is clicked.
            StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
            start.findViewById(R.id.activity_start_page_start_btn).performClick();
            // The click must have asked for runtime permissions. Otherwise
            // getLastRequestedPermission returns null and this line throws.
            String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
            // Granting at the shadow application makes later permission checks pass, matching the
            // all-granted results handed to the callback below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Robolectric shows no permission dialog, so the result callback is called by hand
            // with request code 1000 and every permission granted.
            start.onRequestPermissionsResult(1000, asked, granted);

            // The system's part in binding: Launcher binds PostService, which hands it its binder.
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), PostService.class)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // A real PostService is created so that the binder from its onBind is what a
            // bindService call with an equal intent receives.
            PostService post = Robolectric.buildService(PostService.class, bind).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    bind, new ComponentName(RuntimeEnvironment.getApplication(), PostService.class), post.onBind(bind));

            // the first start's walkthrough, over the main screen, is skipped
            Intent walkthrough = shadowOf(start).getNextStartedActivity();
            // The walkthrough is built from the intent StartPage queued first, and its skip button
            // is clicked on the laid-out screen.
            Robolectric.buildActivity(com.lorrinor.ezetc.activity.TutorialActivity.class, walkthrough).setup().get()
                    .findViewById(R.id.tutorial_skip).performClick();
            // getNextStartedActivity removes the intent it returns, so this second call yields the
            // next intent StartPage queued. That intent is used as the main screen's.
            Intent next = shadowOf(start).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(Launcher.class, next).setup().get();
            // Runs work posted to the main looper, so deferred UI updates are in place before the
            // tree is printed and drawn.
            ShadowLooper.idleMainLooper();
            View root = main.getWindow().getDecorView();
            System.out.println("Started " + main.getClass().getName());
            dump(root, "");
            // By now the decor view has its laid-out size. A zero width or height would make
            // createBitmap throw.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screenshots/RunApp.png");
            // The result of mkdirs is ignored. If the directory cannot be made, the
            // FileOutputStream below throws instead.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line per view, depth first, indenting two more spaces per level. Each line holds
     * the class name, #id when the view has one, quoted text for a TextView, and the laid-out
     * size, e.g. Button #start_btn "Go" [200x48].
     */
    static void dump(View v, String indent) {
        // Both NO_ID (-1) and 0 count as having no id.
        String id = v.getId() == View.NO_ID || v.getId() == 0 ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Recursion covers every descendant, because each child is dumped with its own
            // children.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /**
     * Turns the id into its resource entry name. An id made at runtime has no entry, so the lookup
     * throws a RuntimeException and the id is printed in hex instead.
     */
    static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
