/*
 * Opens Google Maps navigation to the wash station currently bound to the holder, read at click
 * time, and starts it from the clicked view's context.
 */
package app.screens.parkingmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.parking.filter.WashStation;

public class SelfWashNavListener implements View.OnClickListener {
    public final StationAdapter.SelfWashViewHolder holder;

    public SelfWashNavListener(StationAdapter.SelfWashViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        WashStation Station = holder.station;
        double latitude = Station.latitude;
        double longitude = Station.longitude;

        // The coordinates are formatted with Double.toString into "google.navigation:q=lat,lng",
        // and the intent is then limited to the Maps package.
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        try {
            view.getContext().startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // No maps app installed to handle navigation.
        }
    }
}
