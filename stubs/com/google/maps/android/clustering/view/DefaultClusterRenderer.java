/*
 * Stand-in for the Maps utility library (android-maps-utils, not served; it renders on Google
 * Maps): every item is drawn as its own marker, through the renderer hooks the code overrides.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Map<T, Marker> markerOfItem = new HashMap<>();
    private final Map<Marker, T> itemOfMarker = new HashMap<>();

    /**
     * The context, map and manager are ignored here; the library uses them to draw and attach its
     * markers.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /**
     * Never called in this stub, because items are never grouped; the library calls this hook and
     * onClusterRendered for each cluster it draws.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    public Marker getMarker(T clusterItem) {
        return markerOfItem.get(clusterItem);
    }

    public T getClusterItem(Marker marker) {
        return itemOfMarker.get(marker);
    }

    public void render(List<T> items, MarkerManager.Collection markers) {
        for (T item : new ArrayList<>(markerOfItem.keySet())) {
            if (!items.contains(item)) {
                Marker marker = markerOfItem.remove(item);
                itemOfMarker.remove(marker);
                marker.remove();
            }
        }
        for (T item : items) {
            if (!markerOfItem.containsKey(item)) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle())
                        .snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                Marker marker = markers.addMarker(options);
                markerOfItem.put(item, marker);
                itemOfMarker.put(marker, item);
                onClusterItemRendered(item, marker);
            }
        }
    }
}
