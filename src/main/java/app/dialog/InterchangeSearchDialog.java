/*
 * Dialog for choosing a highway interchange in two steps. Tapping the segment row opens a
 * SegmentGridDialog without its first entry, and tapping the interchange row opens a
 * PoiSegmentDialog for the current segment. Their callbacks store the segment and the chosen POI
 * and update the two labels. OK logs an event and warns if no POI is picked; otherwise it passes
 * the POI to selectedListener and dismisses. Cancel only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.etc.sync.EventLogger;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.POI;

public class InterchangeSearchDialog extends BaseDialogFragment implements View.OnClickListener {
    public TextView segmentText;
    public TextView interchangeText;
    /**
     * This road segment code filters the interchange list; it starts from the "Segment" argument.
     */
    public int segment = 0;
    /**
     * Stays null until PoiSegmentDialog reports a choice, and OK is refused while it is null.
     */
    public POI selectedPoi = null;

    public interface InterchangeListener {
        void onSelected(POI poi);
    }

    public InterchangeSearchDialog.InterchangeListener selectedListener = null;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hw_ic_search_segment_group_ll) {
            SegmentGridDialog dialog = new SegmentGridDialog();
            Bundle bundle = new Bundle();
            // Position false makes the grid skip its first entry, code 0, so only road segments
            // can be chosen.
            bundle.putBoolean("Position", false);
            dialog.setArguments(bundle);
            dialog.listener = new SegmentGridDialog.SegmentListener() {
                @Override
                public void onSegmentSelected(int selectedSegment) {
                    // Only the segment and its label change here; selectedPoi and the interchange
                    // label keep their earlier values.
                    segment = selectedSegment;
                    segmentText.setText(RouteIconTable.getRouteName(selectedSegment));
                }
            };
            dialog.show(getFragmentManager());
        } else if (view.getId() == R.id.hw_ic_search_interchange_group_ll) {
            // segment is read at click time, so the list follows the latest segment choice.
            PoiSegmentDialog dialog = PoiSegmentDialog.newInstance(segment);
            dialog.listener = new PoiSegmentDialog.OnPoiSelectedListener() {
                @Override
                public void onSelected(POI poi) {
                    selectedPoi = poi;
                    interchangeText.setText(poi.name);
                }
            };
            dialog.show(getFragmentManager());
        } else if (view.getId() == R.id.ok) {
            EventLogger.getInstance(requireContext()).logTypeEvent("ez_app_livecctv_confirm", "3_確認交流道");
            // show a message when no interchange has been selected yet
            if (selectedPoi == null) {
                AlertDialogFragment.Show(getFragmentManager(), "尚未選擇交流道");
                return;
            }
            // When selectedListener is null, pressing OK logs the event but leaves the dialog
            // open.
            if (selectedListener != null) {
                selectedListener.onSelected(selectedPoi);
                dismiss();
            }
        } else if (view.getId() == R.id.cancel) {
            this.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // The arguments bundle must be non-null; a missing "Segment" key gives 0.
        segment = bundle.getInt("Segment");
        View view = inflater.inflate(R.layout.dialog_hw_ic_search, container, false);
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.ok)).setOnClickListener(this);
        view.findViewById(R.id.hw_ic_search_segment_group_ll).setOnClickListener(this);
        view.findViewById(R.id.hw_ic_search_interchange_group_ll).setOnClickListener(this);

        segmentText = (TextView) view.findViewById(R.id.hw_ic_search_segment_tv);
        // The segment label is filled at creation, while the interchange label stays empty until a
        // POI is chosen.
        segmentText.setText(RouteIconTable.getRouteName(segment));
        interchangeText = (TextView) view.findViewById(R.id.hw_ic_search_interchange_tv);

        return view;
    }
}
