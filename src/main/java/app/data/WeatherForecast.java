/*
 * Builds a forecast for one location from a JSON response and works out what to show now. It finds
 * the first rain chance, temperature and weather text whose slot covers the current time, plus the
 * matching icon, view and home background drawables. The constructor turns each time entry of the
 * PoP12h, Wx and T elements into an inner slot object. Each slot constructor writes to the
 * enclosing forecast's first* fields only while they are still empty, so the earliest current slot
 * wins. buildItems then pairs the three slot lists by index, and fromJson replaces the static
 * instance.
 */
package app.data;

import android.text.format.DateFormat;

import com.lorrinor.ezetc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast {
    public class WeatherSlot {
        public String code = "";
        public int iconRes = -1;
        public String startTime;
        public String endTime;
        /**
         * The value of elementValue[0] is read and discarded; code comes from elementValue[1] and
         * selects a day icon through mapDayIcon. The rest of the constructor runs only for a
         * current slot, and it fills the forecast's text, icon, view and background.
         */
        public WeatherSlot(JSONObject json) {
            startTime = json.optString("startTime");
            endTime = json.optString("endTime");
            try {
                JSONArray json2 = json.getJSONArray("elementValue");
                if (json2.length() > 0) {
                    json2.getJSONObject(0).optString("value", "");
                    // getJSONObject(1) throws when the array holds one element. The catch then
                    // leaves code empty and iconRes at -1, and the checks below still run.
                    JSONObject json4 = json2.getJSONObject(1);
                    code = json4.optString("value", "");
                    iconRes = mapDayIcon(WeatherForecast.this, this.code);
                }
            } catch (JSONException json22) {
                json22.printStackTrace();
            }
            // skip if already have weather text
            if (!firstWeatherText.isEmpty()) return;
            // A slot that does not cover the current time, as judged by isInTimeRange, leaves
            // every shared field untouched.
            if (!WeatherForecast.isInTimeRange(WeatherForecast.this, startTime, endTime)) return;

            String weather = "";
            String code = this.code;
            // The five groups are checked in order, and each match overwrites the text. In the
            // declared arrays no code appears twice, so at most one group sets it. A code found in
            // no array, such as 40, leaves the text empty. So does an empty or non-numeric code,
            // which throws NumberFormatException.
            try {
                int codeInt = Integer.valueOf(code);
                for (int temp: sunnyCodes) {
                    if (temp == codeInt) {
                        weather = "晴時有雲";
                        break;
                    }
                }
                for (int temp: cloudyCodes) {
                    if (temp == codeInt) {
                        weather = "多雲時陰";
                        break;
                    }
                }
                for (int temp: rainyCodes) {
                    if (temp == codeInt) {
                        weather = "多雲陣雨";
                        break;
                    }
                }
                for (int temp: thunderCodes) {
                    if (temp == codeInt) {
                        weather = "多雲雷陣雨";
                        break;
                    }
                }
                for (int temp: rainSunCodes) {
                    if (temp == codeInt) {
                        weather = "晴午後短暫雨";
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // An empty result leaves firstWeatherText empty. A later current slot then passes the
            // guard again and overwrites the icon, view and background set below.
            firstWeatherText = weather;

            String startTime = this.startTime;

            String code1 = this.code;
            // This default is kept for codes found in no group or not parsable. Sunny and rain-sun
            // codes choose day or night art from isDaytime on the slot start; the other groups
            // always use day art.
            int iconRes = R.drawable.ic_weather_default;
            try {
                int codeInt = Integer.valueOf(code1);
                for (int temp: sunnyCodes) {
                    if (temp == codeInt) {
                        iconRes = isDaytime(startTime) ? R.drawable.ic_sunny_day : R.drawable.ic_sunny_night;
                        break;
                    }
                }
                for (int temp: cloudyCodes) {
                    if (temp == codeInt) {
                        iconRes = R.drawable.ic_cloudy_day;
                        break;
                    }
                }
                for (int temp: rainyCodes) {
                    if (temp == codeInt) {
                        iconRes = R.drawable.ic_rainy_day;
                        break;
                    }
                }
                for (int temp: thunderCodes) {
                    if (temp == codeInt) {
                        iconRes = R.drawable.ic_thunder_day;
                        break;
                    }
                }
                for (int temp: rainSunCodes) {
                    if (temp == codeInt) {
                        iconRes = isDaytime(startTime) ? R.drawable.ic_rain_sun_day : R.drawable.ic_rain_sun_night;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            weatherIconRes = iconRes;

            String code3 = this.code;

            // -1 means there is no view drawable for a code outside every group.
            int viewRes = -1;
            try {
                int codeInt = Integer.valueOf(code3);
                for (int temp: sunnyCodes) {
                    if (temp == codeInt) {
                        viewRes = R.drawable.ic_sunny_view;
                        break;
                    }
                }
                for (int temp: cloudyCodes) {
                    if (temp == codeInt) {
                        viewRes = R.drawable.ic_cloudy_view;
                        break;
                    }
                }
                for (int temp: rainyCodes) {
                    if (temp == codeInt) {
                        viewRes = R.drawable.ic_rainy_view;
                        break;
                    }
                }
                for (int temp: thunderCodes) {
                    if (temp == codeInt) {
                        viewRes = R.drawable.ic_thunder_view;
                        break;
                    }
                }
                for (int temp: rainSunCodes) {
                    if (temp == codeInt) {
                        viewRes = R.drawable.ic_rain_sun_view;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            weatherViewRes = viewRes;

            String startTime2 = this.startTime;
            String code2 = this.code;
            // The plain home background is the default. Rain-sun codes use one background both day
            // and night; the other groups switch on isDaytime.
            int backgroundRes = R.drawable.bg_new_home;
            try {
                int codeInt = Integer.valueOf(code2);
                for (int temp: sunnyCodes) {
                    if (temp == codeInt) {
                        backgroundRes = isDaytime(startTime2) ? R.drawable.bg_home_sunny : R.drawable.bg_home_sunny_night;
                        break;
                    }
                }
                for (int temp: cloudyCodes) {
                    if (temp == codeInt) {
                        backgroundRes = isDaytime(startTime2) ? R.drawable.bg_home_cloudy : R.drawable.bg_home_cloudy_night;
                        break;
                    }
                }
                for (int temp: rainyCodes) {
                    if (temp == codeInt) {
                        backgroundRes = isDaytime(startTime2) ? R.drawable.bg_home_rainy : R.drawable.bg_home_rainy_night;
                        break;
                    }
                }
                for (int temp: thunderCodes) {
                    if (temp == codeInt) {
                        backgroundRes = isDaytime(startTime2) ? R.drawable.bg_home_thunder : R.drawable.bg_home_thunder_night;
                        break;
                    }
                }
                for (int temp: rainSunCodes) {
                    if (temp == codeInt) {
                        backgroundRes = R.drawable.bg_home_rain_sun;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            homeBackgroundRes = backgroundRes;
        }
    }
    public class RainChanceSlot {
        public String value = "";
        public String startTime;
        public String endTime;
        /**
         * Blank text in the first elementValue becomes "0", so a current slot with a blank chance
         * still fills firstRainChance. A missing elementValue array is caught and leaves value
         * empty.
         */
        public RainChanceSlot(JSONObject json) {
            startTime = json.optString("startTime");
            endTime = json.optString("endTime");
            try {
                JSONArray json2 = json.getJSONArray("elementValue");
                if (json2.length() > 0) {
                    JSONObject json3 = json2.getJSONObject(0);
                    value = json3.optString("value", "");
                    if (value.trim().isEmpty()) value = "0";
                }
            } catch (JSONException json2) {
                json2.printStackTrace();
            }
            // skip if already have rain chance
            if (!firstRainChance.isEmpty()) return;
            if (WeatherForecast.isInTimeRange(WeatherForecast.this, startTime, endTime)) {
                firstRainChance = value;
            }
        }
    }
    public class TemperatureSlot {
        public String value = "";
        public String startTime;
        public String endTime;
        /**
         * Unlike RainChanceSlot, blank text is kept as is. An empty temperature therefore lets a
         * later current slot fill firstTemperature.
         */
        public TemperatureSlot(JSONObject json) {
            startTime = json.optString("startTime");
            endTime = json.optString("endTime");
            try {
                JSONArray json2 = json.getJSONArray("elementValue");
                if (json2.length() > 0) {
                    JSONObject json3 = json2.getJSONObject(0);
                    value = json3.optString("value", "");
                }
            } catch (JSONException json2) {
                json2.printStackTrace();
            }
            // skip if already have temperature
            if (!firstTemperature.isEmpty()) return;
            if (WeatherForecast.isInTimeRange(WeatherForecast.this, startTime, endTime)) {
                firstTemperature = value;
            }
        }
    }
    /**
     * One display row: the rain slot's start time plus the rain, temperature and weather slots at
     * the same index, filled by buildItems.
     */
    public class ForecastItem {
        public String time;
        public RainChanceSlot rainChance;
        public TemperatureSlot temperature;
        public WeatherSlot weather;
    }

    /**
     * These start empty and are filled by the first current slot of each kind. Slot constructors
     * call isEmpty on them, so they must not become null.
     */
    public String firstRainChance = "";
    public String firstTemperature = "";
    public String firstWeatherText = "";
    /**
     * Weather text, icon, view, background and mapDayIcon all test membership in these same
     * arrays. Moving a code between arrays changes all of them at once.
     */
    public int[] sunnyCodes = new int[] {1, 2, 3, 4, 24, 25, 26};
    public int[] cloudyCodes = new int[] {5, 6, 7, 27, 28};
    public int[] rainyCodes = new int[] {8, 9, 10, 11, 12, 13, 14, 20, 23, 29, 30, 31, 32, 37, 38, 39, 41};
    public int[] thunderCodes = new int[] {15, 16, 17, 18, 22, 33, 34, 35, 36};
    public int[] rainSunCodes = new int[] {19, 21};

    /**
     * Set only by a current Wx slot; -1 and the plain home background remain when no slot is
     * current.
     */
    public int weatherIconRes = -1;
    public int homeBackgroundRes = R.drawable.bg_new_home;
    public int weatherViewRes = -1;
    public List<ForecastItem> forecastItems = new ArrayList<>();

    public String locationName;
    public String locationsName;
    public List<RainChanceSlot> rainChances = new ArrayList<>();
    public List<TemperatureSlot> temperatures = new ArrayList<>();
    public List<WeatherSlot> weatherSlots = new ArrayList<>();

    /**
     * When location holds other than exactly one element, the constructor returns after setting
     * only locationsName, so every list stays empty. A repeated PoP12h, Wx or T element clears and
     * rebuilds its list, but first* values that its earlier slots set remain. A JSONException
     * stops parsing and keeps the lists already built.
     */
    public WeatherForecast(JSONObject json) {
        try {
            locationsName = json.getString("locationsName");
            JSONArray json2 = json.getJSONArray("location");
            int size = json2.length();
            if (size != 1) return;
            JSONObject json3 = json2.getJSONObject(0);
            locationName = json3.getString("locationName");
            JSONArray json4 = json3.getJSONArray("weatherElement");
            int size2 = json4.length();
            for (int i = 0; i < size2; i++) {
                String elementName = json4.getJSONObject(i).optString("elementName", "");
                if (elementName.equals("PoP12h")) {
                    JSONArray json5 = json4.getJSONObject(i).getJSONArray("time");
                    int size3 = json5.length();
                    rainChances.clear();
                    for (int j = 0; j < size3; j++) {
                        JSONObject json6 = json5.optJSONObject(j);
                        rainChances.add(new RainChanceSlot(json6));
                    }
                } else if (elementName.equals("Wx")) {
                    JSONArray json5 = json4.getJSONObject(i).getJSONArray("time");
                    int size3 = json5.length();
                    weatherSlots.clear();
                    for (int j = 0; j < size3; j++) {
                        JSONObject json6 = json5.optJSONObject(j);
                        weatherSlots.add(new WeatherSlot(json6));
                    }
                } else if (elementName.equals("T")) {
                    JSONArray json5 = json4.getJSONObject(i).getJSONArray("time");
                    int size3 = json5.length();
                    temperatures.clear();
                    for (int j = 0; j < size3; j++) {
                        JSONObject json6 = json5.optJSONObject(j);
                        temperatures.add(new TemperatureSlot(json6));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hours 6 through 17 of the start count as day, and a start at hour 18 counts as day only
     * while the current hour is before 18. An empty or unparsable start counts as night. Example:
     * an 18:00:00 start gives true at 15:00 and false at 20:00.
     */
    public final boolean isDaytime(String startTime) {
        if (startTime.isEmpty()) return false;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date sec = formatter.parse(startTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sec);
            int startHour = cal.get(Calendar.HOUR_OF_DAY);
            Date now = new Date();
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(now);
            int currentHour = cal2.get(Calendar.HOUR_OF_DAY);
            if (startHour >= 6 && startHour < 18)
                return true;
            if (startHour == 18 && currentHour < 18)
                return true;
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the day drawable of the first group that contains the code, checking sunny, cloudy,
     * rainy, thunder, then rain-sun. Returns -1 for a code in no group or a non-numeric code.
     * requireNonNull throws when forecast is null.
     */
    public static int mapDayIcon(WeatherForecast forecast, String code) {
        Objects.requireNonNull(forecast);
        int codeInt = -1;
        try {
            codeInt = Integer.valueOf(code);
            for (int temp: forecast.sunnyCodes) {
                if (temp == codeInt) {
                    return R.drawable.ic_sunny_day;
                }
            }
            for (int temp: forecast.cloudyCodes) {
                if (temp == codeInt) {
                    return R.drawable.ic_cloudy_day;
                }
            }
            for (int temp: forecast.rainyCodes) {
                if (temp == codeInt) {
                    return R.drawable.ic_rainy_day;
                }
            }
            for (int temp: forecast.thunderCodes) {
                if (temp == codeInt) {
                    return R.drawable.ic_thunder_day;
                }
            }
            for (int temp: forecast.rainSunCodes) {
                if (temp == codeInt) {
                    return R.drawable.ic_rain_sun_day;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Holds the most recent forecast built by fromJson; null until the first call.
     */
    public static WeatherForecast instance = null;

    /**
     * Returns true when now lies strictly between start and end. Before 12:00, a slot that ends
     * today and starts at a later hour also counts. From 13:00 to 17:59, a slot that starts today
     * at a later hour counts. At 12:xx only the strict test applies. Days are compared as
     * two-digit day-of-month text, without month or year. Example: at 09:30, a 12:00 to 18:00 slot
     * ending today returns true.
     */
    public static boolean isInTimeRange(WeatherForecast ref, String startTime, String endTime) {
        if (startTime.isEmpty() || endTime.isEmpty()) return false;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date sec = formatter.parse(startTime);
            Date thd = formatter.parse(endTime);
            Date now = new Date();
            String startDay = (String)DateFormat.format("dd", sec);
            String endDay = (String)DateFormat.format("dd", thd);
            String day = (String)DateFormat.format("dd", now);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(now);
            int currentHour = cal2.get(Calendar.HOUR_OF_DAY);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sec);
            int secHour = cal.get(Calendar.HOUR_OF_DAY);
            if ((now.after(sec) && now.before(thd)) || (currentHour < 12 && (day.compareToIgnoreCase(endDay) == 0 && currentHour < secHour)))
                return true;
            if (currentHour > 12 && currentHour < 18) {
                if (day.compareToIgnoreCase(startDay) == 0 && currentHour < secHour)
                    return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The setting that points the forecast API elsewhere (the tests and the start: this machine). */
    public static final String API_PROPERTY = "ezetc.weather";

    /** The forecast API's address, before the dataset id. */
    public static String apiUrl() {
        // The property is read on every call, so setting it redirects later calls. Without it, the
        // built-in default address is returned.
        return System.getProperty(API_PROPERTY, "https://opendata.cwb.gov.tw/api/v1/rest/datastore/");
    }

    /**
     * Replaces the static instance with a newly built forecast and returns it. References to the
     * old object are left as they are.
     */
    public static WeatherForecast fromJson(JSONObject json) {
        if (instance != null) instance = null;
        instance = new WeatherForecast(json);
        return instance;
    }

    /**
     * If any slot list is empty, the previous forecastItems is returned unchanged; otherwise the
     * list is rebuilt in place. rainChances drives the loop, so temperatures and weatherSlots need
     * at least as many entries, or get throws. The field itself is returned, not a copy.
     */
    public List<ForecastItem> buildItems() {
        if (rainChances.size() == 0 || weatherSlots.size() == 0 || temperatures.size() == 0) return forecastItems;
        forecastItems.clear();
        int length = rainChances.size();
        for (int i = 0; i < length; i++) {
            ForecastItem item = new ForecastItem();
            Date sec;
            Date thd;

            String start = rainChances.get(i).startTime;
            String end = rainChances.get(i).endTime;
            // only slots starting between 6:00 and 17:00 and ending on the same day are kept
            boolean skip = true;
            if (!start.isEmpty()) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    sec = formatter.parse(start);
                    thd = formatter.parse(end);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(sec);
                    int secHour = cal.get(Calendar.HOUR_OF_DAY);
                    int secDay = cal.get(Calendar.DATE);
                    cal.setTime(thd);
                    int thdDay = cal.get(Calendar.DATE);
                    Date now = new Date();
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(now);
                    int currentHour = cal2.get(Calendar.HOUR_OF_DAY);
                    // Example: a 06:00 to 18:00 slot on one day is kept, while a 17:00 start or an
                    // 18:00 to next-day 06:00 slot is skipped. An empty start, or a start or end
                    // that does not parse, keeps skip true.
                    skip = (secDay != thdDay || secHour < 6 || secHour >= 17);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!skip) {
                // The other two slots are paired with the rain slot by index, not matched by their
                // own start times.
                item.time = rainChances.get(i).startTime;
                item.rainChance = rainChances.get(i);
                item.temperature = temperatures.get(i);
                item.weather = weatherSlots.get(i);
                forecastItems.add(item);
            }
        }
        return forecastItems;
    }
}
