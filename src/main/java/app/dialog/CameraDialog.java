/*
 * Shows a dialog for one highway segment between two POIs, looked up by tag, with its live camera
 * view, the segment icon, the two end names and their kilometre marks. onCreate reads the
 * arguments set by newInstance and loads the segment's POIs between the two odometers. It pairs
 * cameras at the same position into DrawItems and keeps only those with a camera on the side
 * chosen by isDown. onCreateView builds the layout and passes the segment data and the shared
 * handles to CarModeCameraView. The camera handle resumes in onResume, pauses or drops its
 * connections in onPause and closes in onDestroy, while the road level handle runs from onResume
 * to onStop.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.RoadConditionFragment;
import app.etc.sync.RouteIconTable;

import app.client.core.list.ClickableViewHolder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.CarModeCameraView;
import com.lorrinor.ezetc.camera.DrawItem;
import com.lorrinor.ezetc.camera.HttpURLCameraHandle;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows the live highway cameras of a road section between two POIs
 */
public class CameraDialog extends BaseDialogFragment implements Serializable, View.OnClickListener {

    /**
     * Traffic events for CameraInfoAdapter, which holds a reference to this same list rather than
     * its own copy.
     */
    public ArrayList<RoadConditionFragment.TrafficEvent> cameraInfos = new ArrayList<>();
    /**
     * Formats kilometre values with at most two decimals and no trailing zeros, e.g. 12300 / 1000
     * gives "12.3" and 15000 / 1000 gives "15".
     */
    public static DecimalFormat kilometerFormat = new DecimalFormat("0.##");

    /**
     * Key into directionNames; stays -1 until set from the arguments, and -1 maps to a blank
     * prefix.
     */
    public int dir = -1;
    /**
     * Segment id passed to RouteIconTable, FMDB and the camera view; the default is replaced by
     * the "Segment" argument in onCreate.
     */
    public int segment = 10100;
    public POI startPoi;
    public POI endPoi;
    /**
     * Prefix for the mileage text, keyed by dir from -1 to 3; each value ends in a space so the
     * kilometre range can follow it directly.
     */
    public static SparseArray<String> directionNames = new SparseArray<>();
    public CarModeCameraView cameraView;

    static {
        directionNames.append(-1," ");
        directionNames.append(0,"東向 ");
        directionNames.append(1,"南下 ");
        directionNames.append(2,"西向 ");
        directionNames.append(3,"北上 ");
    }

    /**
     * Chooses what onPause does to the camera handle: pause it when true, clear all its
     * connections when false.
     */
    public boolean streaming = true;

    public HttpURLCameraHandle cameraHandle = null;
    public RoadLevelHandle roadLevelHandle = null;

    public TextView noCamerasMsg;
    public ImageView noCamerasIcon;
    public ConstraintLayout cameraDialogLayout;

    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Picks which side's cameras survive the filter in onCreate (left when true, right when false)
     * and is passed to the camera view as its direction.
     */
    public boolean isDown;

    /**
     * Holds the newest fix delivered to locationCallback; null until the first result arrives.
     */
    public Location lastLocation = null;
    /**
     * True while locationCallback is registered; startLocationUpdates checks it to avoid
     * registering twice, and onPause clears it after removing the updates.
     */
    public boolean locationUpdating = false;

    /**
     * The argument keys must match those read back in onCreate. Both tags are resolved through
     * FMDB, and onCreate and onCreateView dereference the resulting POIs, so each tag must name an
     * existing POI.
     */
    public static CameraDialog newInstance(int dir, int segment,String startTag, String endTag, boolean isDown) {
        CameraDialog cameraDialog = new CameraDialog();
        Bundle args = new Bundle();
        args.putInt("Dir", dir);
        args.putInt("Segment", segment);
        args.putString("StartTag", startTag);
        args.putString("EndTag", endTag);
        args.putBoolean("isDown", isDown);
        cameraDialog.setArguments(args);
        return cameraDialog;
    }
    /**
     * Cameras on the travel side in list order, collected from drawItems before they are filtered.
     */
    public ArrayList<POI> cameraPois = new ArrayList<>();
    /**
     * One entry per odometer bucket of 100, each with at most one camera per side. After onCreate
     * only entries with a camera on the isDown side remain, and the count decides whether the
     * no-cameras message is shown.
     */
    public ArrayList<DrawItem> drawItems = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Both close controls dismiss the dialog; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.dismissButton:
            case R.id.iv_close:
                dismiss();
                break;
            default:
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is loaded, the lists stay empty and startPoi stays null.
        Bundle b = getArguments();

        if (b != null) {
            FMDB fmdb = new FMDB(getContext());

            setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            setCancelable(true);

            this.dir = b.getInt("Dir");

            this.segment = b.getInt("Segment");

            this.isDown = b.getBoolean("isDown");

            this.startPoi = fmdb.getPOIWithTag(b.getString("StartTag"));
            this.endPoi = fmdb.getPOIWithTag(b.getString("EndTag"));

            // The odometers are swapped when the start lies past the end, so FMDB always gets a
            // low-to-high range. forward keeps the original order and later decides which camera
            // side is collected.
            int odoStart = this.startPoi.odometer;
            int odoEnd = this.endPoi.odometer;
            boolean forward = true;

            if (odoStart > odoEnd) {
                forward = false;
                int tmp = odoStart;
                odoStart = odoEnd;
                odoEnd = tmp;
            }

            // Lane direction of the segment; a camera whose dir equals it goes on the right side,
            // and any other camera goes on the left.
            int segmentDir = RouteIconTable.getRouteLanes(this.segment);

            FMDB fmdb2= new FMDB(getContext());

            cameraPois.clear();

            // Pairing below compares only neighbouring entries, so two cameras at one position
            // merge only when they sit next to each other in this list.
            ArrayList<POI> poiList = fmdb2.getPOIInSegment(segment, odoStart, odoEnd, true);

            int limit = poiList.size();

            // i moves past the current POI at once, and moves again when the next POI is merged
            // into the same DrawItem.
            int i=0;
            while (i < limit) {
                int current = i;
                i++;
                POI poi = poiList.get(current);
                DrawItem drawItem = new DrawItem();
                // Integer division groups positions into buckets of 100, e.g. odometers 12340 and
                // 12360 both give 123.
                drawItem.odometer = poi.odometer/100;
                if (poi.type == 1) {
                    // a camera at the same position facing the other way fills the free side
                    if (poi.dir == segmentDir) {
                        drawItem.rightCamera = poi;
                    } else {
                        drawItem.leftCamera  = poi;
                    }
                    // The last POI has no neighbour to pair with, so its item is stored here and
                    // the loop ends before reading past the list.
                    if (i == limit) {
                        this.drawItems.add(drawItem);
                        break;
                    }
                    POI subPOI = poiList.get(i);
                    // Example: a camera at 12340 whose dir equals segmentDir, followed by a camera
                    // at 12360 with another dir, share bucket 123. The second one fills leftCamera
                    // and is skipped. Two cameras facing the same way in one bucket are not
                    // merged; the second gets its own item.
                    if (subPOI.type == 1 && (drawItem.odometer == subPOI.odometer/100)) {
                        if (subPOI.dir == segmentDir) {
                            if (drawItem.rightCamera == null) {
                                drawItem.rightCamera = subPOI;
                                i++;
                            }

                        }
                        else {
                            if (drawItem.leftCamera == null) {
                                drawItem.leftCamera  = subPOI;
                                i++;
                            }
                        }
                    }
                }
                // Non-camera POIs also add an item with no cameras; the side filter below removes
                // such items.
                this.drawItems.add(drawItem);
            }

            for (DrawItem di : drawItems) {
                StringBuilder sb = new StringBuilder("Odo:" + di.odometer);
                if (di.interchange != null) {
                    sb.append(" IC:" + di.interchange.name);
                }
                if (di.leftCamera != null) {
                    sb.append(" L:" + di.leftCamera.name);
                }
                if (di.rightCamera != null) {
                    sb.append(" R:" + di.rightCamera.name);
                }
            }
            // Forward segments collect left cameras and reversed ones collect right cameras, in
            // list order.
            if (forward) {
                for (DrawItem di : drawItems) {
                    if (di.leftCamera != null) {
                        this.cameraPois.add(di.leftCamera);
                    }
                }
            } else {
                for (DrawItem di : drawItems) {
                    if (di.rightCamera != null) {
                        this.cameraPois.add(di.rightCamera);
                    }
                }
            }

            // x advances only when an item is kept, because remove shifts the next item into
            // position x.
            for (int x=0; x<drawItems.size(); ) {
                if (isDown) {
                    if (drawItems.get(x).leftCamera == null) {
                        drawItems.remove(x);
                        continue;
                    } else {
                        x++;
                    }
                } else {
                    if (drawItems.get(x).rightCamera == null) {
                        drawItems.remove(x);
                        continue;
                    } else {
                        x++;
                    }
                }
            }
        }

        CameraInfoAdapter cameraInfoAdapter = new CameraInfoAdapter(cameraInfos);

        cameraHandle = new HttpURLCameraHandle(getContext());
        roadLevelHandle = new RoadLevelHandle(getContext());

        // The client is created here, but updates are requested only in startLocationUpdates.
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());

        // Stores each delivered fix in lastLocation for later use.
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locResult){
                super.onLocationResult(locResult);
                lastLocation = locResult.getLastLocation();
                @SuppressLint("DefaultLocale") String msg = "GPS Callback" +
                        " location:" + lastLocation;
            }
        };

        ((App)getActivity().getApplication()).sendScreenView("Road Information_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides the host activity's action bar while the dialog view is created.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        View view = inflater.inflate(R.layout.dialog_camera_dynamic, container, false);
        ImageView segmentIconView = view.findViewById(R.id.icon);
        segmentIconView.setImageResource(RouteIconTable.getRouteIcon(this.segment));
        cameraDialogLayout = view.findViewById(R.id.cameraDialog);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenH = dm.heightPixels;
        int mScreenW = dm.widthPixels;

        ConstraintLayout.LayoutParams  paramsCamD = (ConstraintLayout.LayoutParams)cameraDialogLayout.getLayoutParams();
        // Integer division runs first, so sizes round down in steps: a 1920 px screen height gives
        // 19 * 95 = 1805 px, and a 1080 px width gives 108 * 9 = 972 px.
        paramsCamD.height = mScreenH / 100 * 95;
        paramsCamD.width = mScreenW / 10 * 9;
        cameraDialogLayout.setLayoutParams(paramsCamD);


        noCamerasIcon = view.findViewById(R.id.no_cameras_icon);
        noCamerasMsg = view.findViewById(R.id.no_cameras_msg);

        TextView textView = view.findViewById(R.id.text);
        textView.setText(startPoi.name + " - " + endPoi.name);

        // Example: odometers 12300 and 15000 give the direction prefix followed by "12.3 - 15 KM
        // ".
        StringBuilder mileage = new StringBuilder(directionNames.get(dir));
        mileage.append(kilometerFormat.format( (float)startPoi.odometer / 1000F) );
        mileage.append(" - ");
        mileage.append(kilometerFormat.format( (float)endPoi.odometer / 1000F) );
        mileage.append(" KM ");

        TextView milageTextView = view.findViewById(R.id.mileage);
        milageTextView.setText(mileage.toString());

        float scale = getResources().getDisplayMetrics().density;

        ImageButton dismissButton = view.findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(this);

        cameraView = view.findViewById(R.id.carModeCamera);
        // The view gets the same handles this dialog pauses, resumes, starts and stops in its
        // lifecycle methods.
        cameraView.setHttpURLCameraHandle(cameraHandle);
        cameraView.setRoadLevelHandle(roadLevelHandle);
        cameraView.setQtinfo(true);
        cameraView.setDirection(isDown);
        cameraView.setOdometerstart(startPoi.odometer);
        cameraView.setOdometerend(endPoi.odometer);
        cameraView.setPositionTag(startPoi.tag,startPoi.odometer,endPoi.odometer,isDown);

        cameraView.showCamera(true);
        cameraView.playCamera(true);

        // When no DrawItem remains on this side, the icon and message show that the section has no
        // cameras.
        if (drawItems.size() > 0) {
            noCamerasIcon.setVisibility(View.GONE);
            noCamerasMsg.setVisibility(View.GONE);
        } else {
            noCamerasIcon.setVisibility(View.VISIBLE);
            noCamerasMsg.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera handle that was created in onCreate.
        cameraHandle.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (streaming) {
            cameraHandle.pause();
        } else {
            cameraHandle.clearAllConnection();
        }
        // Removes the updates and resets the flag so that the next onResume can register them
        // again.
        if (locationUpdating) {
            locationClient.removeLocationUpdates(locationCallback);
            locationUpdating = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001 :
                // For request code 1001, a grant starts location updates; otherwise an alert says
                // interchange positioning will not be available for the live highway video.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    AlertDialogFragment.Show(getFragmentManager(), "國道即時影像將無法使用交流道定位功能。");
                }
                break;
            default: break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraHandle.resume();

        // Coarse location is enough to start updates; without it the dialog runs with no location.
        int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        // Sets the view's parameters again on each resume, including the segment, which
        // onCreateView does not pass.
        cameraView.setQtinfo(true);
        cameraView.setOdometerstart(startPoi.odometer);
        cameraView.setOdometerend(endPoi.odometer);
        cameraView.setSegment(segment);
        cameraView.setDirection(isDown);
        cameraView.setPositionTag(startPoi.tag,startPoi.odometer,endPoi.odometer,isDown);

        // Paired with the stop call in onStop.
        roadLevelHandle.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        roadLevelHandle.stop();
    }

    public final void startLocationUpdates() {
        // The guard keeps onResume, which runs on every return, from registering the callback a
        // second time.
        if (!locationUpdating) {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);                 // 10 seconds
            locationRequest.setFastestInterval(5000);           // 5 seconds
            // A null looper makes the callbacks run on the looper of the calling thread.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);

            // A one-off read of the last known location: success with a non-null fix reads its
            // coordinates, and failure prints the stack trace.
            locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    String msg = e.getMessage();
                    e.printStackTrace();
                }
            });
            // Set right after the request is issued, without waiting for it to succeed.
            locationUpdating = true;
        }
    }

    /**
     * Holds the three text views of one list_item_qtinfo row; clicking the row does nothing.
     */
    public class CameraInfoViewHolder extends ClickableViewHolder {
        public TextView typeView;
        public TextView updateTimeView;
        public TextView descriptionView;

        public CameraInfoViewHolder(View itemView) {
            super(itemView);
            RelativeLayout titleLinearLayout = itemView.findViewById(R.id.title_rl);
            this.typeView = itemView.findViewById(R.id.typename);
            this.updateTimeView = itemView.findViewById(R.id.update_time);
            this.descriptionView = itemView.findViewById(R.id.description);
        }

        @Override
        public void onItemClicked(View v) {
        }
    }

    /**
     * Binds each TrafficEvent's type, description and update time to a CameraInfoViewHolder,
     * reading directly from the list passed to the constructor.
     */
    public class CameraInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<RoadConditionFragment.TrafficEvent> items = new ArrayList<>();

        public CameraInfoAdapter(ArrayList<RoadConditionFragment.TrafficEvent> arrayList) {
            this.items = arrayList;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            RoadConditionFragment.TrafficEvent trafficEvent = items.get(position);
            if (holder instanceof CameraInfoViewHolder) {
                CameraInfoViewHolder cameraInfoViewHolder = (CameraInfoViewHolder) holder;
                cameraInfoViewHolder.typeView.setText(trafficEvent.type);
                cameraInfoViewHolder.descriptionView.setText(trafficEvent.description);
                cameraInfoViewHolder.updateTimeView.setText(trafficEvent.updateTime);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CameraInfoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_qtinfo, parent, false));
        }

    }
}
