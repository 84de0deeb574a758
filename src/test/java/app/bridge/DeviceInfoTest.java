/*
 * Robolectric tests of LocationInfo and CellInfo, which build colon-separated strings from device
 * services. LocationInfo gives longitude, latitude and altitude from the network provider's last
 * known fix, or three empty fields when there is none. encodeText escapes the separator and
 * control bytes, and CellInfo's string starts with 1, the operator name and the operator code
 * split into country and network digits.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void locationInfoGivesTheLastFixOrEmptyFields() {
        Context context = RuntimeEnvironment.getApplication();
        LocationInfo none = new LocationInfo();
        none.init(context);
        // With no fix all three fields are empty, leaving only the two colons.
        assertEquals("::", none.getInfo());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5170);
        fix.setAltitude(12.5);
        // The shadow LocationManager supplies the last known network fix, which a newly
        // initialised LocationInfo then reads.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LocationInfo info = new LocationInfo();
        info.init(context);
        // Order is longitude, latitude, altitude; the doubles print in shortest form, so 121.5170
        // shows as 121.517.
        assertEquals("121.517:25.0478:12.5", info.getInfo());
    }

    @Test
    public void encodeTextEscapesTheSeparatorAndControlBytes() {
        // The colon becomes #u and the newline #8, while plain letters pass through.
        assertEquals("ab#u#8", LocationInfo.encodeText("ab:\n"));
    }

    @Test
    public void cellInfoSplitsTheOperatorCodeAfterItsThreeCountryDigits() {
        Context context = RuntimeEnvironment.getApplication();
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setNetworkOperatorName("Chunghwa");
        // a five-digit code of Taiwan: country 466, network 92
        shadowOf(phone).setNetworkOperator("46692");
        CellInfo cell = new CellInfo();
        // The context field is set directly rather than through init.
        cell.context = context;
        // The whole string is the failure message; fields after the network code are not checked.
        assertTrue(cell.getInfo(), cell.getInfo().startsWith("1:Chunghwa:466:92:"));
    }
}
