/*
 * Robolectric tests of EtcDatabase: car add, edit, ordering and delete with their dependent rows;
 * the rows a sync writes (bills, debits, debit details, credits, sections, ratings with gantries,
 * payments) and their read-back queries; unread counters; and monthly statistics over debits. The
 * car and debit helpers build minimal records, and debit fills the amount, miles and discount the
 * statistics read.
 */
package app.data;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EtcDatabaseTest {
    /**
     * JUnit makes a new test instance for each test, so each test opens its own helper.
     */
    private final EtcDatabase db = new EtcDatabase(RuntimeEnvironment.getApplication());

    static CarRecord car(String plate, String nickname, int oNo) {
        CarRecord car = new CarRecord();
        car.plate = plate;
        car.password = "A123456789";
        car.nickname = nickname;
        car.oNo = oNo;
        return car;
    }

    static DebitInfo debit(int carId, String txTime, double amount, double miles, double discount) {
        DebitInfo debit = new DebitInfo();
        debit.carId = carId;
        debit.txTime = txTime;
        debit.amount = amount;
        debit.miles = miles;
        debit.ontimeDiscount = discount;
        debit.accTxTypeId = "11";
        // txNumber is built from the time, so two debits at the same time share a number.
        debit.txNumber = "TX" + txTime;
        return debit;
    }

    @Test
    public void carsAreAddedEditedListedInTheirPinnedOrderAndDeletedWithTheirRows() {
        // oNo is 1 for the first car and 0 for the second, and the summaries list the second car
        // first.
        int first = db.insertCar(car("ABC-1234", "家用車", 1));
        int second = db.insertCar(car("XYZ-5678", "公司車", 0));

        CarRecord read = db.getCar(first);
        assertEquals("ABC-1234", read.plate);
        // A new car's balance is null until set, which is why balance is an Integer.
        assertNull(read.balance);
        read.token = "token-1";
        read.identityId = "E";
        read.balance = 320;
        read.trialBalance = 45;
        read.needsSync = true;
        db.updateCar(read);
        CarRecord updated = db.getCar(first);
        assertEquals(Integer.valueOf(320), updated.balance);
        assertEquals("token-1", updated.token);
        // Setting identityId to E is what makes isEtag true here.
        assertTrue(updated.isEtag());
        assertTrue(updated.needsSync);

        ArrayList<ExtendedCarAccount> summaries = db.getCarSummaries();
        assertEquals(Arrays.asList(second, first), Arrays.asList(summaries.get(0).id, summaries.get(1).id));
        // setCurrentCar moves the chosen car to the front of getAllCars, ahead of the oNo order.
        db.setCurrentCar(first);
        assertEquals(first, db.getAllCars().get(0).id);

        SQLiteDatabase w = db.getWritableDatabase();
        db.insertDebitInfo(w, debit(first, "2026-12-01T08:00:00", 40, 20, 0));
        // One unread payment raises the total unread count to 1.
        db.incrementPaymentUnread(first);
        assertEquals(1, db.getUnreadCount());

        // Deleting a car also removes its debits and its unread counter, as the zero counts below
        // show.
        db.deleteCar(first);
        assertNull(db.getCar(first));
        assertNull(db.getCarSummary(first));
        assertEquals(1, db.getAllCars().size());
        assertEquals(0, db.getUnreadCount());
        // Counts raw rows to prove the debit went with the car.
        Cursor cursor = w.rawQuery("SELECT COUNT(*) FROM DebitInfo", null);
        cursor.moveToNext();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void aSyncsBillsDebitsCreditsSectionsAndPaymentsAreReadBack() {
        int carId = db.insertCar(car("ABC-1234", null, 0));
        SQLiteDatabase w = db.getWritableDatabase();
        // Dates go in out of order to show that the page sorts newest first.
        String[] dates = {"2026-10-05", "2026-12-05", "2026-11-05"};
        int newestBill = 0;
        for (String date : dates) {
            ExtendedStation bill = new ExtendedStation();
            bill.month = carId;
            bill.dateText = date + "T00:00:00";
            bill.rate = 500;
            bill.level = 1;
            bill.total = 60;
            // findBillId's result for the bill date is passed to insertBillInfo; each date here is
            // distinct, giving three bills.
            int id = db.insertBillInfo(w, bill, db.findBillId(w, db.toBillDate(bill.dateText)));
            if (date.startsWith("2026-12")) newestBill = id;
            DebitInfo d = debit(carId, date + "T09:30:00", 60, 30, 6);
            d.billId = id;
            db.insertDebitInfo(w, d);
            assertTrue(d.id > 0);
            LocationInfo detail = new LocationInfo();
            detail.count = id;
            detail.capacity = carId;
            // free holds the id insertDebitInfo assigned, which later matches the bill's note.
            detail.free = d.id;
            detail.city = date;
            detail.phone = "已扣款(9折優惠)";
            db.insertDebitDetail(w, detail);
            DetailRecord credit = new DetailRecord();
            credit.status = id;
            credit.address = date;
            credit.amount = 500;
            credit.lotName = "CR" + date;
            // insertCreditInfo returns the new row id, positive on success.
            assertTrue(db.insertCreditInfo(w, credit) > 0);
        }
        assertEquals(3, db.getBillCount(carId));
        // getBillPage(car, page, size): page 0 of size 2 gives the two newest bills, page 1 the
        // oldest.
        ArrayList<DateRecord2> page = db.getBillPage(carId, 0, 2);
        assertEquals("2026-12-05", page.get(0).dateText);
        assertEquals("2026-11-05", page.get(1).dateText);
        assertEquals("2026-10-05", db.getBillPage(carId, 1, 2).get(0).dateText);
        // Each new bill counts as unread until its NEW flag is cleared.
        assertEquals(3, db.getTotalUnreadBills());
        // The car summary's pageIndex equals the three bills inserted.
        assertEquals(3, db.getCarSummary(carId).pageIndex);

        ExtendedStation detail = db.getBillDetail(newestBill);
        assertEquals(1, detail.chargers.size());
        assertEquals("CR2026-12-05", detail.chargers.get(0).lotName);
        assertEquals(1, detail.notes.size());
        assertEquals(60, detail.notes.get(0).amount, 0);
        // An unknown bill id gives null rather than an empty detail.
        assertNull(db.getBillDetail(9999));
        ArrayList<LocationInfo> details = db.getDebitDetails(newestBill);
        assertEquals("已扣款(9折優惠)", details.get(0).phone);
        // The debit detail's free field and the bill's note point at the same debit.
        assertEquals(detail.notes.get(0).id, details.get(0).free);

        // an owed section and the debit linked to it
        StationRecord section = new StationRecord(0);
        // A section's available field holds the car id.
        section.available = carId;
        section.name = "2026-12-05";
        section.price = 60;
        section.address = "B-001";
        int sectionId = db.insertSection(w, section);
        // Links the debit to the section through SectionDebit, which getDebitsInSection reads.
        w.execSQL("INSERT INTO SectionDebit(DebitId,SectionId) VALUES(?,?)", new Object[] {detail.notes.get(0).id, sectionId});
        assertEquals(detail.notes.get(0).id, db.getDebitsInSection(sectionId).get(0).id);
        // readSection expects a cursor whose columns follow SECTION_COLUMNS in order.
        Cursor cursor = w.rawQuery("SELECT " + EtcDatabase.SECTION_COLUMNS + " FROM Section WHERE ID=?", new String[] {String.valueOf(sectionId)});
        cursor.moveToNext();
        assertEquals("B-001", db.readSection(cursor).address);
        cursor.close();

        // a debit's rating detail and gantries
        TransactionRecord rated = db.getRatedDebitInfo(detail.notes.get(0).id);
        // A debit has no rating fields until saveRatedDebitInfos stores them.
        assertNull(rated.invoice);
        rated.invoice = "R-77";
        rated.startCost = 4.5;
        RateGroup gantry = new RateGroup();
        gantry.zone = "2026-12-05T09:00:00";
        gantry.title = "五股";
        RateEntry entry = new RateEntry();
        entry.start = "五股-林口";
        entry.fee = 12.5;
        gantry.rates.add(entry);
        db.saveRatedDebitInfos(rated, new ArrayList<>(Arrays.asList(gantry)));
        assertEquals("R-77", db.getRatedDebitInfo(rated.id).invoice);
        RateGroup stored = db.getDebitGantries(rated.id).get(0);
        assertEquals("五股", stored.title);
        // A stored gantry group's minHours is the key getGantryDetails takes.
        assertEquals("五股-林口", db.getGantryDetails(stored.minHours).get(0).start);

        // payments, as a sync inserts them, and a payment's details
        w.execSQL("INSERT INTO Payment(CarId,PaymentDate,PaymentAmt,PaymentAmtMsg,BillNumber) VALUES(?,?,?,?,?)",
                new Object[] {carId, "2026-11-20", 300, null, "P-1"});
        w.execSQL("INSERT INTO Payment(CarId,PaymentDate,PaymentAmt,PaymentAmtMsg,BillNumber) VALUES(?,?,?,?,?)",
                new Object[] {carId, "2026-12-10", 120, null, "P-2"});
        db.incrementPaymentUnread(carId);
        // The latest payment is picked by date, so the second one wins.
        DateRecord latest = db.getLatestPayment(carId);
        assertEquals("P-2", latest.note);
        MapLocation paid = new MapLocation();
        paid.sortOrder = latest.rank;
        paid.title = "2026-12-01";
        paid.latitude = 120;
        db.savePaymentDetails(new ArrayList<>(Arrays.asList(paid)));
        // Saving the same detail twice leaves one row, so a repeat save does not add a duplicate.
        db.savePaymentDetails(new ArrayList<>(Arrays.asList(paid)));
        assertEquals(1, db.getPaymentDetails(latest.rank).size());
        assertEquals(2, db.getPayments(carId).size());

        // the screens reset their counters
        assertEquals(4, db.getUnreadCount());
        // Before this the unread count is 4, three unread bills plus one unread payment; zeroing
        // the car's BillInfo counter leaves the payment's 1.
        w.execSQL("UPDATE ETCUnreadCount SET BillInfo = 0 WHERE CarID = ?", new Object[] {carId});
        assertEquals(1, db.getUnreadCount());
        // Clearing every bill's NEW flag brings unread bills to 0, apart from the per-car counter.
        w.execSQL("UPDATE BillInfo SET NEW=0");
        assertEquals(0, db.getTotalUnreadBills());
    }

    @Test
    public void monthlyStatisticsSumTheDebitsOfEachMonth() {
        int carId = db.insertCar(car("ABC-1234", null, 0));
        SQLiteDatabase w = db.getWritableDatabase();
        // Four debits across three months: one in the prior year's last month, two in the new
        // year's first month and one in its third.
        db.insertDebitInfo(w, debit(carId, "2025-12-30T10:00:00", 80, 40, 8));
        db.insertDebitInfo(w, debit(carId, "2026-01-02T10:00:00", 30, 15, 3));
        db.insertDebitInfo(w, debit(carId, "2026-01-20T10:00:00", 45, 22.5, 0));
        db.insertDebitInfo(w, debit(carId, "2026-03-01T10:00:00", 10, 5, 1));

        // Years come newest first.
        assertEquals(Arrays.asList(2026, 2025), db.getBillYears(carId));
        ArrayList<Counts> amounts = db.getMonthlyAmounts(carId);
        // Only months with debits get a row, so the empty second month is absent and three rows
        // remain.
        assertEquals(3, amounts.size());
        assertEquals(2026, amounts.get(1).first);
        assertEquals(1, amounts.get(1).second);
        // First month: 30 + 45 = 75.
        assertEquals(75, amounts.get(1).third);
        // Miles 15 + 22.5 = 37.5 come back as 38 in the monthly summary.
        assertEquals(38, db.getMonthlyMileSummaries(carId).get(1).third);
        // Discounts 3 + 0 = 3.
        assertEquals(3, db.getMonthlyDiscounts(carId).get(1).third);

        ArrayList<Integer> year = db.getMonthlyAmountsByYear(carId, 2026);
        // The year list has 12 entries with 0 for months without debits, so it starts 75, 0, 10.
        assertEquals(12, year.size());
        assertEquals(Arrays.asList(75, 0, 10), year.subList(0, 3));
        // getMonthlyMiles keeps the fraction: 37.5 for the first month.
        assertEquals(37.5f, db.getMonthlyMiles(carId, 2026).get(0), 0.001f);

        // this month's tolls and kilometres come with the car's summary
        String now = String.format("%tY-%<tm-01T10:00:00", Calendar.getInstance());
        // The debit is dated the first of the current month at 10:00, so it falls in this month
        // whenever the test runs.
        db.insertDebitInfo(w, debit(carId, now, 55, 27, 0));
        ExtendedCarAccount summary = db.getCarSummary(carId);
        // The summary's sortOrder carries this month's toll total, 55, and ratio its kilometres,
        // 27.
        assertEquals(55, summary.sortOrder);
        assertEquals(27f, summary.ratio, 0.001f);
    }
}
