/*
 * Lists the interchanges of one highway segment and reports the one the user taps. newInstance
 * stores the segment id, plus an interchange id to leave out, in the fragment arguments.
 * createAdapter reads both back, and the adapter loads the matching list from FMDB once, when it
 * is built. A tap passes the row's Interchange to listener, if one is set, and then always
 * dismisses the dialog.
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

import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.Interchange;

import java.util.ArrayList;

public class InterchangePickerDialog extends ListDialog {
    public interface OnInterchangeSelectedListener {
        void onInterchangeSelected(Interchange interc);
    }

    /**
     * Optional; when null, a tap only closes the dialog.
     */
    public OnInterchangeSelectedListener listener = null;

    public static InterchangePickerDialog newInstance(int segmentId, int ignoreId) {
        InterchangePickerDialog dialog = new InterchangePickerDialog();
        Bundle args = new Bundle();
        args.putInt("SegmentId", segmentId);
        // Keys must match those read in createAdapter; "InterchangeId" carries the id to exclude,
        // not a selection.
        args.putInt("InterchangeId", ignoreId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Uses the dialog's getContext(), so it can only be built while the fragment is attached, as
     * it is inside createAdapter.
     */
    public class InterchangeAdapter extends BaseAdapter {
        public ArrayList<Interchange> interchanges;

        public LayoutInflater inflater;

        public InterchangeAdapter(int segment, int ignoreId) {
            inflater = LayoutInflater.from(getContext());

            FMDB db = new FMDB(getContext());
            // Loaded once; the list never refreshes while the dialog is open.
            interchanges = db.getInterchangeList(segment, ignoreId);
        }

        @Override
        public int getCount() {
            return interchanges.size();
        }

        @Override
        public Object getItem(int i) {
            return interchanges.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions; onItemClick reads the Interchange from the item instead.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates only when no recycled row is offered; reused rows get icon and text
            // overwritten below.
            if(view == null)
                view = inflater.inflate(R.layout.list_item_image_text, viewGroup, false);

            Interchange interc = interchanges.get(i);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(RouteIconTable.getRouteIcon(interc.segment));
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(interc.name);

            return view;
        }
    }

    @Override
    public ListAdapter createAdapter(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int segment = args.getInt("SegmentId");
        int ignoreId = args.getInt("InterchangeId");
        return new InterchangeAdapter(segment, ignoreId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getItemAtPosition returns the adapter's getItem, so the cast to Interchange always
        // matches.
        Interchange interc = (Interchange) adapterView.getItemAtPosition(i);

        if(listener != null)
            listener.onInterchangeSelected(interc);
        dismiss();
    }

    @Override
    public String getTitle() {
        return "請選擇交流道";
    }
}
