/*
 * Shows the details of one charging station. onCreateView looks up the rows whose id equals
 * stationId in the CHARGESPOT table, copies the columns into a ChargeStation and fills the layout
 * from it. The caller must assign stationId and distance before the view is built, because both
 * are read only here. The loaded station is kept in a field so the navigate button and the share
 * menu item can read it later. When no row matches, the bare layout is returned and the menu is
 * turned off.
 */
package app.screens.parkingmap.charger;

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

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.databinding.ChargeStationDetailBinding;
import app.databinding.ChargeStationFloorDetailBinding;
import app.ui.BaseFragment;

import com.lorrinor.ezetc.R;

import java.io.IOException;
import java.util.Locale;

public class ChargeStationDetailFragment extends BaseFragment {

    /**
     * Null until onCreateView runs, and set to null again when the lookup finds no row.
     */
    public ChargeStation station;
    public String stationId;
    /**
     * Distance in meters; a negative value is shown as "-".
     */
    public int distance;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        ChargeStationDetailBinding b = DataBindingUtil.inflate(layoutInflater, R.layout.fm_charge_station_detail, container, false);

        setHasOptionsMenu(true);
        setTitle("充電站資訊");

        ChargeStationDatabase chargeStationDatabase = new ChargeStationDatabase(getContext());
        SQLiteDatabase db = null;

        // Holds the last matching row, since each loop pass overwrites it; it stays null when the
        // query returns nothing or getDatabase throws.
        ChargeStation tmp = null;

        try {
            db = chargeStationDatabase.getDatabase();
            final Cursor cursor = db.rawQuery("SELECT * FROM CHARGESPOT WHERE id = ?",new String[]{stationId});

            while (cursor.moveToNext()) {
                tmp = new ChargeStation(cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("name")));
                // Fields are filled from columns other than their names suggest: name holds id,
                // address holds name, status/operator/openHours hold city, district and address,
                // and the later fields hold floor, parkingAmount, chargeType, chargeSpec,
                // chargePower, poiIcon, note, todayServiceTime and simpleDescript in that order.
                // All later reads go through these fields, so change both sides together.
                tmp.name    = cursor.getString(cursor.getColumnIndex("id"));
                tmp.address = cursor.getString(cursor.getColumnIndex("name"));
                tmp.status = cursor.getString(cursor.getColumnIndex("city"));
                tmp.operator = cursor.getString(cursor.getColumnIndex("district"));
                tmp.openHours = cursor.getString(cursor.getColumnIndex("address"));
                tmp.phone = cursor.getString(cursor.getColumnIndex("tel"));
                tmp.latitude3 = cursor.getDouble(cursor.getColumnIndex("latitude"));
                tmp.longitude3 = cursor.getDouble(cursor.getColumnIndex("longitude"));
                tmp.chargerCount = cursor.getString(cursor.getColumnIndex("floor"));
                tmp.connectorCounts = cursor.getString(cursor.getColumnIndex("parkingAmount"));
                tmp.plugType = cursor.getString(cursor.getColumnIndex("chargeType"));
                tmp.category = cursor.getString(cursor.getColumnIndex("chargeSpec"));
                tmp.fee = cursor.getString(cursor.getColumnIndex("chargePower"));
                tmp.iconKey = cursor.getString(cursor.getColumnIndex("poiIcon"));
                tmp.power = cursor.getString(cursor.getColumnIndex("note"));
                tmp.image = cursor.getString(cursor.getColumnIndex("todayServiceTime"));
                tmp.remark = cursor.getString(cursor.getColumnIndex("simpleDescript"));
            }

            cursor.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the database even when getDatabase throws.
            if (db != null)
                db.close();
        }

        station = tmp;

        if (station == null) {
            // With no row there is nothing to share, and onOptionsItemSelected reads station
            // without a null check, so the menu is turned off.
            setHasOptionsMenu(false);
            return b.getRoot();
        }

        // address holds the name column, so this shows the station name.
        b.nameText.setText(station.address);

        String distanceText;

        // Examples: 25300 m gives "25  公里" by integer division; exactly 10000 m falls to the next
        // branch as "10.0  公里"; 1500 m gives "1.5  公里" with the default locale's decimal sign;
        // 1000 m gives "1000  公尺"; a negative value gives "-".
        if (distance > 10000) {
            distanceText = String.format(Locale.getDefault(), "%d  公里", (int) (distance/1000));
        } else if (distance > 1000) {
            distanceText = String.format(Locale.getDefault(), "%.1f  公里", (float) (distance/1000.0F));
        } else if (distance >= 0) {
            distanceText = String.format(Locale.getDefault(), "%d  公尺", (int) distance);
        } else {
            distanceText = "-";
        }

        b.distanceText.setText(distanceText);
        b.totalLotsText.setText(String.valueOf(station.getTotalCount()));
        b.serviceTimeText.setText(station.image);
        // City, district and street columns are joined with no separator.
        b.addressText.setText(station.status+station.operator+station.openHours);
        b.telephoneText.setText(station.phone);
        b.telephoneText.setOnClickListener(new DialClickListener(this));

        // These columns are parallel comma lists, and index i of each describes one floor row. For
        // example, floor "B1,B2" with counts "4,2" makes two rows.
        String[] tokens = station.chargerCount.split(",");
        String[] counts = station.connectorCounts.split(",");
        String[] plugs = station.plugType.split(",");
        String[] categories = station.category.split(",");
        String[] fees = station.fee.split(",");

        // The floor list sets the number of rows. When another list is shorter, the index error is
        // caught and that floor's row is left out of the layout.
        for (int i = 0; i < tokens.length; i++) {
            ChargeStationFloorDetailBinding t = DataBindingUtil.inflate(layoutInflater, R.layout.item_charge_station_floor_detail, b.detailsLayout, false);
            t.floorText.setText(tokens[i]);
            try {
                t.parkingAmountText.setText(counts[i]);
                t.chargeTypeText.setText(plugs[i]);
                t.chargeSpecText.setText(categories[i]);
                t.chargePowerText.setText(fees[i]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                continue;
            }

            // The station note appears only on the first row, and later rows hide both its title
            // and text. If the first row was skipped, no note is shown at all.
            if (i == 0) {
                t.noteText.setText(station.power);
            } else {
                t.noteTitleText.setVisibility(View.GONE);
                t.noteText.setVisibility(View.GONE);
            }

            b.detailsLayout.addView(t.getRoot());
        }

        // Uses the google.navigation URI to start navigation to the stored coordinates. Pinning
        // the package offers no other app, and the exception is ignored when Google Maps is
        // absent.
        b.navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double destLatitude = station.latitude3;
                double destLongitude = station.longitude3;

                Uri navigationIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", destLatitude, destLongitude));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // getContext returns null once the fragment is detached, and the click then does
                // nothing.
                if (getContext() != null) {
                    try {
                        getContext().startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        // No maps app installed to handle navigation.
                    }
                }
            }
        });

        // remark holds the simpleDescript column.
        b.chargeRateText.setText(station.remark);

        return b.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first keeps items added by the host or other fragments from showing beside the
        // share item.
        menu.clear();
        inflater.inflate(R.menu.fm_attraction_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The share text uses address (the name column), the total count, plugType (the chargeType
        // column) and openHours (the street address column). Any other item returns false so it
        // can be handled elsewhere.
        if (item.getItemId() == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), "%s\n" +
                    "充電車位：%d\n" +
                    "充電形式：%s\n" +
                    "地址：%s\n\n" +
                    "立即前往 [ezETC] 查看更多資訊！\n" +
                    "這裏下載：\n" +
                    "https://download.example/app", station.address, station.getTotalCount(), station.plugType, station.openHours));
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, null));
            return true;
        } else {
            return false;
        }
    }
}
