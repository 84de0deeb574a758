/*
 * Holds route filter settings: a direction, a segment number, a set of type strings and optional
 * start and end points, convertible to and from JSON. With no input, the constructor fills a
 * default type set and default endpoints. Parsed input fills only what the JSON holds, leaving
 * missing endpoints null. getStart and getEnd cover that case by returning a fresh default point
 * instead of null.
 */
package app.model;

import com.lorrinor.ezetc.fmdb.POI;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteSettings {
    public int dir, segment;
    /**
     * Never null after construction, so hasType can call contains directly.
     */
    public HashSet<String> types;
    public POI start, end;

    public boolean hasType(String type) {
        return this.types.contains(type);
    }

    /**
     * The Types array follows HashSet iteration order, which is not fixed. Endpoints are written
     * only when non-null, each with its name, its odometer under Milegate, and its tag.
     */
    @Override
    public String toString() {
        JSONObject jsonRoot = new JSONObject();
        try {
            JSONArray jsonTypes = new JSONArray();
            for (String type : this.types) {
                jsonTypes.put(type);
            }

            jsonRoot.put("Types", jsonTypes);
            jsonRoot.put("Dir", this.dir);
            jsonRoot.put("Segment", this.segment);
            if (this.start != null) {
                JSONObject jsonStart = new JSONObject();
                jsonStart.put("Name", this.start.name);
                jsonStart.put("Milegate", this.start.odometer);
                jsonStart.put("Tag", this.start.tag);
                jsonRoot.put("Start", jsonStart);
            }
            if (this.end != null) {
                JSONObject jsonEnd = new JSONObject();
                jsonEnd.put("Name", this.end.name);
                jsonEnd.put("Milegate", this.end.odometer);
                jsonEnd.put("Tag", this.end.tag);
                jsonRoot.put("End", jsonEnd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonRoot.toString();
        return jsonRoot.toString();
    }

    /**
     * dir and segment get defaults before anything else, so they keep a value even when the JSON
     * is incomplete.
     */
    public RouteSettings(String JsonString) {
        this.dir = 0;
        this.segment = 10100;
        this.types = new HashSet<String>();
        if (JsonString == null) {
            this.types.add("事故");
            this.types.add("障礙");
            this.types.add("壅塞");
            this.types.add("施工");
            this.types.add("其他");
            this.start = new POI();
            this.start.odometer = 0;
            this.start.name = "基隆端";
            this.start.tag = "101000010";
            this.end = new POI();
            this.end.odometer = 374000;
            this.end.name = "高雄端(新生路)";
            this.end.tag = "101000920";
            return;
        }
        // Dir, Segment and Types are required; a missing one throws, the error is only printed,
        // and fields not yet read keep their values. For example, with no Types key the set stays
        // empty and both endpoints stay null. The default types are not added here, so an empty
        // Types array yields an empty set.
        try {
            JSONObject jsonRoot = new JSONObject(JsonString);
            this.dir = jsonRoot.getInt("Dir");
            this.segment = jsonRoot.getInt("Segment");
            JSONArray jsonTypes = jsonRoot.getJSONArray("Types");
            for (int i = 0; i < jsonTypes.length(); ++i) {
                this.types.add(jsonTypes.getString(i));
            }
            if (jsonRoot.has("Start")) {
                JSONObject jsonStart = jsonRoot.getJSONObject("Start");
                this.start = new POI();
                this.start.name = jsonStart.getString("Name");
                this.start.odometer = jsonStart.getInt("Milegate");
                this.start.tag = jsonStart.getString("Tag");
            }
            if (jsonRoot.has("End")) {
                JSONObject jsonEnd = jsonRoot.getJSONObject("End");
                this.end = new POI();
                this.end.name = jsonEnd.getString("Name");
                this.end.odometer = jsonEnd.getInt("Milegate");
                this.end.tag = jsonEnd.getString("Tag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When start is null, each call builds a new default point, so changes to the returned object
     * are not kept in these settings.
     */
    public POI getStart() {
        if (this.start == null) {
            POI newStart = new POI();
            newStart.odometer = 0;
            newStart.name = "基隆端";
            newStart.tag = "101000010";
            return newStart;
        }
        return this.start;
    }

    /**
     * Works like getStart, using the default end point.
     */
    public POI getEnd() {
        if (this.end == null) {
            POI newEnd = new POI();
            newEnd.odometer = 374000;
            newEnd.name = "高雄端(新生路)";
            newEnd.tag = "101000920";
            return newEnd;
        }
        return this.end;
    }
}
