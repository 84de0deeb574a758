/*
 * List dialog that lists the POIs of one segment number, which newInstance passes through the
 * arguments. createAdapter builds a PoiAdapter, which loads the POI list from FMDB once when it is
 * constructed. Each row shows the route icon that RouteIconTable gives for the POI's segment,
 * followed by the POI's name. Tapping a row passes that POI to the listener and closes the dialog.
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
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.util.ArrayList;

import app.etc.sync.RouteIconTable;

public class PoiSegmentDialog extends ListDialog {
    public static interface OnPoiSelectedListener {
        public void onSelected(POI poi);
    }
    public OnPoiSelectedListener listener = null;

    public static PoiSegmentDialog newInstance(
            int segment) {
        PoiSegmentDialog dialog = new PoiSegmentDialog();
        Bundle args = new Bundle();
        args.putInt("Segment", segment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public ListAdapter createAdapter(Bundle savedInstanceState) {
        // Reads the segment that newInstance stored under "Segment".
        int segment = getArguments().getInt("Segment");
        return new PoiAdapter(segment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The parent's item comes from PoiAdapter.getItem, so it is the POI at the same index in
        // pois.
        POI poi = (POI) parent.getItemAtPosition(position);
        if (listener != null) listener.onSelected(poi);
        dismiss();
    }

    @Override
    public String getTitle() {
        return "請選擇交流道";
    }

    public class PoiAdapter extends BaseAdapter {
        /**
         * The inflater is taken from the fragment's context when the adapter is constructed, so
         * the adapter must be built while the fragment is attached.
         */
        public LayoutInflater inflater = LayoutInflater.from(getContext());
        public ArrayList<POI> pois;

        public PoiAdapter(int segment) {
            // The list is loaded once; later changes in the database are not seen until a new
            // adapter is created.
            pois = new FMDB(getContext()).getPOIWithSegment(segment, false);
        }

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not a database key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both the icon and the text are set on every call, so
            // no old values remain.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_item_image_text,
                        parent, false);
            POI poi = pois.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageResource(RouteIconTable.getRouteIcon(poi.segment));
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(poi.name);
            return convertView;
        }
    }
}
