/*
 * Shows highway traffic events for one chosen route segment as a list. onCreate reads the
 * visible-segment set and the event filter from saved configuration. 100 ms after the view is
 * built, and on each refresh menu choice, any running RoadSpeedTask is cancelled and a new one
 * started. The task queries road speeds in the background and keeps events whose segment, mileage
 * range, direction and type pass the filter. On success it hands them to a TrafficEventAdapter,
 * which also drops events whose segment is not in the visible set; failures show an alert, and
 * tapping a row opens a detail screen for its event.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fragments.FM_HW_Traffic_Event_More;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.RouteSettings;
import app.dialog.AlertDialogFragment;
import app.dialog.TrafficEventFilterDialog;
import app.etc.sync.BaseAsyncTask;
import app.etc.sync.RouteIconTable;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;

public class TrafficEventFragment extends BaseFragment {

    /**
     * Labels put at the start of each row's detail text, keyed by the direction code 0 to 3 that
     * RoadSpeedTask stores in TrafficEvent.direction; each ends with a space so the distance
     * follows it.
     */
    public static SparseArray<String> directionNames = new SparseArray<String>();
    //--初始化--
    static {
        directionNames.append(0, "東向 ");
        directionNames.append(1, "南下 ");
        directionNames.append(2, "西向 ");
        directionNames.append(3, "北上 ");
    }

    /**
     * Formats kilometres with at most two decimals and no trailing zeros, e.g. 12300 m gives 12.3
     * and 5000 m gives 5.
     */
    public static DecimalFormat distanceFormat = new DecimalFormat("0.##");

    public RecyclerView list;

    /**
     * The query in flight, if any; kept so the next query can cancel it before starting.
     */
    public RoadSpeedTask roadSpeedTask;

    /**
     * Route filter loaded in onCreate and handed to every new RoadSpeedTask.
     */
    public RouteSettings filter;
    /**
     * Lookup from route label strings to integer codes, filled once by the static block below.
     */
    public static HashMap<String, Integer> roadCodes = new HashMap<>();
    /**
     * Segment ids allowed in the list; read in onCreate and consulted by every
     * TrafficEventAdapter, so it must be loaded before any adapter is built.
     */
    public Set<Integer> segmentShowSet = null;

    static {
        roadCodes.put("1", 10100);
        roadCodes.put("N1H", 10101);
        roadCodes.put("2", 10200);
        roadCodes.put("3", 10300);
        roadCodes.put("N3K", 10303);
        roadCodes.put("4", 10400);
        roadCodes.put("5", 10500);
        roadCodes.put("6", 10600);
        roadCodes.put("8", 10800);
        roadCodes.put("10", 11000);
        roadCodes.put("62", 26200);
        roadCodes.put("64", 26400);
        roadCodes.put("66", 26600);
        roadCodes.put("68", 26800);
        roadCodes.put("72", 27200);
        roadCodes.put("74", 27400);
        roadCodes.put("76", 27600);
        roadCodes.put("78", 27800);
        roadCodes.put("82", 28200);
        roadCodes.put("84", 28400);
        roadCodes.put("86", 28600);
        roadCodes.put("88", 28800);
    }

    /**
     * One event on one road stretch, filled from the road-speed response; the whole object is
     * passed to the detail screen when its row is tapped.
     */
    public static class TrafficEvent implements Serializable {
        public String roadSection;
        public int segmentId = 0;
        public int direction = 0;
        /**
         * Mileage bounds in metres of the stretch holding the event; fromMeter is larger than
         * toMeter for stretches listed in descending order.
         */
        public int fromMeter = 0;
        public int toMeter = 0;

        public String type;
        public String description;
        public String updateTime;
        /**
         * Coordinates stay 0 until parsed from the event's Lon and Lat.
         */
        public double lon = 0;
        public double lat = 0;

        /**
         * Produces e.g. (segment,direction) - type description updateTime roadSection.
         */
        @Override
        public String toString() {
            return new StringBuilder("(").append(segmentId).append(",").append(direction).append(") - ")
                    .append(type).append(" ").append(description).append(" ").append(updateTime).append(" ").append(roadSection).toString();
        }
    }

    /**
     * Adapter over the events of one query; filtering by segmentShowSet happens once in the
     * constructor, so a changed set needs a new adapter.
     */
    public class TrafficEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        public ArrayList<TrafficEvent> events;
        public ArrayList<TrafficEvent> visibleEvents;
        public LayoutInflater inflater;

        /**
         * Copies into visibleEvents, in order, only the events whose segment id is in
         * segmentShowSet; events keeps the full list.
         */
        public TrafficEventAdapter(ArrayList<TrafficEvent> events) {
            this.events = events;
            inflater = LayoutInflater.from(getContext());
            visibleEvents = new ArrayList<>();
            for (TrafficEvent e : events) {
                if (segmentShowSet.contains(e.segmentId))
                    visibleEvents.add(e);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Counts only the filtered events, so every position indexes visibleEvents, not
            // events.
            return visibleEvents.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates EventViewHolder rows.
            EventViewHolder eventHolder = (EventViewHolder) holder;
            TrafficEvent event = visibleEvents.get(position);
            // Stored on the holder so a click opens the event bound most recently to this row,
            // even after recycling.
            eventHolder.event = event;
            eventHolder.icon.setImageResource(RouteIconTable.getRouteIcon(event.segmentId));
            eventHolder.updateTime.setText(event.updateTime);
            eventHolder.text.setText(event.roadSection);
            // Builds the direction label followed by e.g. 12.3 - 15 KM from fromMeter 12300 and
            // toMeter 15000; the float division keeps fractional kilometres.
            StringBuilder builder = new StringBuilder(directionNames.get(event.direction));
            builder.append(distanceFormat.format((float) event.fromMeter / 1000.0f));
            builder.append(" - ");
            builder.append(distanceFormat.format((float) event.toMeter / 1000.0f));
            builder.append(" KM ");
            eventHolder.detail.setText(builder.toString());
            eventHolder.incident.setText(event.type);
            // The badge background is chosen from the event's type string.
            int eventBgResId = RouteIconTable.getEventBackground(event.type);
            eventHolder.incident.setBackgroundResource(eventBgResId);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            return new EventViewHolder(inflater.inflate(R.layout.list_item_traffic_event, parent, false));
        }
    }

    public class EventViewHolder extends ClickableViewHolder {
        public TrafficEvent event;
        public ImageView icon;
        public TextView updateTime;
        public TextView text;
        public TextView detail;
        public TextView incident;

        public EventViewHolder(View itemView) {
            super(itemView);
            // The holder registers itself as the row's click listener.
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
            text = (TextView) itemView.findViewById(R.id.text);
            detail = (TextView) itemView.findViewById(R.id.text1);
            incident = (TextView) itemView.findViewById(R.id.incident);
        }

        @Override
        public void onItemClicked(View v) {
            // Opens the detail screen for the event last bound to this row.
            FM_HW_Traffic_Event_More fragment = FM_HW_Traffic_Event_More.Instance(event);
            fragment.actionActivity(getContext());
        }
    }

    /**
     * Background query that returns a code: 0 success, 4 no activity or no network, 5 JSON parse
     * failure, 6 bad HttpCode or I/O failure; matching events collect in results.
     */
    public class RoadSpeedTask extends BaseAsyncTask<Void, Void> {

        public ArrayList<TrafficEvent> results = new ArrayList<>();
        /**
         * Captured at construction, so a running task keeps the filter it started with even if the
         * fragment's field is replaced.
         */
        public RouteSettings filter;

        /**
         * The third argument is not used.
         */
        public RoadSpeedTask(FragmentActivity activity, RouteSettings filter, Object ignored) {
            super(activity);
            this.filter = filter;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FragmentActivity activity = getActivity();
            Integer resultCode = 0;
            // The do-while(false) runs once; every break jumps to the single return with the code
            // set so far.
            do {
                if (activity == null || !Utility.IsNetworkAvailable(activity)) {
                    resultCode = 4;
                    break;
                }
                try {
                    final JSONObject jsonObject = new JSONObject(Utility.queryRoadSpeed());
                    // Any HttpCode other than "00" becomes an IOException, so it is reported as
                    // code 6 like a transport failure.
                    if (!"00".equals(jsonObject.getString("HttpCode"))) {
                        throw new IOException();
                    } else {
                        final JSONArray array = jsonObject.getJSONArray("RoadSpeed");
                        //預先宣告
                        String roadsection;

                        int segmentId;
                        int fromMeter;
                        int toMeter;
                        int direction;

                        // Filter endpoints are compared directly with FromMeter and ToMeter; they
                        // are sorted so start <= end whichever way the route was picked, e.g.
                        // 50000 and 20000 become 20000..50000.
                        int start = filter.getStart().odometer;
                        int end = filter.getEnd().odometer;
                        if (start > end) {
                            int swap = end;
                            end = start;
                            start = swap;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            roadsection = object.getString("Roadsection");

                            segmentId = object.getInt("SegmentId");
                            fromMeter = object.getInt("FromMeter");
                            toMeter = object.getInt("ToMeter");
                            // getRouteLanes gives the segment's base direction code; ascending
                            // stretches (fromMeter < toMeter) take it minus 2, so the two mileage
                            // orders of a segment get codes two apart.
                            direction = RouteIconTable.getRouteLanes(segmentId);
                            if (fromMeter < toMeter) {
                                direction -= 2;
                                // A stretch is kept only if it lies wholly inside start..end; with
                                // 20000..50000, 30000 to 40000 passes and 10000 to 25000 is
                                // skipped.
                                if (fromMeter < start || toMeter > end)
                                    continue;
                            } else {
                                // Descending stretch: the same containment test with its ends
                                // swapped.
                                if (toMeter < start || fromMeter > end)
                                    continue;
                            }
                            // Only the one segment chosen in the filter is kept.
                            if (filter.segment != segmentId)
                                continue;
                            // skip directions excluded by the filter
                            if ((filter.dir == 1 && (direction == 2 || direction == 3)) || (filter.dir == -1 && (direction == 0 || direction == 1)))
                                continue;

                            //這個區間無事件
                            if (object.isNull("RoadEvent"))
                                continue;

                            // A stretch can carry several events; each copies the stretch's
                            // section name, mileage, segment and direction.
                            JSONArray roadEvents = object.getJSONArray("RoadEvent");
                            roadEvents.length();
                            for (int j = 0; j < roadEvents.length(); j++) {
                                // A missing Mileage, Type, UpdateTime, Description, Lon or Lat key
                                // throws JSONException, which ends the whole query with code 5;
                                // events already collected are then never shown.
                                JSONObject event = roadEvents.getJSONObject(j);
                                TrafficEvent e = new TrafficEvent();
                                e.fromMeter = fromMeter;
                                e.toMeter = toMeter;
                                e.segmentId = segmentId;
                                int mileage = event.getInt("Mileage");
                                e.roadSection = roadsection;
                                e.direction = direction;
                                e.type = event.getString("Type");
                                e.updateTime = event.getString("UpdateTime");
                                e.description = event.getString("Description");
                                e.lon = event.getDouble("Lon");
                                e.lat = event.getDouble("Lat");
                                // Events whose type the filter does not include are parsed but not
                                // added.
                                if (filter.hasType(e.type)) {
                                    results.add(e);
                                }
                                String incidentText = "Incident:" + e;
                            }
                        } // end for (JSONObject object : array)
                    }
                    // Reached only after the full array is parsed, leaving the loop with code 0.
                    break;
                } catch (JSONException e) {
                    resultCode = 5;
                    break;
                } catch (IOException e) {
                    resultCode = 6;
                    break;
                }

            } while (false);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // finishWithResult runs first; the switch below then reads this.result, not the
            // parameter.
            super.finishWithResult(resultCode);
            // Without a fragment manager neither the list nor an alert is updated.
            if (getFragmentManager() == null)
                return;
            switch (this.result) {
                case 0:
                    // A new adapter replaces the old one and applies segmentShowSet to results.
                    list.setAdapter(new TrafficEventAdapter(results));
                    break;
                // Each failure code shows an alert and leaves the previous list in place.
                case 4:
                    AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
                    break;
                case 5:
                    AlertDialogFragment.Show(getFragmentManager(), "URL資源錯誤");
                    break;
                case 6:
                    AlertDialogFragment.Show(getFragmentManager(), "連線逾時");
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called to add the filter and refresh items.
        setHasOptionsMenu(true);
        setTitle("路況事件");
        ((App)getActivity().getApplication()).sendScreenView("HW Traffic Event");

        // Read here, before onCreateView schedules the first query that needs filter and before
        // any adapter reads segmentShowSet.
        Configure configure = new Configure(getContext());
        segmentShowSet = configure.getSegmentShowSet();
        filter = configure.getTrafficEventFilter();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fm_hw_traffic_event, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True only for the two items handled here; other items fall through as unhandled.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.filter:
                TrafficEventFilterDialog dialog = new TrafficEventFilterDialog();
                dialog.listener = new FilterDialogListener(this);
                dialog.show(getFragmentManager());
                result = true;
                break;
            case R.id.refresh:
                // Cancelling the previous AsyncTask first means its onPostExecute will not run, so
                // only the newest query fills the list.
                AsyncTask task = roadSpeedTask;
                if (task != null) {
                    task.cancel(true);
                }
                // Uses the current filter field; a task already started keeps its own copy.
                roadSpeedTask = new RoadSpeedTask(getActivity(), filter, null);
                roadSpeedTask.execute();
                result = true;
                break;
            default:
                break;

        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_layout, container, false);

        list = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        DividerDecoration dividerDecoration = new DividerDecoration(getContext(), layoutManager.getOrientation());
        list.addItemDecoration(dividerDecoration);

        // The first load is posted 100 ms after the view is created, with the same
        // cancel-then-start steps as the refresh item; list is already assigned by the time
        // results arrive.
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTask task = roadSpeedTask;
                if (task != null) {
                    task.cancel(true);
                }
                roadSpeedTask = new RoadSpeedTask(getActivity(), filter, null);
                roadSpeedTask.execute();
            }
        }, 100);

        return view;
    }
}
