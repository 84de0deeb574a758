/*
 * Shows one gas station's details from a GasStation parcelable and a distance passed in the
 * fragment arguments. onCreate unpacks both values. onCreateView then binds the station to the
 * layout and fills the logo, distance, hours, fuel types, notes and phone. The navigate, dial and
 * share actions read the same station field later. The arguments must be present, because
 * requireArguments is used and station and distance are dereferenced without checks.
 */
package app.screens.parkingmap.gasstation;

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

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.databinding.GasStationItemBinding;
import app.ui.BaseFragment;

import com.lorrinor.ezetc.R;

public class GasStationDetailFragment extends BaseFragment {
    /**
     * Read from the "GasStation" argument; the views and all click handlers use this one instance.
     */
    public GasStation station;
    public Double distance;
    public GasStationItemBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireArguments();
        if (bundle != null) {
            station = bundle.getParcelable("GasStation");
            // getDouble yields 0.0 when the "Distance" key is missing; the value is treated as
            // meters.
            distance = bundle.getDouble("Distance");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setTitle("加油站資訊");

        binding = DataBindingUtil.inflate(inflater, R.layout.fm_gas_detail, container, false);
        // The lifecycle owner lets the binding observe LiveData while this fragment is alive, and
        // setGasStation exposes the station to the layout's binding expressions.
        binding.setLifecycleOwner(this);
        binding.setGasStation(station);
        // Picks a logo by brand name, and two brands share the same logo. A brand not listed keeps
        // whatever image the layout sets.
        switch (station.brand) {
            case "台塑":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_formosa);
                break;
            case "福懋":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_ftc);
                break;
            case "台灣中油":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_cpc);
                break;
            case "台亞":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_formosa);
                break;
            case "勝利加油站":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_victoria);
                break;
            case "山隆":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_samlong);
                break;
            case "西歐":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_cocosure);
                break;
            case "全國":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_npc);
                break;
            case "統一":
                binding.gasStationImage.setImageResource(R.drawable.ic_logo_smile);
        }

        // Multiplying by 100, truncating to int and then integer-dividing by 100 leaves whole
        // meters, so 1234.56 becomes 1234.
        Integer distanceText = (((int) (distance.doubleValue() * 100.0d)) / 100);
        // Above 100000 the first three digits are kept, which for a six-digit count are the
        // kilometers: 123456 shows "123  公里". Above 10000 the first two are kept: 23456 shows "23
        // 公里". Truncated values from 1001 to 10000 format the untruncated distance with one
        // decimal and no spaces: 2345.6 shows "2.3公里". Values of 1000 and below show meters.
        if (distanceText > 100000) {
            String distanceText2 = distanceText.toString().substring(0, 3);
            binding.distanceText.setText(distanceText2 + "  公里");
        }else if (distanceText > 10000) {
            String distanceText2 = distanceText.toString().substring(0, 2);
            binding.distanceText.setText(distanceText2 + "  公里");
        }else if (distanceText > 1000) {
            binding.distanceText.setText(String.format("%.1f公里", (distance / 1000.0)));
        }else {
            binding.distanceText.setText(distanceText.toString() + "  公尺");
        }

        // Only the exact string "24H" is replaced by the 24-hour label; any other value is shown
        // as stored.
        if (station.serviceTime.equals("24H")) {
            binding.serviceTimeText.setText("24小時營業");
        }else {
            binding.serviceTimeText.setText(station.serviceTime);
        }

        binding.addressText.setText(station.address);

        // Each flag equal to "True" appends a label ending in "、", and the substring drops the
        // trailing separator. So 92 and 95 give "92無鉛、95無鉛". With no flags, the layout's text is
        // left untouched.
        String gasClass = "";

        if (station.has92.equals("True"))
            gasClass = gasClass + "92無鉛、";
        if (station.has95.equals("True"))
            gasClass = gasClass + "95無鉛、";
        if (station.has98.equals("True"))
            gasClass = gasClass + "98無鉛、";
        if (station.hasDiesel.equals("True"))
            gasClass = gasClass + "超級柴油、";
        if (!gasClass.equals(""))
            binding.gasClassText.setText(gasClass.substring(0, gasClass.length()-1));

        String note = "";

        // Notes follow the same pattern and are shown after a fixed label.
        if (station.selfService.equals("True"))
            note = note + "提供自助加油、";
        if (station.carWash.equals("True"))
            note = note + "洗車服務、";
        if (!note.equals(""))
            binding.noteText.setText("備        註  " + note.substring(0, note.length()-1));

        binding.navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Google Maps navigation to the station's coordinates; the exception is
                // ignored when Google Maps is not installed.
                double destLatitude = station.latitude;
                double destLongitude = station.longitude;

                Uri navigationIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", destLatitude, destLongitude));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                try {
                    getContext().startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    // No maps app installed to handle navigation.
                }
            }
        });
        // The phone text doubles as the dial button. ACTION_DIAL only opens the dialer with the
        // number filled in, and an empty phone makes the click do nothing.
        binding.telephoneTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!station.phone.equals("")) {
                    Intent tel;
                    tel = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", station.phone)));
                    getContext().startActivity(tel);
                }
            }
        });
        // An empty phone shows the no-information text instead of a blank.
        if (station.phone.equals("")) {
            binding.telephoneTitleText.setText("無資訊");
        }else {
            binding.telephoneTitleText.setText(station.phone);
        }
        
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only this fragment's share item in the menu.
        menu.clear();
        inflater.inflate(R.menu.fm_attraction_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Shares the spot name and address with a download line through a chooser. Any other item
        // returns false so it can be handled elsewhere.
        if (item.getItemId() == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, station.spotName + "\n\n" +
                    "地址:" + station.address + "\n\n" +
                    "立即前往【ezETC】查看更多資訊！這裡下載：" +
                    "https://download.example/app");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, null));
            return true;
        } else {
            return false;
        }
    }
}
