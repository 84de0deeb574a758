/*
 * Fragment that shows one traffic event's details beside a map. Instance stores the event in the
 * arguments bundle under "Data", onCreate reads it back into _data, and onCreateView fills the
 * text and icon views from it, so the fragment must be built through Instance. When the layout
 * holds a map fragment, the map loads asynchronously and onMapReady marks the event's position.
 */
package com.lorrinor.ezetc.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.etc.sync.RouteIconTable;
import app.ui.BaseFragment;
import app.ui.TrafficEventFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorrinor.ezetc.R;

import java.text.DecimalFormat;

public class FM_HW_Traffic_Event_More extends BaseFragment implements OnMapReadyCallback {
    private static DecimalFormat _dfkm = new DecimalFormat("0.##");
    /**
     * Maps direction codes 0 to 3 to the label placed in front of the mileage text.
     */
    private static SparseArray<String> _dirArray = new SparseArray<String>();
    static {
        _dirArray.append(0, "東向 ");
        _dirArray.append(1, "南下 ");
        _dirArray.append(2, "西向 ");
        _dirArray.append(3, "北上 ");
    }

    public static FM_HW_Traffic_Event_More Instance(TrafficEventFragment.TrafficEvent data) {
        FM_HW_Traffic_Event_More f = new FM_HW_Traffic_Event_More();

        Bundle args = new Bundle();
        args.putSerializable("Data", data);
        f.setArguments(args);
        return f;
    }

    private TrafficEventFragment.TrafficEvent _data;

    public FM_HW_Traffic_Event_More() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            _data = (TrafficEventFragment.TrafficEvent) args.getSerializable("Data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_traffic_event_more, container, false);
        setTitle("路況地圖");

        ((TextView) view.findViewById(R.id.update_time)).setText(_data.updateTime);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(RouteIconTable.getRouteIcon(_data.segmentId));
        ((TextView) view.findViewById(R.id.text)).setText(_data.roadSection);
        // Casting to float before dividing keeps the fraction that integer division would drop.
        // With direction 1, fromMeter 12340 and toMeter 13000, the text is "南下 12.34 - 13 KM ",
        // because the "0.##" format drops trailing zeros.
        String s = _dirArray.get(_data.direction) + _dfkm.format((float)_data.fromMeter / 1000) +
                " - " + _dfkm.format((float)_data.toMeter / 1000) + " KM ";
        ((TextView) view.findViewById(R.id.mileage)).setText(s);

        ((TextView) view.findViewById(R.id.description)).setText(_data.description);
        TextView type = (TextView)view.findViewById(R.id.type);
        type.setText(_data.type);
        // The event type string sets both the label text and its background.
        type.setBackgroundResource(RouteIconTable.getEventBackground(_data.type));

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, once the map is usable; if there is no map fragment,
        // no marker is added.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(_data.lat, _data.lon);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        googleMap.addMarker(options);

        // Centres the camera on the marker at zoom 14 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
    }
}
