/*
 * Runs the CCTV screen. onCreate makes the camera and road-level handles and starts loading an
 * interstitial ad, and onCreateView wires both handles to the camera view for the current segment.
 * onResume and onPause start and stop the handles, and onDestroy closes the camera handle. segment
 * and tag are the shared state: the favourite list's result and the segment dialog change them,
 * and the button icon and the camera view are updated to match. Location comes from the fused
 * provider only when coarse location is granted.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import app.data.FavoriteDatabase;
import app.dialog.SegmentGridDialog;
import app.etc.sync.RouteIconTable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.LocationServices;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.HttpURLCameraHandle;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.camera.SurveillanceCameraView;

/**
 * The CCTV screen: the cameras of one freeway segment as a scrolling strip, with the road speeds
 * between them. The segment button picks another segment, or the one nearest to the phone. A tap
 * on a camera adds it to the favourites, or, when this screen was opened to add one to group
 * groupId (addingFavorite), adds it there and closes. The favourites item opens the favourite
 * list, whose pick comes back as a tag and a segment to show.
 */
public class CctvFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The request code that ties the favourite list's result back to onActivityResult.
     */
    private static final int REQUEST_FAVORITE = 1003;

    public boolean addingFavorite = false;
    public int groupId = 0;
    /**
     * The segment shown first; a favourite pick replaces it, and every change is pushed to both
     * the route icon and the camera view.
     */
    public int segment = 10100;
    /**
     * The camera tag the view should move to within the segment; null means none, and only a
     * favourite pick sets it.
     */
    public String tag = null;

    /**
     * Null until the load callback succeeds, and set back to null when loading fails, so
     * openFavorites shows an ad only once one has loaded.
     */
    public transient InterstitialAd interstitialAd;
    /**
     * The last fix stored by findLocation; it can be null when the provider has no cached
     * location.
     */
    public transient Location lastLocation;
    public transient ImageButton segmentButton;
    public transient SurveillanceCameraView cameraView;
    public transient HttpURLCameraHandle cameraHandle;
    public transient RoadLevelHandle roadLevelHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        cameraHandle = new HttpURLCameraHandle(getContext());
        roadLevelHandle = new RoadLevelHandle(getContext());
        // Loading starts with the fragment; until it completes, opening the favourites skips the
        // ad.
        InterstitialAd.load(getContext(), "ca-app-pub-0000000000000000/0000000004", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        // The full-screen callback is attached as soon as the ad arrives, before
                        // it can ever be shown.
                        interstitialAd.setFullScreenContentCallback(new AdDismissCallback(CctvFragment.this));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        interstitialAd = null;
                    }
                });
        // A notification about favourites opens their list at once.
        Bundle args = getArguments();
        if (args != null && args.getBoolean("isNotification", false)) {
            // true marks the opened list as coming from a notification, through its isNotification
            // argument.
            openFavorites(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_cctv, container, false);
        // The title reflects addingFavorite, so that flag must be set before the view is made.
        setTitle(addingFavorite ? R.string.cctv_add_favorite : R.string.cctv);
        segmentButton = view.findViewById(R.id.cctv_segment_btn);
        // The button shows the route icon of the current segment and is refreshed wherever segment
        // changes.
        segmentButton.setImageResource(RouteIconTable.getRouteIcon(segment));
        segmentButton.setOnClickListener(this);
        cameraView = view.findViewById(R.id.cctv_camera_view);
        cameraView.setHttpURLCameraHandle(cameraHandle);
        cameraView.setRoadLevelHandle(roadLevelHandle);
        cameraView.setSegment(segment);
        // A null tag leaves the camera view at its default position.
        if (tag != null) {
            cameraView.setPositionTag(tag);
        }
        cameraView.setCameraClickListener(poi -> {
            FavoriteDatabase database = new FavoriteDatabase(getContext());
            // In adding mode the camera joins group groupId and the hosting activity is finished,
            // which ends this screen after a single pick.
            if (addingFavorite) {
                database.addNewFavorite(groupId, poi);
                getActivity().finish();
            } else if (!database.containsTag(poi.tag)) {
                database.addFavorite(poi);
                cameraView.updateFavorite();
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fm_cctv, menu);
        MenuItem item = menu.findItem(R.id.cctv_favorite);
        // A custom action view does not deliver its clicks to onOptionsItemSelected by itself, so
        // a listener is attached to it with this fragment and the item.
        item.getActionView().setOnClickListener(new MenuItemClickListener(this, item));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.cctv_favorite) {
            openFavorites(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the favourite list for a pick; an interstitial, once loaded, shows first. */
    public final void openFavorites(boolean fromNotification) {
        if (interstitialAd != null) {
            // show does not wait for the ad to close, so the list is opened right after in the
            // same call.
            interstitialAd.show(getActivity());
        }
        FavoriteFragment favorites = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNotification", fromNotification);
        favorites.setArguments(args);
        // The pick comes back through onActivityResult under REQUEST_FAVORITE.
        favorites.activityResult(this, REQUEST_FAVORITE, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs this request code, RESULT_OK and non-null data; a cancelled pick changes nothing.
        if (requestCode == REQUEST_FAVORITE && resultCode == android.app.Activity.RESULT_OK && data != null) {
            // A missing segment extra keeps the current segment, while a missing tag extra gives
            // null, which then goes to the view as well.
            segment = data.getIntExtra("segment", segment);
            tag = data.getStringExtra("tag");
            segmentButton.setImageResource(RouteIconTable.getRouteIcon(segment));
            cameraView.setSegment(segment);
            cameraView.setPositionTag(tag);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cctv_segment_btn) {
            SegmentGridDialog dialog = new SegmentGridDialog();
            Bundle args = new Bundle();
            args.putBoolean("Position", true);
            dialog.setArguments(args);
            // The dialog's choice is handled by LocationPermissionCallback, which is given this
            // fragment.
            dialog.listener = new LocationPermissionCallback(this);
            dialog.show(getFragmentManager());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for request 1002 with its first permission granted, and then asks for the
        // nearest segment.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findLocation(true);
        }
    }

    /** Keeps the last known location; with near set, the nearest segment is then picked. */
    @SuppressWarnings("MissingPermission")
    public final void findLocation(boolean near) {
        // Without coarse location nothing happens, and lastLocation keeps whatever value it had.
        if (getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The listener runs later and only on success; the location it gets may be null.
        LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation().addOnSuccessListener(location -> {
            lastLocation = location;
            if (near) {
                // Passes 0 to the same callback the segment dialog uses, and this runs only after
                // lastLocation has been updated.
                new LocationPermissionCallback(this).onSegmentSelected(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the stored location on every resume without changing the segment.
        findLocation(false);
        // Camera and road-speed updates run only while the screen is in the foreground.
        cameraHandle.resume();
        roadLevelHandle.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraHandle.pause();
        roadLevelHandle.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the camera handle is closed here; roadLevelHandle was already stopped in onPause,
        // which always runs before onDestroy.
        cameraHandle.close();
    }
}
