/*
 * Stand-in for the Maps utility library (android-maps-utils, not served; it renders on Google
 * Maps): every item is drawn as its own marker, through the renderer hooks the code overrides.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
