/*
 * Runs the app's background sync as a JobIntentService. An own-package start, an alarm or a boot
 * intent calls startTask, which launches at most one PostTask thread at a time. That thread reads
 * an XML feed and checks the version codes in it against the installed app. It then refreshes each
 * local dataset whose feed date changed, runs BillSyncer, reports progress to registered
 * IPostServiceCallback clients through broadcastStatus, raises notifications and sets the next
 * alarm. The binder also offers per-record sync calls that return 0 on success, -1 with no network
 * and other negative codes on failure, running on the caller's binder thread.
 */
package com.lorrinor.ezetc.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.data.CarRecord;
import app.data.DateRecord;
import app.data.EtcDatabase;
import app.data.ExtendedStation;
import app.data.TransactionRecord;
import app.etc.sync.BillSyncer;
import app.overlay.IPostService;
import app.overlay.IPostServiceCallback;
import app.parking.db.ParkingDbLoader;
import app.parking.filter.WashStationDatabase;
import app.screens.parkingmap.charger.ChargeStationDatabase;
import app.screens.parkingmap.gasstation.GasDatabaseHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.Launcher;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class PostService extends JobIntentService {

  static {
    // At class initialisation the static field is still null, so this always installs one
    // process-wide CookieManager as the default CookieHandler. Every HTTP connection the process
    // opens afterwards shares its cookie store, and it accepts cookies only from the server that
    // set them.
    if (PostService.cookieManager == null) {
      CookieHandler.setDefault(cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    }
  }

  /* service callbacks */
  private static class Status {
    /**
     * Status codes passed as the first argument of onStatusChanged. The run loop also sends the
     * bare value 2 with a plate number after each car syncs, so 2 must stay free here.
     */
    static final int DONE      = 0X0;
    static final int SYNCING   = 0X1;
    static final int FAILED    = 0X3;
    static final int NET_ERROR = 0X4;
    static final int OUT_OF_DATE  = 0X8;
    static final int LATEST_VERSION = 0X9;
  }

  /**
   * Static and assigned in the initializer above, so it stays the same instance for the life of
   * the process.
   */
  public static CookieManager cookieManager;
  /**
   * Static so clients registered through one bound instance still hear broadcasts from a PostTask
   * started by another. It is only iterated inside broadcastStatus, under its own lock.
   */
  public static RemoteCallbackList<IPostServiceCallback>
    callbacks = new RemoteCallbackList<>();

  /**
   * Non-null exactly while a sync thread is running. It is only written under the
   * PostService.class lock, in startTask and clearRunningTask, and isRunning reads it under the
   * same lock.
   */
  public static PostTask task = null;
  public IPostService.PostServiceStub binder = new IPostService.PostServiceStub() {

    @Override
    public void setEnabled(boolean val) {
      // Both true and false start a task; the flag only decides whether the service stops itself
      // when the run ends. A call while a task is already running is ignored by startTask.
      startTask(val);
    }

    @Override
    public void stop() {
      startTask(false);
    }

    @Override
    public boolean isRunning() {
      synchronized (PostService.class) {
        return task != null;
      }
    }

    @Override
    public int getLevel(int id) {
      // Return codes: -1 no network, 0 when syncCarDetail succeeds, -2 when it fails for an e-tag
      // car, -3 when it fails for any other car. Any exception also gives -2.
      if (Utility.IsNetworkAvailable(PostService.this) == false) {
        return -1;
      }
      EtcDatabase etc = new EtcDatabase(PostService.this);
      CarRecord car = etc.getCar(id);
      try {
        BillSyncer syncer = new BillSyncer(PostService.this);
        boolean ret = syncer.syncCarDetail(etc, car);
        if (ret) {
          return 0;
        }

        // Reached only when syncCarDetail returned false; the car type selects between the two
        // failure codes.
        if (car.isEtag()) {
          return -2;
        }
        return -3;
      } catch (JSONException e) {
        e.getMessage();
      } catch (Exception e) {
        e.getMessage();
      }
      return -2;
    }

    @Override
    public int getMode(int carId) {
      if (Utility.IsNetworkAvailable(PostService.this) == false) {
        return -1;
      }

      // Starts at the failure code so that any exception thrown below leaves -2 as the result.
      int ret = -2;
      EtcDatabase etc = new EtcDatabase(PostService.this);
      CarRecord car = etc.getCar(carId);
      try {
        BillSyncer syncer = new BillSyncer(PostService.this);
        // owed fees are only synced for registered cars
        if (car.isEtag() && syncer.syncOweDetail(etc, car) == false) {
          // For e-tag cars the payment sync runs only after the owed-fee sync succeeds. Other cars
          // go straight to syncPayment.
          return ret;
        }
        ret = syncer.syncPayment(etc, car) ? 0 : -2;

        // The car's needsSync flag is cleared and saved only after a successful payment sync, so a
        // failed call leaves the car marked for another try.
        if (ret == 0) {
          car.needsSync = false;
          etc.updateCar(car);
        }

      } catch (JSONException e) {
        e.getMessage();
      } catch (Exception e) {
        e.getMessage();
      }
      return ret;
    }

    @Override
    public int computeRange(int carId, int paymentId) {
      if (Utility.IsNetworkAvailable(PostService.this) == false) {
        return -1;
      }

      CarRecord car = null;
      DateRecord dateRecord = null;
      EtcDatabase etc = new EtcDatabase(PostService.this);

      car = etc.getCar(carId);

      SQLiteDatabase db = etc.getReadableDatabase();
      // The payment id is bound as a parameter, not spliced into the SQL. At most the first
      // matching row is read.
      Cursor csr = db.rawQuery(
          "SELECT ID,CarId,PaymentDate,PaymentAmt,PaymentAmtMsg,BillNumber FROM Payment WHERE Id=? ",
          new String[]{String.valueOf(paymentId)} );
      if(csr.moveToNext()){
        dateRecord = etc.readPayment(csr);
      }
      csr.close();
      // The cursor and connection are closed before the network sync, which uses the same
      // EtcDatabase helper again.
      db.close();

      // An unknown payment id gives -2 without any network call.
      if(dateRecord == null)
        return -2;

      int ret = -2;
      try {
        BillSyncer syncer = new BillSyncer(PostService.this);
        if (syncer.syncPaymentDetail(etc, car, dateRecord) == true)
          ret = 0;
      } catch (JSONException e) {
        e.getMessage();
      } catch (Exception e) {
        e.getMessage();
      }
      return ret;
    }

    @Override
    public int getSpeed(int id) {
      if (Utility.IsNetworkAvailable(PostService.this) == false) {
        return -1;
      }
      TransactionRecord rddi = null;
      CarRecord car = null;
      EtcDatabase etc = new EtcDatabase(PostService.this);
      // The car is found through the carId stored on the rated debit record, so the record must
      // exist before its car can be looked up.
      rddi = etc.getRatedDebitInfo(id);
      car = etc.getCar(rddi.carId);

      int ret = -2;
      try {
        BillSyncer syncer = new BillSyncer(PostService.this);
        if (syncer.syncRatingDetail(etc, car, rddi) == true) {
          ret = 0;
        }
      } catch (JSONException e) {
        e.getMessage();
      } catch (Exception e) {
        e.getMessage();
      }
      return ret;
    }

    @Override
    public int getDelay(int id) {
      if (Utility.IsNetworkAvailable(PostService.this) == false) {
        return -1;
      }

      ExtendedStation ed = null;
      CarRecord car = null;
      EtcDatabase etc = new EtcDatabase(PostService.this);
      // The car is looked up with the bill detail's month field as the car id, and that value goes
      // straight to getCar.
      ed = etc.getBillDetail(id);
      car = etc.getCar(ed.month);

      int ret = -2;
      try {
        BillSyncer syncer = new BillSyncer(PostService.this);
        if (syncer.syncDebitDetail(etc, car, ed) == true) {
          ret = 0;
        }
      } catch (JSONException e) {
        e.getMessage();
      } catch (Exception e) {
        e.getMessage();
      }
      return ret;
    }

    @Override
    public int lookupIndex(int carId, String trafficRecord) {
      if (Utility.IsNetworkAvailable(PostService.this) == false) {
        return -1;
      } else if (trafficRecord == null){
        return -2;
      }

      CarRecord car = null;
      EtcDatabase etc = new EtcDatabase(PostService.this);
      car = etc.getCar(carId);

      int ret = -2;
      try {
        BillSyncer syncer = new BillSyncer(PostService.this);
        if (syncer.syncRatingInfo(etc, car, trafficRecord) == true) {
          ret = 0;
        }
      } catch (JSONException e) {
        e.getMessage();
      } catch (Exception e) {
        e.getMessage();
      }
      return ret;
    }

    @Override
    public void registerCallback(IPostServiceCallback callback) {
      // A null callback throws NullPointerException here, before anything is registered.
      callback.toString();
      callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(IPostServiceCallback callback) {
      callback.toString();
      // RemoteCallbackList matches the entry to remove by the callback's binder, so a client must
      // unregister with a callback backed by the same binder it registered.
      callbacks.unregister(callback);
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    intent.getPackage();
    intent.getAction();
    // Only intents addressed explicitly to this app's package get the binder. A boot-completed
    // intent starts a sync instead and, like any other intent, binds nothing.
    if (getPackageName().equals(intent.getPackage())) {
      return binder;
    } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      startTask(false);
    }
    return null;
  }

  public static void scheduleNextRun(PostService context, boolean success) {
    // Picks the next start time, then sets a repeating RTC_WAKEUP alarm that starts this service.
    // Because of FLAG_UPDATE_CURRENT and request code 0, each call updates the one pending intent,
    // so earlier schedules are replaced rather than added.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());

    // next run in 2-3 hours after a success, 6-7 hours after a failure
    int period = success ?
                 2 + (int)(Math.random() * 2.0) :
                 6 + (int)(Math.random() * 2.0);

    // Example: a success at 10:20 with a random draw of 0.7 gives 2 + (int)1.4 = 3 hours, so
    // 13:xx. A failure gives 6 or 7 hours. The alarm then repeats every 6 hours until the next
    // call replaces it.
    calendar.add(Calendar.HOUR, period);
    // Overwrites the minute with a value from 1 to 59: random times 59 plus 1 lies in [1, 60), and
    // the cast truncates it. This can move the time up to 59 minutes either way from the exact
    // hour offset.
    calendar.set(Calendar.MINUTE, (int)(Math.random() * (double)59 + (double)1));

    Intent i = new Intent(context, PostService.class);
    // The package is set explicitly so the alarm's intent passes the own-package checks in
    // onHandleWork and onStartCommand.
    i.setPackage(context.getPackageName());
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    int pendingFlags;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // From Android M the pending intent is marked immutable, as later platform versions require
      // a mutability flag.
      pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    } else {
      pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    }

    PendingIntent pintent = PendingIntent.getService(context, 0, i, pendingFlags);
    AlarmManager alarm = (AlarmManager)context.getSystemService(ALARM_SERVICE);
    alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 6 * AlarmManager.INTERVAL_HOUR, pintent);

    "PostTask doTaskNext:".concat(calendar.getTime().toString());
  }

  @Override
  public void onHandleWork( Intent intent) {
    intent.getPackage();
    // Work enqueued for another package, or without an explicit package, is ignored.
    if (getPackageName().equals(intent.getPackage())) {
      startTask(false);
    }
  }

  /**
   * One full sync pass on its own thread. The service's static task field holds it while it runs,
   * and clearRunningTask releases that slot.
   */
  public class PostTask extends Thread {

    public boolean  stopSelfWhenDone;
    // upper bound for the syncer, read from the notify feed
    public int maxValue = 5;

    public PostTask(boolean stopSelfWhenDone, boolean hour){
      // Whether run() calls stopSelf in its finally block. It is true only when a bound client
      // asked through setEnabled(true).
      this.stopSelfWhenDone = stopSelfWhenDone;

      ((App)getApplication()).getTracker().send(new HitBuilders.EventBuilder()
          .setCategory("PostServer")
          .setAction("PostTask")
          .build());
    }

    @Override
    public void run() {
      // Gives this worker thread a Looper, for code called during the sync that needs one. Each
      // PostTask thread runs once, so prepare is called only once per thread.
      Looper.prepare();

      try {
        // Clients see SYNCING before any network work. Every path afterwards sends another status:
        // DONE, FAILED, LATEST_VERSION or OUT_OF_DATE.
        broadcastStatus(Status.SYNCING, null);
        if (fetchUpdate() == false) {
          // The finally block also runs after this return, so the slot is cleared twice and
          // stopSelf still runs when requested; clearing is harmless to repeat.
          clearRunningTask();
          return;
        }

        // Built only after fetchUpdate returned true, so maxValue has by then been parsed from the
        // feed's Task element, not left at its default.
        BillSyncer syncer = new BillSyncer(PostService.this, maxValue);
        boolean billSucc = syncer.startSync(new BillSyncer.SyncCallback() {
          @Override
          public void onCarSynced(String plate) {
            broadcastStatus(2, plate);
          }
        });
        if (billSucc == true) {
          broadcastStatus(Status.DONE, null);

          /* check notification */
          checkNotifications();
        } else {
          broadcastStatus(Status.FAILED, null);
        }

        // Reached on success and on a plain failure, with a shorter delay after success. An
        // exception thrown earlier skips this, and no new alarm is set on that path.
        scheduleNextRun(PostService.this, billSucc);
      } catch (Exception e) {
        e.getMessage();
        broadcastStatus(Status.FAILED, "Failed");
      } finally {
        if (stopSelfWhenDone) {
          // The slot is cleared after stopSelf and on every exit path, including exceptions, so a
          // later startTask can begin a new run.
          stopSelf();
        }
        clearRunningTask();
      }
    }

    /**
     * Returns true only when the feed was read and parsed, the server status did not block the
     * sync, and every dataset that needed refreshing imported without error. A missing App >
     * Version > Android, App > Task or ETCServer > Status > Android element leaves a null that
     * fails on first use. That lands in the generic catch, so the result is FAILED and false.
     */
    public final boolean fetchUpdate() {
      try {
        // The feed's address is a setting; the app's own is its default.
        Element doc = Jsoup.connect(System.getProperty("ezetc.notify", "https://dl.dropboxusercontent.com/sh/SHARE_ID_PLACEHOLDER/FOLDER_ID_PLACEHOLDER/ezetc_notify_v1.xml?dl=1&token_hash=TOKEN_HASH_PLACEHOLDER")).get();
        doc.toString();
        Element android = doc.select("App > Version > Android").first();
        Node task = doc.select("App > Task").first();
        Element etcServer = doc.select("ETCServer > Status > Android").first();

        maxValue = Integer.parseInt(task.attr("max"));
        android.toString();
        etcServer.text();

        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        Configure configure = new Configure(PostService.this);
        //force reset run version
        int fetchVersion = Integer.parseInt(android.attr("code"));
        // A newer app version in the feed resets the run-this-version counter and warns clients
        // with OUT_OF_DATE. The method still goes on, so an outdated app keeps syncing unless the
        // check below stops it.
        if (fetchVersion > pInfo.versionCode) {
          configure.resetRunThisVersionCount();
          broadcastStatus(Status.OUT_OF_DATE, "ezETC 目前已有新版本，請至Goole Play 商店更新至 ezETC v" + ((float)(fetchVersion / 100) / (float)100) + "版後，再讀取您的資料，謝謝您！");
        }

        /* check status */
        if (Integer.parseInt(etcServer.attr("code")) >= pInfo.versionCode) {
          broadcastStatus(Status.LATEST_VERSION, etcServer.text());
          return false;
        }

        // Each dataset element carries a date attribute and, as its text, the download URL. The
        // stored date is written only after its import returns, so a failed import leaves the old
        // date and is retried on the next run. The exception ends this method, and any datasets
        // after it are not checked this run.
        Element cctv = doc.select("CCTV").first();
        if (cctv != null) {
          String newVersion = cctv.attr("date");
          if (configure.getCCTVDate().equals(newVersion) == false) {
            importCctvData(newVersion, cctv.text());
            configure.setCCTVDate(newVersion);
          }
        }

        Element parkingDoc = doc.select("PARKING").first();
        if (parkingDoc != null) {
          String newVersion = parkingDoc.attr("date");
          if (configure.getParkingDate().equals(newVersion) == false) {
            importParkingData(newVersion, parkingDoc.text());
            configure.setParkingDate(newVersion);
          }
        }

        Element gas = doc.select("GASSTATION").first();
        if (gas != null) {
          String newVersion = gas.attr("date");
          if (configure.getGasStationDate().equals(newVersion) == false) {
            importGasStationData(newVersion, gas.text());
            configure.setGasStationDate(newVersion);
          }
        }

        Element chargeStationDoc = doc.select("CHARGESTATION").first();
        if (chargeStationDoc != null) {
          String newVersion = chargeStationDoc.attr("date");
          if (configure.getChargeStationDate().equals(newVersion) == false) {
            importChargeStationData(newVersion, chargeStationDoc.text());
            configure.setChargeStationDate(newVersion);
          }
        }

        Element wash = doc.select("SELFWASHINGSTATION").first();
        String x = "robin selfWashingStationDate" + wash;
        if (wash != null) {
          String newVersion = wash.attr("date");
          if (configure.getSelfWashingStationDate().equals(newVersion) == false) {
            importSelfWashingData(newVersion, wash.text());
            configure.setSelfWashingStationDate(newVersion);
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.getMessage();
        broadcastStatus(Status.FAILED, null);
        return false;
      } catch (IOException e) {
        e.getMessage();
        broadcastStatus(Status.FAILED, null);
        return false;
      } catch (JSONException e) {
        e.getMessage();
        broadcastStatus(Status.FAILED, null);
        return false;
      } catch (Exception e) {
        e.getMessage();
        e.printStackTrace();
        broadcastStatus(Status.FAILED, null);
        return false;
      }
      return true;
    }

    public final void clearRunningTask() {
      synchronized (PostService.class) {
        task = null;
      }
    }

    public final void importCctvData(String version, String url) throws IOException, JSONException {
      // The element text is used directly as the URL. The cast means the address must use https;
      // any other scheme gives ClassCastException, which fetchUpdate's generic catch turns into
      // FAILED.
      URL u = new URL(url);
      HttpsURLConnection urlConnection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(u.openConnection());
      urlConnection.setRequestMethod("GET");
      // This call sends the request. For an error status, getInputStream below throws IOException,
      // which propagates to fetchUpdate.
      urlConnection.getResponseCode();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      byte[] buff = new byte[2048];
      int len = 0;
      // Reads the whole body into memory in 2048-byte chunks until read returns -1 at end of
      // stream.
      while ((len = in.read(buff)) > 0) {
        baos.write(buff, 0, len);
      }
      in.close();
      baos.size();

      // The raw bytes go through Utility.cctv together with the feed's date string, and the result
      // must be a gzip stream for the next step.
      byte[] buffer = Utility.cctv(version, baos.toByteArray());

      len = buffer.length;
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      GZIPInputStream gzi = new GZIPInputStream(bais);

      BufferedReader br = new BufferedReader(new InputStreamReader(gzi));
      StringBuilder sb = new StringBuilder();
      String line = null;
      // readLine drops line breaks, so a multi-line payload arrives at updateCCTV as one string
      // with its lines joined.
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }

      br.close();

      new FMDB(PostService.this).updateCCTV(sb.toString());
      baos.close();
    }

    /**
     * Same download and gunzip steps as the CCTV import, with Utility.chargeStation applied to the
     * bytes. The result must be a JSON array of station objects that replaces the whole CHARGESPOT
     * table.
     */
    public final void importChargeStationData(String version, String url) throws IOException, JSONException {
      URL u = new URL(url);
      HttpsURLConnection urlConnection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(u.openConnection());
      urlConnection.setRequestMethod("GET");
      urlConnection.getResponseCode();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      byte[] buff = new byte[2048];
      int len = 0;
      while ((len = in.read(buff)) > 0) {
        baos.write(buff, 0, len);
      }
      in.close();
      byte[] buffer = Utility.chargeStation(version, baos.toByteArray());
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      GZIPInputStream gzi = new GZIPInputStream(bais);

      BufferedReader br = new BufferedReader(new InputStreamReader(gzi));
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      br.close();

      String content = sb.toString();
      ChargeStationDatabase db = new ChargeStationDatabase(PostService.this);
      SQLiteDatabase sdb = null;
      try {
        sdb = db.getDatabase();
        // The transaction wraps the parse, the delete and every insert. If any step throws,
        // endTransaction rolls back and the old rows stay. Example: a bad object at index 40 of
        // 100 keeps the previous table unchanged.
        sdb.beginTransaction();

        // Parsing happens inside the transaction but before the DELETE, so malformed JSON never
        // empties the table.
        JSONArray array = new JSONArray(content);
        final int count = array.length();
        sdb.execSQL("DELETE FROM CHARGESPOT ");
        for (int i = 0; i < count; i++) {
          JSONObject jsobj = array.getJSONObject(i);
          // optString gives "" for a missing key and optDouble gives NaN, so a station without
          // coordinates is stored with the text "NaN" rather than being skipped.
          sdb.execSQL("INSERT INTO CHARGESPOT(id,name,city,district,address,tel,latitude,longitude,floor,parkingAmount,chargeType,chargeSpec,chargePower,poiIcon,note,todayServiceTime,simpleDescript) " +
              "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[] {
                  jsobj.optString("id"),
                  jsobj.optString("name"),
                  jsobj.optString("city"),
                  jsobj.optString("district"),
                  jsobj.optString("address"),
                  jsobj.optString("tel"),
                  String.valueOf(jsobj.optDouble("latitude")),
                  String.valueOf(jsobj.optDouble("longitude")),
                  jsobj.optString("floor"),
                  jsobj.optString("parkingAmount"),
                  jsobj.optString("chargeType"),
                  jsobj.optString("chargeSpec"),
                  jsobj.optString("chargePower"),
                  jsobj.optString("poiIcon"),
                  jsobj.optString("note"),
                  jsobj.optString("todayServiceTime"),
                  jsobj.optString("simpleDescript")
              });
        }

        // Marked successful only after the last insert, so the delete is committed together with
        // all new rows or not at all.
        sdb.setTransactionSuccessful();

      } catch (JSONException e) {
        e.printStackTrace();
        e.getMessage();
        throw e;
      } catch (IOException e) {
        e.getMessage();
        throw e;
      } finally {
        if (sdb != null) {
          // Runs only if the database opened. Without setTransactionSuccessful, endTransaction
          // rolls the changes back before the connection is closed.
          sdb.endTransaction();
          sdb.close();
        }
      }
      baos.close();
    }

    /**
     * Same flow as the charge station import: download, Utility.gas with the feed date, gunzip,
     * then replace every Gas row in one transaction.
     */
    public final void importGasStationData(String version, String url) throws IOException, JSONException {
      URL u = new URL(url);
      HttpsURLConnection urlConnection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(u.openConnection());
      urlConnection.setRequestMethod("GET");
      urlConnection.getResponseCode();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      byte[] buff = new byte[2048];
      int len = 0;
      while ((len = in.read(buff)) > 0) {
        baos.write(buff, 0, len);
      }
      in.close();
      byte[] buffer = Utility.gas(version, baos.toByteArray());
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      GZIPInputStream gzi = new GZIPInputStream(bais);

      BufferedReader br = new BufferedReader(new InputStreamReader(gzi));
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      br.close();

      String content = sb.toString();
      GasDatabaseHelper db = new GasDatabaseHelper(PostService.this);
      SQLiteDatabase sdb = null;
      try {
        sdb = db.openDatabase();
        sdb.beginTransaction();

        JSONArray array = new JSONArray(content);
        final int count = array.length();
        sdb.execSQL("DELETE FROM Gas ");
        for (int i = 0; i < count; i++) {
          JSONObject jsobj = array.getJSONObject(i);
          // The longitude value is bound before latitude here, matching this table's column order.
          // Missing keys become "" or "NaN" as in the other imports.
          sdb.execSQL("INSERT INTO Gas(gasolineClassify,dealer,classify,stationName,city,district,address,tel,highway,ug92,ug95,ug98,diesel,selfService,longitude,latitude,todayServiceTime,washService,keyword) " +
              "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[] {
               jsobj.optString("gasolineClassify"),
               jsobj.optString("dealer"),
               jsobj.optString("classify"),
               jsobj.optString("stationName"),
               jsobj.optString("city"),
               jsobj.optString("district"),
               jsobj.optString("address"),
               jsobj.optString("tel"),
               jsobj.optString("highway"),
               jsobj.optString("ug92"),
               jsobj.optString("ug95"),
               jsobj.optString("ug98"),
               jsobj.optString("diesel"),
               jsobj.optString("selfService"),
               String.valueOf(jsobj.optDouble("longitude")),
               String.valueOf(jsobj.optDouble("latitude")),
               jsobj.optString("todayServiceTime"),
               jsobj.optString("washService"),
               jsobj.optString("keyword")
              });
        }

        sdb.setTransactionSuccessful();

      } catch (JSONException e) {
        e.printStackTrace();
        e.getMessage();
        throw e;
      } catch (IOException e) {
        e.getMessage();
        throw e;
      } finally {
        if (sdb != null) {
          sdb.endTransaction();
          sdb.close();
        }
      }
      baos.close();
    }

    /**
     * Same flow as the other imports, with Utility.park. The result replaces the Parking table in
     * one transaction.
     */
    public final void importParkingData(String version, String url) throws IOException, JSONException {
      URL u = new URL(url);
      HttpsURLConnection urlConnection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(u.openConnection());
      urlConnection.setRequestMethod("GET");
      urlConnection.getResponseCode();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      byte[] buff = new byte[2048];
      int len = 0;
      while ((len = in.read(buff)) > 0) {
        baos.write(buff, 0, len);
      }
      in.close();
      byte[] buffer = Utility.park(version, baos.toByteArray());
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      GZIPInputStream gzi = new GZIPInputStream(bais);

      BufferedReader br = new BufferedReader(new InputStreamReader(gzi));
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      br.close();

      String content = sb.toString();
      ParkingDbLoader db = new ParkingDbLoader(PostService.this);
      SQLiteDatabase sdb = null;
      try {
        sdb = db.getDatabase();
        sdb.beginTransaction();

        JSONArray array = new JSONArray(content);
        final int count = array.length();
        sdb.execSQL("DELETE FROM Parking ");
        for (int i = 0; i < count; i++) {
          JSONObject jsobj = array.getJSONObject(i);
          // Missing numeric keys default through optInt to "0" and through optDouble to "NaN".
          // isOpening is stored as the text "true" or "false", and a missing key gives "false".
          sdb.execSQL("INSERT INTO Parking(Id,Name,Address,Tel,Latitude,Longitude,TotalLots,AvailableLots,AvailableLotsUpdatedAt," +
                  "TodayServiceTime,IsOpening,FirstHourPrice,ChargeType,SimpleDescription,FullDescription,Keyword) " +
              "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[] {
                  jsobj.optString("id"),
                  jsobj.optString("name"),
                  jsobj.optString("address"),
                  jsobj.optString("tel"),
                  String.valueOf(jsobj.optDouble("latitude")),
                  String.valueOf(jsobj.optDouble("longitude")),
                  String.valueOf(jsobj.optInt("totalLots")),
                  String.valueOf(jsobj.optInt("availableLots")),
                  String.valueOf(jsobj.optDouble("availableLotsUpdatedAt")),
                  jsobj.optString("todayServiceTime"),
                  String.valueOf(jsobj.optBoolean("isOpening")),
                  String.valueOf(jsobj.optInt("firstHourPrice")),
                  jsobj.optString("chargeType"),
                  jsobj.optString("simpleDescription"),
                  jsobj.optString("fullDescription"),
                  jsobj.optString("keyword")
              });
        }

        sdb.setTransactionSuccessful();

      } catch (JSONException e) {
        e.printStackTrace();
        e.getMessage();
        throw e;
      } catch (IOException e) {
        e.getMessage();
        throw e;
      } finally {
        if (sdb != null) {
          sdb.endTransaction();
          sdb.close();
        }
      }
      baos.close();
    }

    /**
     * Same flow as the other imports, with Utility.selfWashingStation. The result replaces the
     * WASHSPOT table in one transaction.
     */
    public final void importSelfWashingData(String version, String url) throws IOException, JSONException {
      URL u = new URL(url);
      HttpsURLConnection urlConnection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(u.openConnection());
      urlConnection.setRequestMethod("GET");
      urlConnection.getResponseCode();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      byte[] buff = new byte[2048];
      int len = 0;
      while ((len = in.read(buff)) > 0) {
        baos.write(buff, 0, len);
      }
      in.close();
      byte[] buffer = Utility.selfWashingStation(version, baos.toByteArray());
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      GZIPInputStream gzi = new GZIPInputStream(bais);

      BufferedReader br = new BufferedReader(new InputStreamReader(gzi));
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      br.close();

      String content = sb.toString();
      WashStationDatabase db = new WashStationDatabase(PostService.this);
      SQLiteDatabase sdb = null;
      try {
        sdb = db.openDatabase();
        sdb.beginTransaction();

        JSONArray array = new JSONArray(content);
        final int count = array.length();

        sdb.execSQL("DELETE FROM WASHSPOT ");
        for (int i = 0; i < count; i++) {
          JSONObject jsObj = array.getJSONObject(i);
          sdb.execSQL("INSERT INTO WASHSPOT(id,name,city,district,address,latitude,longitude,note,todayServiceTime) VALUES(?,?,?,?,?,?,?,?,?)", new String[] {
            jsObj.optString("id"),
            jsObj.optString("name"),
            jsObj.optString("city"),
            jsObj.optString("district"),
            jsObj.optString("address"),
            String.valueOf(jsObj.optDouble("latitude")),
            String.valueOf(jsObj.optDouble("longitude")),
            jsObj.optString("note"),
            jsObj.optString("todayServiceTime")});
        }

        sdb.setTransactionSuccessful();

      } catch (JSONException e) {
        e.printStackTrace();
        e.getMessage();
        throw e;
      } catch (IOException e) {
        e.getMessage();
        throw e;
      } finally {
        if (sdb != null) {
          sdb.endTransaction();
          sdb.close();
        }
      }
      baos.close();
    }
  }

  public final void startTask(boolean stopSelfWhenDone) {
    Utility.IsNetworkAvailable(this);
    // With no network, clients get NET_ERROR and no thread starts. A call made from a binder
    // thread reports on that thread.
    if (Utility.IsNetworkAvailable(this) == false) {
      broadcastStatus(Status.NET_ERROR, null);
      return;
    }

    // The check and the assignment share the class lock, so concurrent calls from binder threads,
    // onHandleWork and onStartCommand start at most one thread. A later caller's stopSelfWhenDone
    // flag is dropped while a task runs.
    synchronized (PostService.class) {
      if (task == null) {
        task = new PostTask(stopSelfWhenDone, false);
        task.start();
      }
    }
  }

  /**
   * Builds one message-log row dated today in the device's default time zone, formatted
   * yyyy-MM-dd. The fixed Id, MessageId, MessageType and empty MessageURL are the same for every
   * row built here.
   */
  public final ContentValues buildMessageValues(int carId, String msg) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
    String date = sdf.format(new Date(System.currentTimeMillis()));

    ContentValues values = new ContentValues();
    values.put("Id", 0);
    values.put("MessageId", -1);
    values.put("MessageTitle", msg);
    values.put("MessageType", "L");
    values.put("MessageDate", date);
    values.put("MessageURL", "");
    values.put("CarId", carId);

    return values;
  }

  public final void broadcastStatus(int what, String msg) {
    // RemoteCallbackList allows only one broadcast at a time, and this method is called from the
    // sync thread and from binder threads. The lock keeps beginBroadcast and finishBroadcast
    // paired without overlap.
    synchronized (callbacks) {
    int N = callbacks.beginBroadcast();
    for (int i = 0; i < N; i ++) {
      try {
        // A RemoteException from one client, such as a dead process, is printed, and the loop
        // carries on to the remaining clients.
        callbacks.getBroadcastItem(i).onStatusChanged(what, msg);
      } catch (RemoteException e){
        e.printStackTrace();
      }
    }
    callbacks.finishBroadcast();
    }
  }

  public void checkNotifications() {
    Configure configure = new Configure(PostService.this);
    String notificationSound = configure.getNotificationSound();
    EtcDatabase etcDb = new EtcDatabase(PostService.this);
    SQLiteDatabase db = etcDb.getReadableDatabase();
    // SUM over an empty table yields NULL, which the isNull check turns into a total of 0.
    Cursor csr = db.rawQuery("SELECT SUM(TrialBalance) FROM MyCars", null);
    int totalTb = 0;
    if (csr.moveToNext()) {
      if (!csr.isNull(0)) {
        totalTb = csr.getInt(0);
      }
    }
    csr.close();
    db.close();
    // Acts as a change detector. Example: if the stored total is 1500 and the new sum is also
    // 1500, nothing is alerted, and the new-bill check below is skipped too. The new total is
    // stored before alerts are raised, so each change is alerted once.
    if (totalTb == configure.getLastTotalTrialBalance()) {
      return;
    }
    configure.setLastTotalTrialBalance(totalTb);
    int lowValue = configure.getBalanceNotifyValue();
    boolean debtNotify = configure.isDebtNotify();
    for (CarRecord c : etcDb.getAllCars()) {
      // A car with no nickname is shown by its plate.
      String alias = c.nickname == null ? c.plate : c.nickname;
      // A notify threshold of 0 or below turns off low-balance alerts. Example: a threshold of 100
      // and an e-tag car with balance 80 alerts; a balance of 100 does not.
      if (lowValue > 0 && c.isEtag() && c.balance < lowValue) {
        etcDb.insertMessageLog(buildMessageValues(c.id, alias + " 餘額低於 " + lowValue + " 元"));
        showNotification(c.id, R.drawable.ic_etc_notify, alias + " 餘額低於 " + lowValue + " 元", notificationSound);
      }
      if (debtNotify && c.notPay > 0) {
        etcDb.insertMessageLog(buildMessageValues(c.id, alias + " 有未繳欠費 " + c.notPay + " 元"));
        // Both alerts for one car use the car id as the notification id, so the debt alert
        // replaces that car's low-balance alert in the shade. Both stay in the message log.
        showNotification(c.id, R.drawable.ic_etc_notify, alias + " 有未繳欠費 " + c.notPay + " 元", notificationSound);
      }
    }
    if (configure.isDetailNotify()) {
      db = etcDb.getReadableDatabase();
      csr = db.rawQuery("SELECT COUNT(Id) FROM BillInfo", null);
      int linesPL = 0;
      if (csr.moveToNext()) {
        linesPL = csr.getInt(0);
      }
      csr.close();
      db.close();
      // Same change detection as the balance total, on the BillInfo row count. The unread-bill
      // notification appears only when the count differs from the last stored value.
      if (linesPL == configure.getLastNumOfBillItems()) {
        return;
      }
      configure.setLastNumOfBillItems(linesPL);

      int n = etcDb.getTotalUnreadBills();
      if (n > 0) {
        // Always notification id 0, so each new-bill alert replaces the previous one.
        showNotification(0, R.drawable.ic_etc_notify, "新增 " + n + " 筆扣款紀錄", notificationSound);
      }
    }
  }

  public final void showNotification(int id, int icon, String text, String sound) {
    Intent intent = new Intent(this, Launcher.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    int sdk = Build.VERSION.SDK_INT;
    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one pending intent
    // that opens Launcher with CLEAR_TOP.
    PendingIntent pendingIntent = sdk >= Build.VERSION_CODES.M
        ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
        : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // The channel id passed here must match the channel created below before notify on Android O
    // and later.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "iKnow99");
    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    builder.setWhen(System.currentTimeMillis() + 10L);
    builder.setContentIntent(pendingIntent);
    builder.setSmallIcon(icon);
    builder.setLargeIcon(largeIcon);
    builder.setContentTitle("ezETC 通知");
    builder.setContentText(text);

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    // play the sound only between 08:00 and 22:00
    if (sound != null && hour >= 8 && hour < 22 && sound.length() > 0) {
      builder.setSound(Uri.parse(sound));
    }
    Notification notification = builder.build();

    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (manager == null) {
      return;
    }
    if (sdk >= Build.VERSION_CODES.O) {
      // Called on every notification; by platform behaviour, recreating an existing channel id
      // leaves that channel in place.
      manager.createNotificationChannel(new NotificationChannel("iKnow99", "ezETC", NotificationManager.IMPORTANCE_HIGH));
    }
    manager.notify(id, notification);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    // A null intent, as after the system restarts the service, starts no sync.
    if (intent == null) {
      return Service.START_STICKY;
    }
    intent.getPackage();
    intent.getAction();
    // An own-package intent or a boot-completed intent starts a sync that does not stop the
    // service when it finishes.
    if (getPackageName().equals(intent.getPackage()) ||
        Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      startTask(false);
    }
    return Service.START_REDELIVER_INTENT;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
