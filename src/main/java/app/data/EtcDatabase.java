/*
 * Creates and queries the SQLite schema behind the app's ETC data, and maps rows to and from the
 * app's record objects by column position, so each column constant and its read method must keep
 * the same order. Reads go through getReadableDatabase, and each cursor is closed before
 * returning. The writes that must be all or nothing (deleting a car, saving ratings, payment
 * details and news) open their own transaction. The methods that take a SQLiteDatabase run inside
 * whatever transaction the caller has open. Every inserted car gets an ETCUnreadCount row, and the
 * unread counters only move when that row exists. The current car id is kept in memory only and
 * decides the order of getAllCars.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The app's own database: the user's cars and everything the ETC service tells about them (bills,
 * debits and their ratings, gantries, credits, owed sections, payments), the unread counters, the
 * message log, news, one-day paths and the favourites. Methods that are handed a database work in
 * the caller's transaction.
 */
public class EtcDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "etc.db";
    /**
     * Only version 1 exists, so raising this number would call the empty onUpgrade and leave every
     * table as it is.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * This order is the cursor index order readCar uses: ID at 0 through Status at 14. MilePR and
     * PaymentPR are not among these columns and are written only by updateCarRates.
     */
    static final String CAR_COLUMNS = "ID,SmartToken,Plate,PassWord,NickName,BarCodeNo,ONo,Balance,TrialBalance,OweAmt,NotPay,IdentityId,IsTrialBalanceUpdate,UpdateTime,Status";
    /**
     * DebitInfo.ID is qualified because DebitRatingDetail, joined in RATED_DEBIT_QUERY, also has
     * an ID column. These 17 columns are indexes 0 to 16 for readDebit.
     */
    static final String DEBIT_COLUMNS = "DebitInfo.ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment";
    /**
     * The LEFT JOIN keeps debits that have no rating detail yet, with NULLs in the 15 added
     * columns that readRatedDebitInfo reads from index 17 on. Callers append their own WHERE.
     */
    static final String RATED_DEBIT_QUERY = "SELECT " + DEBIT_COLUMNS
            + ",LongDistDiscount,BasicDistDiscount,OffsetDiscount,RatingAmt,PreRatingAmt,WriteOffStatus,WriteOffType,WriteOffDiscount,WriteOffAmt,RatingWording,IsNotOutOfAccount,TotalListAmt,RatingIdentityId,BenefitAmtWording,BenefitAmt"
            + " FROM DebitInfo LEFT JOIN DebitRatingDetail ON DebitRatingDetail.ID=DebitInfo.ID";
    /**
     * Index order for readBillInfo; New comes third, before TxDate.
     */
    static final String BILL_COLUMNS = "ID,CarID,New,TxDate,Amount,CreditAmount,CreditCount,DebitAmount,DebitCount";
    /**
     * Index order for readCreditInfo.
     */
    static final String CREDIT_COLUMNS = "ID,BillID,TxDate,ProviderName,CreditWording,Amount,AccTxIdCredit,Location,Comment";
    /**
     * Index order for readSection, which passes Stage at index 2 to the StationRecord constructor.
     */
    static final String SECTION_COLUMNS = "ID,CarID,Stage,TxDate,OweAmt,IsAccountDebit,IsFBPeriod,BillNumber,BillDate,RealPeriodEndDate,RealCycleBeginDate,RealCycleEndDate,HandlingFee";
    /**
     * Index order for readPayment.
     */
    static final String PAYMENT_COLUMNS = "ID,CarId,PaymentDate,PaymentAmt,PaymentAmtMsg,BillNumber";

    /**
     * onCreate runs these in array order, and IF NOT EXISTS makes each statement harmless when its
     * table is already there. Tables are linked only through id columns, with no foreign keys, so
     * deleting a parent row leaves its children unless code removes them, as deleteCar and
     * deleteDebitChildren do.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS MyCars(ID INTEGER PRIMARY KEY AUTOINCREMENT,SmartToken TEXT,Plate TEXT,PassWord TEXT,NickName TEXT,BarCodeNo TEXT,ONo INTEGER DEFAULT 0,Balance INTEGER,TrialBalance INTEGER DEFAULT 0,OweAmt INTEGER DEFAULT 0,NotPay INTEGER DEFAULT 0,IdentityId TEXT,IsTrialBalanceUpdate INTEGER DEFAULT 0,UpdateTime TEXT,Status TEXT,MilePR REAL DEFAULT 0,PaymentPR REAL DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS BillInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT,CarID INTEGER,TxDate TEXT,Amount REAL,CreditAmount REAL,CreditCount INTEGER,DebitAmount REAL,DebitCount INTEGER,New INTEGER DEFAULT 1)",
            "CREATE TABLE IF NOT EXISTS CreditInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT,BillID INTEGER,TxDate TEXT,ProviderName TEXT,CreditWording TEXT,Amount REAL,AccTxIdCredit TEXT,Location TEXT,Comment TEXT)",
            "CREATE TABLE IF NOT EXISTS DebitInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT,CarID INTEGER,BillID INTEGER DEFAULT 0,TxTime TEXT,TxNumber TEXT,TxBatchId TEXT,RatingStatus TEXT,RatingStatusMsg TEXT,BarStatus INTEGER,AccTxIdDebit TEXT,AccTxTypeId TEXT,Amount REAL,Miles REAL,OntimeDiscount REAL,IsOntimeDiscount INTEGER,Location TEXT,Comment TEXT)",
            "CREATE TABLE IF NOT EXISTS DebitRatingDetail(ID INTEGER PRIMARY KEY,LongDistDiscount REAL,BasicDistDiscount REAL,OffsetDiscount REAL,RatingAmt REAL,PreRatingAmt REAL,WriteOffStatus INTEGER,WriteOffType TEXT,WriteOffDiscount INTEGER,WriteOffAmt REAL,RatingWording TEXT,IsNotOutOfAccount INTEGER,TotalListAmt REAL,RatingIdentityId TEXT,BenefitAmtWording TEXT,BenefitAmt INTEGER)",
            "CREATE TABLE IF NOT EXISTS DebitGantry(ID INTEGER PRIMARY KEY AUTOINCREMENT,DebitId INTEGER,TxBegingTime TEXT,TxEndTime TEXT,ListAmount REAL,ListMiles REAL,TxBatchId TEXT,BeginGantry TEXT,EndGantry TEXT)",
            "CREATE TABLE IF NOT EXISTS DebitGantryDetail(ID INTEGER PRIMARY KEY AUTOINCREMENT,GantryId INTEGER,DebitGantryId INTEGER,DirectionName TEXT,TransactionTime TEXT,GantryMileage REAL,RegularPrice REAL,DiscountPrice REAL,GantryName TEXT)",
            "CREATE TABLE IF NOT EXISTS DebitDetail(ID INTEGER PRIMARY KEY AUTOINCREMENT,BillId INTEGER,CarId INTEGER,DebitId INTEGER,Stage INTEGER,DebitStartDate TEXT,DebitEndDate TEXT,BillNumber TEXT,DebitAmt REAL,OntimeDiscount REAL,DebitDetailMsg TEXT)",
            "CREATE TABLE IF NOT EXISTS Section(ID INTEGER PRIMARY KEY AUTOINCREMENT,CarID INTEGER,Stage INTEGER,TxDate TEXT,OweAmt REAL,IsAccountDebit INTEGER,IsFBPeriod INTEGER,BillNumber TEXT,BillDate TEXT,RealPeriodEndDate TEXT,RealCycleBeginDate TEXT,RealCycleEndDate TEXT,HandlingFee REAL)",
            "CREATE TABLE IF NOT EXISTS SectionDebit(DebitId INTEGER,SectionId INTEGER)",
            "CREATE TABLE IF NOT EXISTS ETCUnreadCount(CarID INTEGER PRIMARY KEY,BillInfo INTEGER DEFAULT 0,Payment INTEGER DEFAULT 0,DebitDetail INTEGER DEFAULT 0,Section INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Payment(ID INTEGER PRIMARY KEY AUTOINCREMENT,CarId INTEGER,PaymentDate TEXT,PaymentAmt REAL,PaymentAmtMsg TEXT,BillNumber TEXT)",
            "CREATE TABLE IF NOT EXISTS PaymentDetail(ID INTEGER PRIMARY KEY AUTOINCREMENT,PaymentId INTEGER,Stage INTEGER,DebitStartDate TEXT,DebitEndDate TEXT,ProviderName TEXT,BillNumber TEXT,PaymentAmt REAL,OntimeDiscount REAL)",
            "CREATE TABLE IF NOT EXISTS MessageLog(Id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId INTEGER,MessageTitle TEXT,MessageDate TEXT,MessageType TEXT,MessageURL TEXT,CarId INTEGER)",
            "CREATE TABLE IF NOT EXISTS News(Id INTEGER PRIMARY KEY AUTOINCREMENT,Code TEXT,Title TEXT,Category TEXT,Label TEXT,Description TEXT,Timestamp INTEGER,Extra TEXT,Reference TEXT,Note TEXT,Status TEXT)",
            "CREATE TABLE IF NOT EXISTS OneDayPath(Id INTEGER PRIMARY KEY AUTOINCREMENT,GroupId INTEGER,Date TEXT DEFAULT CURRENT_DATE,StrIc TEXT,StrTag TEXT,StrSegment INTEGER,EndIc TEXT,EndTag TEXT,EndSegment INTEGER,AmountWO REAL,GeneralW0 REAL,GeneralW1 REAL,GeneralW2 REAL,SingleW0 REAL,SingleW1 REAL,SingleW2 REAL,DiffW0 REAL,DiffW1 REAL,DiffW2 REAL)",
            "CREATE TABLE IF NOT EXISTS OneDayPathTrail(Id INTEGER PRIMARY KEY AUTOINCREMENT,OneDayPathId INTEGER,Ic TEXT,Tag TEXT,Segment INTEGER,W0 REAL,W1 REAL,W2 REAL,WO REAL)",
            "CREATE TABLE IF NOT EXISTS FW_Favorite(Id INTEGER PRIMARY KEY AUTOINCREMENT,ONo INTEGER,Type INTEGER,Tag TEXT,Segment INTEGER,Odometer INTEGER,Name TEXT)",
            "CREATE TABLE IF NOT EXISTS FW_New_Favorite(Id INTEGER PRIMARY KEY AUTOINCREMENT,ONo INTEGER,Tag TEXT,Segment INTEGER,Odometer INTEGER,Dir INTEGER,Name TEXT,GroupId INTEGER,Ext TEXT)",
            "CREATE TABLE IF NOT EXISTS FW_New_Favorite_Group(GroupId INTEGER PRIMARY KEY AUTOINCREMENT,ONo INTEGER,Name TEXT)",
    };

    // The car whose rows getAllCars lists first (the dashboard car).
    private int currentCarId = 0;

    /**
     * The file is opened on the first getReadableDatabase or getWritableDatabase call, and
     * onCreate runs then if the file is new.
     */
    public EtcDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction together with setting the version,
        // so one failing statement rolls back every table and creation is tried again on the next
        // open.
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Nothing runs on upgrade. onCreate is called only for a new file, so the IF NOT EXISTS
     * statements are not run again for an existing one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empties the tables that a backup holds (the cars with all their rows, and FW_Favorite),
     * before a backup is restored into them.
     */
    public void resetDatabase() {
        // Runs without a transaction, so each table is emptied on its own. MessageLog, News, the
        // OneDayPath tables and the FW_New_Favorite tables are left as they are.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[] {"MyCars", "BillInfo", "CreditInfo", "DebitInfo", "DebitRatingDetail", "DebitGantry",
                "DebitGantryDetail", "DebitDetail", "Section", "SectionDebit", "ETCUnreadCount", "Payment", "PaymentDetail", "FW_Favorite"}) {
            db.delete(table, null, null);
        }
    }

    /**
     * Turns each value into its String.valueOf text for selection arguments, so args(7, 20) gives
     * "7" and "20", and a null becomes the text "null". Such text still matches an INTEGER column,
     * because SQLite applies the column's numeric affinity to the bound value when comparing.
     */
    private static String[] args(Object... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) strings[i] = String.valueOf(values[i]);
        return strings;
    }

    // ---- cars ----

    public void setCurrentCar(int carId) {
        // Held in memory only, so it starts at 0 for every new EtcDatabase object; it affects only
        // the order of getAllCars.
        currentCarId = carId;
    }

    /**
     * In the pinned order (ONo), the current car first.
     */
    public ArrayList<CarRecord> getAllCars() {
        ArrayList<CarRecord> cars = new ArrayList<>();
        // ID=? is 1 for the current car and 0 for every other car, so DESC puts the current car
        // first and the rest follow by ONo, then ID. With currentCarId 0, which no AUTOINCREMENT
        // id takes, every row gets 0 and the list is in plain pinned order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + CAR_COLUMNS + " FROM MyCars ORDER BY ID=? DESC,ONo,ID",
                args(currentCarId));
        while (cursor.moveToNext()) {
            cars.add(readCar(cursor, new CarRecord()));
        }
        cursor.close();
        return cars;
    }

    /**
     * Returns null when no car has this id.
     */
    public CarRecord getCar(int id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + CAR_COLUMNS + " FROM MyCars WHERE ID=?", args(id));
        // ID is the primary key, so at most one row can match and only the first is read.
        CarRecord car = cursor.moveToNext() ? readCar(cursor, new CarRecord()) : null;
        cursor.close();
        return car;
    }

    /**
     * Generic so that a subclass of CarRecord can be filled in place. The indexes follow
     * CAR_COLUMNS, so adding a column there means shifting these.
     */
    private static <T extends CarRecord> T readCar(Cursor cursor, T car) {
        car.id = cursor.getInt(0);
        car.token = cursor.getString(1);
        car.plate = cursor.getString(2);
        car.password = cursor.getString(3);
        car.nickname = cursor.getString(4);
        car.barcode = cursor.getString(5);
        car.oNo = cursor.getInt(6);
        // isNull keeps a balance that was never stored as null instead of reading it as 0.
        car.balance = cursor.isNull(7) ? null : cursor.getInt(7);
        car.trialBalance = cursor.getInt(8);
        car.oweAmount = cursor.getInt(9);
        car.notPay = cursor.getInt(10);
        car.identityId = cursor.getString(11);
        // IsTrialBalanceUpdate is stored as 0 or 1, and any non-zero value counts as set.
        car.needsSync = cursor.getInt(12) != 0;
        car.lastUpdate = cursor.getString(13);
        car.errorMessage = cursor.getString(14);
        return car;
    }

    /**
     * Covers every column CAR_COLUMNS reads except ID, which the table assigns. An update
     * therefore rewrites all of them, including a null balance or lastUpdate.
     */
    private static ContentValues carValues(CarRecord car) {
        ContentValues values = new ContentValues();
        values.put("SmartToken", car.token);
        values.put("Plate", car.plate);
        values.put("PassWord", car.password);
        values.put("NickName", car.nickname);
        values.put("BarCodeNo", car.barcode);
        values.put("ONo", car.oNo);
        values.put("Balance", car.balance);
        values.put("TrialBalance", car.trialBalance);
        values.put("OweAmt", car.oweAmount);
        values.put("NotPay", car.notPay);
        values.put("IdentityId", car.identityId);
        // The boolean is bound as 1 or 0 in the INTEGER column, which readCar turns back with !=
        // 0.
        values.put("IsTrialBalanceUpdate", car.needsSync);
        values.put("UpdateTime", car.lastUpdate);
        values.put("Status", car.errorMessage);
        return values;
    }

    /**
     * Returns the new car's id.
     */
    public int insertCar(CarRecord car) {
        SQLiteDatabase db = getWritableDatabase();
        int id = (int) db.insert("MyCars", null, carValues(car));
        ContentValues unread = new ContentValues();
        unread.put("CarID", id);
        // Every car needs this row, because the increment methods only UPDATE it and change
        // nothing without it. CONFLICT_REPLACE replaces any row already held under the same CarID
        // with a fresh one, and all four counters default to 0.
        db.insertWithOnConflict("ETCUnreadCount", null, unread, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    public void updateCar(CarRecord car) {
        // Matches on car.id; when no row has that id, nothing is written and no error is raised.
        getWritableDatabase().update("MyCars", carValues(car), "ID=?", args(car.id));
    }

    /**
     * Touches only MilePR and PaymentPR, storing the floats in their REAL columns.
     */
    public void updateCarRates(int carId, float paymentRate, float mileRate) {
        ContentValues values = new ContentValues();
        values.put("PaymentPR", paymentRate);
        values.put("MilePR", mileRate);
        getWritableDatabase().update("MyCars", values, "ID=?", args(carId));
    }

    /**
     * Deletes the car with all its rows.
     */
    public void deleteCar(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] car = args(id);
        // All deletes share one transaction. If any of them throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every delete back, so the car is not left half deleted.
        db.beginTransaction();
        try {
            // Child rows go first because their subqueries find them through BillInfo, DebitInfo,
            // Section and Payment rows. Deleting those parent rows earlier would leave the
            // children with nothing to match.
            db.execSQL("DELETE FROM CreditInfo WHERE BillID IN (SELECT ID FROM BillInfo WHERE CarID=?)", car);
            db.execSQL("DELETE FROM DebitDetail WHERE BillId IN (SELECT ID FROM BillInfo WHERE CarID=?)", car);
            // Gantry details are reached through their gantry and its debit, so this must run
            // before the DebitGantry and DebitInfo rows are removed.
            db.execSQL("DELETE FROM DebitGantryDetail WHERE GantryId IN (SELECT DebitGantry.ID FROM DebitGantry JOIN DebitInfo ON DebitInfo.ID=DebitGantry.DebitId WHERE CarID=?)", car);
            db.execSQL("DELETE FROM DebitGantry WHERE DebitId IN (SELECT ID FROM DebitInfo WHERE CarID=?)", car);
            db.execSQL("DELETE FROM DebitRatingDetail WHERE ID IN (SELECT ID FROM DebitInfo WHERE CarID=?)", car);
            db.execSQL("DELETE FROM SectionDebit WHERE SectionId IN (SELECT ID FROM Section WHERE CarID=?)", car);
            db.execSQL("DELETE FROM PaymentDetail WHERE PaymentId IN (SELECT ID FROM Payment WHERE CarId=?)", car);
            // CarID=? also fits Payment and MessageLog, whose column is spelt CarId, because
            // SQLite column names are not case-sensitive.
            for (String table : new String[] {"DebitInfo", "BillInfo", "Section", "Payment", "ETCUnreadCount", "MessageLog"}) {
                db.delete(table, "CarID=?", car);
            }
            // The car row goes last, after every row that names it.
            db.delete("MyCars", "ID=?", car);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The car with this month's tolls (sortOrder) and kilometres (ratio) and its unread count
     * (pageIndex); null when no car has this id.
     */
    public ExtendedCarAccount getCarSummary(int id) {
        CarRecord car = getCar(id);
        return car == null ? null : summarize(car);
    }

    /**
     * The summaries of all cars in their pinned order.
     */
    public ArrayList<ExtendedCarAccount> getCarSummaries() {
        ArrayList<ExtendedCarAccount> summaries = new ArrayList<>();
        // Unlike getAllCars, this list does not move the current car to the front.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + CAR_COLUMNS + " FROM MyCars ORDER BY ONo,ID", null);
        while (cursor.moveToNext()) {
            summaries.add(summarize(readCar(cursor, new CarRecord())));
        }
        cursor.close();
        return summaries;
    }

    private ExtendedCarAccount summarize(CarRecord car) {
        ExtendedCarAccount summary = new ExtendedCarAccount(car);
        // the lists show a car whose balance was never fetched with a zero balance
        if (summary.balance == null) summary.balance = 0;
        // Formats the current month as a four-digit year, a dash and a two-digit month. That is
        // the same text strftime('%Y-%m', TxTime) yields for a stored debit time, so the two
        // compare as equal strings.
        String month = String.format("%tY-%<tm", Calendar.getInstance());
        // TOTAL gives 0.0 rather than NULL when no debit matches, and an aggregate without GROUP
        // BY always returns one row, so a car with no debits this month gets 0 and 0.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT TOTAL(Amount),TOTAL(Miles) FROM DebitInfo WHERE CarID=? AND strftime('%Y-%m',TxTime)=?", args(car.id, month));
        if (cursor.moveToNext()) {
            // The amount is cut to an int, not rounded: a total of 1234.9 becomes 1234.
            summary.sortOrder = (int) cursor.getDouble(0);
            summary.ratio = (float) cursor.getDouble(1);
        }
        cursor.close();
        // Adds together the four unread counters in this car's ETCUnreadCount row.
        summary.pageIndex = unreadCount("CarID=?", args(car.id));
        return summary;
    }

    // ---- unread counters ----

    private int unreadCount(String where, String[] whereArgs) {
        // Sums the four counters over the matched rows; for example, counters of 2, 1, 0 and 3
        // give 6. With a null where the sum covers every car, and with no matching row TOTAL gives
        // 0.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT TOTAL(BillInfo+Payment+DebitDetail+Section) FROM ETCUnreadCount" + (where == null ? "" : " WHERE " + where), whereArgs);
        int count = cursor.moveToNext() ? (int) cursor.getDouble(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Everything unread, over all cars.
     */
    public int getUnreadCount() {
        return unreadCount(null, null);
    }

    /**
     * The bills that are still new.
     */
    public int getTotalUnreadBills() {
        // Counts the rows still flagged New across all cars. This is separate from the
        // ETCUnreadCount BillInfo counter, which insertBillInfo raises at the same time as it sets
        // New.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM BillInfo WHERE New=1", null);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private void incrementUnread(String counter, int carId) {
        // counter is pasted into the SQL as a column name, and only the three wrappers below call
        // this, each with a fixed name. The row must exist, because an UPDATE on a missing CarID
        // changes nothing.
        getWritableDatabase().execSQL("UPDATE ETCUnreadCount SET " + counter + "=" + counter + "+1 WHERE CarID=?", args(carId));
    }

    /**
     * Each wrapper raises one of the four counters that unreadCount adds up.
     */
    public void incrementDebitUnread(int carId) {
        incrementUnread("DebitDetail", carId);
    }

    public void incrementPaymentUnread(int carId) {
        incrementUnread("Payment", carId);
    }

    public void incrementSectionUnread(int carId) {
        incrementUnread("Section", carId);
    }

    // ---- bills ----

    /**
     * The stored form (yyyy-MM-dd) of a date the service sends.
     */
    public String toBillDate(String serverDate) {
        // Keeps the part before the first T and turns slashes into dashes, so a value in
        // yyyy/MM/ddTHH:mm:ss form becomes yyyy-MM-dd. Text without a T is kept whole, and a null
        // serverDate throws NullPointerException.
        return serverDate.split("T")[0].replace('/', '-');
    }

    /**
     * The id of the bill of that date, or 0.
     */
    public int findBillId(SQLiteDatabase db, String txDate) {
        // Matches on the date alone, across all cars; insertBillInfo adds the car check when it
        // updates.
        Cursor cursor = db.rawQuery("SELECT ID FROM BillInfo WHERE TxDate=?", args(txDate));
        int id = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return id;
    }

    /**
     * Stores the bill over the car's bill existingId when there is one, else as a new unread bill;
     * returns its id.
     */
    public int insertBillInfo(SQLiteDatabase db, ExtendedStation bill, int existingId) {
        ContentValues values = new ContentValues();
        // The bill's car id comes from its month field, and the stored date comes from dateText.
        values.put("CarID", bill.month);
        values.put("TxDate", toBillDate(bill.dateText));
        values.put("Amount", bill.rate);
        values.put("CreditAmount", bill.amount);
        values.put("CreditCount", bill.count);
        values.put("DebitAmount", bill.total);
        values.put("DebitCount", bill.level);
        // Updates only when existingId is set and the row with that id belongs to this car. An id
        // of 0, a missing row or another car's bill makes update return 0, and the code falls
        // through to a new insert. An updated bill keeps its New flag, and its unread counter is
        // not raised.
        if (existingId != 0 && db.update("BillInfo", values, "ID=? AND CarID=?", args(existingId, bill.month)) > 0) {
            return existingId;
        }
        // Only a newly inserted bill is flagged New and counted, so syncing an existing bill again
        // does not raise the unread count a second time.
        values.put("New", true);
        int id = (int) db.insert("BillInfo", null, values);
        // Runs on the caller's db, so it is in the same transaction as the insert.
        db.execSQL("UPDATE ETCUnreadCount SET BillInfo=BillInfo+1 WHERE CarID=?", args(bill.month));
        return id;
    }

    /**
     * Reads BILL_COLUMNS by position: year takes ID, month takes CarID and enabled takes New. The
     * other fields match the ones insertBillInfo writes from.
     */
    public DateRecord2 readBillInfo(Cursor cursor) {
        DateRecord2 bill = new DateRecord2();
        bill.year = cursor.getInt(0);
        bill.month = cursor.getInt(1);
        bill.enabled = cursor.getInt(2) != 0;
        bill.dateText = cursor.getString(3);
        bill.rate = cursor.getDouble(4);
        bill.amount = cursor.getDouble(5);
        bill.count = cursor.getInt(6);
        bill.total = cursor.getDouble(7);
        bill.level = cursor.getInt(8);
        return bill;
    }

    /**
     * Counts every bill of the car, the total that getBillPage pages through.
     */
    public int getBillCount(int carId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM BillInfo WHERE CarID=?", args(carId));
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Page `page` (from 0) of the car's bills, newest first.
     */
    public ArrayList<DateRecord2> getBillPage(int carId, int page, int size) {
        ArrayList<DateRecord2> bills = new ArrayList<>();
        // OFFSET is page times size, so page 2 with size 20 skips 40 bills and returns the 41st to
        // the 60th. TxDate is stored as yyyy-MM-dd text, so sorting the text sorts by date.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + BILL_COLUMNS + " FROM BillInfo WHERE CarID=? ORDER BY TxDate DESC LIMIT ? OFFSET ?",
                args(carId, size, page * size));
        while (cursor.moveToNext()) {
            bills.add(readBillInfo(cursor));
        }
        cursor.close();
        return bills;
    }

    /**
     * The bill with its credits (chargers) and debits (notes); null when there is no such bill.
     */
    public ExtendedStation getBillDetail(int billId) {
        // The bill is read first, and the method returns null before the two child queries when
        // the bill is missing.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + BILL_COLUMNS + " FROM BillInfo WHERE ID=?", args(billId));
        ExtendedStation bill = cursor.moveToNext() ? new ExtendedStation(readBillInfo(cursor)) : null;
        cursor.close();
        if (bill == null) return null;
        cursor = db.rawQuery("SELECT " + CREDIT_COLUMNS + " FROM CreditInfo WHERE BillID=? ORDER BY TxDate DESC", args(billId));
        while (cursor.moveToNext()) {
            bill.chargers.add(readCreditInfo(cursor));
        }
        cursor.close();
        // Only debits already assigned to this bill are listed. Unbilled debits keep BillID 0,
        // which no AUTOINCREMENT bill id equals.
        cursor = db.rawQuery("SELECT " + DEBIT_COLUMNS + " FROM DebitInfo WHERE BillID=? ORDER BY TxTime DESC", args(billId));
        while (cursor.moveToNext()) {
            bill.notes.add(readDebitInfo(cursor));
        }
        cursor.close();
        return bill;
    }

    /**
     * The years of the car's debits, newest first.
     */
    public ArrayList<Integer> getBillYears(int carId) {
        ArrayList<Integer> years = new ArrayList<>();
        // Debits with a null TxTime are skipped, and DISTINCT lists each year once, newest first.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT CAST(strftime('%Y',TxTime) AS INTEGER) AS Year FROM DebitInfo WHERE CarID=? AND TxTime IS NOT NULL ORDER BY Year DESC", args(carId));
        while (cursor.moveToNext()) {
            years.add(cursor.getInt(0));
        }
        cursor.close();
        return years;
    }

    // ---- debits ----

    private static ContentValues debitValues(DebitInfo debit) {
        // Leaves out ID, so each insert gets a new id from the table.
        ContentValues values = new ContentValues();
        values.put("CarID", debit.carId);
        values.put("BillID", debit.billId);
        values.put("TxTime", debit.txTime);
        values.put("TxNumber", debit.txNumber);
        values.put("TxBatchId", debit.txBatchId);
        values.put("RatingStatus", debit.ratingStatus);
        values.put("RatingStatusMsg", debit.ratingStatusMsg);
        values.put("BarStatus", debit.barStatus);
        values.put("AccTxIdDebit", debit.accTxIdDebit);
        values.put("AccTxTypeId", debit.accTxTypeId);
        values.put("Amount", debit.amount);
        values.put("Miles", debit.miles);
        values.put("OntimeDiscount", debit.ontimeDiscount);
        values.put("IsOntimeDiscount", debit.isOntimeDiscount);
        values.put("Location", debit.location);
        values.put("Comment", debit.comment);
        return values;
    }

    /**
     * Stores the debit and sets its id.
     */
    public void insertDebitInfo(SQLiteDatabase db, DebitInfo debit) {
        // insert returns the new row id, or -1 when it fails, and that value is what lands in
        // debit.id.
        debit.id = (int) db.insert("DebitInfo", null, debitValues(debit));
    }

    /**
     * Fills the 17 leading DEBIT_COLUMNS by index, so readRatedDebitInfo can call it on a
     * TransactionRecord before reading the rating columns that follow.
     */
    private static <T extends DebitInfo> T readDebit(Cursor cursor, T debit) {
        debit.id = cursor.getInt(0);
        debit.carId = cursor.getInt(1);
        debit.billId = cursor.getInt(2);
        debit.txTime = cursor.getString(3);
        debit.txNumber = cursor.getString(4);
        debit.txBatchId = cursor.getString(5);
        debit.ratingStatus = cursor.getString(6);
        debit.ratingStatusMsg = cursor.getString(7);
        debit.barStatus = cursor.getInt(8);
        debit.accTxIdDebit = cursor.getString(9);
        debit.accTxTypeId = cursor.getString(10);
        debit.amount = cursor.getDouble(11);
        debit.miles = cursor.getDouble(12);
        debit.ontimeDiscount = cursor.getDouble(13);
        debit.isOntimeDiscount = cursor.getInt(14) != 0;
        debit.location = cursor.getString(15);
        debit.comment = cursor.getString(16);
        return debit;
    }

    /**
     * Reads the 17 DebitInfo columns in their order.
     */
    public DebitInfo readDebitInfo(Cursor cursor) {
        return readDebit(cursor, new DebitInfo());
    }

    /**
     * Reads the DebitInfo columns followed by the 15 DebitRatingDetail ones of RATED_DEBIT_QUERY;
     * invoice stays null when the debit has no rating detail.
     */
    public TransactionRecord readRatedDebitInfo(Cursor cursor) {
        // Indexes 17 to 31 follow the fifteen DebitRatingDetail columns of RATED_DEBIT_QUERY; for
        // example, startCost is LongDistDiscount and seat is BenefitAmt. saveRatedDebitInfos
        // writes the same fields to the same columns, so the query, this reader and that writer
        // must change together.
        TransactionRecord record = readDebit(cursor, new TransactionRecord());
        record.startCost = cursor.getDouble(17);
        record.endCost = cursor.getDouble(18);
        record.tollAmount = cursor.getDouble(19);
        record.surcharge = cursor.getDouble(20);
        record.totalCost = cursor.getDouble(21);
        record.distance = cursor.getInt(22);
        record.exitName = cursor.getString(23);
        record.entryCount = cursor.getInt(24);
        record.balanceAmount = cursor.getDouble(25);
        record.station = cursor.getString(26);
        record.paid = cursor.getInt(27) != 0;
        record.discountRate = cursor.getDouble(28);
        record.invoice = cursor.getString(29);
        record.routeName = cursor.getString(30);
        record.seat = cursor.getInt(31);
        return record;
    }

    /**
     * Returns null when there is no such debit.
     */
    public TransactionRecord getRatedDebitInfo(int debitId) {
        // The WHERE is added after the LEFT JOIN, so a debit without a rating detail is still
        // returned.
        Cursor cursor = getReadableDatabase().rawQuery(RATED_DEBIT_QUERY + " WHERE DebitInfo.ID=?", args(debitId));
        TransactionRecord record = cursor.moveToNext() ? readRatedDebitInfo(cursor) : null;
        cursor.close();
        return record;
    }

    /**
     * Stores the rating detail of record.id, replacing an older one, and adds its gantries with
     * their details.
     */
    public void saveRatedDebitInfos(TransactionRecord record, ArrayList<RateGroup> gantries) {
        SQLiteDatabase db = getWritableDatabase();
        // The detail and all gantry rows go in as one transaction and are rolled back together
        // when any insert throws.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("ID", record.id);
            values.put("LongDistDiscount", record.startCost);
            values.put("BasicDistDiscount", record.endCost);
            values.put("OffsetDiscount", record.tollAmount);
            values.put("RatingAmt", record.surcharge);
            values.put("PreRatingAmt", record.totalCost);
            values.put("WriteOffStatus", record.distance);
            values.put("WriteOffType", record.exitName);
            values.put("WriteOffDiscount", record.entryCount);
            values.put("WriteOffAmt", record.balanceAmount);
            values.put("RatingWording", record.station);
            values.put("IsNotOutOfAccount", record.paid);
            values.put("TotalListAmt", record.discountRate);
            values.put("RatingIdentityId", record.invoice);
            values.put("BenefitAmtWording", record.routeName);
            values.put("BenefitAmt", record.seat);
            // DebitRatingDetail.ID is the debit's own id, so CONFLICT_REPLACE overwrites an
            // earlier rating of the same debit.
            db.insertWithOnConflict("DebitRatingDetail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Gantry rows already stored for this debit are not removed here; deleteDebitChildren
            // is what clears them.
            for (RateGroup gantry : gantries) {
                values = new ContentValues();
                values.put("DebitId", record.id);
                values.put("TxBegingTime", gantry.zone);
                values.put("TxEndTime", gantry.category);
                values.put("ListAmount", gantry.extraFee);
                values.put("ListMiles", gantry.baseFee);
                values.put("TxBatchId", gantry.notice);
                values.put("BeginGantry", gantry.title);
                values.put("EndGantry", gantry.subtitle);
                // The new DebitGantry id is kept in the gantry's minHours field, for the caller
                // and as the GantryId of the details below, so the detail inserts must come after
                // this insert.
                gantry.minHours = (int) db.insert("DebitGantry", null, values);
                for (RateEntry detail : gantry.rates) {
                    values = new ContentValues();
                    values.put("GantryId", gantry.minHours);
                    values.put("DebitGantryId", detail.kind);
                    values.put("DirectionName", detail.label);
                    values.put("TransactionTime", detail.end);
                    values.put("GantryMileage", detail.fee);
                    values.put("RegularPrice", detail.discount);
                    values.put("DiscountPrice", detail.total);
                    values.put("GantryName", detail.start);
                    db.insert("DebitGantryDetail", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a debit with its rating detail, gantries and section links.
     */
    public void deleteDebitChildren(SQLiteDatabase db, int debitId) {
        // Children go before parents: the gantry details are found through DebitGantry rows, so
        // deleting DebitGantry first would strand them. This runs on the caller's db and opens no
        // transaction of its own.
        String[] debit = args(debitId);
        db.execSQL("DELETE FROM DebitGantryDetail WHERE GantryId IN (SELECT ID FROM DebitGantry WHERE DebitId=?)", debit);
        db.delete("DebitGantry", "DebitId=?", debit);
        db.delete("DebitRatingDetail", "ID=?", debit);
        db.delete("SectionDebit", "DebitId=?", debit);
        db.delete("DebitInfo", "ID=?", debit);
    }

    /**
     * The gantry segments of a debit; each one's id is in minHours.
     */
    public ArrayList<RateGroup> getDebitGantries(int debitId) {
        ArrayList<RateGroup> gantries = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT ID,TxBegingTime,TxEndTime,ListAmount,ListMiles,TxBatchId,BeginGantry,EndGantry FROM DebitGantry WHERE DebitId=? ORDER BY TxBegingTime", args(debitId));
        while (cursor.moveToNext()) {
            RateGroup gantry = new RateGroup();
            // The row id goes to minHours, the field saveRatedDebitInfos fills, and it is what
            // getGantryDetails takes as gantryId.
            gantry.minHours = cursor.getInt(0);
            gantry.zone = cursor.getString(1);
            gantry.category = cursor.getString(2);
            gantry.extraFee = cursor.getDouble(3);
            gantry.baseFee = cursor.getDouble(4);
            gantry.notice = cursor.getString(5);
            gantry.title = cursor.getString(6);
            gantry.subtitle = cursor.getString(7);
            gantries.add(gantry);
        }
        cursor.close();
        return gantries;
    }

    /**
     * gantryId is a DebitGantry row id, as returned in minHours by getDebitGantries. The details
     * come in TransactionTime text order.
     */
    public ArrayList<RateEntry> getGantryDetails(int gantryId) {
        ArrayList<RateEntry> details = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DebitGantryId,DirectionName,TransactionTime,GantryMileage,RegularPrice,DiscountPrice,GantryName FROM DebitGantryDetail WHERE GantryId=? ORDER BY TransactionTime", args(gantryId));
        while (cursor.moveToNext()) {
            RateEntry detail = new RateEntry();
            detail.kind = cursor.getInt(0);
            detail.label = cursor.getString(1);
            detail.end = cursor.getString(2);
            detail.fee = cursor.getDouble(3);
            detail.discount = cursor.getDouble(4);
            detail.total = cursor.getDouble(5);
            detail.start = cursor.getString(6);
            details.add(detail);
        }
        cursor.close();
        return details;
    }

    /**
     * The debits linked to an owed section.
     */
    public ArrayList<DebitInfo> getDebitsInSection(int sectionId) {
        ArrayList<DebitInfo> debits = new ArrayList<>();
        // SectionDebit holds one row per debit and section pair with no uniqueness rule, so a pair
        // stored twice lists the debit twice.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + DEBIT_COLUMNS
                + " FROM DebitInfo JOIN SectionDebit ON SectionDebit.DebitId=DebitInfo.ID WHERE SectionId=? ORDER BY TxTime DESC", args(sectionId));
        while (cursor.moveToNext()) {
            debits.add(readDebitInfo(cursor));
        }
        cursor.close();
        return debits;
    }

    // ---- debit details of a bill ----

    public void insertDebitDetail(SQLiteDatabase db, LocationInfo detail) {
        // Fields map to DebitDetail columns in order: count is the bill id, capacity the car id
        // and free the debit id. getDebitDetails reads the same fields back.
        ContentValues values = new ContentValues();
        values.put("BillId", detail.count);
        values.put("CarId", detail.capacity);
        values.put("DebitId", detail.free);
        values.put("Stage", detail.busy);
        values.put("DebitStartDate", detail.city);
        values.put("DebitEndDate", detail.district);
        values.put("BillNumber", detail.address);
        values.put("DebitAmt", detail.latitude);
        values.put("OntimeDiscount", detail.longitude);
        values.put("DebitDetailMsg", detail.phone);
        db.insert("DebitDetail", null, values);
    }

    /**
     * A bill's debit details by stage, each with its debit's location (openTime) and comment
     * (name).
     */
    public ArrayList<LocationInfo> getDebitDetails(int billId) {
        ArrayList<LocationInfo> details = new ArrayList<>();
        // DebitDetail and DebitInfo both have BillId, CarId and OntimeDiscount under names SQLite
        // treats as equal, so those columns are qualified with DebitDetail. The LEFT JOIN keeps
        // details whose debit is missing, leaving openTime and name null.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DebitDetail.BillId,DebitDetail.CarId,DebitId,Stage,DebitStartDate,DebitEndDate,BillNumber,DebitAmt,DebitDetail.OntimeDiscount,DebitDetailMsg,Location,Comment"
                        + " FROM DebitDetail LEFT JOIN DebitInfo ON DebitInfo.ID=DebitDetail.DebitId WHERE DebitDetail.BillId=? ORDER BY Stage,DebitDetail.ID", args(billId));
        while (cursor.moveToNext()) {
            LocationInfo detail = new LocationInfo();
            detail.count = cursor.getInt(0);
            detail.capacity = cursor.getInt(1);
            detail.free = cursor.getInt(2);
            detail.busy = cursor.getInt(3);
            detail.city = cursor.getString(4);
            detail.district = cursor.getString(5);
            detail.address = cursor.getString(6);
            detail.latitude = cursor.getDouble(7);
            detail.longitude = cursor.getDouble(8);
            detail.phone = cursor.getString(9);
            detail.openTime = cursor.getString(10);
            detail.name = cursor.getString(11);
            details.add(detail);
        }
        cursor.close();
        return details;
    }

    // ---- credits ----

    /**
     * Returns the new row id, below 0 on failure.
     */
    public int insertCreditInfo(SQLiteDatabase db, DetailRecord credit) {
        ContentValues values = new ContentValues();
        // credit.status carries the bill id, and lotId carries the comment.
        values.put("BillID", credit.status);
        values.put("TxDate", credit.address);
        values.put("ProviderName", credit.phone);
        values.put("CreditWording", credit.note);
        values.put("Amount", credit.amount);
        values.put("AccTxIdCredit", credit.lotName);
        values.put("Location", credit.plate);
        values.put("Comment", credit.lotId);
        return (int) db.insert("CreditInfo", null, values);
    }

    public DetailRecord readCreditInfo(Cursor cursor) {
        DetailRecord credit = new DetailRecord();
        // type takes the row's ID, and status takes its BillID, the field insertCreditInfo writes
        // the bill id from.
        credit.type = cursor.getInt(0);
        credit.status = cursor.getInt(1);
        credit.address = cursor.getString(2);
        credit.phone = cursor.getString(3);
        credit.note = cursor.getString(4);
        credit.amount = cursor.getDouble(5);
        credit.lotName = cursor.getString(6);
        credit.plate = cursor.getString(7);
        credit.lotId = cursor.getString(8);
        return credit;
    }

    // ---- owed sections ----

    /**
     * Returns the new section's id.
     */
    public int insertSection(SQLiteDatabase db, StationRecord section) {
        ContentValues values = new ContentValues();
        // available carries the car id and status carries the stage; the table assigns the id.
        values.put("CarID", section.available);
        values.put("Stage", section.status);
        values.put("TxDate", section.name);
        values.put("OweAmt", section.price);
        values.put("IsAccountDebit", section.open);
        values.put("IsFBPeriod", section.fastCharge);
        values.put("BillNumber", section.address);
        values.put("BillDate", section.city);
        values.put("RealPeriodEndDate", section.phone);
        values.put("RealCycleBeginDate", section.hours);
        values.put("RealCycleEndDate", section.website);
        values.put("HandlingFee", section.rating);
        return (int) db.insert("Section", null, values);
    }

    /**
     * Reads the 13 Section columns in their order.
     */
    public StationRecord readSection(Cursor cursor) {
        // Stage at index 2 goes to the constructor; ID lands in capacity and CarID lands in
        // available.
        StationRecord section = new StationRecord(cursor.getInt(2));
        section.capacity = cursor.getInt(0);
        section.available = cursor.getInt(1);
        section.name = cursor.getString(3);
        section.price = cursor.getDouble(4);
        section.open = cursor.getInt(5) != 0;
        section.fastCharge = cursor.getInt(6) != 0;
        section.address = cursor.getString(7);
        section.city = cursor.getString(8);
        section.phone = cursor.getString(9);
        section.hours = cursor.getString(10);
        section.website = cursor.getString(11);
        section.rating = cursor.getDouble(12);
        return section;
    }

    // ---- payments ----

    public DateRecord readPayment(Cursor cursor) {
        // Reads PAYMENT_COLUMNS by position: rank is the ID, count the car id, name the payment
        // date, rating the amount, code the amount message and note the bill number.
        DateRecord payment = new DateRecord();
        payment.rank = cursor.getInt(0);
        payment.count = cursor.getInt(1);
        payment.name = cursor.getString(2);
        payment.rating = cursor.getDouble(3);
        payment.code = cursor.getString(4);
        payment.note = cursor.getString(5);
        return payment;
    }

    /**
     * The car's payments, newest first.
     */
    public ArrayList<DateRecord> getPayments(int carId) {
        ArrayList<DateRecord> payments = new ArrayList<>();
        // When two payments share a PaymentDate, the larger ID, which is the later insert, comes
        // first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + PAYMENT_COLUMNS + " FROM Payment WHERE CarId=? ORDER BY PaymentDate DESC,ID DESC", args(carId));
        while (cursor.moveToNext()) {
            payments.add(readPayment(cursor));
        }
        cursor.close();
        return payments;
    }

    /**
     * Returns null when the car has no payment.
     */
    public DateRecord getLatestPayment(int carId) {
        // Reads every payment of the car and keeps the first one, so the cost grows with the list.
        ArrayList<DateRecord> payments = getPayments(carId);
        return payments.isEmpty() ? null : payments.get(0);
    }

    /**
     * Stores the details, each under its payment (sortOrder), replacing that payment's older ones.
     */
    public void savePaymentDetails(ArrayList<MapLocation> details) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting and inserting share one transaction, so if an insert throws, the old details
        // come back.
        db.beginTransaction();
        try {
            // All deletes run before any insert because several details can share a payment id.
            // With a single loop, the second detail of payment 5 would delete the first one just
            // written.
            for (MapLocation detail : details) {
                db.delete("PaymentDetail", "PaymentId=?", args(detail.sortOrder));
            }
            for (MapLocation detail : details) {
                ContentValues values = new ContentValues();
                // sortOrder is the owning payment id, which getPaymentDetails matches on.
                values.put("PaymentId", detail.sortOrder);
                values.put("Stage", detail.type);
                values.put("DebitStartDate", detail.title);
                values.put("DebitEndDate", detail.address);
                values.put("ProviderName", detail.phone);
                values.put("BillNumber", detail.website);
                values.put("PaymentAmt", detail.latitude);
                values.put("OntimeDiscount", detail.longitude);
                db.insert("PaymentDetail", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sorted by stage, then by insert order.
     */
    public ArrayList<MapLocation> getPaymentDetails(int paymentId) {
        ArrayList<MapLocation> details = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT PaymentId,Stage,DebitStartDate,DebitEndDate,ProviderName,BillNumber,PaymentAmt,OntimeDiscount FROM PaymentDetail WHERE PaymentId=? ORDER BY Stage,ID", args(paymentId));
        while (cursor.moveToNext()) {
            MapLocation detail = new MapLocation();
            detail.sortOrder = cursor.getInt(0);
            detail.type = cursor.getInt(1);
            detail.title = cursor.getString(2);
            detail.address = cursor.getString(3);
            detail.phone = cursor.getString(4);
            detail.website = cursor.getString(5);
            detail.latitude = cursor.getDouble(6);
            detail.longitude = cursor.getDouble(7);
            details.add(detail);
        }
        cursor.close();
        return details;
    }

    // ---- monthly statistics of the debits ----

    // One row a month: first = year, second = month (1-12), third = the column's total.
    private ArrayList<Counts> monthly(int carId, String column) {
        ArrayList<Counts> months = new ArrayList<>();
        // Months without debits are left out of the list rather than given 0, rows with a null
        // TxTime are skipped, and months run oldest first. column is pasted into the SQL, and only
        // the three fixed names below reach it.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT CAST(strftime('%Y',TxTime) AS INTEGER) AS Y,CAST(strftime('%m',TxTime) AS INTEGER) AS M,TOTAL("
                + column + ") FROM DebitInfo WHERE CarID=? AND TxTime IS NOT NULL GROUP BY Y,M ORDER BY Y,M", args(carId));
        while (cursor.moveToNext()) {
            Counts month = new Counts();
            month.first = cursor.getInt(0);
            month.second = cursor.getInt(1);
            // Rounded to the nearest int with halves going up, so 1234.5 becomes 1235.
            month.third = (int) Math.round(cursor.getDouble(2));
            months.add(month);
        }
        cursor.close();
        return months;
    }

    public ArrayList<Counts> getMonthlyAmounts(int carId) {
        return monthly(carId, "Amount");
    }

    public ArrayList<Counts> getMonthlyMileSummaries(int carId) {
        return monthly(carId, "Miles");
    }

    public ArrayList<Counts> getMonthlyDiscounts(int carId) {
        return monthly(carId, "OntimeDiscount");
    }

    // The column's totals of the twelve months of a year, January first.
    private double[] monthsOfYear(int carId, int year, String column) {
        // Starts as twelve zeros, so a month without debits stays 0.
        double[] totals = new double[12];
        // args(carId, year) binds the year as the same digits strftime('%Y') produces, so a
        // four-digit year matches as text.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT CAST(strftime('%m',TxTime) AS INTEGER) AS M,TOTAL(" + column
                + ") FROM DebitInfo WHERE CarID=? AND strftime('%Y',TxTime)=? GROUP BY M", args(carId, year));
        while (cursor.moveToNext()) {
            // The CAST turns strftime('%m') into 1 to 12, so M - 1 is the array slot; March lands
            // at index 2.
            totals[cursor.getInt(0) - 1] = cursor.getDouble(1);
        }
        cursor.close();
        return totals;
    }

    public ArrayList<Integer> getMonthlyAmountsByYear(int carId, int year) {
        ArrayList<Integer> amounts = new ArrayList<>();
        // Each month's total is rounded to the nearest int.
        for (double total : monthsOfYear(carId, year, "Amount")) amounts.add((int) Math.round(total));
        return amounts;
    }

    public ArrayList<Float> getMonthlyMiles(int carId, int year) {
        ArrayList<Float> miles = new ArrayList<>();
        // Each total is cast to float without rounding.
        for (double total : monthsOfYear(carId, year, "Miles")) miles.add((float) total);
        return miles;
    }

    // ---- messages and news ----

    /**
     * Logs a message. Its own Id is given by the table; a service message (MessageId 0 or more)
     * already logged is kept as it is, while the app's own messages (MessageId -1) are all logged.
     */
    public void insertMessageLog(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // values must contain MessageId. getAsInteger returns null for a missing key, and unboxing
        // that null into an int throws NullPointerException.
        int messageId = values.getAsInteger("MessageId");
        // Only ids of 0 or more are looked up, so rows with -1 skip the check and are always
        // inserted.
        if (messageId >= 0) {
            Cursor cursor = db.rawQuery("SELECT Id FROM MessageLog WHERE MessageId=?", args(messageId));
            boolean logged = cursor.moveToNext();
            cursor.close();
            if (logged) return;
        }
        // Works on a copy so the caller's values keep their Id; removing Id lets AUTOINCREMENT
        // assign a new one.
        ContentValues row = new ContentValues(values);
        row.remove("Id");
        db.insert("MessageLog", null, row);
    }

    /**
     * Replaces the stored news with this list.
     */
    public void insertNewsList(ArrayList<Record> news) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts share one transaction, so a failure part way through leaves
        // the old news in place. An empty list simply empties the table.
        db.beginTransaction();
        try {
            db.delete("News", null, null);
            for (Record record : news) {
                ContentValues values = new ContentValues();
                values.put("Code", record.code);
                values.put("Title", record.title);
                values.put("Category", record.category);
                values.put("Label", record.label);
                values.put("Description", record.description);
                values.put("Timestamp", record.timestamp);
                values.put("Extra", record.extra);
                values.put("Reference", record.reference);
                values.put("Note", record.note);
                values.put("Status", record.status);
                db.insert("News", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
