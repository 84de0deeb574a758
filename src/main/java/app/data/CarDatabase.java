/*
 * Reads saved cars and their trip details from a SQLite file opened through SQLiteOpenHelper at
 * schema version 11. queryCars turns every MyCars row into a CarRecord and sets its id, and
 * queryDetails uses such an id to page through that car's Details rows. Each query opens a
 * readable database, copies rows into a new list, and closes both the cursor and the database
 * before it returns.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class CarDatabase extends SQLiteOpenHelper {
    public CarDatabase(Context context) {
        super(context, "ezetc.db", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Returns an empty list when MyCars has no rows. The column order in the SELECT fixes the
     * cursor indexes 0 to 7 read below, so a column added to the query must keep those positions
     * in step.
     */
    public ArrayList<CarRecord> queryCars() {

        ArrayList<CarRecord> records = new ArrayList<>();
        SQLiteDatabase dbase = getReadableDatabase();
        Cursor cursor = dbase.rawQuery("SELECT Plate,Password,Nickname,Balance,Arrears,Overdue,eTag,ID FROM MyCars", null);
        while (cursor.moveToNext()) {
            CarRecord car = new CarRecord();
            car.plate = cursor.getString(0);
            car.password = cursor.getString(1);
            car.nickname = cursor.getString(2);
            car.balance = cursor.getInt(3);
            car.oweAmount = cursor.getInt(4);
            car.notPay = cursor.getInt(5);
            int eTag = cursor.getInt(6);
            // the id its trips are kept under in Details
            car.id = cursor.getInt(7);
            // eTag is read as an integer: exactly 1 gives identityId "E", and any other value
            // gives "N".
            car.identityId = eTag == 1 ? "E" : "N";

            records.add(car);
        }
        cursor.close();
        dbase.close();
        return records;
    }

    public ArrayList<TransactionRecord> queryDetails(int carId, int page, int count) {
        ArrayList<TransactionRecord> records = new ArrayList<>();
        // Values follow the placeholder order CarId, LIMIT, OFFSET. page is zero-based, so page 2
        // with count 20 gives OFFSET 40 and returns rows 41 to 60.
        String[] params = {String.valueOf(carId), String.valueOf(count), String.valueOf(page * count)};
        SQLiteDatabase dbase = getReadableDatabase();
        // Slashes in Date become dashes and T23:59:59 is appended, so a stored yyyy/MM/dd value
        // comes back as yyyy-MM-ddT23:59:59. Rows with a NULL BatchID are left out, and the newest
        // rows come first.
        Cursor cursor = dbase.rawQuery("SELECT replace(Date,\"/\",\"-\")||'T23:59:59',Cost,BatchID,ChargeNumber,Position,Comment FROM Details WHERE BatchID IS NOT NULL AND CarId=? " +
                " ORDER BY Date DESC LIMIT ? OFFSET ?", params);
        while (cursor.moveToNext()) {
            TransactionRecord record = new TransactionRecord();
            // barStatus is always 1 for rows from this table.
            record.barStatus = 1;
            // carId is taken from the argument, not from the row.
            record.carId = carId;
            record.txTime = cursor.getString(0);
            record.amount = cursor.getDouble(1);
            record.txBatchId = cursor.getString(2);
            record.txNumber = cursor.getString(3);
            record.location = cursor.getString(4);
            record.comment = cursor.getString(5);
            records.add(record);
        }
        cursor.close();
        dbase.close();
        return records;
    }
}
