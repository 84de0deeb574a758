/*
 * Polls two road-data sources on a background thread and keeps per-direction lookup tables that
 * callers query by segment code and position. Each round parses a JSON speed report from
 * Utility.queryRoadSpeed() into RoadInfo lists, then an incident XML feed into EventInfo lists,
 * both keyed by segment code and split into up and down directions. The lists are sorted so the
 * getters can search them: speeds by binary search on fromkm, events by a scan for the first
 * covering range. After each round, and when the thread ends, the listener is called on the main
 * looper. start() begins polling and stop() ends it.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class RoadLevelHandle {
	/**
	 * Default incident feed, used unless the INCIDENT_PROPERTY system property is set.
	 */
	private static final String ROAD_EVENT_URL = "http://tisvcloud.freeway.gov.tw/xml/1min_incident_data_1968.xml";
	/** The setting that points the incident feed elsewhere (the tests and the start: this machine). */
	public static final String INCIDENT_PROPERTY = "ezetc.incident";

	/**
	 * One speed section from the JSON report; fromkm and tokm hold the FromMeter and ToMeter
	 * values, and their order picks the direction list it goes into.
	 */
	public class RoadInfo {
		public String id = null;
		public String section = null;
		public int segment = 0;
		public int fromkm = 0;
		public int tokm = 0;
		public int level = 0;
		public int value = 0;
		/**
		 * Filled from the section's RoadEvent array; stays empty when that field is missing or
		 * null.
		 */
		public ArrayList<RoadEvent> events = new ArrayList<RoadEvent>();

		@Override
		public String toString()
		{
			return id + " " + fromkm + "km ->" + tokm + "km " + section + " speed:" + value;
		}
	}

	/**
	 * One incident from the XML feed: segment is a code from _freewayIdMap, cenetrMile and
	 * rangeMile a center and half-width in milepost units, incType a drawable resource id.
	 */
	public class EventInfo {
		public int segment = 0;
		public int cenetrMile = 0;
		public int rangeMile = 0;
		public String location;
		public int incType = 0;
		public String incName;

		@Override
		public String toString()
		{
			return segment + " " + cenetrMile + "M(R:" + rangeMile+ ") incName:" + incName;
		}
	}
	
	/**
	 * Event attached to a speed section; onUpdateRoadSpeed fills only type, description and
	 * updateTime.
	 */
	public class RoadEvent {
		public double longitude = 0;
		public double latitude = 0;
		public int mileage = 0;
		public String type;
		public String description;
		public String updateTime;

		@Override
		public String toString()
		{
			return "type("+updateTime+"):" + type + " des:" + description;
		}
	}

	
	/**
	 * Five backgrounds, indexed 0 through 4.
	 */
	public static int[] RoadLevelColors = 
		{R.drawable.bg_roundrect_gray,
		 R.drawable.bg_roundrect_green, 
		 R.drawable.bg_roundrect_yellow, 
		 R.drawable.bg_roundrect_orange, 
		 R.drawable.bg_roundrect_red};
	
	/**
	 * Maps the feed's freewayId attribute to the segment code used as the SparseArray key;
	 * incidents with any other freewayId are dropped.
	 */
	private static HashMap<String, Integer> _freewayIdMap;
	private static HashMap<String, Integer> _incTypeMap;
	/**
	 * Maps directionId to the down list (true) or the up list (false); any id not listed puts the
	 * incident in both lists.
	 */
	private static HashMap<String, Boolean> _dirMap;
	/**
	 * Keyed by road name, with codes from the same numbering as _freewayIdMap; some codes here,
	 * such as 10301 and 27401, have no freewayId entry.
	 */
	private static HashMap<String, Integer> _nameSegmentMap = new HashMap<String, Integer>();
	static {
		_nameSegmentMap.put("國道1號", 10100);
		_nameSegmentMap.put("汐五高架", 10101);
		_nameSegmentMap.put("國道2號", 10200);
		_nameSegmentMap.put("國道3號", 10300);
		_nameSegmentMap.put("國3甲", 10301);
		_nameSegmentMap.put("南港連絡道", 10302);
		_nameSegmentMap.put("台2己", 10303);
		_nameSegmentMap.put("國道4號", 10400);
		_nameSegmentMap.put("國道5號", 10500);
		_nameSegmentMap.put("國道6號", 10600);
		_nameSegmentMap.put("國道8號", 10800);
		_nameSegmentMap.put("國道10號", 11000);

		_nameSegmentMap.put("快速公路62號", 26200);
		_nameSegmentMap.put("快速公路64號", 26400);
		_nameSegmentMap.put("快速公路66號", 26600);
		_nameSegmentMap.put("快速公路68號", 26800);
		_nameSegmentMap.put("快速公路72號", 27200);
		_nameSegmentMap.put("快速公路74號", 27400);
		_nameSegmentMap.put("快速公路74號甲", 27401);
		_nameSegmentMap.put("快速公路76號", 27600);
		_nameSegmentMap.put("快速公路78號", 27800);
		_nameSegmentMap.put("快速公路82號", 28200);
		_nameSegmentMap.put("快速公路84號", 28400);
		_nameSegmentMap.put("快速公路86號", 28600);
		_nameSegmentMap.put("快速公路88號", 28800);

		_incTypeMap = new HashMap<String, Integer>();
		_freewayIdMap = new HashMap<String, Integer>();
		_dirMap = new HashMap<String, Boolean>();
		_freewayIdMap.put("1", 10100);
		_freewayIdMap.put("N1H", 10101);
		_freewayIdMap.put("2", 10200);
		_freewayIdMap.put("3", 10300);
		_freewayIdMap.put("N3K", 10303);
		_freewayIdMap.put("4", 10400);
		_freewayIdMap.put("5", 10500);
		_freewayIdMap.put("6", 10600);
		_freewayIdMap.put("8", 10800);
		_freewayIdMap.put("10", 11000);

		_freewayIdMap.put("62", 26200);
		_freewayIdMap.put("64", 26400);
		_freewayIdMap.put("66", 26600);
		_freewayIdMap.put("68", 26800);
		_freewayIdMap.put("72", 27200);
		_freewayIdMap.put("74", 27400);
		_freewayIdMap.put("76", 27600);
		_freewayIdMap.put("78", 27800);
		_freewayIdMap.put("82", 28200);
		_freewayIdMap.put("84", 28400);
		_freewayIdMap.put("86", 28600);
		_freewayIdMap.put("88", 28800);
		
		// true -> down false -> up
		_dirMap.put("1", true);
		_dirMap.put("2", false);
		_dirMap.put("3", true);
		_dirMap.put("4", false);
		
		_incTypeMap.put("施工維護", R.drawable.icon_event_construction);
		_incTypeMap.put("一般事件", R.drawable.icon_event_other);
		_incTypeMap.put("壅塞事件", R.drawable.icon_event_obstacle);
		_incTypeMap.put("交通事故", R.drawable.icon_event_accident);
	}
	
	/**
	 * Published tables keyed by segment code. Each round builds fresh arrays and swaps them in
	 * whole rather than editing these, so a reader sees either the old or the new complete set. Up
	 * lists are sorted by fromkm descending, down lists ascending.
	 */
	private SparseArray<ArrayList<RoadInfo>> _upSpeedArray = new SparseArray<ArrayList<RoadInfo>>();
	private SparseArray<ArrayList<RoadInfo>> _downSpeedArray = new SparseArray<ArrayList<RoadInfo>>();

	/**
	 * Incident tables, with up lists sorted by cenetrMile descending and down lists ascending.
	 */
	private SparseArray<ArrayList<EventInfo>> _upEventArray = new SparseArray<ArrayList<EventInfo>>();
	private SparseArray<ArrayList<EventInfo>> _downEventArray = new SparseArray<ArrayList<EventInfo>>();
	
	private RoadLevelThread _thread = null;
	private OnRoadLevelHandleReadyListener _listener;
	private Handler _handler = null;

	public RoadLevelHandle(Context context)
	{
		// Bound to the main looper so listener callbacks run on the UI thread.
		_handler = new Handler(context.getMainLooper());
	}
	
	public interface OnRoadLevelHandleReadyListener {
		public void onUpdate();
	}

	/**
	 * The constructor is private, so start() is the only way a polling thread is created.
	 */
	public class RoadLevelThread extends Thread {
		private Map<String, RoadInfo> _roadMap = null;
		private boolean _isReady = false;
		private boolean _run = true;

		private RoadLevelThread() {}
		
		/**
		 * Clearing _run ends the loop at its next check; the interrupt makes a pending or later
		 * sleep throw at once instead of waiting out five minutes.
		 */
		public void close()
		{
			_run = false;			
			this.interrupt();
		}

		/**
		 * Becomes true after the first round ends, even a failed one, so it does not mean data was
		 * loaded.
		 */
		public boolean isReady() { return _isReady; }

		private void onUpdateRoadEvent() throws DocumentException, IOException
		{
			URL url = new URL(System.getProperty(INCIDENT_PROPERTY, ROAD_EVENT_URL));
			HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			// Reading XMl
			SAXReader reader = new SAXReader();
			// Do not resolve external entities from the downloaded document
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.getMessage();
			}
			Document doc = reader.read(connection.getInputStream());
			Element rootXML = doc.getRootElement();

			SparseArray<ArrayList<EventInfo>> updateUpEventArray = new SparseArray<ArrayList<EventInfo>>();
			SparseArray<ArrayList<EventInfo>> updateDownEventArray = new SparseArray<ArrayList<EventInfo>>();
			
			Element dataXML = rootXML.element("onemin_incident_data");
			List<Element> childrenList = dataXML.elements();
			for(Element node : childrenList) {
				// Each child of onemin_incident_data is expected to hold an incident element;
				// entries whose freewayId is not in _freewayIdMap are skipped.
				Element eventNode = node.element("incident");
				String freewayId = eventNode.attributeValue("freewayId");
				Integer segment = _freewayIdMap.get(freewayId);
				if (segment == null) continue; 
				
				EventInfo event = new EventInfo();
				
				event.segment = segment;
				int from_milepost = Integer.valueOf(eventNode.attributeValue("from_milepost"));
				int to_milepost = Integer.valueOf(eventNode.attributeValue("to_milepost"));
				
				// From 1000 to 1400 gives center 1200 and range 200; from 1000 to 1020 gives
				// center 1010 and range 10, raised to the floor of 50 so even short incidents
				// match positions within 49 of the center.
				event.cenetrMile = (from_milepost + to_milepost)/2;
				event.rangeMile = Math.abs(event.cenetrMile - from_milepost);
				if (event.rangeMile < 50) 
					event.rangeMile = 50;
				event.location = eventNode.attributeValue("inc_location");  
				event.incName = eventNode.attributeValue("inc_name");
				
				// Unknown type names fall back to icon_event_other.
				Integer incType = _incTypeMap.get(eventNode.attributeValue("inc_type_name"));
				if (incType != null) 
					event.incType = incType;
				else
					event.incType = R.drawable.icon_event_other;
				
				Boolean dir = _dirMap.get(eventNode.attributeValue("directionId"));
				// With no known direction the same EventInfo object is added to both the up and
				// down lists.
				if (dir == null) {
					ArrayList<EventInfo> eventArray = updateUpEventArray.get(segment); 
					if (eventArray == null) {
						eventArray = new ArrayList<EventInfo>();
						updateUpEventArray.put(segment, eventArray);
					}
					eventArray.add(event);
					eventArray = updateDownEventArray.get(segment); 
					if (eventArray == null) {
						eventArray = new ArrayList<EventInfo>();
						updateDownEventArray.put(segment, eventArray);
					}
					eventArray.add(event);
				} else if (dir) {
					ArrayList<EventInfo> eventArray = updateDownEventArray.get(segment); 
					if (eventArray == null) {
						eventArray = new ArrayList<EventInfo>();
						updateDownEventArray.put(segment, eventArray);
					}
					eventArray.add(event);
				} else {
					ArrayList<EventInfo> eventArray = updateUpEventArray.get(segment); 
					if (eventArray == null) {
						eventArray = new ArrayList<EventInfo>();
						updateUpEventArray.put(segment, eventArray);
					}
					eventArray.add(event);
				} 
			}
						
			// Up lists are sorted by center descending, the order in which getUpEvent scans them.
			Comparator<EventInfo> updateUpComp = new Comparator<EventInfo>() {
				@Override
				public int compare(EventInfo lhs, EventInfo rhs) {
					if (lhs.cenetrMile > rhs.cenetrMile)
						return -1;
					else
						return 1;
				}
			};
			for (int i = 0; i < updateUpEventArray.size(); i++) {
				int key = updateUpEventArray.keyAt(i);
				ArrayList<EventInfo> eventArray = updateUpEventArray.get(key);
				Collections.sort(eventArray, updateUpComp);
			}
			
			Comparator<EventInfo> updateDownComp = new Comparator<EventInfo>() {
				@Override
				public int compare(EventInfo lhs, EventInfo rhs) {
					if (lhs.cenetrMile < rhs.cenetrMile)
						return -1;
					else
						return 1;
				}
			};
			
			for (int i = 0; i < updateDownEventArray.size(); i++) {
				int key = updateDownEventArray.keyAt(i);
				ArrayList<EventInfo> eventArray = updateDownEventArray.get(key);
				Collections.sort(eventArray, updateDownComp); 
			}
			
			// The new tables are published only after the whole feed parses and sorts, so a
			// failure leaves the previous round's incidents in place.
			synchronized (this) {
				_upEventArray = updateUpEventArray;
				_downEventArray = updateDownEventArray;
			}
		}
		
		private void onUpdateRoadSpeed() throws IOException, JSONException
		{
			// Reading RoadSpeed
			JSONObject infoJson = new JSONObject(Utility.queryRoadSpeed());

			// getString throws JSONException when HttpCode is missing, which also ends the round.
			String HttpCode = infoJson.getString("HttpCode");
			// Any HttpCode other than "00" is raised as an IOException, which ends that polling
			// round.
			if (!"00".equals(HttpCode)) {
				// error
				throw new IOException();
			}

			SparseArray<ArrayList<RoadInfo>> updateUpSpeedArray = new SparseArray<ArrayList<RoadInfo>>();
			SparseArray<ArrayList<RoadInfo>> updateDownSpeedArray = new SparseArray<ArrayList<RoadInfo>>();
			
			JSONArray roadSpeedArray = infoJson.getJSONArray("RoadSpeed");
			for(int i = 0; i < roadSpeedArray.length(); ++i) {
				JSONObject roadJson = roadSpeedArray.getJSONObject(i);
				RoadInfo info = new RoadInfo();
				info.section = roadJson.getString("Roadsection");
				info.segment = roadJson.getInt("SegmentId");
				info.fromkm = roadJson.getInt("FromMeter");
				info.tokm = roadJson.getInt("ToMeter");
				info.value = roadJson.getInt("Value");
				info.level = roadJson.getInt("Level");

				ArrayList<RoadInfo> infoArray;
				// Decreasing meters mean the up direction: FromMeter 5000 and ToMeter 3000 go to
				// the up list; equal or increasing values go to the down list.
				if (info.fromkm > info.tokm) {
					infoArray = updateUpSpeedArray.get(info.segment);
					if (infoArray == null) {
						infoArray = new ArrayList<RoadInfo>();
						updateUpSpeedArray.put(info.segment, infoArray);
					}
				}
				else {
					infoArray = updateDownSpeedArray.get(info.segment);
					if (infoArray == null) {
						infoArray = new ArrayList<RoadInfo>();
						updateDownSpeedArray.put(info.segment, infoArray);
					}
				}
				
				if (!roadJson.isNull("RoadEvent")) {
					JSONArray eventJsonArray = roadJson.getJSONArray("RoadEvent");
					for(int y = 0; y < eventJsonArray.length(); ++y) {
						JSONObject eventJson = eventJsonArray.getJSONObject(y);
	
						RoadEvent event = new RoadEvent();
						event.type = eventJson.getString("Type");
						event.description = eventJson.getString("Description");
						event.updateTime = eventJson.getString("UpdateTime");
						info.events.add(event);
						
						String message = "Event:"+event;
					}
				}
				infoArray.add(info);
			}
			
			// Descending order on up lists is what getUpSpeed's reversed binary search relies on.
			Comparator<RoadInfo> updateUpComp = new Comparator<RoadInfo>() {
				@Override
				public int compare(RoadInfo lhs, RoadInfo rhs) {
					if (lhs.fromkm > rhs.fromkm)
						return -1;
					else
						return 1;
				}
			};
			for (int i = 0; i < updateUpSpeedArray.size(); i++) {
				int key = updateUpSpeedArray.keyAt(i);
				ArrayList<RoadInfo> roadArray = updateUpSpeedArray.get(key);
				Collections.sort(roadArray, updateUpComp);
			}
			
			Comparator<RoadInfo> updateDownComp = new Comparator<RoadInfo>() {
				@Override
				public int compare(RoadInfo lhs, RoadInfo rhs) {
					if (lhs.fromkm < rhs.fromkm)
						return -1;
					else
						return 1;
				}
			};
			
			for (int i = 0; i < updateDownSpeedArray.size(); i++) {
				int key = updateDownSpeedArray.keyAt(i);
				ArrayList<RoadInfo> roadArray = updateDownSpeedArray.get(key);
				Collections.sort(roadArray, updateDownComp); 
			}
			
			// Swapped in only after every section parsed, so a JSON error keeps the previous
			// speeds.
			synchronized (this) {
				_upSpeedArray = updateUpSpeedArray;
				_downSpeedArray = updateDownSpeedArray;
			}
		}		
		
		@Override
		public void run() {
			// A failed round is logged and polling goes on after the usual wait. Only close() ends
			// the loop.
			try {
				// Making HTTP request multiple times 
				while (_run) {
					// Speeds are fetched before incidents, so an exception from the speed step
					// skips the incident fetch for that round and the old incident tables remain.
					try {
						onUpdateRoadSpeed();
						onUpdateRoadEvent();
					} catch (JSONException e) {
						Log.w("RoadLevelHandle", "Road data update failed", e);
					} catch (DocumentException e) {
						Log.w("RoadLevelHandle", "Road data update failed", e);
					} catch (IOException e) {
						Log.w("RoadLevelHandle", "Road data update failed", e);
					}
					_isReady = true;
					// Posted to the main looper; the listener is checked again inside the Runnable
					// because stop() may clear it between posting and running.
					if (_listener != null) _handler.post(new Runnable () { @Override public void run() { if (_listener != null) _listener.onUpdate(); } });
			        // An interrupt from close() lands here and leaves the loop through the catch
			        // below.
			        Thread.sleep(1000*60*5); // 5 min
				}
			} catch (InterruptedException e) {
				e.getMessage();
			} finally {
				// Runs on any exit from the loop; when the thread ends through stop(), _listener
				// is already null, so no final callback is posted.
				_isReady = true;
				if (_listener != null) _handler.post(new Runnable () { @Override public void run() { if (_listener != null) _listener.onUpdate(); } });
			}
		}
	}

	/**
	 * Scans the down list in ascending center order and returns the first incident whose range
	 * strictly covers fromkm, or null. With center 1200 and range 200, fromkm 1100 matches
	 * (distance 100) but 1400 does not (distance 200 is not less than 200).
	 */
	public EventInfo getDownEvent(int segment, int fromkm)
	{
		synchronized (RoadLevelHandle.this) {
			ArrayList<EventInfo> array = _downEventArray.get(segment); 
			if (array != null) {
				for (EventInfo e : array) {
					int dis = Math.abs(e.cenetrMile - fromkm);
					if (e.rangeMile > dis)
						return e;
				}
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Same rule on the up list, scanned in descending center order, so overlapping incidents
	 * resolve to the one with the highest center.
	 */
	public EventInfo getUpEvent(int segment, int fromkm)
	{
		synchronized (RoadLevelHandle.this) {
			ArrayList<EventInfo> array = _upEventArray.get(segment); 
			if (array != null) {
				for (EventInfo e : array) {
					int dis = Math.abs(e.cenetrMile - fromkm);
					if (e.rangeMile > dis)
						return e;
				}
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Binary search over fromkm ascending for the section containing fromkm. With starts 0, 1000,
	 * 2000 and fromkm 1500: mid 1 gives low 2, mid 2 gives high 1, the loop ends and low - 1 picks
	 * the section starting at 1000.
	 */
	public RoadInfo getDownSpeed(int segment, int fromkm)
	{
		synchronized (RoadLevelHandle.this) {
			ArrayList<RoadInfo> roadInfoArray = _downSpeedArray.get(segment);
			if (roadInfoArray != null) {
				int low = 0;
				int high = roadInfoArray.size() -1;
				while (low <= high) {
					int mid = (low + high) / 2;
					RoadInfo info = roadInfoArray.get(mid);
					if(info.fromkm == fromkm) {
						return info;
					} else if(info.fromkm > fromkm){
						high = mid - 1;
					} else {
						low = mid + 1;
					}
				}
				// high drops below zero only when every section starts after fromkm; the first
				// section is then returned. Otherwise low - 1 is the last section starting at or
				// before fromkm, so a position past the end gets the last section.
				if (high < 0) 
					return roadInfoArray.get(0);
				return roadInfoArray.get(low - 1);
			} else {
				// An unknown segment gets a blank RoadInfo with level and value 0, never null.
				RoadInfo info = new RoadInfo();
				return info;
			}
		}
	}
	
	/**
	 * Mirror of getDownSpeed for lists sorted descending. With starts 2000, 1000, 0 and fromkm
	 * 1500: mid 1 gives high 0, mid 0 gives low 1, and low - 1 picks the section starting at 2000,
	 * which runs down past 1500.
	 */
	public RoadInfo getUpSpeed(int segment, int fromkm)
	{
		synchronized (RoadLevelHandle.this) {
			ArrayList<RoadInfo> roadInfoArray = _upSpeedArray.get(segment);
			if (roadInfoArray != null) {
				int low = 0;
				int high = roadInfoArray.size() -1;
				while (low <= high) {
					int mid = (low + high) / 2;
					RoadInfo info = roadInfoArray.get(mid);
					if(info.fromkm == fromkm) {
						return info;
					} else if(info.fromkm < fromkm){
						high = mid - 1;
					} else {
						low = mid + 1;
					}
				}
				if (high < 0) 
					return roadInfoArray.get(0);
				return roadInfoArray.get(low - 1);
			} else {
				RoadInfo info = new RoadInfo();
				return info;
			}
		}
	}
	
	public boolean isReady()
	{
		// Read once into a local because stop() can set _thread to null between the check and the
		// call.
		RoadLevelThread thread = _thread;
		if (thread == null) return false;
		return thread.isReady();
	}

	/**
	 * The polling thread reads _listener at each post, so it can be set before or after start().
	 */
	public void setOnRoadLevelHandleReadyListener(OnRoadLevelHandleReadyListener listener) { _listener = listener; }

	/**
	 * Does nothing while a thread is running; after stop() a fresh thread is created.
	 */
	public void start()
	{
		synchronized (RoadLevelHandle.this) {
			if (_thread == null) {
				_thread = new RoadLevelThread();
				_thread.start();
			}
		}
	}

	public void stop()
	{
		// Cleared before closing so callbacks already queued and the thread's final post do not
		// reach the old listener.
		_listener = null;
		synchronized (RoadLevelHandle.this) {
			if (_thread != null)
				_thread.close();
			// Dropping the reference makes isReady() return false and lets start() create a new
			// thread.
			_thread = null;
		}		
	}
}
