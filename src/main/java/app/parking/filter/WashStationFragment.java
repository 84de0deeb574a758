/*
 * A detail screen for one self-service car wash. onCreateView looks up the WASHSPOT row whose id
 * is poiId, fills in the name, distance, today's hours and address, and wires a button that starts
 * Google Maps navigation to the station. poiId and distance are plain fields that must be set
 * before the view is created. The options menu shares the name and address as plain text once a
 * station has loaded.
 */
package app.parking.filter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.databinding.InfoItemBinding;
import app.ui.BaseFragment;

import com.lorrinor.ezetc.R;

import java.io.IOException;
import java.util.Locale;

public class WashStationFragment extends BaseFragment {
    public int distance;
    public String poiId;
    public WashStation station;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.fm_attraction_info, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        WashStation washStation;
        InfoItemBinding infoItemBinding = (InfoItemBinding) DataBindingUtil.inflate(layoutInflater, R.layout.fm_selfwashing_station_detail, viewGroup, false);
        setHasOptionsMenu(true);
        setTitle("自助洗車場資訊");

        // A new helper for each view; the database it opens is closed on each path below.
        WashStationDatabase selfWashingStationDB = new WashStationDatabase(getContext());
        String id = this.poiId;
        SQLiteDatabase database = null;
        WashStation result = null;
        try {
            database = selfWashingStationDB.openDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM WASHSPOT WHERE id = ?", new String[]{id});
            WashStation current = null;
            // If several rows match, the last one wins; if none match, result stays null and the
            // screen is left unfilled.
            while (cursor.moveToNext()) {
                current = new WashStation(cursor.getDouble(cursor.getColumnIndex("latitude")), cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("name")));
                current.stationId = cursor.getString(cursor.getColumnIndex("id"));
                current.city = cursor.getString(cursor.getColumnIndex("city"));
                current.district = cursor.getString(cursor.getColumnIndex("district"));
                current.address = cursor.getString(cursor.getColumnIndex("address"));
                current.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                current.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                cursor.getString(cursor.getColumnIndex("note"));
                current.todayServiceTime = cursor.getString(cursor.getColumnIndex("todayServiceTime"));
                result = current;
            }
            cursor.close();
            if (database != null) {
                database.close();
            }
            washStation = result;
        } catch (IOException e) {
            e.printStackTrace();
            if (database != null) {
                database.close();
            }
            washStation = result;
        } catch (Throwable throwable) {
            if (database != null) {
                database.close();
            }
            throw throwable;
        }
        this.station = washStation;
        // With no station the bare layout is returned, and the share item does nothing because
        // station stays null.
        if (this.station == null) {
            return infoItemBinding.getRoot();
        }
        infoItemBinding.nameText.setText(this.station.spotName);
        String distanceLabel = "-";
        // Distance is in metres: above 10000 shows whole kilometres (12345 gives 12 公里), above
        // 1000 one decimal (1500 gives 1.5 公里), 0 to 1000 shows metres, and a negative leaves "-".
        if (this.distance > 10000) {
            distanceLabel = String.format(Locale.getDefault(), "%d  公里", Integer.valueOf(this.distance / 1000));
        } else if (this.distance > 1000) {
            distanceLabel = String.format(Locale.getDefault(), "%.1f  公里", Float.valueOf(((float) this.distance) / 1000.0f));
        } else if (this.distance >= 0) {
            distanceLabel = String.format(Locale.getDefault(), "%d  公尺", Integer.valueOf(this.distance));
        }
        infoItemBinding.distanceText.setText(distanceLabel);
        // A "-" or an empty value means the database has no hours for today.
        if (this.station.todayServiceTime.equals("-") || this.station.todayServiceTime.equals("")) {
            infoItemBinding.serviceTimeText.setText("無資料");
        } else {
            infoItemBinding.serviceTimeText.setText(this.station.todayServiceTime);
        }
        // The three address parts are joined with no separator.
        infoItemBinding.addressText.setText(this.station.city + this.station.district + this.station.address);
        infoItemBinding.navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WashStation washStation = WashStationFragment.this.station;
                double latitude = washStation.latitude;
                double longitude = washStation.longitude;
                // E.g. latitude 25.03 and longitude 121.56 give google.navigation:q=25.03,121.56.
                Uri uri = Uri.parse(String.format("google.navigation:q=%s,%s", Double.valueOf(latitude), Double.valueOf(longitude)));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // Limited to the Google Maps package, so without that app startActivity throws
                // ActivityNotFoundException, which is caught below.
                intent.setPackage("com.google.android.apps.maps");
                // getContext is null once the fragment is detached, and then the tap does nothing.
                if (WashStationFragment.this.getContext() != null) {
                    try {
                        WashStationFragment.this.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No maps app installed to handle navigation.
                    }
                }
            }
        });
        return infoItemBinding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the share item is handled, and only after a station has loaded; false lets other
        // handlers take the rest.
        if (menuItem.getItemId() != R.id.share || this.station == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // The text holds the station name, then the joined address, then a fixed download
        // invitation.
        intent.putExtra("android.intent.extra.TEXT", String.format(Locale.getDefault(), "%s\n地址：%s%s%s\n\n立即前往 [ezETC] 查看更多資訊！\n這裏下載：\nhttps://download.example/app", new Object[]{this.station.spotName, this.station.city, this.station.district, this.station.address}));
        intent.setType("text/plain");
        // A chooser with no title lets the user pick the app to share with.
        startActivity(Intent.createChooser(intent, (CharSequence) null));
        return true;
    }
}
