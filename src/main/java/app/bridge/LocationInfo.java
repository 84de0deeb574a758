/*
 * Reports the last known position as "longitude:latitude:altitude". It prefers the GPS provider's
 * fix and falls back to the network provider's. init does the lookup once and caches the values
 * rounded to six decimals, and getInfo only formats them, returning "::" when no fix was found.
 * encodeText is the escaper the other providers use to keep free text from breaking
 * colon-separated fields.
 */
package app.bridge;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.main.widget.LineAuthUtils;

public class LocationInfo implements InfoProvider {
	public float latitude;
	public float longitude;
	public float altitude;
	public boolean hasFix;

	public Context context;
	
	public LocationInfo() {
		latitude = 0.0f;
		longitude = 0.0f;
		altitude = 0.0f;
		hasFix = false;
	}
	
	@Override
	public final void init(Context context) {
		this.context = context;
		
		// Any failure, such as a missing permission, leaves hasFix false, so getInfo gives "::".
		try {
			final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(null == location) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if(null != location) {
				latitude = LineAuthUtils.roundToDecimals((float)location.getLatitude(), 6);
				longitude = LineAuthUtils.roundToDecimals((float)location.getLongitude(), 6);
				altitude = LineAuthUtils.roundToDecimals((float)location.getAltitude(), 6);
				hasFix = true;
			}
		} catch(Exception e) { }
	}
	@Override
	public final String getInfo() {
		if(hasFix) {
			return longitude + ":" + latitude + ":" + altitude;
		}
		return "::";
	}

	// Keeps bytes in '('..'~' except ':' and escapes every other byte as two printable bytes.
	public static String encodeText(final String text) {
		final byte[] bytesIn = text.getBytes();
		// Each input byte emits at most two output bytes, so twice the length always suffices.
		final byte[] bytesOut = new byte[(bytesIn.length) << 1];
		
		int offset = 0;
		
		for(byte b : bytesIn) {
			if((b >= 40 && b <= 126) && (b != ':'))
				bytesOut[offset++] = b;
			else {
				// The escape prefix is one of '#'..'&', which are never passed through literally.
				// Non-ASCII bytes are negative in Java, so they also take this branch. Examples:
				// ':' (58) becomes "#u", and '\n' (10) becomes "#8".
				bytesOut[offset++] = (byte)(((b & 0xFF) >> 6) + 35);
				final byte checksum = (byte)(b & 0x3F);
				if(checksum < 12)
					bytesOut[offset++] = (byte)(checksum + 46);
				else if(checksum < 38)
					bytesOut[offset++] = (byte)(checksum + 53);
				else
					bytesOut[offset++] = (byte)(checksum + 59);
			}
		}
		return new String(bytesOut, 0, offset);
	}
}
