/*
 * Fetches a weather forecast for the weather fragment and refreshes its views. run() resolves the
 * fragment's admin area to a city id, falling back to the first city and area. It then builds the
 * query URL, downloads and unescapes the JSON, and hands the first location record to
 * WeatherForecast. The fragment's fetching flag is raised for the whole network phase. View
 * changes are posted with runOnUiThread, and each view step tolerates a fragment whose activity or
 * views are already gone.
 */
package app.ui;

import android.view.View;

import app.data.RegionList;
import app.data.WeatherForecast;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFetchTask implements Runnable {

    public final WeatherFragment task;

    public WeatherFetchTask(WeatherFragment task) {
        this.task = task;
    }

    @Override
    public void run() {
        String weatherCity;
        task.fetching = true;
        weatherCity = RegionList.instance.findCityName(task.adminArea);
        // An unknown area gets the forecast for the first listed city, and the saved names are
        // updated to match, so the screen shows which place was used.
        if(weatherCity == null){
            // Fall back to the first city and area.
            weatherCity = RegionList.instance.cities.get(0).dataId;
            task.savedAdminArea = RegionList.instance.cities.get(0).name;
            task.savedLocality = RegionList.instance.areas.get(0).name;
        } else{
            // City found, use the current location.
            task.savedAdminArea = task.adminArea;
            task.savedLocality = task.locality;
        }
        String query;
        // The format resource is filled with the city id, a key string and the saved locality,
        // then appended to the base URL.
        query = WeatherForecast.apiUrl() + String.format(task.getString(R.string.weather_api_url),  weatherCity, "YOUR_CWB_API_KEY", task.savedLocality);

        // 99 marks failure. Only 0 fills the views with data; any failure just ends the loading state.
        int ret = 99;
        try {
            URL url = new URL(query);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept","application/json");
            conn.setRequestMethod("GET");
            // Ten-second limits on both connecting and reading keep a stalled server from holding
            // the thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.connect();
            InputStream resultIn = conn.getInputStream();
            String resultString = WeatherFragment.readStream(task, resultIn);

            String path = WeatherFragment.unescapeUnicode(task, resultString).toString();
            resultIn.close();

            JSONObject root = new JSONObject(path);
            JSONArray locationJson = root.getJSONObject("records").getJSONArray("locations");
            int result = 99;
            // Success needs exactly one location record in the response; any other count leaves
            // result at 99.
            if(locationJson.length() == 1) {
                result = 0;
            }

            WeatherForecast.fromJson(locationJson.getJSONObject(0));
            // ret changes only once parsing has finished without throwing, so an exception at any
            // step keeps the failure code.
            ret = result;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        task.fetching = false;
        if(ret == 0){
            try {
                // getActivity() is null once the fragment is detached; the resulting
                // NullPointerException is caught below, and nothing is shown.
                task.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.progressBar.setVisibility(View.GONE);
                            task.forecasts = WeatherForecast.instance.buildItems();
                            // An empty forecast list swaps the list for the empty-state layout; a
                            // non-empty one shows the list and refreshes the adapter.
                            if (task.forecasts.size() > 0) {
                                task.forecastList.setVisibility(View.VISIBLE);
                                task.emptyLayout.setVisibility(View.INVISIBLE);
                                task.adapter.notifyDataSetChanged();
                            } else{
                                task.emptyLayout.setVisibility(View.VISIBLE);
                                task.forecastList.setVisibility(View.INVISIBLE);
                            }

                            task.areaText.setText(WeatherForecast.instance.locationName);
                            // A value of -1 means no icon was resolved, so the previous image
                            // stays.
                            if(-1 != WeatherForecast.instance.weatherIconRes){
                                task.iconView.setImageResource(WeatherForecast.instance.weatherIconRes);
                            }
                            // The current-conditions texts are set together only when all three
                            // values are present, with a degree sign and a percent sign added.
                            if(!WeatherForecast.instance.firstWeatherText.isEmpty() &&
                               !WeatherForecast.instance.firstTemperature.isEmpty() &&
                               !WeatherForecast.instance.firstRainChance.isEmpty()) {
                                task.wxText.setText(WeatherForecast.instance.firstWeatherText);
                                task.tempText.setText(WeatherForecast.instance.firstTemperature + "°");
                                task.popText.setText(WeatherForecast.instance.firstRainChance + "%");
                            }
                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        } else {
            try {
                task.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.progressBar.setVisibility(View.GONE);
                            // On failure, earlier forecasts stay on screen; the empty state
                            // appears only if nothing was ever loaded.
                            if (task.forecasts == null || task.forecasts.size() == 0) {
                                task.emptyLayout.setVisibility(View.VISIBLE);
                                task.forecastList.setVisibility(View.INVISIBLE);
                            }
                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
