/*
 * Shows the trail rows stored for one gantry id as a scrolling list. onCreate reads the id from
 * the GantryDetailId argument; onCreateView sets the title and creates GantryTrailAdapter, which
 * loads all rows from EtcDatabase once in its constructor and binds each to a GantryTrailHolder.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;

import app.data.EtcDatabase;
import app.data.RateEntry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class GantryDetailFragment extends BaseFragment {

    /**
     * Stays 0 when there are no arguments, and that 0 is then passed to the database query as the
     * id.
     */
    public int gantryId = 0;
    /**
     * One decimal place: a value of 7 is shown as "7.0" and 12.34 as "12.3".
     */
    public static NumberFormat distanceFormat = new DecimalFormat("0.0");
    public RecyclerView recyclerView;

    public class GantryTrailHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView milesView;
        public GantryTrailHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.gantry_name);
            timeView = (TextView) itemView.findViewById(R.id.gantry_time);
            milesView = (TextView) itemView.findViewById(R.id.miles);
        }
    }

    public class GantryTrailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<RateEntry> trails = null;

        /**
         * Rows are loaded once here and not reloaded, so the list reflects the database as it was
         * when the view was created.
         */
        public GantryTrailAdapter() {
            EtcDatabase dbHelper = new EtcDatabase(getContext());
            trails = dbHelper.getGantryDetails(gantryId);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return trails.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int positionInfo) {
            GantryTrailHolder trailHolder = (GantryTrailHolder) holder;
            RateEntry entry = trails.get(positionInfo);
            // Each row's start, end and fee fields fill the name, time and distance views, with 公里
            // appended to the distance, e.g. a fee of 3 shows "3.0公里".
            trailHolder.nameView.setText(entry.start);
            trailHolder.timeView.setText(entry.end);
            trailHolder.milesView.setText(distanceFormat.format(entry.fee) + "公里");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
            return new GantryTrailHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_gantry_trail, parent, false));
        }

    }

    public GantryDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            gantryId = args.getInt("GantryDetailId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setTitle("通行明細");

        View v = inflater.inflate(R.layout.recycleview_layout, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        GantryTrailAdapter adapter = new GantryTrailAdapter();
        recyclerView.setAdapter(adapter);

        return v;
    }

}
