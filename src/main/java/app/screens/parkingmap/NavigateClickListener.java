/*
 * Click handler on an attraction row that starts turn-by-turn navigation to the attraction's
 * coordinates in the Google Maps app, launched from the adapter's context.
 */
package app.screens.parkingmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.AttractionData;

public class NavigateClickListener implements View.OnClickListener {

    public final StationAdapter.AttractionViewHolder owner;
    public final AttractionData.Attraction spot;

    public NavigateClickListener(StationAdapter.AttractionViewHolder owner, AttractionData.Attraction item) {
        this.owner = owner;
        spot = item;
    }

    @Override
    public void onClick(View v) {
        ParkingSpot place = spot;
        double latitude = place.latitude;
        double longitude = place.longitude;
        // %s formats each double with Double.toString, so the URI never gets a locale decimal
        // comma. For example, 25.033 and 121.565 give q=25.033,121.565.
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            owner.adapter.context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // No maps app installed to handle navigation.
        }
    }

}
