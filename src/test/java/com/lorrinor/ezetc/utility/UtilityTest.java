/*
 * Tests Utility's network calls against the EtcServer named by SERVICE_PROPERTY, and a few pure
 * helpers. Before that property is set, getToken is expected to return null. With the property
 * set, the token from one call is fed to the next.
 */
package com.lorrinor.ezetc.utility;

import static org.junit.Assert.*;

import etcservice.EtcServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void serviceCallsReachTheServiceAtTheSettingsAddress() throws Exception {
        assertNull(Utility.getToken("ABC-1234", "A123456789"));

        EtcServer server = new EtcServer(EtcServer.DATA_FILE);
        System.setProperty(Utility.SERVICE_PROPERTY, server.start());
        try {
            // HttpCode "00" marks an accepted login, and the Token field of that answer is what
            // queryCarDetail takes.
            JSONObject token = new JSONObject(Utility.getToken("ABC-1234", "A123456789"));
            assertEquals("00", token.getString("HttpCode"));
            JSONObject wrong = new JSONObject(Utility.getToken("ABC-1234", "A000000000"));
            assertEquals("車號或身分證字號錯誤", wrong.getString("HttpMessage"));
            JSONObject car = new JSONObject(Utility.queryCarDetail(token.getString("Token")));
            assertEquals(350, car.getInt("Balance"));
            // the data-set calls post bytes and get bytes back
            byte[] answer = Utility.cctv("20260101", "[]".getBytes("UTF-8"));
            assertTrue(new JSONObject(new String(answer, "UTF-8")).has("HttpCode"));
        } finally {
            server.stop();
            System.clearProperty(Utility.SERVICE_PROPERTY);
        }
    }

    @Test
    public void helpers() {
        // one degree along the equator is 111319 m, whole metres
        assertEquals(111319, Utility.GetDistance(0, 0, 0, 1), 0);
        // generalMD5 is expected to give 16 characters.
        assertEquals(16, Utility.generalMD5("1234").length);
        assertNotNull(Utility.newSslSocketFactory(RuntimeEnvironment.getApplication()));
        // With no density qualifier configured, Robolectric runs at mdpi.
        assertEquals("mdpi", Utility.GetDensity(RuntimeEnvironment.getApplication()));
    }
}
