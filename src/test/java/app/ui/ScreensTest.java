/*
 * Drives the app's screens under Robolectric. Each test hosts a fragment in FragmentActivityBase
 * through the intent the screen builds, runs the main looper and background loads, then checks
 * views, started intents, dialogs or stored settings. Before each test an EtcServer and a
 * CameraServer are started, their addresses are put in system properties the app reads, and
 * PostService's binder is registered for binding. After each test every recorded activity is
 * destroyed, the servers are stopped and the properties cleared. Shared helpers open screens, move
 * time on, tap views through their window, lay out lists to read rows, sync a car and read private
 * fields by reflection.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.data.WeatherForecast;
import app.etc.sync.BillSyncer;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;
import etcservice.WeatherServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The Robolectric application, used by every helper as the context for databases, preferences,
     * strings and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in startService before each test and stopped in stopService; the address its start
     * returns becomes the app's service base address.
     */
    private EtcServer server;
    /**
     * JUnit builds a new test instance per test, so each test gets its own camera server, started
     * in startService and stopped in stopService.
     */
    private final etcservice.CameraServer cameras = new etcservice.CameraServer();
    /**
     * Every host activity built by screen is added here so stopService can shut it down; a test
     * that destroys one early removes it first, so it is not driven through destroy a second time.
     */
    private final List<ActivityController<FragmentActivityBase>> opened = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        // PostService.task is static and so outlives the test that set it; this waits up to 600 ×
        // 50 ms, 30 seconds, for an earlier test's task to end before the servers are replaced. If
        // it never clears, setup goes on regardless.
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        server = new EtcServer(EtcServer.DATA_FILE);
        // start returns the address the server answers on; the same base serves the app's requests
        // and, with /incident.xml added, the incident feed.
        String address = server.start();
        // Set before any screen opens, since screens start their loads as they are created. The
        // gas-price test later appends /down to this value so that its next refresh fails.
        System.setProperty(Utility.SERVICE_PROPERTY, address);
        System.setProperty(com.lorrinor.ezetc.camera.RoadLevelHandle.INCIDENT_PROPERTY, address + "/incident.xml");
        // The camera handles take their CCTV address from this property, which points them at the
        // camera server started here.
        System.setProperty(com.lorrinor.ezetc.camera.HttpURLCameraHandle.CCTV_PROPERTY, cameras.start());
        // The intent names both the service class and the package; this same intent is the key
        // under which the shadow application hands out the binder below.
        Intent bind = new Intent(context, PostService.class).setPackage(context.getPackageName());
        // create runs the service's onCreate, so that onBind returns a working binder.
        PostService post = Robolectric.buildService(PostService.class, bind).create().get();
        // Registers the binder, so a screen's bindService call with a matching intent connects to
        // this service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context, PostService.class), post.onBind(bind));
    }

    @After
    public void stopService() throws Exception {
        // Activities are paused, stopped and destroyed before the servers go down, so their
        // screens end while the servers still answer.
        for (ActivityController<FragmentActivityBase> c : opened) c.pause().stop().destroy();
        // Waits again, up to 30 seconds, for a post task this test started, so it does not run on
        // into the next test's setup.
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        server.stop();
        cameras.stop();
        // Clearing the properties keeps one test's addresses from reaching the next.
        System.clearProperty(com.lorrinor.ezetc.camera.HttpURLCameraHandle.CCTV_PROPERTY);
        System.clearProperty(Utility.SERVICE_PROPERTY);
        System.clearProperty(com.lorrinor.ezetc.camera.RoadLevelHandle.INCIDENT_PROPERTY);
    }

    /** Opens a screen as the app does: the fragment travels to FragmentActivityBase in its intent. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(BaseFragment screen) throws Exception {
        // getIntent builds the intent that carries the screen to its host; screen then returns the
        // fragment the host holds, which callers use in place of the one passed in, as in
        // statistics = open(statistics).
        return screen(screen.getIntent(context, false));
    }

    /** A finger's tap on the middle of a view, sent through its window as the screen sends it. */
    public static void tap(View view) {
        // Computes the view's middle in window coordinates: a view at (100, 200) of 80 × 40 px is
        // tapped at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Sending the events to the root view lets the hierarchy's own hit-testing route them, so
        // a view that is hidden or covered by another does not get the tap, as on a device.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event's time is 50 ms after the down event's, a short press rather than a long
        // one.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers and anything they posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's clock has run since boot; rows ignore taps in their first second. */
    private void waitOutTheTapGuard() {
        // Moves the looper's clock on by one second of uptime, past the rows' guard, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Runs the host activity of an intent and returns the screen it shows. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T screen(Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and visible, so the screen's view
        // exists and is laid out in the window.
        ActivityController<FragmentActivityBase> c = Robolectric.buildActivity(FragmentActivityBase.class, intent).setup();
        // Recorded so stopService tears it down after the test.
        opened.add(c);
        // Lets the screen's delayed first loads run and their results reach the views before the
        // fragment is handed back.
        idle();
        // The host keeps the screen under the tag Fragment; a missing screen comes back as null,
        // and because of the unchecked cast a wrong expected type fails with a ClassCastException
        // at the caller's assignment.
        return (T) c.get().getSupportFragmentManager().findFragmentByTag("Fragment");
    }

    /** Opens the screen the last tap started, as the app does. */
    private <T extends Fragment> T startedScreen() throws Exception {
        // getNextStartedActivity removes and returns the oldest started intent not yet read, so an
        // earlier unread intent, such as a walkthrough the screen opened, would come back instead;
        // tests read such intents first.
        return screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void idle() throws Exception {
        // screens post their first loads with a delay; the clock moves on while the tasks run
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(40);
        }
        // A last pass runs whatever is due now without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a page of an eTag car as the car's detail pages hand it over. */
    private <T extends Fragment> T etagCarsPage(BaseFragment page, int car) throws Exception {
        Bundle args = new Bundle();
        // CarId picks the car by the id syncedCar returned; IsEtag marks it as an eTag car for the
        // page.
        args.putInt("CarId", car);
        args.putBoolean("IsEtag", true);
        page.setArguments(args);
        // Arguments must be set before open, because the screen travels to its host with them.
        return open(page);
    }

    /** Where a view's middle stands in its window, from the top. */
    private static float middle(View view) {
        // Used with a tolerance to check that views sit on one line or one under another; the
        // value grows downwards, so a larger middle is lower on the screen.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() / 2f;
    }

    private static List<String> texts(RecyclerView list, int id) {
        // every row laid out, the list staying where the window put it
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
        // Laying out 5000 px of height makes the list place every row that fits, not only those
        // the window showed; rows below 5000 px are still left out. The list keeps this layout
        // afterwards, so taps that follow hit these row positions.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the id, such as headers, are skipped, so the result holds the matching
            // rows' texts in screen order.
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private int syncedCar() throws Exception {
        // The default plate and password the sync is made with; tests that need a second car pass
        // their own pair.
        return syncedCar("ABC-1234", "A123456789");
    }

    private int syncedCar(String plate, String password) throws Exception {
        CarRecord car = new CarRecord();
        car.plate = plate;
        car.password = password;
        // insertCar returns the new row's id, which screens take as CarId.
        int id = new EtcDatabase(context).insertCar(car);
        // The callback ignores each synced plate; the tests only need the stored data the sync
        // leaves.
        new BillSyncer(context).startSync(new BillSyncer.SyncCallback() {
            public void onCarSynced(String plate) {}
        });
        // The sync runs in the background against the EtcServer; idle gives it time and runs its
        // posted results before screens read the database.
        idle();
        return id;
    }

    @Test
    public void theMessageLogFetchesTheServiceMessages() throws Exception {
        MessageLogFragment log = open(new MessageLogFragment());
        android.widget.ListView list = log.getView().findViewById(R.id.message_log_list);
        List<String> shown = new ArrayList<>();
        // getView builds each row fresh without layout, so every item of the adapter is read, not
        // only the rows the list shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.message_log_content)).getText().toString());
        }
        // The shown texts are the failure message, so a failing run prints what the log held.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("系統維護公告", "新版本上架")));
    }

    @Test
    public void theTrafficEventsListTheRoadEvents() throws Exception {
        // The events load on opening; open's idle has let them reach the list before its rows are
        // read.
        TrafficEventFragment events = open(new TrafficEventFragment());
        RecyclerView list = events.getView().findViewById(R.id.list);
        // each event: its road section, direction and stretch, and its kind
        assertEquals(java.util.Arrays.asList("汐止系統-臺北", "臺北-林口", "臺北-汐止系統"), texts(list, R.id.text));
        // Each expected string keeps its trailing space, which the exact comparison needs.
        assertEquals(java.util.Arrays.asList("南下 10 - 23 KM ", "南下 23 - 41 KM ", "北上 23 - 10 KM "), texts(list, R.id.text1));
        // events of the kind 其他 are listed as well
        assertEquals(java.util.Arrays.asList("其他", "事故", "施工"), texts(list, R.id.incident));
    }

    @Test
    public void aCarsDetailShowsItsBalance() throws Exception {
        int id = syncedCar();
        // The detail reads the synced car's stored data by its id.
        CarDetailFragment detail = open(CarDetailFragment.newInstance(id));
        View page = detail.getView();
        // measure(0, 0) leaves both directions unspecified; the layout then gives the page a 720 ×
        // 1280 frame so its list lays out rows.
        page.measure(0, 0);
        page.layout(0, 0, 720, 1280);
        // Runs what the new layout posted before the balance rows are read.
        idle();
        RecyclerView list = page.findViewById(R.id.list);
        assertTrue(texts(list, R.id.balance).contains("350"));
    }

    @Test
    public void theGasPricesAreFetchedAndShown() throws Exception {
        GasPriceFragment prices = open(new GasPriceFragment());
        TextView cpc95 = prices.getView().findViewById(R.id.cpc_95);
        assertEquals("31", cpc95.getText().toString());
        // The entrance starts the offers screen; the started intent carries it under the Fragment
        // extra, the same way open hands screens to their host.
        prices.getView().findViewById(R.id.gas_offer_entrance).performClick();
        assertTrue(startedIntent().getSerializableExtra("Fragment") instanceof GasOfferFragment);
        // the prediction is shared as a picture
        // as on a device, the public pictures folder lies on the external storage; the provider
        // reads its roots anew for this test's folders
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory("Pictures").getParentFile().toPath());
        // FileProvider keeps each authority's roots in its static sCache; clearing it by
        // reflection makes the next share resolve the roots against the external storage just set,
        // instead of folders cached by an earlier test.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The share menu item draws the prediction into a picture and starts the share.
        shadowOf(prices.getActivity()).clickMenuItem(R.id.share);
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does; the
        // picture travels under EXTRA_STREAM and the text under EXTRA_TEXT.
        Intent shared = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // with the week's changes: gasoline 0.3 down, diesel 0.2 up
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("下週油價公告！汽油每公升跌0.3元，柴油每公升漲0.2元；"));
        // a refresh that fails leaves the prices there were
        System.setProperty(Utility.SERVICE_PROPERTY, System.getProperty(Utility.SERVICE_PROPERTY) + "/down");
        // The refresh goes to the address with /down added, which this test expects to fail.
        shadowOf(prices.getActivity()).clickMenuItem(R.id.refresh);
        idle();
        // The stored price, 31 with no tolerance, shows the failed refresh left the saved gas info
        // as it was, not only the view.
        assertEquals(31, new com.lorrinor.ezetc.configure.Configure(context).getGasInfo().cpcPrices.gasoline95, 0);
        assertEquals("31", cpc95.getText().toString());
    }

    @Test
    public void aPagesFacebookShareLinkIsSharedAsText() throws Exception {
        WebPageFragment page = open(WebPageFragment.newInstance("https://example.com/news"));
        // The page's WebViewClient is taken from the shadow so the link can be offered to it as a
        // tap on the page would offer it.
        android.webkit.WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // the linked address is the share link's last parameter
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fexample.com%2Fnews"));
        Intent share = startedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/news", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent startedIntent() {
        // Pops the oldest started intent not yet read; each call consumes one, so calls must
        // follow the order in which screens started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theLiveAttractionsListTheSpotsWithCameras() throws Exception {
        AttractionFragment attractions = open(new AttractionFragment());
        // Rows come in several kinds, so the names are gathered from all four name views before
        // looking for one spot.
        RecyclerView list = attractions.getView().findViewById(R.id.attraction_rlview);
        assertTrue(list.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        names.addAll(texts(list, R.id.one_name));
        names.addAll(texts(list, R.id.left_tv));
        names.addAll(texts(list, R.id.right_tv));
        names.addAll(texts(list, R.id.attraction_item_info_title));
        assertTrue(names.toString(), names.contains("淡水老街"));
        // the area picker opens from the header
        tap(attractions.searchLayout);
        // The header tap shows the area picker as a dialog fragment, so isAdded tells that it is
        // up.
        assertTrue(attractions.searchDialog.isAdded());
    }

    @Test
    public void anAttractionOpensByATapOnItsRowInTheFirstListAndInASearchedList() throws Exception {
        AttractionFragment attractions = open(new AttractionFragment());
        RecyclerView list = attractions.getView().findViewById(R.id.attraction_rlview);
        // the first list: 淡水's spots, the first across its row
        tap(list.getChildAt(0).findViewById(R.id.one_touch_ll));
        // startedScreen hosts the started info screen; the explicit type argument lets its
        // weatherName be read without a cast.
        assertEquals("淡水老街", this.<AttractionInfoFragment>startedScreen().weatherName.getText().toString());
        // the next two share a row, side by side
        View left = list.getChildAt(1).findViewById(R.id.left_touch_ll), right = list.getChildAt(1).findViewById(R.id.right_touch_ll);
        assertEquals(left.getTop(), right.getTop());
        // The left area's right edge not passing the right area's left edge means the two do not
        // overlap.
        assertTrue(left.getRight() <= right.getLeft());
        tap(left);
        assertEquals("漁人碼頭", this.<AttractionInfoFragment>startedScreen().weatherName.getText().toString());

        // 九份, picked in the search, lists its spots a row each
        tap(attractions.searchLayout);
        // Choosing the picker's second area is what selects 九份 here; the finish tap then reloads
        // the list, whose first row is read afterwards.
        attractions.searchDialog.pickerView.setOpt1SelectedPosition(1);
        tap(attractions.searchDialog.getView().findViewById(R.id.attsearch_finish));
        // The same list view is read again: the search replaces its rows rather than opening a new
        // screen.
        View row = list.getChildAt(0);
        assertEquals("九份老街", ((TextView) row.findViewById(R.id.attraction_item_info_title)).getText().toString());
        // A searched list's rows carry one spot each, opened through the info row's touch area.
        tap(row.findViewById(R.id.info_touch_ll));
        assertEquals("九份老街", this.<AttractionInfoFragment>startedScreen().weatherName.getText().toString());
    }

    @Test
    public void anAttractionsLivePictureOpensFullScreenWithItsControls() throws Exception {
        AttractionFragment attractions = open(new AttractionFragment());
        RecyclerView list = attractions.getView().findViewById(R.id.attraction_rlview);
        // The second row's left spot is 漁人碼頭, as the previous test shows.
        tap(list.getChildAt(1).findViewById(R.id.left_touch_ll));
        AttractionInfoFragment info = startedScreen();
        // a finger on the live picture opens it on the whole screen
        tap(info.getView().findViewById(R.id.attraction_info_imageView));
        // The full-screen picture runs in its own AttractionActivity, built from the started
        // intent outside screen, so it is not in opened and the finally block destroys it.
        ActivityController<com.lorrinor.ezetc.activity.AttractionActivity> c =
                Robolectric.buildActivity(com.lorrinor.ezetc.activity.AttractionActivity.class, startedIntent()).setup();
        com.lorrinor.ezetc.activity.AttractionActivity live = c.get();
        try {
            // android.R.id.content is the activity's content frame, the whole area the picture is
            // expected to fill.
            View picture = live.findViewById(R.id.activity_attractions_wb), content = live.findViewById(android.R.id.content);
            // (the host's WebView measures nothing, so its frame is read off its parent)
            assertEquals(View.VISIBLE, picture.getVisibility());
            assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, picture.getLayoutParams().width);
            assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, picture.getLayoutParams().height);
            assertEquals(content.getWidth(), ((View) picture.getParent()).getWidth());
            assertEquals(content.getHeight(), ((View) picture.getParent()).getHeight());

            // the timer: 3 seconds picked from its dialog
            tap(live.findViewById(R.id.activity_attractions_time_ll));
            ((com.zyyoona7.picker.OptionsPickerView<?>) live.timePickerDialog.findViewById(R.id.dialog_picker_view)).setOpt1SelectedPosition(1);
            // Position 1 of the picker is what yields the 3-second timer checked next.
            tap(live.timePickerDialog.findViewById(R.id.dialog_picker_confirm_tv));
            assertEquals("3秒", live.spinnerText.getText().toString());
            // the screenshot counts down from it
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Every data source gets a one-second duration and no preparation delay, so the sound
            // player the shutter uses can be prepared under Robolectric.
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            tap(live.findViewById(R.id.activity_attractions_screenshot_iv));
            // Right after the tap the countdown shows its first value.
            assertEquals(View.VISIBLE, live.timeText.getVisibility());
            assertEquals("3", live.timeText.getText().toString());
            // Four seconds of looper time take the three-second countdown past zero, after which
            // its text is gone.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            assertEquals(View.GONE, live.timeText.getVisibility());
            // the gallery
            tap(live.findViewById(R.id.activity_attractions_pic_iv));
            // The gallery opens with ACTION_PICK for a result, read from the activity's own shadow
            // rather than from the application's queue.
            assertEquals(Intent.ACTION_PICK, shadowOf(live).getNextStartedActivityForResult().intent.getAction());
            // back
            tap(live.findViewById(R.id.activity_attractions_back_iv));
            // The back button finishes the activity; destroying it is left to the finally block.
            assertTrue(live.isFinishing());
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void theWeatherPageShowsTheForecastOfTheCityPicked() throws Exception {
        // A weather server for this test only, its address put where WeatherForecast reads its API
        // base; the finally block stops it and clears the property even when an assertion fails.
        WeatherServer weather = new WeatherServer(WeatherServer.DATA_FILE);
        System.setProperty(WeatherForecast.API_PROPERTY, weather.start());
        try {
            // Coarse location lets the page take the device's area.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            WeatherFragment page = open(new WeatherFragment());
            assertEquals("松山區", page.areaText.getText().toString());
            // the list holds the daytime slots
            assertTrue(page.forecastList.getAdapter().getItemCount() > 0);

            // The city row opens the picker dialog held in cityPicker; its two wheels choose city
            // and area.
            page.getView().findViewById(R.id.weather_city_touch_ll).performClick();
            // City position 1, with the area left at its first position, is what gives 板橋區.
            page.cityPicker.cityPicker.setOpt1SelectedPosition(1);
            page.cityPicker.findViewById(R.id.dialog_city_picker_confirm_tv).performClick();
            // The confirm starts a forecast request; idle lets it return before the texts are
            // read.
            idle();
            assertEquals("板橋區", page.areaText.getText().toString());
            assertEquals("多雲時陰", page.wxText.getText().toString());
            assertEquals("25°", page.tempText.getText().toString());

            // 臺中市's 西區 has no forecast: its message stands in for the list
            page.getView().findViewById(R.id.weather_city_touch_ll).performClick();
            // City position 2 with area position 1 is 西區, a district without forecast data.
            page.cityPicker.cityPicker.setOpt1SelectedPosition(2);
            page.cityPicker.areaPicker.setOpt1SelectedPosition(1);
            page.cityPicker.findViewById(R.id.dialog_city_picker_confirm_tv).performClick();
            idle();
            assertEquals("西區", page.areaText.getText().toString());
            // INVISIBLE hides the list while keeping its space in the layout.
            assertEquals(View.INVISIBLE, page.forecastList.getVisibility());
            android.view.ViewGroup empty = page.getView().findViewById(R.id.weather_empty_ll);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("此地區目前沒有天氣預報資料", ((TextView) empty.getChildAt(0)).getText().toString());
            // A height above 0 shows the message is laid out, not just marked visible.
            assertTrue(empty.getHeight() > 0);
        } finally {
            weather.stop();
            System.clearProperty(WeatherForecast.API_PROPERTY);
        }
    }

    @Test
    public void anAttractionsPageShowsItsDistrictsWeather() throws Exception {
        WeatherServer weather = new WeatherServer(WeatherServer.DATA_FILE);
        System.setProperty(WeatherForecast.API_PROPERTY, weather.start());
        try {
            // the home screen, always shown first, has read the region list
            app.data.RegionList.instance = new app.data.RegionList(new org.json.JSONObject(new String(
                    getClass().getClassLoader().getResourceAsStream("assets/city.json").readAllBytes(), "UTF-8")).getJSONObject("Data"));
            // RegionList.instance is static and is set from the bundled city.json's Data object
            // before the screen opens; it stays set for tests that run later in the same process.
            AttractionFragment attractions = open(new AttractionFragment());
            RecyclerView list = attractions.getView().findViewById(R.id.attraction_rlview);
            // Called only to lay out every row, so the loop below finds all rows among the list's
            // children.
            texts(list, R.id.one_name);
            // the spot's name and the part of its row that opens it, in each kind of row
            int[][] kinds = {{R.id.one_name, R.id.one_touch_ll}, {R.id.left_tv, R.id.left_touch_ll},
                    {R.id.right_tv, R.id.right_touch_ll}, {R.id.attraction_item_info_title, R.id.info_touch_ll}};
            // If no row shows 漁人碼頭, touch stays null and tap fails with a NullPointerException; if
            // several do, the last one found is tapped.
            View touch = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int[] kind : kinds) {
                    TextView name = list.getChildAt(i).findViewById(kind[0]);
                    if (name != null && name.getText().toString().equals("漁人碼頭")) touch = list.getChildAt(i).findViewById(kind[1]);
                }
            }
            tap(touch);
            AttractionInfoFragment info = startedScreen();
            // 新北市's 淡水區, from the stand-in's forecast
            assertEquals("多雲陣雨", info.weatherWx.getText().toString());
            assertEquals("22°", info.weatherTemp.getText().toString());
            // the live picture is saved as a screenshot, to the shutter's sound
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            // The click saves the live picture and plays the shutter sound; the toast confirms the
            // save.
            info.screenshotButton.performClick();
            idle();
            // getTextOfLatestToast reads the newest toast, so a toast shown after the save would
            // replace this one.
            assertEquals(context.getString(R.string.attserachinfo_save_done), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            weather.stop();
            System.clearProperty(WeatherForecast.API_PROPERTY);
        }
    }

    /** The system's part: a screen binding the camera service gets its binder. */
    private void bindTheCameraService() {
        // Both location permissions are granted so the camera service can follow the device's
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // the device plays each sound for a second
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The service's own binder is registered for this intent, as startService does for
        // PostService, so a screen that binds gets a connection at once.
        Intent bind = new Intent(context, com.lorrinor.ezetc.service.CameraFloatingViewService.class);
        com.lorrinor.ezetc.service.CameraFloatingViewService cameras =
                Robolectric.buildService(com.lorrinor.ezetc.service.CameraFloatingViewService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, com.lorrinor.ezetc.service.CameraFloatingViewService.class), cameras.onBind(bind));
    }

    /** The system's part: a camera strip's surface, here a bitmap of the strip's size, is made. */
    private static android.graphics.Bitmap surfaceOf(android.view.SurfaceView strip) {
        // The strip must already have a size: a width or height of 0 makes createBitmap throw.
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        ((android.view.SurfaceHolder.Callback) strip).surfaceCreated(new android.view.SurfaceHolder() {
            public void addCallback(Callback callback) {}
            public void removeCallback(Callback callback) {}
            public boolean isCreating() { return false; }
            public void setType(int type) {}
            public void setFixedSize(int width, int height) {}
            public void setSizeFromLayout() {}
            public void setFormat(int format) {}
            public void setKeepScreenOn(boolean screenOn) {}
            // Every lockCanvas returns a new canvas over the same bitmap, so whatever the strip
            // draws lands in it; unlockCanvasAndPost has nothing to post.
            public android.graphics.Canvas lockCanvas() { return new android.graphics.Canvas(screen); }
            public android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) { return lockCanvas(); }
            public void unlockCanvasAndPost(android.graphics.Canvas canvas) {}
            // The frame reports the bitmap's own bounds.
            public android.graphics.Rect getSurfaceFrame() { return new android.graphics.Rect(0, 0, screen.getWidth(), screen.getHeight()); }
            // One Surface per holder, made once when the holder is created and returned by each
            // getSurface.
            final android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(false));
            public android.view.Surface getSurface() { return surface; }
        });
        // The bitmap holds what the strip drew; the tests here call this for its side effect.
        return screen;
    }

    /** Waits for the camera's picture to come from the stand-in's stream into the handle. */
    private static android.graphics.Bitmap pictureOf(com.lorrinor.ezetc.camera.HttpURLCameraHandle cameras, String tag) throws Exception {
        // Polls up to 200 × 50 ms, 10 seconds, running the main looper each round so posted
        // results land in the handle; null comes back if none came in time.
        for (int i = 0; i < 200 && cameras.getBitmap(tag) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cameras.getBitmap(tag);
    }

    @Test
    public void aStretchsDetailShowsItsCameraPicturesAndItsIncident() throws Exception {
        // as the home screen opens it: 國道1號 汐止系統 to 林口, its first stretch
        RoadConditionFragment road = open(RoadConditionFragment.newInstance(10100, "101000100", "101000410"));
        // Waits up to 400 × 50 ms, 20 seconds, of real time for the road data, which loads off the
        // main thread.
        for (int i = 0; i < 400 && !road.roadLevelHandle.isReady(); i++) Thread.sleep(50);
        // A row view is built from the adapter for the click, with position and id both 0, the
        // list's first stretch.
        road.listView.performItemClick(road.listView.getAdapter().getView(0, null, road.listView), 0, 0);
        com.lorrinor.ezetc.fragments.FM_NH_QTinfo stretch = startedScreen();
        // The camera view draws only once it has a surface.
        surfaceOf(stretch.getView().findViewById(R.id.surveill_camera));
        // 南港CCTV at 15 K: a frame of its stream, decoded
        android.graphics.Bitmap picture = pictureOf((com.lorrinor.ezetc.camera.HttpURLCameraHandle) field(stretch, "_urlCameraHandle"), "101000150");
        // getCreatedFromBytes gives the bytes the bitmap was decoded from, so the check shows the
        // picture came from the stream's data.
        assertEquals((byte) 0xD8, shadowOf(picture).getCreatedFromBytes()[1]);
        // the debris at 18 K marked on the map
        assertEquals(1, markersOn(stretch, R.id.map).size());
    }

    @Test
    public void aCctvSegmentShowsItsCamerasAndATapAddsOneToTheFavourites() throws Exception {
        // the home tile's screen, 國道1號
        CctvFragment cctv = open(new CctvFragment());
        // Gives the CCTV strip a surface so its drawing thread starts.
        surfaceOf(cctv.cameraView);
        assertNotNull(pictureOf(cctv.cameraHandle, "101000150"));
        // a finger on 南港CCTV where the strip drew it
        Object strip = field(cctv.cameraView, "_thread");
        RectF drawn = null;
        // Polls up to 100 × 50 ms, 5 seconds, for the rectangle the strip drew the camera in.
        for (int i = 0; i < 100 && drawn == null; i++) {
            Thread.sleep(50);
            synchronized (strip) {
                drawn = ((java.util.Map<String, RectF>) field(strip, "_drawCameraMap")).get("101000150");
            }
        }
        // The rectangle is in the strip's drawing coordinates and _bmpOffset moves it onto the
        // view: a rectangle from 20 to 60 in height, centerY 40, with an offset of 15, is tapped
        // at 55.
        float y = drawn.centerY() + (int) field(strip, "_bmpOffset");
        long now = android.os.SystemClock.uptimeMillis();
        // The events go straight to the strip view, so the coordinates are the view's own rather
        // than the window's.
        cctv.cameraView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, drawn.centerX(), y, 0));
        cctv.cameraView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, drawn.centerX(), y, 0));
        // Runs the handling of the tap, which stores the camera in the favourites database checked
        // next.
        idle();
        assertTrue(new app.data.FavoriteDatabase(context).containsTag("101000150"));
    }

    @Test
    public void carModesCameraButtonOpensTheStretchsCameras() throws Exception {
        // The camera service is bound before the screen opens, so car mode can connect as it
        // starts.
        bindTheCameraService();
        CarModeFragment carMode = open(new CarModeFragment());
        // southbound on 國道1號 along its trail, past 汐止系統
        android.location.LocationManager gps = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Three points, each step about 0.0017° south and 0.021° west, along the road named in the
        // comment above.
        double[][] trail = {{25.0705, 121.661}, {25.06882, 121.63966}, {25.06714, 121.61832}};
        for (double[] at : trail) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            // 25 m/s is 90 km/h.
            fix.setSpeed(25f);
            fix.setTime(System.currentTimeMillis());
            // Both clocks are stamped with now, so the location reads as current on the wall clock
            // and the boot clock alike.
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            // Each location is handled, with 2 seconds of looper time, before the next is sent.
            idle();
        }
        // The button opens CameraDialog, found below under its class name as tag.
        carMode.firstCameraButton.performClick();
        idle();
        app.dialog.CameraDialog cameras = (app.dialog.CameraDialog) carMode.getParentFragmentManager().findFragmentByTag(app.dialog.CameraDialog.class.getName());
        // The dialog's strip needs a surface before it draws.
        surfaceOf(cameras.getView().findViewById(R.id.carModeCamera));
        idle();
        assertTrue(cameras.isVisible());
        // the strip holds the stretch's interchanges between its cameras
        Object strip = field(cameras.getView().findViewById(R.id.carModeCamera), "_thread");
        boolean interchanges = false;
        for (int i = 0; i < 100 && !interchanges; i++) {
            Thread.sleep(50);
            synchronized (strip) {
                interchanges = !((java.util.Map<?, ?>) field(strip, "_drawIcMap")).isEmpty();
            }
        }
        assertTrue(interchanges);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible opens private fields.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Drives west on 國道1號 towards the bundled camera at 五股 (limit 100), 30 m/s. */
    private void driveTowardsTheWuguCamera() throws Exception {
        // Each step is 0.0005° of longitude, about 50 m at 25.079° N (0.0005 × 111320 × cos
        // 25.079°), and 30 m/s is 30 × 3.6 = 108 km/h, the speed the car-mode tests expect.
        driveWest(30f, 121.4630, 121.4625, 121.4620);
    }

    /** The device's fixes, driving west along 25.079 N through the longitudes given. */
    private void driveWest(float speed, double... longitudes) throws Exception {
        // The location manager's shadow hands each simulated location to the listeners the app
        // registered.
        android.location.LocationManager gps = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (double lon : longitudes) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(25.079);
            fix.setLongitude(lon);
            // A bearing of 270° is due west, the direction 270 the section test's cameras are
            // given.
            fix.setBearing(270f);
            fix.setSpeed(speed);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            // Each location is handled before the next, so the app sees a run of positions 2
            // seconds of looper time apart.
            idle();
        }
    }

    @Test
    public void carModeWarnsOfTheSpeedCameraAhead() throws Exception {
        bindTheCameraService();
        CarModeFragment carMode = open(new CarModeFragment());
        driveTowardsTheWuguCamera();
        // 108 comes from the 30 m/s of driveTowardsTheWuguCamera: 30 × 3.6 = 108 km/h.
        assertEquals("108", carMode.speedText.getText().toString());
        // The limit and the type come from the bundled camera ahead.
        assertEquals("100", carMode.topSpeedLimitText.getText().toString());
        assertEquals("固定式", carMode.topCameraTypeText.getText().toString());
    }

    @Test
    public void theSpeedCameraMapWarnsOfTheCameraAhead() throws Exception {
        bindTheCameraService();
        Fragment traffic = open(com.lorrinor.ezetc.fragments.FM_HW_Dynamic_Traffic.Instance());
        // the first time, the speed-camera walkthrough opens over it
        assertEquals(2, startedIntent().getIntExtra("type", 0));
        // The walkthrough's intent was read just above, so later startedIntent calls do not meet
        // it.
        driveTowardsTheWuguCamera();
        assertEquals("108", ((TextView) traffic.getView().findViewById(R.id.dynamic_speed)).getText().toString());
        assertEquals("100", ((TextView) traffic.getView().findViewById(R.id.dynamic_speed_limit)).getText().toString());
        TextView warning = traffic.getView().findViewById(R.id.dynamic_float_speed_limit_tv);
        // isShown is true only while the view and all its ancestors are visible and attached.
        assertTrue(warning.isShown());
        // the cameras stand on the map
        assertFalse(markersOn(traffic, R.id.dynamic_map_view).isEmpty());
        // once the camera is passed its warning goes
        driveWest(30f, 121.4610, 121.4600, 121.4590, 121.4580);
        // Four more points take the car to 121.4580, west of the three before.
        assertFalse(warning.isShown());
    }

    @Test
    public void theSpeedCamerasUpdateWhenTheWaitForAnAdEndsThoughThePageWentAway() throws Exception {
        bindTheCameraService();
        Fragment traffic = open(com.lorrinor.ezetc.fragments.FM_HW_Dynamic_Traffic.Instance());
        // The update menu item first asks for confirmation in CameraUpdateAlertDialog1; its OK
        // starts the wait.
        shadowOf(traffic.getActivity()).clickMenuItem(R.id.menu_dynamic_traffic_update);
        idle();
        ((androidx.fragment.app.DialogFragment) traffic.getParentFragmentManager().findFragmentByTag("CameraUpdateAlertDialog1"))
                .getView().findViewById(R.id.ok).performClick();
        // no ad comes, and the page goes to the background before the wait ends
        ActivityController<FragmentActivityBase> page = opened.get(opened.size() - 1);
        // The last recorded controller hosts the traffic screen; pause and stop send it to the
        // background.
        page.pause().stop();
        // Eleven seconds of looper time pass while the page is stopped, with no ad arriving.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // restart and resume bring the page back, and another eleven seconds pass.
        page.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        app.dialog.CameraUpdateDialog done = (app.dialog.CameraUpdateDialog) traffic.getParentFragmentManager().findFragmentByTag("CameraUpdateAlertDialog2");
        // The result dialog's title must say how many places were updated, any number of digits
        // matching; the title itself is the failure message.
        assertTrue(done.title, done.title.matches("已完成\\d+項地點更新"));
    }

    /** Taps a row of the list dialog that a tap opened. */
    private void pick(Fragment screen, Class<?> dialog, int row) throws Exception {
        // The dialog fragment is added by a posted transaction, so the looper runs first.
        idle();
        View page = ((androidx.fragment.app.DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag(dialog.getName())).getView();
        android.widget.ListView list = page.findViewById(R.id.list);
        // A fresh row view with the row's position and adapter id imitates a tap on that row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // Runs the pick's handling so the caller's buttons show the choice.
        idle();
    }

    @Test
    public void theCalculatorGivesTheFareBetweenTwoInterchanges() throws Exception {
        CalculatorFragment calculator = open(new CalculatorFragment());
        // The calculator's fast tab, cast to FareFastFragment, holds the pickers and the fare
        // texts.
        FareFastFragment fare = (FareFastFragment) calculator.fastFragment;
        fare.startRoadButton.performClick();
        // The first segment, then the first and the third interchanges, give 基隆端 to 林口.
        pick(fare, app.dialog.SegmentPickerDialog.class, 0);
        fare.startIcButton.performClick();
        pick(fare, app.dialog.InterchangePickerDialog.class, 0);
        fare.endIcButton.performClick();
        pick(fare, app.dialog.InterchangePickerDialog.class, 2);
        // 國道1號 基隆端 to 林口: 41 km over three stretches of 12 + 15.6 + 21.6; 24 comes off
        assertEquals("基隆端 林口 41.0Km $49.2 $25 $23", fare.startIcButton.getText() + " " + fare.endIcButton.getText()
                + " " + fare.distanceText.getText() + " " + fare.tollTexts[0].getText() + " " + fare.amountTexts[0].getText()
                + " " + fare.discountTexts[0].getText());
        // The return trip doubles the way: 41 × 2 = 82.0 km, 49.2 × 2 = 98.4, and 98.4 − 24 =
        // 74.4, shown as $74, just as 49.2 − 24 = 25.2 shows as $25 one way.
        fare.pathReturnButton.performClick();
        assertEquals("82.0Km $98.4 $74", fare.distanceText.getText() + " " + fare.tollTexts[0].getText() + " " + fare.amountTexts[0].getText());

        // the route, interchange by interchange
        fare.pathListButton.performClick();
        // The route list opens as its own screen from the started intent.
        Fragment path = startedScreen();
        RecyclerView stops = path.getView().findViewById(R.id.list);
        assertEquals(java.util.Arrays.asList("基隆端", "汐止系統", "臺北", "林口"), texts(stops, R.id.text));
        // each stop's row: its name and mileage on one line, the three costs side by side under it
        View stop = stops.getChildAt(1);
        // Middles within 2 px count as one line.
        assertEquals(middle(stop.findViewById(R.id.text)), middle(stop.findViewById(R.id.distance)), 2);
        assertEquals(middle(stop.findViewById(R.id.cost_0)), middle(stop.findViewById(R.id.cost_2)), 2);
        // A larger middle is lower, so the costs sit under the name.
        assertTrue(middle(stop.findViewById(R.id.cost_0)) > middle(stop.findViewById(R.id.text)));

        // the last route style and the last charge mode can be chosen
        fare.routeButton.performClick();
        // choose(2) picks the third route style from the dialog the button opened.
        choose(2);
        fare.modeButton.performClick();
        // choose(1) picks the second charge mode.
        choose(1);
        assertEquals("國道3號優先 差額計費", fare.routeButton.getText() + " " + fare.modeButton.getText());
    }

    /** Taps a row of the list the last tap brought up. */
    private void choose(int row) throws Exception {
        // The newest dialog must be an AppCompat AlertDialog with a list; the row's position
        // doubles as its id.
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    @Test
    public void theRoadConditionShowsEachStretchsSpeedAndEvents() throws Exception {
        // as the home screen opens it for the dashboard's stretch: 國道1號 汐止系統 to 林口
        RoadConditionFragment road = open(RoadConditionFragment.newInstance(10100, "101000100", "101000410"));
        // Up to 20 seconds of real time for the road data, as in the stretch-detail test.
        for (int i = 0; i < 400 && !road.roadLevelHandle.isReady(); i++) Thread.sleep(50);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < road.listView.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so all stretches are read whatever the
            // list shows.
            View row = road.listView.getAdapter().getView(i, null, road.listView);
            // Each entry is the stretch's name, its speed and the number of event views in its
            // row.
            rows.add(((TextView) row.findViewById(R.id.text)).getText() + " " + ((TextView) row.findViewById(R.id.speed)).getText()
                    + " " + ((android.view.ViewGroup) row.findViewById(R.id.event_ll)).getChildCount());
        }
        // the debris at 18 K lies on the first stretch, the accident at 30 K on the second
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("汐止系統 - 臺北 82km/h 1", "臺北 - 林口 35km/h 1")));
    }

    @Test
    public void aCarsBillsListTheDaysAndATapShowsTheDaysDebits() throws Exception {
        // The bills page of the synced car, opened as an eTag car.
        BalanceDetailFragment bills = etagCarsPage(new BalanceDetailFragment(), syncedCar());
        RecyclerView list = bills.getView().findViewById(R.id.list);
        // The rows are read in screen order, one per day.
        assertEquals(java.util.Arrays.asList("-75(2筆扣款)", "+500，-75"), texts(list, R.id.status));

        // The first day's row opens that day's debits.
        tap(list.getChildAt(0).findViewById(R.id.item));
        BalanceFragment debits = startedScreen();
        List<String> amounts = texts(debits.recyclerView, R.id.amount);
        // containsAll lets the list hold more rows than these two.
        assertTrue(amounts.toString(), amounts.containsAll(java.util.Arrays.asList("扣款45元", "扣款30元")));
    }

    /** The message of the alert the screen shows, which is then closed. */
    private String alert(Fragment screen) throws Exception {
        // The alert is added by a posted transaction, so the looper runs first.
        idle();
        // The tag is spelled InfoAlertDailogFragment as the screen adds it; the message is read
        // from the dialog's Msg argument, not from its views.
        app.dialog.InfoAlertDialog dialog = (app.dialog.InfoAlertDialog) screen.getParentFragmentManager().findFragmentByTag("InfoAlertDailogFragment");
        String message = dialog.getArguments().getString("Msg");
        // Dismissing it, and running the dismissal, keeps the next call from finding this same
        // alert again.
        dialog.dismiss();
        idle();
        return message;
    }

    @Test
    public void anEmailSignsUpOnItsFirstSignInThenSignsIn() throws Exception {
        com.lorrinor.ezetc.fragments.FM_More_Login_Email login = open(com.lorrinor.ezetc.fragments.FM_More_Login_Email.Instance());
        // Launcher, always started first, hands the login manager an activity for its settings
        app.etc.sync.LoginManager.getInstance().activity = login.getActivity();
        android.widget.EditText mail = login.getView().findViewById(R.id.email_account_title_edt);
        android.widget.EditText password = login.getView().findViewById(R.id.email_password_title_edt);
        View next = login.getView().findViewById(R.id.email_next_btn);
        // An address without @ fails the format check.
        mail.setText("rider.ho-mail.example.tw");
        password.setText("secret1");
        next.performClick();
        assertEquals(context.getString(R.string.more_login_email_error_format_email), alert(login));

        // System.nanoTime makes an address the server has not seen, so the first sign-in registers
        // it.
        mail.setText("driver" + System.nanoTime() + "@example.com");
        password.setText("secret1");
        next.performClick();
        assertEquals(context.getString(R.string.more_login_email_register_success), alert(login));

        // The same address with another password is refused.
        password.setText("secret2");
        next.performClick();
        assertEquals(context.getString(R.string.more_login_email_error_password), alert(login));

        password.setText("secret1");
        next.performClick();
        // The first password now signs in, and the manager's loginType becomes 2.
        assertEquals(context.getString(R.string.more_login_email_login_success), alert(login));
        assertEquals(2, app.etc.sync.LoginManager.getInstance().loginType);
    }

    @Test
    public void theStatisticsCompareThisMonthsMilesWithLastMonths() throws Exception {
        Bundle args = new Bundle();
        // The car id goes in before open, since the screen reads its arguments when hosted.
        args.putInt("CarId", syncedCar());
        StatisticsFragment statistics = new StatisticsFragment();
        statistics.setArguments(args);
        // The hosted screen returned by open replaces the local instance before its binding is
        // read.
        statistics = open(statistics);
        int current = Integer.parseInt(statistics.binding.currentValue.getText().toString());
        int previous = Integer.parseInt(statistics.binding.previousValue.getText().toString());
        // the car's trips of the last eleven days (6.5 + 38.5 + 24 + 61.2 km) fall in this month or the last
        assertEquals(130, current + previous);
        // The difference carries + only when this month is greater; a smaller value keeps its own
        // minus and equal months give 0, so 80 and 50 read +30 while 50 and 80 read -30.
        assertEquals((current > previous ? "+" : "") + (current - previous), statistics.binding.diffText.getText().toString());
    }

    @Test
    public void theGasMapShowsTheStationsAndItsFilterKeepsThoseSellingTheGradePicked() throws Exception {
        // Location permissions let the map start from the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Instance(1) opens the category whose spots are the gas stations listed next.
        com.lorrinor.ezetc.fragments.parkingMap.FM_Map map = open(com.lorrinor.ezetc.fragments.parkingMap.FM_Map.Instance(1));
        // stations sorts the names, so the comparison does not depend on the order the map keeps.
        assertEquals(java.util.Arrays.asList("全國加油站 中壢站", "台塑石油 板橋站", "台灣中油 信義站", "台灣中油 淡水站"), stations(map));
        // the category header takes a finger
        tap(map.binding.rootLayout);
        // The header tap shows CategoryPickerDialog, read as the newest dialog; it is dismissed so
        // it does not cover the filter.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof app.screens.parkingmap.CategoryPickerDialog && picker.isShowing());
        picker.dismiss();

        // After the 98 filter, 台塑石油 板橋站 is no longer shown.
        filterFor98(map);
        assertEquals(java.util.Arrays.asList("全國加油站 中壢站", "台灣中油 信義站", "台灣中油 淡水站"), stations(map));
        // the station list holds just what the filter drew, and the attractions are drawn once
        assertEquals(map.viewModel.filteredSpotsLiveData.getValue(), map.viewModel.displayedSpots);
        // Applying the same filter a second time must leave the marker count as it was, so markers
        // are not added twice.
        int markers = markersOn(map, R.id.map).size();
        filterFor98(map);
        assertEquals(markers, markersOn(map, R.id.map).size());
    }

    /** The markers a screen's map holds, as the map hands itself to its callback. */
    private List<com.google.android.gms.maps.model.Marker> markersOn(Fragment screen, int mapId) throws Exception {
        // The list is filled in the map's callback, which runs during idle; the returned list is
        // empty before that.
        List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<>();
        ((com.google.android.gms.maps.SupportMapFragment) screen.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(map -> markers.addAll(map.markers));
        idle();
        return markers;
    }

    private void filterFor98(com.lorrinor.ezetc.fragments.parkingMap.FM_Map map) throws Exception {
        // The filter button shows GasFilterDialog, found under its class name once the looper has
        // run.
        map.binding.filterButton.performClick();
        idle();
        app.screens.parkingmap.gasstation.GasFilterDialog filter = (app.screens.parkingmap.gasstation.GasFilterDialog)
                map.getParentFragmentManager().findFragmentByTag(app.screens.parkingmap.gasstation.GasFilterDialog.class.getName());
        // Unlimited distance keeps the device's position from dropping stations.
        filter.binding.unlimitedDistanceCheckBox.setChecked(true);
        // performClick toggles the 98 box, so it is clicked only when the view model's flag is
        // off; clicking it while on would turn the filter off.
        if (!map.viewModel.is98Gas) filter.binding.is98Gas.performClick();
        filter.binding.confirmButton.performClick();
        idle();
    }

    @Test
    public void theWashFilterKeepsTheStationsOfTheCityPicked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Instance(3) is the category whose spots include the wash stations read below.
        com.lorrinor.ezetc.fragments.parkingMap.FM_Map map = open(com.lorrinor.ezetc.fragments.parkingMap.FM_Map.Instance(3));
        map.binding.filterButton.performClick();
        idle();
        app.parking.filter.FilterDialog filter = (app.parking.filter.FilterDialog)
                map.getParentFragmentManager().findFragmentByTag(app.parking.filter.FilterDialog.class.getName());
        // The Taipei button picks the city; confirm applies it.
        filter.binding.taipeiButton.performClick();
        filter.binding.confirmButton.performClick();
        idle();
        List<String> kept = new ArrayList<>();
        // Only WashStation spots are kept, named through their ParkingSpot spotName.
        for (Object spot : map.viewModel.displayedSpotsLiveData.getValue()) {
            if (spot instanceof app.parking.filter.WashStation) kept.add(((app.screens.parkingmap.ParkingSpot) spot).spotName);
        }
        assertEquals(java.util.Arrays.asList("自助洗車 松山站"), kept);
    }

    private static List<String> stations(com.lorrinor.ezetc.fragments.parkingMap.FM_Map map) {
        List<String> names = new ArrayList<>();
        // Only GasStation spots are named; other kinds on the map are left out.
        for (Object spot : map.viewModel.displayedSpotsLiveData.getValue()) {
            if (spot instanceof app.screens.parkingmap.gasstation.GasStation) names.add(((app.screens.parkingmap.ParkingSpot) spot).spotName);
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void aNewFavouriteRouteIsAddedToTheRoutes() throws Exception {
        FavoriteGroupFragment routes = open(new FavoriteGroupFragment());
        // The count before the add, so the new route shows as one more row.
        int before = routes.recyclerView.getAdapter().getItemCount();
        routes.addButton.performClick();
        idle();
        // The name dialog is found by the tag EditTextAlertDialogFragment; its left button
        // confirms.
        app.dialog.EditTextDialog name = (app.dialog.EditTextDialog) routes.getParentFragmentManager().findFragmentByTag("EditTextAlertDialogFragment");
        ((android.widget.EditText) name.getView().findViewById(R.id.alert_dialog_edit_et)).setText("上班路線");
        name.getView().findViewById(R.id.alert_dialog_edit_left_btn).performClick();
        idle();
        assertEquals(before + 1, routes.recyclerView.getAdapter().getItemCount());
        assertTrue(texts(routes.recyclerView, R.id.list_item_hw_camera_group_normal_name_tv).contains("上班路線"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBarcodeOfACarsCardIsDrawnInCode128() throws Exception {
        // NATIVE graphics mode, set above, makes Robolectric draw real pixels, so the bars can be
        // read back from the bitmap.
        Bundle args = new Bundle();
        // as the car's detail opens it
        args.putInt("CarId", syncedCar());
        BarcodeFragment barcode = new BarcodeFragment();
        barcode.setArguments(args);
        barcode = open(barcode);
        // The barcode the car's card holds, read from the screen's car.
        String content = barcode.car.barcode;
        android.graphics.Bitmap bars = ((android.graphics.drawable.BitmapDrawable) barcode.barcodeImage.getDrawable()).getBitmap();
        // a module of each of the 11 columns a symbol takes, after the quiet zone
        int modules = content.length() * 11 + 35;
        // Each module is as many whole pixels as fit 680 px with 6 modules to spare; for a
        // 10-character barcode, modules = 145 and width = 680 / 151 = 4 px.
        int width = 680 / (modules + 6);
        // The bars are centred: with those numbers left = (680 − 580) / 2 = 50, and module i is
        // sampled at x = 50 + 4i + 2 on the row y = 100.
        int left = (680 - modules * width) / 2;
        StringBuilder read = new StringBuilder();
        // A black pixel reads as 1 and any other colour as 0.
        for (int i = 0; i < modules; i++) read.append(bars.getPixel(left + i * width + width / 2, 100) == android.graphics.Color.BLACK ? '1' : '0');
        // Start B, then the first character, and the stop pattern at the end
        assertTrue(read.toString(), read.toString().startsWith("11010010000"));
        assertTrue(read.toString(), read.toString().endsWith("1100011101011"));
        assertEquals('8', content.charAt(0));
        // Modules 11 to 21 are the first data symbol, which is '8' here.
        assertEquals("11101001100", read.substring(11, 22));
        // a read that ends after the page is left shows nothing on it
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // Delivering the read's result after the page is gone must not throw; the test ends
        // without an assertion here.
        barcode.barcodeTask.onPostExecute(0);
    }

    @Test
    public void theCardOffersAreFetchedAndTheFirstCardShown() throws Exception {
        // The offers load on opening, and the first card's title is shown.
        GasOfferFragment offers = open(new GasOfferFragment());
        assertEquals("範例銀行 / 加油卡", offers.cardTitleView.getText().toString());
        // a header row, then a row for each kind of station
        assertEquals(3, offers.offerTable.getChildCount());
    }

    @Test
    public void aCarWithoutETagListsItsPaymentsAndATapShowsWhatOnePaid() throws Exception {
        // A second plate and password, for the car without eTag the test is about.
        int id = syncedCar("XYZ-5678", "B223456789");
        // the car's detail asks the service for its owed sections and payments
        open(CarDetailFragment.newInstance(id));
        Bundle args = new Bundle();
        // as the car's detail pages hand it over
        args.putInt("CarId", id);
        // This page takes the flag under the key eTag, while etagCarsPage sets IsEtag.
        args.putBoolean("eTag", false);
        PaymentHistoryFragment payments = new PaymentHistoryFragment();
        payments.setArguments(args);
        payments = open(payments);
        RecyclerView list = payments.getView().findViewById(R.id.list);
        assertEquals(java.util.Arrays.asList("200元"), texts(list, R.id.amount));

        // Rows ignore taps for their first second, so the clock moves past that before the tap.
        waitOutTheTapGuard();
        tap(list.getChildAt(0).findViewById(R.id.item));
        PaymentDetailFragment paid = startedScreen();
        List<String> statuses = texts(paid.list, R.id.status);
        // The payment's statuses include the channel through which it was paid.
        assertTrue(statuses.toString(), statuses.contains("7-ELEVEN繳費"));
    }

    @Test
    public void theSettingsScreenWritesTheNotificationSettings() throws Exception {
        // The intent is built by hand, as the More tab does, instead of through getIntent.
        Intent intent = new Intent(context, FragmentActivityBase.class);
        // as the More tab opens it
        intent.putExtra("Fragment", new SettingsFragment());
        intent.putExtra("Ad", false);
        // screen hosts it and returns the fragment under the Fragment tag.
        SettingsFragment settings = screen(intent);
        // the default the code uses is one of the list's choices
        assertEquals("低於 120 元", settings.balanceNotifyPref.getEntry().toString());
        // silence picked from the sound picker stays silence
        settings.onActivityResult(1401, android.app.Activity.RESULT_OK, new Intent());
        // The result intent carried no picked sound, and the stored sound is null rather than some
        // default.
        assertNull(new com.lorrinor.ezetc.configure.Configure(context).getNotificationSound());
        // Setting preference values goes through the screen's listeners; the Configure made after
        // them reads back what was written.
        settings.balanceNotifyPref.setValue("300");
        // Flipping the current value works whatever the default is.
        settings.debtNotifyPref.setChecked(!settings.debtNotifyPref.isChecked());
        com.lorrinor.ezetc.configure.Configure configure = new com.lorrinor.ezetc.configure.Configure(context);
        assertEquals(300, configure.getBalanceNotifyValue());
        assertEquals(settings.debtNotifyPref.isChecked(), configure.isDebtNotify());
        // The summary follows the new value.
        assertEquals("低於 300 元通知", settings.balanceNotifyPref.getSummary().toString());
    }

    @Test
    public void aPathAddedForTheDayCountsInTheOneDayFare() throws Exception {
        // The day screen is opened first so it can receive the add screen's result below.
        OneDayFareFragment before = open(new OneDayFareFragment());
        // End interchange 2 is 林口, a 41 km path.
        AddPathFragment add = addPathFrom基隆端(2);
        // the day's screen that asked for the path counts it in its totals on the result
        before.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        // The result is delivered by hand, with no intent, as the add screen's finish would; the
        // totals then hold the 41 km path, 25.2 shown as $25.
        assertEquals("41.0Km $25", before.distanceText.getText() + " " + before.amountViews[0].getText());
        // Adding the path finishes the add screen's activity.
        assertTrue(add.getActivity().isFinishing());
        // each figure stands under its vehicle's label
        View toll = add.getView().findViewById(R.id.toll_0);
        // The label is the second child of the first child of the toll's grandparent, the header
        // above the figures.
        TextView label = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) toll.getParent().getParent()).getChildAt(0)).getChildAt(1);
        assertEquals("小型車", label.getText().toString());
        // Equal left edges line the figure up under its label.
        assertEquals(label.getLeft(), toll.getLeft());
        assertTrue(label.getBottom() <= ((View) toll.getParent()).getTop());

        // the day's screen reads the stored paths: 國道1號 基隆端 to 林口, 41 km, 49.2 less 24
        OneDayFareFragment day = open(new OneDayFareFragment());
        // A fresh day screen reads the stored path and gives the same totals.
        assertEquals("41.0Km $25", day.distanceText.getText() + " " + day.amountViews[0].getText());
        // below the mode button, the list's header, the path from → to with its costs, the add row
        int[] at = new int[2], button = new int[2];
        // Window positions are compared because the header and the mode button have different
        // parents.
        day.modeButton.getLocationInWindow(button);
        View header = day.recyclerView.getChildAt(0), row = day.recyclerView.getChildAt(1);
        header.getLocationInWindow(at);
        // The header starts at or below the button's bottom edge.
        assertTrue(at[1] >= button[1] + day.modeButton.getHeight());
        assertEquals("路線列表", ((TextView) header.findViewById(R.id.title)).getText().toString());
        // Row 1 is the path: its start and end names, the small-car cost and the mileage.
        TextView from = row.findViewById(R.id.str_text), to = row.findViewById(R.id.end_text), small = row.findViewById(R.id.cost_0);
        assertEquals("基隆端 林口 $49.2 41.0Km", from.getText() + " " + to.getText() + " " + small.getText() + " "
                + ((TextView) row.findViewById(R.id.mileage)).getText());
        from.getLocationInWindow(at);
        // A start name at x ≥ 0 is not pushed off the left edge.
        assertTrue(at[0] >= 0);
        assertTrue(from.getRight() <= to.getLeft());
        // The costs share a top edge, side by side.
        assertEquals(small.getTop(), ((TextView) row.findViewById(R.id.cost_2)).getTop());
        // Row 2 is the add row.
        assertEquals("新增試算路線", ((TextView) day.recyclerView.getChildAt(2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aShortPathAloneCostsNothingInTheOneDayFare() throws Exception {
        // 國道1號 基隆端 to 汐止系統, 10 km: less than the day's free 24
        addPathFrom基隆端(0);
        // End interchange 0 is 汐止系統; the day screen then reads that stored 10 km path.
        OneDayFareFragment day = open(new OneDayFareFragment());
        // Both the amount and the discount read $0.
        assertEquals("$0 $0", day.amountViews[0].getText() + " " + day.discountViews[0].getText());
    }

    /** Adds a path of 國道1號 from 基隆端 to the end interchange picked, as the add-path screen does. */
    private AddPathFragment addPathFrom基隆端(int end) throws Exception {
        // Opens the add screen on its own host; the same pickers as the calculator give 國道1號 from
        // 基隆端.
        AddPathFragment add = open(new AddPathFragment());
        add.startRoadButton.performClick();
        pick(add, app.dialog.SegmentPickerDialog.class, 0);
        add.startIcButton.performClick();
        pick(add, app.dialog.InterchangePickerDialog.class, 0);
        add.endIcButton.performClick();
        // end is the row of the end interchange list: 0 gives 汐止系統 and 2 gives 林口 in the tests
        // that use it.
        pick(add, app.dialog.InterchangePickerDialog.class, end);
        Button addPath = add.getView().findViewById(R.id.add_path);
        // The button must read 加入試算 before it is tapped.
        assertEquals("加入試算", addPath.getText().toString());
        // The tap goes through the window, so the button must be laid out and uncovered.
        tap(addPath);
        return add;
    }

    @Test
    public void aStretchOfTheRoadConditionOpensItsIncidents() throws Exception {
        RoadConditionFragment road = open(RoadConditionFragment.newInstance(10100, "101000100", "101000410"));
        // the second stretch, 臺北 - 林口, has the accident at 30 K
        road.listView.performItemClick(null, 1, 1);
        // The item click passes no view, with position and id 1, the second stretch; the screen it
        // starts is hosted here.
        Fragment stretch = startedScreen();
        RecyclerView incidents = stretch.getView().findViewById(R.id.list);
        // Only the incidents of that stretch are listed.
        assertEquals(java.util.Arrays.asList("事故"), texts(incidents, R.id.typename));
    }

    @Test
    public void aTrafficEventOpensItsDetail() throws Exception {
        TrafficEventFragment events = open(new TrafficEventFragment());
        RecyclerView list = events.getView().findViewById(R.id.list);
        // Lays out the rows so the first row exists as a child to click.
        texts(list, R.id.text);
        waitOutTheTapGuard();
        // The click goes to the row view itself rather than through the window.
        list.getChildAt(0).performClick();
        View page = startedScreen().getView();
        // The detail shows the event's section and kind, the same texts the list showed.
        assertEquals("汐止系統-臺北 其他", ((TextView) page.findViewById(R.id.text)).getText() + " " + ((TextView) page.findViewById(R.id.type)).getText());
    }

    /**
     * Opens the map of a category at 漁人碼頭, where an attraction and a charger are, taps the
     * attraction's marker, which brings up the list of what the map shows, and returns the row of
     * the list whose holder the test picks.
     */
    private View mapListRowAt漁人碼頭(int category, java.util.function.Predicate<RecyclerView.ViewHolder> wanted) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The last known GPS location is set at 25.1830 N, 121.4100 E before the map opens, so the
        // map starts from 漁人碼頭.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(25.1830);
        here.setLongitude(121.4100);
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        com.lorrinor.ezetc.fragments.parkingMap.FM_Map map = open(com.lorrinor.ezetc.fragments.parkingMap.FM_Map.Instance(category));
        // markerManager is private; onMarkerClick on the first marker the view model placed brings
        // up the station list.
        java.lang.reflect.Field markers = com.lorrinor.ezetc.fragments.parkingMap.FM_Map.class.getDeclaredField("markerManager");
        markers.setAccessible(true);
        ((com.google.maps.android.MarkerManager) markers.get(map)).onMarkerClick(map.viewModel.markers.get(0));
        idle();
        // The list scrolls sideways and shows one row at a time, so rows are reached one by one.
        RecyclerView list = map.binding.stationList;
        // the list runs sideways, a row at a time
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each pass scrolls to row i and lays the list out at 720 × 400 so that row's holder
            // is bound.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 400);
            // The holder is null if the row was not laid out; the predicates' instanceof checks
            // then give false.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (wanted.test(holder)) return holder.itemView;
        }
        // No matching row gives null, and the caller's performClick then fails with a
        // NullPointerException.
        return null;
    }

    @Test
    public void aChargerPickedFromTheMapsListShowsItsDetail() throws Exception {
        // Category 2's list holds the charger whose station name is C003, matched through its
        // holder.
        mapListRowAt漁人碼頭(2, holder -> holder instanceof app.screens.parkingmap.StationAdapter.ChargeStationViewHolder
                && "C003".equals(((app.screens.parkingmap.StationAdapter.ChargeStationViewHolder) holder).station.name)).performClick();
        // The row click starts the charger's detail, hosted by startedScreen.
        View page = startedScreen().getView();
        assertEquals("漁人碼頭充電站", ((TextView) page.findViewById(R.id.fm_charge_station_name_tv)).getText().toString());
        // The address text repeats the city and district before the street, as the page shows it.
        assertEquals("新北市淡水區新北市淡水區觀海路199號", ((TextView) page.findViewById(R.id.fm_charge_station_address_tv)).getText().toString());
        assertEquals("02-28051234", ((TextView) page.findViewById(R.id.fm_charge_station_tel_tv)).getText().toString());
    }

    @Test
    public void anAttractionPickedFromTheMapsListShowsItsArticles() throws Exception {
        // Category 0's attraction row.
        mapListRowAt漁人碼頭(0, holder -> holder instanceof app.screens.parkingmap.StationAdapter.AttractionViewHolder).performClick();
        View page = startedScreen().getView();
        RecyclerView articles = page.findViewById(R.id.recyclerView);
        // The articles list is measured without limits and given a 720 × 2000 frame so all its
        // rows lay out.
        articles.measure(0, 0);
        articles.layout(0, 0, 720, 2000);
        assertEquals(1, articles.getChildCount());
        // its camera row opens the spot's live picture
        tap(page.findViewById(R.id.camera_layout));
        // The camera row opens the spot's live picture screen, whose name is read off weatherName.
        assertEquals("漁人碼頭", this.<AttractionInfoFragment>startedScreen().weatherName.getText().toString());
    }

    @Test
    public void aGasStationPickedFromTheMapsListShowsItsDetail() throws Exception {
        // Category 1's gas station row comes back unclicked, so its heading can be checked before
        // the click.
        View row = mapListRowAt漁人碼頭(1, holder -> holder instanceof app.screens.parkingmap.StationAdapter.GasStationViewHolder);
        // the row and the page are headed with the station's name
        assertEquals("台灣中油 淡水站", ((TextView) row.findViewById(R.id.list_item_gas_bound)).getText().toString());
        row.performClick();
        View page = startedScreen().getView();
        assertEquals("新北市淡水區中正東路二段1號", ((TextView) page.findViewById(R.id.address)).getText().toString());
        assertEquals("台灣中油 淡水站", ((TextView) page.findViewById(R.id.fm_gas_detail_bound)).getText().toString());
    }

    @Test
    public void aCarWashPickedFromTheMapsListShowsItsDetail() throws Exception {
        // Category 3's self-wash row.
        mapListRowAt漁人碼頭(3, holder -> holder instanceof app.screens.parkingmap.StationAdapter.SelfWashViewHolder).performClick();
        View page = startedScreen().getView();
        assertEquals("自助洗車 淡水站", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("新北市淡水區新北市淡水區中正東路100號", ((TextView) page.findViewById(R.id.address_tv)).getText().toString());
    }

    @Test
    public void aCarParkPickedFromTheMapsListShowsItsDetail() throws Exception {
        // Category 0's car park row; the same category gave the attraction row above.
        mapListRowAt漁人碼頭(0, holder -> holder instanceof app.screens.parkingmap.StationAdapter.ParkingViewHolder).performClick();
        View page = startedScreen().getView();
        assertEquals("02-28051111", ((TextView) page.findViewById(R.id.telephone)).getText().toString());
        // headed with the car park's name; its address under 地址, its fees under 收費
        int[] order = {R.id.chargeRate, R.id.addareeTitle, R.id.name, R.id.chargeRateTitle, R.id.address};
        // Each view's bottom at or above the next one's top keeps them stacked in this order.
        for (int i = 1; i < order.length; i++) assertTrue(page.findViewById(order[i - 1]).getBottom() <= page.findViewById(order[i]).getTop());
        assertEquals("漁人碼頭停車場", ((TextView) page.findViewById(R.id.chargeRate)).getText().toString());
        assertEquals("新北市淡水區觀海路199號", ((TextView) page.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aCarsBalanceAndTripsPagesFoldTheirChartsAreaAtATap() throws Exception {
        int car = syncedCar();
        // Both pages show the same synced car as an eTag car.
        BalanceDetailFragment bills = etagCarsPage(new BalanceDetailFragment(), car);
        // Each page passes its own ids for the fold button, its label, the top row and the chart
        // area.
        assertFolds(bills.getView(), R.id.BalanceList_top_btn_layout, R.id.BalanceList_top_btn_tv, R.id.BalanceList_top_layout, R.id.BalanceList_scrollView3);
        RatingListFragment ratings = etagCarsPage(new RatingListFragment(), car);
        assertFolds(ratings.getView(), R.id.Rating_top_btn_layout, R.id.Rating_top_btn_tv, R.id.Rating_top_layout, R.id.bar_chart);
    }

    /** The chart's area stands between the top row and the list; the fold button hides and shows it. */
    private void assertFolds(View page, int button, int label, int top, int chart) {
        // The list is found by the shared id list on either page.
        View list = page.findViewById(R.id.list);
        assertTrue(page.findViewById(chart).getHeight() > 0);
        // Unfolded, the chart sits right above the list, its bottom at the list's top.
        assertEquals(page.findViewById(chart).getBottom(), list.getTop());
        tap(page.findViewById(button));
        // A second of looper time lets the fold's change finish before the layout is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Folded, the label reads 展開 and the list moves up to the top row.
        assertEquals("展開", ((TextView) page.findViewById(label)).getText().toString());
        assertEquals(page.findViewById(top).getBottom(), list.getTop());
        tap(page.findViewById(button));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Unfolded again, the label reads 隱藏 and the chart is back above the list.
        assertEquals("隱藏", ((TextView) page.findViewById(label)).getText().toString());
        assertEquals(page.findViewById(chart).getBottom(), list.getTop());
    }

    @Test
    public void aTripsGantriesAreListedARowEach() throws Exception {
        // The sync stores the car's debits, which the query below reads.
        syncedCar();
        EtcDatabase db = new EtcDatabase(context);
        // The debit with the lowest ID is taken.
        android.database.Cursor first = db.getReadableDatabase().rawQuery("SELECT ID FROM DebitInfo ORDER BY ID LIMIT 1", null);
        // moveToNext moves the cursor from before the first row onto it; the cursor is closed once
        // the id is read.
        first.moveToNext();
        int debit = first.getInt(0);
        first.close();
        // the trip's route through two gantries, as a restored backup stores it
        app.data.RateGroup route = new app.data.RateGroup();
        route.title = "五股";
        route.subtitle = "林口";
        // Each entry keeps a gantry's name in start and its time in end, with a fee of 4.5.
        for (String[] gantry : new String[][] {{"五股-泰山", "09:00"}, {"泰山-林口", "09:06"}}) {
            app.data.RateEntry passed = new app.data.RateEntry();
            passed.start = gantry[0];
            passed.end = gantry[1];
            passed.fee = 4.5;
            route.rates.add(passed);
        }
        // saveRatedDebitInfos stores the route list with the debit's existing rating info, looked
        // up by its id.
        db.saveRatedDebitInfos(db.getRatedDebitInfo(debit), new ArrayList<>(java.util.Arrays.asList(route)));
        // as a rating's 行經路線 opens it
        GantryRouteFragment routes = new GantryRouteFragment();
        Bundle args = new Bundle();
        args.putInt("DebitId", debit);
        routes.setArguments(args);
        // The explicit type argument lets the hosted screen be read as a plain Fragment.
        RecyclerView list = this.<Fragment>open(routes).getView().findViewById(R.id.list);
        waitOutTheTapGuard();
        tap(list.getChildAt(0).findViewById(R.id.item));
        RecyclerView gantries = this.<Fragment>startedScreen().getView().findViewById(R.id.list);
        assertEquals(java.util.Arrays.asList("五股-泰山", "泰山-林口"), texts(gantries, R.id.gantry_name));
        // each gantry's name and time beside its distance, one row under the other
        View one = gantries.getChildAt(0), two = gantries.getChildAt(1);
        // The name's middle is above the distance's and the time's below it, so the two texts
        // stack beside the distance.
        assertTrue(middle(one.findViewById(R.id.gantry_name)) < middle(one.findViewById(R.id.miles)));
        assertTrue(middle(one.findViewById(R.id.gantry_time)) > middle(one.findViewById(R.id.miles)));
        // The entry's 4.5 is shown with 公里 after it.
        assertEquals("4.5公里", ((TextView) one.findViewById(R.id.miles)).getText().toString());
        // The first row's time is above the second row's name, so the rows follow one under the
        // other.
        assertTrue(middle(one.findViewById(R.id.gantry_time)) < middle(two.findViewById(R.id.gantry_name)));
    }

    @Test
    public void aCarsRatingsListTheTripsAndATapShowsOnesRating() throws Exception {
        // The ratings page of the synced car, opened as an eTag car.
        RatingListFragment ratings = etagCarsPage(new RatingListFragment(), syncedCar());
        List<String> amounts = texts(ratings.recyclerView, R.id.amount);
        // an eTag car's trips whose rating is still pending are listed too
        assertEquals(amounts.toString(), 4, amounts.size());

        // Rows ignore taps in their first second; the clock moves past it first.
        waitOutTheTapGuard();
        // the service has no rating for the evening trip: a retry is offered instead of a table
        tap(ratings.recyclerView.getChildAt(1).findViewById(R.id.item));
        DebitDetailFragment none = startedScreen();
        // Without a rating the detail shows its retry button and hides the table.
        assertEquals(View.VISIBLE, none.retryButton.getVisibility());
        assertEquals(View.GONE, none.detailTable.getVisibility());

        // the morning trip of four days ago
        waitOutTheTapGuard();
        tap(ratings.recyclerView.getChildAt(2).findViewById(R.id.item));
        // The detail is hosted from the started intent, like the first one.
        DebitDetailFragment rating = startedScreen();
        // the detail the service sends for the trip: 45 after a discount of 6 from 51
        assertEquals("45.0", rating.totalText.getText().toString());
    }

    @Test
    public void aCarsOwedSectionsAreListedAndABillOpensItsTrips() throws Exception {
        // The same second car as the payments test, whose owed data the detail fetches on opening.
        int id = syncedCar("XYZ-5678", "B223456789");
        // the car's detail asks the service for its owed sections and payments
        open(CarDetailFragment.newInstance(id));
        Bundle args = new Bundle();
        args.putInt("CarId", id);
        EtcDetailFragment owed = new EtcDetailFragment();
        owed.setArguments(args);
        owed = open(owed);
        // the open bill, and the trips not yet billed
        assertEquals(java.util.Arrays.asList("120元", "60元"), texts(owed.recyclerView, R.id.amount).stream()
                .filter(t -> !t.isEmpty()).collect(java.util.stream.Collectors.toList()));

        // Rows ignore taps for their first second.
        waitOutTheTapGuard();
        View bill = null;
        // The bill row is found by its amount text, the last match winning; if none shows 120元,
        // bill stays null and the tap fails.
        for (int i = 0; i < owed.recyclerView.getChildCount(); i++) {
            TextView amount = owed.recyclerView.getChildAt(i).findViewById(R.id.amount);
            if (amount != null && amount.getText().toString().equals("120元")) bill = owed.recyclerView.getChildAt(i);
        }
        tap(bill.findViewById(R.id.item));
        FeeDetailFragment trips = startedScreen();
        // the bill's two trips, from the service's rating info
        assertEquals(2, trips.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void carModesBackgroundModeFloatsTheSpeedOverOtherApps() throws Exception {
        bindTheCameraService();
        // Background location and drawing over other apps are both granted so the background mode
        // can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        CarModeFragment carMode = open(new CarModeFragment());
        carMode.getView().findViewById(R.id.car_mode_float_background_ll).performClick();
        idle();
        assertTrue(carMode.floatingService.viewAdded);
        assertEquals(View.VISIBLE, carMode.floatingService.mFloatingView.getVisibility());
        // the floating view follows the car: 30 m/s
        driveTowardsTheWuguCamera();
        // The floating speed is 30 m/s × 3.6 = 108 km/h, as in car mode itself.
        assertEquals("108", ((TextView) carMode.floatingService.mFloatingView.findViewById(R.id.floating_speed_tv)).getText().toString());
    }

    @Test
    public void carModeTimesASectionFromItsStartCamera() throws Exception {
        // a section of 國道1號 westbound: start camera 21 at 121.455, end camera 22 5 km on, 100 km/h
        try (app.camera.CameraDatabase db = new app.camera.CameraDatabase(context)) {
            db.open2();
            ArrayList<app.camera.CameraRecord> cameras = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                app.camera.CameraRecord camera = new app.camera.CameraRecord();
                // Ids 21 and 22 with types 4 and 5, the start and end camera named in the
                // exception field.
                camera.id = 21 + i;
                camera.type = 4 + i;
                camera.latitude = 25.079;
                // The end camera is 0.05° further west, about 5 km at 25.079° N (0.05 × 111320 ×
                // cos 25.079° ≈ 5040 m); 5 km at 100 km/h takes 0.05 h, the 180 seconds of the
                // section.
                camera.longitude = 121.455 - 0.05 * i;
                camera.direction = 270;
                camera.speedLimit = 100;
                // first and last camera, and the seconds the section takes at its limit
                camera.exception = "21;22;0;180";
                camera.note = "五股-林口 區間";
                cameras.add(camera);
            }
            db.saveCameras(cameras);
        }
        bindTheCameraService();
        CarModeFragment carMode = open(new CarModeFragment());
        // driving west at 25 m/s through the start camera
        driveWest(25f, 121.4600, 121.4580, 121.4565, 121.4551, 121.4540, 121.4530, 121.4520, 121.4510);
        // The start camera at 121.455 lies between the fourth and fifth points, so by the last
        // point the interval group is shown.
        assertEquals(View.VISIBLE, carMode.intervalGroup.getVisibility());
        assertEquals("100", carMode.topSpeedLimitText.getText().toString());
        // the section's 180 seconds count down from the start camera
        int left = Integer.parseInt(carMode.intervalTimeLeftText.getText().toString());
        // Strictly between 0 and 180: the count has started and not run out; the exact value
        // depends on the time the points took.
        assertTrue(String.valueOf(left), left > 0 && left < 180);
    }

    @Test
    public void theFavouritesListTheCamerasOfTheRoute() throws Exception {
        // a route the user made, with two cameras picked on the CCTV screen
        FavoriteGroupFragment routes = open(new FavoriteGroupFragment());
        // A new route is made through the name dialog, confirmed without typing a name.
        routes.addButton.performClick();
        idle();
        app.dialog.EditTextDialog name = (app.dialog.EditTextDialog) routes.getParentFragmentManager().findFragmentByTag("EditTextAlertDialogFragment");
        name.getView().findViewById(R.id.alert_dialog_edit_left_btn).performClick();
        idle();
        // The route just made is the last group; commit writes its id as lastGroupId in the
        // Settings preferences at once, before the favourites screen opens.
        int route = routes.groups.get(routes.groups.size() - 1).groupId;
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("lastGroupId", route).commit();
        com.lorrinor.ezetc.fmdb.FMDB freeway = new com.lorrinor.ezetc.fmdb.FMDB(context);
        app.data.FavoriteDatabase favourites = new app.data.FavoriteDatabase(context);
        // The two cameras are looked up in the freeway data by tag and added to the route.
        favourites.addNewFavorite(route, freeway.getPOIWithTag("101000150"));
        favourites.addNewFavorite(route, freeway.getPOIWithTag("103000380"));

        FavoriteFragment list = open(new FavoriteFragment());
        // the switch turns to the routes' favourites
        list.getView().findViewById(R.id.hw_camera_favorite_switch_iv).performClick();
        // Runs the switch's reload before the rows are read.
        idle();
        assertEquals(java.util.Arrays.asList("南港CCTV", "安坑CCTV"), texts(list.recyclerView, R.id.new_favorite_item_name_tv));
        // each row shows its camera's picture, a frame of its stream
        android.widget.ImageView picture = list.recyclerView.getChildAt(0).findViewById(R.id.new_favorite_item_camera_iv);
        // Polls up to 200 × 50 ms, 10 seconds, until the row's image holds a BitmapDrawable,
        // running the looper each round.
        for (int i = 0; i < 200 && !(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.graphics.Bitmap frame = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        // The bitmap's source bytes are checked as for the stretch's camera.
        assertEquals((byte) 0xD8, shadowOf(frame).getCreatedFromBytes()[1]);
    }
}
