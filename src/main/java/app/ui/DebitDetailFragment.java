/*
 * Shows one debit record read from the local database by the DebitId argument, lets the user edit
 * its location and comment, and fetches its rated detail through the bound post service when
 * needed. onStart binds the service. Once it connects, the header fields are filled and either
 * showDetail shows the cached detail or loadDetail starts a DetailLoadTask that asks the service
 * for it. The watchers, the task and the save menu item all share the debit field. The watchers
 * copy typed text into it, the task replaces it with a reread record while carrying that text
 * over, and save writes its location and comment back to the DebitInfo table.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.data.EtcDatabase;
import app.data.TransactionRecord;
import app.overlay.IPostService;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.service.PostService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DebitDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared by every instance and used only from main-thread callbacks; the pattern gives a
     * four-digit year with two-digit month and day.
     */
    public static SimpleDateFormat dateFormat;
    public static NumberFormat numberFormat;

    static {
        DebitDetailFragment.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        // Always prints exactly one decimal place with at least one integer digit: 12.345 becomes
        // "12.3" and 7 becomes "7.0".
        DebitDetailFragment.numberFormat = new DecimalFormat("0.0");
    }

    public Context context;
    public EtcDatabase database;
    /**
     * The record on screen. The text watchers edit it in place, and DetailLoadTask swaps it for a
     * freshly read copy after a successful load.
     */
    public TransactionRecord debit;
    public ProgressBar progressBar;
    public TextView progressText;
    public Button retryButton;
    public TableLayout detailTable;
    public TextView tollText;
    public TextView longDiscountText;
    public TextView freeMileageText;
    public TextView totalText;
    public TextView dateView;
    public TextView statusView;
    public TextView benefitText;
    public TableRow benefitRow;
    public TextView benefitDetailText;
    public TableRow benefitDetailRow;
    public TextView benefitAmountText;
    public TextView amountView;
    public TextView mileageText;
    public LinearLayout mileageBox;
    public LinearLayout detailBox;
    public TextView offsetText;
    public TableRow offsetRow;
    public LinearLayout downloadBox;
    /**
     * Weekday labels indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is read for Sunday.
     */
    public String[] weekDays;
    public TableRow trailRow;
    public EditText commentInput;
    public EditText locationInput;
    public ImageView commentButton;
    public ImageView locationButton;
    /**
     * Null until onServiceConnected runs and again after a disconnect; DetailLoadTask calls it
     * from a worker thread.
     */
    public IPostService service;
    /**
     * Kept after it finishes so loadDetail can read its status and result code; only the retry
     * button clears it.
     */
    public DetailLoadTask loadTask;
    public ServiceConnection connection;

    public DebitDetailFragment() {
        this.service = null;
        this.connection = null;
    }

    /**
     * Stores the record id under the "DebitId" key that onCreate reads back.
     */
    public static DebitDetailFragment newInstance(final int debitId) {
        final DebitDetailFragment fragment = new DebitDetailFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("DebitId", debitId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Switches the screen to the download box and shows the task's state there. With no task it
     * starts one, and execute marks the task RUNNING before returning, so a first call shows the
     * spinner. Once the task has finished, the retry button appears with a message chosen by
     * result code: -1 gives the no-connection text, -2 the busy text, and any other code leaves
     * the previous text as it was.
     */
    public final void loadDetail() {
        downloadBox.setVisibility(View.VISIBLE);
        detailTable.setVisibility(View.GONE);

        if (loadTask == null) {
            loadTask = (DetailLoadTask) (new DetailLoadTask()).execute();
        }

        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            retryButton.setVisibility(View.GONE);
            progressText.setText(R.string.toll_detail_downloading);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            switch (loadTask.resultCode) {
                default:
                    return;
                case -1:
                    progressText.setText(R.string.no_connection);
                    return;
                case -2:
                    progressText.setText(R.string.etc_busy_retry_later);
                    return;
            }
        }
    }

    /**
     * Fills the detail table from the current debit, formatting each amount with numberFormat. The
     * offset row is made visible only when tollAmount is positive and is otherwise left as it was.
     * The benefit row shows only when distance equals 2, and the benefit detail row only when
     * station is non-null.
     */
    public final void showDetail() {
        detailTable.setVisibility(View.VISIBLE);
        downloadBox.setVisibility(View.GONE);
        tollText.setText(DebitDetailFragment.numberFormat.format(debit.discountRate));
        longDiscountText.setText(DebitDetailFragment.numberFormat.format(debit.startCost));
        freeMileageText.setText(DebitDetailFragment.numberFormat.format(debit.endCost));
        if (debit.tollAmount > 0.0) {
            offsetRow.setVisibility(View.VISIBLE);
            offsetText.setText(DebitDetailFragment.numberFormat.format(debit.tollAmount));
        }
        totalText.setText(DebitDetailFragment.numberFormat.format(debit.surcharge));
        if (debit.distance == 2) {
            benefitRow.setVisibility(View.VISIBLE);
            benefitText.setText(debit.exitName);
            benefitAmountText.setText(DebitDetailFragment.numberFormat.format(debit.balanceAmount));
        } else {
            benefitRow.setVisibility(View.GONE);
        }
        if (debit.station != null) {
            benefitDetailRow.setVisibility(View.VISIBLE);
            benefitDetailText.setText(debit.station);
        } else {
            benefitDetailRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(final Context context) {
        // Stored before super so that onCreate, which runs after attach, can open the database
        // with it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(final View target) {
        // Fetched up front for the two keyboard cases, which both check it for null.
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        target.getId();
        switch (target.getId()) {
            // Opens the gantry route screen for the same record id, passed under the same
            // "DebitId" key.
            case R.id.bt_trail: {
                final int id = debit.id;
                final GantryRouteFragment newInstance = new GantryRouteFragment();
                final Bundle arguments = new Bundle();
                arguments.putInt("DebitId", id);
                newInstance.setArguments(arguments);
                newInstance.actionActivity(this.getContext(), false);
                break;
            }
            case R.id.retry:
                // Dropping the finished task makes loadDetail start a new one instead of
                // redisplaying the old result.
                loadTask = null;
                loadDetail();
                break;
            case R.id.btn_comment:
                commentInput.requestFocusFromTouch();
                if (inputMethodManager != null) {
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT, so the keyboard is requested
                    // without forcing it, after focus has moved to the field.
                    inputMethodManager.showSoftInput(commentInput, 1);
                }
                break;
            case R.id.btn_location:
                locationInput.requestFocusFromTouch();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(locationInput, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        // Relies on the context set in onAttach. When there are no arguments, debit is not loaded
        // here.
        database = new EtcDatabase(context);
        if (arguments != null) {
            debit = database.getRatedDebitInfo(arguments.getInt("DebitId"));
        }
        weekDays = getResources().getStringArray(R.array.week_num_days);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Removes whatever items the menu already holds, so only this screen's items remain, with
        // deposit hidden.
        menu.clear();
        menuInflater.inflate(R.menu.fm_etc_tolldetail, menu);
        menu.findItem(R.id.deposit).setVisible(false);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.setTitle(R.string.debit_detail_info);
        this.setHasOptionsMenu(true);
        // Views are only looked up and wired here; their contents are set once the service
        // connects after onStart.
        final View inflate = layoutInflater.inflate(R.layout.fm_etc_transaction_detail, viewGroup, false);
        ((TextView) inflate.findViewById(R.id.bt_trail)).setOnClickListener(this);
        (retryButton = (Button) inflate.findViewById(R.id.retry)).setOnClickListener(this);
        dateView = (TextView) inflate.findViewById(R.id.date);
        statusView = (TextView) inflate.findViewById(R.id.status);
        amountView = (TextView) inflate.findViewById(R.id.amount);
        progressText = (TextView) inflate.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
        benefitDetailRow = (TableRow) inflate.findViewById(R.id.row_benefit_detail_description);
        benefitDetailText = (TextView) inflate.findViewById(R.id.benefit_detail_description);
        final TableRow tableRow = (TableRow) inflate.findViewById(R.id.row_no_charge);
        final TextView textView = (TextView) inflate.findViewById(R.id.no_charge);
        mileageText = (TextView) inflate.findViewById(R.id.mileage);
        downloadBox = (LinearLayout) inflate.findViewById(R.id.toll_detail_download_box);
        detailBox = (LinearLayout) inflate.findViewById(R.id.toll_detail_box);
        detailTable = (TableLayout) inflate.findViewById(R.id.toll_detail_table);
        tollText = (TextView) inflate.findViewById(R.id.toll);
        longDiscountText = (TextView) inflate.findViewById(R.id.long_discount);
        freeMileageText = (TextView) inflate.findViewById(R.id.free_mileage);
        totalText = (TextView) inflate.findViewById(R.id.total);
        benefitRow = (TableRow) inflate.findViewById(R.id.row_benefit_description);
        benefitText = (TextView) inflate.findViewById(R.id.benefit_description);
        benefitAmountText = (TextView) inflate.findViewById(R.id.benefit_amount);
        offsetRow = (TableRow) inflate.findViewById(R.id.row_offset);
        offsetText = (TextView) inflate.findViewById(R.id.offset);
        mileageBox = (LinearLayout) inflate.findViewById(R.id.mileage_box);
        (trailRow = (TableRow) inflate.findViewById(R.id.row_trail_list)).setVisibility(View.GONE);
        final LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.location_container);
        final LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.comment_container);

        (locationButton = (ImageView) inflate.findViewById(R.id.btn_location)).setOnClickListener(this);
        (commentButton = (ImageView) inflate.findViewById(R.id.btn_comment)).setOnClickListener(this);
        (locationInput = (EditText) inflate.findViewById(R.id.location)).addTextChangedListener(new LocationWatcher());
        (commentInput = (EditText) inflate.findViewById(R.id.comment)).addTextChangedListener(new CommentWatcher());
        return inflate;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.save: {
                // Writes the current record's location and comment by ID, closes the database and
                // finishes the host activity. Null values, which the watchers store for empty
                // fields, are bound as SQL NULL. The case then falls into deposit's break, so the
                // method returns true.
                final SQLiteOpenHelper database = this.database;
                final TransactionRecord tollInfo = debit;
                final SQLiteDatabase writableDatabase = database.getWritableDatabase();
                writableDatabase.execSQL("UPDATE DebitInfo SET Location=?,Comment=? WHERE ID=?", new Object[]{tollInfo.location, tollInfo.comment, tollInfo.id});
                writableDatabase.close();
                this.getActivity().finish();
            }
            case R.id.deposit:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new connection is made on every start, so onStop unbinds exactly the binding made
        // here.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                service = IPostService.PostServiceStub.asInterface(binder);
                // The header fields use no service call, but they are filled here, so they appear
                // only once binding succeeds.
                final Date date = debit.getTxTime();
                final Calendar instance = Calendar.getInstance();
                instance.setTime(date);
                // Calendar field 7 is DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday;
                // subtracting one gives the array index 0 to 6.
                final int dayOfWeek = instance.get(7) - 1;
                dateView.setText(DebitDetailFragment.dateFormat.format(date) + " (" + weekDays[dayOfWeek] + ")");
                // The amount is truncated to a whole number, so 125.9 shows as 125 followed by the
                // currency character.
                amountView.setText(String.valueOf((int) debit.amount) + "\u5143");
                // A record without a batch id is shown with the detail and mileage boxes hidden,
                // and its status is a fixed label picked by accTxTypeId.
                if (debit.txBatchId == null) {
                    detailBox.setVisibility(View.GONE);
                    mileageBox.setVisibility(View.GONE);
                    if ("19".equals(debit.accTxTypeId)) {
                        statusView.setText("已補扣");
                    } else if ("27".equals(debit.accTxTypeId)) {
                        statusView.setText("已補款(9折優惠)");
                    } else if ("11".equals(debit.accTxTypeId)) {
                        statusView.setText("已扣款(9折優惠)");
                    } else {
                        statusView.setText("已扣款");
                    }
                } else {
                    // Batched records show the rating status message when present, and otherwise
                    // the raw rating status.
                    if (debit.ratingStatusMsg != null) {
                        statusView.setText(debit.ratingStatusMsg);
                    } else {
                        statusView.setText(debit.ratingStatus);
                    }
                    mileageBox.setVisibility(View.VISIBLE);
                    mileageText.setText(DebitDetailFragment.numberFormat.format(debit.miles) + "公里");
                    detailBox.setVisibility(View.VISIBLE);
                    // The cached detail is used only when an invoice is stored and the
                    // reloadDetail setting is false. The setting defaults to true, so the first
                    // visit loads. Loading clears the flag first, so later visits to records that
                    // have an invoice use the cache.
                    if (debit.invoice != null && !context.getSharedPreferences("Settings", 0).getBoolean("reloadDetail", true)) {
                        showDetail();
                    } else {
                        final SharedPreferences.Editor edit = context.getSharedPreferences("Settings", 0).edit();
                        edit.putBoolean("reloadDetail", false);
                        edit.apply();
                        loadDetail();
                    }
                }
                // Setting the inputs fires the watchers, which write the same text back to debit,
                // or null when the value is null or empty.
                locationInput.setText(debit.location);
                commentInput.setText(debit.comment);
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                service = null;
            }
        };
        // Flag 1 is BIND_AUTO_CREATE, so the service is created if it is not running; setPackage
        // limits resolution to this app's package.
        final Intent intent = new Intent(this.getContext(), PostService.class);
        intent.setPackage(this.getContext().getPackageName());
        this.getActivity().bindService(intent, this.connection, 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the binding made by the matching onStart.
        this.getActivity().unbindService(this.connection);
    }

    /**
     * Copies comment edits into debit and stores null for an empty field, so a save writes NULL
     * rather than an empty string.
     */
    public class CommentWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(final Editable editable) {
            final String string = editable.toString();
            if (string.isEmpty()) {
                debit.comment = null;
                return;
            }
            debit.comment = string;
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        }
    }

    public class DetailLoadTask extends AsyncTask {
        /**
         * Stays 0 until onPostExecute runs; it then holds the value returned by the service call,
         * or -2 after a remote failure.
         */
        public int resultCode;

        public DetailLoadTask() {
            this.resultCode = 0;
        }

        @Override
        public Object doInBackground(final Object[] params) {
            Integer speed;
            try {
                // Runs on a worker thread. The service's return value is the status code that
                // onPostExecute and loadDetail act on, and a RemoteException becomes -2, which
                // loadDetail shows as busy.
                speed = service.getSpeed(debit.id);
            } catch (RemoteException ex) {
                speed = -2;
            }
            return speed;
        }

        @Override
        public void onPostExecute(final Object result) {
            // Unboxes the code, which loadDetail reads once the task reports FINISHED.
            resultCode = (Integer) result;
            if (this.resultCode == 0) {
                // Code 0 means the service stored the detail, so the record is reread. The comment
                // and location typed so far are carried over to the new object.
                final TransactionRecord ratedDebitInfo = database.getRatedDebitInfo(debit.id);
                ratedDebitInfo.comment = debit.comment;
                ratedDebitInfo.location = debit.location;
                debit = ratedDebitInfo;
                showDetail();
            } else {
                // The task counts as finished once this returns; loadDetail then shows the failure
                // and the retry button.
                downloadBox.post(DebitDetailFragment.this::loadDetail);
            }
        }
    }

    /**
     * Works like CommentWatcher, but for the location field.
     */
    public class LocationWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(final Editable editable) {
            final String string = editable.toString();
            if (string.isEmpty()) {
                debit.location = null;
                return;
            }
            debit.location = string;
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        }
    }
}
