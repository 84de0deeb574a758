/*
 * Dialog listing fixed service phone lines; tapping one closes the dialog and dials that number.
 * Four parallel static arrays hold the description, dialled number, name and icon for each row.
 * The inner adapter reads them by position, and the ListDialog overrides supply the adapter, the
 * click handling and the title.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

public class ServicePhoneDialog extends ListDialog{
	/**
	 * Shown under each name. These strings carry spaces, dashes and notes, while serviceNumbers
	 * holds the bare digits actually dialled.
	 */
	public static String[] serviceDescriptions = {
		"1968 (按 9 與客服人員通話)",
		"0800-000123 (路況提供)",
		"02-77161998 (ETC帳務相關問題)"
	};
	/**
	 * Sets the row count, so the other three arrays must be at least this long or binding a row
	 * throws.
	 */
	public static String[] serviceNumbers = {
		"1968",
		"0800000123",
		"0277161998"
	};
	public static String[] serviceNames = {
		"高速公路服務電話",
		"警廣路況提供電話",
		"遠通電收客服電話"
	};
	/**
	 * Must stay in the same order as the other arrays, since row pos uses index pos in all four.
	 */
	public static int[] serviceIcons = {
		R.drawable.ic_freeway,
		R.drawable.ic_police,
		R.drawable.ic_fetc,
	};
	public class PhoneListAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		
		public PhoneListAdapter() {
			// Built from the dialog's context when the adapter is created in createAdapter.
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return serviceNumbers.length;
		}

		@Override
		public Object getItem(int pos) {
			return serviceNumbers[pos];
		}

		@Override
		public long getItemId(int pos) {
			// Returns the row's icon drawable resource id as the item id, not the position.
			return serviceIcons[pos];
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			if (v == null) {
				// Inflates only when there is no recycled view. The three fields are rebound every
				// time, so reused rows show the right entry.
				v = inflater.inflate(R.layout.list_item_phonebook, parent, false);
			}
			
			((ImageView)v.findViewById(com.lorrinor.ezetc.R.id.icon)).setImageResource(serviceIcons[pos]);
			((TextView)v.findViewById(com.lorrinor.ezetc.R.id.text)).setText(serviceNames[pos]);
			((TextView)v.findViewById(com.lorrinor.ezetc.R.id.number)).setText(serviceDescriptions[pos]);
			
			return v;
		}
	}

	@Override
	public ListAdapter createAdapter(Bundle savedInstanceState) {
		return new PhoneListAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismisses first, then dials the digits-only number for the tapped row, for example
		// "1968" for row 0.
		dismiss();

		Utility.makePhoneCall(getContext(), serviceNumbers[pos]);
	}

	@Override
	public String getTitle() {
		return "請選擇服務電話";
	}
}
