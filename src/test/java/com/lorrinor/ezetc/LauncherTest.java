package com.lorrinor.ezetc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.ui.EtcManagerFragment;
import app.ui.HomeFragment;
import app.ui.MoreFragment;

import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private EtcServer server;

    @Before
    public void startService() throws Exception {
        server = new EtcServer(EtcServer.DATA_FILE);
        String address = server.start();
        System.setProperty(Utility.SERVICE_PROPERTY, address);
        System.setProperty("ezetc.notify", address + "/ezetc_notify_v1.xml");
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PostService.class)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PostService post = Robolectric.buildService(PostService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), PostService.class), post.onBind(bind));
    }

    @After
    public void stopService() throws Exception {
        // the sync Launcher asked for ends before the stand-in does
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        server.stop();
        System.clearProperty(Utility.SERVICE_PROPERTY);
        System.clearProperty("ezetc.notify");
    }

    private Fragment shown(Launcher launcher) {
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void theTabsSwitchTheMainScreen() {
        CarRecord car = new CarRecord();
        car.plate = "ABC-1234";
        car.password = "A123456789";
        new EtcDatabase(RuntimeEnvironment.getApplication()).insertCar(car);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(shown(launcher) instanceof HomeFragment);

        launcher.findViewById(R.id.etc).performClick();
        assertTrue(shown(launcher) instanceof EtcManagerFragment);
        launcher.findViewById(R.id.more).performClick();
        assertTrue(shown(launcher) instanceof MoreFragment);
        launcher.findViewById(R.id.dashboard).performClick();
        assertTrue(shown(launcher) instanceof HomeFragment);

        // the travel tab opens the traffic screen over the main one
        launcher.findViewById(R.id.travel).performClick();
        Intent traffic = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FragmentActivityBase.class.getName(), traffic.getComponent().getClassName());
    }
}
