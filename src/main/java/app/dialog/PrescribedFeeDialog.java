/*
 * Shows a full-screen fee lookup dialog with three tabs for parking fees, traffic fines and
 * vehicle fuel fees, each a child fragment in one container. The tab buttons swap the fragment and
 * record selectedTab, which the query button reads to decide where to go. For parking, the city
 * picked in ParkFeeFragment's grid supplies a URL, replaced by a per-city URL from the remote
 * config map when one exists, and the page opens in ParkFeeWebFragment. The other two tabs open a
 * URL from the same remote config entry in a browser, falling back to a string resource. After
 * recreation, onViewCreated reuses the tab fragment restored into the container and selects its
 * button.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.etc.sync.EventLogger;
import app.etc.sync.ParkingHeaders;
import app.etc.sync.RemoteConfigHolder;
import app.ui.ParkFeeWebFragment;

import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 法定費用查詢 Dialog
 * */
public class PrescribedFeeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 0 = parking, 1 = traffic fines, 2 = fuel fee; set by the tab buttons and by onViewCreated
     * after a restore.
     */
    public int selectedTab = 0;                  //默認選中的頁面

    /**
     * One instance per tab, created or recovered in onViewCreated. The instances outlive tab
     * swaps, so the parking fragment keeps its chosen city and URL fields.
     */
    public ParkFeeFragment     parkFeeFragment;        //停車費
    public TrafficFragment     trafficFragment;        //交通罰鍰
    public AutoFuelFragment    autoFuelFragment;       //汽燃費


    public Button   parkFeeButton;
    public Button   trafficPenaltyButton;
    public Button   autoFuelButton;
    /**
     * Maps a city name to its URL from remote config; stays empty when the config is missing or
     * lists no cities.
     */
    public HashMap<String, String> cityUrlMap = new HashMap<String, String>();



    @Override
    public void onClick(View v) {
        // Each tab case selects only its own button and replaces the container's fragment with
        // that tab's instance.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        switch (v.getId()){
            //點擊取消按鈕
            case R.id.bt_cancel:
                dismiss();
                break;
            //停車費按鈕
            case R.id.bt_park_fee:
                selectedTab = 0;
                parkFeeButton.setSelected(true);
                trafficPenaltyButton.setSelected(false);
                autoFuelButton.setSelected(false);
                ft.replace(R.id.fm_container, parkFeeFragment, null);
                // commitAllowingStateLoss lets the switch run even after state has been saved, at
                // the cost of losing the change if that state is later restored.
                ft.commitAllowingStateLoss();
                break;
            //交通罰鍰按鈕
            case R.id.bt_traffic_penalty:
                selectedTab = 1;
                trafficPenaltyButton.setSelected(true);
                parkFeeButton.setSelected(false);
                autoFuelButton.setSelected(false);
                ft.replace(R.id.fm_container, trafficFragment, null);
                ft.commitAllowingStateLoss();
                break;
            //汽燃費按鈕
            case R.id.bt_auto_fuel:
                selectedTab = 2;
                autoFuelButton.setSelected(true);
                trafficPenaltyButton.setSelected(false);
                parkFeeButton.setSelected(false);
                ft.replace(R.id.fm_container, autoFuelFragment, null);
                ft.commitAllowingStateLoss();
                break;
            //查詢按鈕
            case R.id.bt_query:
                boolean isOpen = false;
                String urlString = "";
                //停車費跳轉網頁
                if (selectedTab == 0) {
                    // cityUrl stays empty until a grid cell is tapped, so with no city chosen the
                    // query does nothing.
                    String urlFinal = parkFeeFragment.cityUrl;
                    String city = parkFeeFragment.city;
                    if (!urlFinal.isEmpty()) {
                        EventLogger.getInstance(requireContext()).logTypeEvent("ez_app_feeinquiry_parkingfee", "2_停車費_" + city);
                        // A non-empty remote URL for the same city name takes precedence over the
                        // URL from resources.
                        if (cityUrlMap.size() != 0) {
                            String temp = cityUrlMap.get(city);
                            if (temp != null && !temp.isEmpty()) urlFinal = temp;
                        }
                        ParkFeeWebFragment parkFeeWebFragment = new ParkFeeWebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", urlFinal);
                        bundle.putString("City", city);
                        parkFeeWebFragment.setArguments(bundle);
                        // Returns early so the browser step below is never reached for the parking
                        // tab.
                        parkFeeWebFragment.actionActivity(getContext(), false);
                        return;
                    }
                }
                //交通罰鍰(openURL)
                else if (selectedTab == 1) {
                    EventLogger.getInstance(requireContext())
                            .logTypeEvent("ez_app_feeinquiry_trafficfine", "2_交通罰鍰");
                    isOpen = true;
                    RemoteConfigHolder rch = RemoteConfigHolder.getInstance();
                    JSONObject jsonResult;
                    // "Parking_Link" holds a JSON object. Bad JSON or a missing "Traffic" key
                    // throws JSONException, which leaves urlString empty so the string resource is
                    // used instead.
                    try {
                        String data = rch.remoteConfig.getString("Parking_Link");
                        if (!data.isEmpty()){
                            jsonResult = new JSONObject(data);
                            urlString = jsonResult.getString("Traffic");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(urlString.isEmpty()) urlString = getResources().getString(R.string.prescribed_fee_fm_traffic_url);
                }
                //汽燃費查詢(openURL)
                else if (selectedTab == 2) {
                    // 上報機燃費頁面流覽
                    EventLogger.getInstance(requireContext())
                            .logTypeEvent("ez_app_feeinquiry_fuelfee", "2_汽燃費");
                    isOpen = true;
                    RemoteConfigHolder rch = RemoteConfigHolder.getInstance();
                    JSONObject jsonResult;
                    // Same lookup as the traffic tab, but under the "Fuelfee" key with its own
                    // fallback resource.
                    try {
                        String data = rch.remoteConfig.getString("Parking_Link");
                        if (!data.isEmpty()){
                            jsonResult = new JSONObject(data);
                            urlString = jsonResult.getString("Fuelfee");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(urlString.isEmpty()) urlString = getResources().getString(R.string.prescribed_fee_fm_autofuel_url);
                }
                //跳轉至預設瀏覽器打開網頁
                if (isOpen && !urlString.isEmpty()) {
                    // Only tabs 1 and 2 set isOpen, and the URL is opened by whatever app handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri url = Uri.parse(urlString);
                    intent.setData(url);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared ParkingHeaders instance is created on first use.
        if (ParkingHeaders.instance == null)
            ParkingHeaders.instance = new ParkingHeaders();
        ((App)getActivity().getApplication()).sendScreenView("Fee information");
        //  Park_Link config
        RemoteConfigHolder rch = RemoteConfigHolder.getInstance();
        JSONObject jsonResult;
        HashMap<String, String> cityMap = new HashMap<String, String>();
        // "Parkfee" is an array of objects with City and URL fields. A later entry with the same
        // City replaces an earlier one, and a parse error keeps whatever entries were read before
        // it.
        try {
            String data = rch.remoteConfig.getString("Parking_Link");
            if (!data.isEmpty()){
                jsonResult = new JSONObject(data);
                JSONArray array = jsonResult.getJSONArray("Parkfee");
                for(int i = 0; i< array.length();i++){
                    cityMap.put(array.getJSONObject(i).getString("City"),array.getJSONObject(i).getString("URL"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole map is replaced after parsing, so an empty or invalid config leaves cityUrlMap
        // empty.
        cityUrlMap = cityMap;
    }

    //set dialog size
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature must be requested before the dialog shows its content. The window is
        // then stretched to full screen with a transparent background so that only the inflated
        // layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated with no parent, so the layout params of the XML root are not applied.
        View view = inflater.inflate(R.layout.dialog_prescribedfee,null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the browser or the web page.
        EventLogger.getInstance(requireContext()).logScreenView("FeelnquiryPage");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //取消按鈕
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);

        parkFeeButton = view.findViewById(R.id.bt_park_fee);
        trafficPenaltyButton = view.findViewById(R.id.bt_traffic_penalty);
        autoFuelButton = view.findViewById(R.id.bt_auto_fuel);
        //查詢按鈕
        view.findViewById(R.id.bt_query).setOnClickListener(this);

        LinearLayout llTab = view.findViewById(R.id.ll_tab);
        // The parking tab is selected initially, matching selectedTab 0 and the fragment added
        // below, unless a restored tab fragment is found below.
        parkFeeButton.setSelected(true);
        parkFeeButton.setOnClickListener(this);
        trafficPenaltyButton.setOnClickListener(this);
        autoFuelButton.setOnClickListener(this);

        //實例化 各分頁
        Fragment current = getChildFragmentManager().findFragmentById(R.id.fm_container);
        // After recreation the child manager may already hold a tab fragment in the container.
        // That instance is reused for its own tab, and fresh instances are made for the others.
        parkFeeFragment = current instanceof ParkFeeFragment ? (ParkFeeFragment) current : new ParkFeeFragment();
        trafficFragment = current instanceof TrafficFragment ? (TrafficFragment) current : new TrafficFragment();
        autoFuelFragment = current instanceof AutoFuelFragment ? (AutoFuelFragment) current : new AutoFuelFragment();

        // On first creation the parking tab is added. With a restored fragment, the tab index and
        // buttons follow it instead, e.g. a restored AutoFuelFragment gives selectedTab 2.
        if (current == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fm_container,parkFeeFragment);
            ft.commit();
        } else {
            selectedTab = current instanceof TrafficFragment ? 1 : (current instanceof AutoFuelFragment ? 2 : 0);
            parkFeeButton.setSelected(selectedTab == 0);
            trafficPenaltyButton.setSelected(selectedTab == 1);
            autoFuelButton.setSelected(selectedTab == 2);
        }
    }

    //交通罰鍰
    public static class TrafficFragment extends Fragment{
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Shows a static layout only; the fine lookup itself opens in a browser from the
            // dialog's query button.
            View view = inflater.inflate(R.layout.fm_traffic, container, false);
            return view;
        }
    }
    //汽燃費
    public static class AutoFuelFragment extends Fragment{
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fm_autofuel, container, false);
            return view;
        }
    }
    //停車費
    public static class ParkFeeFragment extends Fragment implements View.OnClickListener {
        /**
         * Parallel arrays from resources: cities[i] labels grid cell i and cityUrls[i] is its URL,
         * so both arrays need the same order and length.
         */
        public String [] cityUrls;
        public String [] cities;
        public GridView cityGrid;
        /**
         * The last chosen city and its URL, read by the dialog's query button; both are empty
         * until a cell is tapped.
         */
        public String city = "";
        public String cityUrl = "";
        public Context context;
        public CityClickListener callback = new CityClickListener() {
        };

        @Override
        public void onAttach(@NonNull Context context) {
            // Kept for the adapter, which inflates and styles the grid cells with it.
            this.context = context;
            super.onAttach(context);
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fm_parkfee, container, false);
            final ParkFeeAdapter gridAdapter;
            cities = getResources().getStringArray(R.array.prescribed_fee_fm_parkfee_city);
            cityUrls = getResources().getStringArray(R.array.prescribed_fee_fm_parkfee_city_url);
            gridAdapter = new ParkFeeAdapter(context, cities);
            cityGrid = view.findViewById(R.id.gridview);
            cityGrid.setAdapter(gridAdapter);
            cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ParkFeeAdapter ga = (ParkFeeAdapter) cityGrid.getAdapter();
                    Objects.requireNonNull(ga);
                    // Marks the tapped cell and redraws the grid so that getView moves the
                    // highlight to it.
                    if (position != -1){
                        ga.selectedIndex = position;
                        ga.notifyDataSetChanged();
                    }
                    // Example: tapping cell 2 sets city to cities[2] and cityUrl to cityUrls[2].
                    cityUrl = cityUrls[position];
                    city = cities[position];
                }
            });
            return view;
        }

        @Override
        public void onClick(View v) {
        }

        public interface CityClickListener {
        }
        public class ParkFeeAdapter extends BaseAdapter {
            /**
             * -1 means no cell is highlighted, which is the state each time the view and a new
             * adapter are created.
             */
            public int selectedIndex = -1;
            public Context context;
            public final String[] cities;
            public ParkFeeAdapter(Context context, String[] cities) {
                this.context = context;
                this.cities = cities;
            }

            @Override
            public int getCount() {
                return cities.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ParkFeeViewHolder holder;
                // Cells are recycled: a new view stores its holder as the tag, and a reused view
                // reads it back.
                if (convertView == null) {
                    holder = new ParkFeeViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_park_free, parent, false);
                    holder.label = (TextView) convertView.findViewById(R.id.grid_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ParkFeeViewHolder) convertView.getTag();
                }

                holder.label.setText(cities[position]);
                // Both branches set the selection, colour and background, because a recycled view
                // may still carry another cell's style.
                if (selectedIndex == position){
                    holder.label.setSelected(true);
                    holder.label.setTextColor(context.getResources().getColor(R.color.white));
                    holder.label.setBackground(context.getResources().getDrawable(R.drawable.list_item_park_click));
                }
                else{
                    holder.label.setSelected(false);
                    holder.label.setTextColor(context.getResources().getColor(R.color.prescribed_fee_tab_text_unclick));
                    holder.label.setBackground(context.getResources().getDrawable(R.drawable.list_item_park_unclick));
                }

                return convertView;
            }

            public class ParkFeeViewHolder {
                public TextView label;
            }
        }
    }
}
