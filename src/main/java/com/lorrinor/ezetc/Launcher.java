/*
 * Runs the app's main screen: a bottom tab bar that swaps tab fragments inside one container, a
 * banner ad above or below it, and a set of startup jobs. onCreate sets up login, the ad, and the
 * tab listener; binds PostService, whose callback sends status codes back to the UI; starts the
 * speed-camera sync and backup tasks; and finally routes the launch intent through handleIntent.
 * Tab choices go from onTabSelected to switchTab or switchTabWithPage. These detach the shown
 * fragment and attach or create the one with the requested tag, keeping currentFragment and
 * currentTag in step. The "fm_news" tab instead opens a separate screen and sets pendingTabRestore
 * so that onResume can re-select a tab afterwards.
 */
package com.lorrinor.ezetc;

import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.LineApiClient;
import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.KeyChain;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup.DataBackup;
import app.camera.CameraDatabase;
import app.camera.CameraRecord;
import app.data.CarRecord;
import app.data.EtcDatabase;
import app.dialog.AlertDialogFragment;
import app.dialog.PrescribedFeeDialog;
import app.etc.sync.BaseAsyncTask;
import app.etc.sync.EventLogger;
import app.etc.sync.LoginManager;
import app.etc.sync.RemoteConfigHolder;
import app.model.CarSettings;
import app.overlay.IPostService;
import app.overlay.IPostServiceCallback;
import app.ui.AttractionFragment;
import app.ui.CarModeFragment;
import app.ui.CctvFragment;
import app.ui.EtcManagerFragment;
import app.ui.FreewayMapFragment;
import app.ui.GasOfferFragment;
import app.ui.GasPriceFragment;
import app.ui.HomeFragment;
import app.ui.MessageLogFragment;
import app.ui.MigrationFragment;
import app.ui.MoreFragment;
import app.ui.RoadConditionFragment;
import app.ui.StatisticsFragment;
import app.ui.TrafficEventFragment;
import app.ui.TrafficNewsFragment;
import app.ui.WebPageFragment;
import app.ui.WeatherFragment;


import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorrinor.ezetc.activity.AppThemeCompatActivity;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fragments.FM_HW_Dynamic_Traffic;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.service.YoutubeService;
import com.lorrinor.ezetc.utility.Utility;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppThemeCompatActivity implements OnTabSelectListener {
  /**
   * The one camera sync task for this activity. onCreate starts it either at once or after the
   * push token arrives; both paths check for null so it runs at most once per instance.
   */
  public SpeedCameraSyncTask syncTask;
  /**
   * The fragment now attached in R.id.fragment. switchTab detaches it before showing the next one,
   * then stores the newly shown fragment here.
   */
  public Fragment currentFragment;
  /**
   * Tag of the tab fragment now shown ("fm_dashboard", "fm_etc", "fm_more", ...). It is saved in
   * onSaveInstanceState and checked by service callback code 3. The "fm_news" path leaves it
   * unchanged.
   */
  public String currentTag;
  /**
   * Copy of currentTag taken just before the "fm_news" screen opens, so onResume knows which tab
   * to select again.
   */
  public String previousTag;
  /**
   * Bottom navigation. Its tab ids (R.id.etc, R.id.travel, R.id.more and the default) map to
   * fragment tags in onTabSelected.
   */
  public BottomBar tabBar;

  /* Set once the current intent has been handled */
  public boolean intentHandled = false;

  /* Views */
  public com.google.android.gms.ads.AdView adView;

  /* Switch between Traffic and Fm_news */
  public boolean pendingTabRestore = false;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
      SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      // Persisting the flag stops the install prompt in onCreate from appearing again.
      editor.putBoolean("isCrtInstalled", true);
      editor.apply();

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提醒");
      builder.setMessage(R.string.crt_install_complete_message);
      DialogInterface.OnClickListener listener =
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
              // Restarts the app from its launch intent so it runs with the certificate installed.
              // If the package has no launch intent, the lookup returns null and the button only
              // closes the dialog.
              Intent mStartActivity =
                  getBaseContext()
                      .getPackageManager()
                      .getLaunchIntentForPackage(getBaseContext().getPackageName());
              if (mStartActivity != null) {
                mStartActivity.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
              }
            }
          };
      builder.setPositiveButton("確定", listener);
      // Not cancelable: the user can only leave the dialog through the button that triggers the
      // restart.
      builder.setCancelable(false);
      builder.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters below. The views and tabBar must exist before intent routing, and handleIntent
    // runs last.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launcher);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Loads the SQLCipher native libraries before any database work in this startup path.
    SQLiteDatabase.loadLibs(this);

    Utility.IsNetworkAvailable(this);

    /* Initialize logging system */
    EventLogger logger = EventLogger.getInstance(this);

    /* Initialize login state and the LINE API client once */
    if (LoginManager.instance == null) {
      // This block runs only while LoginManager.instance is null. On later activity creations the
      // existing manager keeps the activity, auth and client set here.
      LoginManager loginManager = LoginManager.getInstance();
      loginManager.activity = this;
      loginManager.auth = FirebaseAuth.getInstance();
      if (TextUtils.isEmpty("LINE_CHANNEL_ID")) {
        throw new IllegalArgumentException("channel id is empty");
      }
      Context applicationContext = getApplicationContext();
      LoginManager.callback = new LineApiClientBuilder(applicationContext, "LINE_CHANNEL_ID").build();
      // -1 means no login type has been stored yet.
      loginManager.loginType = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getInt("LoginType", -1);
    }

    /* Setup AdView */

    LinearLayout rootView = findViewById(R.id.container);
    LinearLayout adViewContainer = new LinearLayout(this);
    adViewContainer.setOrientation(LinearLayout.VERTICAL);

    // The ad container goes at child index 1 of the container layout in landscape and index 2 in
    // portrait, so its position depends on the layout's child order.
    int orientation = getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      rootView.addView(adViewContainer, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    } else {
      rootView.addView(adViewContainer, 2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // The banner is built in code rather than in the layout, requests an ad right away, and is
    // later shown or hidden by switchTab.
    adView = new com.google.android.gms.ads.AdView(this);
    adView.setAdSize(AdSize.BANNER);
    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

    AdRequest.Builder adBuilder = new AdRequest.Builder();

    adView.loadAd(adBuilder.build());
    adViewContainer.addView(adView);

    tabBar = findViewById(R.id.bottomBar);
    // The listener is registered before the start tab is selected, so that selection reaches
    // onTabSelected and fills the fragment container.
    tabBar.setOnTabSelectListener(this);

    Intent intent = getIntent();
    if (intent != null) {
      /* Default tab index is 0 (Dashboard) */
      int tabIndex = intent.getIntExtra("TabIndex", 0);
      tabBar.selectTabAtPosition(tabIndex);
    }

    // On API 21 and below, the user is asked once to install the bundled CA bundle through
    // KeyChain. The "isCrtInstalled" flag written in onActivityResult stops further prompts.
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
      /* Check whether CRT is installed or not */
      SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
      if (!prefs.getBoolean("isCrtInstalled", false)) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage(R.string.crt_install_message);
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                AssetManager aMan = getAssets();
                Intent intent = KeyChain.createInstallIntent();
                try {
                  // The buffer is sized from available() and filled by one read. The asset is then
                  // parsed as X.509 and re-encoded so KeyChain receives it in encoded form.
                  InputStream in = aMan.open("ca-bundle.crt");
                  byte[] buf = new byte[in.available()];
                  in.read(buf);
                  X509Certificate x509 = X509Certificate.getInstance(buf);
                  intent.putExtra(KeyChain.EXTRA_CERTIFICATE, x509.getEncoded());
                  intent.putExtra(KeyChain.EXTRA_NAME, "FETC Cert");
                  // Uses request code defaultCode so onActivityResult can recognise this result.
                  startActivityForResult(intent, defaultCode);
                } catch (IOException e) {
                  e.printStackTrace();
                } catch (CertificateEncodingException e) {
                  e.printStackTrace();
                } catch (CertificateException e) {
                  e.printStackTrace();
                }
              }
            };
        builder.setPositiveButton("確定", listener);
        builder.setCancelable(false);
        builder.show();
      }
    }

    /* Launch background service */
    Intent serviceIntent = new Intent(this, PostService.class);
    serviceIntent.setPackage(getPackageName());
    bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    // YoutubeService is only started, not bound, so no connection to it is kept here.
    startService(new Intent(this, YoutubeService.class));
    String message = "Launcher onCreate.........." + syncTask;

    Configure prefs = new Configure(this);
    // With no stored push token, the sync waits until Firebase returns one and stores it.
    // Otherwise the sync starts immediately.
    if (prefs.getPushToken() == null) {
      FirebaseInstanceId.getInstance().getInstanceId()
          .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
              String deviceToken = instanceIdResult.getToken();
              Configure prefs = new Configure(Launcher.this);
              prefs.setPushToken(deviceToken);

              /* Get camera data from Server */
              if (syncTask == null) {
                // Uses Launcher.this because inside the listener "this" is the anonymous listener.
                syncTask = new SpeedCameraSyncTask(Launcher.this);
                syncTask.execute();
              }
            }
          });
    } else if (syncTask == null) {
      /* Get camera data from Server */
      syncTask = new SpeedCameraSyncTask(this);
      syncTask.execute();
    }

    // The rating dialog appears only on the call whose returned count equals 15, not on earlier or
    // later runs.
    if (prefs.increaseRunThisVersionCount() == 15) {

      // Rate us Dialog
      String description = getString(R.string.rating_us_description);
      // The left button opens the store page; the right button ("下次再說") just returns.
      AlertDialogFragment.Show(getSupportFragmentManager(), description, new AlertDialogFragment.AlertDialogListener() {
        @Override
        public String getButtonText(boolean isLeftButton) {
          if (isLeftButton) {
            return "去評價";
          } else {
            return "下次再說";
          }
        }

        @Override
        public void onButtonClicked(boolean isLeftButton) {
          if (!isLeftButton) {
            return;
          }
          // Tries the market: scheme first. If no store app handles it, ActivityNotFoundException
          // falls back to the web page.
          try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.lorrinor.ezetc")));
          } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse(
                              "https://play.google.com/store/apps/details?id=com.lorrinor.ezetc")));
          }
        }
      });
    }

    // Called only to create the shared RemoteConfigHolder instance at startup.
    RemoteConfigHolder.getInstance();

    // Asks Firebase Dynamic Links for a link carried by the launch intent. The listeners are
    // registered with this activity, so they are tied to its lifecycle.
    FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                          @Override
                          public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                              deepLink = pendingDynamicLinkData.getLink();
                            }
                          }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                          @Override
                          public void onFailure(@NonNull Exception e) {
                          }
                        });

    // The last known GPS location is read only when fine-location permission is granted. It can be
    // null when no fix has been recorded.
    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (location != null) {
        location.toString();
      }
    }

    // Starts the default backup in the background on every creation, with enabled set to false
    // before execute.
    BackupRestoreTask task = new BackupRestoreTask(this);
    task.enabled = false;
    task.execute(new String[0]);

    // Routes the launch intent last, after tabBar and the default tab exist, so its tab selections
    // replace the default one. handleIntent itself ignores a null intent.
    handleIntent(intent);
  }

  @Override
  public void onDestroy() {
    // Unregisters the callback before unbinding so the service stops calling into this destroyed
    // activity. It then clears the new-bill marks and notifications.
    super.onDestroy();

    if (remoteService != null) {
      try {
        remoteService.unregisterCallback(serviceCallback);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    unbindService(serviceConnection);

    EtcDatabase db = new EtcDatabase(this);
    android.database.sqlite.SQLiteDatabase sqldb = db.getWritableDatabase();
    // Resets the NEW column on every BillInfo row.
    sqldb.execSQL("UPDATE BillInfo SET NEW=0");
    sqldb.close();

    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }

  /* Logs which bottom bar tab was selected */
  @Override
  public void onGATabSelected(@IdRes int tabId) {
    EventLogger logger = EventLogger.getInstance(this);
    switch (tabId) {
      case R.id.etc:
        logger.logTypeEvent("ez_app_frontpage_navbar", "1_費用管理");
        break;
      case R.id.travel:
        logger.logTypeEvent("ez_app_frontpage_navbar", "1_測速照相");
        break;
      case R.id.more:
        logger.logTypeEvent("ez_app_frontpage_navbar", "1_其他");
        break;
      default:
        logger.logTypeEvent("ez_app_frontpage_navbar", "1_首頁");
        break;
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    intentHandled = false;
    handleIntent(intent);
    super.onNewIntent(intent);
  }

  @Override
  public void onResume() {
    super.onResume();

    // pendingTabRestore is set when "fm_news" opened its own screen. When the user comes back, a
    // tab is re-selected. Example: from fm_more, pressing travel sets previousTag to "fm_more", so
    // position 3 is selected here.
    if (pendingTabRestore) {
      pendingTabRestore = false;
      if (previousTag.equals("fm_dashboard")) {
        tabBar.selectTabAtPosition(0);
      } else if (currentTag.equals("fm_etc")) {
        tabBar.selectTabAtPosition(1);
      } else if (previousTag.equals("fm_more")) {
        tabBar.selectTabAtPosition(3);
      }
    }

    Configure prefs = new Configure(this);
    boolean upgraded = false;
    File oldDb = this.getDatabasePath("ezetc.db");
    // When migration is flagged and the old ezetc.db still exists, the migration screen opens and
    // version bookkeeping is skipped for this resume.
    if (prefs.isMigration() && oldDb.exists()) {
      upgraded = true;
      new MigrationFragment().actionActivity(this, false);
    }

    /* Check current version for first run */
    if (!upgraded) {
      try {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        Configure configure = new Configure(this);
        int currentVersion = configure.getCurrentVersionCode();
        // Stores the installed versionCode whenever it differs from the saved one, which happens
        // on the first resume after an install or update.
        if (currentVersion != packageInfo.versionCode) {
          configure.setCurrentVersionCode(packageInfo.versionCode);
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the shown tab's tag across recreation under "TagCurrentFragment".
    outState.putString("TagCurrentFragment", currentTag);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Refreshes the etc tab badge from the unread bill count on every start. The badge stays
    // visible even while that tab is active.
    tabBar.getTabWithId(R.id.etc).setBadgeHidesWhenActive(false);
    tabBar.getTabWithId(R.id.etc).setBadgeCount(new EtcDatabase(this).getTotalUnreadBills());

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // A one-shot "extra" URL opens a web page. It is removed from the intent so a later onStart
      // does not open it again.
      String url = bundle.getString("extra");
      if (url != null && !url.equals("")) {
        getIntent().removeExtra("extra");
        WebPageFragment fragment = WebPageFragment.newInstance(url);
        fragment.actionActivity(this);
      }
    }
  }

  @Override
  public void onTabSelected(@IdRes int tabId) {
    switch (tabId) {
      case R.id.etc:
        switchTab("fm_etc");
        break;
      case R.id.travel:
        switchTab("fm_news");
        break;
      case R.id.more:
        switchTab("fm_more");
        break;
      default:
        switchTab("fm_dashboard");
    }
  }

  @Override
  public void onTabSelected(int tabId, int position) {
    switch (tabId) {
      case R.id.etc:
        switchTabWithPage("fm_etc", position);
        break;
      case R.id.travel:
        switchTabWithPage("fm_news", position);
        break;
      case R.id.more:
        switchTabWithPage("fm_more", position);
        break;
      default:
        switchTabWithPage("fm_dashboard", position);
    }
  }

  /**
   * Routes a notification or launch intent by its "Type" extra. Example: Type "14" parses to 14
   * and selects tab position 2 with sub-position 1. A missing Type makes parseInt throw
   * NumberFormatException, so indexID becomes 1, which has no case and opens nothing.
   */
  public void handleIntent(Intent intent) {
    // Once an intent is handled, later calls do nothing until onNewIntent clears the flag.
    if (intentHandled) {
      return;
    }

    if (intent == null) {
      return;
    }

    Configure prefs = new Configure(this);
    CarSettings carSettings = prefs.getDashboard();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      String id = bundle.getString("Type");
      // 1 is the fallback for a missing or non-numeric Type; no case matches it.
      int indexID = 1;
      try {
        int indexID1 = Integer.parseInt(id);
        indexID = indexID1;
      } catch (NumberFormatException e) {
        indexID = 1;
      }
      String ID = bundle.getString("ID");
      switch (indexID) {
        case 13:
          tabBar.selectTabAtPosition(2, 0);
          break;
        case 14:
          tabBar.selectTabAtPosition(2, 1);
          break;
        case 15:
          tabBar.selectTabAtPosition(2, 2);
          break;
        case 16:
          tabBar.selectTabAtPosition(2, 3);
          break;
        case 17:
          new WeatherFragment().actionActivity(this);
          break;
        case 7:
          try {
            // Tries the app scheme first and falls back to the web address when no app can open
            // it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
          } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://m.facebook.com/000000000000000")));
          }
          break;
        case 19:
          FM_Map.Instance(0).actionActivity(this);
          break;
        case 18:
          new AttractionFragment().actionActivity(this, false);
          break;
        case 10:
          new FreewayMapFragment().actionActivity(this);
          break;
        case 2:
          new MessageLogFragment().actionActivity(this, true);
          break;
        case 8:
          FM_HW_Dynamic_Traffic.Instance().actionActivity(this);
          break;
        case 9:
          tabBar.selectTabAtPosition(2);
          new CctvFragment().actionActivity(this);
          break;
        case 3:
          tabBar.selectTabAtPosition(1);
          break;
        case 4:
          new GasPriceFragment().actionActivity(this);
          break;
        case 5:
          // startActivities stacks the offer screen on top of the price screen, so going back from
          // offers lands on prices.
          Intent gasPrice = new GasPriceFragment().getIntent(this, true);
          Intent gasOffer = new GasOfferFragment().getIntent(this, true);
          startActivities(new Intent[]{gasPrice, gasOffer});
          break;
        case 6:
          tabBar.selectTabAtPosition(1);
          TrafficEventFragment fragment = new TrafficEventFragment();
          fragment.actionActivity(this);
          break;
        case 11:
          // Uses the dashboard's saved segment and start/end tags to choose which road conditions
          // to show.
          RoadConditionFragment frag = RoadConditionFragment.newInstance(
              carSettings.segment,
              carSettings.icTagStart,
              carSettings.icTagEnd);
          frag.actionActivity(this, false);
          break;
        case 12:
          PrescribedFeeDialog dialog = new PrescribedFeeDialog();
          dialog.show(this.getSupportFragmentManager());
          break;
        case 20:
          CctvFragment frag1 = new CctvFragment();

          Bundle args = new Bundle();
          // "isNotification" tells the CCTV screen it was opened from a notification.
          args.putBoolean("isNotification", true);
          frag1.setArguments(args);
          frag1.actionActivity(this);
          break;
        case 21:
          int carId = carSettings.carId;
          // A carId of 0 is treated as no car, so no statistics screen opens.
          if (carId != 0) {
            StatisticsFragment statFrag = new StatisticsFragment();

            Bundle fragBundle = new Bundle();
            fragBundle.putInt("CarId", carId);
            statFrag.setArguments(fragBundle);
            statFrag.actionActivity(this);
          }
          break;
        case 0:
          /* Open WebPage */
          if (ID == null || ID.equals("")) {
            // An empty page ID returns before intentHandled is set, so the same intent can still
            // be routed by a later call.
            return;
          }
          WebPageFragment fragment1 = WebPageFragment.newInstance(ID);
          fragment1.actionActivity(this);
          break;
        default:
          break;
      }
    }
    // Reached for every other outcome, including unknown types, so the intent is routed only once.
    intentHandled = true;
  }

  /**
   * For "fm_news", opens the car-mode or traffic screen according to the "isCarMode" setting and
   * leaves currentTag unchanged. For other tags, it reuses the fragment already registered under
   * the tag if there is one, otherwise creates it, and swaps it into the container in one
   * transaction.
   */
  public final void switchTab(String tag) {
    if ("fm_news".equals(tag)) {
      /* Switch between Traffic and Fm_news fragments */
      pendingTabRestore = true;
      previousTag = currentTag;

      SharedPreferences sh = getSharedPreferences("Settings", MODE_PRIVATE);
      boolean isCarMode = sh.getBoolean("isCarMode", false);
      if (isCarMode) {
        new CarModeFragment().actionActivity(this);
      } else {
        FM_HW_Dynamic_Traffic.Instance().actionActivity(this);
      }
    } else {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // This local variable shadows the field: the field still holds the outgoing fragment, while
      // the local holds the incoming one.
      Fragment currentFragment = fragmentManager.findFragmentByTag(tag);

      FragmentTransaction fragmentTran = fragmentManager.beginTransaction();
      if (this.currentFragment != null) {
        // Detaching rather than removing keeps the fragment in the manager, so findFragmentByTag
        // returns it on the next switch with its state kept.
        fragmentTran.detach(this.currentFragment);
      }

      if ("fm_news".equals(tag)) {
        /* Hide AdView */
        adView.setVisibility(View.GONE);
      } else {
        adView.setVisibility(View.VISIBLE);
      }

      if (currentFragment != null) {
        String message = "attach:" + currentFragment;

        if ("fm_news".equals(tag)) {
          Bundle args = new Bundle();
          args.putBoolean("HomeEnter", true);
          args.putInt("Page", 0);
          currentFragment.setArguments(args);
        }

        fragmentTran.attach(currentFragment);
      } else {
        // Tags without their own branch fall through to MoreFragment.
        if ("fm_dashboard".equals(tag)) {
          currentFragment = new HomeFragment();
        } else if ("fm_etc".equals(tag)) {
          currentFragment = new EtcManagerFragment();
        } else if ("fm_gas".equals(tag)) {
          currentFragment = new GasPriceFragment();
        } else if ("fm_news".equals(tag)) {
          currentFragment = new TrafficNewsFragment();
          Bundle args = new Bundle();
          args.putBoolean("HomeEnter", true);
          args.putInt("Page", 0);
          currentFragment.setArguments(args);
        } else {
          currentFragment = new MoreFragment();
        }
        // Adding under the tag lets later switches find and re-attach this instance instead of
        // creating a new one.
        fragmentTran.add(R.id.fragment, currentFragment, tag);
      }
      fragmentTran.commit();
      // The fields are updated right after commit, before the transaction runs, so the next switch
      // detaches this fragment.
      this.currentFragment = currentFragment;
      this.currentTag = tag;
    }
  }

  /**
   * Same flow as switchTab, except that a "fm_news" fragment gets the given page in its "Page"
   * argument instead of 0.
   */
  public final void switchTabWithPage(String tag, int page) {
    if ("fm_news".equals(tag)) {
      /* Switch between Traffic and Fm_news fragments */
      pendingTabRestore = true;
      previousTag = currentTag;

      SharedPreferences sh = getSharedPreferences("Settings", MODE_PRIVATE);
      boolean isCarMode = sh.getBoolean("isCarMode", false);
      if (isCarMode) {
        new CarModeFragment().actionActivity(this);
      } else {
        FM_HW_Dynamic_Traffic.Instance().actionActivity(this);
      }
    } else {
      FragmentManager fragmentManager = getSupportFragmentManager();
      Fragment currentFragment = fragmentManager.findFragmentByTag(tag);

      FragmentTransaction fragmentTran = fragmentManager.beginTransaction();
      if (this.currentFragment != null) {
        fragmentTran.detach(this.currentFragment);
      }

      if ("fm_news".equals(tag)) {
        /* Hide AdView */
        adView.setVisibility(View.GONE);
      } else {
        adView.setVisibility(View.VISIBLE);
      }

      if (currentFragment != null) {
        String message = "attach:" + currentFragment;

        if ("fm_news".equals(tag)) {
          Bundle args = new Bundle();
          args.putBoolean("HomeEnter", true);
          args.putInt("Page", page);
          currentFragment.setArguments(args);
        }

        fragmentTran.attach(currentFragment);
      } else {
        if ("fm_dashboard".equals(tag)) {
          currentFragment = new HomeFragment();
        } else if ("fm_etc".equals(tag)) {
          currentFragment = new EtcManagerFragment();
        } else if ("fm_gas".equals(tag)) {
          currentFragment = new GasPriceFragment();
        } else if ("fm_news".equals(tag)) {
          currentFragment = new TrafficNewsFragment();
          Bundle args = new Bundle();
          args.putBoolean("HomeEnter", true);
          args.putInt("Page", page);
          currentFragment.setArguments(args);
        } else {
          currentFragment = new MoreFragment();
        }
        fragmentTran.add(R.id.fragment, currentFragment, tag);
      }
      fragmentTran.commit();
      this.currentFragment = currentFragment;
      this.currentTag = tag;
    }
  }

  /**
   * Proxy to the bound PostService. It is null before connection and after a disconnect, which is
   * why onDestroy checks it.
   */
  public IPostService remoteService = null;
  public ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
      // Wraps the raw binder in the IPostService interface.
      remoteService = IPostService.PostServiceStub.asInterface(iBinder);

      try {
        // Registering the callback lets the service push status codes into serviceCallback. A
        // RemoteException here leaves the callback unregistered.
        remoteService.registerCallback(serviceCallback);
      } catch (RemoteException ex) {
        ex.getMessage();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      remoteService = null;
    }
  };

  /**
   * Receives status codes from PostService: 0 new bills, 3 update failed, 8 store update offer
   * with its message, 4 no connection, and 9 a text to show. Other codes are ignored.
   */
  public IPostServiceCallback serviceCallback = new IPostServiceCallback.PostServiceCallbackStub() {
    @Override
    public void onStatusChanged(int eventCode, String value) {
      switch (eventCode) {
        case 0:
          /* Refresh UI showing all new bills */
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tabBar.getTabWithId(R.id.etc).setBadgeHidesWhenActive(false);
              tabBar.getTabWithId(R.id.etc).setBadgeCount(new EtcDatabase(Launcher.this).getTotalUnreadBills());
            }
          });
          break;
        case 3:
          // The update-failed alert is suppressed while the dashboard tab is shown.
          if (!currentTag.equals("fm_dashboard")) {
            AlertDialogFragment.Show(getSupportFragmentManager(), R.string.etc_update_failed);
          }
          break;
        case 8:
          /* Offer an update from the Play Store */
          AlertDialogFragment.Show(getSupportFragmentManager(), value, new AlertDialogFragment.AlertDialogListener() {
            @Override
            public String getButtonText(boolean isLeftButton) {
              if (isLeftButton) {
                return "Play 商店更新";
              } else {
                return null;
              }
            }

            @Override
            public void onButtonClicked(boolean isLeftButton) {
              if (!isLeftButton) {
                return;
              }
              try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse("market://details?id=com.lorrinor.ezetc")));
              } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.lorrinor.ezetc")));
              }
            }
          });
          break;
        case 4:
          AlertDialogFragment.Show(getSupportFragmentManager(), R.string.no_connection);
          break;
        case 9:
          AlertDialogFragment.Show(getSupportFragmentManager(), value);
          break;
      }
    }
  };

  /**
   * Registers the client and its cars with the server, then replaces the local speed camera
   * list when the server reports a newer version than the local database.
   */
  public static class SpeedCameraSyncTask extends AsyncTask<Void, Integer, Integer> {
    public Context context;

    public SpeedCameraSyncTask(Context context) {
      this.context = context;
    }

    @Override
    public Integer doInBackground(Void... params) {
      // Result codes: -1 means no network, -2 means any failed server reply or parse error, and 0
      // means success, whether or not cameras were downloaded. The result is not used afterwards.
      if (!Utility.IsNetworkAvailable(context))
        return -1;
      Configure prefs = new Configure(context);
      String clientID = prefs.getClientId();

      /* Get client ID and assign to server */
      try {
        // The client ID is registered first because the car links and later steps use the ClientID
        // the server returns.
        JSONObject jobject = new JSONObject(Utility.updateNotifyID(clientID));
        // Any HttpCode other than "00" stops the task with -2 before anything further is sent.
        if (!"00".equals(jobject.getString("HttpCode"))) {
          return -2;
        }
        clientID = jobject.getString("ClientID");
        prefs.setClientId(clientID);

        JSONArray cars = new JSONArray();
        EtcDatabase etcDatabase = new EtcDatabase(context);
        for (CarRecord car : etcDatabase.getAllCars()) {
          JSONObject jobject2 = new JSONObject();
          jobject2.put("CarNumber", car.plate);
          // Each car is sent as its plate plus the value stored in car.password under "IdNo".
          jobject2.put("IdNo", car.password);
          cars.put(jobject2);
        }
        jobject = new JSONObject(Utility.updateCarLinks(clientID, cars.toString()));
        if (!"00".equals(jobject.getString("HttpCode"))) {
          return -2;
        }

        jobject = new JSONObject(Utility.getSpeedCameraVersion());
        if (!jobject.has("Version")) {
          return -2;
        }

        int version = jobject.getInt("Version");

        // Try-with-resources closes the camera database even on the early -2 returns inside.
        try (CameraDatabase db = new CameraDatabase(context)) {
          db.open2();

          // Defaults to -1 when no database handle is open, so any server version of 0 or above
          // triggers a download. Example: local 3 and server 5 downloads; local 5 and server 5
          // skips.
          int localVersion = -1;
          if (CameraDatabase.database != null) {
            localVersion = CameraDatabase.database.getVersion();
          }

          if (localVersion < version) {
            if (CameraDatabase.database != null) {
               localVersion = CameraDatabase.database.getVersion();
            }
            jobject = new JSONObject(Utility.getSpeedCamera());
            // A reply without CameraList stops the task before anything is saved, so the local
            // version stays old and the next run retries.
            if (!jobject.has("CameraList"))
              return -2;

            JSONArray cameraList = jobject.getJSONArray("CameraList");
            ArrayList<CameraRecord> cameras = new ArrayList<>();
            for (int i = 0; i < cameraList.length(); i++) {
              JSONObject cameraRaw = cameraList.getJSONObject(i);
              CameraRecord camera = new CameraRecord();
              camera.id = cameraRaw.getInt("ID");
              camera.longitude = cameraRaw.getDouble("Lon");
              camera.latitude = cameraRaw.getDouble("Lat");
              camera.direction = cameraRaw.getDouble("Direction");
              camera.speedLimit = cameraRaw.getInt("Limit");
              camera.type = cameraRaw.getInt("Type");
              // getString throws JSONException when a field is missing, which aborts the whole
              // list with -2.
              camera.exception = cameraRaw.getString("Exception");
              camera.note = cameraRaw.getString("Note");
              cameras.add(camera);
            }
            db.saveCameras(cameras);
            // The version is written only after saveCameras returns, so a failed save leaves the
            // older version in place.
            CameraDatabase.database.setVersion(version);
          }
        }
      } catch (JSONException ex) {
        ex.printStackTrace();
        return -2;
      } catch (IOException ex) {
        ex.printStackTrace();
        return -2;
      }
      return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
    }
  }

  /**
   * 備份與恢復
   */
  public class BackupRestoreTask extends BaseAsyncTask<Object, Void> {
    public BackupRestoreTask(FragmentActivity activity) {
      super(activity);
    }

    @Override
    public Integer doInBackground(Object[] params) {
      Integer retValue;

      try {
        // getExternalFilesDir can return null when external storage is unavailable. The resulting
        // NullPointerException is caught and turned into -10.
        String path = getExternalFilesDir("").toString();
        DataBackup backupHandler = new DataBackup(getActivity2(),
                                                  new File(path + "/備份還原區"));
        retValue = backupHandler.createDefaultBackup();
      } catch (NullPointerException ex1) {
        retValue = -10;
      }
      return retValue;
    }

    @Override
    public void onPostExecute(Integer result) {
      Integer retValue = (Integer) result;
      // Passes the backup result on to BaseAsyncTask's finishing logic.
      super.finishWithResult(retValue);
      retValue.intValue();
    }
  }

  /**
   * Request code for the certificate-install screen, matched by onActivityResult.
   */
  public final static int defaultCode = 0;
}
