/*
 * Reports Wi-Fi state as seven colon-separated fields: IP, escaped SSID, BSSID hex, RSSI, band,
 * channel, and an escaped newline-joined list of up to ten scanned SSIDs. init must run first. It
 * reads the enabled flag, the connection info only when the network is Wi-Fi and connected, and
 * scan results when startScan succeeds. getInfo only formats what init cached. Disabled or
 * unconnected states both yield "::::::", so the field count stays fixed.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

public final class WifiScanInfo implements InfoProvider {
	public WifiManager wifiManager;
	public WifiInfo wifiInfo;
	public List<android.net.wifi.ScanResult> scanResults;
	public boolean enabled;
	
	public Context context;
	
	public WifiScanInfo() {
		wifiManager = null;
		scanResults = null;
		wifiInfo = null;
		enabled = false;
	}
	@Override
	public void init(Context context) {
		this.context = context;
		
		// Any throwable stops gathering and keeps whatever fields were already set.
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(null == wifiManager)
				return;
			enabled = wifiManager.isWifiEnabled();
			if(!enabled)
				return;
			final ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean wifiConnected = false;
			if(connManager != null) {
				NetworkInfo netInfo ;
				// From API 23 the active network must be Wi-Fi. Earlier versions query the Wi-Fi
				// network info directly.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					netInfo = connManager.getActiveNetworkInfo();
				else
					netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				wifiConnected = (null != netInfo) && 
				netInfo.getType() == ConnectivityManager.TYPE_WIFI && 
				netInfo.isConnected();
			}
			
			if(wifiConnected)
				wifiInfo = wifiManager.getConnectionInfo();
			// Results are read right after startScan returns true, so they are whatever the
			// manager holds at that moment.
			if(wifiManager.startScan())
				scanResults = wifiManager.getScanResults();
		} catch(Throwable e) { }
	}
	@Override
	@TargetApi(21) 
	public String getInfo() {
		// Six colons, one for each separator in the full record.
		if(!enabled)
			return "::::::";

		final StringBuilder latestInfo = new StringBuilder();
		final StringBuilder ssiDs = new StringBuilder();
		int ip = 0;
		String ssid = "";
		String bssid = "";
		int nap = 0;
		int scanIndex = 0;
		boolean frequencyFound = false;

		if(null != wifiInfo)
			ip=wifiInfo.getIpAddress();

		if(ip != 0) {
			latestInfo.append((ip&0xFF)+"."+((ip>>8)&0xFF)+"."+
						((ip>>16)&0xFF)+"."+(ip>>>24));

			latestInfo.append(":");
			ssid = wifiInfo.getSSID();

			if(ssid == null) {
				ssid = "";
			} else if((ssid.length()>=2) && (ssid.charAt(0)=='"') && (ssid.charAt(ssid.length()-1)=='"')) {
				String wifiInfoStr = wifiInfo.toString();
				int ssidStart = wifiInfoStr.indexOf("SSID");
				int ssidEnd = wifiInfoStr.indexOf(",");
						
				if((ssidStart != -1)&&(ssidEnd != -1) && (ssidStart+6 < ssidEnd))
					ssid = wifiInfoStr.substring(ssidStart + 6, ssidEnd);
				else
					ssid = ssid.substring(1,ssid.length()-1);
			}
			latestInfo.append(LocationInfo.encodeText(ssid));
			latestInfo.append(":");
			bssid = wifiInfo.getBSSID();
			// An all-zero BSSID is treated as unknown and written empty.
			if(bssid == null || bssid.equals("00:00:00:00:00:00")) bssid = "";
			// "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
			latestInfo.append(bssid.replace(":", "").toLowerCase());
			latestInfo.append(":");
			latestInfo.append(String.valueOf(wifiInfo.getRssi()));
			latestInfo.append(":");
			// Below API 21 the band and channel are looked up in the scan results instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				frequencyFound = true;
				appendFrequency(latestInfo, wifiInfo.getFrequency());
			}
		} else {
			// These keep the empty IP, SSID, BSSID and RSSI fields.
			latestInfo.append(":");
			latestInfo.append(":");
			latestInfo.append(":");
			latestInfo.append(":");
		}
		
		// Scans only when connected. It skips entries with an empty SSID or zero BSSID, keeps the
		// first ten SSIDs (duplicates included), and takes the frequency from the first entry
		// whose BSSID matches, or whose SSID matches when the BSSID is empty. It stops early once
		// both are done.
		while(scanResults != null && ip != 0 && (scanIndex < scanResults.size())) {
			android.net.wifi.ScanResult sr = scanResults.get(scanIndex);
			if(!sr.SSID.isEmpty() && !sr.BSSID.equals("00:00:00:00:00:00")) {
				if(nap < 10) {
					ssiDs.append(sr.SSID);
					ssiDs.append("\n");
					nap++;
				}
					
				if((!frequencyFound) && 
				(sr.BSSID.equals(bssid) || bssid.isEmpty() && sr.SSID.equals(ssid))) {
					frequencyFound = true;
					appendFrequency(latestInfo, sr.frequency);
				}
			}
			if(frequencyFound && nap >= 10)
				break;
			scanIndex++;
		}
		
		// Empty band and channel fields when no frequency was found.
		if(!frequencyFound) {
			latestInfo.append(":");
			latestInfo.append(":");
		}
		
		if(ssiDs.length() > 0) {
			// Removes the final newline, and encodeText then turns the inner newlines into "#8".
			ssiDs.deleteCharAt(ssiDs.length() - 1);
			latestInfo.append(LocationInfo.encodeText(ssiDs.toString()));
		}

		return latestInfo.toString();
	}

	/**
	 * Always appends exactly two fields, band and channel, each followed by a colon. The band
	 * label is set only strictly inside 2400–2499 or 5000–5999 MHz, and the channel only for the
	 * listed frequencies. Examples: 2437 gives "2.4G:6:", 5865 gives "5G::", and 0 gives "::".
	 */
	public void appendFrequency(StringBuilder latestInfo, int frequency) {
		if(frequency > 2400 && frequency < 2499)
			latestInfo.append("2.4G");
		else if(frequency > 5000 && frequency < 5999)
			latestInfo.append("5G");
		latestInfo.append(":");
		int frequencyF = -1;
		switch(frequency) {
			case 2412:
				frequencyF = 1;
				break;
			case 2417:
				frequencyF = 2;
				break;
			case 2422:
				frequencyF = 3;
				break;
			case 2427:
				frequencyF = 4;
				break;
			case 2432:
				frequencyF = 5;
				break;
			case 2437:
				frequencyF = 6;
				break;
			case 2442:
				frequencyF = 7;
				break;
			case 2447:
				frequencyF = 8;
				break;
			case 2452:
				frequencyF = 9;
				break;
			case 2457:
				frequencyF = 10;
				break;
			case 2462:
				frequencyF = 11;
				break;
			case 2467:
				frequencyF = 12;
				break;
			case 2472:
				frequencyF = 13;
				break;
			case 2484:
				frequencyF = 14;
				break;
			case 5180:
				frequencyF = 36;
				break;
			case 5190:
				frequencyF = 38;
				break;
			case 5200:
				frequencyF = 40;
				break;
			case 5210:
				frequencyF = 42;
				break;
			case 5220:
				frequencyF = 44;
				break;
			case 5230:
				frequencyF = 46;
				break;
			case 5240:
				frequencyF = 48;
				break;
			case 5250:
				frequencyF = 50;
				break;
			case 5260:
				frequencyF = 52;
				break;
			case 5270:
				frequencyF = 54;
				break;
			case 5280:
				frequencyF = 56;
				break;
			case 5290:
				frequencyF = 58;
				break;
			case 5300:
				frequencyF = 60;
				break;
			case 5310:
				frequencyF = 62;
				break;
			case 5320:
				frequencyF = 64;
				break;
			case 5500:
				frequencyF = 100;
				break;
			case 5510:
				frequencyF = 102;
				break;
			case 5520:
				frequencyF = 104;
				break;
			case 5530:
				frequencyF = 106;
				break;
			case 5540:
				frequencyF = 108;
				break;
			case 5550:
				frequencyF = 110;
				break;
			case 5560:
				frequencyF = 112;
				break;
			case 5570:
				frequencyF = 114;
				break;
			case 5580:
				frequencyF = 116;
				break;
			case 5590:
				frequencyF = 118;
				break;
			case 5600:
				frequencyF = 120;
				break;
			case 5610:
				frequencyF = 122;
				break;
			case 5620:
				frequencyF = 124;
				break;
			case 5630:
				frequencyF = 126;
				break;
			case 5640:
				frequencyF = 128;
				break;
			case 5660:
				frequencyF = 132;
				break;
			case 5670:
				frequencyF = 134;
				break;
			case 5680:
				frequencyF = 136;
				break;
			case 5690:
				frequencyF = 138;
				break;
			case 5700:
				frequencyF = 140;
				break;
			case 5710:
				frequencyF = 142;
				break;
			case 5720:
				frequencyF = 144;
				break;
			case 5745:
				frequencyF = 149;
				break;
			case 5755:
				frequencyF = 151;
				break;
			case 5765:
				frequencyF = 153;
				break;
			case 5775:
				frequencyF = 155;
				break;
			case 5785:
				frequencyF = 157;
				break;
			case 5795:
				frequencyF = 159;
				break;
			case 5805:
				frequencyF = 161;
				break;
			case 5825:
				frequencyF = 165;
				break;
		}
		latestInfo.append(frequencyF != -1 ? String.valueOf(frequencyF) : "");
		latestInfo.append(":");
	}
}
