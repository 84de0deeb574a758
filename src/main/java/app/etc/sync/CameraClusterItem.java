/*
 * Wraps one camera's position, note and type as an immutable item for the Google Maps clustering
 * library, which places it by getPosition and labels it by getTitle.
 */
package app.etc.sync;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One speed camera on the traffic map. Its title is the camera's note, which the marker click and
 * the info window need; type picks the marker icon.
 */
public class CameraClusterItem implements ClusterItem {
    public final LatLng position;
    public final String note;
    public final int type;

    public CameraClusterItem(LatLng position, String note, int type) {
        this.position = position;
        this.note = note;
        this.type = type;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return note;
    }

    @Override
    public String getSnippet() {
        // No snippet, so an info window built from this item shows only the title.
        return null;
    }
}
