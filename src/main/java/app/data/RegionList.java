/*
 * Parses a JSON object's City and Area arrays into CityEntry and AreaEntry lists, keeping array
 * order. Both arrays must be present: optJSONArray returns null for a missing key, and calling
 * length() on that throws. findCityName maps a city's display name to its DataId. The static
 * instance field is not set here.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionList {
    public static RegionList instance = null;

    /**
     * An inner, non-static class, so each entry needs an enclosing RegionList. Id and Name fall
     * back to empty strings when absent, while dataId stays null.
     */
    public class CityEntry {
        public String id;
        public String name;
        public String dataId;

        public CityEntry(JSONObject json) {
            id = json.optString("Id");
            name = json.optString("Name");
            dataId = json.optString("DataId", null);
        }
    }

    public class AreaEntry {
        public String cityId;
        public String areaId;
        public String name;

        public AreaEntry(JSONObject json) {
            cityId = json.optString("CityId");
            areaId = json.optString("Id");
            name = json.optString("Name");
            String zipCode = json.optString("ZipCode");
            double lat = json.optDouble("Lat");
            double lng = json.optDouble("Lng");
        }
    }

    public List<CityEntry> cities = new ArrayList<>();
    public List<AreaEntry> areas = new ArrayList<>();

    public RegionList(JSONObject json) {
        JSONArray json2 = json.optJSONArray("City");
        int length = json2.length();
        for (int i = 0; i < length; i++) {
            CityEntry entry = new CityEntry(json2.optJSONObject(i));
            cities.add(entry);
        }
        json2 = json.optJSONArray("Area");
        length = json2.length();
        for (int i = 0; i < length; i++) {
            AreaEntry entry = new AreaEntry(json2.optJSONObject(i));
            areas.add(entry);
        }
    }

    /**
     * Checks cities in list order and returns the dataId of the first exact equals match, which
     * may itself be null. Returns null when no name matches. Names come from optString and are
     * never null, so a null argument matches nothing.
     */
    public String findCityName(String name) {
        for (CityEntry entry : cities) {
            if (entry.name.equals(name))
                return entry.dataId;
        }
        return null;
    }
}
