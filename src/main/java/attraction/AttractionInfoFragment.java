/*
 * Shows one attraction's details: name, a distance label, address, intro text, a map image and a
 * list of blog articles, with a share action in the options menu. place and distance must be set
 * before onCreateView runs, because it reads both. The navigation button hands the coordinates to
 * Google Maps. The camera area opens an app.ui.AttractionInfoFragment for the same attraction,
 * unless hideRoute hides it or the attraction has no articles.
 */
package attraction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.data.AttractionData;
import app.databinding.AttractionItemLayoutBinding;
import app.ui.BaseFragment;

import androidx.databinding.DataBindingUtil;


import com.lorrinor.ezetc.R;

import java.util.Locale;

public class AttractionInfoFragment extends BaseFragment{

    public AttractionData.Attraction place;
    public boolean hideRoute = false;
    public int distance;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so that only this fragment's entries show.
        menu.clear();
        inflater.inflate(R.menu.fm_attraction_info, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AttractionItemLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.fm_attraction_detail, container, false);
        setHasOptionsMenu(true);
        setTitle("景點資訊");
        binding.nameText.setText(place.spotName);
        String distanceString;
        // Distance is in meters. Above 10000 it shows whole thousands (12345 gives 12), above 1000
        // it shows one decimal (1500 gives 1.5), from 0 to 1000 it shows the plain number, and a
        // negative value shows "-". Exactly 10000 falls into the one-decimal branch as 10.0.
        if(this.distance > 10000)
            distanceString = String.format(Locale.getDefault(),"%d  公里", this.distance/1000);
        else if(this.distance > 1000)
            distanceString = String.format(Locale.getDefault(),"%.1f  公里", this.distance/1000f);
        else if(this.distance >= 0)
            distanceString = String.format(Locale.getDefault(),"%d  公尺", this.distance);
        else
            distanceString = "-";
        binding.distanceText.setText(distanceString);
        binding.addressText.setText(place.address);
        // Turns each literal "/n" in the stored intro into a line break.
        binding.introText.setText(place.intro.replace("/n", "\n"));
        binding.navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double latitude = place.latitude;
                double longitude = place.longitude;
                // Asks Google Maps for navigation to the coordinates, and setPackage limits the
                // intent to that app.
                Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // getContext() is null once the fragment is detached, and then the tap does
                // nothing.
                if (getContext() != null)
                    getContext().startActivity(mapIntent);
            }
        });
        if(hideRoute)
            binding.cameraLayout.setVisibility(View.GONE);
        binding.cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttractionData.Attraction cam = place;
                app.ui.AttractionInfoFragment f = new app.ui.AttractionInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CameraData", cam);
                bundle.putBoolean("bMapInter", true);
                f.setArguments(bundle);
                f.actionActivity(getContext());
            }
        });
        if(place.articles.size() == 0){
            binding.cameraLayout.setBackgroundColor(getResources().getColor(R.color.light_gray));
            binding.cameraText.setText("尚無即時影像");
            // Must come after setOnClickListener above, which makes the view clickable. In this
            // order, taps on the empty camera area are ignored.
            binding.cameraLayout.setClickable(false);
            binding.blogLayout.setVisibility(View.GONE);
            binding.attractionLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The map image loads only when a URL is present.
        if(place.mapImgUrl != null)
            com.bumptech.glide.Glide.with(getActivity()).load(place.mapImgUrl)
                    .into(binding.attractionImage);
        BlogAdapter adapter = new BlogAdapter(getContext());
        adapter.submitList(place.articles);
        binding.recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares a fixed text naming the attraction as plain text through the system chooser.
        // Other items return false, leaving them to be handled elsewhere.
        if(item.getItemId() == R.id.share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder().append("分享【").append(place.spotName)
                    .append("】景點給你！\n\n下載免費ezETC APP，可瀏覽更完整的景點資訊，有更多精彩的景點資訊等您來探索！\n\n這裡下載：\nhttps://share.example/85EH").toString());
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
            return true;
        }
        return false;
    }
}
