/*
 * Shows one car's toll sections, unpaid debits and balance summary as a single scrolling list, and
 * opens detail, payment or top-up screens from its rows. onCreate loads the car named by the
 * "CarId" argument, clears that car's unread section count, logs the screen and loads weekday
 * labels. onCreateView then builds a SectionAdapter, which reads sections and debits from
 * EtcDatabase and flattens them into one list of row codes. The adapter reads the car field, so
 * onCreate must run before the view is created.
 */
package app.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;

import app.data.CarRecord;
import app.data.DateRecord;
import app.data.DebitInfo;
import app.data.EtcDatabase;
import app.data.StationRecord;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;
import app.client.core.list.NoticeViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EtcDetailFragment extends BaseFragment {
    /**
     * Opened in onCreate and shared by the row click handlers and the adapter, which open and
     * close their own SQLiteDatabase handles from it.
     */
    public EtcDatabase database;
    public Tracker tracker = null;
    public RecyclerView recyclerView;
    public CarRecord car;
    /**
     * Both formats are static and shared by every instance; the 'MM/dd' one renders the short
     * day-month parts of section dates.
     */
    public static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd", Locale.TAIWAN);

    public static String SCREEN_NAME = "ETC Detail Balance";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6; the string array needs at least seven entries.
     */
    public String[] weekDayNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new EtcDatabase(getContext());
        Bundle extras = getArguments();
        if (extras != null) {
            // The key is "CarId", while the BillWebFragment bundles built below use "CarID"; each
            // receiving screen must read the spelling it is given.
            int carId = extras.getInt("CarId");
            car = database.getCar(carId);
        }
        // Reset the unread section count of this car
        int carId = car.id;
        // The update runs in its own transaction; an exception is swallowed, and endTransaction
        // then rolls it back because setTransactionSuccessful was never reached.
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.beginTransaction();
            db.execSQL("UPDATE ETCUnreadCount SET Section = 0 WHERE CarID = ?",
                    new String[]{String.valueOf(carId)});
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
            db.close();
        }

        // The tracker is kept in a field because the balance row's button handlers send their
        // events through it later.
        tracker = ((App) getActivity().getApplication()).getTracker();
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Resources res = getResources();
        weekDayNames = res.getStringArray(R.array.week_num_days);
        String[] etagChargeName = res.getStringArray(R.array.detail_types);
        int[] etagChargeColors = res.getIntArray(R.array.detail_types_dark_colors);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_etc_details_debited, container, false);
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), manager.getOrientation()));
        // The adapter reads the database in its constructor, so all rows are built once, when the
        // view is created.
        recyclerView.setAdapter(new SectionAdapter());
        return view;
    }

    /**
     * Row shown only for eTag cars, holding the latest payment text; tapping it opens the payment
     * history.
     */
    public class PayHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView payText;
        public PayHeaderViewHolder(View view) {
            super(view);
            LinearLayout item = view.findViewById(R.id.item);
            item.setOnClickListener(this);
            payText = view.findViewById(R.id.pay_text);
        }

        @Override
        public void onClick(View v) {
            CarRecord car = EtcDetailFragment.this.car;
            int carId = car.id;
            boolean isEtag = car.isEtag();
            PaymentHistoryFragment dest = new PaymentHistoryFragment();
            Bundle args = new Bundle();
            args.putInt("CarId", carId);
            // The eTag flag travels with the car id so the history screen knows which kind of
            // account it shows.
            args.putBoolean("eTag", isEtag);
            dest.setArguments(args);
            dest.actionActivity(getContext(), false);
        }
    }

    /**
     * Row shown only for non-eTag cars, with the amount owed and a deposit button.
     */
    public class DebitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView debitView;
        public DebitViewHolder(View view) {
            super(view);
            Button deposite = view.findViewById(R.id.deposit);
            deposite.setOnClickListener(this);
            debitView = view.findViewById(R.id.debit);
        }

        @Override
        public void onClick(View v) {
            int carId = car.id;
            BillWebFragment dest = new BillWebFragment();
            Bundle arg = new Bundle();
            arg.putInt("CarID", carId);
            // PayMode 2 is the value this button passes; the site top-up button on the balance row
            // passes 0 to the same fragment.
            arg.putInt("PayMode", 2);
            dest.setArguments(arg);
            dest.actionActivity(getContext(), false);
        }
    }

    /**
     * Summary row for eTag cars with two buttons sharing one click handler, told apart by view id.
     */
    public class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView trialBalanceView, balanceView,debitView;

        public BalanceViewHolder(View view) {
            super(view);
            Button barcode = view.findViewById(R.id.btn_etc_details_debited_etag_charge);
            Button siteRecharge = view.findViewById(R.id.btn_etc_details_debited_site_charge);
            barcode.setOnClickListener(this);
            siteRecharge.setOnClickListener(this);
            trialBalanceView = view.findViewById(R.id.trial_balance);
            balanceView = view.findViewById(R.id.balance);
            debitView = view.findViewById(R.id.debite);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_etc_details_debited_etag_charge: {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(SCREEN_NAME)
                            .setAction("ETAG Bar Code")
                            .build());
                    int carId = car.id;
                    BarcodeFragment barcodeFragment = new BarcodeFragment();
                    Bundle args = new Bundle();
                    args.putInt("CarId", carId);
                    barcodeFragment.setArguments(args);
                    barcodeFragment.actionActivity(getContext(), false);
                } break;
                case R.id.btn_etc_details_debited_site_charge: {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(SCREEN_NAME)
                            .setAction("ETAG Bill Web")
                            .build());
                    int carId = car.id;
                    BillWebFragment billWeb = new BillWebFragment();
                    Bundle args = new Bundle();
                    args.putInt("CarID", carId);
                    args.putInt("PayMode", 0);
                    billWeb.setArguments(args);
                    billWeb.actionActivity(getContext(), false);
                } break;
            }
        }
    }

    /**
     * One layout serves both section rows and debit rows; which one it shows is decided by whether
     * station or debitInfo is set, and onItemClicked uses the same split.
     */
    public class SectionViewHolder extends ClickableViewHolder {
        public StationRecord station;
        public DebitInfo debitInfo;
        public TextView dateView, amountView, statusView, statusMsgView;

        public SectionViewHolder(View view) {
            super(view);
            LinearLayout item = view.findViewById(R.id.item);
            item.setOnClickListener(this);
            dateView = view.findViewById(R.id.date);
            amountView = view.findViewById(R.id.amount);
            statusView = view.findViewById(R.id.status);
            statusMsgView = view.findViewById(R.id.status_msg);
            ImageView chargeTypeIcon = view.findViewById(R.id.arrow);
        }

        /**
         * Clears debitInfo first because a holder last used for a debit row may be recycled for a
         * section row, and onItemClicked checks debitInfo before station.
         */
        public void bind(StationRecord station) {
            debitInfo = null;
            this.station = station;
            Calendar calendar = Calendar.getInstance();
            // Status 0 sections show a single date parsed from station.name; every other status
            // shows a date range plus a payment deadline.
            if (station.status == 0) {
                statusView.setVisibility(View.INVISIBLE);
                Date date;
                try {
                    date = StationRecord.dateFormat.parse(station.name);
                } catch (ParseException | IllegalArgumentException e) {
                    // If the name is not a date, today is shown instead and the raw name is copied
                    // into address.
                    date = new Date();
                    station.address = station.name;
                }
                // The message depends on two flags: eTag or not, and station.open, giving four
                // possible texts.
                if (car.isEtag()) {
                    statusMsgView.setText(station.open ? "餘額不足，未扣款" : "未出帳");
                } else {
                    statusMsgView.setText(station.open ? "超過繳費期限" : "未繳費");
                }
                calendar.setTime(date);
                int weekDayIndex = calendar.get(Calendar.DAY_OF_WEEK)-1;
                dateView.setText(fullDateFormat.format(date) + " (" + weekDayNames[weekDayIndex] + ")");
            } else {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(station.address);
                Date appliedDate, paidDate;
                try {
                    // Dashes in website are turned into slashes so text written as yyyy-MM-dd fits
                    // fullDateFormat. A parse failure skips setting the date text, and the
                    // deadline below still sets it.
                    appliedDate = fullDateFormat.parse(station.website.replace("-","/"));
                    calendar.setTime(appliedDate);
                    // hours supplies the range start as written (dashes to slashes) and the parsed
                    // date the 'MM/dd' end, joined by a wave dash.
                    dateView.setText(station.hours.replace("-", "/") + "～" + shortDateFormat.format(appliedDate));
                } catch (ParseException ignored) {}
                try {
                    paidDate = StationRecord.dateFormat.parse(station.phone);
                } catch (ParseException | IllegalArgumentException e) {
                    // An unreadable deadline falls back to today, so the weekday lookup below
                    // always has a date.
                    paidDate = new Date();
                    station.address = station.name;
                }
                calendar.setTime(paidDate);
                int weekDayIndex = calendar.get(Calendar.DAY_OF_WEEK)-1;
                statusMsgView.setText("繳費期限" + shortDateFormat.format(paidDate) + "(" + weekDayNames[weekDayIndex] + ")");
            }
            // The price is cast to int, so a fractional value is truncated: 35.9 is shown as 35元.
            amountView.setText(String.valueOf((int)station.price)+"元");
        }

        @Override
        public void onItemClicked(View v) {
            // Debit rows set debitInfo in onBindViewHolder, so they open the debit detail for that
            // debit directly.
            if (debitInfo != null) {
                DebitDetailFragment frag = DebitDetailFragment.newInstance(debitInfo.id);
                frag.actionActivity(getContext(), false);
                return;
            }
            if (station.status == 0) {
                // capacity holds the section id here: status 0 sections open the first debit
                // returned for that section, while others open the fee detail for the section.
                DebitInfo debit = database.getDebitsInSection(station.capacity).get(0);
                DebitDetailFragment frag = DebitDetailFragment.newInstance(debit.id);
                frag.actionActivity(getContext(), false);
            } else {
                int carId = car.id;
                int sectionId = station.capacity;
                FeeDetailFragment frag = new FeeDetailFragment();
                Bundle args = new Bundle();
                args.putInt("SectionId", sectionId);
                frag.setArguments(args);
                frag.actionActivity(getContext(), false);
            }
        }

    }


    // Item types: negative values are header/summary rows, others index into stations followed by debits
    public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<StationRecord> stations;
        public ArrayList<DebitInfo> debits;
        public DateRecord latestPayment = null;
        /**
         * Row codes in display order. For an eTag car with sections of status 2, 2, 0 and two
         * debits the list becomes [-1, -3, -102, 0, 1, -100, 2, -103, 3, 4]: the last two codes
         * are debits 0 and 1, offset by the three stations.
         */
        public ArrayList<Integer> itemTypes = new ArrayList<>();

        public SectionAdapter() {
            super();
            // eTag cars get the balance row then the pay header row and load the latest payment;
            // other cars get only the amount owed row.
            if (car.isEtag()) {
                itemTypes.add(-1);
                itemTypes.add(-3);
                latestPayment = database.getLatestPayment(car.id);
            } else itemTypes.add(-2);
            ArrayList<StationRecord> sectionList = new ArrayList<>();
            SQLiteDatabase writableDb = database.getWritableDatabase();
            // Ordering by Stage then TxDate, both descending, keeps sections of one status
            // together, so a group header is added only when the status differs from the previous
            // row's.
            Cursor cursor = writableDb.rawQuery("SELECT ID,CarID,Stage,TxDate,OweAmt,IsAccountDebit,IsFBPeriod,BillNumber,BillDate,RealPeriodEndDate,RealCycleBeginDate,RealCycleEndDate,HandlingFee FROM Section WHERE CarId = ? ORDER BY Stage DESC,TxDate DESC",
                    new String[]{String.valueOf(car.id)});
            while (cursor.moveToNext()) {
                sectionList.add(database.readSection(cursor));
            }
            cursor.close();
            // Every row is read into StationRecord objects before the handle is closed, so later
            // binding does not touch this cursor.
            writableDb.close();
            stations = sectionList;
            // Starts at -1 so the first section always opens a group; statuses 0, 1 and 2 map to
            // headers -100, -101 and -102, and any other status starts no header.
            int statusChanged = -1;
            for (int i = 0;i < stations.size(); i++) {
                int station = stations.get(i).status;
                if (station != statusChanged) {
                    switch (station) {
                        case 0: {
                            itemTypes.add(-100);
                        } break;
                        case 1: {
                            itemTypes.add(-101);
                        } break;
                        case 2: {
                            itemTypes.add(-102);
                        } break;
                    }
                    statusChanged = station;
                }
                itemTypes.add(i);
            }
            if (car.isEtag()) {
                ArrayList<DebitInfo> debitList = new ArrayList<>();
                SQLiteDatabase readableDb = database.getReadableDatabase();
                // Only debits with BarStatus 0 are listed, newest first, and only for eTag cars;
                // otherwise debits stays null and no code ever indexes it.
                Cursor debitCursor = readableDb.rawQuery("SELECT ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment FROM DebitInfo WHERE CarId=? AND BarStatus==0 ORDER BY TxTime DESC",
                        new String[]{String.valueOf(car.id)});
                while (debitCursor.moveToNext()) {
                    debitList.add(database.readDebitInfo(debitCursor));
                }
                debitCursor.close();
                readableDb.close();
                debits = debitList;
                // The -103 header appears only when there is at least one debit, so an empty list
                // adds no header.
                if (debits.size() > 0) {
                    itemTypes.add(-103);
                    for (int i = 0;i < debits.size(); i++) {
                        // Debit codes start at stations.size(), which keeps them clear of station
                        // indexes; onBindViewHolder subtracts the same offset.
                        itemTypes.add(i + stations.size());
                    }
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return itemTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row code is itself the view type, so every section or debit row has its own type
            // and holders are reused only for the same code.
            return itemTypes.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder ret = null;
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            switch (viewType) {
                case -3: {
                    View itemView = mInflater.inflate(R.layout.list_item_section_pay_header, parent, false);
                    ret = new PayHeaderViewHolder(itemView);
                } break;
                case -1: {
                    View itemView = mInflater.inflate(R.layout.list_item_balance_amount, parent, false);
                    ret = new BalanceViewHolder(itemView);
                } break;
                case -2: {
                    View itemView = mInflater.inflate(R.layout.list_item_debit_amount, parent, false);
                    ret = new DebitViewHolder(itemView);
                } break;
                case -100:
                case -101:
                case -102:
                // All four group header codes share one layout; the code itself is passed to the
                // holder at bind time to pick the text.
                case -103: {
                    View itemView = mInflater.inflate(R.layout.list_item_section_header, parent, false);
                    ret = new NoticeViewHolder(itemView);
                } break;
                // Any non-negative code is a content row, whether section or debit.
                default: {
                    View itemView = mInflater.inflate(R.layout.list_item_section_content, parent, false);
                    ret = new SectionViewHolder(itemView);
                }
            }
            return ret;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DebitViewHolder) {
                DebitViewHolder debitHolder = (DebitViewHolder)holder;
                debitHolder.debitView.setText(String.valueOf(car.oweAmount) + "元");
            } else if (holder instanceof BalanceViewHolder) {
                BalanceViewHolder balanceHolder = (BalanceViewHolder)holder;
                // Shows the sum of notPay and oweAmount, so 120 unpaid and 30 owed displays as
                // 150.
                balanceHolder.debitView.setText(String.valueOf(car.notPay+car.oweAmount));
                balanceHolder.trialBalanceView.setText(String.valueOf(car.trialBalance));
                balanceHolder.balanceView.setText(String.valueOf(car.balance));
            } else if (holder instanceof NoticeViewHolder) {
                ((NoticeViewHolder)holder).bindErrorCode(itemTypes.get(position));
            } else if (holder instanceof PayHeaderViewHolder) {
                PayHeaderViewHolder payHeader = (PayHeaderViewHolder)holder;
                if (latestPayment == null) {
                    // Without any recorded payment the header shows a fixed placeholder instead of
                    // a date and amount.
                    payHeader.payText.setText("無");
                } else
                    payHeader.payText.setText(latestPayment.name.replace("-","/")+" "+(int)latestPayment.rating+"元");
            } else if (holder instanceof SectionViewHolder) {
                int type = itemTypes.get(position);
                // Codes below stations.size() are section indexes; the rest are debit indexes
                // after the offset is removed.
                if (type < stations.size()) {
                    StationRecord rec = stations.get(type);
                    stations.indexOf(rec);
                    String name = "SectionInfo:"+rec+" v:"+type;
                    ((SectionViewHolder) holder).bind(rec);
                } else {
                    type -= stations.size();
                    DebitInfo debit = debits.get(type);
                    SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                    // Nulling station and setting debitInfo makes a click on this row open the
                    // debit detail rather than a section screen.
                    sectionViewHolder.station = null;
                    sectionViewHolder.debitInfo = debit;
                    Calendar calendar = Calendar.getInstance();
                    sectionViewHolder.statusView.setVisibility(View.INVISIBLE);
                    Date date = debit.getTxTime();
                    calendar.setTime(date);
                    int weekDayIndex = calendar.get(Calendar.DAY_OF_WEEK)-1;
                    sectionViewHolder.dateView.setText(EtcDetailFragment.fullDateFormat.format(date) + " (" + weekDayNames[weekDayIndex] + ")");
                    sectionViewHolder.amountView.setText(String.valueOf((int)debit.amount)+"元");
                    // Debit rows reuse the status message line for the debit's location and keep
                    // the status badge hidden.
                    sectionViewHolder.statusMsgView.setText(debit.location);
                }
            }
        }

    }
}
