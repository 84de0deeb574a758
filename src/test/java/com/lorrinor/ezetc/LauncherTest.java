/*
 * Robolectric tests drive the Launcher main screen, its tabs, dialogs and the screens it starts,
 * against local ETC and weather servers. Setup starts both servers, points the app's system
 * properties at their addresses, and binds a real PostService to the application. Teardown waits
 * for PostService.task to clear, then destroys the activity and stops the servers. Background work
 * answers through the main looper's handlers, so tests poll with short sleeps and idle the looper
 * between checks. Started screens are read from the shadow's queue of started activities and
 * identified by the fragment carried in their "Fragment" extra.
 */
package com.lorrinor.ezetc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.data.WeatherForecast;
import app.dialog.CarEditDialog;
import app.ui.CarDetailFragment;
import app.ui.EtcManagerFragment;
import app.ui.HomeFragment;
import app.ui.MoreFragment;
import app.ui.WeatherFragment;

import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;
import etcservice.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Local ETC service. Its address becomes the base for the service, notify and incident
     * properties; it is started in setup and stopped in teardown.
     */
    private EtcServer server;
    /**
     * Local weather service whose own address feeds WeatherForecast.API_PROPERTY.
     */
    private WeatherServer weather;
    /**
     * The activity under test. stopService pauses, stops and destroys it without a null check, so
     * every test has to assign it, even tests that mostly exercise other screens.
     */
    private ActivityController<Launcher> controller;

    /**
     * Runs before each test, so every test gets fresh servers and a freshly bound PostService.
     */
    @Before
    public void startService() throws Exception {
        // as a fresh process: no login manager yet, nobody signed in
        app.etc.sync.LoginManager.instance = null;
        // Drops any Firebase user left signed in by an earlier test, such as the one
        // theAccountRowOpensTheAccountOfASignedInUser creates.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        server = new EtcServer(EtcServer.DATA_FILE);
        // The address start returns is the one base used for every derived property below, so all
        // three resolve against the same server.
        String address = server.start();
        System.setProperty(Utility.SERVICE_PROPERTY, address);
        System.setProperty("ezetc.notify", address + "/ezetc_notify_v1.xml");
        System.setProperty(com.lorrinor.ezetc.camera.RoadLevelHandle.INCIDENT_PROPERTY, address + "/incident.xml");
        weather = new WeatherServer(WeatherServer.DATA_FILE);
        // The weather API points at the weather server's own address, not at the ETC server.
        System.setProperty(WeatherForecast.API_PROPERTY, weather.start());
        // The package is set so this intent matches the one the shadow registers below; the same
        // object is both created and registered.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PostService.class)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The service is built through create so it has run onCreate before onBind hands out its
        // binder.
        PostService post = Robolectric.buildService(PostService.class, bind).create().get();
        // After this, a bindService call with a matching intent gets this live service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), PostService.class), post.onBind(bind));
    }

    /**
     * Runs after each test, including failed ones.
     */
    @After
    public void stopService() throws Exception {
        // the sync Launcher asked for ends before the stand-in does, and the screens let the
        // service go as they close
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        controller.pause().stop().destroy();
        // The servers stop only after the activity is destroyed, so a closing screen never calls a
        // server that is already gone.
        server.stop();
        weather.stop();
        // Clearing the properties keeps this test's server addresses from being seen by code that
        // runs before the next setup sets them again.
        System.clearProperty(Utility.SERVICE_PROPERTY);
        System.clearProperty("ezetc.notify");
        System.clearProperty(com.lorrinor.ezetc.camera.RoadLevelHandle.INCIDENT_PROPERTY);
        System.clearProperty(WeatherForecast.API_PROPERTY);
    }

    /** The app started with a car the user entered before. */
    private Launcher startWithACar() {
        // The car row goes into the database before the activity is built, so Launcher's first
        // load and its start-up sync see it.
        CarRecord car = new CarRecord();
        car.plate = "ABC-1234";
        car.password = "A123456789";
        new EtcDatabase(RuntimeEnvironment.getApplication()).insertCar(car);
        controller = Robolectric.buildActivity(Launcher.class).setup();
        return controller.get();
    }

    /** Taps the More tab's first row, the member account, and returns the screen it starts. */
    private Intent tapTheAccountRow(Launcher launcher) throws Exception {
        // Switching to the More tab commits a fragment transaction; shown idles the looper so the
        // fragment is in place before it is cast.
        launcher.findViewById(R.id.more).performClick();
        MoreFragment more = (MoreFragment) shown(launcher);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would return null.
        more.topList.measure(0, 0);
        more.topList.layout(0, 0, 720, 1280);
        // a device's clock has run since boot; rows ignore taps in the first second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The first row's click is what starts the login check.
        more.topList.getChildAt(0).performClick();
        // the login check runs on its own thread and answers through the screen's handler
        Intent next = null;
        // Polls up to 500 × 20 ms, about 10 s. Each round idles the main looper so the handler's
        // answer runs and can start an activity; if none starts, the method returns null and the
        // caller's cast fails.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Idles the main looper first so a pending fragment transaction from a tab click is committed
     * before the container is looked up.
     */
    private Fragment shown(Launcher launcher) {
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Starts with an empty database, so the single listed row can only come from the dialog.
     */
    @Test
    public void aCarAddedOnTheEtcTabIsListedAndOpensItsDetail() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        launcher.findViewById(R.id.etc).performClick();
        EtcManagerFragment etc = (EtcManagerFragment) shown(launcher);
        etc.getView().findViewById(R.id.btn_addcar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog is found by its fragment tag, which must match the tag the ETC screen
        // shows it under.
        CarEditDialog dialog = (CarEditDialog) launcher.getSupportFragmentManager().findFragmentByTag("Edit Car");
        ((EditText) dialog.getView().findViewById(R.id.plate)).setText("ABC-1234");
        ((EditText) dialog.getView().findViewById(R.id.password)).setText("A123456789");
        // Pressing OK saves the car and, per the comment below, starts its sync.
        dialog.getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the new car is synced at once; the row is tapped once that ends
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = etc.getView().findViewById(R.id.list);
        // Exactly one row, so adding a car did not duplicate it.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("ABC-1234", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // a finger on the car's figures
        app.ui.ScreensTest.tap(row.findViewById(R.id.balance));
        // The detail screen travels as a serialized fragment instance in the "Fragment" extra of
        // the started intent.
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertTrue(detail.getSerializableExtra("Fragment") instanceof CarDetailFragment);
    }

    @Test
    public void aDownwardSwipeOnTheEtcTabSyncsTheCars() throws Exception {
        // Starting with a stored car means the swipe has a car to sync.
        Launcher launcher = startWithACar();
        launcher.findViewById(R.id.etc).performClick();
        EtcManagerFragment etc = (EtcManagerFragment) shown(launcher);
        // the start's own sync ends first
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        View list = etc.getView().findViewById(R.id.list);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The swipe runs down the horizontal centre of the list, in window coordinates, because
        // events are sent to the root view.
        float x = at[0] + list.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = list.getRootView();
        // Touch-down lands 10 px below the list's top edge.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, at[1] + 10, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 20 ms apart, each 40 px lower than the last. Step 10 ends at top + 10 +
            // 400 = top + 410, the point where the finger lifts.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20 * step, android.view.MotionEvent.ACTION_MOVE, x, at[1] + 10 + 40 * step, 0));
        }
        // The lift at 250 ms comes after the last move at 200 ms, so the gesture stays in time
        // order.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 250, android.view.MotionEvent.ACTION_UP, x, at[1] + 410, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the pull is taken for a refresh; the spinner hands it on as its animation ends, which
        // takes a drawn screen
        assertTrue(etc.refreshLayout.isRefreshing());
        // Calls the listener directly, standing in for the hand-off that would come when the
        // spinner's animation ends.
        etc.onRefresh();
        // A non-null task shows the refresh started a new sync.
        assertNotNull(PostService.task);
    }

    @Test
    public void aMigrationGivesEachOldCarItsOwnTrips() throws Exception {
        // an earlier version's database: cars 1 and 3, car 2 deleted and a trip of it left
        android.database.sqlite.SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("ezetc.db", 0, null);
        // The old schema keeps trips in Details, linked to MyCars by CarId.
        old.execSQL("CREATE TABLE MyCars(ID INTEGER PRIMARY KEY,Plate TEXT,Password TEXT,Nickname TEXT,Balance INTEGER,Arrears INTEGER,Overdue INTEGER,eTag INTEGER)");
        old.execSQL("CREATE TABLE Details(ID INTEGER PRIMARY KEY,CarId INTEGER,Date TEXT,Cost REAL,BatchID TEXT,ChargeNumber TEXT,Position TEXT,Comment TEXT)");
        old.execSQL("INSERT INTO MyCars VALUES(1,'OLD-0001','B222333444',NULL,100,0,0,1),(3,'OLD-0003','C222333444',NULL,200,0,0,1)");
        // The trip with CarId 2 has no car row, so after migration it must belong to no car.
        old.execSQL("INSERT INTO Details(CarId,Date,Cost,BatchID,ChargeNumber,Position) VALUES"
                + "(1,'2019/05/01',10,'B1','C1','五股'),(2,'2019/05/02',20,'B2','C2','泰山'),(3,'2019/05/03',30,'B3','C3','林口')");
        // Version 11 is the version this test gives the old database; the test expects the app to
        // offer and run a migration for it.
        old.setVersion(11);
        old.close();
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Intent offered;
        // Skips other started screens until the migration offer appears. If the queue empties
        // first, offered is null and the loop throws.
        do offered = shadowOf(controller.get()).getNextStartedActivity();
        while (!(offered.getSerializableExtra("Fragment") instanceof app.ui.MigrationFragment));
        // Runs the offered migration screen as its own activity, built from the intent Launcher
        // started.
        FragmentActivityBase page = Robolectric.buildActivity(FragmentActivityBase.class, offered).setup().get();
        TextView progress = page.findViewById(R.id.progress_text);
        // Waits at most 400 × 20 ms for the progress text to show the finished message.
        for (int i = 0; i < 400 && !"紀錄轉換完成".equals(progress.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each car keeps only its own trip: car 1 keeps B1, car 3 keeps B3, and B2 of the deleted
        // car appears in neither list.
        assertEquals(java.util.Arrays.asList("B1"), tripsOf("OLD-0001"));
        assertEquals(java.util.Arrays.asList("B3"), tripsOf("OLD-0003"));
    }

    /**
     * Lists the TxBatchId of each DebitInfo row whose CarID joins to a MyCars row with the given
     * plate, in cursor order.
     */
    private static java.util.List<String> tripsOf(String plate) {
        java.util.List<String> trips = new java.util.ArrayList<>();
        // Opens the database through EtcDatabase, so the migrated schema is queried rather than
        // the old tables.
        android.database.Cursor c = new EtcDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT TxBatchId FROM DebitInfo JOIN MyCars ON MyCars.ID=DebitInfo.CarID WHERE Plate=?", new String[]{plate});
        while (c.moveToNext()) trips.add(c.getString(0));
        // The cursor is closed once it has been read to the end.
        c.close();
        return trips;
    }

    @Test
    public void theTabsSwitchTheMainScreen() throws Exception {
        Launcher launcher = startWithACar();
        // Home is the screen shown at start.
        assertTrue(shown(launcher) instanceof HomeFragment);
        // the sync the home screen asks for ends, and the ETC tab counts the car's new bills
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The badge count of 2 is what the ETC server's data yields for this car once its sync has
        // ended.
        assertEquals(2, launcher.tabBar.getTabWithId(R.id.etc).badgeCount);

        // Each tab click is checked through shown, which idles the looper so the switch has been
        // committed.
        launcher.findViewById(R.id.etc).performClick();
        assertTrue(shown(launcher) instanceof EtcManagerFragment);
        launcher.findViewById(R.id.more).performClick();
        assertTrue(shown(launcher) instanceof MoreFragment);
        launcher.findViewById(R.id.dashboard).performClick();
        assertTrue(shown(launcher) instanceof HomeFragment);

        // the travel tab opens the traffic screen over the main one
        launcher.findViewById(R.id.travel).performClick();
        Intent traffic = shadowOf(launcher).getNextStartedActivity();
        // Travel starts a separate FragmentActivityBase instead of swapping the fragment in the
        // main container.
        assertEquals(FragmentActivityBase.class.getName(), traffic.getComponent().getClassName());
    }

    @Test
    public void theHomeHeaderShowsTheForecastAndOpensTheWeatherPage() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        // Built without a stored car or location.
        HomeFragment home = (HomeFragment) shown(controller.get());
        // before any location is known, the first area of the region list is asked for
        for (int i = 0; i < 400 && !home.weatherReady; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The header joins area, condition and temperature with " / ".
        assertEquals("松山區 / 晴時有雲 / 27°", home.weatherText.getText().toString());
        home.getView().findViewById(R.id.new_home_top_bg_iv).performClick();
        // This start is read from the application's queue, not the activity's.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.getSerializableExtra("Fragment") instanceof WeatherFragment);
    }

    @Test
    public void theAccountRowOfTheMoreTabAsksForALoginWhenNobodyIsSignedIn() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        Intent login = tapTheAccountRow(launcher);
        assertTrue(login.getSerializableExtra("Fragment") instanceof app.ui.LoginFragment);
    }

    @Test
    public void theHomeTilesOpenTheirScreens() {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        HomeFragment home = (HomeFragment) shown(controller.get());
        // Each tile's click is read straight back, so the screens list keeps the same order as
        // this array.
        int[] tiles = {R.id.new_home_function_1_ll, R.id.new_home_function_2_ll, R.id.new_home_function_3_ll,
                R.id.new_home_function_4_ll, R.id.new_home_function_7_ll, R.id.new_home_function_8_ll};
        java.util.List<String> screens = new java.util.ArrayList<>();
        for (int tile : tiles) {
            home.getView().findViewById(tile).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Records only the fragment's simple class name, so the comparison does not depend on
            // the fragment's fields.
            screens.add(next.getSerializableExtra("Fragment").getClass().getSimpleName());
        }
        assertEquals(java.util.Arrays.asList("RoadConditionFragment", "FM_HW_Dynamic_Traffic", "CctvFragment",
                "FreewayMapFragment", "AttractionFragment", "FM_Map"), screens);
        // the fee tile asks which fee
        home.getView().findViewById(R.id.new_home_function_6_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fee dialog is found under the tag that is its class name.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(app.dialog.PrescribedFeeDialog.class.getName()));
    }

    /** Starts the main screen and taps the home screen's fee tile, which asks which fee. */
    private app.dialog.PrescribedFeeDialog feeDialogFromTheHomeTile() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        HomeFragment home = (HomeFragment) shown(controller.get());
        // Same tile as in the test above; the helper returns the dialog so the fee tests can work
        // inside it.
        home.getView().findViewById(R.id.new_home_function_6_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling just before this lookup makes the dialog's transaction visible.
        app.dialog.PrescribedFeeDialog fee = (app.dialog.PrescribedFeeDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag(app.dialog.PrescribedFeeDialog.class.getName());
        return fee;
    }

    @Test
    public void theFeeDialogListsTheParkingCitiesAndOpensTheFineSite() throws Exception {
        app.dialog.PrescribedFeeDialog fee = feeDialogFromTheHomeTile();
        // each city the fee pages handle, spelt as they compare it
        android.widget.GridView cities = fee.parkFeeFragment.cityGrid;
        // Seventeen cities fill the parking grid.
        assertEquals(17, cities.getAdapter().getCount());
        // The adapter builds the first cell with no view to reuse, and its text is checked as the
        // grid would show it.
        assertEquals("台北市", ((TextView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.grid_text)).getText().toString());
        // Switching to traffic penalties first means the query that follows opens the fine site
        // instead of a parking page.
        app.ui.ScreensTest.tap(fee.getView().findViewById(R.id.bt_traffic_penalty));
        app.ui.ScreensTest.tap(fee.getView().findViewById(R.id.bt_query));
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent's data is the fine site's address, opened as a web page.
        assertEquals("https://www.mvdis.gov.tw/m3-emv-vil/vil/penaltyQueryPay", site.getDataString());
    }

    @Test
    public void aCarParksFeeIsAskedWithAPlateAndACodeTypedInTheCaptchaDialog() throws Exception {
        app.dialog.PrescribedFeeDialog fee = feeDialogFromTheHomeTile();
        android.widget.GridView cities = fee.parkFeeFragment.cityGrid;
        // Holds the grid position of the county, found by scanning cell texts from 0. If the
        // county were absent, the scan would run past the adapter's end and fail there.
        int 苗栗縣 = 0;
        while (!"苗栗縣".equals(((TextView) cities.getAdapter().getView(苗栗縣, null, cities).findViewById(R.id.grid_text)).getText().toString())) 苗栗縣++;
        // The item click passes the found position as both position and id.
        cities.performItemClick(cities.getChildAt(苗栗縣), 苗栗縣, 苗栗縣);
        app.ui.ScreensTest.tap(fee.getView().findViewById(R.id.bt_query));
        // The county's fee page runs as its own activity, built from the intent the query started.
        ActivityController<FragmentActivityBase> page = Robolectric.buildActivity(FragmentActivityBase.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        try {
            // The page's fragment is held under the tag "Fragment".
            app.ui.ParkFeeWebFragment web = (app.ui.ParkFeeWebFragment) page.get().getSupportFragmentManager().findFragmentByTag("Fragment");
            // the county's page loads, with its captcha picture
            org.robolectric.shadows.ShadowWebView browser = shadowOf(web.webView);
            // Fires the client's page-finished callback by hand, as if the county page had loaded.
            browser.getWebViewClient().onPageFinished(web.webView, web.url);
            // The value is a JSON string, quoted with escaped inner quotes, holding the page's
            // HTML with a captcha image inside a form.
            browser.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html><body><form><img src=\\\"captcha.php\\\"></form></body></html>\"");
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = web.dialog.getView();
            EditText plate = dialog.findViewById(R.id.edt_carid), code = dialog.findViewById(R.id.edt_ValiCode);
            // both fields have room to be typed in
            assertTrue(plate.getWidth() > dialog.getWidth() / 2);
            assertTrue(code.getWidth() > dialog.getWidth() / 3);
            app.ui.ScreensTest.tap(plate);
            // The plate is typed in lower case, and the script checked below carries it in upper
            // case.
            plate.setText("abc-1234");
            app.ui.ScreensTest.tap(code);
            code.setText("5678");
            // OK builds a script that fills the form and sends it.
            app.ui.ScreensTest.tap(dialog.findViewById(R.id.ok));
            // the form on the page is filled in and sent
            String sent = browser.getLastLoadedUrl();
            assertTrue(sent, sent.contains("getElementById('car_no').value = 'ABC-1234'"));
            assertTrue(sent, sent.contains("getElementById('codes').value='5678'"));
            // The captcha dialog is gone once the form is sent.
            assertFalse(web.dialog.isAdded());
        } finally {
            // The page activity is destroyed even when an assertion fails.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void theHomeListsTheArticlesAndATapOpensOne() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        HomeFragment home = (HomeFragment) shown(controller.get());
        // Waits up to 500 × 20 ms for at least two article rows to be built.
        for (int i = 0; i < 500 && home.newsItemLayouts.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View first = home.newsItemLayouts.get(0);
        // The photo sits in the row's parent item, not in the title layout.
        View item = (View) first.getParent();
        assertEquals("國道連假疏運措施", ((TextView) first.findViewById(R.id.ez_news_title)).getText().toString());
        // its picture comes from the service and decodes
        android.widget.ImageView photo = item.findViewById(R.id.photo);
        // The picture loads after the text, so this waits separately for a drawable.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(photo.getDrawable());
        // a refresh meanwhile lays the articles out anew, so the one shown now takes the tap
        for (int i = 0; i < 500 && home.articleUrls.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taps index 0 again, after the refresh, instead of reusing the view held in first.
        home.newsItemLayouts.get(0).performClick();
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(article.getSerializableExtra("Fragment") instanceof app.ui.WebPageFragment);
    }

    @Test
    public void aPushMessagesNotificationOpensItsScreen() {
        com.lorrinor.ezetc.service.FCMService push = Robolectric.buildService(com.lorrinor.ezetc.service.FCMService.class).create().get();
        // A message with data Type "2" and a notification title and body.
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("ezetc", java.util.Collections.singletonMap("Type", "2"),
                new com.google.firebase.messaging.RemoteMessage.Notification("ezETC", "新的系統公告")));
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Looked up under id 2, the same number as the message's Type.
        android.app.Notification shown = shadowOf(notifications).getNotification(2);
        assertEquals("新的系統公告", shown.extras.getString(android.app.Notification.EXTRA_TEXT));

        // the user taps it: Launcher opens the message log, type 2
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        controller = Robolectric.buildActivity(Launcher.class, tapped).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Launcher forwards it by starting the message log screen.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(next.getSerializableExtra("Fragment") instanceof app.ui.MessageLogFragment);
    }

    @Test
    public void theStartBringsTheSpeedCamerasUpToTheServicesVersion() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        // Waits up to 500 × 20 ms until the sync task exists and has reached FINISHED.
        for (int i = 0; i < 500 && (launcher.syncTask == null || launcher.syncTask.getStatus() != android.os.AsyncTask.Status.FINISHED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Try-with-resources closes the camera database even if an assertion fails.
        try (app.camera.CameraDatabase cameras = new app.camera.CameraDatabase(RuntimeEnvironment.getApplication())) {
            cameras.open2();
            // the bundled three are replaced by the service's two
            assertEquals(2, cameras.getCameras().size());
            // The static database handle set by open2 reports the service's version, 3.
            assertEquals(3, app.camera.CameraDatabase.database.getVersion());
        }
        // the device is known to the service by the id it handed out
        assertNotNull(new com.lorrinor.ezetc.configure.Configure(RuntimeEnvironment.getApplication()).getClientId());
    }

    @Test
    public void aCarIsDeletedFromItsRowsMenuOnceConfirmed() throws Exception {
        Launcher launcher = startWithACar();
        launcher.findViewById(R.id.etc).performClick();
        EtcManagerFragment etc = (EtcManagerFragment) shown(launcher);
        RecyclerView list = etc.getView().findViewById(R.id.list);
        // Each row has its own menu button; this opens the menu of the only row.
        app.ui.ScreensTest.tap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ibt_more));
        // The row menu is the latest dialog shown.
        android.widget.ListView menu = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // 刪除車輛
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation fragment is held under the tag "AlertDialogFragment"; its left button
        // is the confirm choice.
        app.dialog.AlertDialogFragment confirm = (app.dialog.AlertDialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        confirm.getView().findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No car is left once the confirmation has run.
        assertTrue(new EtcDatabase(RuntimeEnvironment.getApplication()).getAllCars().isEmpty());
    }

    @Test
    public void theHomeBellMarksUnreadMessagesUntilTheLogIsOpened() throws Exception {
        com.lorrinor.ezetc.service.FCMService push = Robolectric.buildService(com.lorrinor.ezetc.service.FCMService.class).create().get();
        // A Type "1" data message with no notification part, received before the app starts.
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("ezetc", java.util.Collections.singletonMap("Type", "1"), null));
        controller = Robolectric.buildActivity(Launcher.class).setup();
        HomeFragment home = (HomeFragment) shown(controller.get());
        // The bell is checked by the drawable resource it was created from; btn_notification_pre
        // marks unread messages.
        assertEquals(R.drawable.btn_notification_pre, shadowOf(home.notificationIcon.getDrawable()).getCreatedFromResId());

        home.notificationIcon.performClick();
        Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Launcher is paused while the log screen runs and resumed afterwards, so the home screen
        // redraws the bell on resume.
        controller.pause();
        ActivityController<FragmentActivityBase> page = Robolectric.buildActivity(FragmentActivityBase.class, log).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The log screen is closed before Launcher resumes.
        page.pause().stop().destroy();
        controller.resume();
        // After the log has been opened, the bell shows btn_notification_nor.
        assertEquals(R.drawable.btn_notification_nor, shadowOf(home.notificationIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAccountRowOpensTheAccountOfASignedInUser() throws Exception {
        // signed in earlier with a verified e-mail
        com.google.firebase.auth.FirebaseAuth auth = com.google.firebase.auth.FirebaseAuth.getInstance();
        // nanoTime makes the address new on each run, so creating the user does not clash with an
        // earlier one.
        String mail = "member" + System.nanoTime() + "@example.com";
        auth.createUserWithEmailAndPassword(mail, "secret1");
        auth.getCurrentUser().sendEmailVerification();
        // LoginType 2 in "LoginData" records how the user signed in; commit writes it before
        // Launcher reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginData", android.content.Context.MODE_PRIVATE)
                .edit().putInt("LoginType", 2).commit();
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        Intent account = tapTheAccountRow(launcher);
        assertTrue(account.getSerializableExtra("Fragment") instanceof app.ui.AccountFragment);
        // the account shows the address it signed in with, its first four letters hidden
        FragmentActivityBase page = Robolectric.buildActivity(FragmentActivityBase.class, account).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) page.findViewById(R.id.account_login_style_tv)).getText().toString();
        assertTrue(shown, shown.contains("****" + mail.substring(4)));
    }

    @Test
    public void theFirstStartShowsTheWalkthroughOnce() throws Exception {
        // A first start, before any walkthrough has been seen.
        StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
        start.findViewById(R.id.activity_start_page_start_btn).performClick();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        // An int array defaults to zeros, and zero equals PackageManager.PERMISSION_GRANTED, so
        // every asked permission counts as granted.
        int[] granted = new int[asked.length];
        // The result is delivered with request code 1000.
        start.onRequestPermissionsResult(1000, asked, granted);
        // the walkthrough over the main screen
        Intent walkthrough = shadowOf(start).getNextStartedActivity();
        // The walkthrough is started first and the main screen second; the next-started queue
        // hands them back in that order.
        Intent main = shadowOf(start).getNextStartedActivity();
        // type 1 selects the walkthrough shown on a first start.
        assertEquals(1, walkthrough.getIntExtra("type", 0));
        org.robolectric.android.controller.ActivityController<com.lorrinor.ezetc.activity.TutorialActivity> tutorial =
                Robolectric.buildActivity(com.lorrinor.ezetc.activity.TutorialActivity.class, walkthrough).setup();
        // Skipping the walkthrough is what should mark it as seen.
        tutorial.get().findViewById(R.id.tutorial_skip).performClick();
        tutorial.pause().stop().destroy();
        controller = Robolectric.buildActivity(Launcher.class, main).setup();
        // Clears whatever Launcher and the earlier steps started, so the next check sees only the
        // second start's activities.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the next start goes straight to the main screen
        StartPage again = Robolectric.buildActivity(StartPage.class).setup().get();
        assertEquals(Launcher.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
