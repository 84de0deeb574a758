/*
 * Opens the phone dialer with the detail fragment's station number and does nothing when the
 * number is empty or "-". ACTION_DIAL only fills in the number and doesn't place the call.
 */
package app.screens.parkingmap.charger;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class DialClickListener implements View.OnClickListener {
    public final ChargeStationDetailFragment fragment;

    @Override
    public final void onClick(View view) {
        if (!fragment.station.phone.equals("-") && !fragment.station.phone.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", fragment.station.phone)));
            fragment.getContext().startActivity(intent);
        }
    }

    public DialClickListener(ChargeStationDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
