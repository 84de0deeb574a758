/*
 * Stand-in for the Maps utility library (android-maps-utils, not served; it renders on Google
 * Maps): every item is drawn as its own marker, through the renderer hooks the code overrides.
 */
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes a marker click to the listener of the collection that holds the marker, or returns false
 * if there is none; unlike android-maps-utils, collections here have no remove(Marker) and take no
 * info-window or drag listeners.
 */
public class MarkerManager implements GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final List<Collection> collections = new ArrayList<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        Collection collection = new Collection();
        collections.add(collection);
        return collection;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (Collection collection : collections) {
            if (collection.markers.contains(marker) && collection.markerClickListener != null) {
                return collection.markerClickListener.onMarkerClick(marker);
            }
        }
        return false;
    }

    public class Collection {
        final List<Marker> markers = new ArrayList<>();
        GoogleMap.OnMarkerClickListener markerClickListener;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }
}
