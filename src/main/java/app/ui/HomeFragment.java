/*
 * Drives the app's home dashboard. It shows the selected car's balance from the local database, a
 * flipping ticker of gas prices, server ads and a native ad, a list of news articles, weather for
 * the device's location, and a grid of entry points to other screens. refreshData starts
 * GasPriceTask, ArticleTask and AdTask and asks the bound PostService to refresh the account.
 * Their results come back through onPostExecute and remoteCallback, which call updateDashboardView
 * or refreshAutoScroll to redraw from the fragment's fields. Location fixes flow through
 * resolveAddress and loadWeather into WeatherTask and then updateWeatherView. The loading flags on
 * the fragment keep a second copy of a task from starting, and several click handlers depend on
 * the ticker's child order: three gas rows first, then server ads, then the native ad.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.Launcher;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fragments.FM_HW_Dynamic_Traffic;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.data.ExtendedCarAccount;
import app.data.RegionList;
import app.data.WeatherForecast;
import app.dialog.CarEditDialog;
import app.dialog.PrescribedFeeDialog;
import app.etc.sync.BaseAsyncTask;
import app.etc.sync.EventLogger;
import app.etc.sync.GasPriceFetchTask;
import app.etc.sync.RemoteConfigHolder;
import app.model.CarSettings;
import app.model.GasPriceInfo;
import app.overlay.IPostService;
import app.overlay.IPostServiceCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view in the layout by switching on the view id. The gesture
 * methods are driven only by the GestureDetector attached to the ticker flipper, so taps and
 * flings on the ticker are handled there and not in onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Each field holds the latest instance of its task. refreshData replaces an instance only when
     * it is null or has FINISHED, so a running fetch is never started twice.
     */
    public GasPriceTask gasPriceTask = null;
    public ArticleTask articleTask = null;
    public AdTask adTask = null;
    /**
     * Points to the AdTask whose arrays built the ad views now in the ticker. It is set only when
     * that task succeeds, so a tap resolves its ad id against the same arrays even while a newer
     * adTask is still loading.
     */
    private AdTask shownAdTask = null;
    public WeatherTask weatherTask = null;
    /**
     * Built on the main looper in onCreate. Binder callbacks post their UI work through it.
     */
    public Handler mainHandler;
    /**
     * Makes the first service connection call refreshData only once for the life of this fragment
     * instance.
     */
    public boolean dashboardLoaded = false;

    /**
     * The gas, article and ad flags are set by each task's showDialog and cleared by its
     * dismissDialog. accountLoading is true from when refreshData asks the service to refresh
     * until remoteCallback reports a status; while it is true, tapping the car header only shows a
     * wait toast.
     */
    public boolean gasLoading = false;
    public boolean accountLoading = false;
    public boolean articleLoading = false;
    public boolean adLoading = false;
    /**
     * loadNativeAds returns early if either flag is set. The first ad loader's callbacks clear
     * nativeAdFirstLoading and the second loader's callbacks clear nativeAdLoading, so a new pair
     * of requests can start only after both loaders have reported.
     */
    public boolean nativeAdLoading = false;
    public boolean nativeAdFirstLoading = false;
    public boolean weatherLoading = false;

    /**
     * The tasks write these counts on their background threads, and refreshNews and
     * AdTask.onPostExecute read them on the UI thread. refreshData resets articleCount to 0 before
     * a new ArticleTask, which hides the news section until data arrives.
     */
    public int adCount = 0;
    public int articleCount = 0;
    /**
     * These two lists are filled together by refreshNews, so the item at index i of
     * newsItemLayouts opens the URL at index i of articleUrls. onClick finds that index with
     * indexOf on the tapped view.
     */
    public List<String> articleUrls = new ArrayList<>();
    public List<View> newsItemLayouts = new ArrayList<>();

    public InterstitialAd interstitialAd;
    public FullScreenContentCallback fullScreenCallback;
    /**
     * Set when the car detail page is opened from the header. onResume shows the interstitial once
     * when the user comes back, then clears the flag.
     */
    public boolean pendingInterstitial = false;

    public NativeAd nativeAd;
    public NativeAdView nativeAdView;
    /**
     * The native ad that fills the last ticker slot. secondNativeAdReady means nativeAdViews
     * already holds its view, so later loads reuse that view instead of inflating another one.
     */
    public NativeAd secondNativeAd;
    public boolean secondNativeAdReady = false;

    //weather
    public String locality = null;
    /**
     * resolveAddress fills adminArea and locality from the geocoder. WeatherTask sets cityCode and
     * locationName. loadWeather compares these against the cached forecast to decide whether a new
     * fetch is needed.
     */
    public String adminArea = null;
    public String locationName = null;
    public String cityCode = null;

    //gps
    public boolean locationUpdating = false;
    /**
     * The most recent fix from the location callback. resolveAddress does nothing while it is
     * null.
     */
    public Location lastLocation = null;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Turned true only by a successful WeatherTask. The header image opens the weather page only
     * while it is true.
     */
    public boolean weatherReady = false;

    /**
     * Null until the PostService binding connects, and again after it disconnects. Every use
     * checks for null first.
     */
    public IPostService remoteService = null;

    /**
     * Started by refreshData and stopped in onDestroy. Its ready listener redraws the dashboard.
     */
    public RoadLevelHandle roadLevelHandle;

    /**
     * Captured in onAttach. onResume casts it to Activity to show the interstitial, so it must be
     * the hosting activity.
     */
    public Context appContext;

    public ImageView notificationIcon;
    public MenuItem messageLogItem;
    public TextView balanceText;
    public TextView carNumberText;
    public ImageView topBackground;
    public TextView weatherText;
    public TextView carHintText;
    public ImageView carNewHintIcon;
    public TextView functionTwoHint;
    public ImageView freewayIcon;

    public LinearLayout newsListLayout;
    public LinearLayout adContainer;

    //function
    public LinearLayout function1Layout;
    /**
     * onClick disables each entry when it is tapped and onResume enables them all again, so a
     * double tap cannot open the same screen twice while the first one starts.
     */
    public LinearLayout function2Layout;
    public LinearLayout function3Layout;
    public LinearLayout function4Layout;
    public LinearLayout function5Layout;
    public LinearLayout function6Layout;
    public LinearLayout function7Layout;
    public LinearLayout function8Layout;
    public ImageView function7NewIcon;
    public ImageView function8NewIcon;

    public TextView newsTitle;
    public LinearLayout newsLayout;

    //autoScrollTextView
    public ViewFlipper autoScrollFlipper;
    /**
     * The view lists and text lists are built in the same order as the flipper's children, so
     * onSingleTapUp can use the displayed child index on their concatenation. For example, with 3
     * gas rows, 2 ads and 1 native ad, child 4 maps to adTexts index 1.
     */
    public List<View> gasPriceViews;
    public List<View> adItemViews;
    public List<View> nativeAdViews;
    public List<String> gasPriceTexts;
    public List<String> adTexts;
    public List<String> nativeAdTexts;
    public GestureDetector gestureDetector;

    /**
     * Turns the binder into an IPostService, then does the rest on the main handler: it registers
     * the status callback, runs the first refresh, and reads whether the service is still working.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            remoteService = IPostService.PostServiceStub.asInterface(iBinder);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The callback is registered before refreshData calls setEnabled, so any
                        // status the service reports for that refresh reaches remoteCallback.
                        remoteService.registerCallback(remoteCallback);
                        //initialize info
                        Configure configure = new Configure(appContext);
                        CarSettings dashboard = configure.getDashboard();
                        if (!dashboardLoaded) {
                            dashboardLoaded = true;
                            refreshData(dashboard);
                        }
                        // Replaces the true that refreshData just set with the service's real
                        // running state, so an idle service does not leave the header blocked.
                        accountLoading = remoteService.isRunning();
                        updateFlags(dashboard);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is dropped. onDestroyView still unbinds, and refreshData skips
            // the service while this is null.
            remoteService = null;
        }
    };

    /**
     * Status code 1 is ignored. Code 2 is acted on only when its plate matches the dashboard car.
     * Every other code is accepted. An accepted status clears accountLoading and redraws on the
     * main handler, then starts a usage upload.
     */
    public IPostServiceCallback remoteCallback = new IPostServiceCallback.PostServiceCallbackStub() {
        @Override
        public void onStatusChanged(int code, String plate) {
            if (code != 1) {
                if (code == 2) {
                    Configure configure = new Configure(appContext);
                    // Example: with the dashboard showing car "AB-1234", a code-2 status for plate
                    // "CD-5678" returns here, so accountLoading stays true and no upload runs.
                    if (!plate.equals(new EtcDatabase(appContext).getCarSummary(configure.getDashboard().carId).plate))
                        return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        accountLoading = false;
                        Configure configure = new Configure(appContext);
                        CarSettings dashboardView = configure.getDashboard();
                        updateDashboardView(dashboardView);
                    }
                });
                // Runs on every accepted status, so each completed account refresh also re-uploads
                // the yearly totals of every stored car.
                UsageUploadTask usageUploadTask = new UsageUploadTask();
                usageUploadTask.execute();
            }
        }
    };

    /**
     * Reverse-geocodes lastLocation and keeps at most one result. The Geocoder call blocks until
     * it returns. When the list is empty or the call throws IOException, adminArea and locality
     * keep their previous values.
     */
    public static void resolveAddress(HomeFragment fm) {
        if (fm.lastLocation != null) {
            fm.lastLocation.getLongitude();
            fm.lastLocation.getLatitude();
            Geocoder geocoder = new Geocoder(fm.appContext, Locale.getDefault());
            try {
                List<Address> resultAddress = geocoder.getFromLocation(fm.lastLocation.getLatitude(), fm.lastLocation.getLongitude(), 1);
                if (!resultAddress.isEmpty()) {
                    Address address = resultAddress.get(0);
                    StringBuilder finalAddress = new StringBuilder("");

                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        finalAddress.append(address.getAddressLine(i));
                        finalAddress.append(" ");
                    }
                    // Uses the admin area when the geocoder supplies it and falls back to the
                    // sub-admin area otherwise. WeatherTask looks this name up in RegionList to
                    // choose the city it queries.
                    if (resultAddress.get(0).getAdminArea() != null)
                        fm.adminArea = resultAddress.get(0).getAdminArea();
                    else
                        fm.adminArea = resultAddress.get(0).getSubAdminArea();
                    fm.locality = resultAddress.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Saved before super.onAttach, so appContext is set before any later lifecycle method or
        // callback reads it.
        appContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getActivity().getApplication()).sendScreenView("Home page");

        // The handler and the default car selection are only set up when a context is available.
        Context context = getContext();
        if (context != null) {
            mainHandler = new Handler(context.getMainLooper());
            Configure configure = new Configure(context);
            //initial
            if (configure.isFirstLaunch()) {
                configure.setFirstLaunch(false);
                CarSettings dashboard = configure.getDashboard();
                ArrayList<ExtendedCarAccount> summaries = new EtcDatabase(appContext).getCarSummaries();
                if (summaries.size() > 0) {
                    dashboard.carId = summaries.get(0).id;
                    configure.setDashboard(dashboard);
                }
            } else {
                CarSettings dashboard = configure.getDashboard();
                ArrayList<ExtendedCarAccount> summaries = new EtcDatabase(appContext).getCarSummaries();
                if (summaries.size() > 0 && dashboard.carId == 0) {
                    dashboard.carId = summaries.get(0).id;
                    configure.setDashboard(dashboard);
                }
            }
            configure.getBalanceNotifyValue();

            // The listener redraws the dashboard from fresh settings each time the handle reports
            // new road data.
            roadLevelHandle = new RoadLevelHandle(context);
            roadLevelHandle.setOnRoadLevelHandleReadyListener(new RoadLevelHandle.OnRoadLevelHandleReadyListener() {
                @Override
                public void onUpdate() {
                    Configure configure = new Configure(appContext);
                    CarSettings dashboard = configure.getDashboard();
                    updateDashboardView(dashboard);
                }
            });
        }

        // The region table is parsed from assets/city.json into the static RegionList.instance at
        // most once per process. Lines are joined without line breaks, which JSON parsing does not
        // need. When parsing fails, instance stays null and the next onCreate tries again.
        if (RegionList.instance == null) {
            //region list
            InputStream is = getClass().getClassLoader().getResourceAsStream("assets/city.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufreader = new BufferedReader(isr);
            String line;
            StringBuilder R = new StringBuilder();
            try {
                while ((line = bufreader.readLine()) != null) {
                    R.append(line);
                }
                bufreader.close();
                isr.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject json1 = null;
            try {
                json1 = new JSONObject(R.toString());
                JSONObject json2 = json1.getJSONObject("Data");
                if (RegionList.instance == null)
                    RegionList.instance = new RegionList(json2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // At first creation no address is known yet, so loadWeather sees missing location names
        // and starts a WeatherTask, which falls back to the first city in RegionList.
        loadWeather();

        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Each fix replaces lastLocation, geocodes it and calls loadWeather. loadWeather skips the
        // network fetch when the cached forecast already matches the new area and locality.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                resolveAddress(HomeFragment.this);
                loadWeather();
            }
        };

        // The interstitial starts loading at creation. onResume shows it only when
        // pendingInterstitial is set and interstitialAd is non-null.
        fullScreenCallback = new InterstitialDismissCallback(this);

        InterstitialAd.load(appContext, "ca-app-pub-0000000000000000/0000000001", new AdRequest.Builder().build(),
                new MainAdLoadCallback(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that inflating it on repeated calls does not stack
        // duplicate items.
        menu.clear();
        inflater.inflate(R.menu.fm_dashboard, menu);

        // Kept so updateMessageIcon can give the toolbar item the same unread state as the header
        // icon.
        messageLogItem = menu.findItem(R.id.message_log);
        updateMessageIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.message_log:
                MessageLogFragment fragment = new MessageLogFragment();
                fragment.actionActivity(appContext);
                return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int version = Build.VERSION.SDK_INT;

        setHasOptionsMenu(true);
        hideTitle();
        View rootView = inflater.inflate(R.layout.fm_new_home, container, false);

        notificationIcon = (ImageView) rootView.findViewById(R.id.new_home_notification_iv);
        notificationIcon.setOnClickListener(this);

        topBackground = (ImageView) rootView.findViewById(R.id.new_home_top_bg_iv);
        weatherText = (TextView) rootView.findViewById(R.id.new_home_weather_tv);
        topBackground.setOnClickListener(this);

        carNumberText = (TextView) rootView.findViewById(R.id.new_home_car_number_tv);
        balanceText = (TextView) rootView.findViewById(R.id.new_home_balance_tv);
        carHintText = (TextView) rootView.findViewById(R.id.new_home_car_hint_tv);

        carNewHintIcon = (ImageView) rootView.findViewById(R.id.new_home_car_new_hint_tv);
        // Stays hidden until updateDashboardView decides from the car's pageIndex whether to show
        // it.
        carNewHintIcon.setVisibility(View.INVISIBLE);

        gestureDetector = new GestureDetector(this);

        autoScrollFlipper = rootView.findViewById(R.id.new_home_auto_scroll_text_vf);
        ArrayList<View> autoScrollViews = new ArrayList<>();
        HashMap<String, Object> autoScrollContent = new HashMap<>();

        gasPriceViews = new ArrayList<>();
        adItemViews = new ArrayList<>();
        nativeAdViews = new ArrayList<>();

        gasPriceTexts = new ArrayList<>();
        adTexts = new ArrayList<>();
        nativeAdTexts = new ArrayList<>();

        LinearLayout autoScrollPanel = rootView.findViewById(R.id.new_home_auto_scroll_container_ll);

        ConstraintLayout functionPanel = rootView.findViewById(R.id.new_home_function_ll);

        // The flipper advances every 2000 ms. A fling restarts that timer.
        autoScrollFlipper.setFlipInterval(2000);

        //create gasprice texts

        String[] gasPrices = new String[3];
        // The three rows start with "--" placeholders for the two brand price rows and the
        // next-week forecast row. updateDashboardView rewrites the same three flipper children
        // once stored gas info exists, and gasIcon follows the same order.
        int[] gasIcon = new int[3];
        gasPrices[0] = "95無鉛汽油 <font color='#7DC81E'>--</font> 98無鉛汽油 <font color='#7DC81E'>--</font>";
        gasPrices[1] = "95無鉛汽油 <font color='#7DC81E'>--</font> 98無鉛汽油 <font color='#7DC81E'>--</font>";
        gasPrices[2] = "下週預測 汽油<font color='#7DC81E'>--</font> 柴油<font color='#7DC81E'>--</font>";

        gasIcon[0] = R.drawable.ic_gas_brand_cpc_55dp;
        gasIcon[1] = R.drawable.ic_gas_brand_fpc_55dp;
        gasIcon[2] = R.drawable.ic_gasprice;

        gasPriceViews.clear();
        for (int i = 0; i < 3; i++) {
            View scrollText = inflater.inflate(R.layout.list_item_auto_scroll_content, autoScrollFlipper, false);
            TextView textView = scrollText.findViewById(R.id.list_item_auto_scroll_content_tv);
            // The Html.fromHtml overload that takes flags exists from API 24. Older devices use
            // the single-argument form.
            if (version >= Build.VERSION_CODES.N)
                textView.setText(Html.fromHtml(gasPrices[i], Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            else
                textView.setText(Html.fromHtml(gasPrices[i]), TextView.BufferType.SPANNABLE);
            // Only the plain text is kept. onSingleTapUp sends it as the analytics label of the
            // tapped row.
            gasPriceTexts.add(textView.getText().toString());
            ImageView imageView = scrollText.findViewById(R.id.list_tiem_auto_scroll_content_iv);
            imageView.setImageResource(gasIcon[i]);
            gasPriceViews.add(scrollText);
        }

        // The gas views must be in the flipper before updateDashboardView runs, because it writes
        // into children 0 to 2 with getChildAt.
        refreshAutoScroll();

        autoScrollFlipper.startFlipping();

        autoScrollFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onDown returns false, so the detector reports the down event as unhandled and
                // this returns true. That keeps the rest of the gesture coming to this listener. A
                // handled fling returns false here.
                return (!gestureDetector.onTouchEvent(event));
            }
        });

        rootView.findViewById(R.id.new_home_top_click_area_ll).setOnClickListener(this);

        Button topButton = (Button) rootView.findViewById(R.id.new_home_top_btn);

        function1Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_1_ll);
        function2Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_2_ll);
        function3Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_3_ll);
        function4Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_4_ll);
        function5Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_5_ll);
        function6Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_6_ll);
        function7Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_7_ll);
        function8Layout = (LinearLayout) rootView.findViewById(R.id.new_home_function_8_ll);
        freewayIcon = (ImageView) rootView.findViewById(R.id.new_home_function_4_iv);

        ImageView function7Icon = (ImageView) rootView.findViewById(R.id.new_home_function_7_iv);
        ImageView function8Icon = (ImageView) rootView.findViewById(R.id.new_home_function_8_iv);
        function7NewIcon = (ImageView) rootView.findViewById(R.id.new_home_function_7_new_iv);
        function8NewIcon = (ImageView) rootView.findViewById(R.id.new_home_function_8_new_iv);

        topButton.setOnClickListener(this);

        function1Layout.setOnClickListener(this);
        function2Layout.setOnClickListener(this);
        function3Layout.setOnClickListener(this);
        function4Layout.setOnClickListener(this);
        function5Layout.setOnClickListener(this);
        function6Layout.setOnClickListener(this);
        function7Layout.setOnClickListener(this);
        function8Layout.setOnClickListener(this);

        functionTwoHint = (TextView) rootView.findViewById(R.id.new_home_function_2_hint_tv);

        newsTitle = (TextView) rootView.findViewById(R.id.new_home_ez_news_title_tv);
        newsLayout = (LinearLayout) rootView.findViewById(R.id.new_home_ez_news_ll);
        TextView eznewsTitle2 = (TextView) rootView.findViewById(R.id.new_home_ez_ad_title_tv);
        LinearLayout eznewsLayout2 = (LinearLayout) rootView.findViewById(R.id.new_home_ez_ad_ll);
        newsListLayout = (LinearLayout) rootView.findViewById(R.id.new_home_ez_news_list_lv);

        adContainer = (LinearLayout) rootView.findViewById(R.id.new_home_ez_ad_lv);

        // The view hierarchy is new, and nativeAdViews was just emptied, so the next ticker native
        // ad must inflate a fresh view instead of reading index 0 of an empty list.
        secondNativeAdReady = false;
        refreshNews();
        loadNativeAds();

        Context context = getContext();
        if (context != null) {
            // The explicit component and package keep the bind inside this app. BIND_AUTO_CREATE
            // starts the service if needed. onServiceConnected arrives later, and onDestroyView
            // unbinds.
            Intent intent = new Intent(context, PostService.class);
            intent.setPackage(context.getPackageName());
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // setElevation exists only from API 21.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            autoScrollPanel.setElevation(20f);
            functionPanel.setElevation(20f);
        }

        ArrayList<ExtendedCarAccount> summaries = new EtcDatabase(appContext).getCarSummaries();
        // When any car is stored, the button reads "view other car". Its click still branches on
        // dashboard.carId, not on this count.
        if (summaries.size() > 0) {
            topButton.setText(R.string.new_home_view_other_car);
        }

        Configure configure = new Configure(context);
        CarSettings dashboard = configure.getDashboard();
        // The same default as in onCreate: the first stored car is picked when none is selected.
        if (summaries.size() > 0 && dashboard.carId == 0) {
            dashboard.carId = summaries.get(0).id;
            configure.setDashboard(dashboard);
        }

        updateDashboardView(dashboard);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Configure configure = new Configure(appContext);
        CarSettings dashboard = configure.getDashboard();

        // Runs on every start. refreshData skips any task whose previous run has not finished, so
        // repeated starts do not pile up requests.
        refreshData(dashboard);

        FragmentActivity activity = getActivity();
        // The Launcher's pending intent is handled after the refresh has started, so screens it
        // opens come up over a dashboard that is already loading.
        if (activity != null && activity instanceof Launcher) {
            Launcher fragmentLauncher = (Launcher) activity;
            if (fragmentLauncher.getIntent() != null) {
                fragmentLauncher.handleIntent(fragmentLauncher.getIntent());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventLogger.getInstance(requireContext()).logScreenView("EZetcHome");

        updateMessageIcon();

        // The interstitial is shown at most once for each header tap, then the flag is cleared.
        if (pendingInterstitial && interstitialAd != null) {
            interstitialAd.show((Activity) appContext);
            pendingInterstitial = false;
        }

        // The speed camera badge shows the update count only when the remote flag is on and the
        // count is above zero. Otherwise it is hidden.
        if (RemoteConfigHolder.getInstance().isAutoAdEnabled()) {
            int updateCount = Utility.getCameraUpdateCount(appContext);
            if (updateCount > 0) {
                functionTwoHint.setText(String.valueOf(updateCount));
                functionTwoHint.setVisibility(View.VISIBLE);
            } else {
                functionTwoHint.setVisibility(View.INVISIBLE);
            }
        } else {
            functionTwoHint.setVisibility(View.INVISIBLE);
        }

        // Remote config flags pick the road map icon and whether the "new" badges on entries 7 and
        // 8 are shown.
        if (RemoteConfigHolder.getInstance().remoteConfig.getBoolean("CCTVmap_convid19_icon")) {
            freewayIcon.setImageResource(R.drawable.btn_road_map_convid);
        } else {
            freewayIcon.setImageResource(R.drawable.btn_road_map2);
        }

        if (RemoteConfigHolder.getInstance().remoteConfig.getBoolean("LiveSpots_icon")) {
            function7NewIcon.setVisibility(View.VISIBLE);
        } else {
            function7NewIcon.setVisibility(View.GONE);
        }

        if (RemoteConfigHolder.getInstance().remoteConfig.getBoolean("Map_icon")) {
            function8NewIcon.setVisibility(View.VISIBLE);
        } else {
            function8NewIcon.setVisibility(View.GONE);
        }

        // Updates are requested only when coarse location is granted, at a 1000 ms high-accuracy
        // interval. locationUpdating stops a second registration until onPause removes it. The
        // null looper delivers callbacks on the calling thread's looper, and getLastLocation asks
        // for an immediate fix as well.
        if ((androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (locationUpdating == false) {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(1000);
                locationClient.requestLocationUpdates(locationRequest,locationCallback,null);

                locationClient.getLastLocation().addOnSuccessListener(new LocationSuccessListener(this)).addOnFailureListener(new LocationFailureListener(this));
                locationUpdating = true;
            }
        }

        // Re-enables every entry that a tap disabled before it opened another screen.
        function1Layout.setEnabled(true);
        function2Layout.setEnabled(true);
        function3Layout.setEnabled(true);
        function4Layout.setEnabled(true);
        function5Layout.setEnabled(true);
        function6Layout.setEnabled(true);
        function7Layout.setEnabled(true);
        function8Layout.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Location updates stop whenever the fragment is not in the foreground. onResume registers
        // them again.
        if (locationUpdating == true) {
            locationClient.removeLocationUpdates(locationCallback);
            locationUpdating = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context context = getContext();
        if (context == null)
            return;
        // The callback is unregistered before unbinding, so the service stops calling into a
        // fragment whose views are gone.
        if (remoteService != null) {
            try {
                remoteService.unregisterCallback(remoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Only the view is destroyed here. The NativeAd objects are fields that outlive the view
        // and are destroyed in onDestroy.
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        context.unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (secondNativeAd != null) {
            secondNativeAd.destroy();
        }
        // Pairs with the start in refreshData.
        roadLevelHandle.stop();
    }

    public final void updateMessageIcon() {
        Context context = getContext();
        if (context == null)
            return;
        // Reads the unread flag from the private "Settings" preferences and applies one icon to
        // both the header bell and the toolbar item. The item stays null until the options menu
        // has been created.
        SharedPreferences preferences = context.getSharedPreferences("Settings", 0);
        boolean hasMessage = preferences.getBoolean("hasUnreadMessage", false);

        int icon = hasMessage ? R.drawable.btn_notification_pre : R.drawable.btn_notification_nor;
        notificationIcon.setImageResource(icon);
        if (messageLogItem != null)
            messageLogItem.setIcon(icon);
    }

    @Override
    public void onClick(View view) {

        // Every click reads the settings fresh, so a change saved by another screen is seen right
        // away.
        Configure configure = new Configure(appContext);
        CarSettings dashboard = configure.getDashboard();

        switch (view.getId()) {
            case R.id.new_home_notification_iv:
                MessageLogFragment fragment = new MessageLogFragment();
                fragment.actionActivity(appContext);
                break;

            // The close button on any news item turns news off for good. After this, refreshData
            // no longer starts an ArticleTask.
            case R.id.close:
                dashboard.openEzNews = false;
                configure.setDashboard(dashboard);
                updateFlags(dashboard);
                break;

            case R.id.ez_news_text_layout:
                // indexOf finds which news row was tapped. The size check covers rows that were
                // drawn before article data arrived and so have no URL.
                int index = newsItemLayouts.indexOf(view);
                if (index != -1 && index < articleUrls.size()) {
                    WebPageFragment webPageFragment = WebPageFragment.newInstance(articleUrls.get(index));
                    webPageFragment.actionActivity(appContext);
                }
                break;

            // Children 0 to 2 are always the gas rows and open the gas page. A click on the last
            // child, when the ticker native ad is ready, is passed to that ad.
            case R.id.new_home_auto_scroll_text_vf:
                if (autoScrollFlipper.getDisplayedChild() <= 2)
                    openInfoPage();
                else if (secondNativeAdReady && secondNativeAd != null) {
                    if (autoScrollFlipper.getDisplayedChild() == autoScrollFlipper.getChildCount() - 1)
                        secondNativeAd.performClick(secondNativeAd.getExtras());
                }
                break;

            case R.id.new_home_top_click_area_ll:
                if (dashboard.carId != 0) {
                    Context eztcCarContext = getContext();
                    if (eztcCarContext == null)
                        return;
                    EtcDatabase database = new EtcDatabase(appContext);
                    ExtendedCarAccount info = database.getCarSummary(dashboard.carId);
                    // While the service is still refreshing, the detail page is held back so it
                    // does not open with stale balances. Opening it arms the interstitial for the
                    // return.
                    if (accountLoading) {
                        Toast.makeText(appContext, "帳戶讀取中..請稍等", Toast.LENGTH_SHORT).show();
                    } else {
                        CarDetailFragment carDetail = CarDetailFragment.newInstance(info.id);
                        carDetail.actionActivity(appContext);
                        pendingInterstitial = true;
                    }
                }
                break;

            case R.id.new_home_top_btn:
                if (dashboard.carId == 0) {
                    EventLogger.getInstance(getContext()).logTypeEvent("ez_app_frontpage_addcar", "1_新增車輛");
                    androidx.fragment.app.FragmentManager fm = this.getFragmentManager();
                    if (fm == null)
                        return;
                    // The "Edit Car" tag keeps a second dialog from opening over the first. The
                    // save listener makes the new car the dashboard car and refreshes its data
                    // right away.
                    if (fm.findFragmentByTag("Edit Car") == null) {
                        CarEditDialog dialog = CarEditDialog.newInstance(0);
                        dialog.carSavedListener = new CarEditDialog.OnCarSavedListener() {
                            @Override
                            public void onCarSaved(CarRecord car) {
                                Configure configure = new Configure(appContext);
                                CarSettings dashboard = configure.getDashboard();
                                dashboard.carId = car.id;
                                configure.setDashboard(dashboard);
                                updateFlags(dashboard);
                                refreshData(dashboard);
                            }
                        };
                        dialog.show(fm, "Edit Car");
                    }
                } else {
                    EventLogger.getInstance(getContext()).logTypeEvent("ez_app_frontpage_othercar", "1_查看其他車輛");
                    FragmentActivity a = getActivity();
                    // With a car already chosen, the button switches the Launcher to tab 1 instead
                    // of opening a dialog.
                    if (a instanceof Launcher) {
                        ((Launcher) a).tabBar.selectTabAtPosition(1);
                    }

                }
                break;

            // Each function entry logs an analytics event, disables itself until onResume, and
            // opens its screen.
            case R.id.new_home_function_1_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_speed", "1_路況車速");
                function1Layout.setEnabled(false);
                RoadConditionFragment roadfragment = RoadConditionFragment.newInstance(dashboard.segment, dashboard.icTagStart, dashboard.icTagEnd);
                roadfragment.actionActivity(getContext(), false);
                break;

            case R.id.new_home_function_2_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_speedcam", "1_測速照相");
                function2Layout.setEnabled(false);
                SharedPreferences hasInitialized = appContext.getSharedPreferences("Settings", 0);
                boolean isCarMode = hasInitialized.getBoolean("isCarMode", false);

                // The "isCarMode" preference picks which speed camera screen opens. The same
                // choice is made for ad type 8 in onSingleTapUp.
                if (isCarMode) {
                    CarModeFragment carMode = new CarModeFragment();
                    carMode.actionActivity(appContext);
                } else {
                    FM_HW_Dynamic_Traffic fm_hw_dynamic_traffic = FM_HW_Dynamic_Traffic.Instance();
                    fm_hw_dynamic_traffic.actionActivity(appContext);
                }
                break;

            case R.id.new_home_function_3_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_cctv", "1_道路影像");
                function3Layout.setEnabled(false);
                CctvFragment cctvFragment = new CctvFragment();
                cctvFragment.actionActivity(appContext);
                break;

            case R.id.new_home_function_4_ll:
            EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_freeway", "1_國道路網");
                function4Layout.setEnabled(false);
                FreewayMapFragment newfragment = new FreewayMapFragment();
                newfragment.actionActivity(appContext, false);
                break;

            case R.id.new_home_function_5_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_oilprice", "1_油價資訊");
                function5Layout.setEnabled(false);
                openInfoPage();
                break;

            case R.id.new_home_function_6_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_fees", "1_規費查詢");
                PrescribedFeeDialog feeDialog = new PrescribedFeeDialog();
                feeDialog.show(getFragmentManager());
                break;

            case R.id.new_home_function_7_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_attraction", "1_景點影像");
                function7Layout.setEnabled(false);
                AttractionFragment attractionFragment = new AttractionFragment();
                attractionFragment.actionActivity(appContext, false);
                break;

            case R.id.new_home_function_8_ll:
                EventLogger.getInstance(appContext).logTypeEvent("ez_app_frontpage_explore", "1_探索地圖");
                function8Layout.setEnabled(false);
                // Opening the explore map also disables entry 6 until onResume.
                function6Layout.setEnabled(false);
                FM_Map fm_map = FM_Map.Instance(0);
                fm_map.actionActivity(appContext);
                break;

            case R.id.new_home_top_bg_iv:
                // The weather page opens only after a successful weather fetch.
                if(!weatherReady)
                    return;
                WeatherFragment fragment2 = new WeatherFragment();
                fragment2.actionActivity(appContext);
                break;

            default:
                break;
        }

    }

    /**
     * For every stored car, sums this year's twelve monthly fees and miles and uploads them with
     * the client id. It then stores the two rates from the reply through updateCarRates. It
     * returns 70 when there is no client id, 80 on a JSON error and 99 on any other error, each
     * ending the loop at that car, and 0 when every car uploaded.
     */
    @SuppressLint("StaticFieldLeak")
    public class UsageUploadTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            EtcDatabase db = new EtcDatabase(appContext);
            ArrayList<CarRecord> accounts = db.getAllCars();
            Configure config = new Configure(appContext);
            String uuid = config.getClientId();
            if (uuid == null)
                return 70;
            // The upload timestamp and the year both come from the device clock. The year selects
            // which monthly totals are summed.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS", Locale.TAIWAN);
            String uploadDate = dateFormatter.format(new Date());
            String year = new SimpleDateFormat("yyyy", Locale.TAIWAN).format(new Date());
            for (int i = 0; i < accounts.size(); i++) {
                ArrayList<Integer> amounts = db.getMonthlyAmountsByYear(accounts.get(i).id, Integer.valueOf(year));
                ArrayList<Float> kilometers = db.getMonthlyMiles(accounts.get(i).id, Integer.valueOf(year));

                int feeSummary = 0;
                float milesSummary = 0f;
                // Both monthly lists must have 12 entries. Example: fees of 120 in January, 80 in
                // March and 0 in the other months give a feeSummary of 200.
                for (int m = 0; m < 12; m++) {
                    feeSummary += amounts.get(m);
                    milesSummary += kilometers.get(m);
                }

                String json = Utility.updateETCusage(uploadDate, accounts.get(i).plate, uuid, feeSummary, milesSummary);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int retCode = Integer.parseInt(jsonObject.getString("HttpCode"));
                    // The rates are read as strings and parsed to floats. A missing key throws
                    // JSONException, which returns 80. A value that cannot be parsed returns 99.
                    float feeRate = Float.parseFloat(jsonObject.getString("PaymentAmountPR"));
                    float mileRate = Float.parseFloat(jsonObject.getString("MileAmountPR"));
                    db.updateCarRates(accounts.get(i).id, feeRate, mileRate);
                } catch (JSONException je) {
                    je.printStackTrace();
                    return 80;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 99;
                }
            }
            return 0;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Integer code) {
            super.onPostExecute(code);
        }
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // The flipper's touch listener feeds this detector, so this runs for a tap on whichever
        // ticker row is showing.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            View content = autoScrollFlipper.getChildAt(autoScrollFlipper.getDisplayedChild());
            ArrayList<String> allInfo = new ArrayList<>();
            allInfo.addAll(gasPriceTexts);
            allInfo.addAll(adTexts);
            allInfo.addAll(nativeAdTexts);
            // The three text lists are joined in flipper order, so the displayed child index
            // selects the label of the tapped row for the analytics event.
            EventLogger.getInstance(requireContext()).logTypeEvent("ez_app_frontpage_notification", "1_" + allInfo.get(autoScrollFlipper.getDisplayedChild()));
            allInfo.clear();

            String tag = (String) content.getTag();
            // Views without a tag fall back to the gas price page.
            if (tag == null) {
                openInfoPage();
                return false;
            }

            // Only the server ad views carry a tag, which is their ad id. adIndexById maps that id
            // back to its index in the arrays of the AdTask that built the shown views.
            AdTask adTask = shownAdTask;
            int position = adTask.adIndexById.size() == 0 ? -1 : adTask.adIndexById.get(tag);
            // Ad types arrive as strings. A type that is not a number leaves GoTo at -1, and the
            // tap does nothing.
            int GoTo = -1;
            try {
                if (adTask.adTypes.length != 0 && position < adTask.adTypes.length)
                    GoTo = Integer.valueOf(adTask.adTypes[position]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(-1 == GoTo) {
                return false;
            }
            String url = adTask.adUrls[position];
            Configure configure = new Configure(appContext);
            CarSettings dashboard = configure.getDashboard();
            FragmentActivity a = getActivity();

            // Type codes map to destinations. 0 opens the ad URL in the web page, 2 the message
            // log, 3 the Launcher's tab 1, and 4 to 12 individual screens. 13 to 16 open tab 2
            // with sub-index 0 to 3, 17 is weather and 18 is attractions. Type 1 and any other
            // code do nothing. Example: type "14" selects tab 2, sub-index 1.
            switch (GoTo) {
                case 0:
                    // An ad of type 0 with an empty or null URL is ignored.
                    if (url == null || url.equals("")) {
                        break;
                    }
                    WebPageFragment webPageFragment = WebPageFragment.newInstance(url);
                    webPageFragment.actionActivity(appContext);
                    break;
                case 2:
                    MessageLogFragment msgLog = new MessageLogFragment();
                    msgLog.actionActivity(appContext, true);
                    break;
                case 3:
                    if (a instanceof Launcher) {
                        ((Launcher) a).tabBar.selectTabAtPosition(1);
                    }
                    break;
                case 4:
                    GasPriceFragment gasPriceFragment = new GasPriceFragment();
                    gasPriceFragment.actionActivity(appContext);
                    break;
                case 5:
                    GasOfferFragment gasOfferFragment = new GasOfferFragment();
                    gasOfferFragment.actionActivity(appContext);
                    break;
                case 6:
                    TrafficEventFragment trafficEventFragment = new TrafficEventFragment();
                    trafficEventFragment.actionActivity(appContext);
                    break;
                case 7:
                    try {
                        String fburl = "fb://page/" + "123456789012345";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fburl));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://m.facebook.com/123456789012345"));
                        startActivity(intent);
                    }
                    break;
                case 8:
                    SharedPreferences hasInitialized = appContext.getSharedPreferences("Settings", 0);
                    boolean isCarMode = hasInitialized.getBoolean("isCarMode", false);

                    if (isCarMode) {
                        CarModeFragment carModeFragment = new CarModeFragment();
                        carModeFragment.actionActivity(appContext);
                    } else {
                        FM_HW_Dynamic_Traffic dynamic_traffic = FM_HW_Dynamic_Traffic.Instance();
                        dynamic_traffic.actionActivity(appContext);
                    }
                    break;
                case 9:
                    CctvFragment cctvFragment = new CctvFragment();
                    cctvFragment.actionActivity(appContext);
                    break;
                case 10:
                    FreewayMapFragment freewayMapFragment = new FreewayMapFragment();
                    freewayMapFragment.actionActivity(appContext);
                    break;
                case 11:
                    RoadConditionFragment roadConditionFragment = RoadConditionFragment.newInstance(dashboard.segment, dashboard.icTagStart, dashboard.icTagEnd);
                    roadConditionFragment.actionActivity(getContext(), false);
                    break;
                case 12:
                    PrescribedFeeDialog prescribedFeeDialog = new PrescribedFeeDialog();
                    prescribedFeeDialog.show(getFragmentManager());
                    break;
                case 13:
                    if (a instanceof Launcher) {
                        ((Launcher) a).tabBar.selectTabAtPosition(2, 0);
                    }
                    break;
                case 14:
                    if (a instanceof Launcher) {
                        ((Launcher) a).tabBar.selectTabAtPosition(2, 1);
                    }
                    break;
                case 15:
                    if (a instanceof Launcher) {
                        ((Launcher) a).tabBar.selectTabAtPosition(2, 2);
                    }
                    break;
                case 16:
                    if (a instanceof Launcher) {
                        ((Launcher) a).tabBar.selectTabAtPosition(2, 3);
                    }
                    break;
                case 17:
                    WeatherFragment weatherFragment = new WeatherFragment();
                    weatherFragment.actionActivity(appContext);
                    break;
                case 18:
                    AttractionFragment attractionFragment = new AttractionFragment();
                    attractionFragment.actionActivity(appContext);
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // A fling that ends higher than it started shows the previous row with the bottom-to-top
        // animation. A fling that ends lower shows the next row. Flipping is stopped and started
        // again so the 2000 ms timer restarts after a manual move. A purely sideways fling with
        // equal Y values returns false.
        Animation slide_in_bottom = AnimationUtils.loadAnimation(appContext, R.anim.slide_bottom_top);
        Animation slide_out_top = AnimationUtils.loadAnimation(appContext, R.anim.slide_top_bottom);
        autoScrollFlipper.stopFlipping();
        if (motionEvent.getY() > motionEvent1.getY()) {
            autoScrollFlipper.setAnimation(slide_in_bottom);
            autoScrollFlipper.showPrevious();
            autoScrollFlipper.startFlipping();
            return true;
        } else if (motionEvent.getY() < motionEvent1.getY()) {
            autoScrollFlipper.setAnimation(slide_out_top);
            autoScrollFlipper.showNext();
            autoScrollFlipper.startFlipping();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the ticker from scratch in a fixed order: gas rows, server ads, native ad.
     * updateDashboardView, onClick and onSingleTapUp all rely on that order through child indexes.
     */
    public final void refreshAutoScroll() {
        autoScrollFlipper.removeAllViews();
        for (View content : gasPriceViews)
            autoScrollFlipper.addView(content);
        for (View content : adItemViews)
            autoScrollFlipper.addView(content);
        for (View content : nativeAdViews)
            autoScrollFlipper.addView(content);
    }

    /**
     * The news list is rebuilt each time, together with the URL and layout lists that onClick
     * matches against. With articleCount at 0 or below, the title and section are hidden and
     * nothing is inflated.
     */
    public final void refreshNews() {
        newsListLayout.removeAllViews();
        articleUrls.clear();
        newsItemLayouts.clear();
        if (articleCount <= 0) {
            newsTitle.setVisibility(View.GONE);
            newsLayout.setVisibility(View.GONE);
            return;
        } else {
            newsTitle.setVisibility(View.VISIBLE);
            newsLayout.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View item;
        ImageView photo;
        View newsItemLayout;
        ImageView close;
        ProgressBar progress;
        TextView title;
        TextView text;
        TextView clickHint;
        String photoUrl;

        for (int i = 0; i < articleCount; i++) {
            item = inflater.inflate(R.layout.dashboard_item_ez_news, newsListLayout, false);
            photo = (ImageView) item.findViewById(R.id.photo);
            newsItemLayout = item.findViewById(R.id.ez_news_text_layout);
            newsItemLayout.setOnClickListener(this);
            close = (ImageView) item.findViewById(R.id.close);
            close.setOnClickListener(this);
            progress = (ProgressBar) item.findViewById(R.id.progress);
            title = (TextView) item.findViewById(R.id.ez_news_title);
            text = (TextView) item.findViewById(R.id.ez_news_content);
            clickHint = (TextView) item.findViewById(R.id.ez_news_click_hint);

            photoUrl = null;
            // Rows are filled only when the article task has finished and its arrays exist.
            // Otherwise each row is added with its layout's default texts and no photo.
            if (articleTask != null && !articleLoading && articleTask.articleUrls != null && articleTask.titles != null && articleTask.texts != null) {
                progress.setVisibility(View.GONE);
                photoUrl = articleTask.imageUrls[i];
                articleUrls.add(i, articleTask.articleUrls[i]);
                String titleValue = articleTask.titles[i];
                String textValue = articleTask.texts[i];
                if (titleValue != null) {
                    title.setText(titleValue);
                }
                if (textValue != null) {
                    text.setText(textValue);
                }
            }
            // Rows are added only while the fragment is attached to an activity, since Glide is
            // bound to that activity.
            if (getActivity() != null) {
                progress.setVisibility(View.GONE);
                if (photoUrl != null) {
                    com.bumptech.glide.Glide.with(getActivity()).load(photoUrl)
                            .into(photo);
                }
                title.setVisibility(View.VISIBLE);
                clickHint.setVisibility(View.VISIBLE);
                // The content text is shown only when the article supplied one.
                if (!text.getText().toString().equals(""))
                    text.setVisibility(View.VISIBLE);
                newsItemLayouts.add(item.findViewById(R.id.ez_news_text_layout));
                newsListLayout.addView(item);
            }
        }
    }

    /**
     * Starts two native ad requests. The first fills the ad card under the news. The second fills
     * the last ticker slot. updateDashboardView calls this on every redraw, so a new pair of
     * requests starts whenever both previous loaders have reported.
     */
    public final void loadNativeAds() {
        if (nativeAdFirstLoading || nativeAdLoading)
            return;
        nativeAdFirstLoading = true;
        nativeAdLoading = true;
        AdLoader adLoader = new AdLoader.Builder(appContext, "ca-app-pub-0000000000000000/0000000002")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The previous card view is destroyed before a new one is built, and
                        // adContainer is emptied, so only one card is shown.
                        if (nativeAdView != null) {
                            nativeAdView.destroy();
                        }

                        nativeAdFirstLoading = false;

                        HomeFragment.this.nativeAd = nativeAd;
                        View adView = LayoutInflater.from(appContext)
                                .inflate(R.layout.dashboard_item_ez_news_ad, null);

                        nativeAdView = (NativeAdView) adView;

                        TextView headlineView = nativeAdView.findViewById(R.id.ad_headline);
                        headlineView.setText(nativeAd.getHeadline());
                        nativeAdView.setHeadlineView(headlineView);

                        TextView bodyView = nativeAdView.findViewById(R.id.ad_body);
                        bodyView.setText(nativeAd.getBody());
                        nativeAdView.setBodyView(bodyView);

                        MediaView mediaView = nativeAdView.findViewById(R.id.ad_app_media);
                        nativeAdView.setMediaView(mediaView);
                        // The media content must be set on the registered MediaView before
                        // setNativeAd, so the SDK can bind and track all asset views.
                        nativeAdView.getMediaView().setMediaContent(HomeFragment.this.nativeAd.getMediaContent());
                        mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);

                        nativeAdView.setNativeAd(nativeAd);
                        adContainer.removeAllViews();
                        adContainer.addView(nativeAdView);
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        int code = loadAdError.getCode();
                        nativeAdFirstLoading = false;
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

        AdLoader autoScrollNativeAdLoader = new AdLoader.Builder(appContext, "ca-app-pub-0000000000000000/0000000003")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                            // The ticker's native text list is rebuilt to the single headline of
                            // this ad, and the ad it replaces is destroyed.
                            nativeAdTexts.clear();
                            if (secondNativeAd != null)
                                secondNativeAd.destroy();

                            NativeAdView adView;
                            // After the first success the same ticker view is refilled. Only the
                            // first success inflates a view, adds it to nativeAdViews and rebuilds
                            // the flipper, so the ticker never holds two native ad rows.
                            if (secondNativeAdReady) {
                                adView = (NativeAdView) nativeAdViews.get(0);
                            } else {
                                nativeAdViews.clear();
                                adView = (NativeAdView) LayoutInflater.from(appContext).inflate(R.layout.list_item_auto_scroll_content_ad, autoScrollFlipper, false);
                            }
                            TextView textView = adView.findViewById(R.id.list_item_auto_scroll_content_ad_tv);
                            ImageView imageView = adView.findViewById(R.id.list_item_auto_scroll_content_ad_iv);
                            adView.setHeadlineView(textView);
                            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                            nativeAdTexts.add(textView.getText().toString());
                            // The ticker row always shows the fixed ad icon instead of the ad's
                            // own image.
                            imageView.setImageResource(R.drawable.ic_ad);
                            if (!secondNativeAdReady) {
                                nativeAdViews.add(adView);
                                refreshAutoScroll();
                            }
                            secondNativeAd = nativeAd;
                            secondNativeAdReady = true;
                            nativeAdLoading = false;
                            // setNativeAd is called after the headline view is registered, so the
                            // SDK tracks clicks on that view.
                            adView.setNativeAd(nativeAd);
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        int code = loadAdError.getCode();
                        nativeAdLoading = false;
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        autoScrollNativeAdLoader.loadAd(new AdRequest.Builder().build());
    }

    public final void openInfoPage() {
        GasPriceFragment gasInfoFragment = new GasPriceFragment();
        gasInfoFragment.actionActivity(appContext);
    }

    /**
     * Returns without doing anything when there is no context or no network. needUpdateData
     * becomes false only when all four location strings are set and the cached forecast's names
     * match adminArea and locality, ignoring case. Example: adminArea "Taipei" against a cached
     * "TAIPEI" counts as a match. When no fetch is needed, or a fetch is already loading, the
     * header is redrawn from the cache. A task that is still running makes this return without a
     * redraw.
     */
    public final void loadWeather() {
        if (getContext() == null)
            return;
        if (!Utility.IsNetworkAvailable(getContext()))
            return;
        if (!weatherLoading) {
            boolean needUpdateData = true;
            if (adminArea != null && locality != null && cityCode != null && locationName != null)
                if (WeatherForecast.instance != null && WeatherForecast.instance.locationsName != null && WeatherForecast.instance.locationName != null)
                    if (WeatherForecast.instance.locationsName.compareToIgnoreCase(adminArea) == 0 && WeatherForecast.instance.locationName.compareToIgnoreCase(locality) == 0)
                        needUpdateData = false;
            if (needUpdateData) {
                if (weatherTask != null && weatherTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                weatherTask = new WeatherTask(getActivity());
                weatherTask.enabled = false;
                weatherTask.execute();
                return;
            }
        }
        updateWeatherView();
    }

    /**
     * Does nothing without a context or network, and in that case the road handle is not started
     * either. Otherwise it starts each task only when its flag is clear and no unfinished instance
     * exists. Articles load only while news is turned on, and articleCount is reset so the old
     * list hides until new data arrives.
     */
    public final void refreshData(CarSettings dashboard) {
        if (getContext() == null)
            return;
        if (!Utility.IsNetworkAvailable(getContext()))
            return;
        if (!gasLoading) {
            if (gasPriceTask == null || gasPriceTask.getStatus() == AsyncTask.Status.FINISHED) {
                gasPriceTask = new GasPriceTask(getActivity());
                gasPriceTask.execute();
            }
        }
        if (dashboard.openEzNews && !articleLoading) {
            if (articleTask == null || articleTask.getStatus() == AsyncTask.Status.FINISHED) {
                articleCount = 0;
                articleTask = new ArticleTask(getActivity());
                articleTask.execute();
            }
        }
        if (!adLoading) {
            if (adTask == null || adTask.getStatus() == AsyncTask.Status.FINISHED) {
                adTask = new AdTask(getActivity());
                adTask.execute();
            }
        }
        if (remoteService != null) {
            try {
                // Asks the service to refresh the account. accountLoading stays true until
                // remoteCallback reports a status.
                remoteService.setEnabled(true);
                accountLoading = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        roadLevelHandle.start();
        updateDashboardView(dashboard);
    }

    public final void updateWeatherView() {
        // Leaves the header untouched and clears weatherReady when there is no forecast, when
        // either forecast text is empty, or when WeatherTask has not yet set locationName. A
        // complete forecast sets the background image and the text "location / weather /
        // temperature°".
        if (WeatherForecast.instance == null) {
            weatherReady = false;
            return;
        } else if (WeatherForecast.instance.firstWeatherText.isEmpty() || WeatherForecast.instance.firstTemperature.isEmpty() || locationName == null) {
            weatherReady = false;
            return;
        }
        String wx = WeatherForecast.instance.firstWeatherText;
        String tem = WeatherForecast.instance.firstTemperature + "°";
        topBackground.setImageResource(WeatherForecast.instance.homeBackgroundRes);
        weatherText.setText(String.format("%s / %s / %s", locationName, wx, tem));
    }

    /**
     * A null dashboard is ignored. The car header is drawn only when a car is selected and its
     * summary exists. News, the native ads and the gas ticker rows are refreshed on every call.
     */
    public final void updateDashboardView(CarSettings dashboard) {
        if (dashboard == null)
            return;
        if (dashboard.carId != 0 && getContext() != null) {

            EtcDatabase database = new EtcDatabase(appContext);
            ExtendedCarAccount info = database.getCarSummary(dashboard.carId);
            if (info != null) {
                // The nickname is shown when one is set. Otherwise the plate is shown.
                String eztName = info.nickname;
                if (eztName == null)
                    carNumberText.setText(info.plate);
                else
                    carNumberText.setText(eztName);

                if (info.pageIndex > 0)
                    carNewHintIcon.setVisibility(View.VISIBLE);
                else
                    carNewHintIcon.setVisibility(View.GONE);

                // An eTag account shows its balance and the toll not yet billed. Any other account
                // shows the amount owed and the unpaid fees.
                if (info.isEtag()) {
                    balanceText.setText(String.format(Locale.getDefault(), "%d", info.balance));
                    carHintText.setText(String.format(Locale.getDefault(), "-未出帳通行費%d元", info.trialBalance));
                } else {
                    balanceText.setText(String.format(Locale.getDefault(), "%d", info.oweAmount));
                    carHintText.setText(String.format(Locale.getDefault(), "-欠費未繳%d元", info.notPay));
                }
            }
        }

        refreshNews();
        loadNativeAds();

        Configure configure = new Configure(appContext);
        GasPriceInfo info = configure.getGasInfo();

        // Gas rows are rewritten only after gas info has been stored at least once, which
        // updateTime marks. Until then the "--" placeholders remain.
        if (info.updateTime != null) {
            // The sign of each predicted change picks both the word and the colour: a rise in red,
            // a drop in green, no change in blue. Example: gasoline +0.2 and diesel -0.1 take the
            // branch with a red gasoline rise and a green diesel drop.
            String gasPrediction;
            if (info.gasolineChange > 0 && info.dieselChange > 0)
                gasPrediction = String.format("下週預測 汽油<font color='#ff3232'>漲%s元</font> 柴油<font color='#ff3232'>漲%s元</font>",
                        info.formatGasolineChange(), info.formatDieselChange());
            else if (info.gasolineChange > 0 && info.dieselChange < 0)
                gasPrediction = String.format("下週預測 汽油<font color='#ff3232'>漲%s元</font> 柴油<font color='#7DC81E'>跌%s元</font>",
                        info.formatGasolineChange(), info.formatDieselChange());
            else if (info.gasolineChange < 0 && info.dieselChange > 0)
                gasPrediction = String.format("下週預測 汽油<font color='#7DC81E'>跌%s元</font> 柴油<font color='#ff3232'>漲%s元</font>",
                        info.formatGasolineChange(), info.formatDieselChange());
            else if (info.gasolineChange < 0 && info.dieselChange < 0)
                gasPrediction = String.format("下週預測 汽油<font color='#7DC81E'>跌%s元</font> 柴油<font color='#7DC81E'>跌%s元</font>",
                        info.formatGasolineChange(), info.formatDieselChange());
            else if (info.gasolineChange > 0 && info.dieselChange == 0)
                gasPrediction = String.format("下週預測 汽油<font color='#ff3232'>漲%s元</font> 柴油<font color='#1395FC'>不調整</font>",
                        info.formatGasolineChange());
            else if (info.gasolineChange < 0 && info.dieselChange == 0)
                gasPrediction = String.format("下週預測 汽油<font color='#7DC81E'>跌%s元</font> 柴油<font color='#1395FC'>不調整</font>",
                        info.formatGasolineChange());
            else if (info.gasolineChange == 0 && info.dieselChange > 0)
                gasPrediction = String.format("下週預測 汽油<font color='#1395FC'>不調整</font> 柴油<font color='#ff3232'>漲%s元</font>",
                        info.formatDieselChange());
            else if (info.gasolineChange == 0 && info.dieselChange < 0)
                gasPrediction = String.format("下週預測 汽油<font color='#1395FC'>不調整</font> 柴油<font color='#7DC81E'>跌%s元</font>",
                        info.formatDieselChange());
            else
                gasPrediction = "下週預測 汽油<font color='#1395FC'>不調整</font> 柴油<font color='#1395FC'>不調整</font>";

            // Prints at most three decimal places with a trailing yuan sign. Example: 28.5 prints
            // as "28.5元" and 30.1234 prints as "30.123元".
            DecimalFormat df = new DecimalFormat("##.###元");

            String[] gasPrices = new String[3];
            gasPrices[0] = String.format("95無鉛汽油 <font color='#7DC81E'>%s</font> 98無鉛汽油 <font color='#7DC81E'>%s</font>",
                    df.format(info.cpcPrices.gasoline95), df.format(info.cpcPrices.gasoline98));
            gasPrices[1] = String.format("95無鉛汽油 <font color='#7DC81E'>%s</font> 98無鉛汽油 <font color='#7DC81E'>%s</font>",
                    df.format(info.fpccPrices.gasoline95), df.format(info.fpccPrices.gasoline98));
            gasPrices[2] = gasPrediction;

            gasPriceTexts.clear();
            // Writes into flipper children 0 to 2, which refreshAutoScroll always fills with the
            // gas rows. The plain texts are collected again for tap analytics.
            for (int i = 0; i < 3; i++) {
                View scrollText = autoScrollFlipper.getChildAt(i);
                TextView textView = scrollText.findViewById(R.id.list_item_auto_scroll_content_tv);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(gasPrices[i], Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                    gasPriceTexts.add(textView.getText().toString());
                } else {
                    textView.setText(Html.fromHtml(gasPrices[i]), TextView.BufferType.SPANNABLE);
                    gasPriceTexts.add(textView.getText().toString());
                }
            }
        }
    }

    public final void updateFlags(CarSettings dashboard) {
        boolean show = dashboard.carId != 0 & dashboard.openCamera & dashboard.openGas;
        boolean showNews = dashboard.openEzNews & show;
    }

    /**
     * Fetches the forecast for the current region on a background thread and hands the single
     * location record to WeatherForecast.fromJson. It returns 0 on success and 99 on any failure
     * or when the reply holds other than exactly one location.
     */
    public class WeatherTask extends BaseAsyncTask<Void, Void> {
        public WeatherTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Integer doInBackground(Void... Void) {
            // Set on the background thread and cleared in onPostExecute, so loadWeather does not
            // start a second task while this one runs.
            weatherLoading = true;
            String aaa = RegionList.instance.findCityName(adminArea);
            // When no admin area is known, or RegionList has no city for it, the first city's data
            // id and the first area's name are used. cityCode and locationName are set either way,
            // which lets updateWeatherView draw later.
            if (aaa == null) {
                aaa = RegionList.instance.cities.get(0).dataId;
                cityCode = RegionList.instance.cities.get(0).name;
                locationName = RegionList.instance.areas.get(0).name;
            } else {
                cityCode = adminArea;
                locationName = locality;
            }
            // The data id chosen above and the location name are added to the base URL, which asks
            // for the PoP12h, T and Wx elements in JSON.
            String url = WeatherForecast.apiUrl();
            url = url + aaa + "?Authorization=YOUR_CWB_API_KEY&format=JSON&locationName=" + locationName + "&elementName=PoP12h,T,Wx";
            try {
                URL api = new URL(url);
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(api.openConnection());
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); //json 請求
                con.setRequestProperty("Accept", "application/json"); //想要取得的資料是 json
                con.setRequestMethod("GET");
                // The connect and read timeouts are each 10 seconds. Any exception, a timeout
                // included, returns 99.
                con.setConnectTimeout(1000 * 10);
                con.setReadTimeout(1000 * 10);
                con.setUseCaches(false);
                con.connect();
                InputStream in = con.getInputStream();
                String response = decodeUnicode(readStream(in)).toString();
                in.close();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("records");
                JSONArray json = data.getJSONArray("locations");
                if (json.length() != 1)
                    return 99;
                JSONObject weatherInfoJson = json.getJSONObject(0);
                WeatherForecast.fromJson(weatherInfoJson);
            } catch (JSONException je) {
                je.printStackTrace();
                return 99;
            } catch (Exception e) {
                e.printStackTrace();
                return 99;
            }

            return 0;
        }

        public final String readStream(InputStream is) throws IOException {
            // Joins all lines without their line breaks and closes the stream before returning.
            BufferedReader _br = new BufferedReader(new InputStreamReader(is));
            String data = "";
            for (String line = null; (line = _br.readLine()) != null; ) {
                data = data + line;
            }

            is.close();
            return data;
        }

        // replaces \\uXXXX escape sequences with the characters they encode
        public final StringBuffer decodeUnicode(String theString) {
            int len = theString.length();
            StringBuffer outBuffer = new StringBuffer(len);
            Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
            Matcher m = p.matcher(theString);

            while (m.find()) {
                int u = Integer.parseInt(m.group(1), 16);
                String s = String.valueOf((char) u);
                // quoteReplacement stops a decoded "$" or "\" from being read as group syntax by
                // appendReplacement.
                m.appendReplacement(outBuffer, Matcher.quoteReplacement(s));
            }
            m.appendTail(outBuffer);

            return outBuffer;
        }

        @Override
        public void onPostExecute(Integer code) {
            // The base class's result handling runs before the fragment's own flags are updated.
            super.finishWithResult(code);
            // weatherReady becomes true only after a successful fetch. The weather page can be
            // opened from the header only when weatherReady is true. A failed fetch may be tried
            // again.
            weatherLoading = false;
            if (code == 0) {
                weatherReady = true;
                updateWeatherView();
            }
        }
    }

    /**
     * Loads gas prices through GasPriceFetchTask. The loading dialog is replaced by the gasLoading
     * flag, and a successful run redraws the dashboard, which reads gas info from Configure.
     */
    public class GasPriceTask extends GasPriceFetchTask {
        public GasPriceTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void showDialog(FragmentActivity activity) {
            gasLoading = true;
        }

        @Override
        public void dismissDialog() {
            gasLoading = false;
        }

        @Override
        public void onPostExecute(Integer code) {
            super.finishWithResult(code);
            if (code.intValue() == 0) {
                Configure configure = new Configure(appContext);
                CarSettings dashboard = configure.getDashboard();
                updateDashboardView(dashboard);
            }
        }
    }

    /**
     * The four arrays run in parallel, one entry per article. refreshNews reads them only after
     * articleLoading has cleared.
     */
    public class ArticleTask extends BaseAsyncTask<Void, Void> {
        public String[] imageUrls = null;
        public String[] articleUrls = null;
        public String[] titles = null;
        public String[] texts = null;

        public ArticleTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void showDialog(FragmentActivity activity) {
            articleLoading = true;
        }

        @Override
        public void dismissDialog() {
            articleLoading = false;
        }

        @Override
        public Integer doInBackground(Void... Void) {
            // Articles are requested for today's date, written as yyMMdd, and for the screen
            // density. A non-zero HttpCode from the server is returned as the result code.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd", Locale.TAIWAN);
            String date = dateFormatter.format(new Date());
            String json = Utility.queryMultipleArticleUrl(date, Utility.GetDensity(getActivity2()));
            try {
                JSONObject jsonObject = new JSONObject(json);
                int retCode = Integer.parseInt(jsonObject.getString("HttpCode"));
                if (retCode != 0) {
                    return retCode;
                }
                JSONArray articleInfos = jsonObject.getJSONArray("ArticleInfo");
                // articleCount is written here on the background thread. An empty list leaves it
                // at 0 and returns 99, which keeps the news section hidden.
                articleCount = articleInfos.length();
                if (articleCount <= 0) {
                    return 99;
                }
                imageUrls = new String[articleCount];
                articleUrls = new String[articleCount];
                titles = new String[articleCount];
                texts = new String[articleCount];
                for (int i = 0; i < articleInfos.length(); i++) {
                    String photoUrl = articleInfos.getJSONObject(i).getString("ImageURL");
                    URL connect = new URL(photoUrl);
                    articleUrls[i] = articleInfos.getJSONObject(i).getString("ArticleURL");
                    titles[i] = articleInfos.getJSONObject(i).getString("Title");
                    texts[i] = articleInfos.getJSONObject(i).getString("Text");
                    // Each image URL is checked with a request. A response other than 200 stores
                    // null, so refreshNews loads no photo for that article.
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connect.openConnection());
                    if (conn.getResponseCode() != 200) {
                        imageUrls[i] = null;
                    } else {
                        imageUrls[i] = articleInfos.getJSONObject(i).getString("ImageURL");
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
                return 99;
            } catch (Exception e) {
                e.printStackTrace();
                return 99;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer code) {
            super.finishWithResult(code);
            if (code == 0) {
                Configure configure = new Configure(appContext);
                CarSettings dashboard = configure.getDashboard();
                updateDashboardView(dashboard);
            }
        }
    }

    /**
     * The five arrays run in parallel by ad index. adIndexById maps each ad id to its index, and a
     * repeated id keeps the index of its last entry.
     */
    public class AdTask extends BaseAsyncTask<Void, Void> {
        public String[] adIds = null;
        public String[] adImagePaths = null;
        public String[] adTexts = null;
        public String[] adTypes = null;
        public String[] adUrls = null;
        public HashMap<String, Integer> adIndexById;

        public AdTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void showDialog(FragmentActivity activity) {
            adLoading = true;
        }

        @Override
        public void dismissDialog() {
            adLoading = false;
        }

        @Override
        public Integer doInBackground(Void... Void) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd", Locale.TAIWAN);
            String date = dateFormatter.format(new Date());
            // Fetches the ad list. A non-zero HttpCode is returned as is, and an empty list
            // returns 99 with adCount at 0.
            String json = Utility.getAD();
            try {
                JSONObject jsonObject = new JSONObject(json);
                int retCode = Integer.parseInt(jsonObject.getString("HttpCode"));
                if (retCode != 0) {
                    return retCode;
                }
                JSONArray infos = jsonObject.getJSONArray("ADInfo");
                adCount = infos.length();
                if (adCount <= 0)
                    return 99;
                adIndexById = new HashMap<>();
                adIds = new String[adCount];
                adImagePaths = new String[adCount];
                adTexts = new String[adCount];
                adTypes = new String[adCount];
                adUrls = new String[adCount];
                for (int i = 0; i < infos.length(); i++) {
                    String id = infos.getJSONObject(i).getString("id");
                    adIndexById.put(id, i);
                    adIds[i] = id;
                    adTexts[i] = infos.getJSONObject(i).getString("text");
                    adImagePaths[i] = infos.getJSONObject(i).getString("picpath");
                    adTypes[i] = infos.getJSONObject(i).getString("type");
                    adUrls[i] = infos.getJSONObject(i).getString("url");
                }
            } catch (JSONException je) {
                je.printStackTrace();
                return 99;
            } catch (Exception e) {
                e.printStackTrace();
                return 99;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer code) {
            super.finishWithResult(code);
            if (code == 0) {
                // On success this task becomes the source for tap lookups, and the ad rows and
                // their texts are rebuilt.
                shownAdTask = this;
                adItemViews.clear();
                HomeFragment.this.adTexts.clear();
                if (adCount > 0 && adTask != null) {
                    for (int i = 0; i < adCount; i++) {
                        // The loop stops at the first ad that is missing an id or a text, so later
                        // ads are not shown.
                        if (adTask.adIds[i] == null || adTask.adTexts[i] == null)
                            break;
                        View scrollText = LayoutInflater.from(appContext).inflate(R.layout.list_item_auto_scroll_content, autoScrollFlipper, false);
                        TextView textView = scrollText.findViewById(R.id.list_item_auto_scroll_content_tv);
                        textView.setText(adTask.adTexts[i]);
                        HomeFragment.this.adTexts.add(textView.getText().toString());
                        ImageView imageView = scrollText.findViewById(R.id.list_tiem_auto_scroll_content_iv);
                        // A Glide failure on one ad's image is caught so the remaining ads are
                        // still added.
                        try {
                            com.bumptech.glide.Glide.with(getActivity()).load(adTask.adImagePaths[i])
                                    .into(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The ad id set as the tag is what onSingleTapUp reads to find the ad's
                        // type and URL.
                        scrollText.setTag(adTask.adIds[i]);
                        adItemViews.add(scrollText);
                    }
                    refreshAutoScroll();
                } else
                    refreshAutoScroll();
            }
        }
    }
}
