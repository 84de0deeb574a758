/*
 * Shows the toll gantry segments of one debit record as a scrolling list and opens a detail screen
 * when a row is tapped. The debit id arrives in the fragment arguments during onCreate, and the
 * adapter reads it once, when onCreateView builds it, to load every row from the local database.
 * Each row is bound by the adapter into a holder that keeps its RateGroup, so a tap can pass that
 * row's id on to GantryDetailFragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.data.EtcDatabase;
import app.data.RateGroup;

public class GantryRouteFragment extends BaseFragment
{
	/**
	 * Formats distances with exactly one decimal place, so 12.34 is shown as "12.3".
	 */
	public static NumberFormat distanceFormat = new DecimalFormat("0.0");

	public RecyclerView recyclerView;

	/**
	 * Stays 0 when the fragment was created without arguments.
	 */
	public int debitId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// onCreate runs before onCreateView, so the id is in place by the time the adapter below
		// queries with it.
		if(bundle != null) debitId = bundle.getInt("DebitId");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setTitle("通行明細");

		View layoutView = inflater.inflate(R.layout.recycleview_layout, container, false);

		recyclerView = (RecyclerView) layoutView.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter loads all rows in its constructor, so the list is filled once per view
		// creation and is not reloaded while the view lives.
		recyclerView.setAdapter(new GantryRouteAdapter());

		return layoutView;
	}

	public class GantryRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		public ArrayList<RateGroup> routes = null;

		public GantryRouteAdapter()
		{
			EtcDatabase database = new EtcDatabase(getContext());
			// Runs on the calling thread, and the whole result list stays in memory for the life
			// of the adapter.
			routes = database.getDebitGantries(debitId);
		}

		@Override
		public int getItemViewType(int position) {
			// Every row uses the same layout, which is why onBindViewHolder can always cast to
			// GantryRouteHolder.
			return 0;
		}

		@Override
		public int getItemCount() {
			return routes.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position)
		{
			GantryRouteHolder holder = (GantryRouteHolder)holder_;
			RateGroup route = routes.get(position);
			// The holder keeps the bound row so that onClick opens the detail for the row it
			// currently shows, even after the holder has been recycled.
			holder.route = route;
			holder.startGantryView.setText(route.title);
			holder.endGantryView.setText(route.subtitle);
			holder.startTimeView.setText(route.zone);
			holder.endTimeView.setText(route.category);
			// baseFee holds the distance here, and "公里" is appended, so 5.0 is shown as "5.0公里".
			holder.milesView.setText(distanceFormat.format(route.baseFee) + "公里");
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			return new GantryRouteHolder(inflater.inflate(R.layout.list_item_gantry_route, parent, false));
		}
	}

	public class GantryRouteHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener
	{
		public TextView startGantryView= null;
		public TextView startTimeView = null;
		public TextView endGantryView = null;
		public TextView endTimeView = null;
		public TextView milesView = null;

		public RateGroup route;

		public GantryRouteHolder(View v)
		{
			super(v);

			LinearLayout clickable = v.findViewById(R.id.item);
			// Only the view with id item listens for taps, not the whole row root.
			clickable.setOnClickListener(this);

			startGantryView = (TextView)v.findViewById(R.id.start_gantry);
			endGantryView = (TextView)v.findViewById(R.id.end_gantry);
			startTimeView = (TextView)v.findViewById(R.id.start_time);
			endTimeView = (TextView)v.findViewById(R.id.end_time);
			milesView = (TextView)v.findViewById(R.id.miles);
		}

		@Override
		public void onClick(View view)
		{
			GantryDetailFragment fragment = new GantryDetailFragment();
			Bundle bundle = new Bundle();
			// The detail screen receives this row's minHours value under the key "GantryDetailId".
			bundle.putInt("GantryDetailId", route.minHours);
			fragment.setArguments(bundle);
			fragment.actionActivity(getContext(), false);
		}
	}
}
