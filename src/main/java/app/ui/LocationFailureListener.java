/*
 * When the location request fails, the first city and area from RegionList are used instead, then
 * HomeFragment resolves the address and loads weather for them.
 */
package app.ui;

import androidx.annotation.NonNull;

import app.data.RegionList;

import com.google.android.gms.tasks.OnFailureListener;

public class LocationFailureListener implements OnFailureListener {
    public final HomeFragment owner;

    public LocationFailureListener(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        owner.adminArea = RegionList.instance.cities.get(0).name;
        owner.locality = RegionList.instance.areas.get(0).name;
        HomeFragment.resolveAddress(owner);
        owner.loadWeather();
    }
}
