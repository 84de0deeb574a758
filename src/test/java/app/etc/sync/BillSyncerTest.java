/*
 * Runs BillSyncer against a local EtcServer loaded from a data file and checks what lands in
 * EtcDatabase. The server's address is published through a system property before each test and
 * cleared after, so every sync in a test talks to that server. The helpers add cars, build ISO
 * dates counted back from today, count rows with SQL, and run a full sync. syncAll drains the main
 * looper after startSync, so per-car callbacks have arrived before results are read. The tests
 * cover a full sync across three kinds of car, the per-screen detail syncs, and the gas price
 * fetch.
 */
package app.etc.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import app.data.CarRecord;
import app.data.DateRecord;
import app.data.DateRecord2;
import app.data.DebitInfo;
import app.data.EtcDatabase;
import app.data.ExtendedStation;
import app.data.LocationInfo;
import app.data.TransactionRecord;
import app.model.GasPriceInfo;

import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.utility.Utility;

import etcservice.EtcServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillSyncerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EtcDatabase db = new EtcDatabase(context);
    private EtcServer server;

    @Before
    public void startService() throws Exception {
        // Each test gets a new server loaded from DATA_FILE; start() returns the address that is
        // placed in the property the app reads.
        server = new EtcServer(EtcServer.DATA_FILE);
        System.setProperty(Utility.SERVICE_PROPERTY, server.start());
    }

    @After
    public void stopService() {
        server.stop();
        // The property is cleared so no later test reaches a stopped server.
        System.clearProperty(Utility.SERVICE_PROPERTY);
    }

    private int car(String plate, String password) {
        CarRecord car = new CarRecord();
        car.plate = plate;
        car.password = password;
        // insertCar returns the new row id, which the tests use as the car id.
        return db.insertCar(car);
    }

    static String day(int daysAgo) {
        // Dates are relative to today, e.g. day(3) is three days back in yyyy-MM-dd form, matching
        // the TxDate text the bills are stored with.
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    private int count(String sql, Object... args) {
        String[] values = new String[args.length];
        // rawQuery binds only strings, so integer ids are turned into text first.
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, values);
        cursor.moveToNext();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    private List<String> syncAll() throws Exception {
        final List<String> synced = new ArrayList<>();
        // startSync returns true once all cars are handled; per-car callbacks are delivered
        // through the main looper.
        boolean finished = new BillSyncer(context).startSync(new BillSyncer.SyncCallback() {
            public void onCarSynced(String plate) { synced.add(plate); }
        });
        assertTrue(finished);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted because callbacks may arrive in any order.
        Collections.sort(synced);
        return synced;
    }

    @Test
    public void syncingAllCarsStoresWhatTheServiceTellsOfEach() throws Exception {
        int etag = car("ABC-1234", "A123456789");
        int owing = car("XYZ-5678", "B223456789");
        // The third car's plate and ID are refused by the server, so it gets an error message and
        // no bills.
        int wrong = car("BAD-0000", "Z999999999");

        assertEquals(java.util.Arrays.asList("ABC-1234", "BAD-0000", "XYZ-5678"), syncAll());

        CarRecord e = db.getCar(etag);
        assertNotNull(e.token);
        assertTrue(e.isEtag());
        assertEquals(Integer.valueOf(350), e.balance);
        assertEquals(120, e.trialBalance);
        assertNotNull(e.lastUpdate);
        // Even after a full sync, this card's needsSync flag stays true.
        assertTrue(e.needsSync);
        assertNull(e.errorMessage);
        ArrayList<DateRecord2> bills = db.getBillPage(etag, 0, 10);
        assertEquals(2, bills.size());
        assertEquals(day(3), bills.get(0).dateText);
        ExtendedStation newest = db.getBillDetail(bills.get(0).year);
        assertEquals(2, newest.notes.size());
        assertEquals(75, newest.total, 0);
        ArrayList<LocationInfo> details = db.getDebitDetails(bills.get(0).year);
        assertEquals("已扣款(9折優惠)", details.get(0).phone);
        ExtendedStation older = db.getBillDetail(bills.get(1).year);
        assertEquals("自動加值", older.chargers.get(0).note);
        // the ratings give the debits their miles and batch
        assertEquals(1, count("SELECT COUNT(*) FROM DebitInfo WHERE CarID=? AND TxBatchId='B-1003' AND Miles=38.5", etag));
        assertEquals(2, db.getTotalUnreadBills());

        CarRecord n = db.getCar(owing);
        assertFalse(n.isEtag());
        assertEquals(180, n.notPay);
        assertEquals(2, count("SELECT COUNT(*) FROM Section WHERE CarID=?", owing));
        // the owed A section is linked to the rated debit of its day and amount
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT ID FROM Section WHERE CarID=? AND Stage=0", new String[] {String.valueOf(owing)});
        cursor.moveToNext();
        ArrayList<DebitInfo> linked = db.getDebitsInSection(cursor.getInt(0));
        cursor.close();
        assertEquals("B-2002", linked.get(0).txBatchId);

        CarRecord bad = db.getCar(wrong);
        assertEquals("車號或身分證字號錯誤", bad.errorMessage);
        assertNull(bad.lastUpdate);
        assertEquals(0, db.getBillCount(wrong));

        // a second sync brings nothing twice, the ratings of stored bills included
        int debits = count("SELECT COUNT(*) FROM DebitInfo");
        // Clearing UpdateTime makes every car look never updated before the second sync.
        db.getWritableDatabase().execSQL("UPDATE MyCars SET UpdateTime=NULL");
        syncAll();
        // Matching counts of debits and bills show a repeat sync inserts nothing twice.
        assertEquals(debits, count("SELECT COUNT(*) FROM DebitInfo"));
        assertEquals(2, db.getBillCount(etag));
        assertEquals(1, count("SELECT COUNT(*) FROM BillInfo WHERE CarID=? AND TxDate=?", etag, day(3)));
    }

    @Test
    public void theScreensSyncTheDetailsTheyShow() throws Exception {
        int etag = car("ABC-1234", "A123456789");
        int owing = car("XYZ-5678", "B223456789");
        syncAll();
        BillSyncer syncer = new BillSyncer(context);

        // car detail: the eTag card
        CarRecord e = db.getCar(etag);
        assertTrue(syncer.syncCarDetail(db, e));
        assertEquals("8880001234567890", db.getCar(etag).barcode);
        // The owing car has no eTag card, so the car detail sync returns false.
        assertFalse(syncer.syncCarDetail(db, db.getCar(owing)));

        // a debit's rating detail
        ExtendedStation bill = db.getBillDetail(db.getBillPage(etag, 0, 1).get(0).year);
        DebitInfo rated = null;
        // The debit with batch B-1003 is the one that has a rating detail on the server.
        for (DebitInfo d : bill.notes) if ("B-1003".equals(d.txBatchId)) rated = d;
        TransactionRecord record = db.getRatedDebitInfo(rated.id);
        assertTrue(syncer.syncRatingDetail(db, e, record));
        TransactionRecord detailed = db.getRatedDebitInfo(rated.id);
        assertEquals("R-1003", detailed.invoice);
        assertEquals("基本費率", detailed.station);

        // a bill's debit detail, from the debits it holds
        assertTrue(syncer.syncDebitDetail(db, db.getCar(etag), bill));
        ArrayList<LocationInfo> details = db.getDebitDetails(bill.year);
        assertEquals(2, details.size());
        assertEquals("已扣款", details.get(0).phone);
        assertEquals(1, details.get(0).busy);

        // owed sections, payments and a payment's details
        CarRecord n = db.getCar(owing);
        assertTrue(syncer.syncOweDetail(db, n));
        assertTrue(syncer.syncPayment(db, n));
        DateRecord payment = db.getLatestPayment(owing);
        assertEquals("BN-1901", payment.note);
        // A repeat payment sync still leaves one payment.
        assertTrue(syncer.syncPayment(db, n));
        assertEquals(1, db.getPayments(owing).size());
        assertTrue(syncer.syncPaymentDetail(db, n, payment));
        assertEquals("7-ELEVEN", db.getPaymentDetails(payment.rank).get(0).phone);
        assertTrue(db.getCarSummary(owing).pageIndex > 0);

        // rating info of an owed bill
        assertTrue(syncer.syncRatingInfo(db, n, "BN-2001"));

        // an unknown token is refreshed from the plate and password
        n.token = "T-expired";
        // A token the server does not know makes the call fail instead of logging in again.
        assertFalse(syncer.syncPayment(db, n));
        n.token = null;
        // With no token, the syncer logs in with plate and password, retries, and stores the new
        // token on the car.
        assertTrue(syncer.syncPayment(db, n));
        assertNotNull(db.getCar(owing).token);
    }

    @Test
    public void gasPricesAreFetchedAndStored() throws Exception {
        FragmentActivityBase activity = Robolectric.buildActivity(FragmentActivityBase.class).setup().get();
        GasPriceFetchTask task = new GasPriceFetchTask(activity);
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // get() returns the task's result, 0 here.
        assertEquals(Integer.valueOf(0), task.get());
        // Idling again lets anything posted after the task's result run before the stored prices
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        GasPriceInfo info = new Configure(activity).getGasInfo();
        assertEquals(-0.3, info.gasolineChange, 0.0001);
        assertEquals(0.2, info.dieselChange, 0.0001);
        assertEquals(31.0, info.cpcPrices.gasoline95, 0);
        assertEquals(27.7, info.fpccPrices.diesel, 0);
        assertEquals(28.9, info.costcoPrices.gasoline92, 0);
    }
}
