/*
 * Exercises how Configure stores the dashboard car settings, the traffic-event filter, gas prices,
 * the visible freeway segments and several counters. It also covers the JSON constructors of
 * CarSettings and GasPriceInfo. Most tests write through Configure and read back either through a
 * new instance or with a fresh get, so what they check is the stored form. Robolectric gives each
 * test a fresh application, which is why every test can start from defaults.
 */
package com.lorrinor.ezetc.configure;

import static org.junit.Assert.*;

import android.content.Context;


import app.model.CarSettings;
import app.model.GasPriceInfo;
import app.model.RouteSettings;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.POI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dashboardCarIsStoredAndReadBack() {
        Configure configure = new Configure(context);
        CarSettings fresh = configure.getDashboard();
        // An unsaved dashboard comes back with segment 10100, the camera on and no start tag.
        assertEquals(10100, fresh.segment);
        assertTrue(fresh.openCamera);
        assertNull(fresh.icTagStart);

        fresh.carId = 7;
        fresh.segment = 10300;
        fresh.icTagStart = "103000260";
        fresh.openGas = false;
        configure.setDashboard(fresh);

        // Reading through a new Configure shows the values come from storage.
        CarSettings read = new Configure(context).getDashboard();
        assertEquals(7, read.carId);
        assertEquals(10300, read.segment);
        assertEquals("103000260", read.icTagStart);
        // icTagEnd and gasType were never changed, so they keep their defaults of null and 1.
        assertNull(read.icTagEnd);
        assertFalse(read.openGas);
        assertEquals(1, read.gasType);
    }

    @Test
    public void carSettingsStopAtAWrongTypeAndKeepLaterDefaults() {
        // OpenCamera holds a string where a boolean is expected, so parsing stops there. CarId 3
        // was read before it. Segment 10300 comes after it and is lost, so the default 10100
        // stays.
        CarSettings s = new CarSettings("{\"CarId\":3,\"OpenCamera\":\"yes\",\"Segment\":10300}");
        assertEquals(3, s.carId);
        assertTrue(s.openCamera);
        assertEquals(10100, s.segment);
    }

    @Test
    public void trafficEventFilterIsStoredAndReadBack() {
        Configure configure = new Configure(context);
        RouteSettings defaults = configure.getTrafficEventFilter();
        // The default filter holds five event types plus a start and an end point.
        assertEquals(5, defaults.types.size());
        assertEquals("101000010", defaults.getStart().tag);
        assertEquals(374000, defaults.getEnd().odometer);

        // Built from null, after which every field the test checks is set by hand.
        RouteSettings filter = new RouteSettings(null);
        filter.dir = 1;
        filter.segment = 10300;
        filter.types = new HashSet<>(Arrays.asList("事故", "施工"));
        POI start = new POI();
        start.name = "汐止系統";
        start.odometer = 7000;
        start.tag = "103000260";
        filter.start = start;
        filter.end = null;
        configure.setTrafficEventFilter(filter);

        RouteSettings read = configure.getTrafficEventFilter();
        assertEquals(1, read.dir);
        assertEquals(10300, read.segment);
        assertTrue(read.hasType("事故"));
        assertFalse(read.hasType("壅塞"));
        assertEquals(7000, read.getStart().odometer);
        assertEquals("汐止系統", read.getStart().name);
        assertNull(read.end);
        // a missing end falls back to the default end, which is not kept
        assertEquals("101000920", read.getEnd().tag);
        assertNotSame(read.getEnd(), read.getEnd());
    }

    @Test
    public void gasPricesAreStoredReadBackAndRemoved() {
        Configure configure = new Configure(context);
        GasPriceInfo info = new GasPriceInfo();
        // formatGasolineChange is expected to round to one decimal and drop the sign, so -0.36
        // shows as "0.4".
        info.gasolineChange = -0.36;
        info.dieselChange = 0.2;
        info.cpcPrices.gasoline95 = 31.2;
        info.fpccPrices.diesel = 28.4;
        info.costcoPrices.gasoline92 = 29.5;
        configure.setGasInfo(info);

        GasPriceInfo read = configure.getGasInfo();
        // updateTime is compared with whatever the written object carries, so the test does not
        // depend on when it runs.
        assertEquals(info.updateTime, read.updateTime);
        assertEquals("0.4", read.formatGasolineChange());
        assertEquals(31.2, read.cpcPrices.gasoline95, 0);
        assertEquals(28.4, read.fpccPrices.diesel, 0);
        assertEquals(29.5, read.costcoPrices.gasoline92, 0);

        // Passing null removes the stored prices. A later read still returns an object, but its
        // updateTime is null.
        configure.setGasInfo(null);
        assertNull(configure.getGasInfo().updateTime);
    }

    @Test
    public void gasPricesStopAtTheFirstMissingPrice() {
        // The CPC entry lacks Gasoline98 and Diesel, so parsing stops at that first missing price.
        // As a result, the later FPCC entry is never read.
        GasPriceInfo read = new GasPriceInfo("{\"UpdateTime\":\"2026.12.14\",\"GasolineChange\":0.1,"
                + "\"DieselChange\":0,\"GasPrices\":[{\"Brand\":\"CPC\",\"Gasoline92\":29,\"Gasoline95\":30},"
                + "{\"Brand\":\"FPCC\",\"Gasoline92\":1,\"Gasoline95\":2,\"Gasoline98\":3,\"Diesel\":4}]}");
        assertEquals("2026.12.14", read.updateTime);
        assertEquals(30, read.cpcPrices.gasoline95, 0);
        // FPCC's listed Gasoline92 of 1 never arrives, so that price stays 0.
        assertEquals(0, read.fpccPrices.gasoline92, 0);
    }

    @Test
    public void segmentShowSetFallsBackToTheSegmentList() {
        Configure configure = new Configure(context);
        // The segment_id_list array resource is the fallback used when no show set is stored.
        int[] all = context.getResources().getIntArray(R.array.segment_id_list);
        Set<Integer> shown = configure.getSegmentShowSet();
        assertEquals(all.length, shown.size());
        assertTrue(shown.contains(10100));

        configure.setSegmentShowSet(new HashSet<>(Arrays.asList(10300, 26100)));
        assertEquals(new HashSet<>(Arrays.asList(10300, 26100)), configure.getSegmentShowSet());
        // every freeway hidden
        configure.setSegmentShowSet(new HashSet<>());
        // An empty stored set stays empty rather than falling back to the full list.
        assertTrue(configure.getSegmentShowSet().isEmpty());
    }

    @Test
    public void countersAndDefaults() {
        Configure configure = new Configure(context);
        // A fresh install reports a first launch, a balance threshold of 120, the day theme and no
        // ETC update time.
        assertTrue(configure.isFirstLaunch());
        assertEquals(120, configure.getBalanceNotifyValue());
        assertEquals(R.style.AppDayTheme, configure.getThemeId());
        assertEquals(0, configure.getLastETCUpdateTime());
        configure.setLastETCUpdateTime();
        assertTrue(configure.getLastETCUpdateTime() > 0);
        // increaseRunThisVersionCount returns the new count starting from 0, and
        // resetRunThisVersionCount sets it back to 0.
        assertEquals(1, configure.increaseRunThisVersionCount());
        assertEquals(2, configure.increaseRunThisVersionCount());
        configure.resetRunThisVersionCount();
        assertEquals(1, configure.increaseRunThisVersionCount());
    }
}
