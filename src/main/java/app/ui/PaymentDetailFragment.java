/*
 * Lists the detail rows of one payment, identified by the PaymentId and CarId arguments, grouped
 * into sections by row type. onStart binds the post service. Once it connects, rows are read from
 * the local database and shown at once. If there are none and no load has been tried, a
 * PaymentLoadTask asks the service for them and, on success, rereads the database into a new
 * adapter. PaymentAdapter turns the flat row list into header and content rows, and
 * PaymentViewHolder renders one content row.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.EtcDatabase;
import app.data.MapLocation;
import app.dialog.AlertDialogFragment;
import app.etc.sync.BaseAsyncTask;
import app.overlay.IPostService;
import app.client.core.list.DividerDecoration;
import app.client.core.list.NoticeViewHolder;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.service.PostService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PaymentDetailFragment extends BaseFragment {
    public static SimpleDateFormat longDateFormat;
    public static SimpleDateFormat shortDateFormat;

    static {
        // Stored dates have their dashes replaced by slashes before they are parsed with these
        // formats.
        PaymentDetailFragment.longDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        PaymentDetailFragment.shortDateFormat = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
    }

    public RecyclerView list;
    public int paymentId;
    public int carId;
    public IPostService service;
    public PaymentLoadTask loadTask;
    public ServiceConnection connection;
    /**
     * Weekday labels indexed by Calendar.DAY_OF_WEEK minus one.
     */
    public String[] weekDays;

    public PaymentDetailFragment() {
        this.service = null;
        this.connection = null;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            paymentId = arguments.getInt("PaymentId");
            carId = arguments.getInt("CarId");
        }
        weekDays = getResources().getStringArray(R.array.week_num_days);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.setTitle("繳費明細");
        final View inflate = layoutInflater.inflate(R.layout.recycleview_layout, viewGroup, false);
        list = (RecyclerView) inflate.findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DividerDecoration(this.getContext(), layoutManager.getOrientation()));
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Made anew on each start, so onStop unbinds exactly this binding.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                service = IPostService.PostServiceStub.asInterface(binder);
                final EtcDatabase database = new EtcDatabase(getContext());
                final ArrayList<MapLocation> paymentDetails = database.getPaymentDetails(paymentId);
                // The fetch runs at most once per fragment instance. On a later connection with
                // still no rows, an adapter over the empty list is set instead.
                if (loadTask == null && paymentDetails.size() == 0) {
                    (loadTask = new PaymentLoadTask(getActivity())).execute();
                    return;
                }
                list.setAdapter(new PaymentAdapter(paymentDetails));
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                service = null;
            }
        };
        final Intent intent = new Intent(this.getContext(), PostService.class);
        intent.setPackage(this.getContext().getPackageName());
        // Flag 1 is BIND_AUTO_CREATE, so the service is started if needed for the binding.
        this.getActivity().bindService(intent, this.connection, 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null) {
            loadTask.dismissDialog();
        }
        this.getActivity().unbindService(this.connection);
    }

    public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public LayoutInflater inflater;
        public ArrayList<MapLocation> items;
        // Negative entries are section header types, the others index into items
        public ArrayList<Integer> rowTypes;

        /**
         * Builds rowTypes in one pass. Whenever a row's type differs from the previous row's, a
         * header code is inserted, and the row's own index follows. Types 0, 1 and 2 get headers
         * -100, -101 and -102; any other type gets no header but still counts as a change. For
         * types [0, 0, 1] the list is [-100, 0, 1, -101, 2], five rows. Rows need to arrive
         * grouped by type, since [0, 1, 0] would repeat the -100 header.
         */
        public PaymentAdapter(final ArrayList<MapLocation> items) {
            this.rowTypes = new ArrayList<Integer>();
            this.inflater = LayoutInflater.from(PaymentDetailFragment.this.getContext());
            this.items = items;
            // Starting at -1 means a first row of type 0, 1 or 2 always gets a header.
            int type = -1;

            for (int i = 0; i < items.size(); ++i) {
                final int type2 = items.get(i).type;
                if (type2 != type) {
                    switch (type2) {
                        case 2:
                            rowTypes.add(Integer.valueOf(-102));
                            break;
                        case 1:
                            rowTypes.add(Integer.valueOf(-101));
                            break;
                        case 0:
                            rowTypes.add(Integer.valueOf(-100));
                    }
                    type = type2;
                }
                this.rowTypes.add(Integer.valueOf(i));
            }
        }

        @Override
        public int getItemCount() {
            return this.rowTypes.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // The stored value doubles as the view type, so each content row's type is its own
            // index, and onCreateViewHolder sends every non-header value to its default branch.
            return this.rowTypes.get(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // A header receives its negative code to render; a content row looks up its item by
            // the index stored in rowTypes.
            if (holder instanceof NoticeViewHolder) {
                ((NoticeViewHolder) holder).bindErrorCode(this.rowTypes.get(position));
                return;
            }
            if (holder instanceof PaymentViewHolder) {
                final int intValue = this.rowTypes.get(position);
                final PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
                final MapLocation mapLocation = this.items.get(intValue);
                try {
                    // A type 0 row holds a single date in title, shown in full with its weekday.
                    // Other rows hold a range: title is the start, shown as stored with dashes
                    // turned into slashes, and address is the end, shown as month and day. A date
                    // that does not parse leaves the date view's text unchanged.
                    if (mapLocation.type == 0) {
                        final Date parse = PaymentDetailFragment.longDateFormat.parse(mapLocation.title.replace("-", "/"));
                        paymentViewHolder.calendar.setTime(parse);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives the
                        // array index.
                        final int dayOfWeek = paymentViewHolder.calendar.get(7) - 1;
                        paymentViewHolder.dateView.setText(PaymentDetailFragment.longDateFormat.format(parse) + " (" + PaymentDetailFragment.this.weekDays[dayOfWeek] + ")");
                    } else {
                        final Date parse2 = PaymentDetailFragment.longDateFormat.parse(mapLocation.address.replace("-", "/"));
                        paymentViewHolder.calendar.setTime(parse2);
                        paymentViewHolder.dateView.setText(mapLocation.title.replace("-", "/") + "～" + PaymentDetailFragment.shortDateFormat.format(parse2));
                    }
                } catch (ParseException ex) {
                }
                // The amount is the latitude field truncated to a whole number, so 300.7 shows as
                // 300 plus the currency character. The two status lines come from website, and
                // from phone with a fixed suffix.
                paymentViewHolder.amountView.setText(String.valueOf((int) mapLocation.latitude) + "元");
                paymentViewHolder.statusMsgView.setText(mapLocation.website);
                final TextView statusView = paymentViewHolder.statusView;
                statusView.setText(new StringBuilder().append(mapLocation.phone).append("繳費").toString());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Every header code, including -103, uses the header layout; every index uses the
            // content layout.
            switch (viewType) {
                default:
                    return new PaymentViewHolder(this.inflater.inflate(R.layout.list_item_section_content, viewGroup, false));
                case -103:
                case -102:
                case -101:
                case -100:
                    return new NoticeViewHolder(this.inflater.inflate(R.layout.list_item_section_header, viewGroup, false));
            }
        }
    }

    /**
     * Fetches the payment's rows through the service on a worker thread and reports the outcome on
     * the main thread.
     */
    public class PaymentLoadTask extends BaseAsyncTask<Object, Void> {
        public PaymentLoadTask(final FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Integer doInBackground(final Object[] params) {
            Integer value = null;
            try {
                // The service's return value is the status code handled in onPostExecute; a
                // RemoteException becomes -2, which is shown as the busy message.
                value = service.computeRange(carId, paymentId);
            } catch (RemoteException e) {
                value = -2;
            }
            return value;
        }

        @Override
        public void onPostExecute(final Integer value) {
            // The value goes to the base class first, and the switch below then reads the
            // inherited result field.
            super.finishWithResult((Integer) value);
            // A null fragment manager means the fragment is no longer attached, so no adapter or
            // dialog is shown.
            if (PaymentDetailFragment.this.getFragmentManager() == null) {
                return;
            }
            // Code 0 rereads the rows from the database and shows them, -1 and -2 each show a
            // dialog, and any other code changes nothing.
            switch (result) {
                case 0: {
                    final ArrayList<MapLocation> paymentDetails = new EtcDatabase(PaymentDetailFragment.this.getContext()).getPaymentDetails(paymentId);
                    list.setAdapter(new PaymentAdapter(paymentDetails));
                    break;
                }
                case -1: {
                    AlertDialogFragment.Show(PaymentDetailFragment.this.getFragmentManager(), R.string.no_connection);
                    break;
                }
                case -2: {
                    AlertDialogFragment.Show(PaymentDetailFragment.this.getFragmentManager(), R.string.etc_busy_retry_later);
                    break;
                }
            }

        }
    }

    /**
     * Holds one content row's views plus a Calendar that is reused for the weekday lookup; the
     * arrow icon is always hidden.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public Calendar calendar;
        public TextView dateView;
        public TextView statusView;
        public TextView amountView;
        public TextView statusMsgView;
        public ImageView arrowView;

        public PaymentViewHolder(final View view) {
            super(view);
            this.calendar = Calendar.getInstance();
            this.dateView = (TextView) view.findViewById(R.id.date);
            this.amountView = (TextView) view.findViewById(R.id.amount);
            this.statusView = (TextView) view.findViewById(R.id.status);
            this.statusMsgView = (TextView) view.findViewById(R.id.status_msg);
            (this.arrowView = (ImageView) view.findViewById(R.id.arrow)).setVisibility(View.GONE);
        }
    }
}
