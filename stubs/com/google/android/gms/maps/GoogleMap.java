/*
 * Stand-in for Google Maps (not served; a renderer): a plain map that keeps the markers, camera and
 * listeners the code sets, so the code's own map logic runs.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(23.7, 121.0), 7f);
    private final UiSettings uiSettings = new UiSettings();
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnCameraIdleListener cameraIdleListener;
    OnCameraMoveStartedListener cameraMoveStartedListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        // The idle listener runs inside this call, and zoom is not clamped; the real map reports
        // idle after the move has rendered and keeps zoom within its range.
        cameraPosition = update.apply(cameraPosition);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /**
     * There is no animation: the camera jumps at once.
     */
    public void animateCamera(CameraUpdate update) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The visible region: about 0.01 degree around the target at zoom 15, doubling per zoom level out. */
    public Projection getProjection() {
        double half = 0.01 * Math.pow(2, 15 - cameraPosition.zoom);
        LatLng c = cameraPosition.target;
        return new Projection(new LatLngBounds(new LatLng(c.latitude - half, c.longitude - half),
                new LatLng(c.latitude + half, c.longitude + half)));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This is ignored here; the real map will not zoom out past this value.
     */
    public void setMinZoomPreference(float minZoom) {
    }

    /**
     * The flag is only stored; the real map draws the location layer and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /**
     * The callback runs at once here, not after tiles have rendered as on the real map.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        callback.onMapLoaded();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** What a tap on a marker does on a real map: the listener first, then the marker's info window. */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        if (infoWindowAdapter != null) {
            // Only getInfoContents is called, and its view is dropped; the real map asks
            // getInfoWindow first and shows the view it gets.
            infoWindowAdapter.getInfoContents(marker);
        }
        return false;
    }

    /** What a tap on the map does on a real map. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
