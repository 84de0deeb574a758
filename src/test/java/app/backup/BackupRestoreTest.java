/*
 * Robolectric tests of encrypted backup and restore of the toll database. DataBackup writes a
 * file, and restore() reads it back as the restore dialog does: it reads the 512-byte header,
 * takes the version string from it and a key from the password, then lets EncryptedArchiveLoader
 * rebuild the database. The tests cover a full round trip of cars, bills, debits, credits, rated
 * debits with gantries, payments and favorites, a wrong password, a hand-built old-format XML
 * archive, and migration from the old SQLite database.
 */
package app.backup;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.BillDatabase;
import app.data.CarDatabase;
import app.data.CarRecord;
import app.data.DateRecord;
import app.data.DateRecord2;
import app.data.DebitInfo;
import app.data.DetailRecord;
import app.data.EtcDatabase;
import app.data.ExtendedStation;
import app.data.FavoriteEntry;
import app.data.LocationInfo;
import app.data.MapLocation;
import app.data.RateEntry;
import app.data.RateGroup;
import app.data.TransactionRecord;

import com.lorrinor.ezetc.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // What the restore dialog does: the key from the password, the version from the header.
    private int restore(File file, String password) throws Exception {
        // The header is a fixed 512 bytes ahead of the payload; the assert fails the test if the
        // file is shorter.
        byte[] header = new byte[512];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(512, in.read(header));
        }
        EncryptedArchiveLoader loader = new EncryptedArchiveLoader(context, file);
        // The key comes from Utility.generalMD5 of the password, the same call that builds the AES
        // key in the old-format test.
        loader.key = Utility.generalMD5(password);
        // The version is the C string at header offset 32, read over at most 16 bytes; the
        // old-format test writes its version there.
        loader.version = loader.readCString(header, 32, 16);
        // load() gives 0 on success and -1 on a wrong password, as the tests below assert.
        return loader.load();
    }

    @Test
    public void aBackupOfAllCarsIsRestoredIntoAnEmptyDatabase() throws Exception {
        BillDatabase db = new BillDatabase(context);
        CarRecord car = new CarRecord();
        car.plate = "ABC-1234";
        car.password = "A123456789";
        car.nickname = "家用車";
        car.identityId = "E";
        car.balance = 320;
        car.trialBalance = 45;
        car.oweAmount = 12;
        car.notPay = 3;
        // insertCar returns the new row id, which every later row uses to point back at this car.
        int carId = db.insertCar(car);
        SQLiteDatabase w = db.getWritableDatabase();

        ExtendedStation bill = new ExtendedStation();
        // Fields are used as the database maps them: month holds the car id here and dateText the
        // bill date.
        bill.month = carId;
        bill.dateText = "2026-12-05";
        bill.rate = 500;
        bill.amount = 300;
        bill.count = 1;
        bill.total = 60;
        bill.level = 1;
        // insertBillInfo takes the writable database and returns the new bill id that the debit,
        // debit detail and credit below all point to.
        int billId = db.insertBillInfo(w, bill, 0);
        DebitInfo billed = new DebitInfo();
        billed.carId = carId;
        // Setting billId marks this debit as billed; the unbilled one below leaves it unset, which
        // the later query finds with BillID=0.
        billed.billId = billId;
        billed.txTime = "2026-12-04T09:30:00";
        billed.amount = 60;
        billed.accTxTypeId = "11";
        db.insertDebitInfo(w, billed);
        LocationInfo detail = new LocationInfo();
        detail.count = billId;
        // free takes billed.id, which insertDebitInfo set on the object, linking the detail to its
        // debit.
        detail.free = billed.id;
        detail.city = "2026-12-04";
        detail.latitude = 60;
        detail.phone = "已扣款(9折優惠)";
        db.insertDebitDetail(w, detail);
        DetailRecord credit = new DetailRecord();
        // status holds the bill id, so after restore the credit shows up in the bill's chargers
        // list.
        credit.status = billId;
        credit.address = "2026-12-01";
        credit.amount = 300;
        credit.lotName = "CR-1";
        credit.note = "自動加值";
        db.insertCreditInfo(w, credit);

        DebitInfo unbilled = new DebitInfo();
        unbilled.carId = carId;
        unbilled.txTime = "2026-12-10T18:00:00";
        unbilled.txBatchId = "BATCH-9";
        unbilled.amount = 42.5;
        unbilled.miles = 31;
        unbilled.location = "國道1號";
        db.insertDebitInfo(w, unbilled);
        // Reads the unbilled debit back by id so rating fields can be added and saved together
        // with its gantry group.
        TransactionRecord rating = db.getRatedDebitInfo(unbilled.id);
        rating.invoice = "R-77";
        rating.startCost = 4.5;
        rating.station = "長途折扣";
        RateGroup gantry = new RateGroup();
        gantry.zone = "2026-12-10T17:40:00";
        gantry.category = "2026-12-10T18:00:00";
        gantry.notice = "BATCH-9";
        gantry.title = "五股";
        RateEntry entry = new RateEntry();
        entry.label = "北上";
        entry.end = "2026-12-10T17:41:00";
        entry.start = "五股-林口";
        entry.fee = 12.5;
        gantry.rates.add(entry);
        // Saves the rating fields and the gantry group with its one rate entry in a single call.
        db.saveRatedDebitInfos(rating, new ArrayList<>(Arrays.asList(gantry)));

        DateRecord payment = new DateRecord();
        payment.count = carId;
        payment.name = "2026-12-12";
        payment.rating = 120;
        payment.note = "P-2";
        // insertPayment returns the payment id; it is kept in rank and copied into the detail's
        // sortOrder to link the two.
        payment.rank = db.insertPayment(payment);
        MapLocation paid = new MapLocation();
        paid.sortOrder = payment.rank;
        paid.title = "2026-11-01";
        paid.latitude = 120;
        paid.phone = "遠通電收";
        db.savePaymentDetails(new ArrayList<>(Arrays.asList(paid)));

        FavoriteEntry favorite = new FavoriteEntry();
        favorite.type = 1;
        favorite.tag = "101000150";
        favorite.name = "南港CCTV";
        db.insertFavorite(favorite);

        // Backup goes to the app's external files directory so the restore can read the same file.
        File file = new File(context.getExternalFilesDir(""), "test.ezetc");
        // backup returns 0 on success, the same convention load uses.
        assertEquals(0, new DataBackup(context, file).backup("5678", ""));
        // The helper is closed before the database file is deleted, so the restore starts from an
        // empty database instead of merging into the old rows.
        db.close();
        assertTrue(context.deleteDatabase(EtcDatabase.DATABASE_NAME));

        assertEquals(0, restore(file, "5678"));

        BillDatabase restored = new BillDatabase(context);
        // Exactly one car means the restore wrote each row once.
        ArrayList<CarRecord> cars = restored.getAllCars();
        assertEquals(1, cars.size());
        CarRecord back = cars.get(0);
        assertEquals("ABC-1234", back.plate);
        assertEquals("家用車", back.nickname);
        assertEquals("E", back.identityId);
        // balance is a nullable Integer, hence the boxed comparison; the other counters are
        // primitives.
        assertEquals(Integer.valueOf(320), back.balance);
        assertEquals(45, back.trialBalance);
        assertEquals(12, back.oweAmount);
        assertEquals(3, back.notPay);

        // getBillPage(car, page 0, size 10) lists the car's bills; the bill's year field carries
        // the bill id that the detail queries take.
        DateRecord2 backBill = restored.getBillPage(back.id, 0, 10).get(0);
        assertEquals("2026-12-05", backBill.dateText);
        assertEquals(500, backBill.rate, 0);
        ExtendedStation backDetail = restored.getBillDetail(backBill.year);
        assertEquals("自動加值", backDetail.chargers.get(0).note);
        LocationInfo backDebitDetail = restored.getDebitDetails(backBill.year).get(0);
        assertEquals("已扣款(9折優惠)", backDebitDetail.phone);

        // The billed debit is reached through the bill's notes list, with -1 used as the id when
        // that list is empty.
        TransactionRecord backRating = restored.getRatedDebitInfo(restored.getBillDetail(backBill.year).notes.size() == 0
                ? -1 : restored.getBillDetail(backBill.year).notes.get(0).id);
        assertEquals("2026-12-04T09:30:00", backRating.txTime);
        SQLiteDatabase r = restored.getReadableDatabase();
        // The unbilled debit is found by BillID=0, since its billId was never set before backup.
        android.database.Cursor cursor = r.rawQuery("SELECT ID FROM DebitInfo WHERE BillID=0", null);
        assertTrue(cursor.moveToNext());
        TransactionRecord backUnbilled = restored.getRatedDebitInfo(cursor.getInt(0));
        cursor.close();
        assertEquals("BATCH-9", backUnbilled.txBatchId);
        assertEquals(42.5, backUnbilled.amount, 0);
        assertEquals("國道1號", backUnbilled.location);
        assertEquals("R-77", backUnbilled.invoice);
        assertEquals("長途折扣", backUnbilled.station);
        RateGroup backGantry = restored.getDebitGantries(backUnbilled.id).get(0);
        assertEquals("五股", backGantry.title);
        // A gantry group's minHours holds the key that getGantryDetails takes.
        assertEquals("五股-林口", restored.getGantryDetails(backGantry.minHours).get(0).start);

        DateRecord backPayment = restored.getLatestPayment(back.id);
        assertEquals("P-2", backPayment.note);
        // The latest payment's rank is its id, used to read its details back.
        assertEquals("遠通電收", restored.getPaymentDetails(backPayment.rank).get(0).phone);
        assertEquals("南港CCTV", restored.getAllFavorites().get(0).name);
    }

    @Test
    public void aWrongPasswordRestoresNothingAndKeepsTheCars() throws Exception {
        // Only plate and password are set; the rest keep their defaults.
        CarRecord car = new CarRecord();
        car.plate = "ABC-1234";
        car.password = "A123456789";
        new BillDatabase(context).insertCar(car);
        File file = new File(context.getExternalFilesDir(""), "test.ezetc");
        assertEquals(0, new DataBackup(context, file).backup("5678", ""));
        // A wrong password makes load return -1 before anything is written.
        assertEquals(-1, restore(file, "0000"));
        // The car saved before the backup is still there, so a failed restore leaves the current
        // database as it was.
        assertEquals("ABC-1234", new BillDatabase(context).getAllCars().get(0).plate);
    }

    @Test
    public void theOldFormatRestoresCarsAndTheirBatchDebits() throws Exception {
        // Three items: a single-day debit with a BatchID, a date-range debit, and one with no
        // BatchID.
        String xml = "<?xml version='1.0' encoding='UTF-8'?><MyDB><MyCars><Car>"
                + "<Info Plate=\"OLD-0001\" Balance=\"100\" Arrears=\"20\" Overdue=\"5\" eTag=\"1\"><PassWord>B222333444</PassWord><Nickname>舊車</Nickname></Info>"
                + "<Details><Item Date=\"2019/05/01\" Cost=\"35.5\" BatchID=\"B1\" ChargeNumber=\"C1\"><Position>五股</Position><Comment>ok</Comment></Item>"
                + "<Item Date=\"2019/05/02~2019/05/03\" Cost=\"10\" BatchID=\"B2\" ChargeNumber=\"C2\"/>"
                + "<Item Date=\"2019/05/04\" Cost=\"10\" ChargeNumber=\"C3\"/></Details>"
                + "</Car></MyCars></MyDB>";
        File file = new File(context.getExternalFilesDir(""), "old.ezetc");
        byte[] header = new byte[512];
        // The version is written at offset 32 of an otherwise zero header, where restore reads it.
        System.arraycopy("1.0".getBytes("UTF-8"), 0, header, 32, 3);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            // The old payload is AES in CBC mode with PKCS5 padding and a zeroed 16-byte IV, keyed
            // like restore's loader.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Utility.generalMD5("1234"), "AES"), new IvParameterSpec(new byte[16]));
            // The cipher stream wraps the gzip stream, so the XML is encrypted first and the
            // ciphertext is gzipped; closing the cipher stream flushes the padding and closes gzip
            // and the file in turn.
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            CipherOutputStream encrypted = new CipherOutputStream(gzip, cipher);
            encrypted.write(xml.getBytes("UTF-8"));
            encrypted.close();
        }
        assertEquals(0, restore(file, "1234"));

        BillDatabase db = new BillDatabase(context);
        CarRecord car = db.getAllCars().get(0);
        assertEquals("OLD-0001", car.plate);
        assertEquals("B222333444", car.password);
        // The Arrears attribute lands in oweAmount and Overdue in notPay.
        assertEquals(20, car.oweAmount);
        assertEquals(5, car.notPay);
        assertTrue(car.isEtag());
        android.database.Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT TxTime,Amount,TxBatchId,TxNumber,Location,Comment,BarStatus FROM DebitInfo WHERE CarID=?", new String[] {String.valueOf(car.id)});
        // Of the three items only the B1 one comes back; the date-range item and the one without a
        // BatchID are not restored.
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        // The slash date becomes ISO form with the end-of-day time 23:59:59, and Position becomes
        // Location.
        assertEquals("2019-05-01T23:59:59", cursor.getString(0));
        assertEquals(35.5, cursor.getDouble(1), 0);
        assertEquals("B1", cursor.getString(2));
        assertEquals("C1", cursor.getString(3));
        assertEquals("五股", cursor.getString(4));
        assertEquals(1, cursor.getInt(6));
        cursor.close();
    }

    @Test
    public void theOldDatabaseIsReadForMigration() {
        // Builds the old schema by hand under the old file name so CarDatabase finds and migrates
        // it.
        SQLiteDatabase old = context.openOrCreateDatabase("ezetc.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE MyCars(ID INTEGER PRIMARY KEY,Plate TEXT,Password TEXT,Nickname TEXT,Balance INTEGER,Arrears INTEGER,Overdue INTEGER,eTag INTEGER)");
        old.execSQL("CREATE TABLE Details(ID INTEGER PRIMARY KEY,CarId INTEGER,Date TEXT,Cost REAL,BatchID TEXT,ChargeNumber TEXT,Position TEXT,Comment TEXT)");
        old.execSQL("INSERT INTO MyCars VALUES(1,'OLD-0001','B222333444','舊車',100,20,5,0)");
        for (int day = 1; day <= 3; day++) {
            // Three batch debits on consecutive days costing 10, 20 and 30, each with its own
            // BatchID.
            old.execSQL("INSERT INTO Details(CarId,Date,Cost,BatchID,ChargeNumber,Position) VALUES(1,'2019/05/0" + day + "'," + (10 * day) + ",'B" + day + "','C" + day + "','五股')");
        }
        old.execSQL("INSERT INTO Details(CarId,Date,Cost,ChargeNumber) VALUES(1,'2019/05/09',5,'C9')");
        // The old database's user version is set to 11 before CarDatabase opens it.
        old.setVersion(11);
        old.close();

        CarDatabase carDatabase = new CarDatabase(context);
        CarRecord car = carDatabase.queryCars().get(0);
        assertEquals("OLD-0001", car.plate);
        assertEquals(20, car.oweAmount);
        // The stored eTag of 0 comes back as identityId N.
        assertEquals("N", car.identityId);
        // queryDetails(car 1, page 0, size 2) returns the two newest batch rows; the row without a
        // BatchID is left out, so page 1 holds one row, not two.
        ArrayList<TransactionRecord> page = carDatabase.queryDetails(1, 0, 2);
        assertEquals(2, page.size());
        // The third day leads: its cost is 10 times 3, and its date gets the 23:59:59 end-of-day
        // time.
        assertEquals("2019-05-03T23:59:59", page.get(0).txTime);
        assertEquals(30, page.get(0).amount, 0);
        assertEquals("B3", page.get(0).txBatchId);
        assertEquals("五股", page.get(0).location);
        assertEquals(1, carDatabase.queryDetails(1, 1, 2).size());
    }
}
