/*
 * Shows one balance record's day as a list: credit rows first, then debit rows grouped under
 * section headers. onCreate loads the record named by the "BalanceId" argument, and onCreateView
 * builds the dated title and an empty RecyclerView. onStart binds to PostService. Once connected,
 * it either shows the debit records stored in the local database or, when none are stored and
 * level is positive, runs LoadRecordsTask to ask the service first and then reads the database
 * again. onStop unbinds the connection that onStart created.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DetailRecord;
import app.data.EtcDatabase;
import app.data.ExtendedStation;
import app.data.LocationInfo;
import app.dialog.AlertDialogFragment;
import app.etc.sync.BaseAsyncTask;
import app.overlay.IPostService;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.service.PostService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BalanceFragment extends BaseFragment {

    public ExtendedStation balance = null;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday and 6 is Saturday; the resource
     * array needs at least seven entries.
     */
    public String[] weekDayNames;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; LoadRecordsTask calls it
     * from its background thread.
     */
    public IPostService service = null;
    /**
     * Replaced by a new connection on each onStart, and that same object is passed to
     * unbindService in onStop.
     */
    public ServiceConnection connection = null;
    public RecyclerView recyclerView;

    /**
     * Assigned only in onServiceConnected and never reset, so it is started at most once per
     * fragment instance; later connections go straight to showing the stored records.
     */
    public LoadRecordsTask loadTask;

    /**
     * The pattern "0" prints no fraction digits and no grouping separators, e.g. 1234.6 becomes
     * "1235" under DecimalFormat's default half-even rounding.
     */
    public static NumberFormat integerFormat = new DecimalFormat("0");
    /**
     * Used both to format dates for display and to parse stored date text once its '-' separators
     * are turned into '/'.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getArguments();
        if (data != null) {
            // getInt yields 0 when the key is absent.
            int balanceId = data.getInt("BalanceId");
            EtcDatabase db = new EtcDatabase(getContext());
            balance = db.getBillDetail(balanceId);
        }
        weekDayNames = getResources().getStringArray(R.array.week_num_days);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Date billDate = balance.parseDate();
        Calendar billCalendar = Calendar.getInstance();
        billCalendar.setTime(billDate);
        // Calendar.SUNDAY is 1, so Sunday maps to weekDayNames[0] and Saturday (7) maps to [6].
        int weekDay = billCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Title is the formatted date, the weekday in parentheses, and a suffix meaning balance
        // record.
        String headerTitle = dateFormat.format(billDate) +
                "(" + weekDayNames[weekDay] + ") 餘額紀錄";

        setTitle(headerTitle);

        View fragmentLayout = inflater.inflate(R.layout.recycleview_layout, container, false);
        recyclerView = (RecyclerView) fragmentLayout.findViewById(R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), mLayoutManager.getOrientation()));

        // When the view is recreated while the task is still running, the task's dialog is shown
        // again against the current activity.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.showDialog(getActivity());

        return fragmentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Configure config = new Configure(getContext());
        // The notice says the amount is settled and debited only three days after the freeway
        // trip, so the balance date differs from the trip date. It is shown on every start until
        // the user picks the primary button.
        if (config.isShowBalanceDialog()) {
            AlertDialogFragment.Show(getFragmentManager(),
                    "上國道三日以後，才會結算正確的金額並且扣款，因此餘額日期不等於上國道的扣款日期。",
                    new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onButtonClicked(boolean isPrimary) {
                            // The secondary "close" button only dismisses, so the notice returns
                            // on the next onStart.
                            if (!isPrimary) return;

                            new Configure(BalanceFragment.this.getContext()).setShowBalanceDialog(false);
                        }

                        @Override
                        public String getButtonText(boolean isPrimary) {
                            if (isPrimary) {
                                return "不再顯示";
                            }
                            else {
                                return "關閉";
                            }
                        }
                    });
        }

        // Debit records are queried with balance.year as the key, both here and in
        // LoadRecordsTask.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BalanceFragment.this.service = IPostService.PostServiceStub.asInterface(service);
                EtcDatabase db = new EtcDatabase(getContext());
                ArrayList<LocationInfo> records = db.getDebitDetails(balance.year);

                // The service is asked to fetch only when no task has run yet, no debit rows are
                // stored, and level is positive; otherwise the stored list is shown, even when it
                // is empty.
                if (BalanceFragment.this.loadTask == null && records.size() == 0
                        && balance.level > 0) {
                    /* Let the service load the records first */
                    loadTask = new LoadRecordsTask(getActivity());
                    loadTask.execute();
                }
                else {
                    recyclerView.setAdapter(new BalanceAdapter(records));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BalanceFragment.this.service = null;
            }
        };

        Intent intent = new Intent(getContext(), PostService.class);
        // Limiting the intent to this app's own package keeps the bind on the local PostService.
        intent.setPackage(getContext().getPackageName());
        // BIND_AUTO_CREATE starts the service if it is not already running. The bind is made on
        // the activity, so onStop must unbind through the activity with the same connection.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the bindService call in onStart.
        getActivity().unbindService(connection);
    }

    /**
     * Runs getDelay on the bound service off the main thread and acts on the returned status code.
     * 0 reloads the list, -1 shows the no-connection message, and -2 shows the busy message; any
     * other value does nothing.
     */
    public class LoadRecordsTask extends BaseAsyncTask<Void, Void> {

        public LoadRecordsTask(FragmentActivity act) {
            super(act);
        }

        @Override
        public Integer doInBackground(Void... params) {
            int delay;
            try {
                // service is non-null here in the normal flow, because the task is started only
                // from onServiceConnected.
                delay = service.getDelay(balance.year);
            } catch (RemoteException e) {
                // A failed remote call is reported to the user the same way as the busy status.
                delay = -2;
            }
            return delay;
        }

        @Override
        public void onPostExecute(Integer result) {
            // The switch reads the inherited result field rather than the parameter, after
            // finishWithResult has been handed the value.
            super.finishWithResult(result);
            switch (this.result) {
                case 0: {
                    // Load the debit records from the database
                    EtcDatabase db = new EtcDatabase(getContext());
                    ArrayList<LocationInfo> records = db.getDebitDetails(balance.year);
                    BalanceFragment.this.recyclerView.setAdapter(new BalanceAdapter(records));
                    break;
                }

                case -1:
                    AlertDialogFragment.Show(BalanceFragment.this.getFragmentManager(),
                            R.string.no_connection);
                    break;

                case -2:
                    AlertDialogFragment.Show(BalanceFragment.this.getFragmentManager(),
                            R.string.etc_busy_retry_later);
                    break;
            } // end switch

        }
    }

    /**
     * Holds a section header row; its text is chosen from the row type -2, -3 or -4 in
     * onBindViewHolder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Base holder for the shared list_item_etc_rating row. It registers itself as the click
     * listener of itemLayout only, and its onItemClicked does nothing; subclasses override it.
     */
    public class RecordViewHolder extends ClickableViewHolder {
        public TextView dateView, amountView, statusView;
        public ImageView arrowView;
        public LinearLayout itemLayout;
        public LinearLayout locationBox;
        public TextView locationView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            statusView = (TextView) itemView.findViewById(R.id.status);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
            itemLayout.setOnClickListener(this);
            locationBox = (LinearLayout) itemView.findViewById(R.id.location_box);
            locationView = (TextView) itemView.findViewById(R.id.location);
        }

        @Override
        public void onItemClicked(View v) {}
    }

    /**
     * The credit field is filled in onBindViewHolder, and the click handler reads it.
     */
    public class CreditViewHolder extends RecordViewHolder {

        public DetailRecord credit;
        public CreditViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Opens TollDetailFragment with CreditId taken from credit.type and CarId taken from the
         * fragment's balance.month.
         */
        @Override
        public void onItemClicked(View v) {
            int creditId = credit.type;
            int carId = balance.month;

            TollDetailFragment fragment = new TollDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("CreditId", creditId);
            bundle.putInt("CarId", carId);
            fragment.setArguments(bundle);
            fragment.actionActivity(BalanceFragment.this.getContext(), false);
        }
    }

    /**
     * The info field is filled in onBindViewHolder. Rows whose free is 0 are made unclickable
     * there, so only rows with a non-zero free reach onItemClicked.
     */
    public class DeductionViewHolder extends RecordViewHolder {

        public LocationInfo info;
        public DeductionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClicked(View v) {
            // info.free is passed as the id for DebitDetailFragment.
            int infoId = info.free;
            DebitDetailFragment.newInstance(infoId).actionActivity(BalanceFragment.this.getContext(), false);
        }
    }

    /**
     * Flattens credits and grouped debits into one row list. rowTypes maps each position to -1 for
     * a credit, -2..-4 for a header, or a non-negative index into records.
     */
    public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<LocationInfo> records = null;
        // -1: credit row, -2..-4: section headers, >= 0: index into records
        public ArrayList<Integer> rowTypes = new ArrayList<>();

        public BalanceAdapter(ArrayList<LocationInfo> records) {
            EtcDatabase db = new EtcDatabase(getContext());
            // Replaces the fragment's shared balance with a fresh read keyed by balance.year;
            // binding and CreditViewHolder clicks then use this new object.
            balance = db.getBillDetail(balance.year);
            this.records = records;

            // Enlist credit records
            for (int i = 0; i < balance.chargers.size(); ++i) {
                // Credit rows take positions 0 to chargers.size() - 1, so onBindViewHolder can use
                // the position directly as the chargers index.
                rowTypes.add(-1);
            }

            // Enlist debit records
            int type = -1;
            for (int i = 0; i < records.size(); ++i) {
                int ratingType = records.get(i).busy;
                // A header is inserted each time busy changes. For example, with two chargers and
                // busy values 0,0,1 the rows are [-1,-1,-2,0,1,-3,2]. Unsorted input repeats
                // headers: busy 0,1,0 yields two -2 headers. A busy value outside 0..2 starts a
                // group with no header.
                if (type != ratingType) {
                    type = ratingType;
                    switch (type) {
                        case 0:
                            rowTypes.add(-2);
                            break;

                        case 1:
                            rowTypes.add(-3);
                            break;

                        case 2:
                            rowTypes.add(-4);
                            break;
                    }
                }

                rowTypes.add(i);
            }
        }

        @Override
        public int getItemCount() {
            return rowTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every record index is returned as its own view type, so onCreateViewHolder's default
            // branch handles all non-negative values.
            return rowTypes.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater itemInflater = LayoutInflater.from(getContext());

            switch (viewType) {
                case -2:
                case -3:
                case -4:
                    return new HeaderViewHolder(itemInflater.inflate(
                            R.layout.list_item_section_header, parent, false));

                case -1:
                    return new CreditViewHolder(itemInflater.inflate(
                            R.layout.list_item_etc_rating, parent, false));

                default:
                    return new DeductionViewHolder(itemInflater.inflate(
                            R.layout.list_item_etc_rating, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Holder type, not position, picks the branch; credit positions equal chargers indexes
            // because credits come first.
            if (holder instanceof CreditViewHolder) {
                CreditViewHolder creditHolder = (CreditViewHolder) holder;
                DetailRecord credit = balance.chargers.get(position);
                creditHolder.credit = credit;

                Calendar cal = Calendar.getInstance();
                try {
                    // Stored dates use '-', so they are rewritten with '/' to match dateFormat. On
                    // a ParseException the date text is left untouched.
                    Date date = dateFormat.parse(credit.address.replace("-", "/"));
                    cal.setTime(date);
                    int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    creditHolder.dateView.setText(dateFormat.format(date) + "(" + weekDayNames[weekDay] + ")");
                }
                catch (ParseException e) {
                }

                // Shows the top-up label with the amount as a whole number plus the currency unit.
                creditHolder.amountView.setText(new StringBuilder("儲值")
                        .append(integerFormat.format(credit.amount)).append("元").toString());

                creditHolder.amountView.setTextColor(
                        getResources().getColor(R.color.light_orange));

                if (credit.plate != null) {
                    creditHolder.locationBox.setVisibility(View.VISIBLE);
                    // Long location text is cut to five characters plus "...", e.g. a
                    // seven-character value shows its first five and then "...".
                    if (credit.plate.length() > 5)
                        creditHolder.locationView.setText(credit.plate.substring(0, 5) + "...");
                    else
                        creditHolder.locationView.setText(credit.plate);
                }
                else {
                    creditHolder.locationBox.setVisibility(View.GONE);
                }

                String status;
                // lotId is shown as the status, falling back to phone when lotId is null.
                if ((status = credit.lotId) == null)
                    status = credit.phone;

                creditHolder.statusView.setText(status);
            } // end if

            else if (holder instanceof DeductionViewHolder) {
                // For debit rows the rowTypes value is the index into records.
                LocationInfo deduction = records.get(rowTypes.get(position));
                DeductionViewHolder deductionHolder = (DeductionViewHolder) holder;
                StringBuilder dateDisplay = new StringBuilder();
                deductionHolder.info = deduction;
                Calendar cal = Calendar.getInstance();
                try {
                    // A zero free marks a date-range row, which gets no detail page. Its start
                    // date is shown as stored with '/', and its end date as month/day only.
                    if (deduction.free == 0) {
                        // Date range: start date ～ end date
                        deductionHolder.itemLayout.setClickable(false);
                        deductionHolder.arrowView.setVisibility(View.INVISIBLE);

                        // Start date
                        dateDisplay.append(deduction.city.replace("-", "/"));
                        dateDisplay.append("～");

                        // End date
                        Date endDate = dateFormat.parse(deduction.district.replace("-", "/"));
                        cal.setTime(endDate);
                        // Calendar.MONTH is zero-based, hence +1; an end date in March, day 5
                        // shows as "3/5".
                        dateDisplay.append(cal.get(Calendar.MONTH) + 1);
                        dateDisplay.append("/");
                        dateDisplay.append(cal.get(Calendar.DATE));
                    }
                    else {
                        // Single date with its weekday
                        deductionHolder.itemLayout.setClickable(true);
                        deductionHolder.arrowView.setVisibility(View.VISIBLE);

                        // A non-zero free marks a single-date row, shown with its weekday and an
                        // arrow that signals it can be opened. If parsing fails, dateDisplay keeps
                        // whatever was already appended.
                        Date deductionDate = dateFormat.parse(deduction.city.replace("-", "/"));
                        cal.setTime(deductionDate);
                        dateDisplay.append(dateFormat.format(deductionDate));
                        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
                        dateDisplay.append("(" + weekDayNames[weekDay] + ")");
                    }
                } catch (ParseException e) {
                }

                deductionHolder.dateView.setText(dateDisplay.toString());
                // The deduction amount is read from info.latitude and formatted as a whole number.
                deductionHolder.amountView.setText(new StringBuilder("扣款")
                        .append(integerFormat.format(deductionHolder.info.latitude))
                        .append("元").toString());

                deductionHolder.amountView.setTextColor(
                        getResources().getColor(R.color.apple_green));

                // Same five-character truncation as credit rows, applied to openTime.
                if (deductionHolder.info.openTime != null) {
                    deductionHolder.locationBox.setVisibility(View.VISIBLE);
                    if (deductionHolder.info.openTime.length() > 5)
                        deductionHolder.locationView.setText(
                                deductionHolder.info.openTime.substring(0, 5) + "...");
                    else
                        deductionHolder.locationView.setText(deductionHolder.info.openTime);
                }
                else {
                    deductionHolder.locationBox.setVisibility(View.GONE);
                }

                String status;
                // Status falls back from name to phone when name is null.
                if ((status = deductionHolder.info.name) == null)
                    status = deductionHolder.info.phone;

                deductionHolder.statusView.setText(status);
            } // end else if

            else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // -2 is a single-day toll, -3 an ordinary-mail notice, and -4 a registered-mail
                // notice that includes a 50-dollar handling fee per entry.
                switch (rowTypes.get(position)) {
                    case -2:
                        headerHolder.titleView.setText("單日通行費");
                        break;

                    case -3:
                        headerHolder.titleView.setText("平信通知");
                        break;

                    case -4:
                        headerHolder.titleView.setText("掛號通知(每筆含50元作業處理費)");
                        break;
                } // end switch

            } // end else if

        }
    } // end BalanceAdapter class
}
