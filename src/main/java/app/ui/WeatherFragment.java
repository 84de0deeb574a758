/*
 * Shows a weekly forecast for one area, taken from the device location or from a city picker.
 * onCreate loads the region list once, asks for location permission and builds the location
 * callback. onResume starts updates, and each fix is reverse-geocoded into admin-area and locality
 * names. refreshWeather starts a background WeatherFetchTask when forced or when those names
 * differ from the saved pair, so repeated fixes inside one area fetch nothing new. After the user
 * confirms a city, cityChosen stops location results from changing the names, and the adapter
 * renders the forecasts list.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.utility.Utility;

import app.data.RegionList;
import app.data.WeatherForecast;
import app.dialog.AlertDialogFragment;
import app.dialog.CityPickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Position in the region list used for the default city and area names when no location is
     * available.
     */
    public static final int DEFAULT_INDEX = 0;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Most recent fix, set by the location callback or by the last-known-location lookup;
     * resolveCityName does nothing while it is null.
     */
    public Location lastLocation = null;
    /**
     * Set once location updates are requested and cleared in onPause, so onResume and the
     * permission result cannot register the callback twice.
     */
    public boolean updatesRequested = false;

    /**
     * Current and saved area names. refreshWeather fetches without force only if any of the four
     * is null or a current name differs from its saved one, ignoring case.
     */
    public String locality = null;
    public String adminArea = null;
    public String savedLocality = null;
    public String savedAdminArea = null;

    /**
     * While true, unforced refreshes are skipped; forced refreshes ignore it.
     */
    public boolean fetching = false;
    /**
     * Set when the user confirms a city; after that, location results no longer overwrite the
     * names or trigger refreshes.
     */
    public boolean cityChosen = false;

    public ProgressBar progressBar;
    public TextView areaText;
    public ImageView iconView;
    public TextView wxText;
    public TextView tempText;
    public TextView popText;
    public TextView washButton;
    public LinearLayout emptyLayout;
    public RecyclerView forecastList;
    public ForecastAdapter adapter;
    public List<WeatherForecast.ForecastItem> forecasts;

    public Context context;

    public CityPickerDialog cityPicker = null;

    @Override
    public void onAttach(Context context) {
        // Kept so the wash button can start the map screen through this context.
        this.context = context;
        super.onAttach(context);
    }

    public final void refreshWeather(boolean force) {
        // Returns at once when detached; without a network it shows an alert and fetches nothing.
        if (getContext() == null) return;
        if (!Utility.IsNetworkAvailable(getContext())) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
            return;
        }
        // A forced call starts a fetch thread even when fetching is true. Otherwise a fetch starts
        // only when none is running and a name is null or differs from its saved one; names
        // differing only in letter case count as equal.
        if (force) {
            new Thread(new WeatherFetchTask(this)).start();
        } else if (!fetching &&
                (adminArea == null || locality == null ||
                        savedAdminArea == null || savedLocality == null ||
                        adminArea.compareToIgnoreCase(savedAdminArea) != 0 ||
                        locality.compareToIgnoreCase(savedLocality) != 0)) {
            new Thread(new WeatherFetchTask(this)).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A fresh picker is built on every open and reports its confirm and cancel buttons
            // back to this onClick.
            case R.id.weather_city_touch_ll:
                if (cityPicker != null) {
                    cityPicker = null;
                }
                cityPicker = new CityPickerDialog(getContext());
                cityPicker.clickListener = WeatherFragment.this;
                cityPicker.show();
                break;
            case R.id.dialog_city_picker_confirm_tv:
                // The city is taken only when province, city and both codes are non-empty. The
                // confirm case then falls through, so the picker is dismissed whether or not a
                // city was taken.
                if (!cityPicker.province.isEmpty() && !cityPicker.city.isEmpty() &&
                        !cityPicker.provinceCode.isEmpty() && !cityPicker.cityCode.isEmpty()) {
                    adminArea = cityPicker.province;
                    locality = cityPicker.city;
                    cityChosen = true;
                    refreshWeather(false);
                }
                // falls through to dismiss the picker
            case R.id.dialog_city_picker_cancel_tv:
                // Guards against a picker already dismissed and cleared.
                if (cityPicker == null) return;
                cityPicker.dismiss();
                cityPicker = null;
                break;
            case R.id.weather_week_go_wash_tv:
                // Opens the map screen with the context stored in onAttach.
                FM_Map fmap = FM_Map.Instance(3);
                fmap.actionActivity(context);
                break;
        }
    }

    /**
     * Reverse-geocodes lastLocation to its first address. The admin area falls back to the
     * sub-admin area when missing, and locality is copied as is, possibly null. On an IOException
     * or an empty result the names keep their earlier values.
     */
    public static void resolveCityName(WeatherFragment instance) {
        if (instance.lastLocation == null) return;
        instance.lastLocation.getLongitude();
        instance.lastLocation.getLatitude();
        Geocoder geocoder = new Geocoder(instance.getActivity(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(instance.lastLocation.getLatitude(), instance.lastLocation.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder fullAddress = new StringBuilder("");
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    fullAddress.append(address.getAddressLine(i)).append(" ");
                }

                if (addresses.get(0).getAdminArea() != null) {
                    instance.adminArea = addresses.get(0).getAdminArea();
                } else {
                    instance.adminArea = addresses.get(0).getSubAdminArea();
                }
                instance.locality = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the stream's lines with no separator, so lines a and b come back as ab, then closes
     * the stream.
     */
    public static String readStream(WeatherFragment instance, InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result = result + line;
        }
        inputStream.close();
        return result;
    }

    // Replaces backslash-u escape sequences of four hex digits with the characters they encode
    public static StringBuffer unescapeUnicode(WeatherFragment instance, String text) {
        Matcher matcher = Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(text);
        StringBuffer buffer = new StringBuffer(text.length());
        while (matcher.find()) {
            // quoteReplacement stops a decoded dollar sign or backslash from being read as a group
            // reference or escape; for example, a backslash-u0024 sequence yields a plain dollar
            // sign. Only exactly four hex digits are consumed, so a fifth digit stays as text.
            matcher.appendReplacement(buffer,
                    Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(buffer);
        return buffer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The region list is a shared static built once from the bundled city.json; if reading or
        // parsing fails, the error is printed and it stays null.
        if (RegionList.instance == null) {
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream( "assets/city.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder JsonStr = new StringBuilder();
            try {
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    JsonStr.append(temp);
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONObject allData = new JSONObject(JsonStr.toString());
                JSONObject data = allData.getJSONObject("Data");
                // Checked again before assigning, so an instance that appeared meanwhile is kept.
                if (RegionList.instance == null)
                    RegionList.instance = new RegionList(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without coarse location permission, a consent dialog comes first. Agreeing requests
        // coarse and fine location under code 1002. Declining runs an unforced refresh, which
        // fetches because the names are still null, unless a fetch is already running.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialogFragment.Show(getFragmentManager(), getString(R.string.gps_permission_title), getString(R.string.gps_permission_content), new AlertDialogFragment.AlertDialogListener() {
                @Override
                public void onButtonClicked(boolean yes) {
                    if (yes) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
                    } else {
                        refreshWeather(false);
                    }
                }

                @Override
                public String getButtonText(boolean isPositiveButton) {
                    return isPositiveButton ? "同意" : "取消";
                }
            });
        } else {
            refreshWeather(false);
        }

        // The callback runs on each fix: it stores the location and, unless a city was chosen,
        // geocodes it and refreshes unforced. Fixes arriving every second inside one area
        // therefore start no new fetch.
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                if (!cityChosen) {
                    resolveCityName(WeatherFragment.this);
                    refreshWeather(false);
                }
            }
        };

        App app = (App) getActivity().getApplication();
        app.sendScreenView("weather_open");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 1002 is handled. An empty result, as when the request is interrupted, counts
        // as denial, which refreshes without a location and shows a message.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startLocationUpdates();
            } else {
                refreshWeather(false);
                AlertDialogFragment.Show(getFragmentManager(), "無法取得定位功能。");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setTitle(R.string.week_weather);
        View v = inflater.inflate(R.layout.fm_more_weather, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.weather_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        (v.findViewById(R.id.weather_city_touch_ll)).setOnClickListener(this);
        areaText = (TextView) v.findViewById(R.id.weather_city_area);
        iconView = (ImageView) v.findViewById(R.id.weather_today_iv);
        wxText = (TextView) v.findViewById(R.id.weather_today_wx);
        tempText = (TextView) v.findViewById(R.id.weather_today_t);
        popText = (TextView) v.findViewById(R.id.weather_today_pop);
        washButton = (TextView) v.findViewById(R.id.weather_week_go_wash_tv);
        washButton.setOnClickListener(this);
        emptyLayout = (LinearLayout) v.findViewById(R.id.weather_empty_ll);
        // The forecast list is replaced with an empty one on every view creation, so the adapter
        // shows no rows until it is filled.
        forecasts = new ArrayList<>();
        forecastList = (RecyclerView) v.findViewById(R.id.weather_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        forecastList.setLayoutManager(layoutManager);
        adapter = new ForecastAdapter();
        forecastList.setAdapter(adapter);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback and clearing the flag lets onResume register again.
        if (updatesRequested) {
            locationClient.removeLocationUpdates(locationCallback);
            updatesRequested = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates start only with coarse location granted; startLocationUpdates ignores a second
        // call while registered.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
    }

    /**
     * Does nothing while updates are already requested. Asks for high-accuracy fixes every second,
     * plus one last-known location. If that is null or fails and no city was chosen, region index 0
     * is used as the default. Then, unless a city was chosen, the name is resolved and a forced refresh runs. If
     * lastLocation is still null, resolveCityName returns at once and the default stands. An older
     * lastLocation would replace it.
     */
    public final void startLocationUpdates() {
        if (updatesRequested) return;
        LocationRequest req = new LocationRequest();
        req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        req.setInterval(1000);
        req.setFastestInterval(1000);
        locationClient.requestLocationUpdates(req, locationCallback, null);

        locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            lastLocation = location;
                        } else if (!cityChosen) {
                            adminArea = RegionList.instance.cities.get(DEFAULT_INDEX).name;
                            locality = RegionList.instance.areas.get(DEFAULT_INDEX).name;
                        }
                        if (!cityChosen) {
                            resolveCityName(WeatherFragment.this);
                            refreshWeather(true);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                if (!cityChosen) {
                    adminArea = RegionList.instance.cities.get(DEFAULT_INDEX).name;
                    locality = RegionList.instance.areas.get(DEFAULT_INDEX).name;
                    resolveCityName(WeatherFragment.this);
                    refreshWeather(true);
                }
            }
        });
        // The flag is set as soon as the requests are made, before the last-known-location task
        // reports back.
        updatesRequested = true;
    }

    /**
     * Holds the five views of one forecast row, looked up once when the row is inflated.
     */
    public class ForecastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView icon;
        public TextView date;
        public TextView temperature;
        public TextView wash;
        public TextView pop;

        public ForecastViewHolder(@NonNull final View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.week_item_wx_icon);
            date = (TextView) itemView.findViewById(R.id.week_item_date);
            temperature = (TextView) itemView.findViewById(R.id.week_item_t);
            pop = (TextView) itemView.findViewById(R.id.week_item_pop);
            wash = (TextView) itemView.findViewById(R.id.week_item_wash);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public class ForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Built when the adapter is created in onCreateView, so it uses the context attached at
         * that time.
         */
        public LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getItemCount() {
            // Row count follows the fragment's forecasts list directly.
            return forecasts.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ForecastViewHolder vh = (ForecastViewHolder) holder;

            // The date text stays empty when the time is null or does not parse as year-month-day
            // hours-minutes-seconds.
            String dateStr = "";
            String forecastDate = forecasts.get(position).time;
            if (forecastDate != null) {
                String[] engWeeks = { "Monday", "Tuesday", "Wednesday", "Thursday",
                        "Friday", "Saturday", "Sunday" };
                String[] cWeeks = { "週一", "週二", "週三",
                        "週四", "週五", "週六", "週日"};
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = inputFormat.parse(forecastDate);
                    String md = (String) DateFormat.format("MM/dd",   date);

                    // The weekday is formatted in US English so it matches the English names, and
                    // the matching Chinese label replaces it; with no match the English name is
                    // kept. The text is month/day, a space, then that label.
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.US); // the day of the week spelled out completely
                    String eW = simpleDateformat.format(date);

                    String cW = eW;
                    for(int i =0 ;i<7; i++) {
                        if(eW.equals(engWeeks[i])) {
                            cW = cWeeks[i];
                            break;
                        }
                    }
                    dateStr = md + " " + cW;

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            vh.date.setText(dateStr);

            // An iconRes of -1 means no icon, and the image is then not set.
            if (-1 != forecasts.get(position).weather.iconRes) {
                vh.icon.setImageResource(forecasts.get(position).weather.iconRes);
            }

            vh.temperature.setText(forecasts.get(position).temperature.value + "°");


            // Only the first three rows show rain chance and wash advice: a value of 20 gives 適宜
            // and 30 gives 不宜. A non-numeric value becomes -1 and shows a dash, as do all rows
            // from the fourth on.
            if (position < 3) {
                vh.pop.setText(forecasts.get(position).rainChance.value + "%");
                int r = -1;
                try {
                    r = Integer.valueOf(forecasts.get(position).rainChance.value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (r == -1) {
                    vh.wash.setText(" 一 ");
                } else if (r < 30) {
                    vh.wash.setText("適宜");

                } else {
                    vh.wash.setText("不宜");
                }
            } else {
                vh.pop.setText(" 一 ");
                vh.wash.setText(" 一 ");
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new ForecastViewHolder(inflater.inflate(R.layout.list_item_week, parent, false));
        }
    }
}
