/*
 * Reacts to a road chosen in the segment grid for the camera screen. Segment 0 stands for the
 * current location: the code first makes sure location permission is granted, then looks up the
 * nearest point of interest in the local database and moves the camera view to that point's road
 * and position tag. Any other id switches the host straight to that road. Each path keeps the
 * host's segment, button icon and camera view in step.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.dialog.AlertDialogFragment;
import app.dialog.SegmentGridDialog;
import app.etc.sync.RouteIconTable;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

public class LocationPermissionCallback implements SegmentGridDialog.SegmentListener{

    public final CctvFragment host;

    public LocationPermissionCallback(CctvFragment host) {
        this.host = host;
    }

    @Override
    public void onSegmentSelected(int segmentID){
        if(segmentID == 0){
            // Without permission, only the request is sent, under code 1002, and nothing else
            // changes here.
            if (ContextCompat.checkSelfPermission(host.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request permission
                host.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
            } else {
                if (host.lastLocation == null) {
                    AlertDialogFragment.Show(host.getFragmentManager(), "無法取得您目前的位置，請確定定位功能是否開啟。");
                } else {
                    FMDB fmdb = new FMDB(host.getContext());
                    // Searches within 0.025 of the last known location; a null result means no
                    // interchange or camera point lies that close.
                    POI poi = fmdb.getPOIWithLocation(host.lastLocation, 0.025f);
                    if(poi == null) {
                        AlertDialogFragment.Show(host.getFragmentManager(), "您目前位置的附近無交流道或攝影機。");
                    } else{
                        host.segment = poi.segment;
                        host.segmentButton.setImageResource(RouteIconTable.getRouteIcon(host.segment));
                        host.cameraView.setPositionTag(poi.tag);
                    }
                }
            }
        } else{
            host.segment = segmentID;
            host.segmentButton.setImageResource(RouteIconTable.getRouteIcon(segmentID));
            host.cameraView.setSegment(segmentID);
        }
    }
}
