/*
 * Checks that a started RoadLevelHandle, reading incidents from the local EtcServer's feed, files
 * each incident under its freeway and direction with the expected mileage reach. Loading happens
 * in the background, so the test polls isReady before it asks anything. The finally block stops
 * the handle and the server and clears both properties.
 */
package com.lorrinor.ezetc.camera;

import static org.junit.Assert.*;

import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoadLevelHandleTest {
    @Test
    public void incidentsLandOnTheirFreewayAndDirection() throws Exception {
        EtcServer server = new EtcServer(EtcServer.DATA_FILE);
        String address = server.start();
        System.setProperty(Utility.SERVICE_PROPERTY, address);
        System.setProperty(RoadLevelHandle.INCIDENT_PROPERTY, address + "/incident.xml");
        RoadLevelHandle handle = new RoadLevelHandle(RuntimeEnvironment.getApplication());
        try {
            handle.start();
            // Polls up to 400 times at 50 ms, about 20 s. If the handle never becomes ready, the
            // lookups below fail their asserts.
            for (int i = 0; i < 400 && !handle.isReady(); i++) Thread.sleep(50);
            // 國道1號 southbound, 23000-23400: centre 23200, 200 either side
            RoadLevelHandle.EventInfo accident = handle.getDownEvent(10100, 23050);
            assertEquals("事故處理中", accident.incName);
            assertEquals(200, accident.rangeMile);
            // The same freeway and mileage in the opposite direction has no event.
            assertNull(handle.getUpEvent(10100, 23050));
            // 22700 is 500 from the centre 23200, beyond its reach of 200.
            assertNull(handle.getDownEvent(10100, 22700));
            // 國道3號 northbound, 10000-10020: the range is at least 50
            assertEquals("路面修補", handle.getUpEvent(10300, 10055).incName);
            // With the floor of 50, the reach from the centre 10010 covers 10055 but not 10060.
            assertNull(handle.getUpEvent(10300, 10060));
        } finally {
            handle.stop();
            server.stop();
            System.clearProperty(Utility.SERVICE_PROPERTY);
            System.clearProperty(RoadLevelHandle.INCIDENT_PROPERTY);
        }
    }
}
