/*
 * Turns a mixed list of map items into RecyclerView rows for parking lots, gas stations,
 * attractions, charge stations and self-wash stations, and opens detail pages or Maps navigation
 * from them. getItemViewType passes each item's spotId to onCreateViewHolder, which inflates the
 * matching layout and holder. onBindViewHolder then branches on the holder's class, casts the item
 * and fills in distance, open or closed status, counts and listeners. Every distance comes from
 * the view model's locationLiveData; while it holds null, distances are not shown and row taps are
 * ignored. getBusinessStatus judges a "HH:mm-HH:mm" range against the device clock, and
 * StationDiffCallback tells ListAdapter which rows to rebind.
 */
package app.screens.parkingmap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.databinding.AttractionCardBinding;
import app.databinding.GasStationBindingBase;
import app.databinding.ParkingDetailLayoutBinding;
import app.databinding.ParkingItemLayoutBinding;
import app.databinding.StationSummaryBindingBase;

import app.data.AttractionData.Attraction;
import app.parking.db.ParkingDetailFragment;
import app.parking.db.ParkingSpot;
import app.parking.filter.WashStation;
import app.parking.filter.WashStationFragment;
import attraction.AttractionInfoFragment;
import app.screens.parkingmap.charger.ChargeStation;
import app.screens.parkingmap.charger.ChargeStationDetailFragment;
import app.screens.parkingmap.gasstation.GasStation;
import app.screens.parkingmap.gasstation.GasStationDetailFragment;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for the map's list of items, with five kinds of rows. Each item carries its own
 * view type (its spotId), which picks both the layout and the holder subclass.
 */
public class StationAdapter extends ListAdapter<app.screens.parkingmap.ParkingSpot, StationAdapter.StationViewHolder> {

    /**
     * View model whose locationLiveData (last location, possibly null) gates distances and row
     * clicks, and whose isFiltering is read when an attraction row is tapped.
     */
    public ParkingMapViewModel fragment;
    /**
     * Context from the constructor. It opens parking, gas and attraction detail pages and is used
     * by the parking and gas navigation listeners; charge and self-wash rows use the clicked
     * view's context instead.
     */
    public Context context;

    public StationAdapter(Context con, ParkingMapViewModel fragment) {
        // ListAdapter runs StationDiffCallback on each submitted list to decide which rows need
        // rebinding.
        super(new StationDiffCallback());
        context = con;
        this.fragment = fragment;
    }

    /**
     * Shared base so onCreateViewHolder can return any row kind and onBindViewHolder can pick its
     * branch with instanceof; it is non-static so each holder reaches this adapter.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {
        // outer adapter, used by the navigation listeners
        public final StationAdapter adapter = StationAdapter.this;

        public StationViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * Acts as both the row's holder and its click listener; onBindViewHolder fills parking and,
     * when a location is known, distance.
     */
    public class ParkingViewHolder extends StationViewHolder implements View.OnClickListener{
        public ParkingItemLayoutBinding binding;
        public ParkingSpot parking;
        /**
         * Unrounded result of Utility.GetDistance, boxed so that null means not yet computed; the
         * display code treats it as meters.
         */
        public Double distance;

        @Override
        public void onClick(View view) {
            // The click is ignored while locationLiveData.getValue() is null. onBindViewHolder sets
            // distance only when that value is non-null, and the Double field starts as null.
            if (fragment.locationLiveData.getValue() == null || distance == null)return;
            // The detail page receives the spot as a Parcelable under "Parking" and the unrounded
            // distance under "Distance", then is launched through actionActivity with the
            // adapter's context.
            ParkingDetailFragment parkingDetailPage = new ParkingDetailFragment();
            Bundle data = new Bundle();
            data.putParcelable("Parking", parking);
            data.putDouble("Distance", distance);
            parkingDetailPage.setArguments(data);
            parkingDetailPage.actionActivity(context);
        }

        public ParkingViewHolder(ParkingItemLayoutBinding _binding) {
            super(_binding.getRoot());
            binding = _binding;

        }
    }

    public class GasStationViewHolder extends StationViewHolder implements View.OnClickListener{
        public GasStationBindingBase binding;
        public GasStation station;
        public Double distance;

        @Override
        public void onClick(View view) {
            // Same guard as the parking row: with no known location or no computed distance, no
            // detail page opens.
            if (fragment.locationLiveData.getValue() == null || distance == null)return;
            GasStationDetailFragment gasStationDetailPage = new GasStationDetailFragment();
            Bundle data = new Bundle();
            data.putParcelable("GasStation", station);
            data.putDouble("Distance", distance);
            gasStationDetailPage.setArguments(data);
            gasStationDetailPage.actionActivity(context);
        }

        public GasStationViewHolder(GasStationBindingBase _binding) {
            super(_binding.getRoot());
            binding = _binding;

        }
    }

    public class AttractionViewHolder extends StationViewHolder implements View.OnClickListener {

        public AttractionCardBinding binding;
        public Attraction attraction;
        /**
         * Whole meters truncated from Utility.GetDistance; a bind without a location leaves
         * whatever was last stored (0 for a new holder).
         */
        public int distance;

        public AttractionViewHolder(@NonNull AttractionCardBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }

        @Override
        public void onClick(View view) {
            // Only the location is checked here, because this int distance has no unset marker.
            if (fragment.locationLiveData.getValue() == null)return;
            Attraction thisAttraction = attraction;
            int thisDistance = distance;
            // Read at click time, so the detail page hides its route button according to the view
            // model's filtering state when the row is tapped.
            boolean hideRouteButton = fragment.isFiltering;

            AttractionInfoFragment attractionInfoFragment = new AttractionInfoFragment();
            attractionInfoFragment.place = thisAttraction;
            attractionInfoFragment.distance = thisDistance;
            attractionInfoFragment.hideRoute = hideRouteButton;
            attractionInfoFragment.actionActivity(context);
        }
    }

    public class ChargeStationViewHolder extends StationViewHolder implements View.OnClickListener {
        public StationSummaryBindingBase binding;
        public ChargeStation station;
        /**
         * Starts at -1 and is replaced by truncated whole meters only when the row is bound while
         * a location is known.
         */
        public int distance = -1;

        @Override
        public void onClick(View view) {
            if (fragment.locationLiveData.getValue() == null)return;
            // The detail page is identified by the station's name field, which is passed as
            // stationId along with the truncated distance.
            String thisChargeStationId = station.name;
            int thisDistance = distance;

            ChargeStationDetailFragment chargeStationDetailPage = new ChargeStationDetailFragment();
            chargeStationDetailPage.stationId = thisChargeStationId;
            chargeStationDetailPage.distance = thisDistance;
            // Launched with the clicked view's context rather than the adapter's.
            chargeStationDetailPage.actionActivity(view.getContext());
        }

        public ChargeStationViewHolder(StationSummaryBindingBase _binding) {
            super(_binding.getRoot());
            binding = _binding;

        }
    }

    public class SelfWashViewHolder extends StationViewHolder implements View.OnClickListener {
        public ParkingDetailLayoutBinding binding;
        public WashStation station;
        /**
         * Same -1 starting value as charge rows, replaced by truncated meters on a bind with a
         * location.
         */
        public int distance = -1;

        @Override
        public void onClick(View view) {
            if (fragment.locationLiveData.getValue() == null)return;
            // The wash detail page gets the station's stationId as poiId together with the
            // truncated distance.
            String stationId = station.stationId;
            int dis = distance;

            WashStationFragment washFragment = new WashStationFragment();
            washFragment.poiId = stationId;
            washFragment.poiId = stationId;
            washFragment.distance = dis;
            washFragment.actionActivity(view.getContext());
        }

        public SelfWashViewHolder(ParkingDetailLayoutBinding _binding) {
            super(_binding.getRoot());
            binding = _binding;

        }
    }


    // Retrives the layout type of each item
    @Override
    public int getItemViewType(int position) {
        // The item decides its own layout type, so every spotId an item can carry must be
        // handled in onCreateViewHolder.
        app.screens.parkingmap.ParkingSpot adapterItem = getItem(position);
        return adapterItem.spotId;
    }

    /**
     * The view type is the item's spotId: 1 is parking, 2 gas, 3 attraction and 4 charge station.
     * Every other value, including 0 and negatives, gets the self-wash layout. Layouts are
     * inflated with attachToParent false because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int iType) {
        // chceck adapterItem layout type and return respective view holder
        if (iType == 1) {
            // inflating parking item layout
            ParkingItemLayoutBinding binding = (ParkingItemLayoutBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.list_item_parking, parent, false);
            return new ParkingViewHolder(binding);
        }
        else if(iType == 2){
            // inflating gas station item layout
            GasStationBindingBase binding = (GasStationBindingBase) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.list_item_gas, parent, false);
            return new GasStationViewHolder(binding);
        }
        else if(iType == 3){
            AttractionCardBinding binding = (AttractionCardBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.list_item_attraction, parent, false);
            return new AttractionViewHolder(binding);
        }
        else if (iType == 4){
            StationSummaryBindingBase binding = (StationSummaryBindingBase) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.list_item_charge_station, parent, false);
            return new ChargeStationViewHolder(binding);
        }
        // for public self wash station
        else{
            ParkingDetailLayoutBinding binding = (ParkingDetailLayoutBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.list_item_selfwashingstation, parent, false);
            return new SelfWashViewHolder(binding);
        }

    }

    /**
     * Branches on the holder's class, then casts the item at the same position to the matching
     * class. If an item's spotId does not match its class, the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull StationAdapter.StationViewHolder holder, int position) {
        // parking holder
        if (holder instanceof ParkingViewHolder) {
            ParkingViewHolder parkingView = (ParkingViewHolder) holder;
            // ParkingSpot here is the imported app.parking.db class, not the adapter's item type
            // that has the same simple name.
            ParkingSpot parking = (ParkingSpot) getItem(position);
            parkingView.parking = parking;
            // Setup onclick Listener
            parkingView.binding.rootLayout.setOnClickListener(parkingView);

            // Setup binding data
            parkingView.binding.setViewModel(parking);

            // Show distance between current location to this parking
            if(fragment.locationLiveData.getValue() != null) {
                // Recomputed on every bind from the latest location, so rebinding a row updates
                // its distance to the current position.
                double d =  Utility.GetDistance(fragment.locationLiveData.getValue().getLatitude(), fragment.locationLiveData.getValue().getLongitude(), parking.latitude, parking.longitude);
                parkingView.distance = d;
                // Multiplying by 100 and integer-dividing by 100 leaves whole meters, e.g. 1234.56
                // → 123456 → 1234. Over 100000 the first three digits are shown as kilometers
                // (123456 → "123  公里"), and over 10000 the first two (45678 → "45  公里"). Over 1000
                // the unrounded value is shown in km with one decimal (1234.56 → "1.2公里",
                // default-locale decimal mark), and anything else is shown in meters ("987  公尺").
                int i =  (int) (d * 100.0);
                i = i / 100;

                if (i > 100000){
                    String distance_string = String.valueOf(i).toString().substring(0, 3) + "  公里";
                    parkingView.binding.distanceText.setText(distance_string);

                }
                else if (i > 10000){
                    String distance_string = String.valueOf(i).toString().substring(0, 2) + "  公里";
                    parkingView.binding.distanceText.setText(distance_string);
                }
                // dropping micro digits.
                else if(i > 1000){
                    d = d / 1000;
                    parkingView.binding.distanceText.setText(String.format("%.1f公里", d));
                }
                else {
                    parkingView.binding.distanceText.setText(String.valueOf(i).toString() + "  公尺");
                }
            }


            // business status from the opening hours
            if (parking.openingHours.equals("24H")) {
                // The literal "24H" counts as open without looking at the clock, and "今日公休" is
                // shown as it is.
                parkingView.binding.serviceTimeText.setText("營業中");
            }

            else if(parking.openingHours.equals("今日公休")){
                parkingView.binding.serviceTimeText.setText("今日公休");
            }
            else {
                // Any other value must look like "HH:mm-HH:mm"; without a '-', timeRange[1] throws
                // ArrayIndexOutOfBoundsException, which the ParseException catch below does not
                // handle.
                String[] timeRange = parking.openingHours.split("-");
                String startTime = timeRange[0];
                String endTime = timeRange[1];
                Calendar aCalendar = Calendar.getInstance();
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();

                aCalendar.setTimeInMillis(System.currentTimeMillis());
                // Each bound is parsed as a time on the epoch day in the default time zone, and a
                // default-zone Calendar reads the same hour and minute back out.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                Date startDate;
                Date endDate;

                try {
                    startDate = simpleDateFormat.parse(startTime);
                    endDate = simpleDateFormat.parse(endTime);

                    long startTimestamp = startDate.getTime(); //Timestamp of startTime
                    long endTimestamp = endDate.getTime();

                    startCalendar.setTimeInMillis(startTimestamp);
                    endCalendar.setTimeInMillis(endTimestamp);

                    // Minutes since midnight, e.g. 08:30 → 8*60+30 = 510.
                    int startMinute = startCalendar.get(Calendar.HOUR_OF_DAY) * 60 + startCalendar.get(Calendar.MINUTE);
                    int endMinute = endCalendar.get(Calendar.HOUR_OF_DAY) * 60 + endCalendar.get(Calendar.MINUTE);
                    int currentMinute = aCalendar.get(Calendar.HOUR_OF_DAY) * 60 + aCalendar.get(Calendar.MINUTE);

                    // A start after the end means the range crosses midnight. For "22:00-06:00"
                    // the start is 1320 and the end 360, so 23:00 (1380) is open and 12:00 (720)
                    // closed. For "08:00-18:00", 18:00 itself is closed because the end is
                    // exclusive, and equal bounds leave no open minute.
                    boolean isOpen = startMinute <= endMinute
                            ? (currentMinute >= startMinute && currentMinute < endMinute)
                            : (currentMinute >= startMinute || currentMinute < endMinute);
                    if (isOpen) {
                        parkingView.binding.serviceTimeText.setText("營業中");
                    } else {
                        parkingView.binding.serviceTimeText.setText("休息中");

                    }
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed, and serviceTimeText
                    // keeps the text it already had.
                    e.printStackTrace();
                }
            }

            // -1 means the count is unknown; 0 and up are shown as the number.
            if (parking.availableSpots != -1) {
                parkingView.binding.totalLotsText.setText(String.valueOf(parking.availableSpots));
            }
            else {
                parkingView.binding.totalLotsText.setText("無車位資訊");
            }

            // abbreviate
            if(parking.spotName.length() > 12) {
                // Names longer than 12 characters are cut to their first 12 followed by "...".
                String parkingName = parking.spotName.substring(0,12);
                parkingView.binding.parkingNameText.setText(parkingName + "...");
            }
            else {
                parkingView.binding.parkingNameText.setText(parking.spotName);
            }

            // navigate to parking location
            parkingView.binding.navButton.setOnClickListener(new ParkingNavListener(parkingView, parking));
            // Applies the setViewModel binding now instead of at the next frame, so the row is
            // complete before RecyclerView lays it out.
            parkingView.binding.executePendingBindings();

        }
        // Gas station holder
        else if (holder instanceof GasStationViewHolder) {
            GasStationViewHolder gasStationView = (GasStationViewHolder) holder;
            GasStation station = (GasStation) getItem(position);
            gasStationView.station = station;
            // Setup onClick
            gasStationView.binding.rootLayout.setOnClickListener(gasStationView);
            // setup binding data
            gasStationView.binding.setViewModel(station);

            // The raw service time string goes into the title view; gas rows get no open or closed
            // status.
            gasStationView.binding.serviceTimeTitleText.setText(station.serviceTime);

            // Show distance to this gas station
            if (fragment.locationLiveData.getValue() != null) {
                double d =  Utility.GetDistance(fragment.locationLiveData.getValue().getLatitude(), fragment.locationLiveData.getValue().getLongitude(), station.latitude, station.longitude);
                // Stored unrounded and non-null only after a bind with a location, which the row
                // click requires.
                gasStationView.distance = d;
                // Same truncation to whole meters and the same thresholds and strings as the
                // parking row.
                int i =  (int) (d * 100.0);
                i = i / 100;
                if (i > 100000){
                    String distance_string = String.valueOf(i).toString().substring(0, 3) + "  公里";
                    gasStationView.binding.distanceText.setText(distance_string);

                }
                else if (i > 10000){
                    String distance_string = String.valueOf(i).toString().substring(0, 2) + "  公里";
                    gasStationView.binding.distanceText.setText(distance_string);
                }
                // dropping micro digits.
                else if(i > 1000){
                    d = d / 1000;
                    gasStationView.binding.distanceText.setText(String.format("%.1f公里", d));
                }
                else {
                    gasStationView.binding.distanceText.setText(String.valueOf(i).toString() + "  公尺");
                }
            }
            // navButton
            gasStationView.binding.navButton.setOnClickListener(new GasStationNavListener(gasStationView, station));

            // setup gas icons
            gasStationView.binding.gas92Icon.setVisibility(station.has92.equals("True")? View.VISIBLE : View.GONE);
            // Each flag is a string; only an exact, case-sensitive "True" shows its icon, and
            // anything else hides it as GONE so it takes no space.
            gasStationView.binding.gas95Icon.setVisibility(station.has95.equals("True")? View.VISIBLE: View.GONE);
            gasStationView.binding.gas98Icon.setVisibility(station.has98.equals("True")?View.VISIBLE: View.GONE);
            gasStationView.binding.gasDieselIcon.setVisibility(station.hasDiesel.equals("True")?View.VISIBLE: View.GONE);
            gasStationView.binding.gasSelfServiceIcon.setVisibility(station.selfService.equals("True")?View.VISIBLE: View.GONE);
            gasStationView.binding.gasWashIcon.setVisibility(station.carWash.equals("True")?View.VISIBLE: View.GONE);

            gasStationView.binding.executePendingBindings();



        }
        else if (holder instanceof AttractionViewHolder) {
            AttractionViewHolder attractionView = (AttractionViewHolder) holder;
            Attraction thisPlace = (Attraction) getItem(position);
            attractionView.attraction = thisPlace;
            attractionView.binding.rootLayout.setOnClickListener(attractionView);
            attractionView.binding.attractionNameView.setText(thisPlace.spotName);

            if(fragment.locationLiveData.getValue() != null) {
                Double d =  Utility.GetDistance(fragment.locationLiveData.getValue().getLatitude(), fragment.locationLiveData.getValue().getLongitude(), thisPlace.latitude, thisPlace.longitude);
                // Truncated to whole meters. For display, 12345 → "12  公里" by integer division,
                // 2345 → "2.3  公里" and 800 → "800  公尺"; unlike parking rows there is no
                // three-digit kilometer case.
                attractionView.distance = d.intValue();

                String distanceStr;
                if (attractionView.distance > 10000)
                    distanceStr = String.format(Locale.getDefault(), "%d  公里", attractionView.distance/1000);
                else if (attractionView.distance > 1000)
                    // dropping micro digits.
                    distanceStr = String.format(Locale.getDefault(), "%.1f  公里", attractionView.distance/1000.0f);
                else
                    distanceStr = String.format(Locale.getDefault(), "%d  公尺", attractionView.distance);

                attractionView.binding.distanceView.setText(distanceStr);
            }

            // The navigation button gets a NavigateClickListener built from this holder and the
            // attraction.
            attractionView.binding.navButtonView.setOnClickListener(new NavigateClickListener(attractionView, thisPlace));

        }
        // public charge station holder
        else if(holder instanceof ChargeStationViewHolder){
            ChargeStationViewHolder chargeStationView = (ChargeStationViewHolder) holder;
            ChargeStation station = (ChargeStation) getItem(position);
            chargeStationView.station = station;

            chargeStationView.binding.rootLayout.setOnClickListener(chargeStationView);
            chargeStationView.binding.setViewModel(station);

            // Show distance to this Charge station.
            if (fragment.locationLiveData.getValue() != null) {
                // latitude3 and longitude3 are the same fields ChargeStationNavListener navigates
                // to, so the shown distance and the route target match.
                double d =  Utility.GetDistance(fragment.locationLiveData.getValue().getLatitude(), fragment.locationLiveData.getValue().getLongitude(), station.latitude3, station.longitude3);
                // The cast truncates to whole meters, and the thresholds below are the same as for
                // attraction rows.
                chargeStationView.distance = (int)d;
                String distanceStr;
                if (chargeStationView.distance > 10000)
                    distanceStr = String.format(Locale.getDefault(), "%d  公里", chargeStationView.distance/1000);
                else if (chargeStationView.distance > 1000)
                    // dropping micro digits.
                    distanceStr = String.format(Locale.getDefault(), "%.1f  公里", chargeStationView.distance/1000.0f);
                else
                    distanceStr = String.format(Locale.getDefault(), "%d  公尺", chargeStationView.distance);

                chargeStationView.binding.distanceText.setText(distanceStr);

            }

            // set up available charge slots, present business hour

            // charge station business slot
            //charge business hours
            String chargeBusinessHour = station.image;
            // Opening hours are read from the station's image field. The exact "00:00-24:00" shows
            // open without a clock check, while other texts of two characters or fewer leave
            // serviceTimeText as it was.
            if(chargeBusinessHour.equals("00:00-24:00")){
                chargeStationView.binding.serviceTimeText.setText("營業中");
            }
            else if(chargeBusinessHour.length() > 2){
                // A plain range such as "08:00-22:00" (only digits, ':' and '-') goes straight to
                // getBusinessStatus; mixed text leaves buf empty at this point.
                String buf = "";
                if (chargeBusinessHour.trim().matches("[0-9:-]+"))
                    buf = getBusinessStatus(chargeBusinessHour);

                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);


                // On Saturday or Sunday the 11 characters after a "假日" label are taken as the
                // range, and on other days those after "平日". A found range replaces the plain
                // result. The label must be followed by that range plus at least one more
                // character, or it is ignored; e.g. "平日08:00-22:00;假日10:00-20:00;" yields
                // "10:00-20:00" on a Sunday.
                if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    // Act is holiday or weekend
                    // calculate the time again.
                    if (chargeBusinessHour.contains("假日")){
                        if (chargeBusinessHour.length() > chargeBusinessHour.indexOf("假日") + 13){
                            String businessHours = chargeBusinessHour.substring(chargeBusinessHour.indexOf("假日") + 2, chargeBusinessHour.indexOf("假日") + 13);
                            buf = getBusinessStatus(businessHours);
                        }
                    }

                }
                else {
                    if (chargeBusinessHour.contains("平日")){
                        if (chargeBusinessHour.length() > chargeBusinessHour.indexOf("平日") + 13){
                            String businessHours = chargeBusinessHour.substring(chargeBusinessHour.indexOf("平日") + 2, chargeBusinessHour.indexOf("平日") + 13);
                            buf = getBusinessStatus(businessHours);
                        }
                    }
                }
                // With no usable range, the raw hours text is shown in place of a status.
                if (buf.isEmpty()){
                    chargeStationView.binding.serviceTimeText.setText(chargeBusinessHour);
                }
                else{
                    chargeStationView.binding.serviceTimeText.setText(buf);
                }


            }


            // An empty connectorCounts means there is no slot data; otherwise the number shown is
            // the station's getTotalCount().
            if(!station.connectorCounts.isEmpty()){
                int total = station.getTotalCount();
                chargeStationView.binding.totalLotsText.setText("" + total);
            }
            else {
                chargeStationView.binding.totalLotsText.setText("無車位資訊");
            }



            // onclick navigation intent
            chargeStationView.binding.navButton.setOnClickListener(new ChargeStationNavListener(chargeStationView));
            chargeStationView.binding.executePendingBindings();
        }
        // public self wash station holder
        else if(holder instanceof SelfWashViewHolder){
            SelfWashViewHolder SelfWashStationView = (SelfWashViewHolder) holder;
            WashStation station = (WashStation) getItem(position);
            SelfWashStationView.station = station;

            SelfWashStationView.binding.rootLayout.setOnClickListener(SelfWashStationView);
            SelfWashStationView.binding.setViewModel(station);

            // Show distance to this self wash station.
            if (fragment.locationLiveData.getValue() != null) {
                double d =  Utility.GetDistance(fragment.locationLiveData.getValue().getLatitude(), fragment.locationLiveData.getValue().getLongitude(), station.latitude, station.longitude);
                // The cast truncates to whole meters, with the same thresholds as attraction and
                // charge rows.
                SelfWashStationView.distance = (int)d;
                String distanceStr;
                if (SelfWashStationView.distance > 10000)
                    distanceStr = String.format(Locale.getDefault(), "%d  公里", SelfWashStationView.distance/1000);
                else if (SelfWashStationView.distance > 1000)
                    // dropping micro digits.
                    distanceStr = String.format(Locale.getDefault(), "%.1f  公里", SelfWashStationView.distance/1000.0f);
                else
                    distanceStr = String.format(Locale.getDefault(), "%d  公尺", SelfWashStationView.distance);

                SelfWashStationView.binding.distanceText.setText(distanceStr);

            }

            // wash station business hours
            String chargeBusinessHour = station.todayServiceTime;
            // todayServiceTime "24hrs" shows open, "-" or empty shows no data, and other texts of
            // one or two characters leave serviceTimeText unchanged.
            if(chargeBusinessHour.equals("24hrs")){
                SelfWashStationView.binding.serviceTimeText.setText("營業中");
            }
            else if(chargeBusinessHour.equals("-")||chargeBusinessHour.equals("")){
                SelfWashStationView.binding.serviceTimeText.setText("無資料");
            }
            else if(chargeBusinessHour.length() > 2){
                // From here the handling matches charge rows: a plain range goes to
                // getBusinessStatus, a "假日" or "平日" segment for today replaces it, and with
                // neither the raw text is shown.
                String buf = "";
                if (chargeBusinessHour.trim().matches("[0-9:-]+"))
                    buf = getBusinessStatus(chargeBusinessHour);

                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);


                if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    // Act is holiday or weekend
                    // calculate the time again.
                    if (chargeBusinessHour.contains("假日")){
                        if (chargeBusinessHour.length() > chargeBusinessHour.indexOf("假日") + 13){
                            String businessHours = chargeBusinessHour.substring(chargeBusinessHour.indexOf("假日") + 2, chargeBusinessHour.indexOf("假日") + 13);
                            buf = getBusinessStatus(businessHours);
                        }
                    }

                }
                else {
                    if (chargeBusinessHour.contains("平日")){
                        if (chargeBusinessHour.length() > chargeBusinessHour.indexOf("平日") + 13){
                            String businessHours = chargeBusinessHour.substring(chargeBusinessHour.indexOf("平日") + 2, chargeBusinessHour.indexOf("平日") + 13);
                            buf = getBusinessStatus(businessHours);
                        }
                    }
                }
                if (buf.isEmpty()){
                    SelfWashStationView.binding.serviceTimeText.setText(chargeBusinessHour);
                }
                else{
                    SelfWashStationView.binding.serviceTimeText.setText(buf);
                }


            }


            // onclick navigation intent
            SelfWashStationView.binding.navButton.setOnClickListener(new SelfWashNavListener(SelfWashStationView));
            SelfWashStationView.binding.executePendingBindings();
        }
    }

    // open or closed right now for a range such as "08:00-22:00"
    public String getBusinessStatus(String chargeBusinessHour){

        // Expects "H:mm-H:mm" after trimming; a missing '-' or ':' throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException, both
        // escaping into onBindViewHolder.
        String[] timeRange = chargeBusinessHour.trim().split("-");
        String startTime = timeRange[0];
        String endTime = timeRange[1];

        String[] startHourAndMin = startTime.split(":");
        String[] endHourAndMin = endTime.split(":");

        String hour = "HH";
        String min = "mm";

        Date date = new Date();
        SimpleDateFormat hourFormat = new SimpleDateFormat(hour, Locale.getDefault());
        SimpleDateFormat minFormat = new SimpleDateFormat(min, Locale.getDefault());

        // Current hour (0–23) and minute from the device clock in the default time zone.
        int hourStr = Integer.parseInt(hourFormat.format(date));
        int minStr = Integer.parseInt(minFormat.format(date));

        // The end hour is checked first and its minute is inclusive. For "08:00-22:00", 22:00 is
        // open and 22:01 closed, 08:00 is open, 07:59 reaches the last branch and is closed, and
        // 15:00 is open by the hour range. "00:00-24:00" is open all day, since hour 0 matches the
        // start and hours 1–23 lie between 0 and 24.
        if(hourStr == Integer.parseInt(endHourAndMin[0])){
            if(minStr <= Integer.parseInt(endHourAndMin[1])){
                //營業中
                return "營業中";
            }
            else{
                //休息中
                return "休息中";
            }
        }
        else if(hourStr == Integer.parseInt(startHourAndMin[0])){
            if(minStr >= Integer.parseInt(startHourAndMin[1])){
                //營業中
                return "營業中";
            }
            else{
                //休息中
                return "休息中";
            }
        }
        else if(hourStr > Integer.parseInt(startHourAndMin[0]) && hourStr < Integer.parseInt(endHourAndMin[0]) ){
            //營業中
            return "營業中";
        }
        else {
            // Possible Operation hour 11:00 - 01:00
            if (Integer.parseInt(startHourAndMin[0]) > Integer.parseInt(endHourAndMin[0])) {
                // A start hour after the end hour means the range wraps past midnight. Only hours
                // strictly between the two count as closed: for "20:00-02:00", 23:00 is open and
                // 10:00 closed.
                if (hourStr > Integer.parseInt(endHourAndMin[0]) && hourStr < Integer.parseInt(startHourAndMin[0])){
                    return "休息中";
                }
                else{
                    return "營業中";
                }
            }
            else
                return "休息中";
        }
    }

    // Diff Callback util
    public static class StationDiffCallback extends DiffUtil.ItemCallback<app.screens.parkingmap.ParkingSpot> {

        /**
         * Items compare with equals; their contents count as the same only for the very same
         * instance, so an equal but newly built item is bound again.
         */
        @Override
        public boolean areItemsTheSame(@NonNull app.screens.parkingmap.ParkingSpot oldItem, @NonNull app.screens.parkingmap.ParkingSpot newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull app.screens.parkingmap.ParkingSpot oldItem, @NonNull app.screens.parkingmap.ParkingSpot newItem) {
            return oldItem == newItem;
        }
    }


}
