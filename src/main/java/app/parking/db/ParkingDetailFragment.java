/*
 * Shows the details of one parking spot, which arrives in the fragment arguments under "Parking"
 * and "Distance". onCreate must store both before onCreateView runs, because every text field,
 * both click handlers and the share menu item read the stored spot. onCreateView fills the bound
 * layout. It formats the distance as metres or kilometres and wraps long fee and name strings. The
 * options menu adds a share action that sends the name and address as plain text.
 */
package app.parking.db;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.StationListItemBinding;
import app.ui.BaseFragment;

import com.lorrinor.ezetc.R;

public class ParkingDetailFragment extends BaseFragment {

    public ParkingSpot parking;
    public StationListItemBinding binding;
    public Double distance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireArguments();
        if (bundle != null) {
            // The spot is rebuilt through ParkingSpot.CREATOR. getDouble returns 0.0 when the
            // "Distance" key is absent.
            parking = bundle.getParcelable("Parking");
            distance = bundle.getDouble("Distance");
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clears any items already in the menu, so only the entries inflated here appear.
        menu.clear();
        inflater.inflate(R.menu.fm_attraction_info, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        setTitle("停車場站資訊");
        binding = (StationListItemBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fm_parking_detail, container, false);
        // Ties the binding to this fragment's lifecycle so LiveData-backed layout expressions
        // update. setChargeStation hands the spot to the layout variable.
        binding.setLifecycleOwner(this);
        binding.setChargeStation(this.parking);

        // distance
        Integer intDistance = (int)(distance*100)/100;
        // intDistance is the distance with its fraction dropped, so 1234.56 becomes 1234. Above
        // 100000 the first three digits are shown as kilometres (234567 shows "234  公里"). Above
        // 10000 the first two digits are shown (45678 shows "45", and exactly 100000 shows "10").
        // Above 1000 the exact distance is divided by 1000 and shown with one decimal (1234.56
        // shows "1.2公里"). Anything else is shown as whole metres.
        if(intDistance > 100000 ){
            intDistance = Integer.parseInt(intDistance.toString().substring(0,3));
            binding.distanceText.setText(intDistance+"  公里");
        }
        else if(intDistance > 10000 ){
            intDistance = Integer.parseInt(intDistance.toString().substring(0,2));
            binding.distanceText.setText(intDistance+"  公里");
        }
        else if(intDistance> 1000 ){
            Double kmDistance = distance/1000;
            binding.distanceText.setText(String.format("%.1f公里", kmDistance));
        }
        else{
            binding.distanceText.setText(intDistance.toString()+"  公尺");
        }
        // serviceTime
        if(parking.openingHours.equals("24H")){
            binding.serviceTimeText.setText("24小時營業");
        }else{
            binding.serviceTimeText.setText(parking.openingHours);
        }
        // address
        binding.nameText.setText(parking.address);
        // feeDetail
        if(parking.feeDetail.length() > 8){
            String feeDetail = parking.feeDetail.substring(0, 8);
            String before = parking.feeDetail.substring(8);
            binding.addressText.setText("周一至周日" + "  " + feeDetail + "\n" + before);
        }
        else{
            binding.addressText.setText("周一至周日"
                                        + "  " + parking.openingHours
                                        + "  " + parking.feeDetail );
        }
        // A name longer than 15 characters wraps after the 15th, so a 20-character name shows 15
        // characters on the first line and 5 on the second.
        if(parking.spotName.length() > 15){
            String chargeRate = parking.spotName.substring(0, 15);
            String after = parking.spotName.substring(15);
            binding.chargeRateText.setText( chargeRate + "\n" + after );
        }
        else{
            binding.chargeRateText.setText( parking.spotName );
        }
        // navigateButton
        binding.navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final double latitude = parking.latitude;
                final double longitude = parking.longitude;
                // Builds a navigation URI of the form q=latitude,longitude, with each double
                // printed in full through %s.
                Uri parkingLocation = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
                Intent intent = new Intent(Intent.ACTION_VIEW, parkingLocation);
                // Only the named maps package may take the intent. If it is missing, startActivity
                // throws ActivityNotFoundException, which is caught below, so the tap does
                // nothing.
                intent.setPackage("com.google.android.apps.maps");
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No maps app installed to handle navigation.
                }
            }
        });
        // AvailableNUM
        if(parking.availableSpots != -1){
            // An availableSpots value of -1 marks a spot without vacancy data. Any other value is
            // shown as the number of free spots.
            binding.noteText.setText(String.valueOf(parking.availableSpots));
        }else {
            binding.noteText.setText("無車位資訊");
        }

        // telephone text
        if(parking.phone.equals("")) binding.telephoneText.setText("無資訊");
        else binding.telephoneText.setText(parking.phone);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. An
        // empty phone makes the tap do nothing.
        binding.telephoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!parking.phone.equals("")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", parking.phone)));
                    getContext().startActivity(intent);
                }
            }
        });


        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. Returning false for other ids leaves them to normal
        // menu processing.
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                // The shared text is the spot name and the address, separated by blank lines,
                // followed by a fixed promotional line.
                String text = parking.spotName + "\n\n"
                        + "地址" + ":" + parking.address + "\n\n"
                        + "立即前往【ezETC】查看更多資訊！這裡下載：" + "https://download.example/85EH";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                // The chooser lets the user pick the receiving app each time. Its title is null.
                startActivity(Intent.createChooser(intent, null));
                return true;

        }
        return false;
    }
}
