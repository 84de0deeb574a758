/*
 * Parses a JSON payload into areas and attractions. The outer constructor turns each key of the
 * "Area" object into an Area holding that key's list of names. It then builds one Attraction per
 * entry of "Attractions", and each loads and sorts its "Featured" articles. filterAttractions
 * later selects attractions by spot value and camera flag and orders them by their Sorting text. A
 * parse failure is printed and stops loading, keeping whatever was added before it.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.screens.parkingmap.ParkingSpot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionData implements Serializable {
    /**
     * One featured article of an attraction; sorting stays text and is parsed only when
     * ArticleSortComparator orders the list.
     */
    public class Article implements Serializable {
        public String url;
        public String title;
        public String imageUrl;
        public String sorting;
        public String name;
    }

    /**
     * An attraction as a map spot with its JSON fields kept as text; the outer constructor parses
     * latitude2 and longitude2 into the inherited latitude and longitude.
     */
    public class Attraction extends ParkingSpot implements Serializable {
        public String city;
        public String section;
        public String spot;
        public String type;
        public String classify;
        public String address;
        public String intro;
        public String popularText;
        public String popularImg;
        public String mapImgUrl;
        public String url;
        public String channelId;
        public String liveCamera;
        public String latitude2;
        public String longitude2;
        public String sorting;
        /**
         * Transient, so it is not serialized and is null after deserialization; articles keeps the
         * parsed content.
         */
        public transient JSONArray featured;
        public List<Article> articles = new ArrayList<>();

        public Attraction() {
            // Fixed values go to ParkingSpot; the outer constructor assigns the real coordinates
            // after parsing.
            super(3, 0, 0, "");
        }

        /**
         * Text that does not parse gives 0, e.g. "abc" yields 0 while "25.03" yields 25.03.
         */
        public double getLatitude() {
            double l = 0;
            try {
                l = Double.parseDouble(latitude2);
            } catch (NumberFormatException e) {
            }
            return l;
        }

        public double getLongitude() {
            double l = 0;
            try {
                l = Double.parseDouble(longitude2);
            } catch (NumberFormatException e) {
            }
            return l;
        }

        /**
         * Appends one Article per entry of featured, then sorts all articles ascending by Sorting;
         * a second call appends to the existing list rather than replacing it.
         */
        public void loadArticles(JSONArray featured) {
            this.featured = featured;
            if (this.featured.length() == 0)
                return;
            try {
                for (int i = 0; i < this.featured.length(); i++) {
                    Article article = new Article();
                    // The value is discarded, but getString throws JSONException when the key is
                    // missing. That ends the loop and skips the sort, keeping the articles already
                    // added.
                    this.featured.getJSONObject(i).getString("ArticleID");
                    article.title = this.featured.getJSONObject(i).getString("ArticleTitle");
                    article.imageUrl = this.featured.getJSONObject(i).getString("ArticleImage");
                    article.url = this.featured.getJSONObject(i).getString("ArticleURL");
                    article.sorting = this.featured.getJSONObject(i).getString("Sorting");
                    this.featured.getJSONObject(i).getString("SpotID");
                    this.featured.getJSONObject(i).getString("Spot");
                    article.name = this.featured.getJSONObject(i).getString("Name");
                    articles.add(article);
                }
                Collections.sort(articles, new ArticleSortComparator(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Area implements Serializable {
        public transient JSONObject json;
        public String name;
        public List<String> areaNames = new ArrayList<>();

        /**
         * Reads the array stored under this area's own name in the shared Area object; a missing
         * or non-array value leaves areaNames empty.
         */
        public Area(String name, JSONObject json) {
            this.name = name;
            this.json = json;
            try {
                areaNames.clear();
                JSONArray a = this.json.optJSONArray(this.name);
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        String b = a.getString(i);
                        areaNames.add(b);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Area> areas = new ArrayList<>();
    public List<Attraction> attractions = new ArrayList<>();

    /**
     * Static shared slot, null until other code assigns it.
     */
    public static AttractionData current = null;

    public AttractionData(JSONObject json) {
        List<String> areaNames = new ArrayList<>();
        areas.clear();
        attractions.clear();

        try {
            // A missing "Area" object gives null here, so keys() throws NullPointerException,
            // which is caught below and leaves both lists empty.
            JSONObject area_json = json.optJSONObject("Area");
            Iterator<String> iter = area_json.keys();
            while (iter.hasNext()) {
                String a = iter.next();
                areaNames.add(a);
            }
            JSONArray default_spot = new JSONArray();
            default_spot.put("全台精選景點");
            for (String area_name : areaNames) {
                Area area = new Area(area_name, area_json);
                areas.add(area);
            }

            JSONArray attraction_array = json.optJSONArray("Attractions");
            int spot_count = attraction_array.length();
            for (int i = 0; i < spot_count; i++) {
                Attraction spot = new Attraction();
                spot.latitude2 = attraction_array.getJSONObject(i).getString("Latitude");
                spot.longitude2 = attraction_array.getJSONObject(i).getString("Longitude");
                spot.spotName = attraction_array.getJSONObject(i).getString("Name");
                // Read only to require the key; a missing ID throws JSONException and stops
                // loading the later attractions.
                attraction_array.getJSONObject(i).getString("ID");
                spot.classify = attraction_array.getJSONObject(i).getString("classify");
                // optString falls back to "" when "spot" is absent, so such an attraction never
                // matches a non-empty filter.
                spot.spot = attraction_array.getJSONObject(i).optString("spot", "");
                spot.city = attraction_array.getJSONObject(i).getString("City");
                spot.section = attraction_array.getJSONObject(i).getString("Section");
                spot.address = attraction_array.getJSONObject(i).getString("Address");
                spot.intro = attraction_array.getJSONObject(i).getString("Intro");
                spot.liveCamera = attraction_array.getJSONObject(i).getString("LiveCamera");
                spot.mapImgUrl = attraction_array.getJSONObject(i).getString("MapImgURL");
                attraction_array.getJSONObject(i).optString("Popular", "");
                spot.popularText = attraction_array.getJSONObject(i).getString("PopularText");
                spot.popularImg = attraction_array.getJSONObject(i).getString("PopularImg");
                spot.sorting = attraction_array.getJSONObject(i).getString("Sorting");
                spot.type = attraction_array.getJSONObject(i).getString("Type");
                spot.channelId = attraction_array.getJSONObject(i).getString("channelID");
                spot.url = attraction_array.getJSONObject(i).getString("URL");
                // A missing "Featured" array throws here, so this attraction is never added.
                spot.loadArticles(attraction_array.getJSONObject(i).getJSONArray("Featured"));
                // Coordinate text that does not parse becomes 0 here instead of stopping the load.
                spot.latitude = spot.getLatitude();
                spot.longitude = spot.getLongitude();
                attractions.add(spot);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /** The index of the area with this name in areas, or -1. */
    public int findAreaIndex(String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    /** The index of areaName among the names of that area, or -1. */
    public int findAreaNameIndex(String name, String areaName) {
        // E.g. area "North" with names [A, B]: findAreaNameIndex("North", "B") gives 1, and an
        // unknown area gives -1.
        int area = findAreaIndex(name);
        return area < 0 ? -1 : areas.get(area).areaNames.indexOf(areaName);
    }

    /**
     * Returns a new list of attractions whose spot equals area_name ignoring case and whose
     * liveCamera is "1" or "2", sorted ascending by Sorting; null or empty input gives an empty
     * list.
     */
    public List<Attraction> filterAttractions(String area_name) {
        List<Attraction> isAttractions = new ArrayList<>();
        if (area_name == null)
            return isAttractions;
        if (area_name.isEmpty())
            return isAttractions;
        if (attractions.size() == 0)
            return isAttractions;
        for (Attraction spot : attractions) {
            // E.g. "taipei" matches spot "Taipei" with liveCamera "2", but not with liveCamera
            // "0".
            if (area_name.compareToIgnoreCase(spot.spot) == 0 && (spot.liveCamera.compareToIgnoreCase("2") == 0 || spot.liveCamera.compareToIgnoreCase("1") == 0)) {
                isAttractions.add(spot);
            }
        }

        Collections.sort(isAttractions, new AttractionSortComparator(this));

        return isAttractions;
    }
}
