/*
 * Logs a navigation event, then opens Google Maps navigation to the parking spot given at
 * construction. It uses the adapter's context for both the logger and the intent.
 */
package app.screens.parkingmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.etc.sync.EventLogger;
import app.parking.db.ParkingSpot;

public class ParkingNavListener implements View.OnClickListener {
    public final StationAdapter.ParkingViewHolder holder;
    public final ParkingSpot parking;

    public ParkingNavListener(StationAdapter.ParkingViewHolder holder, ParkingSpot parking) {
        this.holder = holder;
        this.parking = parking;
    }

    @Override
    public void onClick(View view) {
        // The event is logged before the intent is built, so it is recorded even when no Maps app
        // can take the intent.
        EventLogger.getInstance(holder.adapter.context).logTypeEvent("ez_app_explore_navigation", "2_導航");
        ParkingSpot station = parking;
        double latitude = station.latitude;
        double longitude = station.longitude;

        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricting the intent to the Maps package is why ActivityNotFoundException can occur;
        // the catch turns that case into a click that does nothing.
        mapIntent.setPackage("com.google.android.apps.maps");

        try {
            holder.adapter.context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // No maps app installed to handle navigation.
        }
    }
}
