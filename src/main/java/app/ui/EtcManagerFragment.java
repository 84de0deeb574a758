/*
 * Shows the user's stored cars as cards and keeps them in step with a bound background update
 * service. The fragment binds the service in onStart and unbinds it in onStop. Once connected it
 * registers a callback whose status reports either reload the whole adapter or refresh one row,
 * always on the main-thread handler. The adapter rebuilds its list and maps from the local
 * database on each reload, and the view holders bind an ETC or a non-ETC card layout. Pinning a
 * car writes the dashboard setting and the ONo column, and opening a car's detail page arms an
 * interstitial ad for the next resume.
 */
package app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;
import com.lorrinor.ezetc.widget.BadgeTextView;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.data.ExtendedCarAccount;
import app.data.StationRecord;
import app.dialog.CarEditDialog;
import app.dialog.UnreadCheckDialog;
import app.etc.sync.EventLogger;
import app.model.CarSettings;
import app.overlay.IPostService;
import app.overlay.IPostServiceCallback;
import app.client.core.list.ClickableViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself handles the add-car button click and the swipe-to-refresh gesture. Card
 * clicks are handled by the view holders.
 */
public class EtcManagerFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // 跳廣告
    public boolean showAdOnResume = false;

    public TextView noCarMessage;
    public ImageView noCarIcon;
    public Button addCarButton;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public Handler handler;
    /**
     * Null until a load succeeds, and null again after the ad is dismissed or fails to show.
     * onResume shows it only while it is non-null.
     */
    public InterstitialAd interstitialAd;
    public FullScreenContentCallback adCallback;

    public Context hostContext;
    public RouteListAdapter adapter;

    /**
     * Set when the service connects and cleared only when it disconnects. requestEtcUpdate,
     * onRefresh and onStop check it for null before calling into it.
     */
    public IPostService etcService = null;
    /**
     * Null until onPrepareOptionsMenu first runs, which is why the status-2 callback checks it
     * before touching the unread action.
     */
    public MenuItem allReadMenuItem;

    /**
     * Label inside the all-read action view. It is found in onPrepareOptionsMenu and brightened
     * again by the status-2 callback.
     */
    public TextView unreadUpdateText;

    /**
     * Passed to CarEditDialog.newInstance when a car is added from the empty-list button.
     */
    public static final int NO_STATE = 0;

    /**
     * onServiceConnected only stores the interface at once. Registering, the optional update and
     * the list reload are posted to the handler, so they run later on the main thread.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 取得回應
            etcService = IPostService.PostServiceStub.asInterface(service);

            // 註冊
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The callback is registered before any stop() call below, so status
                        // reports that call triggers can reach etcCallback.
                        etcService.registerCallback(etcCallback);

                        // The configuration is read fresh on each connection, so a changed
                        // manual-update setting or update time applies at the next bind.
                        Configure configure = new Configure(getContext());
                        if (!configure.isManualUpdateETC()) {
                            if (!etcService.isRunning()) {
                                // 1000L * 3600L * 2 = 7,200,000 ms, so this fires only when
                                // automatic updates are on, the service is idle and the last
                                // update is more than two hours old. It makes the same stop() call
                                // that requestEtcUpdate and onRefresh make when the service is
                                // idle.
                                if (System.currentTimeMillis() - configure.getLastETCUpdateTime()
                                        > 1000L * 3600L * 2) {
                                    etcService.stop();
                                }
                            }
                        }

                        // Every row starts in the loading state while the service is running, so a
                        // reconnect during an update keeps the spinners.
                        adapter.reload(etcService.isRunning());

                    } catch (RemoteException e) {
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes requestEtcUpdate and onRefresh return early, and makes
            // onStop skip unregistering, until the next connection.
            etcService = null;
        }
    };

    public EtcManagerFragment() {
    }

    /**
     * Same branch as onRefresh but without touching the swipe spinner. When the service is idle it
     * calls stop(), when it is running it shows the wait toast, and a RemoteException is dropped
     * silently. setStickyCar relies on this after pinning a car.
     */
    public final void requestEtcUpdate() {
        if (etcService == null) {
            return;
        }

        try {
            if (!etcService.isRunning()) {
                etcService.stop();
            }
            else {
                // hostContext is set in onAttach, so the toast still has a context while the
                // fragment is attached.
                Toast.makeText(hostContext, "帳戶讀取中..請稍等", Toast.LENGTH_SHORT).show();
            }
        }
        catch (RemoteException e) {
        }
    }

    /**
     * One stub instance serves the fragment's lifetime. The same object goes to registerCallback
     * and unregisterCallback, so the service can match the two calls.
     */
    public IPostServiceCallback etcCallback = new IPostServiceCallback.PostServiceCallbackStub() {
        @Override
        public void onStatusChanged(int status, String carNumber) {
            // Status 1 reloads all rows as loading. Status 2 refreshes the one car named by
            // carNumber. Any other value reloads all rows as not loading. Each branch posts to the
            // handler because the callback may arrive on a binder thread.
            switch (status) {
                case 1:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every row is rebuilt from the database and marked as loading, so all
                            // cards show the updating status.
                            adapter.reload(true);
                        }
                    });
                    break;
                case 2:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // carNumber must match a car from the last reload; the lookup here
                            // assumes the car is present.
                            ExtendedCarAccount car = adapter.carsByNumber.get(carNumber);
                            // indexOf finds the row because cars and carsByNumber hold the same
                            // instances. Lines below replace the entry in both so this stays true
                            // for later callbacks.
                            int ididx = adapter.cars.indexOf(car);

                            // A fresh summary is read by id, so the row shows what the service has
                            // just stored for this car.
                            EtcDatabase database = new EtcDatabase(getContext());
                            // The old instance is used only for its id. The new one takes its
                            // place at the same index in the list.
                            car = database.getCarSummary(car.id);
                            adapter.cars.set(ididx, car);
                            adapter.carsByNumber.put(carNumber, car);
                            adapter.loadingByNumber.put(carNumber, false);

                            // 更新unreadcount
                            if (allReadMenuItem != null) {
                                // The count is read after this car's update, so it includes
                                // anything the service has just added.
                                int unreadCount = database.getUnreadCount();
                                ConstraintLayout cl = (ConstraintLayout) allReadMenuItem.getActionView();
                                // This path only re-enables the unread menu action. Dimming it
                                // again happens only in onPrepareOptionsMenu.
                                if (unreadCount != 0) {
                                    unreadUpdateText.setAlpha((float) 1.0);
                                    cl.setClickable(true);
                                }
                            }

                            // Only the changed row is rebound; the other rows keep their loading
                            // flags.
                            adapter.notifyItemChanged(ididx);
                        }
                    });
                    break;
                default:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.reload(false);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Static, so it holds only the context passed in and no reference to the fragment. It uploads
     * every stored car under the configured client id and reports a result code that is then
     * ignored.
     */
    static public class UpdateCarLinksTask extends AsyncTask<Void, Void, Integer> {
        public Context context;

        public UpdateCarLinksTask(Context context) {
            super();

            this.context = context;
        }

        @Override
        public Integer doInBackground(Void... aVoids) {
            // Return codes: 0 means the server answered HttpCode "00". -1 means no network. -2
            // means no client id, any other HttpCode, or a JSON failure. onPostExecute ignores the
            // result.
            int retCode = 0;

            // do { } while (false) is a single-pass block, so each break skips the rest of the
            // steps.
            do {
                boolean hasNetwork = Utility.IsNetworkAvailable(context);
                if (!hasNetwork) {
                    retCode = -1;
                    break;
                }

                Configure configure = new Configure(context);
                String clientId = configure.getClientId();
                if (clientId == null) {
                    retCode = -2;
                    break;
                }

                try {
                    JSONArray carsArr = new JSONArray();
                    EtcDatabase database = new EtcDatabase(context);
                    List<CarRecord> cars = database.getAllCars();
                    for (CarRecord record: cars) {
                        JSONObject carObj = new JSONObject();
                        // Every stored car is sent as {"CarNumber", "IdNo"}. The request is sent
                        // even when there are no cars, as an empty array.
                        carObj.put("CarNumber", record.plate);
                        carObj.put("IdNo", record.password);
                        carsArr.put(carObj);
                    }

                    // Runs on the background thread. updateCarLinks gets the client id and the car
                    // array as a JSON string, and its returned string is parsed as a JSON object
                    // below.
                    String resp = Utility.updateCarLinks(clientId, carsArr.toString());
                    JSONObject obj = new JSONObject(resp);
                    // getString throws JSONException when HttpCode is missing, so a reply without
                    // it ends in the catch with -2.
                    String code = obj.getString("HttpCode");
                    if ("00".equals(code)) {
                        retCode = 0;
                    } else {
                         retCode = -2;
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();

                    // 例外
                    retCode = -2;
                }
            } while (false);

            return retCode;
        }

        @Override
        public void onPostExecute(Integer integer) {
        }
    }

    /**
     * The sticky car is the one whose id is stored in the dashboard settings. carId 0 means none
     * is pinned. A deleted car (null record) also counts as not sticky.
     */
    public static boolean isStickyCar(EtcManagerFragment fragment, String carnumber) {
        boolean sticky = false;
        // Configure and the database are read on every call. Both bind paths call this for each
        // row, so each bind repeats the lookup.
        Configure configure = new Configure(fragment.getContext());
        CarSettings settings = configure.getDashboard();
        // while (true) is a single-pass block that exits at the first break.
        while (true) {
            if (settings.carId == 0) {
                break;
            }

            EtcDatabase database = new EtcDatabase(fragment.getContext());
            // A null record means the pinned id no longer matches a stored car, so no row counts
            // as sticky.
            CarRecord record = database.getCarSummary(settings.carId);
            if (record == null) {
                break;
            }

            // Car numbers are compared ignoring case, so "abc-1234" matches "ABC-1234".
            sticky = record.plate.compareToIgnoreCase(carnumber) == 0;
            break;
        }

        return sticky;
    }

    /**
     * Pins a car in two places: the dashboard carId, which is the only thing isStickyCar reads,
     * and the ONo column of MyCars.
     */
    public static void setStickyCar(EtcManagerFragment fragment, ExtendedCarAccount car) {
        Configure configure = new Configure(fragment.getContext());
        CarSettings settings = configure.getDashboard();

        // The dashboard id is replaced outright, so only one car can be pinned at a time.
        settings.carId = car.id;
        configure.setDashboard(settings);

        EtcDatabase database = new EtcDatabase(fragment.getContext());
        int carId = car.id;
        SQLiteDatabase db = database.getReadableDatabase();
        // ONo 0 marks the pinned car. The old holder is pushed to 1 first. Running the two updates
        // in the other order would push the new car to 1 as well.
        db.execSQL("UPDATE MyCars SET ONo = 1 WHERE ONo=?", new Object[]{Integer.valueOf(0)});
        db.execSQL("UPDATE MyCars SET ONo = 0 WHERE ID=?", new Object[]{Integer.valueOf(carId)});
        // The helper's database is closed right after the two updates. Nothing later in this
        // method reads it.
        db.close();

        // Requests an update only when the service is bound and idle; otherwise this does nothing
        // or shows the wait toast.
        fragment.requestEtcUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();

        // ETC
        Intent updateService = new Intent(getContext(), PostService.class);
        // Setting the package along with the class keeps the intent inside this app.
        updateService.setPackage(getContext().getPackageName());
        // Binding in onStart pairs with unbinding in onStop; etcService stays null until
        // onServiceConnected.
        getActivity().bindService(updateService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The callback is unregistered before unbinding so the service stops calling into a
        // stopped fragment. It is skipped if the connection never completed.
        if (etcService != null) {
            try {
                // Uses the same etcCallback instance that onServiceConnected registered, so the
                // service can find and drop it.
                etcService.unregisterCallback(etcCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // ETC
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // hostContext is cast to Activity when the ad is shown, so the host must be an Activity.
        hostContext = context;
    }

    /**
     * The entries come from the car_edit_menu array. CarOptionClickListener gets the tapped index
     * together with this fragment and the car id.
     */
    public static void showCarEditMenu(EtcManagerFragment fragment, int carId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setItems(fragment.getResources().getStringArray(R.array.car_edit_menu),
                new CarOptionClickListener(fragment, carId));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callbacks and service work are marshalled onto the main thread through this handler.
        handler = new Handler(getContext().getMainLooper());
        // The adapter outlives view recreation. Its first reload runs before onCreateView, when
        // noCarMessage is still null.
        adapter = new RouteListAdapter();

        // The screen view is sent once per fragment creation, while onResume logs its own screen
        // view on every resume.
        App app = (App) getActivity().getApplication();
        app.sendScreenView("ETC Manager");

        Configure configure = new Configure(getContext());
        int notifyBalance = configure.getBalanceNotifyValue();

        // 廣告
        adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the ad reference to null so you don't show the ad a second time.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                interstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }
        };

        // A plain request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        // hostContext is already set because onAttach runs before onCreate. The ad is loaded once
        // per fragment instance. After it is dismissed or fails to show, the reference is cleared
        // and nothing loads another.
        InterstitialAd.load(hostContext, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interAd) {
                        // The ad is stored only on success, and the show callback is attached here
                        // so dismissal or a failure to show clears the field.
                        interstitialAd = interAd;
                        interstitialAd.setFullScreenContentCallback(adCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // After a failed load the field stays null, so onResume never shows an ad
                        // for this instance and showAdOnResume stays set.
                        interstitialAd = null;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setTitle(R.string.etc_manager);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fm_etc_manager, container, false);

        // These views are reassigned on each view creation. reload changes the empty-state views
        // only once noCarMessage is non-null.
        noCarIcon = view.findViewById(R.id.no_car_icon);
        noCarMessage = view.findViewById(R.id.no_car_msg);

        addCarButton = view.findViewById(R.id.btn_addcar);
        addCarButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        // The swipe gesture calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        Configuration configuration = getResources().getConfiguration();
        // Two columns only on a tablet in landscape; everything else uses one column.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && Utility.IsTablet(getContext())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        }

        // The adapter built in onCreate is attached again to each new RecyclerView, so its rows
        // survive view recreation.
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so items already in it are not duplicated.
        menu.clear();
        inflater.inflate(R.menu.fm_etc_manager, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The lines below assume the inflated menu has the all_read item and that its action view
        // is a ConstraintLayout; either failing throws.
        allReadMenuItem = menu.findItem(R.id.all_read);

        // The custom action view takes the click, so it forwards to onOptionsItemSelected itself.
        ConstraintLayout cl = (ConstraintLayout) allReadMenuItem.getActionView();
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(allReadMenuItem);
            }
        });

        // 更新unreadcount
        EtcDatabase database = new EtcDatabase(getContext());
        // The count is read from the database each time the menu is prepared, which is the only
        // place the action is dimmed.
        int unreadCount = database.getUnreadCount();
        unreadUpdateText = (TextView) cl.findViewById(R.id.menu_unread_update);
        // With no unread items the action is dimmed to half alpha and made unclickable.
        if (unreadCount == 0) {
            unreadUpdateText.setAlpha((float)0.5);
            cl.setClickable(false);
        } else {
            unreadUpdateText.setAlpha((float)1.0);
            cl.setClickable(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, including the one that follows the detail page.
        EventLogger.getInstance(requireContext())
                .logScreenView("FeeAdminPage");

        // showAdOnResume is set when a car's detail page is opened. The flag is cleared only after
        // the ad is shown, so a resume before the ad has loaded keeps it armed.
        if (showAdOnResume) {
            // resume, 顯示
            if (interstitialAd != null) {
                // show needs an Activity, so hostContext is cast. The flag is cleared right after,
                // so each arming shows the ad at most once.
                interstitialAd.show((Activity) hostContext);
                showAdOnResume = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // all_read opens an UnreadCheckDialog with an empty argument bundle and an empty listener.
        // Any other item returns false and is left to other handlers.
        switch (item.getItemId()) {
            case R.id.all_read:
                UnreadCheckDialog resultDialog = new UnreadCheckDialog();
                Bundle args = new Bundle();
                resultDialog.setArguments(args);
                resultDialog.listener = new UnreadCheckDialog.UnreadCheckListener() {
                };
                resultDialog.show(getFragmentManager());

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRefresh() {
        if (etcService == null) {
            return;
        }

        // The swipe spinner is stopped at once; progress is shown per row instead. When the
        // service is not bound, the spinner is left as it is.
        refreshLayout.setRefreshing(false);

        try {
            if (!etcService.isRunning()) {
                etcService.stop();
            }
            else {
                Toast.makeText(hostContext, "帳戶讀取中..請稍等", Toast.LENGTH_SHORT).show();
            }
        }
        catch (RemoteException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The event is logged before the checks below, so a tap blocked by an open dialog is still
        // counted.
        EventLogger.getInstance(requireContext())
                .logTypeEvent("ez_app_feeadmin_addcar", "2_中間新增車輛");

        // add new car
        FragmentManager fm = getFragmentManager();
        // getFragmentManager is null when the fragment is not attached, and then nothing is
        // opened.
        if (fm == null) {
            return;
        }

        // 避免重複開啟視窗
        Fragment fragment = fm.findFragmentByTag("Edit Car");
        if (fragment != null) {
            return;
        }

        // The dialog starts with NO_STATE, and its saved-car listener is bound to this fragment.
        CarEditDialog dialog = CarEditDialog.newInstance(NO_STATE);
        dialog.carSavedListener = new ItemSelectedListener(this);
        // The dialog is shown under the tag checked above, so a second tap while it is open
        // returns early.
        dialog.show(fm, "Edit Car");
    }

    /**
     * Card binding shared by both layouts: loading or error status versus statistics, nickname,
     * new hint, balance and month figures. The info card passes its clicks to this holder.
     */
    public class CarViewHolder extends ClickableViewHolder {
        public TextView nicknameText;
        public TextView statusText;
        public TextView balanceText;
        public ImageView newHintIcon;

        public CardView infoCard;
        public ProgressBar progressBar;
        public LinearLayout statusBox;
        public TableLayout statisticsBox;

        public TextView monthAmountText;
        public TextView monthMileageText;

        /**
         * Copied at bind time. onItemClicked reads it to refuse opening a car that is still
         * updating.
         */
        public boolean loading = false;
        public ExtendedCarAccount car;

        public CarViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progress);
            statusBox = itemView.findViewById(R.id.status_box);
            statisticsBox = itemView.findViewById(R.id.statist_box);

            nicknameText = itemView.findViewById(R.id.nickname);
            statusText = itemView.findViewById(R.id.status);

            BadgeTextView textBadge = itemView.findViewById(R.id.badge_text);

            newHintIcon = itemView.findViewById(R.id.new_hint);
            // Starts invisible. bind then sets it to VISIBLE or GONE from pageIndex.
            newHintIcon.setVisibility(View.INVISIBLE);

            monthAmountText = itemView.findViewById(R.id.this_month_amount);
            monthMileageText = itemView.findViewById(R.id.this_month_mileage);
            balanceText = itemView.findViewById(R.id.balance);

            infoCard = itemView.findViewById(R.id.item_etc_info);
            infoCard.setOnClickListener(this);
        }

        public void bind(ExtendedCarAccount car, boolean loading) {
            // Both values are kept for the click handlers, which act on the car last bound to this
            // holder.
            this.loading = loading;
            this.car = car;

            // INVISIBLE keeps the hidden box's space, so rows keep their height when switching
            // between loading, error and statistics.
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
                statisticsBox.setVisibility(View.INVISIBLE);
                statusBox.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.etc_updating);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSkyBlue));
            }
            else {
                progressBar.setVisibility(View.GONE);

                // A non-null statusMessage replaces the statistics with the message in red.
                if (car.errorMessage != null) {
                    statisticsBox.setVisibility(View.INVISIBLE);
                    statusBox.setVisibility(View.VISIBLE);
                    statusText.setText(car.errorMessage);
                    statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                }
                else {
                    statisticsBox.setVisibility(View.VISIBLE);
                    statusBox.setVisibility(View.INVISIBLE);
                }
            }

            // Nickname
            String nickname = car.nickname;
            // Falls back to the car number when no nickname is set.
            if (nickname == null) {
                nicknameText.setText(car.plate);
            }
            else {
                nicknameText.setText(nickname);
            }

            // A positive pageIndex shows the new hint. Zero or a negative value removes it with
            // GONE.
            if (car.pageIndex > 0) {
                newHintIcon.setVisibility(View.VISIBLE);
            } else {
                newHintIcon.setVisibility(View.GONE);
            }

            // ETC卡餘額
            DecimalFormat format = new DecimalFormat("###,###,###");
            // The pattern groups digits in threes with no decimals, so a balance of 1234567 shows
            // as 1,234,567 in a comma-grouping locale.
            String formatBalance = String.format("%s", format.format((double) car.balance));
            balanceText.setText(formatBalance);

            // 本月通行費
            monthAmountText.setText(String.valueOf(car.sortOrder));

            // 本月哩程
            monthMileageText.setText(String.valueOf(car.ratio));
        }

        /**
         * Opens the detail page for the bound car unless the row is loading, in which case only
         * the wait toast appears.
         */
        @Override
        public void onItemClicked(View view1) {
            // 判斷
            if (loading) {
                // 重新讀取中..
                Toast.makeText(hostContext, "帳戶讀取中..請稍等", Toast.LENGTH_SHORT).show();
            }
            else {
                EventLogger.getInstance(requireContext())
                        .logTypeEvent("ez_app_feeadmin_carchoose", "4_選擇車輛");

                // The detail page gets only the car id and is started with this fragment's
                // context.
                CarDetailFragment viewCarsFragment = CarDetailFragment.newInstance(car.id);
                viewCarsFragment.actionActivity(getContext());
                // Arms the interstitial for when this fragment resumes after the detail page.
                showAdOnResume = true;
            }
        }

        /**
         * The more and sticky listeners of both kinds of car row are attached when they are bound.
         * Other clicks fall through to the item click.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibt_more:
                    showCarEditMenu(EtcManagerFragment.this, car.id);
                    break;
                case R.id.sticky:
                    // Tapping an already sticky car does nothing; pinning is only moved, never
                    // cleared, from here.
                    if (!EtcManagerFragment.isStickyCar(EtcManagerFragment.this, car.plate)) {
                        EtcManagerFragment.setStickyCar(EtcManagerFragment.this, car);
                        Toast.makeText(getContext(), String.format(" %s 已置頂", car.plate), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    onItemClicked(view);
                    break;
            }
        }
    }

    /**
     * Non-ETC card with bill message, last bill and deadline views. It does not override bind, so
     * onBindViewHolder fills its bill and sticky parts.
     */
    public class NoEtagCarViewHolder extends CarViewHolder implements View.OnClickListener {
        public LinearLayout lastBillBox;
        public TextView deadlineText;
        public TextView billMsgBox;

        public ImageButton moreButton;
        public TextView stickyText;

        public NoEtagCarViewHolder(View itemView) {
            super(itemView);

            billMsgBox = itemView.findViewById(R.id.bill_msg_box);
            lastBillBox = itemView.findViewById(R.id.last_bill_box);
            deadlineText = itemView.findViewById(R.id.deadline);

            stickyText = itemView.findViewById(R.id.sticky);
            moreButton = itemView.findViewById(R.id.ibt_more);
        }
    }

    /**
     * ETC card with owed amount, unpaid toll and sticky views. It fills them in its own bind,
     * after the shared part.
     */
    public class EtcCarViewHolder extends CarViewHolder implements View.OnClickListener {
        public TextView owtAmountText;
        public TextView stickyText;
        public ImageView moreButton;
        public TextView notPayText;

        public EtcCarViewHolder(View itemView) {
            super(itemView);

            owtAmountText = itemView.findViewById(R.id.owt_amount);
            stickyText = itemView.findViewById(R.id.sticky);
            moreButton = itemView.findViewById(R.id.ibt_more);
            notPayText = itemView.findViewById(R.id.not_pay);
        }

        @Override
        public void bind(ExtendedCarAccount car, boolean loading) {
            // The shared part runs first, so loading and status are set before the ETC-only
            // fields.
            super.bind(car, loading);

            // 統一繳款
            owtAmountText.setText(String.valueOf(car.oweAmount));

            // 死車通行費
            notPayText.setText(String.valueOf(car.notPay));

            // 是否置頂
            if (true == EtcManagerFragment.isStickyCar(EtcManagerFragment.this, car.plate)) {
                stickyText.setBackgroundResource(R.drawable.bg_sticky_click);
            } else {
                stickyText.setBackgroundResource(R.drawable.bg_sticky_unclick);
            }

            // Listeners are reattached on every bind so a recycled holder acts on its current car.
            moreButton.setOnClickListener(this);
            stickyText.setOnClickListener(this);
        }

    }

    /**
     * Holds the rows as a list in database order, plus maps keyed by plate for car lookup and
     * loading flags and a map of the latest bill per car id. Only reload rebuilds them. The
     * status-2 callback patches one car's entries.
     */
    public class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<ExtendedCarAccount> cars;
        public HashMap<String, ExtendedCarAccount> carsByNumber;
        public HashMap<String, Boolean> loadingByNumber;
        public HashMap<Integer, StationRecord> billsByCarId;
        /**
         * The last flag passed to reload. Rows read their own flag from loadingByNumber instead,
         * because status 2 changes one car at a time.
         */
        public boolean loading = false;

        public RouteListAdapter() {
            // Loads during construction in onCreate, so the list has data before the first view is
            // created.
            reload(false);
        }

        /**
         * Every map is rebuilt from the database, which replaces the instances that status 2
         * relies on. Must run while attached because requireContext throws otherwise.
         */
        public void reload(boolean loading) {
            // reload(true) from status 1 marks every row as loading, and reload(false) clears
            // every flag at once.
            this.loading = loading;

            // New maps replace the old ones, so entries for deleted cars disappear.
            loadingByNumber = new HashMap<String, Boolean>();
            carsByNumber = new HashMap<>();
            EtcDatabase database = new EtcDatabase(getContext());
            // This order sets the row positions. Status 2 turns a car into an index in this list
            // for notifyItemChanged.
            cars = database.getCarSummaries();

            // Built in a local map and assigned to the field only after the cursor has been read
            // and closed.
            HashMap<Integer, StationRecord> billsByCarId = new HashMap<>();
            StationRecord record;
            SQLiteDatabase db = database.getReadableDatabase();
            // GROUP BY CarId with MAX(txDate) yields one row per car. SQLite takes the bare
            // columns from the row holding the latest txDate.
            Cursor billIds = db.rawQuery("SELECT ID,CarID,Stage,TxDate,OweAmt,IsAccountDebit,IsFBPeriod,"
                            + "BillNumber,BillDate,RealPeriodEndDate,RealCycleBeginDate,RealCycleEndDate,"
                            + "HandlingFee,MAX(txDate) FROM SECTION GROUP BY CarId",
                    null /* selection args */);
            while (billIds.moveToNext()) {
                record = database.readSection(billIds);
                // The map is keyed by record.available and read in onBindViewHolder with car.id,
                // so readSection must place the CarID value there.
                billsByCarId.put(record.available, record);
            }

            // Cursor and database are closed before any view is touched, so the binds use only the
            // in-memory maps.
            billIds.close();
            db.close();

            // Replacing the field whole means a bind never sees a half-filled bill map.
            this.billsByCarId = billsByCarId;

            // The first car's number becomes the analytics user id; it is cleared when there are
            // no cars.
            if (cars.size() != 0) {
                EventLogger logger = EventLogger.getInstance(requireContext());
                String carNumber = cars.get(0).plate;
                logger.analytics.setUserId(carNumber);
                logger.analytics.setUserProperty("crm_id", carNumber);
            }
            else {
                EventLogger logger = EventLogger.getInstance(requireContext());
                logger.analytics.setUserId(null);
                logger.analytics.setUserProperty("crm_id", null);
            }

            for (ExtendedCarAccount car: cars) {
                // Every car gets an entry here, so the unboxing in onBindViewHolder always finds a
                // value.
                loadingByNumber.put(car.plate, loading);
                carsByNumber.put(car.plate, car);
            }

            if (noCarMessage != null) {
                if (cars.size() == 0) {
                    noCarMessage.setVisibility(View.VISIBLE);
                    noCarIcon.setVisibility(View.VISIBLE);
                }
                else {
                    noCarMessage.setVisibility(View.GONE);
                    noCarIcon.setVisibility(View.GONE);
                }
            }

            // Every row is rebound and picks up its new loading flag, and the empty-state views
            // above are already updated.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return cars.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Decided per car, so ETC and non-ETC cards can mix in one list.
            ExtendedCarAccount car = cars.get(position);
            // 0 selects the ETC layout and 1 the other one; onCreateViewHolder must use the same
            // values.
            return car.isEtag() ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ExtendedCarAccount car = cars.get(position);
            boolean isLoading = loadingByNumber.get(car.plate);

            if (holder instanceof EtcCarViewHolder) {
                EtcCarViewHolder carViewHolder = (EtcCarViewHolder) holder;
                carViewHolder.bind(car, isLoading);
            }
            else if (holder instanceof NoEtagCarViewHolder) {
                NoEtagCarViewHolder carViewHolder = (NoEtagCarViewHolder) holder;
                // Looked up by car id. Null means the car has no SECTION rows, and the message box
                // is shown instead of the last bill.
                StationRecord record = billsByCarId.get(car.id);
                carViewHolder.bind(car, isLoading);

                // 帳單
                if (record == null) {
                    // GONE on the unused box lets the card shrink, unlike the INVISIBLE status
                    // swap in bind.
                    carViewHolder.billMsgBox.setVisibility(View.VISIBLE);
                    carViewHolder.lastBillBox.setVisibility(View.GONE);
                }
                else {
                    carViewHolder.billMsgBox.setVisibility(View.GONE);
                    carViewHolder.lastBillBox.setVisibility(View.VISIBLE);

                    // A null record.phone leaves only the label.
                    if (record.phone == null) {
                        carViewHolder.deadlineText.setText("繳費期限：");
                    } else {
                        StringBuilder builder = new StringBuilder("繳費期限：");
                        builder.append(record.phone);
                        carViewHolder.deadlineText.setText(builder.toString());
                    }
                }

                // 是否置頂
                if (true == EtcManagerFragment.isStickyCar(EtcManagerFragment.this, car.plate)) {
                    carViewHolder.stickyText.setBackgroundResource(R.drawable.bg_sticky_click);
                } else {
                    carViewHolder.stickyText.setBackgroundResource(R.drawable.bg_sticky_unclick);
                }

                // The non-ETC holder gets its more and sticky listeners here because it has no
                // bind override of its own.
                carViewHolder.moreButton.setOnClickListener(carViewHolder);
                carViewHolder.stickyText.setOnClickListener(carViewHolder);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // viewType 0 inflates the ETC layout, and any other value, which is 1 in practice,
            // inflates the non-ETC layout.
            if (viewType == 0) {
                // ETC
                holder = new EtcCarViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.list_item_etc_car_new, parent, false));
            }
            else {
                // Non ETC
                holder = new NoEtagCarViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.list_item_noetag_car_new, parent, false));
            }

            return holder;
        }
    }
}
