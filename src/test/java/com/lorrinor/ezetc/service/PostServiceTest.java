/*
 * Runs PostService's sync against the local EtcServer through the IPostService binder, the same
 * way a screen does. It then checks what lands in EtcDatabase, the MessageLog table and the
 * notification manager. Before each test, bindTheService waits out any leftover sync, starts the
 * server, sets both properties and registers a callback that collects status codes in statuses.
 * After each test, stopService undoes the server and the properties. Each test inserts cars, runs
 * syncAndWait, and compares stored rows and binder answers with the server's data.
 */
package com.lorrinor.ezetc.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.data.CarRecord;
import app.data.DebitInfo;
import app.data.EtcDatabase;
import app.data.ExtendedStation;
import app.overlay.IPostService;
import app.overlay.IPostServiceCallback;

import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EtcDatabase db = new EtcDatabase(context);
    /**
     * Filled under its own lock, since the callback may run on a thread other than the test's.
     */
    private final List<String> statuses = new ArrayList<>();
    private EtcServer server;
    private IPostService service;

    @Before
    public void bindTheService() throws Exception {
        // a sync an earlier test's screens started still runs in this process
        for (int i = 0; i < 600 && PostService.task != null; i++) Thread.sleep(50);
        server = new EtcServer(EtcServer.DATA_FILE);
        String address = server.start();
        System.setProperty(Utility.SERVICE_PROPERTY, address);
        System.setProperty("ezetc.notify", address + "/ezetc_notify_v1.xml");
        // as a screen binds it
        PostService post = Robolectric.buildService(PostService.class).create().get();
        // asInterface wraps the raw binder so every call goes through the IPostService interface,
        // as from a client.
        service = IPostService.PostServiceStub.asInterface(
                post.onBind(new Intent(context, PostService.class).setPackage(context.getPackageName())));
        service.registerCallback(new IPostServiceCallback.PostServiceCallbackStub() {
            public void onStatusChanged(int status, String message) {
                synchronized (statuses) {
                    // Each status is stored as the bare code or as code:message, e.g.
                    // "2:ABC-1234".
                    statuses.add(status + (message == null ? "" : ":" + message));
                }
            }
        });
    }

    @After
    public void stopService() {
        server.stop();
        System.clearProperty(Utility.SERVICE_PROPERTY);
        System.clearProperty("ezetc.notify");
    }

    private int car(String plate, String password) {
        CarRecord car = new CarRecord();
        car.plate = plate;
        car.password = password;
        // insertCar returns the new car's id, which the tests use as the key for later lookups.
        return db.insertCar(car);
    }

    private void syncAndWait() throws Exception {
        // setEnabled(false) is the call these tests use to run a sync. Each round idles the main
        // looper so work posted there is delivered, for up to 30 s.
        service.setEnabled(false);
        for (int i = 0; i < 600 && service.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle delivers anything posted just as the sync ended, before isRunning is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRunning());
    }

    private List<String> messageLog() {
        List<String> titles = new ArrayList<>();
        // Ordering by Id gives the titles in the order they were logged.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT MessageTitle FROM MessageLog ORDER BY Id", null);
        while (cursor.moveToNext()) titles.add(cursor.getString(0));
        cursor.close();
        return titles;
    }

    @Test
    public void aSyncReportsEachCarStoresTheirBillsAndNotifies() throws Exception {
        int etag = car("ABC-1234", "A123456789");
        int owing = car("XYZ-5678", "B223456789");
        int wrong = car("BAD-0000", "Z999999999");
        Configure configure = new Configure(context);
        configure.setBalanceNotifyValue(500);
        configure.setDebtNotify(true);
        configure.setDetailNotify(true);

        syncAndWait();

        // Status 1 opens the sync, 2 with a plate reports each car, and 0 closes it.
        assertEquals("1", statuses.get(0));
        assertTrue(statuses.containsAll(java.util.Arrays.asList("2:ABC-1234", "2:XYZ-5678", "2:BAD-0000")));
        assertEquals("0", statuses.get(statuses.size() - 1));
        // balance is an Integer, so it is compared as an Integer.
        assertEquals(Integer.valueOf(350), db.getCar(etag).balance);
        assertEquals(2, db.getBillCount(etag));
        assertEquals(180, db.getCar(owing).notPay);
        // Wrong credentials leave the server's error text on that car.
        assertEquals("車號或身分證字號錯誤", db.getCar(wrong).errorMessage);

        // Only the low balance (350 under the threshold of 500) and the unpaid debt of 180 are
        // logged. The detail notice appears only among the notifications.
        assertEquals(java.util.Arrays.asList("ABC-1234 餘額低於 500 元", "XYZ-5678 有未繳欠費 180 元"), messageLog());
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(texts.toString(), texts.contains("XYZ-5678 有未繳欠費 180 元"));
        assertTrue(texts.toString(), texts.contains("新增 2 筆扣款紀錄"));

        // the same totals again bring no new alerts
        syncAndWait();
        // Unchanged totals add no log entries, so the count is still two.
        assertEquals(2, messageLog().size());
    }

    @Test
    public void theScreensAskTheBinderForEachDetail() throws Exception {
        int etag = car("ABC-1234", "A123456789");
        int owing = car("XYZ-5678", "B223456789");
        syncAndWait();

        // For a synced car, the binder calls answer 0, and the sync has stored the car's barcode.
        assertEquals(0, service.getLevel(etag));
        assertEquals("8880001234567890", db.getCar(etag).barcode);
        assertEquals(0, service.getMode(owing));
        assertFalse(db.getCar(owing).needsSync);
        assertEquals(0, service.computeRange(owing, db.getLatestPayment(owing).rank));
        ExtendedStation bill = db.getBillDetail(db.getBillPage(etag, 0, 1).get(0).year);
        assertEquals(0, service.getDelay(bill.year));
        assertEquals(2, db.getDebitDetails(bill.year).size());
        DebitInfo rated = null;
        for (DebitInfo d : bill.notes) if ("B-1003".equals(d.txBatchId)) rated = d;
        assertEquals(0, service.getSpeed(rated.id));
        assertEquals("R-1003", db.getRatedDebitInfo(rated.id).invoice);
        assertEquals(0, service.lookupIndex(owing, "BN-2001"));
        // A null batch id and an unknown rank of 9999 both answer -2.
        assertEquals(-2, service.lookupIndex(owing, null));
        assertEquals(-2, service.computeRange(owing, 9999));
    }

    @Test
    public void withoutANetworkNothingIsAsked() throws Exception {
        int etag = car("ABC-1234", "A123456789");
        // Removing the active network before the sync is triggered.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        service.setEnabled(false);
        assertFalse(service.isRunning());
        // With no network the only status is 4 and nothing runs. getLevel then answers -1 and no
        // token is stored.
        assertEquals(java.util.Collections.singletonList("4"), statuses);
        assertEquals(-1, service.getLevel(etag));
        assertNull(db.getCar(etag).token);
    }
}
