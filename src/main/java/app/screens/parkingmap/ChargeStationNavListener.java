/*
 * Opens Google Maps turn-by-turn navigation to the charge station bound to the holder. It reads
 * holder.station at click time, so a recycled row navigates to the station it shows now.
 */
package app.screens.parkingmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.screens.parkingmap.charger.ChargeStation;

public class ChargeStationNavListener implements View.OnClickListener {
    public final StationAdapter.ChargeStationViewHolder holder;

    public ChargeStationNavListener(StationAdapter.ChargeStationViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ChargeStation station = holder.station;
        double latitude = station.latitude3;
        double longitude = station.longitude3;

        // %s prints each double with Double.toString, so no locale decimal comma gets into the
        // URI, e.g. latitude 1.5 and longitude 2.25 give "google.navigation:q=1.5,2.25".
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limiting the intent to the Maps package is what can make startActivity throw
        // ActivityNotFoundException when that app is absent.
        mapIntent.setPackage("com.google.android.apps.maps");

        try {
            view.getContext().startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // No maps app installed to handle navigation.
        }
    }
}
