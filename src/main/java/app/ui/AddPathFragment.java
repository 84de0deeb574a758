/*
 * Lets the user pick a start and end road and interchange, plans a route between them through
 * pathHandler, shows its distance and three columns of fare figures, and can save the route into
 * the favourites database. onCreate reads the mode argument and builds fmdb and pathHandler,
 * onCreateView binds every view, and onStart calls updateFare, which rebuilds the display from the
 * selection fields. The path field is the shared state: updateFare sets it when a route is found,
 * resetDisplay clears it, and the path list and add path buttons refuse to act while it is null.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.ICVertex;
import com.lorrinor.ezetc.fmdb.Interchange;
import com.lorrinor.ezetc.fmdb.ShortPathHandler;

import app.data.FavoriteDatabase;
import app.dialog.AlertDialogFragment;
import app.dialog.InterchangePickerDialog;
import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AddPathFragment extends BaseFragment implements View.OnClickListener
{
    public FMDB fmdb;
    /**
     * Zero means no road chosen yet; the start interchange picker will not open while startCountry
     * is zero, and updateFare copies startCountry into endCountry while endCountry is zero.
     */
    public int startCountry = 0;
    public int endCountry = 0;
    public Interchange startInterchange;
    public Interchange endInterchange;

    public ImageButton startRoadButton;
    public ImageButton endRoadButton;
    public Button startIcButton;
    public Button endIcButton;
    public Button routeButton;
    public Button pathListButton;

    /**
     * In mode 0 only longRow and freeRow are shown; in any other mode only diffRow is shown.
     */
    public TableRow longRow, diffRow, freeRow;
    public TextView distanceText;
    /**
     * Every array in this group holds three views, and index i always shows the figure computed
     * from w0, w1 or w2 of the same index.
     */
    public TextView tollViews[] = new TextView[3];
    public TextView longViews[] = new TextView[3];
    public TextView freeViews[] = new TextView[3];
    public TextView diffViews[] = new TextView[3];
    public TextView amountViews[] = new TextView[3];
    public TextView discountViews[] = new TextView[3];

    public ShortPathHandler pathHandler;
    public String routeStyles[];

    /**
     * Indexes routeStyles for the route button label and is passed to pathHandler.calculate as the
     * route style; it starts at 1.
     */
    public int routeStyleIndex = 1;
    /**
     * Read from the "Mode" argument; 0 picks the general fare branch in updateFare and any other
     * value the single rate branch.
     */
    public int mode = 0;
    /**
     * Holds the planned route from start to end, or null whenever no valid route exists.
     */
    public ArrayList<ICVertex> path = null;

    /**
     * Puts placeholders into the result views and drops path, so that path_list and add_path
     * refuse to act until a new valid route is computed.
     */
    public final void resetDisplay()
    {
        distanceText.setText("--- Km");
        for(int i = 0;i < 3;i++)
        {
            tollViews[i].setText("---");
            longViews[i].setText("---");
            amountViews[i].setText("---");
            diffViews[i].setText("---");
            discountViews[i].setText("---");
        }
        path = null;
    }

    /**
     * Icons, row visibility and button labels are refreshed before any check, so they match the
     * current selection even when no route can be planned. With either interchange missing, or a
     * pair that fmdb rejects, the display is reset and the method returns; an error dialog appears
     * only when alertError is true, and onStart passes false.
     */
    public final void updateFare(boolean alertError)
    {
        startRoadButton.setImageResource(RouteIconTable.getRouteIcon(startCountry));
        // Defaults the end road to the start road, so the end icon and the end interchange picker
        // follow the start road until the user changes it.
        if(endCountry == 0) endCountry = startCountry;
        endRoadButton.setImageResource(RouteIconTable.getRouteIcon(endCountry));
        if(mode == 0)
        {
            freeRow.setVisibility(View.VISIBLE);
            longRow.setVisibility(View.VISIBLE);
            diffRow.setVisibility(View.GONE);
        }
        else
        {
            freeRow.setVisibility(View.GONE);
            longRow.setVisibility(View.GONE);
            diffRow.setVisibility(View.VISIBLE);
        }
        if(startInterchange != null) startIcButton.setText(startInterchange.name);
        else startIcButton.setText(R.string.select_interchange);
        if(endInterchange != null) endIcButton.setText(endInterchange.name);
        else endIcButton.setText(R.string.select_interchange);

        if(startInterchange == null || endInterchange == null)
        {
            resetDisplay();
            return;
        }
        if(!fmdb.isValidPath(startInterchange.id, endInterchange.id))
        {
            if(alertError) AlertDialogFragment.Show(getFragmentManager(), "所選交流道無法規劃出路徑，請重新選擇起點或終點交流道！");
            resetDisplay();
            return;
        }

        // calculate must run first, because getPath and getMinCost read the result it computed for
        // this start interchange and route style.
        pathHandler.calculate(startInterchange, routeStyleIndex);
        path = pathHandler.getPath(endInterchange.id);

        float discount;
        DecimalFormat floatFormat = new DecimalFormat("0.0");
        DecimalFormat intFormat = new DecimalFormat("0");
        intFormat.setRoundingMode(RoundingMode.HALF_UP);

        ICVertex endVertex = pathHandler.getMinCost(endInterchange.id);
        // The distance is endVertex.wo printed with one decimal, so a wo of 12 shows as "12.0Km".
        float distance = endVertex.wo*1.0f;
        distanceText.setText(floatFormat.format(distance) + "Km");

        float[] total = new float[3];
        float[] amount = new float[3];

        if(mode == 0)
        {
            // General mode takes the totals straight from the minimum cost vertex of the end
            // interchange.
            total[0] = endVertex.w0 * 1.0f;
            total[1] = endVertex.w1 * 1.0f;
            total[2] = endVertex.w2 * 1.0f;

            //全程長途
            float longDistance[] = {240, 300, 360};
            // For each column, the part of the total above its threshold earns 25% off. With
            // total[0] = 300, the excess over 240 is 60, so the discount is 15.0 and the amount is
            // 300 - 15 - 24 = 261; with total[1] = 300, which is not above 300, the discount is 0
            // and the amount is 300 - 30 = 270.
            for (int i=0;i < 3;i++)
            {
                if (total[i] > longDistance[i])
                {
                    discount = (total[i] - longDistance[i]) * 0.25f;
                    longViews[i].setText("$" + floatFormat.format(discount));
                }
                else
                {
                    longViews[i].setText("$0");
                    discount = 0.0f;
                }
                // A tenth of the threshold is also taken off, so a total below that tenth gives a
                // negative amount, which the display loop below clamps to $0.
                amount[i] = (total[i] - discount) - longDistance[i] / 10.0f;
            }
        }
        else    //單一費率
        {
            // Single rate mode builds its totals from the path vertices instead of from endVertex.
            total[0] = 0.0f;
            total[1] = 0.0f;
            total[2] = 0.0f;

            float discounts[] = new float[3];    //連續折抵路段的折抵金額
            boolean discountReady = false;      //是否已在折抵之中
            // Each vertex adds 75% of its weights to the totals. The first vertex with a discount
            // tag only arms discountReady and adds nothing to the discounts; each next consecutive
            // tagged vertex adds round(gw * 2) / 10, which is 20% of gw rounded to a tenth, so a
            // w0 of 100 gives gw0 75 and adds 15.0. An untagged vertex disarms the run, and the
            // next tagged vertex arms it again.
            for(ICVertex v : path)
            {
                float gw0 = (v.w0*1.0f)*0.75f;
                float gw1 = (v.w1*1.0f)*0.75f;
                float gw2 = (v.w2*1.0f)*0.75f;
                if(discountReady)
                {
                    if(ShortPathHandler.IsDiscountTag(v.tag))
                    {
                        discounts[0] += Math.round(gw0*2.0f)/10.0f;
                        discounts[1] += Math.round(gw1*2.0f)/10.0f;
                        discounts[2] += Math.round(gw2*2.0f)/10.0f;
                    }
                    else
                    {
                        discountReady = false;
                    }
                }
                else
                {
                    discountReady = ShortPathHandler.IsDiscountTag(v.tag);
                }
                total[0] += gw0;
                total[1] += gw1;
                total[2] += gw2;
            }

            for(int i = 0;i < 3;i++)
            {
                // The discount is shown as a whole number rounded half up.
                diffViews[i].setText("$" + intFormat.format(discounts[i]));
                amount[i] = total[i] - discounts[i];
            }
        }
        // The toll shows the total with one decimal. A negative amount shows $0 for both amount
        // and discount; otherwise the discount view shows 90% of the amount rounded half up, so an
        // amount of 261 gives 234.9 and shows $235.
        for(int i = 0;i < 3;i++)
        {
            tollViews[i].setText("$" + floatFormat.format(total[i]));
            if(amount[i] < 0)
            {
                amountViews[i].setText("$0");
                discountViews[i].setText("$0");
            }
            else
            {
                amountViews[i].setText("$" + intFormat.format(amount[i]));
                discountViews[i].setText("$" + intFormat.format(amount[i] * 0.9f));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments mode stays 0.
        if(args != null) mode = args.getInt("Mode");
        // fmdb, pathHandler and routeStyles must exist before onCreateView labels the route button
        // and before onStart calls updateFare.
        fmdb = new FMDB(getContext());
        pathHandler = new ShortPathHandler(getContext());
        routeStyles = getResources().getStringArray(R.array.etc_route_style);
        getResources().getStringArray(R.array.etc_charge_mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every view bound here is used by updateFare, so the call from onStart depends on this
        // binding having run.
        View view = inflater.inflate(R.layout.fm_fare_add_path, container, false);
        setTitle("新增試算路線");

        TextView modeText = view.findViewById(R.id.mode);
        if(mode == 0) modeText.setText("一般費率(20km免費)");
        else modeText.setText("單一費率\n(國道3號新竹系統至燕巢系統之通行費再打8折)");

        Button addPathButton = view.findViewById(R.id.add_path);
        addPathButton.setOnClickListener(this);

        startRoadButton = view.findViewById(R.id.str_road);
        startRoadButton.setOnClickListener(this);
        endRoadButton = view.findViewById(R.id.end_road);
        endRoadButton.setOnClickListener(this);
        startIcButton = view.findViewById(R.id.str_ic);
        startIcButton.setOnClickListener(this);
        endIcButton = view.findViewById(R.id.end_ic);
        endIcButton.setOnClickListener(this);
        routeButton = view.findViewById(R.id.bt_route);
        routeButton.setText(routeStyles[routeStyleIndex]);
        routeButton.setOnClickListener(this);
        pathListButton = view.findViewById(R.id.path_list);
        pathListButton.setOnClickListener(this);

        longRow = view.findViewById(R.id.row_long);
        diffRow = view.findViewById(R.id.row_diff);
        freeRow = view.findViewById(R.id.row_free);

        distanceText = view.findViewById(R.id.distance);
        tollViews[0] = view.findViewById(R.id.toll_0);
        tollViews[1] = view.findViewById(R.id.toll_1);
        tollViews[2] = view.findViewById(R.id.toll_2);
        longViews[0] = view.findViewById(R.id.long_0);
        longViews[1] = view.findViewById(R.id.long_1);
        longViews[2] = view.findViewById(R.id.long_2);
        freeViews[0] = view.findViewById(R.id.free_0);
        freeViews[1] = view.findViewById(R.id.free_1);
        freeViews[2] = view.findViewById(R.id.free_2);
        amountViews[0] = view.findViewById(R.id.amount_0);
        amountViews[1] = view.findViewById(R.id.amount_1);
        amountViews[2] = view.findViewById(R.id.amount_2);
        diffViews[0] = view.findViewById(R.id.diff_0);
        diffViews[1] = view.findViewById(R.id.diff_1);
        diffViews[2] = view.findViewById(R.id.diff_2);
        discountViews[0] = view.findViewById(R.id.discount_0);
        discountViews[1] = view.findViewById(R.id.discount_1);
        discountViews[2] = view.findViewById(R.id.discount_2);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // false keeps the invalid path dialog from appearing when the screen is first shown.
        updateFare(false);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.str_road:
                // The start road picker is opened with 0, while the end road picker gets the start
                // interchange id.
                SegmentPickerDialog pickerDialog = SegmentPickerDialog.newInstance(0);
                pickerDialog.listener = new IconSelectListener(this);
                pickerDialog.show(getFragmentManager());
                break;
            case R.id.end_road:
                // The end road can only be picked after a start interchange exists, because its id
                // is passed to the picker.
                if(startInterchange == null)
                {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇起始交流道");
                    return;
                }
                SegmentPickerDialog segmentPickerDialog = SegmentPickerDialog.newInstance(startInterchange.id);
                segmentPickerDialog.listener = new PlateTypeSelectListener(this);
                segmentPickerDialog.show(getFragmentManager());
                break;
            case R.id.str_ic:
                if(startCountry == 0)
                {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇起始國道");
                    return;
                }
                InterchangePickerDialog startICDialog = InterchangePickerDialog.newInstance(startCountry, 0);
                startICDialog.listener = new InterchangeSelectListener(this);
                startICDialog.show(getFragmentManager());
                break;
            case R.id.end_ic:
                // Both an end road and a start interchange are needed; the start id goes to the
                // picker along with the end road.
                if(endCountry == 0)
                {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇終點國道");
                    return;
                }
                if(startInterchange == null)
                {
                    AlertDialogFragment.Show(getFragmentManager(), "請選擇起始交流道");
                    return;
                }
                InterchangePickerDialog endICDialog = InterchangePickerDialog.newInstance(endCountry, startInterchange.id);
                endICDialog.listener = new InterchangeCallback(this);
                endICDialog.show(getFragmentManager());
                break;
            case R.id.bt_route:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The dialog lists every route style; the chosen index is handled by
                // ChoiceClickListener.
                builder.setItems(routeStyles, new ChoiceClickListener(this));
                builder.create().show();
                break;
            case R.id.path_list:
                if(path == null)
                {
                    AlertDialogFragment.Show(getFragmentManager(), "尚未完成路線規劃，無法顯示通行路線。");
                    return;
                }

                // Passes the current path together with mode to the path list screen.
                FarePathFragment fragment = FarePathFragment.newInstance(path, mode);
                fragment.actionActivity(getContext(), false);
                break;
            case R.id.add_path:
            {
                if(path == null)
                {
                    AlertDialogFragment.Show(getFragmentManager(), "尚未選擇路線，無法加入路線。");
                    return;
                }

                // The endpoints' names, tags and segments fill the summary row, and the general
                // weights come from getMinCost for the end interchange, the same raw values
                // updateFare uses as general totals before the long distance discount.
                ArrayList<ICVertex> path = this.path;
                ICVertex firstVertex = path.get(0);
                ICVertex lastVertex = path.get(path.size()-1);
                float wo, w0, w1, w2;
                String startIC, endIC, startTag, endTag;
                int startSegment, endSegment;

                startIC = firstVertex.name; startTag = firstVertex.tag; startSegment = firstVertex.segment;
                endIC = lastVertex.name; endTag = lastVertex.tag; endSegment = lastVertex.segment;
                ICVertex endVertex = pathHandler.getMinCost(endInterchange.id);
                wo = endVertex.wo;
                w0 = endVertex.w0;
                w1 = endVertex.w1;
                w2 = endVertex.w2;

                float singleW0 = 0.0f;  //單一費率
                float singleW1 = 0.0f;
                float singleW2 = 0.0f;
                float rw0 = 0.0f;
                float rw1 = 0.0f;
                float rw2 = 0.0f;

                float discounts[] = new float[3];    //連續折抵路段的折抵金額
                boolean discountReady = false;      //是否已在折抵之中
                // Repeats the single rate accumulation from updateFare whatever the current mode,
                // so both the general and the single rate figures are stored; any change to the
                // discount rule has to be made in both loops.
                for(ICVertex v : path)
                {
                    float gw0 = (v.w0*1.0f)*0.75f;
                    float gw1 = (v.w1*1.0f)*0.75f;
                    float gw2 = (v.w2*1.0f)*0.75f;
                    if(discountReady)
                    {
                        if (ShortPathHandler.IsDiscountTag(v.tag))
                        {
                            discounts[0] += Math.round(gw0*2.0f)/10.0f;
                            discounts[1] += Math.round(gw1*2.0f)/10.0f;
                            discounts[2] += Math.round(gw2*2.0f)/10.0f;
                        } else
                        {
                            discountReady = false;
                        }
                    } else
                    {
                        discountReady = ShortPathHandler.IsDiscountTag(v.tag);
                    }
                    singleW0 += gw0;
                    singleW1 += gw1;
                    singleW2 += gw2;
                }
                rw0 = discounts[0];
                rw1 = discounts[1];
                rw2 = discounts[2];

                FavoriteDatabase database = new FavoriteDatabase(getContext());
                SQLiteDatabase writer = database.getWritableDatabase();

                // The summary row and every trail row go in one transaction: insert returns -1 on
                // failure, the thrown IOException skips setTransactionSuccessful, and
                // endTransaction then rolls back everything written so far.
                writer.beginTransaction();
                try
                {
                    ContentValues value = new ContentValues();
                    value.put("GroupId", 0);
                    value.put("StrIc", startIC);
                    value.put("StrTag", startTag);
                    value.put("StrSegment", startSegment);
                    value.put("EndIc", endIC);
                    value.put("EndTag", endTag);
                    value.put("EndSegment", endSegment);
                    value.put("AmountWO", wo);
                    value.put("GeneralW0", w0);
                    value.put("GeneralW1", w1);
                    value.put("GeneralW2", w2);
                    value.put("SingleW0", singleW0);
                    value.put("SingleW1", singleW1);
                    value.put("SingleW2", singleW2);
                    value.put("DiffW0", rw0);
                    value.put("DiffW1", rw1);
                    value.put("DiffW2", rw2);

                    // The new row id of the summary row links each trail row through OneDayPathId.
                    int pathId = (int)writer.insert("OneDayPath", null, value);
                    if(pathId <= 0) throw new IOException("insert OneDayPath error Id="+pathId);

                    // One OneDayPathTrail row is written per vertex, in path order, with that
                    // vertex's own weights.
                    for(ICVertex v : path)
                    {

                        value = new ContentValues();
                        value.put("OneDayPathId", pathId);
                        value.put("Ic", v.name);
                        value.put("Tag", v.tag);
                        value.put("Segment", v.segment);
                        value.put("WO", v.wo);
                        value.put("W0", v.w0);
                        value.put("W1", v.w1);
                        value.put("W2", v.w2);
                        int trailId = (int)writer.insert("OneDayPathTrail", null, value);
                        if(trailId <= 0) throw new IOException("insert ICVertex error Id="+trailId);
                    }
                    writer.setTransactionSuccessful();
                } catch (Exception e)
                {
                    e.getMessage();
                } finally
                {
                    // endTransaction commits only when setTransactionSuccessful was reached; the
                    // database is closed afterwards on every path.
                    writer.endTransaction();
                    writer.close();
                }

                Activity activity = getActivity();
                // The hosting activity is closed with RESULT_OK once the save step has run.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
        }
    }
}
