/*
 * Handles the location result: a non-null Location is stored on the fragment, and a null one falls
 * back to the first city and area of RegionList. In both cases the address is then resolved and
 * weather is loaded.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.data.RegionList;

public class LocationSuccessListener implements OnSuccessListener {
    public final HomeFragment owner;

    public LocationSuccessListener(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object object) {
        Location loc = (Location) object;

        if (loc != null) {
            owner.lastLocation = loc;
        }
        else {
            owner.adminArea = RegionList.instance.cities.get(0).name;
            owner.locality = RegionList.instance.areas.get(0).name;
        }

        HomeFragment.resolveAddress(owner);
        owner.loadWeather();
    }
}
