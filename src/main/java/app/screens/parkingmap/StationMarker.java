/*
 * Holds one marker for the Maps clustering utility: a LatLng built once from the given coordinates
 * and a title, both returned through the ClusterItem getters. type, index and snippetText are
 * exposed only as public fields, and getSnippet returns null rather than snippetText.
 */
package app.screens.parkingmap;

import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

public class StationMarker implements ClusterItem {

    public final LatLng position;
    public final String title;

    public final int type;
    public final int index;
    public final String snippetText;

    public StationMarker(double lat, double lng, String title, int type, int index, String snippetText) {
        this.type = type;
        this.index = index;
        this.snippetText = snippetText;
        position = new LatLng(lat, lng);
        this.title = title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
