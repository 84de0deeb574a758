/*
 * Lists highway segment ids and reports the one the user taps. newInstance stores an int under
 * "StrId"; createAdapter reads it back, and the adapter loads the segment ids from FMDB once. Each
 * row shows the icon and name RouteIconTable gives for its id. The id travels as the row id rather
 * than the item: getItem returns null, getItemId returns the segment id, and onItemClick narrows
 * that long back to int before handing it to listener and dismissing.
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

import java.util.ArrayList;

public class SegmentPickerDialog extends ListDialog {
    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int selectedSegment);
    }

    /**
     * Optional; when null, a tap only closes the dialog.
     */
    public SegmentPickerDialog.OnSegmentSelectedListener listener = null;

    public static SegmentPickerDialog newInstance(int strId) {
        SegmentPickerDialog dialog = new SegmentPickerDialog();
        Bundle args = new Bundle();
        args.putInt("StrId", strId);
        dialog.setArguments(args);
        return dialog;
    }

    public class SegmentAdapter extends BaseAdapter {
        public ArrayList<Integer> segmentIds;

        public LayoutInflater inflater;

        public SegmentAdapter(int strId) {
            inflater = LayoutInflater.from(getContext());

            FMDB db = new FMDB(getContext());
            // Loaded once per adapter; the list does not refresh while the dialog is open.
            segmentIds = db.getSegmentList(strId);
        }

        @Override
        public int getCount() {
            return segmentIds.size();
        }

        @Override
        public Object getItem(int i) {
            // Always null, so callers must read the selection from the row id, as onItemClick
            // does.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The boxed segment id is widened to long and becomes the id given to onItemClick.
            return segmentIds.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null)
                view = inflater.inflate(R.layout.list_item_image_text, viewGroup, false);

            int segmentId = segmentIds.get(i);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(RouteIconTable.getRouteIcon(segmentId));
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(RouteIconTable.getRouteName(segmentId));

            return view;
        }
    }

    @Override
    public ListAdapter createAdapter(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int strId = args.getInt("StrId");
        return new SegmentPickerDialog.SegmentAdapter(strId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Narrowing back to int loses nothing, because the value started as an int in segmentIds.
        int segmentId = (int) l;

        if(listener != null)
            listener.onSegmentSelected(segmentId);
        dismiss();
    }

    @Override
    public String getTitle() {
        return "請選擇國道";
    }
}
