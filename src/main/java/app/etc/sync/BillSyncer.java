/*
 * Pulls each stored car's toll account data from a remote service into the local SQLite database.
 * startSync submits one SyncTask per car to a thread pool and polls the futures on the calling
 * thread; tasks report progress through a handler on the main looper, and a failed task sets the
 * aborted flag, which makes the poll cancel every future. A task gets a token, reads the car
 * detail and, when the trial balance changed or a day has passed, runs syncBalance, which
 * reconciles balance and rating lists with stored bills and debits and writes them in
 * transactions. The other public sync methods fetch single records on demand and share
 * refreshToken, which they call only when the car has no token.
 */
package app.etc.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.data.CarRecord;
import app.data.DateRecord;
import app.data.DebitInfo;
import app.data.DetailRecord;
import app.data.EtcDatabase;
import app.data.ExtendedStation;
import app.data.LocationInfo;
import app.data.MapLocation;
import app.data.RateGroup;
import app.data.StationRecord;
import app.data.TransactionRecord;

import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSyncer {
    public Context context;
    public SyncCallback callback;
    public Handler handler;
    public ExecutorService executor = null;
    /**
     * Set on the main looper when a task sends what 3; the polling loop in startSync reads it each
     * round and then cancels every future.
     */
    public boolean aborted = false;

    /**
     * A pool of five threads, so at most five cars are synced at the same time.
     */
    public BillSyncer( Context context) throws Exception {
        this.context = context;

        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Executors.newFixedThreadPool throws IllegalArgumentException when maxThreads is zero or
     * less.
     */
    public BillSyncer(Context context, int maxThreads) throws Exception {
        this.context = context;

        executor = Executors.newFixedThreadPool(maxThreads);
    }

    /**
     * Blocks until every task is done, so it must run off the main looper, where the handler's
     * messages are processed. It returns true only when no abort and no interruption happened.
     * After an abort the cancelled futures count as done, so the next round still records the last
     * update time and the method returns false.
     */
    public boolean startSync(SyncCallback callback) {
        this.callback = callback;

        // Runs on the main looper. What 3 comes from a failed task and aborts the whole sync.
        // Whats 1 and 2 hand the plate to the callback. What 0 is ignored.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        aborted = true;
                        break;
                    case 1:
                    case 2:
                        if (BillSyncer.this.callback != null) {
                            Bundle data = msg.getData();
                            String plate = data.getString("Plate");
                            BillSyncer.this.callback.onCarSynced(plate);
                        }
                }
            }
        };

        // getTimeInMillis is counted from the epoch, so the zone does not change the value used
        // for the elapsed-minute difference.
        long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        boolean finished = true;
        ArrayList<Future<?>> futures = new ArrayList();
        EtcDatabase database = new EtcDatabase(this.context);
        database.setCurrentCar(new Configure(this.context).getDashboard().carId);

        for (CarRecord carOne : database.getAllCars()) {
            // A car never updated keeps Integer.MAX_VALUE. run then never takes the short path,
            // and syncBalance's window becomes MAX_VALUE / 1440 + 15 = 1491323 days, which is
            // capped at 90.
            int elaspedMinutes = Integer.MAX_VALUE;
            if (carOne.lastUpdate != null) {
                long last = 0;
                try {
                    // If parsing fails, last stays 0, so the elapsed value is the minutes since
                    // the epoch, far above one day, and a full sync follows.
                    last = CarRecord.DATE_FORMAT.parse(carOne.lastUpdate).getTime();
                } catch (ParseException pe) {

                }

                // Example: a lastUpdate 90 minutes ago gives 5,400,000 ms / 60,000 = 90 minutes.
                elaspedMinutes = (int) ((now - last) / (1000 * 60));
            }

            // Each task opens its own EtcDatabase, so no database object is shared between
            // threads.
            Future<?> future = executor.submit(new SyncTask(this.context, carOne, elaspedMinutes));
            futures.add(future);
        }

        // Poll the tasks until all of them are done; an abort request cancels the rest
        while (true) {
            try {
                // Together with the later 500 ms sleep, each polling round takes about 1.5
                // seconds.
                Thread.sleep(1000);

                if (aborted) {
                    // cancel(true) interrupts running tasks. The tasks check isInterrupted between
                    // network steps and skip the remaining work.
                    for (
                            Future<?> future : futures)
                        future.cancel(true);

                    finished = false;
                }

                boolean allDone = true;
                for (Future<?> future : futures) {
                    // With &=, allDone ends false if any single future is still running.
                    allDone &= future.isDone();
                }

                Thread.sleep(500);

                if (allDone) {
                    // Reached only once every future is done, whether the tasks completed or were
                    // cancelled.
                    new Configure(context).setLastETCUpdateTime();

                    break;
                }
            } catch (InterruptedException excep) {
                // An interrupt of the polling thread leaves the loop at once, without cancelling
                // the tasks and without recording the update time.
                excep.getMessage();

                finished = false;
                break;
            }
        }

        return finished;
    }


    /**
     * Syncs one car. run drives the steps, and syncBalance does the bill and debit reconciliation.
     * Status messages go through the outer handler, so a task must only run after startSync has
     * created it.
     */
    public class SyncTask implements Runnable {
        public EtcDatabase database;
        public CarRecord account;
        /**
         * Minutes since the car's last update. It sets the syncBalance look-back window and
         * decides whether run may skip the full sync.
         */
        public int elapsedMinutes = 0;

        public SyncTask(Context context, CarRecord account, int elapsed) {
            this.database = new EtcDatabase(context);
            this.account = account;
            this.elapsedMinutes = elapsed;
        }

        /**
         * The handler reads only the plate, for what 1 and 2. What 3 sets the outer aborted flag
         * regardless of the bundle.
         */
        public final void sendStatus(int what) {
            Bundle bundle = new Bundle();

            bundle.putString("Plate", account.plate);
            bundle.putString("Password", account.password);

            Message msg = new Message();
            msg.what = what;
            msg.setData(bundle);

            handler.sendMessage(msg);
        }

        /**
         * A message containing either of the two marker texts becomes an IOException, which run
         * turns into what 3 and so aborts the whole sync. Any other message is saved as the car's
         * errorMessage, together with the rest of the car's current fields, and the caller goes
         * on.
         */
        public final void handleError(String message) throws Exception {
            if (message.contains("系統忙"))
                throw new IOException("System busy " + message);
            else if (message.contains("系統錯"))
                throw new IOException("System error " + message);
            else {
                account.errorMessage = message;
                database.updateCar(account);
            }
        }

        /**
         * Works out a look-back window in days. For eTag accounts it fetches the balance list,
         * skips bills already stored and collects debits, credits and the unpaid total. It then
         * fetches ratings for any account, links them to debits, clears stale credit and bill
         * rows, and inserts bills with their children. Non-eTag accounts finish with
         * syncOweDetail.
         */
        public final void syncBalance() throws Exception {
            // Look back one day per elapsed day plus 15, at most 90 days
            int days = elapsedMinutes / (24 * 60) + 15;
            days = (days < 90 ? days : 90);

            ArrayList<ExtendedStation> stations = new ArrayList();
            HashMap<String, DebitInfo> debitDateAmounts = new HashMap();

            if (account.isEtag()) {
                if (Thread.currentThread().isInterrupted())
                    return;

                // "date,amount" keys of the bills already stored for this car
                HashSet<String> markered = new HashSet<>();
                SQLiteDatabase readDb = this.database.getReadableDatabase();
                // Only the 365 newest bills of the car are loaded, so a bill older than those is
                // not recognised as stored.
                Cursor markCursor = readDb.rawQuery("SELECT TxDate||','||CAST(Amount AS INTEGER) FROM BillInfo WHERE CarID=? ORDER BY TxDate DESC LIMIT ?",
                        new String[]{String.valueOf(account.id), String.valueOf(365)});
                while (markCursor.moveToNext()) {
                    markered.add(markCursor.getString(0));
                }
                markCursor.close();
                readDb.close();

                // When bills exist, the window shrinks to the days since the newest stored bill
                // plus 15. Example: newest bill 4 days ago gives 19, and the smaller of 19 and the
                // current window is kept.
                if (markered.size() > 0) {
                    SQLiteDatabase newestDb = this.database.getReadableDatabase();
                    Cursor newestCursor = newestDb.rawQuery("SELECT Max(TxDate) FROM BillInfo WHERE CarId=?",
                            new String[]{String.valueOf(account.id)});
                    String newestDate = newestCursor.moveToNext() ? newestCursor.getString(0) : null;
                    newestCursor.close();
                    newestDb.close();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

                    Date newDate = sdf.parse(newestDate);
                    Date now = new Date();

                    // Integer division drops partial days, so 4.9 days count as 4.
                    int val = (int) ((now.getTime() - newDate.getTime()) / (1000 * 60 * 60 * 24)) + 15;
                    days = val < days ? val : days;
                }

                JSONObject response = new JSONObject(Utility.queryBalance(account.token, 0, days));
                // A non-"00" code either throws from handleError or returns here, so the rating
                // query and all writes are skipped for this car.
                if (!"00".equals(response.getString("HttpCode"))) {
                    handleError(response.getString("HttpMessage"));

                    response.getString("HttpCode");
                    response.getString("HttpMessage");

                    return;
                }

                JSONArray jArray = response.getJSONArray("BalanceRecordList");
                // Any real timestamp compares lower than this string, so the first debit read
                // always replaces it.
                String oldestDebitDate = "9999-99-99T23:59:59";

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);

                    ExtendedStation one = new ExtendedStation();

                    // The response fields land in ExtendedStation members as they stand: month
                    // gets the car id, dateText the bill time, and amount, count and rate the
                    // credit amount, credit count and account balance.
                    one.month = this.account.id;
                    one.dateText = jObj.getString("AccounttxTime");
                    one.level = jObj.getInt("DebitCount");
                    one.amount = jObj.getDouble("CreditAmount");
                    one.count = jObj.getInt("CreditCount");
                    one.rate = jObj.getDouble("AccountBalance");

                    // A bill whose key is in the stored set is skipped entirely. Its debits then
                    // do not enter debitDateAmounts, and it is not rewritten.
                    if (markered.contains(one.toKey())) {
                        String oo = one.toKey();
                    } else {
                        JSONArray debits = jObj.getJSONArray("DebitList");
                        double scaleSum = 0;

                        DebitInfo dd;

                        for (int j = 0; j < debits.length(); j++) {
                            JSONObject debitObj = debits.getJSONObject(j);

                            dd = new DebitInfo();

                            dd.barStatus = 1;
                            dd.carId = this.account.id;
                            dd.accTxIdDebit = debitObj.getString("AccTxIdDebit");
                            // Drops the fraction of seconds, e.g. "…T08:15:30.123" becomes
                            // "…T08:15:30", the form that syncDebitDetail later extends with
                            // ".997".
                            dd.txTime = debitObj.getString("TxTime").split("\\.")[0];
                            dd.txNumber = debitObj.getString("TxNumber");
                            if ((dd.txNumber == null) || (dd.txNumber.isEmpty())) {
                                dd.txNumber = null;
                            }
                            dd.amount = debitObj.getDouble("DebitAmount");
                            scaleSum += dd.amount;
                            dd.accTxTypeId = debitObj.getString("AccTxTypeId");
                            dd.ontimeDiscount = debitObj.getDouble("OntimeDiscount");
                            dd.isOntimeDiscount = (debitObj.getInt("IsOntimeDiscount") != 0);

                            // String comparison orders these fixed-width timestamps the same way
                            // as time.
                            if (dd.txTime.compareTo(oldestDebitDate) < 0) {
                                oldestDebitDate = dd.txTime;
                            }

                            // Key is the date plus the amount truncated to int, e.g. 45.6 on a
                            // date gives "date,45", the same form the rating loop and the
                            // stored-debit query build. Two debits with the same key leave only
                            // the last in the map.
                            debitDateAmounts.put(dd.txTime.split("T")[0] + "," + (int) dd.amount, dd);
                            dd.carId = one.month;
                            one.notes.add(dd);
                            // Replaces the service's DebitCount with the number of debits actually
                            // parsed; the credit count is replaced the same way below.
                            one.level = one.notes.size();
                        }
                        // The bill total is the sum of its debit amounts, not a service field.
                        one.total = scaleSum;

                        JSONArray chargers = jObj.getJSONArray("CreditNameList");
                        for (int j = 0; j < chargers.length(); j++) {
                            JSONObject chargeObj = chargers.getJSONObject(j);

                            DetailRecord dr = new DetailRecord();

                            dr.address = chargeObj.getString("CreditDate");
                            dr.phone = chargeObj.getString("ProviderName");
                            dr.note = chargeObj.getString("CreditWording");
                            dr.amount = chargeObj.getDouble("CreditAmt");
                            dr.lotName = chargeObj.getString("AccTxIdCredit");

                            one.chargers.add(dr);
                            one.count = one.chargers.size();
                        }

                        stations.add(one);
                    }
                }

                JSONArray ownings = response.getJSONArray("NotPayMentList");
                int own = 0;
                for (int i = 0; i < ownings.length(); i++) {
                    JSONObject jObj = ownings.getJSONObject(i);

                    String date = jObj.getString("NotPayMentDate");
                    int owed = jObj.getInt("NotPayMentAmt");

                    own += owed;
                }

                // For eTag accounts the unpaid amount comes from this list. run sets it from
                // OweAmt for other accounts.
                this.account.notPay = own;

                // Narrows the rating window to the oldest debit just read plus 15 days, so the
                // rating query covers those debits. The pattern has no fraction part because the
                // fraction was stripped when the debits were parsed.
                if (debitDateAmounts.size() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.TAIWAN);
                    Date newDate = sdf.parse(oldestDebitDate);
                    Date now = new Date();

                    int val = (int) ((now.getTime() - newDate.getTime()) / (1000 * 60 * 60 * 24)) + 15;
                    days = val < days ? val : days;
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Runs for every account type; the days value is the full window unless the eTag
            // branch narrowed it.
            JSONObject response = new JSONObject(Utility.queryRating(this.account.token, this.account.identityId, 0, days));

            if (!"00".equals(response.getString("HttpCode"))) {
                handleError(response.getString("HttpMessage"));

                response.getString("HttpCode");
                response.getString("HttpMessage");

                return;
            }

            JSONArray ratings = response.getJSONArray("RatingInfoList");
            ArrayList<DebitInfo> unknowns = new ArrayList();

            // "date,amount" keys of the debits already stored for this car, in the rating key's form
            HashSet<String> storedDebits = new HashSet<>();
            SQLiteDatabase debitDb = this.database.getReadableDatabase();
            Cursor debitCursor = debitDb.rawQuery("SELECT strftime('%Y-%m-%d',TxTime)||','||CAST(Amount AS INTEGER) FROM DebitInfo WHERE CarId=?",
                    new String[]{String.valueOf(account.id)});
            while (debitCursor.moveToNext()) {
                storedDebits.add(debitCursor.getString(0));
            }
            debitCursor.close();
            debitDb.close();

            for (int i = 0; i < ratings.length(); i++) {
                JSONObject ratingObj = ratings.getJSONObject(i);

                String txDate = ratingObj.getString("RatingDate");
                double amount = ratingObj.getDouble("RatingAmt");

                // Ratings without a matching balance debit or stored debit become new debit records
                DebitInfo dd = debitDateAmounts.get(txDate + "," + (int) amount);
                if (dd == null) {
                    dd = new DebitInfo();

                    dd.carId = this.account.id;
                    // A rating only has a date, so a new debit is placed at the end of that day.
                    dd.txTime = txDate + "T23:59:59";
                    dd.amount = amount;

                    // A new debit is queued for insertion only when no stored debit has the same
                    // date and integer amount.
                    if (!storedDebits.contains(txDate + "," + (int) amount))
                        unknowns.add(dd);
                }

                // When the key matched a balance debit, these fields update that debit object, and
                // it is written with its bill below.
                dd.barStatus = ratingObj.getInt("RatingStatusBar");
                dd.miles = ratingObj.getDouble("Miles");
                dd.txBatchId = ratingObj.getString("TxBatchId");
                dd.ratingStatus = ratingObj.getString("RatingStatus");
                if ((dd.ratingStatus == null) || (dd.ratingStatus.isEmpty())) {
                    dd.ratingStatus = null;
                }
                dd.ratingStatusMsg = ratingObj.getString("RatingStatusMsg");
                if ((dd.ratingStatusMsg == null) || (dd.ratingStatusMsg.isEmpty())) {
                    dd.ratingStatusMsg = null;
                }
            }

            // Clean-up transaction: an exception is printed and rolled back, and the sync still
            // goes on to the inserts.
            SQLiteDatabase db = this.database.getWritableDatabase();

            db.beginTransaction();
            try {
                // Keep a single CreditInfo row per AccTxIdCredit
                Cursor cursor = db.rawQuery("SELECT TxDate,BillID,AccTxIdCredit,ID AS count FROM CreditInfo GROUP BY AccTxIdCredit  HAVING (COUNT(*) > 1)",
                        null);
                while (cursor.moveToNext()) {
                    cursor.getString(0);
                    cursor.getString(1);
                    db.execSQL("DELETE FROM CreditInfo WHERE  AccTxIdCredit=? AND ID !=?",
                            new String[]{cursor.getString(2), String.valueOf(cursor.getInt(3))});
                }
                cursor.close();

                // Drop stored bills of the dates that are saved again below
                for (ExtendedStation one : stations) {
                    String billDate = this.database.toBillDate(one.dateText);
                    // Deletes this car's BillInfo rows with that date, and the bill is inserted
                    // again below.
                    Cursor billCursor = db.rawQuery("SELECT TxDate,ID FROM BillInfo  WHERE TxDate=? AND CarID=?",
                            new String[]{billDate, String.valueOf(one.month)});
                    while (billCursor.moveToNext()) {
                        String txDate = billCursor.getString(0);
                        billCursor.getInt(1);
                        db.execSQL("DELETE FROM BillInfo WHERE  TxDate=? AND CarID=?", new String[]{txDate, String.valueOf(one.month)});
                    }
                    billCursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }

            // Unmatched rating debits get their own transaction. A failure rolls back only these
            // inserts and is swallowed.
            if (unknowns.size() > 0) {
                SQLiteDatabase unknownDb = this.database.getWritableDatabase();

                unknownDb.beginTransaction();
                try {
                    for (DebitInfo dd : unknowns) {
                        this.database.insertDebitInfo(unknownDb, dd);
                    }
                    unknownDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    unknownDb.endTransaction();
                    unknownDb.close();
                }
            }

            // Bills, their debits, details and credits share one transaction. Any failure,
            // including a negative CreditInfo insert result, rolls back all of them, and the
            // exception is passed on to the caller.
            if (stations.size() > 0) {
                SQLiteDatabase billDb = this.database.getWritableDatabase();

                billDb.beginTransaction();
                try {
                    for (ExtendedStation one : stations) {
                        // findBillId looks up an existing id for the bill date, and the id
                        // returned by insertBillInfo is kept in year. It is used as the bill id of
                        // the debits, debit details and credits.
                        one.year = this.database.insertBillInfo(billDb, one, this.database.findBillId(billDb, this.database.toBillDate(one.dateText)));

                        ArrayList<LocationInfo> details = new ArrayList<>();
                        boolean hasUnknownType = false;

                        for (DebitInfo dd : one.notes) {
                            dd.billId = one.year;
                            this.database.insertDebitInfo(billDb, dd);

                            // Members of LocationInfo as set here: count is the bill id, capacity
                            // the car id, free the debit's id after its insert, city the date,
                            // address the transaction number, latitude the amount and longitude
                            // the discount.
                            LocationInfo lct = new LocationInfo();
                            lct.count = one.year;
                            lct.capacity = one.month;
                            lct.free = dd.id;
                            lct.city = dd.txTime.split("T")[0];
                            lct.address = dd.txNumber;
                            lct.latitude = dd.amount;
                            lct.longitude = dd.ontimeDiscount;

                            // Debit details are derived locally only for known transaction types
                            if ("19".equals(dd.accTxTypeId)) {
                                // busy is 1 only for type 19; the other three known types get 0.
                                lct.busy = 1;
                                lct.phone = "已補扣";
                            } else if ("27".equals(dd.accTxTypeId)) {
                                lct.busy = 0;
                                lct.phone = "已補款(9折優惠)";
                            } else if ("12".equals(dd.accTxTypeId)) {
                                lct.busy = 0;
                                lct.phone = "已補款";
                            } else if ("11".equals(dd.accTxTypeId)) {
                                lct.busy = 0;
                                lct.phone = "已扣款(9折優惠)";
                            } else {
                                hasUnknownType = true;
                            }

                            details.add(lct);
                        }

                        // Stored details of the bill are replaced only when every debit had a
                        // known type. Otherwise the existing DebitDetail rows, such as those
                        // written by syncDebitDetail, are kept.
                        if (!hasUnknownType) {
                            billDb.execSQL("DELETE FROM DebitDetail WHERE BillId=" + one.year);
                            for (LocationInfo lct : details) {
                                this.database.insertDebitDetail(billDb, lct);
                                // The unread count goes up once for each detail row inserted.
                                this.database.incrementDebitUnread(one.month);
                            }
                        }

                        for (DetailRecord dr : one.chargers) {
                            dr.status = one.year;
                            if (this.database.insertCreditInfo(billDb, dr) < 0) {
                                throw new IOException("insertBalanceBillInfoList CreditInfo  Error!");
                            }
                        }
                    }
                    billDb.setTransactionSuccessful();
                } catch (Exception e) {
                    // Rethrown after rollback so run reports what 3 and the whole sync aborts.
                    throw e;
                } finally {
                    billDb.endTransaction();
                    billDb.close();
                }
            }

            if (!(this.account.isEtag())) {
                // The result of syncOweDetail is not checked, but its exceptions reach run.
                if (!Thread.currentThread().isInterrupted())
                    syncOweDetail(this.database, this.account);
            }
        }

        /**
         * Sends what 0, gets a token, reads the car detail, possibly runs syncBalance, saves the
         * car and sends what 2. A non-"00" code stores the message and sends what 1, which the
         * callback still receives. Any exception sends what 3. An interrupt skips the remaining
         * steps without a final status.
         */
        @Override
        public void run() {
            sendStatus(0);

            try {
                if (Thread.currentThread().isInterrupted())
                    ;
                else {

                    JSONObject response = new JSONObject(Utility.getToken(this.account.plate, this.account.password));
                    if (!"00".equals(response.getString("HttpCode"))) {
                        // handleError saves the car with lastUpdate null, so the next sync counts
                        // MAX_VALUE elapsed minutes and runs the full sync.
                        this.account.lastUpdate = null;
                        handleError(response.getString("HttpMessage"));

                        response.getString("HttpCode");
                        response.getString("HttpMessage");

                        sendStatus(1);
                    } else {
                        // The token lives on the account object and reaches the database only
                        // through a later updateCar.
                        this.account.token = response.getString("Token");
                        String date = this.account.token;

                        if (Thread.currentThread().isInterrupted())
                            ;
                        else {
                            response = new JSONObject(Utility.queryCarDetail(this.account.token));

                            if (!"00".equals(response.getString("HttpCode"))) {
                                this.account.lastUpdate = null;
                                handleError(response.getString("HttpMessage"));

                                response.getString("HttpCode");
                                response.getString("HttpMessage");

                                sendStatus(1);
                            } else {

                                this.account.identityId = response.getString("IdentityId");
                                int balance = response.getInt("Balance");
                                int trialBalance = response.getInt("TrialBalance");
                                int oweAmount = response.getInt("OweAmt");
                                int deadlineOwe = response.getInt("IsOverDeadlineOwe");

                                // Skip the full sync when nothing changed within the last day
                                if ((trialBalance == this.account.trialBalance) && (this.elapsedMinutes < 24 * 60)) {
                                    String elapsedTime = this.account.plate;
                                } else {
                                    if (!this.account.isEtag()) {
                                        this.account.notPay = oweAmount;
                                    }
                                    syncBalance();

                                    // Set whenever syncBalance returns without throwing, including
                                    // its early return after a non-"00" code.
                                    this.account.lastUpdate = CarRecord.DATE_FORMAT.format(new Date());
                                    this.account.needsSync = true;
                                }

                                if (Thread.currentThread().isInterrupted())
                                    ;
                                else {
                                    String lastSyncTime = this.account.plate;

                                    int per = this.account.notPay;
                                    // Also clears any message stored by handleError inside
                                    // syncBalance during this same run.
                                    this.account.errorMessage = null;

                                    this.account.balance = balance;
                                    this.account.trialBalance = trialBalance;
                                    this.account.oweAmount = oweAmount;

                                    this.database.updateCar(this.account);

                                    // An interrupt during this sleep throws InterruptedException,
                                    // which the catch-all below reports as what 3.
                                    Thread.sleep(100);

                                    sendStatus(2);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException je) {
                // Every exception type is reported the same way and makes startSync cancel all
                // tasks.
                sendStatus(3);

                je.getMessage();
            } catch (IOException ie) {

                sendStatus(3);

                ie.getMessage();
            } catch (Exception e) {
                sendStatus(3);

                e.getMessage();
            }
        }
    }

    /**
     * Sends the bill's debits to the service and replaces the bill's DebitDetail rows with the
     * returned sections. billOne must carry the bill id in year and the car id in month, as
     * syncBalance leaves them. Returns false on token or code failure, and true even when the
     * database transaction rolled back.
     */
    public boolean syncDebitDetail(EtcDatabase database, CarRecord account, ExtendedStation billOne) throws JSONException {
        JSONArray oTxs = new JSONArray();

        for (DebitInfo dd : billOne.notes) {
            JSONObject dObj = new JSONObject();

            dObj.put("AccTxIdDebit", dd.accTxIdDebit);
            dObj.put("AccTxTypeId", dd.accTxTypeId);
            dObj.put("DebitAmt", dd.amount);
            dObj.put("OntimeDiscount", dd.ontimeDiscount);
            dObj.put("TxNumber", dd.txNumber);
            // The stored time has no fraction, so a fixed one is appended for the request.
            dObj.put("TxTime", dd.txTime + ".997");

            oTxs.put(dObj);
        }

        String txInfo = oTxs.toString();

        // A token is fetched only when the car has none; a failed fetch clears it and saves the
        // car.
        if ((account.token == null) && (!(refreshToken(database, account)))) {
            return false;
        }

        JSONObject response = new JSONObject(Utility.queryDebitDetail(account.token, billOne.dateText, txInfo));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");

            return false;
        }

        JSONArray sections = response.getJSONArray("SectionList");
        ArrayList<LocationInfo> locations = new ArrayList();

        for (int i = 0; i < sections.length(); i++) {
            JSONObject sectionObj = sections.getJSONObject(i);

            JSONArray datas = sectionObj.getJSONArray("SectionDataList");
            int sort = sectionObj.getInt("Sort");

            int type = 0;

            // Sort 1 becomes type 2, sort 2 becomes type 1, and any other sort keeps 0.
            switch (sort) {
                case 1:
                    type = 2;

                    break;
                case 2:
                    type = 1;
            }

            for (int j = 0; j < datas.length(); j++) {
                JSONObject dataObj = datas.getJSONObject(j);

                LocationInfo lct = new LocationInfo();
                lct.count = billOne.year;
                lct.capacity = billOne.month;
                lct.busy = type;

                lct.city = dataObj.getString("DebitStartDate").split("T")[0];

                String ttt = dataObj.getString("DebitEndDate");
                if (ttt.isEmpty())
                    lct.district = null;
                else {
                    lct.district = ttt.split("T")[0];
                }

                lct.address = dataObj.getString("BillNumber");
                if ((lct.address == null) || (lct.address.isEmpty())) {
                    lct.address = null;
                }

                lct.latitude = dataObj.getDouble("DebitAmt");
                lct.longitude = dataObj.getDouble("OntimeDiscount");

                lct.phone = dataObj.getString("DebitDetailMsg");
                if ((lct.phone == null) || (lct.phone.isEmpty())) {
                    lct.phone = null;
                }

                locations.add(lct);
            }

        }

        int year = billOne.year;

        SQLiteDatabase db = database.getWritableDatabase();

        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM DebitDetail WHERE BillId=" + year);

            for (LocationInfo lct : locations) {
                // Type-2 entries are stored without a debit link. The others take the id of a
                // debit with the same car, date and integer amount; if several match, the last one
                // read wins.
                if (lct.busy != 2) {
                    Cursor cursor = db.rawQuery("SELECT ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment FROM DebitInfo WHERE CarId=? AND strftime('%Y-%m-%d',TxTime)=? AND CAST(Amount AS Integer)=?",
                            new String[]{String.valueOf(lct.capacity), lct.city, String.valueOf((int) lct.latitude)});
                    while (cursor.moveToNext()) {
                        DebitInfo dd = database.readDebitInfo(cursor);
                        lct.free = dd.id;
                    }
                    cursor.close();
                }

                database.insertDebitDetail(db, lct);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }


    /**
     * Rebuilds the car's sections from three lists, each created with a different constructor
     * argument, and relinks them to debits, all in one transaction. Returns false on token or code
     * failure, and true even if the transaction rolled back.
     */
    public boolean syncOweDetail(EtcDatabase database, CarRecord account) throws JSONException, IOException {
        if ((account.token == null) && (!(refreshToken(database, account))))
            return false;

        JSONObject response = new JSONObject(Utility.queryOweDetail(account.token));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");

            return false;
        } else {

            ArrayList<StationRecord> stations = new ArrayList();

            JSONArray aDetails = response.getJSONArray("ASectionList");
            for (int i = 0; i < aDetails.length(); i++) {
                JSONObject detailObj = aDetails.getJSONObject(i);

                StationRecord bs = new StationRecord(0);
                bs.available = account.id;
                bs.phone = detailObj.getString("TxDate");
                // name holds the date used when matching this record to a debit. The third list
                // never sets name.
                bs.name = bs.phone;
                bs.price = detailObj.getDouble("OweAmt");
                bs.open = (detailObj.getInt("IsAccountDebit") != 0);

                stations.add(bs);
            }

            JSONArray bDetails = response.getJSONArray("BSectionList");
            for (int i = 0; i < bDetails.length(); i++) {
                JSONObject detailObj = bDetails.getJSONObject(i);

                StationRecord bs = new StationRecord(1);
                bs.available = account.id;
                bs.city = detailObj.getString("BillDate");
                bs.address = detailObj.getString("BillNumber");
                bs.phone = detailObj.getString("RealPeriodEndDate");
                bs.name = bs.phone;
                bs.hours = detailObj.getString("RealCycleBeginDate");
                bs.website = detailObj.getString("RealCycleEndDate");
                bs.price = detailObj.getDouble("OweAmt");
                bs.fastCharge = (detailObj.getInt("IsFBPeriod") != 0);

                stations.add(bs);
            }

            JSONArray cDetails = response.getJSONArray("CSectionList");
            for (int i = 0; i < cDetails.length(); i++) {
                JSONObject detailObj = cDetails.getJSONObject(i);

                StationRecord bs = new StationRecord(2);
                bs.available = account.id;
                bs.city = detailObj.getString("BillDate");
                bs.address = detailObj.getString("BillNumber");
                bs.phone = detailObj.getString("RealPeriodEndDate");
                bs.hours = detailObj.getString("RealCycleBeginDate");
                bs.website = detailObj.getString("RealCycleEndDate");
                bs.price = detailObj.getDouble("OweAmt");
                bs.fastCharge = (detailObj.getInt("IsFBPeriod") != 0);
                bs.rating = detailObj.getDouble("HandlingFee");

                stations.add(bs);
            }

            int carId = account.id;
            SQLiteDatabase db = database.getWritableDatabase();

            db.beginTransaction();
            try {
                String[] carIds = {String.valueOf(carId)};

                // Debits linked to the car's old sections; those not linked again get removed
                HashSet<Integer> debitIds = new HashSet();
                Cursor cursor = db.rawQuery("SELECT DebitId FROM SectionDebit LEFT JOIN Section ON SectionDebit.SectionId=Section.Id WHERE CarId=? ",
                        carIds);

                while (cursor.moveToNext()) {
                    debitIds.add(cursor.getInt(0));
                }
                cursor.close();

                // Links are deleted before their sections, and after the old debit ids were read,
                // because the lookup joins through Section.
                db.execSQL("DELETE FROM SectionDebit WHERE EXISTS (SELECT Section.Id FROM Section WHERE SectionDebit.SectionId=Section.Id AND CarId=?)", carIds);

                db.execSQL("DELETE FROM Section WHERE CarId=?", carIds);

                for (StationRecord station : stations) {
                    // The new section id is kept in capacity and used as SectionId for the link.
                    station.capacity = database.insertSection(db, station);

                    database.incrementSectionUnread(carId);

                    // Only records whose status is 0 are matched to a debit; the rest are stored
                    // as sections only.
                    if (station.status != 0)
                        continue;
                    DebitInfo dd;
                    cursor = db.rawQuery("SELECT ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment FROM DebitInfo WHERE TxBatchId IS NOT NULL AND CarId=? AND Amount=? AND strftime('%Y-%m-%d',TxTime)=?",
                            new String[]{String.valueOf(station.available), String.valueOf(station.price), station.name});

                    // Only the first matching debit is linked to the section.
                    if (cursor.moveToNext()) {
                        dd = database.readDebitInfo(cursor);

                        int debitId = dd.id;
                        int sectionId = station.capacity;

                        db.execSQL("INSERT INTO SectionDebit(DebitId,SectionId) VALUES(?,?)", new String[]{String.valueOf(debitId), String.valueOf(sectionId)});
                        // An int argument is boxed here, so HashSet removes the value, not a
                        // position.
                        debitIds.remove(dd.id);
                    }
                    cursor.close();
                }
                // The old debit ids that no section linked again.
                for (Integer did : debitIds)
                    database.deleteDebitChildren(db, did);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                db.endTransaction();
                db.close();
            }
        }

        return true;
    }


    /**
     * Fills identityId if missing and saves it, then, for eTag accounts only, stores the first
     * card number. Returns false for other accounts even after saving identityId. An empty card
     * list makes getJSONObject(0) throw JSONException to the caller.
     */
    public boolean syncCarDetail(EtcDatabase database, CarRecord account) throws JSONException {
        if ((account.token == null) && (!(refreshToken(database, account))))
            return false;

        if (account.identityId == null) {
            JSONObject response = new JSONObject(Utility.queryCarDetail(account.token));

            if (!"00".equals(response.getString("HttpCode"))) {
                String httpCode = response.getString("HttpCode");

                response.getString("HttpMessage");

                return false;
            }

            account.identityId = response.getString("IdentityId");

            database.updateCar(account);
        }

        if (!(account.isEtag()))
            return false;

        JSONObject response = new JSONObject(Utility.geteTagCard(account.token));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");

            return false;
        }

        JSONArray cardsArr = response.getJSONArray("etagCard");
        JSONObject cardObj = cardsArr.getJSONObject(0);

        account.barcode = cardObj.getString("cardNumber");

        database.updateCar(account);

        return true;
    }

    /**
     * Links stored debits to the section with the given bill number. Ratings are keyed by date, so
     * two ratings on one date leave only the last amount.
     */
    public boolean syncRatingInfo(EtcDatabase database, CarRecord account, String billNumber) throws JSONException {
        if ((account.token == null) && (!(refreshToken(database, account))))
            return false;

        JSONObject response = new JSONObject(Utility.queryRatingInfo(account.token, billNumber));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");

            return false;
        }

        JSONObject contents = response.getJSONObject("Content");
        JSONArray ratings = contents.getJSONArray("RatingInfoList");
        HashMap<String, Integer> ratingDateAmountMap = new HashMap();

        for (int i = 0; i < ratings.length(); i++) {
            JSONObject ratingObj = ratings.getJSONObject(i);

            String txDate = ratingObj.getString("TxDate");
            int amt = ratingObj.getInt("RatingAmt");

            // getInt drops any fraction of the amount before it is compared with stored debits.
            ratingDateAmountMap.put(txDate, amt);
        }

        SQLiteDatabase db = database.getWritableDatabase();

        db.beginTransaction();
        try {
            int sectionId = 0;
            int carId = 0;

            Cursor cursor = db.rawQuery("SELECT Id,CarId FROM Section WHERE BillNumber=?", new String[]{billNumber});

            if (cursor.moveToNext()) {
                sectionId = cursor.getInt(0);
                carId = cursor.getInt(1);
            }

            cursor.close();
            // Without a matching section the transaction is not marked successful and nothing is
            // written.
            if (sectionId != 0) {
                for (Map.Entry<String, Integer> entry : ratingDateAmountMap.entrySet()) {
                    String date = entry.getKey();
                    int amount = entry.getValue();

                    cursor = db.rawQuery("SELECT ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment FROM DebitInfo WHERE TxBatchId IS NOT NULL AND CarId=? AND Amount=? AND strftime('%Y-%m-%d',TxTime)=?",
                            new String[]{String.valueOf(carId), String.valueOf(amount), date});

                    if (cursor.moveToNext()) {
                        DebitInfo dd = database.readDebitInfo(cursor);
                        int debitId = dd.id;

                        db.execSQL("INSERT INTO SectionDebit(DebitId,SectionId) VALUES(?,?)", new String[]{String.valueOf(debitId), String.valueOf(sectionId)});
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * Fetches all payment records and inserts those newer than the latest stored payment of the
     * car. Returns false on token or code failure, and true even when the insert transaction
     * rolled back.
     */
    public boolean syncPayment(EtcDatabase database, CarRecord account) throws JSONException, IOException {
        if ((account.token == null) && (!(refreshToken(database, account))))
            return false;

        JSONObject response = new JSONObject(Utility.queryPayment(account.token, 0, 0));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");

            return false;
        }

        ArrayList<DateRecord> payments = new ArrayList();

        JSONArray pDetails = response.getJSONArray("PaymentRecordList");

        // Only payments newer than the latest stored one are inserted
        DateRecord latestDr = database.getLatestPayment(account.id);
        for (int i = 0; i < pDetails.length(); i++) {
            JSONObject detailObj = pDetails.getJSONObject(i);

            DateRecord dr = new DateRecord();

            dr.count = account.id;
            dr.note = detailObj.getString("BillNumber");
            dr.name = detailObj.getString("PaymentDate");
            dr.code = detailObj.getString("PaymentAmtMsg");
            if (dr.code.isEmpty()) {
                dr.code = null;
            }
            dr.rating = detailObj.getDouble("PaymentAmt");

            // Newer means a larger date string, which orders by time as long as the dates share
            // one fixed-width format.
            if ((latestDr == null) || (dr.name.compareTo(latestDr.name) > 0)) {
                payments.add(dr);
            }
        }

        SQLiteDatabase db = database.getWritableDatabase();

        db.beginTransaction();
        try {
            for (DateRecord dr : payments) {
                db.execSQL("INSERT INTO Payment(CarId,PaymentDate,PaymentAmt,PaymentAmtMsg,BillNumber) VALUES(?,?,?,?,?)",
                        new String[]{String.valueOf(dr.count), dr.name, String.valueOf(dr.rating), dr.code, dr.note});

                // The unread count goes up once per inserted payment.
                database.incrementPaymentUnread(dr.count);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * Fetches the detail sections of one payment and hands them to savePaymentDetails. Sort maps
     * to type as in syncDebitDetail, and each entry carries the record's rank as sortOrder.
     */
    public boolean syncPaymentDetail(EtcDatabase database, CarRecord account, DateRecord record) throws JSONException, IOException {
        if ((account.token == null) && (!(refreshToken(database, account))))
            return false;

        JSONObject response = new JSONObject(Utility.queryPaymentDetail(account.token, record.name));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");
            return false;
        }

        JSONArray sections = response.getJSONArray("SectionList");
        ArrayList<MapLocation> locations = new ArrayList();

        for (int i = 0; i < sections.length(); i++) {
            JSONObject sectionObj = sections.getJSONObject(i);

            int sort = sectionObj.getInt("Sort");

            int type = 0;

            switch (sort) {
                case 1:
                    type = 2;

                    break;
                case 2:
                    type = 1;
            }

            JSONArray datas = sectionObj.getJSONArray("SectionDataList");
            for (int j = 0; j < datas.length(); j++) {
                JSONObject dataObj = datas.getJSONObject(j);

                MapLocation lct = new MapLocation();
                lct.sortOrder = record.rank;
                lct.type = type;
                lct.title = dataObj.getString("DebitStartDate");

                lct.address = dataObj.getString("DebitEndDate");
                if ((lct.address == null) || (lct.address.isEmpty())) {
                    lct.address = null;
                }
                lct.phone = dataObj.getString("ProviderName");
                lct.website = dataObj.getString("BillNumber");
                lct.latitude = dataObj.getDouble("PaymentAmt");
                lct.longitude = dataObj.getDouble("OntimeDiscount");

                locations.add(lct);
            }

        }

        database.savePaymentDetails(locations);

        return true;
    }

    /**
     * Queries one rating by the date part of txTime and its batch id, copies the response onto the
     * record, and saves it with an empty list. A txTime without "T" is sent whole as the date.
     */
    public boolean syncRatingDetail(EtcDatabase database, CarRecord account, TransactionRecord se) throws JSONException, IOException {
        String[] date = se.txTime.split("T");

        if ((account.token == null) && (!(refreshToken(database, account))))
            return false;

        JSONObject response = new JSONObject(Utility.queryRatingDetail(account.token, date[0], se.txBatchId));

        if (!"00".equals(response.getString("HttpCode"))) {
            response.getString("HttpCode");
            response.getString("HttpMessage");

            return false;
        }
        se.startCost = response.getDouble("LongDistDiscount");
        se.endCost = response.getDouble("BasicDistDiscount");
        se.tollAmount = response.getDouble("OffsetDiscount");
        se.surcharge = response.getDouble("RatingAmt");
        se.distance = response.getInt("WriteOffStatus");
        se.exitName = response.getString("WriteOffType");
        if ((se.exitName == null) || (se.exitName.isEmpty())) {
            se.exitName = null;
        }
        se.entryCount = response.getInt("WriteOffDiscount");
        se.balanceAmount = response.getInt("WriteOffAmt");
        se.station = response.getString("RatingWording");
        if ((se.station == null) || (se.station.isEmpty())) {
            se.station = null;
        }
        se.paid = (response.getInt("IsNotOutOfAccount") != 0);
        se.discountRate = response.getDouble("TotalListAmt");
        se.invoice = response.getString("RatingIdentityId");
        se.routeName = response.getString("BenefitAmtWording");
        if ((se.routeName == null) || (se.routeName.isEmpty())) {
            se.routeName = null;
        }
        se.seat = response.getInt("BenefitAmt");

        ArrayList<RateGroup> unknowns = new ArrayList();

        database.saveRatedDebitInfos(se, unknowns);

        return true;
    }

    /**
     * Always saves the car after the attempt. On failure it clears the token and lastUpdate, so
     * the next startSync runs a full sync for the car. Returns whether the code was "00".
     */
    public final boolean refreshToken(EtcDatabase db, CarRecord account) throws JSONException {
        JSONObject tokenObj = new JSONObject(Utility.getToken(account.plate, account.password));

        boolean success = "00".equals(tokenObj.getString("HttpCode"));

        if (!success) {
            account.lastUpdate = null;
            account.token = null;

            tokenObj.getString("HttpCode");
            tokenObj.getString("HttpMessage");
        } else {
            account.token = tokenObj.getString("Token");
        }

        db.updateCar(account);

        return success;
    }

    /**
     * Told, on the main looper, of each car whose sync ended.
     */
    public static abstract interface SyncCallback {
        /**
         * Called with the plate both after a successful sync and after a non-"00" code whose
         * message was stored on the car.
         */
        void onCarSynced(String plate);
    }
}
