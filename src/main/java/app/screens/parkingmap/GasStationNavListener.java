/*
 * Opens Google Maps navigation to a gas station that is fixed when the listener is built, not read
 * from the holder at click time, and starts it from the adapter's context.
 */
package app.screens.parkingmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.screens.parkingmap.gasstation.GasStation;

public class GasStationNavListener implements View.OnClickListener {
    public final StationAdapter.GasStationViewHolder holder;
    public final GasStation gasStation;


    public GasStationNavListener(StationAdapter.GasStationViewHolder holder, GasStation station) {
        this.holder = holder;
        this.gasStation = station;
    }

    @Override
    public void onClick(View view) {
        GasStation station = gasStation;
        double latitude = station.latitude;
        double longitude = station.longitude;

        // Same URI form as the other navigation listeners: "google.navigation:q=lat,lng" from
        // Double.toString values.
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        try {
            // Started from the context the adapter was constructed with, not the clicked view's; a
            // missing Maps app only ends the click.
            holder.adapter.context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // No maps app installed to handle navigation.
        }
    }
}
