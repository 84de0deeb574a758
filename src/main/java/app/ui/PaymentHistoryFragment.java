package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.data.DateRecord;
import app.data.EtcDatabase;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;

public class PaymentHistoryFragment extends BaseFragment
{
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

	/*
	 * UI components.
	 */
	public RecyclerView recyclerView;

	/*
	 * intent parameters
	 */
	public int carId;

	public String[] weekDayNames = null;

	public boolean eTagMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get the intent parameters
		Bundle bundle = getArguments();
		// Without arguments, carId stays 0 and eTagMode stays true.
		if(bundle != null)
		{
			carId = bundle.getInt("CarId");
			eTagMode = bundle.getBoolean("eTag");
		}

		// clear the notification for the car
		SQLiteOpenHelper etcDb = new EtcDatabase(getContext());
		SQLiteDatabase db = etcDb.getWritableDatabase();
		try
		{
			db.beginTransaction();
			// The car id is bound as a parameter. With no arguments, the row for car 0 is reset.
			db.execSQL("UPDATE ETCUnreadCount SET Payment = 0 WHERE CarID = ?",
					new String[]{String.valueOf(carId)});
			db.setTransactionSuccessful();
		}
		catch(Exception e) {
			// a failed reset leaves the unread count as it was
		}
		finally
		{
			db.endTransaction();
			// Ending and closing sit in finally so the handle is released whether or not the
			// update committed.
			db.close();
		}

		weekDayNames = getResources().getStringArray(R.array.week_num_days);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Outside eTag mode no title is set here, so whatever title was shown before remains.
		if(eTagMode)
			setTitle("繳費記錄");
		setHasOptionsMenu(true);

		View layoutView = inflater.inflate(R.layout.recycleview_layout, container, false);

		recyclerView = (RecyclerView) layoutView.findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerDecoration(getContext(), layoutManager.getOrientation()));
		recyclerView.setAdapter(new PaymentAdapter());

		return layoutView;
	}

	public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		public ArrayList<DateRecord> payments = null;

		public PaymentAdapter()
		{
			EtcDatabase database = new EtcDatabase(getContext());
			// Read once at construction. The list does not follow later changes to the payments.
			payments = database.getPayments(carId);
		}

		@Override
		public int getItemViewType(int position) { return 0; }

		@Override
		public int getItemCount() {
			return payments.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position)
		{
			PaymentHolder holder = (PaymentHolder)holder_;
			DateRecord payment = payments.get(position);
			holder.payment = payment;

			Calendar c = Calendar.getInstance();
			Date date = null;
			try {
				// Stored text is parsed with DateRecord.dateParser and shown again with dateFormat
				// as yyyy/MM/dd.
				date = DateRecord.dateFormat.parse(payment.name);
			}
			catch(ParseException e) { }
			c.setTime(date);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday (4) gives index 3.
			// weekDayNames needs seven entries starting with Sunday.
			int dayNum = c.get(Calendar.DAY_OF_WEEK) - 1;
			holder.dateView.setText(dateFormat.format(date) + " (" + weekDayNames[dayNum] + ")");
			// INVISIBLE keeps the space of the status message, so rows stay aligned whether or not
			// a code is present.
			if(payment.code == null) holder.statusMsgView.setVisibility(View.INVISIBLE);
			else
			{
				holder.statusMsgView.setVisibility(View.VISIBLE);
				holder.statusMsgView.setText(payment.code);
			}
			holder.statusView.setText(payment.note);
			// The cast truncates toward zero: 120.9 shows as "120元".
			holder.amountView.setText(String.valueOf((int)payment.rating) + "元");
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			return new PaymentHolder(inflater.inflate(R.layout.list_item_section_content, parent, false));
		}
	}

	public class PaymentHolder extends ClickableViewHolder
	{
		public TextView dateView = null;
		public TextView amountView = null;
		public TextView statusView = null;
		public TextView statusMsgView = null;

		public DateRecord payment;

		public PaymentHolder(View v)
		{
			super(v);

			LinearLayout clickable = v.findViewById(R.id.item);
			clickable.setOnClickListener(this);

			dateView = (TextView)v.findViewById(R.id.date);
			amountView = (TextView)v.findViewById(R.id.amount);
			statusView = (TextView)v.findViewById(R.id.status);
			statusMsgView = (TextView)v.findViewById(R.id.status_msg);
			ImageView arrowView = (ImageView)v.findViewById(R.id.arrow);
		}

		@Override
		public void onItemClicked(View view) {
			// The detail screen gets the record's own count as CarId and rank as PaymentId, not
			// this fragment's carId.
			int carId = payment.count;
			int paymentId = payment.rank;
			PaymentDetailFragment detailFragment = new PaymentDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("PaymentId", paymentId);
			bundle.putInt("CarId", carId);
			detailFragment.setArguments(bundle);
			detailFragment.actionActivity(getContext(), false);
		}
	}
}
