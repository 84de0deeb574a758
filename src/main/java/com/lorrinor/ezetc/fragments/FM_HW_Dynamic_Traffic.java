/*
 * Runs a speed-camera screen: a map of clustered camera points read from a local database, a
 * speedometer, and a floating speed-limit sign. A bound foreground service reports location and
 * camera events through a listener, and the fragment turns each event into shared warning fields
 * (currentCameraPoint, currentIntervalStartCameraPoint, isApproachWarned, isPassed,
 * isTrackingInterval and others) and visible views. onCreate reads the camera list and binds the
 * service, onCreateView binds the views, and onMapReady later builds the clusters from that list.
 * The fragment also handles location and overlay permission prompts and the switch to floating or
 * car mode. A menu-driven update flow keeps its counts and dates in SharedPreferences and can show
 * a rewarded ad.
 */
package com.lorrinor.ezetc.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.fragment.app.FragmentManager;

import app.camera.CameraDatabase;
import app.camera.CameraRecord;
import app.dialog.AlertDialogFragment;
import app.dialog.CameraUpdateDialog;
import app.dialog.ProgressDialogFragment;
import app.etc.sync.CameraClusterItem;
import app.etc.sync.EventLogger;
import app.etc.sync.RemoteConfigHolder;
import app.ui.BaseFragment;
import app.ui.CarModeFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;
import com.lorrinor.ezetc.service.CameraFloatingViewService;
import com.lorrinor.ezetc.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.SQLException;

/**
 * Clicks on the flat toggle, the two background-mode areas and the mode-change area all arrive in
 * onClick, and the map object arrives in onMapReady.
 */
public class FM_HW_Dynamic_Traffic extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {
    private ProgressDialogFragment progressDialogFragment;
    private android.os.Handler rewardWaitHandler;
    private FragmentManager fragmentManager;
    private LinearLayout _allInfoRoot;
    private TextView _speedText; //速度數值
    private LinearLayout _gpsSegmentBox; //所在路段盒子
    private TextView _currentSegment; //所在路段名稱
    private TextView _currentSpeed; //所在路段速限
    private ConstraintLayout nextSegmentTitleGroup; //前方三段速洗群組
    private LinearLayout _nextSegmentBox1; //前方第一段速限盒子
    private TextView _nextSegment1; //前方第一段路段名稱
    private TextView _nextSpeed1; //前方第一段路段速限
    private LinearLayout _nextSegmentBox2; //前方第二段速限盒子
    private TextView _nextSegment2; //前方第二段路段名稱
    private TextView _nextSpeed2; //前方第二段路段速限
    private ImageView _flatImage; //平面/高架按鈕的圖
    private TextView _flatLabel; //平面/高架按鈕的文字
    private RoadLevelHandle _roadHandle; // 平面 高架判定
    /**
     * True shows the "surface first" label, false the "elevated first" one. The value is read from
     * and written to Configure and is passed to the FMDB trail lookup in gpsUpdate.
     */
    private boolean _flatSwitch = false;

    /**
     * Record type codes, compared with CameraRecord.type and roadType. markerIcon switches on
     * these same constants, but it is given the cluster poiType numbers produced by
     * addClusterItems, so inside markerIcon the values mean that numbering.
     */
    private static final int roadTypeHighway = 1;
    private static final int roadTypeExpressway = 2;
    private static final int roadTypeRoad = 3;
    private static final int roadTypeIntervalStart = 4;
    private static final int roadTypeIntervalEnd = 5;
    private static final int roadTypeTechnologyEnforce = 7;

    private TextView speedLimit;
    private TextView cameraWarningType;
    private TextView intervalDistance;
    private TextView intervalDistanceTitle;
    private TextView intervalTimeLeft;

    private TextView floatSpeedText;
    private TextView floatSpeedLimitText;
    private TextView floatIntervalTimeLeftText;
    private TextView floatIntervalTimeLeftUnitText;
    private RelativeLayout floatSpeedLimitGroup;
    private RelativeLayout cameraAlert;
    private ImageView signImage;
    private ImageView floatNoParking;
    private ConstraintLayout intervalTimeLayout;

    private Context mContext;
    private View intervalSpace;
    private View normalSpace;

    /**
     * Request codes for onRequestPermissionsResult. 1002 comes from the onCreate prompt and starts
     * the service's location updates. 1003 comes from getGPSPermissions and opens the floating
     * window once granted.
     */
    private final int PERMISSION_REQUEST_LOCATION = 1002;//位置權限
    private final int PERMISSION_REQUEST_LOCATION_BACKGROUND = 1003;//永久位置權限
    /**
     * Set by the rewarded-ad reward callback. Whichever runs first, ad dismissal or onResume,
     * shows the completion dialog and sets this back to false, so the dialog appears once per
     * reward.
     */
    private Boolean isReward = false;


    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback adLoadCallback;
    private FullScreenContentCallback fullScreenContentCallback;

    public static FM_HW_Dynamic_Traffic Instance() {
        return new FM_HW_Dynamic_Traffic();
    }

    private boolean isPlaying = false; // 是否正在播放

    private ArrayList<CameraRecord> allCameraPointList = new ArrayList<>();
    private CameraRecord currentCameraPoint = null;
    private CameraRecord currentIntervalStartCameraPoint = null;
    /**
     * Counts location updates in which the distance to the current camera grew. It is never
     * reduced when the distance shrinks, so the third growth overall, not three in a row, triggers
     * the cancel or passed step. It is reset to 0 only at that point.
     */
    private int farawayCount = 0;
    private boolean isApproachWarned = false;
    private boolean isApproachSEWarned = false;
    private boolean isSpeedingWarned = false;
    private boolean isPassed = false;
    private boolean isFirstTime = true;
    private boolean isTrackingInterval = false;
    private boolean isTechnologyEnforce = false;


    /**
     * Half-width in degrees of the heading window that compareDirection accepts. With 40, a camera
     * direction of 90 accepts headings strictly between 50 and 130.
     */
    private double angleError = 40.0;
    /**
     * Search radius in metres for checkAllCameraClosed. Cameras at 1000 m or more are ignored.
     */
    private double CAMERA_DETECTED_RADIUS = 1000.0;
    private double CAMERA_DETECTED_RADIUS_ROAD = 350.0;

    /**
     * Distance a camera must exceed before the moving-away check may fire. At its initial 0, any
     * positive distance satisfies it.
     */
    private int passedDistance = 0;

    /**
     * First and final warning distances in metres. Highway and expressway cameras use 600 and 300,
     * road cameras 300 and 200, and an interval start warns within 200.
     */
    private int finalWarningDistance = 300;
    private int firstWarningDistance = 600;
    private int finalWarningDistanceRoad = 200;
    private int firstWarningDistanceRoad = 300;
    private int warningDistanceInterval = 200;

    private TextView update_hint; //更新提醒小點點

    /**
     * Record type of the camera the service last reported through onWarning, onPassed,
     * onCameraPassed or onSpeeding. checkAllCameraClosed sets it to 1.
     */
    private int roadType = 0;

    private ServiceConnection mServiceConnection;
    private CameraFloatingViewService cameraFloatingViewService;
    private Intent serviceIntent;

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    public CameraClusterRenderer clusterRenderer;
    private ClusterManager<CameraClusterItem> clusterManager;
    private ArrayList<Marker> roadCameraMarkerList;
    /**
     * Set to false when the user drags the map and back to true by the my-location button.
     * gpsUpdate only re-centres the map while it is true.
     */
    private boolean isTrackingMyPosition = true;
    private boolean isPositionInit = false;

    private boolean isRewardedAdReady = false;
    private boolean isAdLoadFail = false;
    private boolean isRewardedAdRequested = false;
    /**
     * The marker currently drawn enlarged, together with the cluster poiType it had. The map and
     * marker click listeners use lastType to redraw that marker at normal size.
     */
    private Marker selectedMarker = null;
    private int lastType = 0;

    /**
     * Left true so onDestroy stops the service. The mode-change click sets it to false, which
     * keeps the service and its interval state alive for CarModeFragment.
     */
    private boolean isKillService = true;

    private LocationCallback _locationCallback;
    private FusedLocationProviderClient _fusedLocationClient;
    private Transition transition;
    /**
     * 點位安插(含群集設定)
     */
    private void addClusterItems() {
        // Converts record type to cluster poiType: types 1 to 3 become 2 when exception is
        // "RANDOM" and 1 otherwise, 4 becomes 3, 5 becomes 4 and 7 becomes 5. Any other type is
        // skipped by the continue. This needs clusterManager, which is only created in onMapReady,
        // and a non-null exception on types 1 to 3.
        for (CameraRecord cr : allCameraPointList) {
            int poiType;

            switch (cr.type) {
                case 1:
                case 2:
                case 3:
                    if (cr.exception.equals("RANDOM")) {
                        poiType = 2;
                    } else {
                        poiType = 1;
                    }
                    break;
                case 4:
                    poiType = 3;
                    break;
                case 5:
                    poiType = 4;
                    break;
                case 7:
                    poiType = 5;
                    break;
                default:
                    continue;

            }
            LatLng ll = new LatLng(cr.latitude, cr.longitude);
            if (getString(R.string.app_name).equals("ezETC UAT")) {

                CameraClusterItem ccl = new CameraClusterItem(ll, cr.note, poiType);
                clusterManager.addItem(ccl);
            } else {

                CameraClusterItem ccl = new CameraClusterItem(ll, cr.note, poiType);
                clusterManager.addItem(ccl);
            }
        }

    }
    /**
     * Its constructor reads mContext, mMap and clusterManager, so it can only be built after
     * onMapReady has assigned the map and the cluster manager.
     */
    public class CameraClusterRenderer extends DefaultClusterRenderer<CameraClusterItem> {

        public CameraClusterRenderer() {
            super(mContext, mMap, clusterManager);
        }

        /**
         * 設定Market icon
         * @param item          點位物件
         * @param markerOptions 圖釘
         */
        @Override
        public void onBeforeClusterItemRendered(CameraClusterItem item, MarkerOptions markerOptions) {
            CameraClusterItem cameraItem = (CameraClusterItem) item;
            // The icon comes from the item's poiType through markerIcon. The anchor of 0.5 and
            // 0.95 centres the image horizontally and puts the point near its bottom edge on the
            // coordinate.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon(cameraItem.type)));
            markerOptions.anchor(0.5f, 0.95f);

        }

    }

    /**
     * 圖示變化
     * 1:固定測速照相
     * 2:移動測速照相
     * 3:區間測速(起點)
     * 4:區間測速(終點)"
     * 5:科技執法
     */
    private int markerIcon(int type) {
        int resId;
        // Mapping of poiType to drawable: 1 gives the fixed icon, 2 the mobile icon, 3 and 4
        // (interval start and end) both give the interval icon, and 5 gives the no-parking icon.
        // Any other value returns 0.
        switch (type) {

            case roadTypeHighway:
                resId = R.drawable.btn_poi_cctv; //固定
                break;
            case roadTypeExpressway:
                resId = R.drawable.btn_poi_mobile; //移動
                break;
            case roadTypeRoad:
            case roadTypeIntervalStart:
                resId = R.drawable.btn_poi_interval; //區間
                break;
            case 5:
                resId = R.drawable.btn_poi_no_parking;
                break;
            default:
                resId = 0;

        }
        return resId;
    }

    /**
     * 讀取所有測速點位
     */
    private void readAllCameraPoint() {
        // try-with-resources closes the database on every path. On any failure the exception is
        // only printed, and allCameraPointList keeps its previous value (empty on the first call),
        // which addClusterItems and checkAllCameraClosed then iterate.
        try (CameraDatabase cameraDB = new CameraDatabase(getContext())) {
            cameraDB.open2();

            allCameraPointList = cameraDB.getCameras();

        } catch (SQLException e) {
            e.printStackTrace();
            e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }

    /**
     * 設置群集
     */
    private void setupClusterManager() {
        // Items must be added and the renderer set before cluster() runs, since cluster() computes
        // and draws the first set of markers and clusters.
        addClusterItems();
        setRenderer();
        clusterManager.cluster();
    }

    /**
     * 設置renderer
     */
    private void setRenderer() {
        CameraClusterRenderer clusterRenderer = new CameraClusterRenderer();
        this.clusterRenderer = clusterRenderer;
        clusterManager.setRenderer(clusterRenderer);
    }

    private void checkAllCameraClosed(double angleGPS, double _latGPS, double _lonGPS) {

        // First pass keeps the indices of cameras closer than CAMERA_DETECTED_RADIUS. The second
        // pass takes the first of these whose own direction is within angleError of the heading
        // and whose angle from the current point is also within it. That camera becomes
        // currentCameraPoint with roadType 1. If none passes, both fields keep their previous
        // values.
        ArrayList<Integer> allCloseCamera = new ArrayList<>();

        for (int i = 0; i < allCameraPointList.size(); i++) {

            int cameraId = allCameraPointList.get(i).id;
            long distance = calculateDistance(_latGPS, _lonGPS, allCameraPointList.get(i).latitude, allCameraPointList.get(i).longitude);
            if (distance < CAMERA_DETECTED_RADIUS) {
                allCloseCamera.add(i);
                double sb = (double) allCameraPointList.get(i).direction;

            }

        }

        for (int i : allCloseCamera) {

            double sb = (double) allCameraPointList.get(i).direction;
            if (compareDirection(angleGPS, sb)) {

                double directionC = getAngle(_latGPS, _lonGPS, allCameraPointList.get(i).latitude, allCameraPointList.get(i).longitude);

                if (compareDirection(angleGPS, directionC)) {

                    currentCameraPoint = allCameraPointList.get(i);
                    roadType = 1;
                    int cameraId = allCameraPointList.get(i).id;

                    break;

                }

            }

        }

    }

    /**
     * Both bounds wrap into the -180..180 range. Worked case: original 170 gives high 210, which
     * wraps to -150, and low 130. Because high is now below low, the second branch accepts 175
     * (above 130) and -160 (below -150). With original 0 the bounds are -40 and 40, and the first
     * branch accepts 30.
     */
    private boolean compareDirection(double angleCurrent, double angleOriginal) {


        double highBound = angleOriginal + angleError;
        if (!(angleOriginal + angleError < 180.0)) {
            highBound = angleOriginal + angleError - 360.0;
        }
        double lowBound = angleOriginal - angleError;
        if (!(angleOriginal - angleError > -180.0)) {
            lowBound = angleOriginal - angleError + 360.0;
        }

        if (angleCurrent < highBound && angleCurrent > lowBound) {
            return true;
        } else if (highBound < lowBound && (angleCurrent < highBound || angleCurrent > lowBound)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Computes y and x from the given coordinates, takes atan2 and converts it to degrees, which
     * gives a value within -180..180, the range compareDirection works in.
     */
    private double getAngle(double lat1, double lng1, double lat2, double lng2) {

        double dLng = (lng2 - lng1);

        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double brng = (Math.atan2(y, x));

        // 換成角度
        brng = Math.toDegrees(brng);
        if (brng > 180) {
            brng = brng - 360;
        } else if (brng < -180) {
            brng = brng + 360;
        }

        return brng;
    }

    /**
     * Haversine on a 6371000 m sphere, rounded to whole metres. Worked case: a latitude change of
     * 0.01 degrees gives deltaLat 0.00017453 rad and haversineC about 0.00017453, so 6371000 times
     * that is about 1111.95, returned as 1112.
     */
    private static long calculateDistance(double lat1, double lon1, double lat2, double lon2) {

        final int R = 6371000; // Earths radius in metres
        // Get the difference between the two points in radians.
        double deltaLat =  Math.toRadians(lat2-lat1);
        double deltaLon =  Math.toRadians(lon2-lon1);
        // Now calculate the distance between the two coordinates using the "haversine" formula.
        double haversineA = Math.sin(deltaLat/2) * Math.sin(deltaLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(deltaLon/2) * Math.sin(deltaLon/2);
        double haversineC = 2 * Math.asin(Math.sqrt(haversineA));
        double distance = R * haversineC;
        return Math.round(distance);

    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so the context is available in onCreate and in every later callback
        // that reads mContext.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).sendScreenView("Speed Measuring");
        setTitle("測速照相");
        // The speed-camera walkthrough shows until it has been closed once (it clears the flag).
        if (mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("isFirstTimeDynamic", true))
            startActivity(new Intent(mContext, com.lorrinor.ezetc.activity.TutorialActivity.class).putExtra("type", 2));
        // The road-level handle's update replays the last stored fix through gpsUpdate. Before any
        // fix, _currentLoc is null and gpsUpdate returns at once.
        _roadHandle = new RoadLevelHandle(getContext());
        _roadHandle.setOnRoadLevelHandleReadyListener(
                new RoadLevelHandle.OnRoadLevelHandleReadyListener() {
                    @Override
                    public void onUpdate() {
                        gpsUpdate(_currentLoc);
                    }
                });

        int sdkVersion = Build.VERSION.SDK_INT;
        // Without coarse location a confirm dialog appears first, and only an OK requests the
        // permissions, with background location added on Q and later. The result comes back under
        // PERMISSION_REQUEST_LOCATION.
        if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (getFragmentManager() != null) {
                AlertDialogFragment.Show(getFragmentManager(), getString(R.string.gps_permission_title), getString(R.string.gps_permission_content), new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onButtonClicked(boolean isOK) {
                        if (isOK) {
                            if (sdkVersion >= Build.VERSION_CODES.Q) {
                                requestPermissions(new String[]{
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                        },
                                        PERMISSION_REQUEST_LOCATION);
                            } else {
                                requestPermissions(new String[] {
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                        },
                                        PERMISSION_REQUEST_LOCATION);
                            }
                        }
                    }

                    @Override
                    public String getButtonText(boolean isOK) {
                        return null;
                    }
                });
            }
        }


        // The camera list must be loaded here, before onMapReady calls setupClusterManager,
        // because the clusters are built only from allCameraPointList.
        readAllCameraPoint();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Each time this page is created it stores that car mode is off.
        sharedPreferences.edit().putBoolean("isCarMode", false).apply();

        //允許service開在前景
        serviceIntent = new Intent(mContext, CameraFloatingViewService.class);
        // Starts the service only when it is not already running, as a foreground service on API
        // 26 and later. The bind below then connects to that same instance.
        if (!isMyServiceRunning(CameraFloatingViewService.class)) {
            // 如果沒有啟用跟車service
            // 啟動service
            if (Build.VERSION.SDK_INT >= 26) {
                mContext.startForegroundService(serviceIntent);
            } else {
                mContext.startService(serviceIntent);
            }
        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Road-level detection starts only once the service is connected, so its updates
                // come in alongside the service's location events.
                _roadHandle.start();
                //取得service
                cameraFloatingViewService = ((CameraFloatingViewService.LocalBinder) service).getService();
                //主動詢問區間測速狀況
                Bundle bundle = getArguments();
                // When opened with modeChange, it takes over the service's pending interval start,
                // current camera and remaining seconds. An active interval takes priority over a
                // plain camera warning. Without the flag, only later events update the screen.
                if (bundle != null) {
                    boolean isCarMode = bundle.getBoolean("modeChange", false);
                    if (isCarMode) {
                        currentIntervalStartCameraPoint = cameraFloatingViewService.firstPendingCamera();
                        currentCameraPoint = cameraFloatingViewService.currentCamera;
                        if (currentIntervalStartCameraPoint != null) {
                            isTrackingInterval = true;
                            warningIntervalStart();
                            floatIntervalTimeLeftText.setText(String.valueOf(cameraFloatingViewService.safeSeconds));
                        } else if (currentCameraPoint != null) {
                            warningCameraApproaching();
                        }
                    }
                }
                // Every service event is routed here. Each callback first stores the reported
                // camera (and type) in the shared fields, then calls the warning method that
                // changes the views, so the view code always reads the current record.
                cameraFloatingViewService.listener = new CameraFloatingViewService.CameraEventListener() {
                    @Override
                    public void onSectionStart(CameraRecord cameraRecord, int distance) {

                        currentIntervalStartCameraPoint = cameraRecord;
                        warningIntervalStart();
                        updateIntervalDistance(distance);

                    }

                    @Override
                    public void onPassed(int type, CameraRecord cameraRecord) {

                        currentCameraPoint = cameraRecord;
                        roadType = type;

                        // An onPassed event clears the warning state through warningCancel. The
                        // sign stays visible while an interval is being tracked.
                        warningCancel();
                    }

                    @Override
                    public void onSectionEnd(CameraRecord cameraRecord) {

                        warningIntervalEnd();
                    }

                    @Override
                    public void onCountdownTick(int sec) {

                        // Both the on-page and the floating countdown show the same remaining
                        // seconds.
                        intervalTimeLeft.setText(String.valueOf(sec));
                        floatIntervalTimeLeftText.setText(String.valueOf(sec));

                    }

                    @Override
                    public void onLocationChanged(Location loc) {

                        gpsUpdate(loc);
                    }

                    @Override
                    public void onSectionWarning(CameraRecord cameraRecord) {

                        currentIntervalStartCameraPoint = cameraRecord;
                        // The interval start's limit is shown without setting isTrackingInterval.
                        // Only onSectionStart, through warningIntervalStart, begins tracking.
                        warningIntervalApproaching();
                    }

                    @Override
                    public void onCameraPassed(int type, CameraRecord cameraRecord) {

                        currentCameraPoint = cameraRecord;
                        roadType = type;
                        warningPassed();
                    }

                    @Override
                    public void onWarning(int type, CameraRecord cameraRecord) {

                        currentCameraPoint = cameraRecord;
                        roadType = type;

                        // The flag makes warningCameraApproaching
                        // show the no-parking icon, and warningCancel or warningPassed clears it
                        // when no interval is tracked.
                        if (roadType == roadTypeTechnologyEnforce) {
                            isTechnologyEnforce = true;
                        }
                        warningCameraApproaching();

                    }

                    @Override
                    public void onDistanceUpdated(int distance) {

                        updateIntervalDistance(distance);

                    }

                    @Override
                    public void onSpeeding(int type, CameraRecord cameraRecord) {

                        currentCameraPoint = cameraRecord;
                        roadType = type;
                        // warningHighSpeed only records the warning, once per camera.
                        warningHighSpeed();

                    }

                };
            }

            @Override
            public void onServiceDisconnected(ComponentName cls) {

            }
        };

        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected then supplies the
        // instance this fragment stores in cameraFloatingViewService.
        mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);


        // After the ad closes, its object can't be shown again, so it is set to null. If a reward
        // was earned, the completion dialog shows, and a new ad starts loading for the next
        // request.
        fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedAd = null;

                        if (isReward) {

                            showUpdateComplete();
                            isReward = false;

                        }

                        initRewardedAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                };

        //預先讀取廣告
        initRewardedAd();

        // Dialogs from the update flow are shown through this parent fragment manager.
        fragmentManager = getParentFragmentManager();

    }
    /**
     * With an ad loaded it shows immediately, and the reward callback only sets isReward, so the
     * completion dialog follows on dismissal or resume. Without an ad it requests one and shows a
     * progress dialog. After 10 s the handler dismisses that dialog, if it is still present, and
     * shows the completion dialog anyway. The wait stops while the page is paused and starts again
     * when it resumes.
     */
    private void showRewardedAd() {

        if (rewardedAd != null) {

            rewardedAd.show((Activity) mContext, rewardItem -> {

                isReward = true;


            });

        } else {

            initRewardedAd();

            progressDialogFragment = ProgressDialogFragment.showWithMessage(fragmentManager, "讀取中...");

            // This Handler is created with its default constructor, which binds it to the calling
            // thread's looper. The ten-second message therefore runs on the thread that showed the
            // progress dialog. It acts only while progressDialogFragment is still set, so a dialog
            // already closed elsewhere is not shown twice.
            android.os.Handler mHandler = new android.os.Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (progressDialogFragment != null) {

                        progressDialogFragment.dismiss();
                        progressDialogFragment = null;
                        isRewardedAdRequested = false;

                        showUpdateComplete();
                    }

                    super.handleMessage(msg);

                }
            };

            rewardWaitHandler = mHandler;
            mHandler.sendEmptyMessageDelayed(0, 10000);

        }

    }

    /**
     * Clears the current ad, then loads a new one. The loaded ad is stored only in onAdLoaded,
     * where it also gets fullScreenContentCallback, so dismissal handling applies to every ad this
     * fragment shows. A failed load leaves rewardedAd null.
     */
    private void initRewardedAd() {

        rewardedAd = null;
        RewardedAd.load(mContext, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        super.onAdFailedToLoad(loadAdError);

                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {

                        super.onAdLoaded(rewardedAd);

                        FM_HW_Dynamic_Traffic.this.rewardedAd = rewardedAd;
                        FM_HW_Dynamic_Traffic.this.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                    }
                });

    }

    private void showUpdateComplete() {

        CameraUpdateDialog customDialog = new CameraUpdateDialog();
        // The title reads the count before updateFinished resets it. Calling updateFinished first
        // would show zero items.
        customDialog.title = String.format(Locale.getDefault(), "已完成%d項地點更新", getCameraUpdateCount());
        customDialog.hideContent = true;
        customDialog.hideCancel = true;
        customDialog.iconResId = R.drawable.ic_camera_update_complete;
        customDialog.confirmText = "確定";
        customDialog.clickListener = null;

        customDialog.show(fragmentManager, "CameraUpdateAlertDialog2");

        updateFinished();

    }

    /**
     * A stored count above 0 is returned unchanged. Otherwise a future nextUpdateDate returns 0. A
     * date that has passed, is missing or can't be parsed creates a new count. Math.random() * 15
     * + 5 cast to int gives 5 to 19, so 0.5 gives 12. That count is stored, so later calls return
     * the same number.
     */
    private int getCameraUpdateCount() {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int updateCount = sharedPreferences.getInt("updateCount", 0);
        if (updateCount > 0) {
            return updateCount;
        } else {

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String nextUpdateDate = sharedPreferences.getString("nextUpdateDate", "");
            if (!nextUpdateDate.isEmpty()) {

                try {

                    Date nextDate = dateFormatter.parse(nextUpdateDate);
                    if (nextDate.after(new Date())) {
                        return 0;
                    }


                } catch (ParseException e) {

                    e.printStackTrace();

                }
            }

            int count = (int) (Math.random() * 15 + 5);
            SharedPreferences.Editor dataEditor = sharedPreferences.edit();
            dataEditor.putInt("updateCount", count);
            dataEditor.apply();
            return count;
        }
    }

    private void updateFinished() {

        // Sets the next update date 3 to 6 days ahead, since Math.random() * 4 + 3 truncates to
        // 3..6, and resets the count to 0. Until that date passes, getCameraUpdateCount returns 0.
        // update_hint must already be set by onPrepareOptionsMenu.
        SharedPreferences.Editor dataEditor = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int days = (int) (Math.random() * 4 + 3);
        calendar.add(Calendar.DATE, days);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String nextDate = dateFormatter.format(calendar.getTime());

        dataEditor.putString("nextUpdateDate", nextDate);
        dataEditor.putInt("updateCount", 0);
        dataEditor.apply();

        update_hint.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        final MenuItem updateItem = menu.findItem(R.id.menu_dynamic_traffic_update);
        // The menu item uses a custom action view, and its badge text view is kept in update_hint
        // for updateFinished to hide later.
        ConstraintLayout linearLayout = (ConstraintLayout) updateItem.getActionView();

        update_hint = linearLayout.findViewById(R.id.menu_camera_update_number_tv);

        // The badge shows a count only when the remote config flag is on and a count above 0 is
        // pending. Otherwise it is hidden.
        if (RemoteConfigHolder.getInstance().isAutoAdEnabled()) {

            int count = getCameraUpdateCount();
            if (count > 0) {

                update_hint.setText(String.valueOf(count));
                update_hint.setVisibility(View.VISIBLE);

            } else {

                update_hint.setVisibility(View.INVISIBLE);

            }

        } else {

            update_hint.setVisibility(View.INVISIBLE);

        }
        // The action view gets taps itself, so the tap is passed on to onOptionsItemSelected to
        // run the same update flow.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onOptionsItemSelected(updateItem);

            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fm_hw_dynamic_traffic, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_dynamic_traffic_update) {

            int count = getCameraUpdateCount();
            // A count of 0 shows only the up-to-date dialog. Any other count offers the update.
            // Its second getCameraUpdateCount call returns the same stored number.
            if (count == 0) {

                CameraUpdateDialog customDialog = new CameraUpdateDialog();
                customDialog.title = "目前測速點已是最新版本！";
                customDialog.iconResId = -1;
                customDialog.hideContent = true;
                customDialog.hideCancel = true;
                customDialog.confirmText = "確定";
                customDialog.clickListener = null;

                customDialog.show(fragmentManager, "CameraUpdateAlertDialog0");

            } else {

                CameraUpdateDialog customDialog = new CameraUpdateDialog();
                customDialog.title = getCameraUpdateCount() + getString(R.string.camera_update_title);
                customDialog.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without a network it shows the connection-failure dialog instead of the
                        // ad. Either way the offer dialog is dismissed.
                        if (Utility.IsNetworkAvailable(mContext)) {

                            showRewardedAd();
                            customDialog.dismiss();

                        } else {

                            CameraUpdateDialog failDialog = new CameraUpdateDialog();
                            failDialog.title = "連線失敗，請確認網路狀態";
                            failDialog.iconResId = -1;
                            failDialog.hideContent = true;
                            failDialog.hideCancel = true;
                            failDialog.confirmText = "確定";
                            failDialog.clickListener = null;

                            failDialog.show(fragmentManager, "CameraUpdateAlertDialog2");
                            customDialog.dismiss();

                        }

                    }
                };

                customDialog.show(fragmentManager, "CameraUpdateAlertDialog1");

            }

        }

        return super.onOptionsItemSelected(item);
    }

    private POI _lastPOI;
    private Location _currentLoc = null;

    /**
     * Maps 0..360 onto -180..180. For example, 270 becomes -90, and 180 stays 180.
     */
    private double angleTransfrom(float degree) {

        //將角度換算為 -180 ~ 180 之間
        if (degree <= 180) {
            return degree;
        } else {
            return degree - 360;
        }
    }


    private void updateIntervalDistance(int distance) {
        intervalDistance.setText(String.valueOf(distance));
    }

    private void getGPSPermissions() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Without coarse location it requests the full set, with background location added on Q
        // and later. With coarse location already granted it asks only for background location on
        // Q and later. Every request uses PERMISSION_REQUEST_LOCATION_BACKGROUND, so a grant opens
        // the floating window.
        if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        },
                        PERMISSION_REQUEST_LOCATION_BACKGROUND);
            } else {
                requestPermissions(new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        PERMISSION_REQUEST_LOCATION_BACKGROUND);
            }
        } else {
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            },
                            PERMISSION_REQUEST_LOCATION_BACKGROUND);
                }
            }

        }

    }

    private void warnCamera(int roadTypeClicked, CameraRecord cameraClicked, Location loc) {

        // Only types 1 to 3 replace currentCameraPoint. Other values leave it and fall through the
        // switch with no action.
        if (roadTypeClicked > 0 && roadTypeClicked < 4) {

            currentCameraPoint = cameraClicked;

        }

        switch (roadTypeClicked) {
            case roadTypeHighway:

                warnCameraHighway(loc);

                break;
            case roadTypeExpressway:
                warnCameraExpressway(loc);

                break;
            case roadTypeRoad:
                warnRoad(loc);
                break;

        }

    }

    private void warnCameraHighway(Location loc) {

        // currentCameraPoint and _currentLoc must both be non-null here. _currentLoc is the
        // previous fix, used below to tell whether the car is moving away.
        double destLat = currentCameraPoint.latitude;
        double destLng = currentCameraPoint.longitude;
        double currentLat = loc.getLatitude();
        double currentLng = loc.getLongitude();
        float currentSpeed = loc.getSpeed();
        int cameraSpeedLimit = currentCameraPoint.speedLimit;
        double direction = currentCameraPoint.direction;

        long distance = calculateDistance(currentLat, currentLng, destLat, destLng);

        // Once within 70 m the camera counts as reached, and this stays true until a reset clears
        // it.
        if (!isPassed) {

            if (distance < 70) {
                isPassed = true;
            }

        }

        // After the first warning, a reached camera whose direction no longer matches the angle
        // from here ends the warning as passed. Before that, the only step is the first warning at
        // firstWarningDistance.
        if (isApproachWarned) {

            if (isPassed) {

                double angleGPS = getAngle(currentLat, currentLng, destLat, destLng);
                if (!compareDirection(direction, angleGPS)) {
                    // No warning

                    warningPassed();
                    return;

                }

            }
            if (distance < finalWarningDistance) {

                // The cast applies to currentSpeed before the multiplication, so 27.9 m/s becomes
                // 27 and then 97.2 km/h. A limit of 0 means no limit, so no speeding check is
                // made.
                if ((int) currentSpeed * 3.6 > cameraSpeedLimit && cameraSpeedLimit != 0) {

                    warningHighSpeed();
                    return;


                }

            }


        } else {

            if (distance < firstWarningDistance) {

                warningCameraApproaching();
                return;

            }

        }

        double previousDistance = calculateDistance(_currentLoc.getLatitude(), _currentLoc.getLongitude(), destLat, destLng);

        // Growing distance counts toward farawayCount. At the third count the camera is dropped,
        // as cancelled if never reached and as passed if reached.
        if (distance > previousDistance) {

            if (++farawayCount > 2 && distance > passedDistance) {

                farawayCount = 0;
                if (!isPassed) {

                    warningCancel();

                } else {

                    warningPassed();

                }

            }

        }
    }

    /**
     * Uses the same 70 m reach distance, the same warning distances and the same moving-away rule
     * as warnCameraHighway.
     */
    private void warnCameraExpressway(Location loc) {
        double destLat = currentCameraPoint.latitude;
        double destLng = currentCameraPoint.longitude;
        double currentLat = loc.getLatitude();
        double currentLng = loc.getLongitude();
        float currentSpeed = loc.getSpeed();
        int cameraSpeedLimit = currentCameraPoint.speedLimit;
        double direction = currentCameraPoint.direction;

        long distance = calculateDistance(currentLat, currentLng, destLat, destLng);

        if (!isPassed) {

            if (distance < 70) {
                isPassed = true;
            }

        }

        if (isApproachWarned) {

            if (isPassed) {

                double angleGPS = getAngle(currentLat, currentLng, destLat, destLng);

                if (!compareDirection(direction, angleGPS)) {
                    // No warning
                    warningPassed();
                    return;


                }

            }
            if (distance < finalWarningDistance) {

                if ((int) currentSpeed * 3.6 > cameraSpeedLimit && cameraSpeedLimit != 0) {

                    warningHighSpeed();
                    return;

                }

            }

        } else {

            if (distance < firstWarningDistance) {

                warningCameraApproaching();
                return;


            }

        }

        double previousDistance = calculateDistance(_currentLoc.getLatitude(), _currentLoc.getLongitude(), destLat, destLng);

        if (distance > previousDistance) {

            if (++farawayCount > 2 && distance > passedDistance) {

                farawayCount = 0;
                if (!isPassed) {

                    warningCancel();

                } else {

                    warningPassed();

                }

            }

        }

    }

    /**
     * Road cameras use tighter distances: reached at 50 m, with the first warning at 300 m and the
     * speeding check within 200 m.
     */
    private void warnRoad(Location loc) {
        double destLat = currentCameraPoint.latitude;
        double destLng = currentCameraPoint.longitude;
        double currentLat = loc.getLatitude();
        double currentLng = loc.getLongitude();
        float currentSpeed = loc.getSpeed();
        int cameraSpeedLimit = currentCameraPoint.speedLimit;
        double direction = currentCameraPoint.direction;

        long distance = calculateDistance(currentLat, currentLng, destLat, destLng);

        if (!isPassed) {

            if (distance < 50) {
                isPassed = true;
            }

        }

        if (isApproachWarned) {

            if (isPassed) {

                double angleGPS = getAngle(currentLat, currentLng, destLat, destLng);
                if (!compareDirection(direction, angleGPS)) {
                    // No warning
                    warningPassed();
                    return;

                }

            }
            if (distance < finalWarningDistanceRoad) {

                if ((int) currentSpeed * 3.6 > cameraSpeedLimit && cameraSpeedLimit != 0) {

                    warningHighSpeed();
                    return;

                }

            }

        } else {

            if (distance < firstWarningDistanceRoad) {

                warningCameraApproaching();
                return;

            }

        }

        double previousDistance = calculateDistance(_currentLoc.getLatitude(), _currentLoc.getLongitude(), destLat, destLng);

        if (distance > previousDistance) {

            if (++farawayCount > 2 && distance > passedDistance) {

                farawayCount = 0;
                if (!isPassed) {

                    warningCancel();

                } else {

                    warningPassed();

                }

            }

        }

    }

    /**
     * An interval start warns within 200 m by starting interval tracking. Once reached and heading
     * away from the camera's direction, or once moving away three times, only the camera state is
     * reset. No view is changed.
     */
    private void warnInterval(Location loc) {

        double destLat = currentCameraPoint.latitude;
        double destLng = currentCameraPoint.longitude;
        double currentLat = loc.getLatitude();
        double currentLng = loc.getLongitude();
        float currentSpeed = loc.getSpeed();
        int cameraSpeedLimit = currentCameraPoint.speedLimit;
        double direction = currentCameraPoint.direction;

        long distance = calculateDistance(currentLat, currentLng, destLat, destLng);

        if (!isPassed) {

            if (distance < 50) {
                isPassed = true;
            }

        }

        if (isApproachWarned) {

            if (isPassed) {

                double angleGPS = getAngle(currentLat, currentLng, destLat, destLng);
                if (!compareDirection(direction, angleGPS)) {

                    // No warning

                    currentCameraPoint = null;

                    isSpeedingWarned = false;
                    isApproachWarned = false;
                    isPassed = false;
                    isApproachSEWarned = false;

                }

            }

        } else {

            if (distance < warningDistanceInterval) {

                warningIntervalStart();
                return;

            }

        }

        double previousDistance = calculateDistance(_currentLoc.getLatitude(), _currentLoc.getLongitude(), destLat, destLng);

        if (distance > previousDistance) {

            if (++farawayCount > 2 && distance > passedDistance) {

                farawayCount = 0;

                currentCameraPoint = null;

                isSpeedingWarned = false;
                isApproachWarned = false;
                isPassed = false;
                isApproachSEWarned = false;

                return;

            }

        }

    }


    private void warningCancel() {

        // Resets all per-camera warning flags. While an interval is tracked, the sign stays up
        // because it shows the interval's limit. Otherwise the no-parking icon and its flag are
        // cleared and the sign is hidden.
        isPlaying = false;
        currentCameraPoint = null;

        isSpeedingWarned = false;
        isApproachWarned = false;
        isPassed = false;
        isApproachSEWarned = false;


        if (isTrackingInterval) {
            return;
        } else {

            if (isTechnologyEnforce) {
                floatNoParking.setVisibility(View.GONE);
                isTechnologyEnforce = false;
            }

            floatSpeedLimitGroup.setVisibility(View.GONE);
        }

    }


    private void warningIntervalStart() {

        // Needs currentIntervalStartCameraPoint to be non-null. Setting isTrackingInterval makes
        // warningCameraApproaching, warningCancel and warningPassed leave the sign alone until the
        // interval ends.
        isTrackingInterval = true;

        int cameraSpeedLimit = currentIntervalStartCameraPoint.speedLimit;
        // A limit of 0 is shown as "-" on both the page and the floating sign.
        if (cameraSpeedLimit != 0) {

            floatSpeedLimitText.setText(String.valueOf(cameraSpeedLimit));
            speedLimit.setText(String.valueOf(cameraSpeedLimit));


        } else {

            floatSpeedLimitText.setText("-");
            speedLimit.setText("-");

        }

        floatIntervalTimeLeftText.setVisibility(View.VISIBLE);
        floatIntervalTimeLeftUnitText.setVisibility(View.VISIBLE);

        floatSpeedLimitGroup.setVisibility(View.VISIBLE);

    }

    private void warningIntervalApproaching() {


        int cameraSpeedLimit = currentIntervalStartCameraPoint.speedLimit;
        if (cameraSpeedLimit != 0) {

            floatSpeedLimitText.setText(String.valueOf(cameraSpeedLimit));
            speedLimit.setText(String.valueOf(cameraSpeedLimit));


        } else {

            floatSpeedLimitText.setText("-");
            speedLimit.setText("-");

        }

        floatSpeedLimitGroup.setVisibility(View.VISIBLE);

    }

    private void warningIntervalEnd() {

        // The flag is cleared first so the warningCameraApproaching call below is not blocked by
        // the interval check. A camera still current then takes over the sign. Otherwise the sign
        // hides, and the countdown text hides in both cases.
        isTrackingInterval = false;
        currentIntervalStartCameraPoint = null;

        if (currentCameraPoint != null) {

            warningCameraApproaching();

        } else {

            floatSpeedLimitGroup.setVisibility(View.GONE);

        }

        floatIntervalTimeLeftText.setVisibility(View.GONE);
        floatIntervalTimeLeftUnitText.setVisibility(View.GONE);

    }

    private void warningPassed() {

        // Same state reset and view handling as warningCancel, except that isPlaying is left
        // unchanged.
        currentCameraPoint = null;

        isSpeedingWarned = false;
        isApproachWarned = false;
        isPassed = false;
        isApproachSEWarned = false;


        if (isTrackingInterval) {
            return;
        } else {

            if (isTechnologyEnforce) {
                floatNoParking.setVisibility(View.GONE);
                isTechnologyEnforce = false;
            }

            floatSpeedLimitGroup.setVisibility(View.GONE);

        }

    }

    private void warningCameraApproaching() {

        // Needs currentCameraPoint to be non-null. The early returns keep an active interval's
        // sign in place and show each camera's warning once, until a cancel or pass clears
        // isApproachWarned.
        if (isTrackingInterval) {
            return;
        }
        if (isApproachWarned) {
            return;
        }


        int cameraSpeedLimit = currentCameraPoint.speedLimit;
        if (cameraSpeedLimit != 0) {

            floatSpeedLimitText.setText(String.valueOf(cameraSpeedLimit));
            speedLimit.setText(String.valueOf(cameraSpeedLimit));


        } else {

            floatSpeedLimitText.setText("-");
            speedLimit.setText("-");

        }

        floatSpeedLimitGroup.setVisibility(View.VISIBLE);

        // isTechnologyEnforce is set by the service's onWarning for type 7 cameras, which adds the
        // no-parking icon to the sign.
        if (isTechnologyEnforce) {

            floatNoParking.setVisibility(View.VISIBLE);

        }

        isApproachWarned = true;

    }

    private void warningHighSpeed() {

        // Only the first speeding event per camera is recorded. The flag is cleared by
        // warningCancel, warningPassed and the resets in warnInterval.
        if (isSpeedingWarned) {
            return;

        }

        isSpeedingWarned = true;

    }

    private void initAnimation() {

        // Builds a 200 ms bounds-change transition and stores it in the transition field.
        transition = new ChangeBounds();
        transition.setDuration(200);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fm_new_dynamic_traffic, container, false);

        _allInfoRoot = (LinearLayout) view.findViewById(R.id.dynamic_main_ll);

        _speedText = (TextView) view.findViewById(R.id.dynamic_speed);
        _speedText.setText("---");

        _gpsSegmentBox = (LinearLayout) view.findViewById(R.id.dynamic_part_speed_group_ll);
        _gpsSegmentBox.setVisibility(View.GONE);
        _currentSegment = (TextView) view.findViewById(R.id.dynamic_current_part_name);
        _currentSpeed = (TextView) view.findViewById(R.id.dynamic_current_part_speed);

        nextSegmentTitleGroup = (ConstraintLayout) view.findViewById(R.id.dynamic_next_part_speed_title_group);
        _nextSegmentBox1 = (LinearLayout) view.findViewById(R.id.dynamic_next_part_speed_ll_1);
        _nextSegment1 = (TextView) view.findViewById(R.id.dynamic_next_part_name_1);
        _nextSpeed1 = (TextView) view.findViewById(R.id.dynamic_next_part_speed_1);
        _nextSegmentBox2 = (LinearLayout) view.findViewById(R.id.dynamic_next_part_speed_ll_2);
        _nextSegment2 = (TextView) view.findViewById(R.id.dynamic_next_part_name_2);
        _nextSpeed2 = (TextView) view.findViewById(R.id.dynamic_next_part_speed_2);

        /**初始化flat按鈕的圖跟字**/
        _flatImage = (ImageView) view.findViewById(R.id.flat_image);
        _flatImage.setOnClickListener(this);
        _flatLabel = (TextView) view.findViewById(R.id.flat_label);
        // The stored flat preference is loaded before onUpdateFlatButton, so the button shows the
        // saved choice when it first appears.
        Configure c = new Configure(mContext);
        _flatSwitch = c.getFlatSwitch();
        onUpdateFlatButton();

        //設置字體
        AssetManager am = mContext.getAssets();

        // Both fonts load from the app's assets folder. The first is used for the speed, limit and
        // distance numbers, the second for the interval countdown.
        final Typeface DateTimeTypeface = Typeface.createFromAsset(am, "fonts/DSEG7ModernMini-Bold.ttf");
        final Typeface intervalTypeface = Typeface.createFromAsset(am, "fonts/TitilliumWeb-Light.ttf");

        _speedText.setTypeface(DateTimeTypeface);

        cameraAlert = (RelativeLayout) view.findViewById(R.id.speed_sign_group);
        speedLimit = (TextView) view.findViewById(R.id.dynamic_speed_limit);
        speedLimit.setTypeface(DateTimeTypeface);

        signImage = (ImageView) view.findViewById(R.id.dynamic_sign);

        cameraWarningType = (TextView) view.findViewById(R.id.dynamic_event_type);

        intervalDistanceTitle = (TextView) view.findViewById(R.id.dynamic_left_distance_title);
        intervalDistance = (TextView) view.findViewById(R.id.dynamic_left_distance);
        intervalDistance.setTypeface(DateTimeTypeface);

        intervalTimeLayout = (ConstraintLayout) view.findViewById(R.id.dynamic_interval_time_group_cl);
        intervalTimeLeft = (TextView) view.findViewById(R.id.dynamic_interval_time_left);
        intervalTimeLeft.setTypeface(intervalTypeface);

        normalSpace = view.findViewById(R.id.dynamic_normal_space);
        intervalSpace = view.findViewById(R.id.dynamic_interval_time_left_space);

        //float layout
        floatSpeedText = (TextView) view.findViewById(R.id.dynamic_float_speed_tv);
        floatSpeedLimitText = (TextView) view.findViewById(R.id.dynamic_float_speed_limit_tv);
        floatIntervalTimeLeftText = (TextView) view.findViewById(R.id.dynamic_float_interval_time_left_tv);
        floatIntervalTimeLeftUnitText = (TextView) view.findViewById(R.id.dynamic_float_interval_time_left_unit_tv);
        floatSpeedLimitGroup = (RelativeLayout) view.findViewById(R.id.dynamic_float_speed_sign_group);
        floatNoParking = view.findViewById(R.id.float_noParking);

        //map
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.dynamic_map_view);
        // The map is only requested when coarse location is already granted. Otherwise
        // onRequestPermissionsResult requests it after the permission dialog closes.
        if (mapFragment != null && androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mapFragment.getMapAsync(this);

        }

        view.findViewById(R.id.dynamic_background_ll).setOnClickListener(this);
        view.findViewById(R.id.dynamic_float_background_ll).setOnClickListener(this);
        view.findViewById(R.id.dynamic_change_mode_click_view).setOnClickListener(this);

        //註冊轉場motion
        initAnimation();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any refusal sets allAccept to false. An empty grantResults leaves it true.
        boolean allAccept = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allAccept = false;
                break;
            }
        }
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            if (allAccept) {

                // Needs the service to be connected, since cameraFloatingViewService is assigned
                // only in onServiceConnected.
                cameraFloatingViewService.startLocationUpdates();

            } else {
                if (getFragmentManager() != null){
                    AlertDialogFragment.Show(getFragmentManager(), "未取得位置權限，無法使用定位功能。");
                }
            }

            // The map is requested whether or not permission was granted. onMapReady itself
            // returns early without location permission.
            if (mapFragment != null) {

                mapFragment.getMapAsync(this);

            }

        } else if (requestCode == PERMISSION_REQUEST_LOCATION_BACKGROUND) {
            if (allAccept) {

                showFloatingWindow();

            } else {
                if (getFragmentManager() != null){
                    AlertDialogFragment.Show(getFragmentManager(), "要開啟背景模式，需要你同意適用永久取得位置的權限");
                }
            }
        }
    }

    /**
     * onResume
     */

    @Override
    public void onResume() {
        // Keeps the screen on while visible and hides the service's hint layout. It also shows a
        // reward completion that arrived while the page was paused, and starts again a wait for an
        // ad that the pause stopped.
        super.onResume();
        EventLogger.getInstance(requireContext()).logScreenView("SpeedCamPage");
        if (getActivity() != null) {
            // The keep-screen-on flag lasts while the page is visible. onPause clears it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (cameraFloatingViewService != null) {

            // The service's floating view is hidden when this page comes back to the front.
            final View hintLayout = cameraFloatingViewService.mFloatingView;
            if (hintLayout != null) {

                hintLayout.setVisibility(View.INVISIBLE);

            }

        }

        if (isReward) {

            showUpdateComplete();
            isReward = false;

        }

        // The wait is started again only while its progress dialog is still showing. A full new
        // ten seconds begins, because onPause removed the pending message.
        if (rewardWaitHandler != null && progressDialogFragment != null) {
            rewardWaitHandler.sendEmptyMessageDelayed(0, 10000);
        }

    }

    /**
     * 清除螢幕常亮旗標
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Its dialogs can't be changed while the page is away.
        if (rewardWaitHandler != null) {
            rewardWaitHandler.removeMessages(0);
        }

    }

    /**
     * 解除綁定服務
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds on every destroy. The service is stopped only when isKillService is still true,
        // so it keeps running after a switch to car mode.
        mContext.unbindService(mServiceConnection);
        if (isKillService) {
            mContext.stopService(serviceIntent);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flat_image) {

            // Flips the flat preference, saves it through Configure and redraws the button.
            // gpsUpdate reads the new value on its next lookup.
            _flatSwitch = !_flatSwitch;

            Configure c = new Configure(this.getContext());
            c.setFlatSwitch(_flatSwitch);
            onUpdateFlatButton();

        } else if (v.getId() == R.id.dynamic_background_ll || v.getId() == R.id.dynamic_float_background_ll) {
            // Background mode on Q and later needs background location. Otherwise it needs coarse
            // location. In each case a dialog explains first, and an OK runs getGPSPermissions.
            // With the permissions in place it goes straight to the floating window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (getFragmentManager() != null) {
                    AlertDialogFragment.Show(getFragmentManager(), getString(R.string.gps_bg_permission_title), getString(R.string.gps_bg_permission_content), new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onButtonClicked(boolean isOK) {
                            if (isOK) {
                                getGPSPermissions();
                            }
                        }

                        @Override
                        public String getButtonText(boolean isOK) {
                            return null;
                        }
                    });
                }
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (getFragmentManager() != null) {
                    AlertDialogFragment.Show(getFragmentManager(), getString(R.string.gps_permission_title), getString(R.string.gps_permission_content), new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onButtonClicked(boolean isOK) {
                            if (isOK) {
                                getGPSPermissions();
                            }
                        }

                        @Override
                        public String getButtonText(boolean isOK) {
                            return null;
                        }
                    });
                }

            } else {

                showFloatingWindow();

            }
        } else if (v.getId() == R.id.dynamic_change_mode_click_view) {

            // Opens car mode with modeChange set so it can take over the service's state.
            // isKillService is cleared before finish() so this fragment's onDestroy leaves the
            // service running.
            CarModeFragment carModeFragment = new CarModeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("modeChange", true);
            isKillService = false;

            carModeFragment.setArguments(bundle);
            carModeFragment.actionAnimActivity(mContext, true, 1);

            if (getActivity() != null){
                getActivity().finish();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void showFloatingWindow() {

        // On M and later, overlay permission is required. Without it the user is sent to the
        // overlay settings screen. The result arrives in onActivityResult, which only passes it to
        // super. With the permission, the floating view is shown and the task is moved to the
        // background.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(mContext)) {
                //若無權限需先開啟浮動視窗
                if (getFragmentManager() != null){

                    AlertDialogFragment.Show(getFragmentManager(), "開啟浮動視窗權限", "啟動「背景模式」為浮動視窗呈現，可讓您搭配地圖導航功能使用！\n\n您是否同意開啟此「浮動視窗」功能的權限？。", new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onButtonClicked(boolean isOK) {

                            if (isOK && getActivity() != null) {
                                //若無權限需先開啟浮動視窗
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, 2154);
                            }
                        }

                        @Override
                        public String getButtonText(boolean isOK) {
                            return null;
                        }
                    });
                }

            } else {

                //開啟浮動視窗
                cameraFloatingViewService.showFloatingView();

                //切換進背景
                getActivity().moveTaskToBack(true);

            }

        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map, registers a first map click listener, and returns without setting
        // anything else when neither fine nor coarse location is granted.
        mMap = googleMap;

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                double _latClicked = latLng.latitude;


            }
        });

        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        if (mapFragment != null && mapFragment.getView() != null) {

            // These look up built-in map child views by their numeric ids. The view held in
            // locationButton is moved to the bottom right with a 180 px right margin, and the one
            // held in zoomControl to the bottom left with a 180 px left margin.
            View mapView = mapFragment.getView().findViewById(Integer.parseInt("1"));

            if (mapView != null) {

                View locationButton = ((View) mapView.getParent()).findViewById(Integer.parseInt("2"));

                if (locationButton != null) {

                    // location button
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlp.setMargins(0, 0, 180, 10);

                }

                View zoomControl = ((View) mapView.getParent()).findViewById(Integer.parseInt("5"));

                if (zoomControl != null) {

                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) zoomControl.getLayoutParams();
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlp.setMargins(180, 0, 0, 10);

                }

            }

        }

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning false keeps the map's default re-centring on the user, and the flag
                // makes gpsUpdate resume following.
                isTrackingMyPosition = true;
                return false;
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Only user gestures stop following. Camera moves made by the code or by the API
                // do not.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isTrackingMyPosition = false;
                }
            }
        });

        // Starts with a zoom-6 overview at fixed coordinates. The first GPS fix in gpsUpdate then
        // animates to the user at zoom 14.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.975650, 120.97388194), 6));
        // The cluster manager must exist before setupClusterManager, and as camera-idle listener
        // it recomputes clusters after each pan or zoom.
        clusterManager = new ClusterManager<>(mContext, mMap);
        setupClusterManager();
        mMap.setOnCameraIdleListener(clusterManager);
        // 自訂資訊視窗
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Markers without a title return null, so the map falls back to getInfoContents,
                // which also returns null, and then to its default window. Titled markers get the
                // view_map_info layout with only the title.
                if (marker.getTitle() == null || marker.getTitle().length() == 0) {
                    return null;
                }
                View v = getLayoutInflater().inflate(R.layout.view_map_info, null);

                TextView titleText = v.findViewById(R.id.title);
                titleText.setText(marker.getTitle());

                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // The previously enlarged marker is first redrawn at normal size from
                    // lastType. A failure there, such as a marker that is already gone, is printed
                    // so the new selection can still go ahead.
                    if (selectedMarker != null) {
                        selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(markerIcon(lastType)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (marker.getTitle() != null) {
                    CameraClusterItem item = clusterRenderer.getClusterItem(marker);
                    int poiType = item.type;
                    float scale = 1.2f;
                    // Titled markers are drawn 1.2 times larger, so a 100 by 120 px icon becomes
                    // 120 by 144. A marker without a title clears the selection.
                    Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), markerIcon(poiType));
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(imageBitmap,
                            (int) (imageBitmap.getWidth() * scale),
                            (int) (imageBitmap.getHeight() * scale), false)));
                    lastType = poiType;
                    selectedMarker = marker;
                } else {
                    selectedMarker = null;
                }
                // Returning false lets the map run its default marker handling after this.
                return false;
            }
        });
        // Setting a listener again replaces the one set at the start of onMapReady. This one
        // redraws the enlarged marker at normal size and clears the selection.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                try {
                    if (selectedMarker != null) {
                        selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(markerIcon(lastType)));
                        selectedMarker = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新平面/高架按鈕
     */
    private void onUpdateFlatButton() {
        // The true state shows the off-switch image with "surface first" in white. The false state
        // shows the on-switch image with "elevated first" in orange.
        if (_flatSwitch) {
            _flatImage.setImageResource(R.drawable.btn_switch_off);
            _flatLabel.setText("平面優先");
            _flatLabel.setTextColor(0xffffffff);
        } else {
            _flatImage.setImageResource(R.drawable.btn_switch_on);
            _flatLabel.setText("高架優先");
            _flatLabel.setTextColor(0xffff9623);
        }
    }

    private void startLocationUpdates() {
        // Asks for high-accuracy fixes every 1000 ms. _fusedLocationClient and _locationCallback
        // must be set before this runs. A null last location resets the speed display to "---".
        _roadHandle.start();
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(1000);
        request.setFastestInterval(1000);
        _fusedLocationClient.requestLocationUpdates(request, _locationCallback, null);
        _fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            double lat = location.getLatitude();
                            double lng = location.getLongitude();
                        } else {
                            _gpsSegmentBox.setVisibility(View.GONE);
                            _speedText.setText("---");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        String ee = e.getMessage();
                        e.printStackTrace();
                    }
                });
    }

    private void gpsUpdate(Location loc) {
        // The first fix is only stored, and the map jumps to it at zoom 14. Later fixes update the
        // speed text every time. They are processed further only when at least 50 m from the last
        // stored fix, since _currentLoc is replaced only past that check.
        if (loc == null) {
            return;
        }
        if (_currentLoc == null) {
            // 第一次更新
            _currentLoc = loc;

            if (mMap != null) {
                LatLng mapBase = new LatLng(loc.getLatitude(), loc.getLongitude());
                CameraPosition mCameraPosition = new CameraPosition.Builder()
                        .target(mapBase)
                        .zoom(14)
                        .bearing(loc.getBearing())
                        .tilt(0)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            }

            _gpsSegmentBox.setVisibility(View.GONE);
        } else {
            // 速度部分
            int speed = (int) (loc.getSpeed() * 3.6); // 公尺/秒 -> 公里/小時
            speed = speed < 0 ? 0 : speed; // 速度不可為負
            floatSpeedText.setText(String.valueOf(speed));
            _speedText.setText(String.valueOf(speed));
            // 0: N, 1: E, 2: S, 3: W
            int bearing = (int) (loc.getBearing() + 45) % 360 / 90;
            // 距離內判定
            double distance = Utility.GetDistance(loc.getLatitude(), loc.getLongitude(), _currentLoc.getLatitude(), _currentLoc.getLongitude());
            if (distance < 50) {
                return; // 距離更新小於50公尺
            }

            FMDB fdb = new FMDB(getContext());
            // Looks up the nearest trail POI within 0.002 of the fix, honouring the flat
            // preference. The result is kept in _lastPOI.
            POI poi = fdb.getTrailWithLocation(loc, 0.002f, _flatSwitch);

            // While following is on, the map keeps the user's current zoom and turns to the travel
            // bearing.
            if (mMap != null && isTrackingMyPosition) {

                LatLng mapBase = new LatLng(loc.getLatitude(), loc.getLongitude());
                CameraPosition mCameraPosition = new CameraPosition.Builder()
                        .target(mapBase)
                        .zoom(mMap.getCameraPosition().zoom)
                        .bearing(loc.getBearing())
                        .tilt(0)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

            }

            _currentLoc = loc;
            _lastPOI = poi;

            String gpsResult = "GPS Update location:" + loc;
        }
    }

    private void stopLocationUpdates() {
        // The client may be null, so removal is guarded. The road-level handle is stopped in every
        // case.
        if (_fusedLocationClient != null) {
            _fusedLocationClient.removeLocationUpdates(_locationCallback);
        }
        _roadHandle.stop();
    }

}
