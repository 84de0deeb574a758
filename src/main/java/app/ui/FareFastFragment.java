/*
 * Computes and shows the highway toll between two chosen interchanges. Click handlers open pickers
 * for the start and end road and interchange, the route style and the charge mode, each guarded so
 * the start side is chosen first. updateResult then reads the fragment's shared selection fields,
 * asks pathHandler for the route and its minimum-cost node, and fills three columns of toll,
 * deduction and final amount. The result is recomputed on every onStart and whenever the
 * round-trip toggle flips, and the last path is kept for the path list screen.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.ICVertex;
import com.lorrinor.ezetc.fmdb.Interchange;
import com.lorrinor.ezetc.fmdb.ShortPathHandler;

import app.dialog.AlertDialogFragment;
import app.dialog.InterchangePickerDialog;
import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FareFastFragment extends BaseFragment
        implements View.OnClickListener
{
    public FMDB database;
    public Button startIcButton;
    public Button endIcButton;
    public Button routeButton;
    public Button modeButton;
    /**
     * Loaded in onCreate; chargeModeIndex and routeStyleIndex index into these arrays.
     */
    public String[] chargeModes;
    public ImageButton startRoadButton;
    public ImageButton endRoadButton;
    public Button pathListButton;
    public Interchange startInterchange;
    public Interchange endInterchange;
    public TextView distanceText;
    public Button pathReturnButton;
    public TextView tollTitle;
    public TableRow longRow;
    public TableRow diffRow;
    public TableRow freeRow;
    public TextView amountTexts[];
    public TextView tollTexts[];
    public TextView longTexts[];
    public TextView freeTexts[];
    public TextView diffTexts[];
    public TextView discountTexts[];
    public String[] routeStyles;
    public ShortPathHandler pathHandler;
    /**
     * Zero means no road has been chosen yet; onClick uses this to block the interchange pickers.
     */
    public int startCountry = 0;
    public int endCountry = 0;
    public boolean returnTrip = false;
    /**
     * Passed to pathHandler.calculate. Because it starts at 1, routeStyles needs at least two
     * entries when onCreateView sets the button text.
     */
    public int routeStyleIndex = 1;
    /**
     * 0 selects the whole-path fare with the long-distance row; any other value selects the
     * per-vertex discount row.
     */
    public int chargeModeIndex = 0;
    /**
     * Holds the last computed route, or null when there is no result; the path_list button refuses
     * to open while it is null.
     */
    public ArrayList<ICVertex> pathVertices = null;

    /**
     * Each results array holds one TextView per column 0 to 2. They are filled in onCreateView, so
     * clearResult and updateResult must run after the view exists.
     */
    public FareFastFragment() {
        tollTexts = new TextView[3];
        longTexts = new TextView[3];
        freeTexts = new TextView[3];
        diffTexts = new TextView[3];
        amountTexts = new TextView[3];
        discountTexts = new TextView[3];
    }

    /**
     * Resets the distance and every column to placeholder text and drops the stored path, so a
     * stale route cannot be listed once the selection becomes invalid.
     */
    public final void clearResult() {
        distanceText.setText("--- Km");
        for (int a = 0; a < 3; a++) {
            tollTexts[a].setText("---");
            longTexts[a].setText("---");
            amountTexts[a].setText("---");
            diffTexts[a].setText("---");
            discountTexts[a].setText("---");
        }
        pathVertices = null;
    }

    /**
     * Only refreshes the toggle icon and the title. The doubled amounts come from updateResult, so
     * callers run both.
     */
    public final void updateReturnLabel() {
        if (returnTrip) {
            pathReturnButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
            tollTitle.setText("通行費(來回)");
        } else {
            pathReturnButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black_24dp, 0, 0, 0);
            tollTitle.setText("通行費(單程)");
        }
    }

    /**
     * Redraws the selection labels, then recomputes the toll. showMsg decides whether a pair with
     * no route raises an alert; onStart passes false to suppress it.
     */
    public final void updateResult(boolean showMsg) {
        startRoadButton.setImageResource(RouteIconTable.getRouteIcon(startCountry));
        // An unset end road defaults to the start road, so the end interchange picker can open on
        // the same road.
        if (endCountry == 0) {
            endCountry = startCountry;
        }
        endRoadButton.setImageResource(RouteIconTable.getRouteIcon(endCountry));
        if (chargeModeIndex == 0) {
            freeRow.setVisibility(View.VISIBLE);
            longRow.setVisibility(View.VISIBLE);
            diffRow.setVisibility(View.GONE);
        } else {
            freeRow.setVisibility(View.GONE);
            longRow.setVisibility(View.GONE);
            diffRow.setVisibility(View.VISIBLE);
        }
        if (startInterchange != null)
            startIcButton.setText(startInterchange.name);
        else {
            startIcButton.setText(R.string.select_interchange);
        }
        if (endInterchange != null)
            endIcButton.setText(endInterchange.name);
        else {
            endIcButton.setText(R.string.select_interchange);
        }
        // Without both ends there is nothing to compute, so old figures are cleared rather than
        // left showing.
        if (startInterchange == null || endInterchange == null) {
            clearResult();
            return;
        }
        if (!database.isValidPath(startInterchange.id, endInterchange.id)) {
            if (showMsg) {
                AlertDialogFragment.Show(getFragmentManager(),
                        "所選交流道無法規劃出路徑，請重新選擇起點或終點交流道！");
            }
            clearResult();
            return;
        }

        // calculate runs first with the start interchange and route style; getPath and getMinCost
        // below take only the end id and rely on that call.
        pathHandler.calculate(startInterchange, routeStyleIndex);
        pathVertices = pathHandler.getPath(endInterchange.id);

        DecimalFormat format1 = new DecimalFormat("0.0");
        DecimalFormat format2 = new DecimalFormat("0");
        // Whole-dollar figures round half up, so 12.5 shows as $13; format1 keeps one decimal.
        format2.setRoundingMode(RoundingMode.HALF_UP);
        ICVertex node = pathHandler.getMinCost(endInterchange.id);

        // A round trip doubles the distance and every toll, so a node whose wo is 40.0 shows
        // 80.0Km.
        float mult = returnTrip ? 2.0f : 1.0f;
        distanceText.setText(format1.format(node.wo * mult) + "Km");

        // fare keeps the raw toll, fareEtc the amount after deductions
        float a1, a2, fare[] = null;
        float fareEtc[] = new float[3];
        // Worked example for column 0 with a fare of 300: it is above 240, so a1 = 60 × 0.25 = 15,
        // a2 = 24, fareEtc = 261, and the long row shows $15.0. A fare of 200 gives a1 = 0 and
        // fareEtc = 176.
        if (chargeModeIndex == 0) {
            fare = new float[]{node.w0 * mult, node.w1 * mult, node.w2 * mult};
            float dist[] = {240, 300, 360};
            for (int a = 0; a < 3; a++) {
                // the part above the threshold is counted at a quarter
                if (fare[a] > dist[a]) {
                    a1 = (fare[a] - dist[a]) * 0.25f;
                    // a2 is subtracted in both branches, so a small fare such as 10 gives 10 - 0 -
                    // 24 = -14. The display loop below shows that as $0.
                    a2 = dist[a] / 10;
                    longTexts[a].setText("$" + format1.format(a1));
                } else {
                    a1 = 0;
                    a2 = dist[a] / 10;
                    longTexts[a].setText("$0");
                }
                fareEtc[a] = fare[a] - a1 - a2;
            }
        } else {
            // Discount is added only for a discount-tagged vertex that follows another tagged
            // vertex in the same run. The first vertex of each run only sets the flag, and an
            // untagged vertex ends the run. With tags D, D, N, D, only the second vertex earns a
            // discount.
            boolean lastDiscount = false;
            float discountFare[] = {0, 0, 0};
            fare = new float[]{0, 0, 0};
            for (ICVertex ic : pathVertices) {
                // Each vertex weight is scaled by the trip multiplier and by 0.75 before it is
                // added to the fare.
                float f1 = ic.w0 * mult * 0.75f;
                float f2 = ic.w1 * mult * 0.75f;
                float f3 = ic.w2 * mult * 0.75f;
                if (lastDiscount) {
                    if (ShortPathHandler.IsDiscountTag(ic.tag)) {
                        // Math.round(f × 2) / 10 gives a fifth of f to one decimal. For f1 =
                        // 10.37, round(20.74) = 21, so 2.1 is added.
                        discountFare[0] = discountFare[0] + (Math.round(f1 * 2) / 10.0f);
                        discountFare[1] = discountFare[1] + (Math.round(f2 * 2) / 10.0f);
                        discountFare[2] = discountFare[2] + (Math.round(f3 * 2) / 10.0f);
                    } else {
                        lastDiscount = false;
                    }
                } else {
                    lastDiscount = ShortPathHandler.IsDiscountTag(ic.tag);
                }
                fare[0] += f1;
                fare[1] += f2;
                fare[2] += f3;
            }
            // The difference row shows the accumulated discount rounded to whole dollars, and the
            // amount is the fare minus that discount.
            for (int a = 0; a < 3; a++) {
                diffTexts[a].setText("$" + format2.format(discountFare[a]));
                fareEtc[a] = fare[a] - discountFare[a];
            }
        }
        // Used by both modes. The raw toll shows one decimal, the amount whole dollars, and the
        // last row 0.9 × amount. A fareEtc of 261 gives $261 and $235, since 234.9 rounds half up.
        // A negative amount shows $0 in both rows.
        for (int a = 0; a < 3; a++) {
            tollTexts[a].setText("$" + format1.format(fare[a]));
            if (fareEtc[a] < 0) {
                amountTexts[a].setText("$0");
                discountTexts[a].setText("$0");
            } else {
                amountTexts[a].setText("$" + format2.format(fareEtc[a]));
                discountTexts[a].setText("$" + format2.format(fareEtc[a] * 0.9f));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database and path handler are created once per fragment and reused by every call to
        // updateResult.
        database = new FMDB(getContext());
        pathHandler = new ShortPathHandler(getContext());
        routeStyles = getResources().getStringArray(R.array.etc_route_style);
        chargeModes = getResources().getStringArray(R.array.etc_charge_mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view that updateResult and clearResult touch; both methods assume this has
        // already run.
        View view = inflater.inflate(R.layout.fm_fare_fast, container, false);
        startRoadButton = (ImageButton) view.findViewById(R.id.str_road);
        startRoadButton.setOnClickListener(this);
        endRoadButton = (ImageButton) view.findViewById(R.id.end_road);
        endRoadButton.setOnClickListener(this);
        startIcButton = (Button) view.findViewById(R.id.str_ic);
        startIcButton.setOnClickListener(this);
        endIcButton = (Button) view.findViewById(R.id.end_ic);
        endIcButton.setOnClickListener(this);
        routeButton = (Button) view.findViewById(R.id.bt_route);
        // routeStyles was loaded in onCreate, which runs before this.
        routeButton.setText(routeStyles[routeStyleIndex]);
        routeButton.setOnClickListener(this);
        modeButton = (Button) view.findViewById(R.id.bt_mode);
        modeButton.setOnClickListener(this);
        pathListButton = (Button) view.findViewById(R.id.path_list);
        pathListButton.setOnClickListener(this);
        pathReturnButton = (Button) view.findViewById(R.id.path_return);
        pathReturnButton.setOnClickListener(this);
        tollTitle = (TextView) view.findViewById(R.id.toll_title);
        longRow = (TableRow) view.findViewById(R.id.row_long);
        diffRow = (TableRow) view.findViewById(R.id.row_diff);
        freeRow = (TableRow) view.findViewById(R.id.row_free);
        distanceText = (TextView) view.findViewById(R.id.distance);
        tollTexts[0] = (TextView) view.findViewById(R.id.toll_0);
        tollTexts[1] = (TextView) view.findViewById(R.id.toll_1);
        tollTexts[2] = (TextView) view.findViewById(R.id.toll_2);
        longTexts[0] = (TextView) view.findViewById(R.id.long_0);
        longTexts[1] = (TextView) view.findViewById(R.id.long_1);
        longTexts[2] = (TextView) view.findViewById(R.id.long_2);
        freeTexts[0] = (TextView) view.findViewById(R.id.free_0);
        freeTexts[1] = (TextView) view.findViewById(R.id.free_1);
        freeTexts[2] = (TextView) view.findViewById(R.id.free_2);
        amountTexts[0] = (TextView) view.findViewById(R.id.amount_0);
        amountTexts[1] = (TextView) view.findViewById(R.id.amount_1);
        amountTexts[2] = (TextView) view.findViewById(R.id.amount_2);
        diffTexts[0] = (TextView) view.findViewById(R.id.diff_0);
        diffTexts[1] = (TextView) view.findViewById(R.id.diff_1);
        diffTexts[2] = (TextView) view.findViewById(R.id.diff_2);
        discountTexts[0] = (TextView) view.findViewById(R.id.discount_0);
        discountTexts[1] = (TextView) view.findViewById(R.id.discount_1);
        discountTexts[2] = (TextView) view.findViewById(R.id.discount_2);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.str_road:
                // The start road picker gets 0, while the end road picker below gets the chosen
                // start interchange id.
                SegmentPickerDialog dlg = SegmentPickerDialog.newInstance(0);
                dlg.listener = new SegmentSelectListener(this);
                dlg.show(getFragmentManager());
                break;
            case R.id.end_road:
                // The end road needs a start interchange, because its id is passed to the picker.
                if (startInterchange == null) {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇起始交流道");
                    return;
                }
                dlg = SegmentPickerDialog.newInstance(startInterchange.id);
                dlg.listener = new EndSegmentSelectListener(this);
                dlg.show(getFragmentManager());
                break;
            case R.id.str_ic:
                // An interchange picker needs its road chosen first; the end picker also needs a
                // start interchange.
                if (startCountry == 0) {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇起始國道");
                    return;
                }
                InterchangePickerDialog startPicker = InterchangePickerDialog.newInstance(startCountry, 0);
                startPicker.listener = new FareStartInterchangeListener(this);
                startPicker.show(getFragmentManager());
                break;
            case R.id.end_ic:
                if (endCountry == 0) {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇終點國道");
                    return;
                } else if (startInterchange == null) {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇起始交流道");
                    return;
                }
                InterchangePickerDialog endPicker = InterchangePickerDialog.newInstance(endCountry, startInterchange.id);
                endPicker.listener = new FareEndInterchangeListener(this);
                endPicker.show(getFragmentManager());
                break;
            case R.id.bt_route:
                // The route style and charge mode are chosen from the string arrays loaded in
                // onCreate, and each listener receives this fragment.
                androidx.appcompat.app.AlertDialog.Builder dialog1 = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                dialog1.setItems(routeStyles, new OptionPickerListener(this));
                dialog1.create().show();
                break;
            case R.id.bt_mode:
                androidx.appcompat.app.AlertDialog.Builder dialog2 = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                dialog2.setItems(chargeModes, new DialogChoiceListener(this));
                dialog2.create().show();
                break;
            case R.id.path_list:
                if (pathVertices != null) {
                    // Opens the path list with the route from the last successful updateResult and
                    // the current charge mode.
                    FarePathFragment fragment = FarePathFragment.newInstance(pathVertices, chargeModeIndex);
                    fragment.actionActivity(getContext(), false);
                } else {
                    AlertDialogFragment.Show(getFragmentManager(), "尚未完成路線規劃，無法顯示通行路線。");
                }
                break;
            case R.id.path_return:
                // Toggling recomputes with messages on, so an invalid pair is reported right away.
                returnTrip = !returnTrip;
                updateReturnLabel();
                updateResult(true);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on each start shows any selections made while the fragment was stopped;
        // passing false avoids an alert on first display.
        updateReturnLabel();
        updateResult(false);
    }
}
