/*
 * Builds a colon-separated carrier record for the current SIM. Its nine fields are a 1/0 flag, the
 * escaped operator name, MCC, MNC, a network type label, a roaming flag, an area code, a cell id
 * and a dual-SIM flag. init must run first, because getInfo reads the Context it stores. The
 * numeric operator code gates the record: with no SIM, an unknown SIM state or an unparsable code,
 * it returns the empty "0::::::::" form, which has the same nine fields.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

// Providing information on the device carrier.
public final class CellInfo implements InfoProvider {
	public Context context;
	
	@Override
	@TargetApi(23)
	public String getInfo() {
		TelephonyManager tm = null;
		int tmgi = 0;
		// Any exception here, such as a missing service or a non-numeric operator string, leaves
		// tmgi at 0 and selects the empty record.
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final int simState = tm.getSimState();
			if(simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN)
				tmgi = Integer.parseInt(tm.getNetworkOperator());
		} catch(Exception e) { }

		if(tmgi != 0) {
			String simOper = tm.getNetworkOperatorName();
			if(null == simOper)
				simOper = "";

			// The name is escaped so that a colon in it cannot split the record.
			simOper = LocationInfo.encodeText(simOper);
			final int networkType = tm.getNetworkType();
			final boolean roam = tm.isNetworkRoaming();
			
			// The mcc is the first three digits: "310260" gives mcc 310 and mnc 260, "46692" 466
			// and 92.
			final String mcc = String.valueOf(tmgi).substring(0, 3);
			final String mnc = String.valueOf(tmgi).substring(3);
			String lac = "";
			String cid = "";
			GsmCellLocation gloc = null;
			
			// On a CDMA phone the GsmCellLocation cast throws, and that is how the CDMA branch is
			// reached; there the network id and base station id fill lac and cid. Both stay empty
			// if no location is available.
			try {
				gloc = (GsmCellLocation)tm.getCellLocation();
				if(gloc != null) {
					lac = String.valueOf(gloc.getLac());
					cid = String.valueOf(gloc.getCid());
				}
			} catch(Exception e1) {
				try {
					final CdmaCellLocation cloc = (CdmaCellLocation)tm.getCellLocation();
					if(cloc != null) {
						lac = String.valueOf(cloc.getNetworkId());
						cid = String.valueOf(cloc.getBaseStationId());
					}
				} catch(Exception e2) { }
			}
			
			// getPhoneCount only exists from API 23, so older devices get an empty field; "1"
			// means exactly two slots.
			String dualSim;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				dualSim = (tm.getPhoneCount() == 2) ? "1" : "0";
			else 
				dualSim = "";

			// Any network type not listed below keeps "NO_MATCH".
			String net = "NO_MATCH";
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				net = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				net = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				net = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				net = "EHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				net = "EVDO_0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				net = "EVDO_A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				net = "EVDO_B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				net = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_GSM:
				net = "GSM";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				net = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				net = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				net = "HSPAP";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				net = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				net = "IDEN";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				net = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				net = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				net = "TD_SCDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				net = "IWLAN";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				net = "UNKNOWN";
				break;
			}

			// Example: "1:Op:310:260:LTE:0:12:345:0".
			return "1:" + 
				simOper + ":" + 
				mcc + ":" + 
				mnc + ":" + 
				net + ":" + 
				(roam ? "1" : "0") + ":" + 
				lac + ":" + 
				cid + ":" + 
				dualSim;
		} else {
			return "0::::::::";
		}
	}
	@Override
	public void init(Context context) {
		this.context = context;
	}
}
