/*
 * Edits the saved traffic event filter: highway segment, start and end POIs, direction and event
 * types. onCreate loads RouteSettings from Configure and copies its segment, start and end into
 * fields; onCreateView binds the views and paints them from that state. Direction and type buttons
 * change filter directly and repaint through refreshFilterButtons, while segment and POIs stay in
 * fields until OK. OK needs both POIs; it then writes them into filter, saves it through Configure
 * and, when listener is set, restarts the owner fragment's road speed task. Picking a different
 * segment clears both POIs, since the POI pickers are opened for the current segment.
 */
package app.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.etc.sync.RouteIconTable;
import app.model.RouteSettings;
import app.ui.FilterDialogListener;
import app.ui.TrafficEventFragment;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fmdb.POI;

public class TrafficEventFilterDialog extends BaseDialogFragment implements View.OnClickListener {
    public LinearLayout segmentLayout;
    public TextView segmentText;
    public LinearLayout startLayout;
    public TextView startText;
    public LinearLayout endLayout;
    public TextView endText;
    public TextView downButton;
    public TextView upButton;
    public TextView bidirButton;
    public TextView accidentButton;
    public TextView obstacleButton;
    public TextView congestionButton;
    public TextView constructionButton;
    public TextView otherButton;

    /**
     * Working filter loaded in onCreate; direction and types are edited on this object at once,
     * but it is written to Configure only on OK.
     */
    public RouteSettings filter;

    /**
     * Pending segment and POIs; they reach filter only when OK passes its check.
     */
    public int segmentId;
    public POI startPoi;
    public POI endPoi;

    /**
     * The interface has no methods; OK casts this to FilterDialogListener to reach the owning
     * fragment, so any assigned listener must be of that type or the cast throws.
     */
    public FilterChangeListener listener;


    /**
     * Repaints every filter button from filter: the direction button for dir -1 (up), 1 (down) or
     * 0 (both) is maroon and the others gray, and each type button shows its event background when
     * its name is in filter.types, gray otherwise. Must only run after onCreateView has bound the
     * buttons.
     */
    public final void refreshFilterButtons() {
        if(filter.dir == -1)
            upButton.setBackgroundResource(R.drawable.bg_roundrect_maroon);
        else
            upButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
        if(filter.dir == 1)
            downButton.setBackgroundResource(R.drawable.bg_roundrect_maroon);
        else
            downButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
        if(filter.dir == 0)
            bidirButton.setBackgroundResource(R.drawable.bg_roundrect_maroon);
        else
            bidirButton.setBackgroundResource(R.drawable.bg_roundrect_gray);

        // These type strings must match the entries in filter.types and the names
        // RouteIconTable.getEventBackground knows.
        if(filter.types.contains("事故"))
            accidentButton.setBackgroundResource(RouteIconTable.getEventBackground("事故"));
        else
            accidentButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
        if(filter.types.contains("障礙"))
            obstacleButton.setBackgroundResource(RouteIconTable.getEventBackground("障礙"));
        else
            obstacleButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
        if(filter.types.contains("壅塞"))
            congestionButton.setBackgroundResource(RouteIconTable.getEventBackground("壅塞"));
        else
            congestionButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
        if(filter.types.contains("施工"))
            constructionButton.setBackgroundResource(RouteIconTable.getEventBackground("施工"));
        else
            constructionButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
        if(filter.types.contains("其他"))
            otherButton.setBackgroundResource(RouteIconTable.getEventBackground("其他"));
        else
            otherButton.setBackgroundResource(R.drawable.bg_roundrect_gray);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.dialog_qtc_ll_segment: {
                // Opens the segment picker with 0 as its StrId argument.
                SegmentPickerDialog segmentDialog = SegmentPickerDialog.newInstance(0);
                segmentDialog.listener = new SegmentPickerDialog.OnSegmentSelectedListener() {
                    @Override
                    public void onSegmentSelected(int selectedSegment) {
                        // Re-picking the current segment keeps the chosen POIs; only a change
                        // resets them to the placeholder texts.
                        if(segmentId != selectedSegment) {
                            segmentId = selectedSegment;
                            segmentText.setText(RouteIconTable.getRouteName(segmentId));
                            startPoi = null;
                            startText.setText("起點");
                            endPoi = null;
                            endText.setText("終點");
                        }
                    }
                };
                segmentDialog.show(getFragmentManager());
                break;
            }
            case R.id.dialog_qtc_ll_start: {
                // The picker is opened for the current segmentId; the chosen POI stays in startPoi
                // until OK.
                PoiSegmentDialog poiDialog = PoiSegmentDialog.newInstance(segmentId);
                poiDialog.listener = new PoiSegmentDialog.OnPoiSelectedListener() {
                    @Override
                    public void onSelected(POI poi) {
                        startPoi = poi;
                        startText.setText(startPoi.name);
                    }
                };
                poiDialog.show(getFragmentManager());
                break;
            }
            case R.id.dialog_qtc_ll_end: {
                PoiSegmentDialog poiDialog = PoiSegmentDialog.newInstance(segmentId);
                poiDialog.listener = new PoiSegmentDialog.OnPoiSelectedListener() {
                    @Override
                    public void onSelected(POI poi) {
                        endPoi = poi;
                        endText.setText(endPoi.name);
                    }
                };
                poiDialog.show(getFragmentManager());
                break;
            }
            case R.id.dir_up:
                // Up is -1, down 1 and both 0, the same values refreshFilterButtons checks.
                filter.dir = -1;
                refreshFilterButtons();
                break;
            case R.id.dir_down:
                filter.dir = 1;
                refreshFilterButtons();
                break;
            case R.id.dir_bidir:
                filter.dir = 0;
                refreshFilterButtons();
                break;
            case R.id.type_accident:
                // Toggles the type: present means it is removed, absent means it is added.
                if(filter.types.contains("事故"))
                    filter.types.remove("事故");
                else
                    filter.types.add("事故");
                refreshFilterButtons();
                break;
            case R.id.type_obstacle:
                if(filter.types.contains("障礙"))
                    filter.types.remove("障礙");
                else
                    filter.types.add("障礙");
                refreshFilterButtons();
                break;
            case R.id.type_congestion:
                if(filter.types.contains("壅塞"))
                    filter.types.remove("壅塞");
                else
                    filter.types.add("壅塞");
                refreshFilterButtons();
                break;
            case R.id.type_construction:
                if(filter.types.contains("施工"))
                    filter.types.remove("施工");
                else
                    filter.types.add("施工");
                refreshFilterButtons();
                break;
            case R.id.type_other:
                if(filter.types.contains("其他"))
                    filter.types.remove("其他");
                else
                    filter.types.add("其他");
                refreshFilterButtons();
                break;
            case R.id.ok:
                // Only the two POIs are checked; the segment is saved as it stands.
                if(startPoi != null && endPoi != null) {
                    filter.segment = segmentId;
                    filter.start = startPoi;
                    filter.end = endPoi;

                    Configure configure = new Configure(getContext());
                    // Saved so the next onCreate of this dialog loads the new settings.
                    configure.setTrafficEventFilter(filter);

                    if(listener != null) {
                        // restart the traffic event loading with the new filter
                        FilterDialogListener filterListener = (FilterDialogListener) listener;
                        TrafficEventFragment fragment = filterListener.owner;
                        fragment.filter = filter;
                        // The running task is cancelled before being replaced, and a fresh task
                        // object is built because an AsyncTask can execute only once;
                        // fragment.filter is set first so fragment and task use the same filter.
                        AsyncTask task = fragment.roadSpeedTask;
                        if(task != null)
                            task.cancel(true);
                        fragment.roadSpeedTask = fragment.new RoadSpeedTask(fragment.getActivity(), filter, null);
                        fragment.roadSpeedTask.execute(new Void[0]);
                    }

                    dismiss();
                } else {
                    // getFragmentManager is null when the dialog is detached, in which case the
                    // warning is skipped.
                    if(getFragmentManager() != null)
                        AlertDialogFragment.Show(getFragmentManager(), "您尚未請選擇起點或終點，謝謝您！");
                }
                break;
            // Dismisses without writing to Configure, though direction and type changes already
            // made on filter stay on that object.
            case R.id.cancel:
                dismiss();

        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // onCreate runs before onCreateView, so the fields are set by the time the views are
        // painted from them.
        Configure configure = new Configure(getContext());
        filter = configure.getTrafficEventFilter();
        segmentId = filter.segment;
        // getStart and getEnd may return null; onCreateView then leaves the layout's own start and
        // end text.
        startPoi = filter.getStart();
        endPoi = filter.getEnd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_traffic_event_filter, container, false);

        segmentLayout = (LinearLayout) view.findViewById(R.id.dialog_qtc_ll_segment);
        segmentLayout.setOnClickListener(this);
        segmentText = (TextView) view.findViewById(R.id.dialog_qtc_tv_segment);
        // Segment text is filled from segmentId, which onCreate has already set.
        segmentText.setText(RouteIconTable.getRouteName(segmentId));
        startLayout = (LinearLayout) view.findViewById(R.id.dialog_qtc_ll_start);
        startLayout.setOnClickListener(this);
        startText = (TextView) view.findViewById(R.id.dialog_qtc_tv_start);
        if(startPoi != null)    startText.setText(startPoi.name);
        endLayout = (LinearLayout) view.findViewById(R.id.dialog_qtc_ll_end);
        endLayout.setOnClickListener(this);
        endText = (TextView) view.findViewById(R.id.dialog_qtc_tv_end);
        if(endPoi != null)  endText.setText(endPoi.name);

        downButton = (TextView) view.findViewById(R.id.dir_down);
        downButton.setOnClickListener(this);
        upButton = (TextView) view.findViewById(R.id.dir_up);
        upButton.setOnClickListener(this);
        bidirButton = (TextView) view.findViewById(R.id.dir_bidir);
        bidirButton.setOnClickListener(this);

        accidentButton = (TextView) view.findViewById(R.id.type_accident);
        accidentButton.setOnClickListener(this);
        obstacleButton = (TextView) view.findViewById(R.id.type_obstacle);
        obstacleButton.setOnClickListener(this);
        congestionButton = (TextView) view.findViewById(R.id.type_congestion);
        congestionButton.setOnClickListener(this);
        constructionButton = (TextView) view.findViewById(R.id.type_construction);
        constructionButton.setOnClickListener(this);
        otherButton = (TextView) view.findViewById(R.id.type_other);
        otherButton.setOnClickListener(this);

        // Only a lane count of exactly 3 selects the north/south labels; every other value gets
        // east/west.
        int lanes = RouteIconTable.getRouteLanes(segmentId);
        if(lanes == 3) {
            // north / south
            downButton.setText("南下");
            upButton.setText("北上");
        } else {
            // east / west
            downButton.setText("東向");
            upButton.setText("西向");
        }

        // Paints the initial state now that every button is bound.
        refreshFilterButtons();

        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        return view;
    }

    /**
     * Declares no methods; it only types the listener field, and OK relies on the cast to
     * FilterDialogListener.
     */
    public interface FilterChangeListener {
    }
}
