/*
 * Shows speeds and incidents for one highway segment between two chosen POIs. Arguments give the
 * segment and two POI tags. onCreate loads the POIs and the saved event filter and works out the
 * direction mode. onCreateView builds the pickers and the list, then after 100 ms starts a
 * RoadSpeedTask that downloads road-speed JSON and keeps the incidents inside the chosen range and
 * direction. When the task succeeds, refreshList builds a SpeedAdapter, which splits the range
 * into consecutive POI pairs, files the incidents per pair in eventsBySegment, and shows live
 * speeds from RoadLevelHandle.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.AlertDialogFragment;
import app.dialog.PoiSegmentDialog;
import app.dialog.SegmentPickerDialog;
import app.etc.sync.BaseAsyncTask;
import app.etc.sync.EventLogger;
import app.etc.sync.RouteIconTable;
import app.model.CarSettings;
import app.model.RouteSettings;

import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;
import com.lorrinor.ezetc.fragments.FM_NH_QTinfo;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadConditionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared with each RoadSpeedTask. Its dir, segment, start and end are rewritten before every
	 * load, and updateEventFilter widens its type set.
	 */
	public RouteSettings eventFilter;
	/**
	 * The task in flight, if any; every new load cancels it before starting another.
	 */
	public RoadSpeedTask currentTask;
	
	/**
	 * Screen density, read in onCreateView and used to size the event icons.
	 */
	public float density = 0f;
	
	public LinearLayout segmentLayout;
	public TextView segmentText;
	/**
	 * Default segment, also used when the arguments carry 0.
	 */
	public int segment = 10100;
	
	public LinearLayout startLayout;
	public TextView startText;
	public POI startPoi;
	
	public LinearLayout endLayout;
	public TextView endText;
	public POI endPoi;
	
	public LinearLayout changeLayout;
	
	public ListView listView;
	/**
	 * Direction mode: 0 or 2 on segments whose lane count is not 3, and 1 or 3 on those where it
	 * is. The lower value applies when the start odometer is below the end's. It stays -1 until
	 * both POIs are known and is passed to the detail view on item click.
	 */
	public int mode = -1;
	
	/**
	 * POIs from start to end as loaded by the latest SpeedAdapter; list row k covers pois k and
	 * k+1.
	 */
	public ArrayList<POI> pois;
	public ArrayList<TrafficEvent> events = new ArrayList<TrafficEvent>();
	/**
	 * Incidents keyed by row index, filled by the SpeedAdapter constructor and read by getView and
	 * onItemClick. It is created in onCreateView, so loadRoadSpeed needs the view to exist first.
	 */
	public HashMap<Integer , ArrayList<TrafficEvent>> eventsBySegment;
	
	public RoadLevelHandle roadLevelHandle;
	
	public Context context;
	
	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}
	
	public static RoadConditionFragment newInstance(int segment , String startTag , String endTag)
	{
		RoadConditionFragment f = new RoadConditionFragment();
		Bundle args = new Bundle();
		args.putInt("Segment", segment);
		args.putString("StartTag", startTag);
		args.putString("EndTag", endTag);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onClick(View v) {
		// The start and end pickers each get their own callback class, and both open a POI dialog
		// limited to the current segment.
		switch(v.getId())
		{
		case R.id.dialog_qtc_ll_segment:
			SegmentPickerDialog pickerD = SegmentPickerDialog.newInstance(0);
			
			pickerD.listener = new SegmentPickListener(this);
			
			pickerD.show(getFragmentManager());
			
			break;
		case R.id.dialog_qtc_ll_start:
			PoiSegmentDialog pd = PoiSegmentDialog.newInstance(segment);
			
			pd.listener = new PoiSelectCallback(this);
			
			pd.show(getFragmentManager());
			
			break;
		case R.id.dialog_qtc_ll_end:			
			PoiSegmentDialog pd2 = PoiSegmentDialog.newInstance(segment);
			
			pd2.listener = new PoiSelectedListener(this);
			
			pd2.show(getFragmentManager());
			
			break;
		case R.id.dialog_qtc_ll_change:
			// Swapping is ignored until both ends are chosen. The list is rebuilt at once from the
			// events held so far, and rebuilt again when the new task succeeds.
			if(endPoi != null && startPoi != null)
			{
				POI temp = endPoi;
				endPoi = startPoi;
				startPoi = temp;
				
				startText.setText(startPoi.name);
				endText.setText(endPoi.name);
				saveDashboard();
				
				loadRoadSpeed();
				refreshList();
			}
			break;
		}
	}
	
	/**
	 * The adapter constructor reloads pois and refills eventsBySegment, so this must run after
	 * events is updated to show new incidents.
	 */
	public void refreshList()
	{
		SpeedAdapter adapter = new SpeedAdapter(segment, startPoi, endPoi);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Saves the segment and both POI tags to the dashboard settings, only when both ends are set.
	 */
	public final void saveDashboard()
	{
		if (startPoi != null && endPoi != null)
		{
			Configure cfg = new Configure(context);
			CarSettings car = cfg.getDashboard();
			car.segment = this.segment;
			car.icTagStart = startPoi.tag;
			car.icTagEnd = endPoi.tag;
			cfg.setDashboard(car);
		}
	}
	
	public final void loadRoadSpeed()
	{
		// Cleared even when no load follows, so rows from the previous range lose their incidents.
		eventsBySegment.clear();
		
		if(null != eventFilter && null != startPoi && null != endPoi)
		{
			// For example, lane count 3 with a start odometer of 12000 and an end of 3000 gives
			// mode 3 and dir -1.
			if(RouteIconTable.getRouteLanes(segment) == 3)
			{
				if(startPoi.odometer < endPoi.odometer)
				{
					mode = 1;
					eventFilter.dir = 1;
				}
				else
				{
					mode = 3;
					eventFilter.dir = -1;
				}
			}
			else
			{
				if(startPoi.odometer < endPoi.odometer)
				{
					mode = 0;
					eventFilter.dir = 1;
				}
				else
				{
					mode = 2;
					eventFilter.dir = -1;
				}
			}
			
			updateEventFilter();
			
			eventFilter.segment = segment;
			eventFilter.start = startPoi;
			eventFilter.end = endPoi;
			
			if(currentTask != null)
				currentTask.cancel(true);
			
			currentTask = new RoadSpeedTask(getActivity() , eventFilter);
			currentTask.enabled = false;
			currentTask.execute();
		}
	}
	
	/**
	 * Checks each of the five type strings in turn and adds it only when absent, so repeat calls
	 * leave the set unchanged.
	 */
	public final void updateEventFilter()
	{
		// make sure every event type is part of the filter
		boolean flag;
		
		flag = (false == eventFilter.types.contains("事故"));
		
		if (true == flag)
		{
			if (false == flag)
			{
				eventFilter.types.remove("事故");
			}
			else
			{
				eventFilter.types.add("事故");
			}
		}

		flag = (false == eventFilter.types.contains("障礙"));
		
		if (true == flag)
		{
			if (false == flag)
			{
				eventFilter.types.remove("障礙");
			}
			else
			{
				eventFilter.types.add("障礙");
			}
		}
		
		flag = (false == eventFilter.types.contains("壅塞"));
		
		if (true == flag)
		{
			if (false == flag)
			{
				eventFilter.types.remove("壅塞");
			}
			else
			{
				eventFilter.types.add("壅塞");
			}
		}
		
		flag = (false == eventFilter.types.contains("施工"));
		
		if (true == flag)
		{
			if (false == flag)
			{
				eventFilter.types.remove("施工");
			}
			else
			{
				eventFilter.types.add("施工");
			}
		}
		
		flag = (false == eventFilter.types.contains("其他"));
		
		if (true == flag)
		{
			if (false == flag)
			{
				eventFilter.types.remove("其他");
			}
			else
			{
				eventFilter.types.add("其他");
			}
		}
	}

	/**
	 * Downloads road-speed data off the main thread and collects matching incidents into its own
	 * list. Result codes are 0 for success, 4 for no activity or no network, 5 for a JSON error,
	 * and 6 for an I/O error or an HttpCode other than "00".
	 */
	public class RoadSpeedTask extends BaseAsyncTask<Object, Void>
	{
		public ArrayList<TrafficEvent> events = new ArrayList<TrafficEvent>();
		public RouteSettings filter;
		
		public RoadSpeedTask(FragmentActivity activity, RouteSettings filter) {
			super(activity);
			this.filter = filter;
		}

		@Override
		public Integer doInBackground(Object[] params)
		{
			int result = 0;
			
			FragmentActivity activity = getActivity2();
	        if (activity != null && Utility.IsNetworkAvailable(activity))
	        {
				try
				{
					String rawJson  = Utility.queryRoadSpeed();
					JSONObject root = new JSONObject(rawJson);
						
					if ("00".equals(root.getString("HttpCode")))
					{
						JSONArray roadSpeeds = root.getJSONArray("RoadSpeed");
						
						// The bounds are ordered so the range tests work in either travel
						// direction; for example, start 30000 and end 10000 become 10000..30000.
						int calculateStart = this.filter.getStart().odometer;
						int calculateEnd = this.filter.getEnd().odometer;	
						
						if (calculateStart > calculateEnd)
						{
							int temp = calculateStart;
							calculateStart = calculateEnd;
							calculateEnd = temp;
						}
						
						for (int i = 0; i < roadSpeeds.length(); ++i)
						{
							JSONObject roadSpeed = roadSpeeds.getJSONObject(i);
							
							String roadName = roadSpeed.getString("Roadsection");
							int segmentId = roadSpeed.getInt("SegmentId");
							
							int mileageStart  = roadSpeed.getInt("FromMeter");
							int mileageEnd    = roadSpeed.getInt("ToMeter");
							int lanes         = RouteIconTable.getRouteLanes(segmentId);
							
							// Either way, a record is kept only if it lies wholly inside the
							// range. For a range of 10000..30000, 12000→18000 is kept and
							// 8000→12000 is skipped.
							if (mileageStart < mileageEnd)
							{
								// Records running upward store their table lane value less 2; for
								// example, 3 becomes 1.
								lanes -= 2;
								if (mileageStart < calculateStart
										|| mileageEnd   > calculateEnd)
									continue;
							}
							else
							{
								if (mileageEnd < calculateStart
										|| mileageStart > calculateEnd)
									continue;
							}
							
							if(this.filter.segment == segmentId)
							{
								// only show event in matching direction
								if (this.filter.dir == 1 ? (lanes != 2 && lanes != 3)
										: (this.filter.dir != -1 || (lanes != 0 && lanes != 1)))
								{
									if (false == roadSpeed.isNull("RoadEvent"))
									{
										JSONArray rawEvents = roadSpeed.getJSONArray("RoadEvent");
										
										rawEvents.length();
										
										for (int j = 0; j < rawEvents.length(); ++j)
										{
											JSONObject rawEvent = rawEvents.getJSONObject(j);
											
											TrafficEvent trafficEvent = new TrafficEvent();
											trafficEvent.segmentId = segmentId;
											trafficEvent.mileage = rawEvent.getInt("Mileage");
											trafficEvent.roadName  = roadName;
											trafficEvent.direction = lanes;
											trafficEvent.type = rawEvent.getString("Type");
											trafficEvent.updateTime  = rawEvent.getString("UpdateTime");
											trafficEvent.description = rawEvent.getString("Description");
											trafficEvent.lon = rawEvent.getDouble("Lon");
											trafficEvent.lat = rawEvent.getDouble("Lat");
											
											if (this.filter.hasType(trafficEvent.type) == true)
											{
												this.events.add(trafficEvent);
											}
											
											String logText = "Incident:" + trafficEvent;
										}
									}
								}
							}
						}
					}
					else
					{
						// A non-"00" HttpCode is turned into an IOException, so it reports code 6
						// like a network failure.
						throw new IOException();
					}
				}
				catch (JSONException e)
				{
					// Incidents already collected stay unpublished, because only result 0 hands
					// them to the fragment.
					return 5;
				}
				catch (IOException e)
				{
					return 6;
				}
			}
			else
			{
				result = 4;
			}
			
			return Integer.valueOf(result);
		}
		
		@Override
		public void onPostExecute(Integer result)
		{
			super.finishWithResult((Integer) result);
			
			// Nothing further is touched once the fragment has no fragment manager.
			if (RoadConditionFragment.this.getFragmentManager() == null) return;
			
			switch (this.result)
			{
			case 0:
				// Replaces the fragment's events with this task's list, and the new adapter files
				// them per row.
				RoadConditionFragment.this.events = this.events;
				refreshList();
				break;
	    	case 4:
	    		AlertDialogFragment.Show(RoadConditionFragment.this.getFragmentManager(), R.string.no_connection);
	    		break;
	    	case 5:
	    		AlertDialogFragment.Show(RoadConditionFragment.this.getFragmentManager(), "URL資源錯誤");
	    		break;
	    	case 6:
	    		AlertDialogFragment.Show(RoadConditionFragment.this.getFragmentManager(), "連線逾時");
	    		break;
			}
		}
	}
	
	/**
	 * One row for each consecutive POI pair between start and end.
	 */
	public class SpeedAdapter extends BaseAdapter
	{
		/**
		 * Backgrounds indexed by speed level; index 0 also marks an unknown speed, so info.level
		 * must be 0 to 4.
		 */
		public int[] bgDrawables = {
				R.drawable.bg_roundrect_gray,
				R.drawable.bg_roundrect_lightgreen,
				R.drawable.bg_roundrect_yellow,
				R.drawable.bg_roundrect_orange,
				R.drawable.bg_roundrect_red,			
		};
		
		public LayoutInflater inflater = LayoutInflater.from(getContext());
		public boolean isDownDirection = true;
		
		/**
		 * Reloads the fragment's pois and files each incident under row k when its mileage lies
		 * between pois k and k+1 inclusive. The range is read upward for dir 1 and downward
		 * otherwise; for example, with dir 1 and POIs at 1000 and 5000, an event at 3000 goes to
		 * row 0. Without both ends, pois becomes empty.
		 */
		public SpeedAdapter(int segment, POI start, POI end)
		{
			FMDB db = new FMDB(getContext());
			
			if(start != null && end != null)
			{
				// Compares the tag strings, not the odometers; a start tag that sorts first
				// selects down-direction speeds in getView.
				isDownDirection = start.tag.compareTo(end.tag) < 0;
				
				pois = db.getPOIWithSegment(segment, start.tag, end.tag, false);
				ArrayList<TrafficEvent> ev = events;
				
				if(pois.size() != 0)
				{
					for (int k = 0 ; k < pois.size() - 1 ; k++)
					{
						POI startPoi = pois.get(k);
						POI endPoi = pois.get(k + 1);
						
						ArrayList<TrafficEvent> evs = new ArrayList<>();

						if(startPoi == null || endPoi == null) return;

						for (TrafficEvent event : ev)
						{
							boolean flag;
							if(eventFilter.dir == 1)
								flag = !(event.mileage < startPoi.odometer || event.mileage > endPoi.odometer);
							else
								flag = !(event.mileage > startPoi.odometer || event.mileage < endPoi.odometer);

							if (true == flag)
								evs.add(event);
						}
						eventsBySegment.put(k, evs);
					}
				}
			}
			else
			{
				pois = new ArrayList<POI>();
			}
		}

		@Override
		public int getCount() {
			// For example, 4 POIs give 3 rows, while 0 or 1 POI give none.
			return pois.size() == 0 ? 0 : pois.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			return pois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position , View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView == null)
			{
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.list_item_fm_quick_traffic_condiction, parent, false);
				holder.eventLayout = (LinearLayout) convertView.findViewById(R.id.event_ll);
				holder.nameText = (TextView) convertView.findViewById(R.id.text);
				holder.speedText = (TextView) convertView.findViewById(R.id.speed);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			POI startPoi = pois.get(position);
			POI endPoi = pois.get(position + 1);
			
			ImageView img;
			// Recycled rows keep the previous row's icons, so they are cleared on every bind.
			holder.eventLayout.removeAllViews();
			
			new View(getActivity());
			
			if(eventsBySegment.size() != 0)
			{
				ArrayList<TrafficEvent> evs = eventsBySegment.get(position);
				LinearLayout.LayoutParams lp;
				
				if(evs.size() != 0)
				{
					holder.eventLayout.setVisibility(View.VISIBLE);
					
					// Icons are 40 dp wide with a 5 dp right margin; density 2 gives 80 px and 10
					// px.
					lp = new LinearLayout.LayoutParams((int)(40 * density), LinearLayout.LayoutParams.FILL_PARENT);
					lp.setMargins(0, 0, (int)(5 * density), 0);
					
					for(TrafficEvent ev : evs)
					{
						img = new ImageView(getActivity());
						Integer iconDrawable = RouteIconTable.eventIconByName.get(ev.type);
						// Types with no table entry fall back to the accident icon.
						img.setImageResource(null != iconDrawable ? iconDrawable.intValue() : R.drawable.icon_event_accident);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setLayoutParams(lp);
						holder.eventLayout.addView(img);
					}
				}
			}
			
			holder.nameText.setText(startPoi.name + " - " + endPoi.name);
			RoadLevelHandle.RoadInfo info = null;
			if(roadLevelHandle != null)
			{
				// Speed is looked up by the segment and this row's start odometer.
				if (isDownDirection)
					info = roadLevelHandle.getDownSpeed(segment, startPoi.odometer);
				else
					info = roadLevelHandle.getUpSpeed(segment, startPoi.odometer);
			}
			// A missing reading or a speed of 0 shows a placeholder on the gray background.
			if(info == null || info.value == 0)
			{
				holder.speedText.setText("---km/h");
				holder.speedText.setBackgroundResource(bgDrawables[0]);
			}
			else
			{
				holder.speedText.setText(String.valueOf(info.value) + "km/h");
				holder.speedText.setBackgroundResource(bgDrawables[info.level]);
			}
			
			return convertView;
		}
		
		public final class ViewHolder
		{
			public LinearLayout eventLayout;
			public TextView nameText;
			public TextView speedText;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((App)getActivity().getApplication()).sendScreenView("Road Information");
		
		roadLevelHandle = new RoadLevelHandle(getContext());
		
		Bundle data = getArguments();
		if(data != null)
		{
			FMDB db = new FMDB(getContext());
			
			// Segment 0 from the arguments falls back to the default.
			segment = data.getInt("Segment");
			if(segment == 0)
				segment = 10100;
			startPoi = db.getPOIWithTag(data.getString("StartTag"));
			endPoi = db.getPOIWithTag(data.getString("EndTag"));
			
			// set start POI, end POI and mode first
			eventFilter = new Configure(getContext()).getTrafficEventFilter();
			// Widened before segment and ends are set. The mode stays -1 if either tag finds no
			// POI.
			updateEventFilter();
			
			eventFilter.segment = segment;
			eventFilter.start = startPoi;
			eventFilter.end = endPoi;
			
			if(startPoi != null && endPoi != null)
			{
				if(RouteIconTable.getRouteLanes(segment) == 3)
				{
					if(startPoi.odometer < endPoi.odometer)
					{
						mode = 1;
						eventFilter.dir = 1;
					}
					else
					{
						mode = 3;
						eventFilter.dir = -1;
					}
				}
				else
				{
					if(startPoi.odometer < endPoi.odometer)
					{
						mode = 0;
						eventFilter.dir = 1;
					}
					else
					{
						mode = 2;
						eventFilter.dir = -1;
					}
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// set the header title and inflate the layout
		setTitle(R.string.hw_quicktraffic);
		
		View v = inflater.inflate(R.layout.fm_nh_quicktrafficondition, container, false);
    	
    	density = getResources().getDisplayMetrics().density;
    	
    	// Created here, so refreshList and loadRoadSpeed are only valid after the view exists.
    	eventsBySegment = new HashMap<Integer, ArrayList<TrafficEvent>>();
    	
    	segmentLayout = (LinearLayout)v.findViewById(R.id.dialog_qtc_ll_segment);
    	segmentText = (TextView)v.findViewById(R.id.dialog_qtc_tv_segment);
    	segmentText.setText(RouteIconTable.getRouteName(segment));
    	segmentLayout.setOnClickListener(this);
    	
    	startLayout = (LinearLayout)v.findViewById(R.id.dialog_qtc_ll_start);
    	startText = (TextView)v.findViewById(R.id.dialog_qtc_tv_start);
    	startLayout.setOnClickListener(this);
    	if(startPoi != null) startText.setText(startPoi.name);
    	
    	endLayout = (LinearLayout)v.findViewById(R.id.dialog_qtc_ll_end);
    	endText = (TextView)v.findViewById(R.id.dialog_qtc_tv_end);
    	endLayout.setOnClickListener(this);
    	if(endPoi != null) endText.setText(endPoi.name);
    	
    	changeLayout = (LinearLayout)v.findViewById(R.id.dialog_qtc_ll_change);
    	changeLayout.setOnClickListener(this);
    	
    	listView = (ListView)v.findViewById(R.id.list);
    	listView.setOnItemClickListener(this);
    	
    	// The first build runs before any download, so rows start without incidents.
    	refreshList();
    	
    	listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The download starts only when both ends are set.
				if(startPoi == null || endPoi == null)
					return;
				
				if(currentTask != null)
					currentTask.cancel(true);
				
				currentTask = new RoadSpeedTask(getActivity() , eventFilter);
				currentTask.enabled = false;
				currentTask.execute();
			}
		}, 100);
		
		return v;
	}

	/**
	 * Serializable, and handed in lists to the detail fragment; direction holds the adjusted lane
	 * value from RoadSpeedTask.
	 */
	public static class TrafficEvent implements Serializable
	{
		public double lon = 0.0, lat = 0.0;
		
		public int mileage = 0, segmentId = 0, direction = 0;
		
		public String roadName, type, updateTime, description;
		
		@Override
		public String toString() {
			return new StringBuilder()
				.append("(")
				.append(segmentId)
				.append(",")
				.append(direction)
				.append(") - ")
				.append(type)
				.append(" ")
				.append(description)
				.append(" ")
				.append(updateTime)
				.append(" ")
				.append(roadName)
			.toString();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row position selects both the incident bucket and the POI pair at position and
		// position+1.
		ArrayList<TrafficEvent> events = eventsBySegment.get(position);
		POI startPoi = pois.get(position);
		POI endPoi = pois.get(position + 1);
		
		FM_NH_QTinfo fragment = FM_NH_QTinfo.Instance(mode, segment, startPoi.tag, endPoi.tag, events);
		fragment.actionActivity(getContext(), false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventLogger.getInstance(this.requireContext()).logScreenView("RoadConditionsAndSpeed");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The speed source runs only while the fragment is started, and getView reads from it.
		roadLevelHandle.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		roadLevelHandle.stop();
	}
}
