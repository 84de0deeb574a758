/*
 * Holds static lookup tables filled once by the static initializer when the class loads. Route
 * tables are keyed by integer route id and hold an icon drawable, a display name and a lane count;
 * event tables are keyed by event type name and hold a background drawable, an icon drawable and a
 * hex color string. The getters below read these tables. The icon and background getters
 * substitute a default drawable for a missing key, while the name and lane getters do not. The
 * tables are public and mutable, so any write to them changes what every getter returns
 * afterwards.
 */
package app.etc.sync;

import android.util.SparseArray;

import com.lorrinor.ezetc.R;

import java.util.HashMap;
import java.util.Map;

public class RouteIconTable {

    /**
     * SparseArray maps primitive int keys without boxing them, and its get returns null for an id
     * that was never put.
     */
    public static SparseArray<Integer> iconResByRouteId = new SparseArray<>();
    /**
     * Not every id appears in every route table: 27401 has a name here but no icon or lane entry,
     * so getRouteIcon falls back to the question icon for it and getRouteLanes cannot answer it.
     */
    public static SparseArray<String> routeNameById = new SparseArray<>();
    public static SparseArray<Integer> routeLanesById = new SparseArray<>();
    /**
     * Event keys must match the type string exactly. "出口匝道壅塞" has a background entry only, so it
     * has no color or icon.
     */
    public static Map<String, Integer> eventBackgroundByName = new HashMap<>();
    public static Map<String, Integer> eventIconByName = new HashMap<>();
    /**
     * Colors are kept as "#RRGGBB" strings rather than parsed ints, so callers must parse them
     * before use.
     */
    public static Map<String, String> eventColorByName = new HashMap<>();

    static {
        iconResByRouteId.put(10100, R.drawable.ic_fw_1);
        iconResByRouteId.put(10101, R.drawable.ic_fw_1h);
        iconResByRouteId.put(10200, R.drawable.ic_fw_2);
        iconResByRouteId.put(10300, R.drawable.ic_fw_3);
        iconResByRouteId.put(10301, R.drawable.ic_fw_3a);
        iconResByRouteId.put(10302, R.drawable.ic_fw_3s);
        iconResByRouteId.put(10303, R.drawable.ic_pv_2f);
        iconResByRouteId.put(10400, R.drawable.ic_fw_4);
        iconResByRouteId.put(10500, R.drawable.ic_fw_5);
        iconResByRouteId.put(10600, R.drawable.ic_fw_6);
        iconResByRouteId.put(10800, R.drawable.ic_fw_8);
        iconResByRouteId.put(11000, R.drawable.ic_fw_10);
        iconResByRouteId.put(26100, R.drawable.ic_phw61);
        iconResByRouteId.put(26200, R.drawable.ic_hw_62);
        iconResByRouteId.put(26400, R.drawable.ic_hw_64);
        iconResByRouteId.put(26500, R.drawable.ic_phw65);
        iconResByRouteId.put(26600, R.drawable.ic_hw_66);
        iconResByRouteId.put(26800, R.drawable.ic_hw_68);
        iconResByRouteId.put(27200, R.drawable.ic_hw_72);
        iconResByRouteId.put(27400, R.drawable.ic_hw_74);
        iconResByRouteId.put(27600, R.drawable.ic_hw_76);
        iconResByRouteId.put(27800, R.drawable.ic_hw_78);
        iconResByRouteId.put(28200, R.drawable.ic_hw_82);
        iconResByRouteId.put(28400, R.drawable.ic_hw_84);
        iconResByRouteId.put(28600, R.drawable.ic_hw_86);
        iconResByRouteId.put(28800, R.drawable.ic_hw_88);
        iconResByRouteId.put(30100, R.drawable.ic_hw_1);
        iconResByRouteId.put(30300, R.drawable.ic_hw_3);
        iconResByRouteId.put(30900, R.drawable.ic_hw_9);

        routeNameById.put(10100, "國道1號");
        routeNameById.put(10101, "國道1號 高架段");
        routeNameById.put(10200, "國道2號");

        routeNameById.put(10300, "國道3號");
        routeNameById.put(10301, "國道3號 甲線");
        routeNameById.put(10302, "國道3號 南港線");
        routeNameById.put(10303, "台2己線");

        routeNameById.put(10400, "國道4號");
        routeNameById.put(10500, "國道5號");
        routeNameById.put(10600, "國道6號");
        routeNameById.put(10800, "國道8號");
        routeNameById.put(11000, "國道10號");
        routeNameById.put(26100, "快速公路61線");
        routeNameById.put(26200, "快速公路62線");
        routeNameById.put(26400, "快速公路64線");
        routeNameById.put(26600, "快速公路66線");
        routeNameById.put(26500, "快速公路65線");
        routeNameById.put(26800, "快速公路68線");
        routeNameById.put(27200, "快速公路72線");
        routeNameById.put(27400, "快速公路74線");
        routeNameById.put(27401, "快速公路74號甲");
        routeNameById.put(27600, "快速公路76線");
        routeNameById.put(27800, "快速公路78線");
        routeNameById.put(28200, "快速公路82線");
        routeNameById.put(28400, "快速公路84線");
        routeNameById.put(28600, "快速公路86線");
        routeNameById.put(28800, "快速公路88線");
        routeNameById.put(30100, "快速公路1線");
        routeNameById.put(30300, "快速公路3線");
        routeNameById.put(30900, "快速公路9線");

        routeLanesById.put(10100, 3);
        routeLanesById.put(10101, 3);
        routeLanesById.put(10200, 2);
        routeLanesById.put(10300, 3);
        routeLanesById.put(10301, 2);
        routeLanesById.put(10302, 3);
        routeLanesById.put(10303, 3);
        routeLanesById.put(10400, 2);
        routeLanesById.put(10500, 3);
        routeLanesById.put(10600, 2);
        routeLanesById.put(10800, 2);
        routeLanesById.put(11000, 2);
        routeLanesById.put(26100, 3);
        routeLanesById.put(26200, 2);
        routeLanesById.put(26400, 2);
        routeLanesById.put(26500, 3);
        routeLanesById.put(26600, 2);
        routeLanesById.put(26800, 2);
        routeLanesById.put(27200, 2);
        routeLanesById.put(27400, 2);
        routeLanesById.put(27600, 2);
        routeLanesById.put(27800, 2);
        routeLanesById.put(28200, 2);
        routeLanesById.put(28400, 2);
        routeLanesById.put(28600, 2);
        routeLanesById.put(28800, 2);
        routeLanesById.put(30100, 3);
        routeLanesById.put(30300, 3);
        routeLanesById.put(30900, 3);

        eventBackgroundByName.put("事故", R.drawable.bg_roundrect_red);
        eventBackgroundByName.put("障礙", R.drawable.bg_roundrect_orange);
        eventBackgroundByName.put("壅塞", R.drawable.bg_roundrect_purple);
        eventBackgroundByName.put("出口匝道壅塞", R.drawable.bg_roundrect_purple);
        eventBackgroundByName.put("施工", R.drawable.bg_roundrect_tealish);
        eventBackgroundByName.put("其他", R.drawable.bg_roundrect_green);
        eventBackgroundByName.put("管制", R.drawable.bg_roundrect_crimson);

        eventColorByName.put("施工", "#00C7C7");
        eventColorByName.put("壅塞", "#AF2BDE");
        eventColorByName.put("障礙", "#FA9C07");
        eventColorByName.put("事故", "#FF3737");
        eventColorByName.put("其他", "#C9DB00");
        eventColorByName.put("管制", "#A80043");

        eventIconByName.put("施工", R.drawable.icon_event_construction);
        eventIconByName.put("壅塞", R.drawable.icon_event_jammed);
        eventIconByName.put("障礙", R.drawable.icon_event_obstacle);
        eventIconByName.put("事故", R.drawable.icon_event_accident);
        eventIconByName.put("管制", R.drawable.icon_event_controll);
        eventIconByName.put("其他", R.drawable.icon_event_other);
    }

    /**
     * The boxed Integer is checked for null before unboxing. An id with no entry, such as 27401,
     * returns ic_fw_question instead of throwing.
     */
    public static int getRouteIcon(int routeId) {
        Integer icon = iconResByRouteId.get(routeId);
        return icon == null ? R.drawable.ic_fw_question : icon;
    }

    /**
     * Returns null for an id with no name entry, so callers must handle null before displaying the
     * result.
     */
    public static String getRouteName(int routeId) {
        return routeNameById.get(routeId);
    }

    /**
     * Callers must pass an id present in routeLanesById. For any other id, such as 27401, get
     * yields a null Integer, and unboxing it to int throws NullPointerException.
     */
    public static int getRouteLanes(int routeId) {
        return routeLanesById.get(routeId);
    }

    /**
     * A name found in the map returns its drawable, so "事故" gives the red round rect. Any unmapped
     * name, including null since HashMap accepts a null key in get, gives the green background,
     * which is the same drawable "其他" maps to.
     */
    public static int getEventBackground(String eventTypeName) {
        Integer background = eventBackgroundByName.get(eventTypeName);
        return background == null ? R.drawable.bg_roundrect_green : background;
    }
}
