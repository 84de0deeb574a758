/*
 * Fetches the weather forecast for an attraction with a blocking HTTP request and shows it in
 * AttractionInfoFragment. It looks up a city name from the fragment's trimmed intro and fills the
 * weather_api_url template with that city and the trimmed note. It reads and unescapes the JSON
 * reply through the fragment's helpers and passes the first location record to
 * WeatherForecast.fromJson. The outcome is posted to the UI thread. On failure the shared forecast
 * is cleared and the progress bar hidden. On success the icon, weather text, temperature and rain
 * chance are filled in.
 */
package app.ui;

import android.view.View;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.R;

import app.data.RegionList;
import app.data.WeatherForecast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLoader implements Runnable {

    public final AttractionInfoFragment fragment;

    public WeatherLoader(AttractionInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // weatherLoaded is true only while this runnable is fetching, and it is reset to false
        // before any UI update is posted.
        fragment.weatherLoaded = true;
        String cityName;
        String url;
        // httpCode decides the UI path and starts at 99. It becomes 0 only if the fetch and parse
        // finish without an exception while resultCode is still 0.
        int httpCode = 99;
        int resultCode = 99;
        // resultCode turns 0 only when both trimmed strings are present. For example, a null
        // trimmedNote leaves it at 99, so even a successful fetch ends on the failure path.
        if (fragment.trimmedIntro != null && fragment.trimmedNote != null) {
            resultCode = 0;
        }
        // With no RegionList, no request is made and httpCode stays 99.
        if (RegionList.instance != null) {
            cityName = RegionList.instance.findCityName(fragment.trimmedIntro);
            url = WeatherForecast.apiUrl() + String.format(fragment.getString(R.string.weather_api_url), cityName,
                    "YOUR_CWB_API_KEY", fragment.trimmedNote);
            try {
                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setUseCaches(false);
                conn.connect();

                InputStream stream = conn.getInputStream();
                String resultJson = AttractionInfoFragment.readStream(fragment, stream);
                resultJson = AttractionInfoFragment.unescapeUnicode(fragment, resultJson).toString();
                stream.close();

                JSONObject jsonObj = new JSONObject(resultJson);
                jsonObj = jsonObj.getJSONObject("records");
                JSONArray jsonArray = jsonObj.getJSONArray("locations");
                // A reply with other than one location is marked failed, but index 0 is still
                // parsed when present. An empty array throws JSONException on the next line, which
                // keeps httpCode at 99.
                if (jsonArray.length() != 1) {
                    resultCode = 99;
                }
                JSONObject locationInfo = jsonArray.getJSONObject(0);
                // json object to WeatherForecast
                WeatherForecast.fromJson(locationInfo);
                httpCode = resultCode;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fragment.weatherLoaded = false;
        try {
            if (0 != httpCode) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (WeatherForecast.instance != null) {
                            WeatherForecast.instance = null;
                        }
                        fragment.progressBar.setVisibility(View.GONE);
                    }
                });
                return;
            }

            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fragment.progressBar.setVisibility(View.GONE);
                        // update data icons
                        if (-1 != WeatherForecast.instance.weatherIconRes) {
                            fragment.weatherIcon.setImageResource(WeatherForecast.instance.weatherIconRes);
                        }
                        // If any of the three texts is empty, the icon may already be set, but the
                        // text views are left as they were and fragment.weather is not assigned.
                        if (WeatherForecast.instance.firstWeatherText.isEmpty()
                                || WeatherForecast.instance.firstTemperature.isEmpty()
                                || WeatherForecast.instance.firstRainChance.isEmpty()) {
                            return;
                        }
                        fragment.weatherWx.setText(WeatherForecast.instance.firstWeatherText);
                        fragment.weatherTemp.setText(WeatherForecast.instance.firstTemperature + "°");
                        fragment.precipitationText.setText(WeatherForecast.instance.firstRainChance + "%");

                        fragment.weather = WeatherForecast.instance;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
