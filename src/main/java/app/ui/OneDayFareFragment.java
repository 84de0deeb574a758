/*
 * Lists the one-day trial routes stored in OneDayPath and sums their distances and fares into
 * three fare columns, indices 0 to 2. PathAdapter loads the routes from the database, and
 * refreshFares totals adapter.paths into the summary views according to chargeMode. chargeMode is
 * picked through a dialog and also decides which per-route costs the rows show. Tapping the add
 * row opens AddPathFragment with request code 1, and a RESULT_OK reply reloads and re-totals. In
 * edit mode tapping a route deletes it; otherwise its trail opens in FarePathFragment.
 * refreshFares needs the views and adapter, so it cannot run before onCreateView.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.ICVertex;

import app.data.FavoriteDatabase;
import app.data.PathEntry;
import app.etc.sync.RouteIconTable;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 單日試算路線列表：依所選收費模式加總通行費，並可在列表中移除路線。
 */
public class OneDayFareFragment extends BaseFragment implements Button.OnClickListener {
    public TextView distanceText;
    public TableRow longRow, diffRow, freeRow;
    public RecyclerView recyclerView;
    public Button modeButton;
    public PathAdapter adapter;
    /**
     * Distances and per-route tolls show one decimal place, while totals after deductions show
     * none. For example, a discounted total of 234.9 is shown as 235.
     */
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    public static DecimalFormat integerFormat = new DecimalFormat("0");
    /**
     * Filled in onCreate from R.array.etc_charge_mode and indexed by chargeMode. Mode 0 is the
     * capped general-fare calculation; any other value uses single fare minus difference.
     */
    public String[] chargeModes;
    public int chargeMode = 0;
    /**
     * Each array holds one view per fare column 0 to 2. onCreateView fills them, and the same
     * index selects the matching fare sum in refreshFares.
     */
    public TextView[] tollViews = new TextView[3];
    public TextView[] longViews = new TextView[3];
    public TextView[] freeViews = new TextView[3];
    public TextView[] amountViews = new TextView[3];
    public TextView[] diffViews = new TextView[3]; // 差異計費
    public TextView[] discountViews = new TextView[3];

    public OneDayFareFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because onCreateView already indexes chargeModes with chargeMode to label
        // the button.
        chargeModes = getResources().getStringArray(R.array.etc_charge_mode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NestedScrollView scrollView = (NestedScrollView) inflater.inflate(R.layout.fm_fare_one_day, container, false);

        modeButton = scrollView.findViewById(R.id.bt_mode);
        modeButton.setText(chargeModes[chargeMode]);
        modeButton.setOnClickListener(this);

        longRow = scrollView.findViewById(R.id.row_long);
        diffRow = scrollView.findViewById(R.id.row_diff);
        freeRow = scrollView.findViewById(R.id.row_free);

        distanceText = scrollView.findViewById(R.id.distance);
        tollViews[0] = scrollView.findViewById(R.id.toll_0);
        tollViews[1] = scrollView.findViewById(R.id.toll_1);
        tollViews[2] = scrollView.findViewById(R.id.toll_2);
        longViews[0] = scrollView.findViewById(R.id.long_0);
        longViews[1] = scrollView.findViewById(R.id.long_1);
        longViews[2] = scrollView.findViewById(R.id.long_2);
        freeViews[0] = scrollView.findViewById(R.id.free_0);
        freeViews[1] = scrollView.findViewById(R.id.free_1);
        freeViews[2] = scrollView.findViewById(R.id.free_2);
        amountViews[0] = scrollView.findViewById(R.id.amount_0);
        amountViews[1] = scrollView.findViewById(R.id.amount_1);
        amountViews[2] = scrollView.findViewById(R.id.amount_2);
        diffViews[0] = scrollView.findViewById(R.id.diff_0);
        diffViews[1] = scrollView.findViewById(R.id.diff_1);
        diffViews[2] = scrollView.findViewById(R.id.diff_2);
        discountViews[0] = scrollView.findViewById(R.id.discount_0);
        discountViews[1] = scrollView.findViewById(R.id.discount_1);
        discountViews[2] = scrollView.findViewById(R.id.discount_2);

        recyclerView = scrollView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), layoutManager.getOrientation()));
        // Building PathAdapter queries the database at once, so paths is filled before onStart
        // calls refreshFares.
        adapter = new PathAdapter();
        recyclerView.setAdapter(adapter);

        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Totals are recomputed each time the fragment starts, so they follow whatever
        // adapter.paths holds at that moment.
        refreshFares();
    }

    public final void refreshFares() {
        // Mode 0 shows the free and long rows and hides the diff row; every other mode does the
        // reverse.
        if (chargeMode == 0) {
            freeRow.setVisibility(View.VISIBLE);
            longRow.setVisibility(View.VISIBLE);
            diffRow.setVisibility(View.GONE);
        } else {
            freeRow.setVisibility(View.GONE);
            longRow.setVisibility(View.GONE);
            diffRow.setVisibility(View.VISIBLE);
        }

        final ArrayList<PathEntry> paths = adapter.paths;
        // With no routes, placeholders are shown and the method returns before summing, so no zero
        // totals appear.
        if (paths.size() == 0) {
            distanceText.setText("--- Km");
            for (int i = 0; i < 3; i++) {
                tollViews[i].setText("---");
                longViews[i].setText("---");
                amountViews[i].setText("---");
                diffViews[i].setText("---");
                discountViews[i].setText("---");
            }
            return;
        }
        // All three sets of sums are built for every route whatever the mode; only the branch
        // below decides which sets are displayed.
        float distance = 0;
        float[] generalFares = new float[]{0.0f, 0.0f, 0.0f};
        float[] singleFares = new float[]{0.0f, 0.0f, 0.0f};
        float[] diffFares = new float[]{0.0f, 0.0f, 0.0f};
        for (PathEntry path : paths) {
            distance += path.amountWo;
            generalFares[0] += path.generalW0;
            generalFares[1] += path.generalW1;
            generalFares[2] += path.generalW2;
            singleFares[0] += path.singleW0;
            singleFares[1] += path.singleW1;
            singleFares[2] += path.singleW2;
            diffFares[0] += path.diffW0;
            diffFares[1] += path.diffW1;
            diffFares[2] += path.diffW2;
        }
        distanceText.setText(oneDecimalFormat.format(distance) + "Km");
        if (chargeMode == 0) {
            // One cap per column. Anything above the cap adds a quarter of the excess as extra,
            // and a tenth of the cap is deducted as well.
            final float[] cap = new float[]{240.0f, 300.0f, 360.0f};
            for (int i = 0; i < 3; i++) {
                tollViews[i].setText("$" + oneDecimalFormat.format(generalFares[i]));
                float extra = 0.0f;
                // Example, column 0 with a total of 300: extra = (300 - 240) * 0.25 = 15 and
                // amount = 300 - 15 - 24 = 261, shown as $261, with a discounted $235 (234.9).
                // With a total of 200: long shows $0, amount = 200 - 24 = 176, discounted $158
                // (158.4).
                if (generalFares[i] > cap[i]) {
                    extra = (generalFares[i] - cap[i]) * 0.25f;
                    longViews[i].setText("$" + oneDecimalFormat.format(extra));
                } else {
                    longViews[i].setText("$0");
                }
                // As in the fast fare, an amount below zero after the deductions is 0.
                float amount = Math.max(0, generalFares[i] - extra - (cap[i] / 10.0f));
                amountViews[i].setText("$" + integerFormat.format(amount));
                float discountAmount = amount * 0.9f;
                discountViews[i].setText("$" + integerFormat.format(discountAmount));
            }
        } else {
            // Example: single 120 and diff 20 give an amount of $100 and a discounted $90. This
            // branch has no max(0, …) step.
            for (int i = 0; i < 3; i++) {
                tollViews[i].setText("$" + oneDecimalFormat.format(singleFares[i]));
                diffViews[i].setText("$" + oneDecimalFormat.format(diffFares[i]));
                float amount = singleFares[i] - diffFares[i];
                amountViews[i].setText("$" + integerFormat.format(amount));
                float discountAmount = amount * 0.9f;
                discountViews[i].setText("$" + integerFormat.format(discountAmount));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The fragment is the click listener for the mode button, so the view id is checked before
        // the chooser dialog opens.
        if (view.getId() == R.id.bt_mode) {
            // OneDayModeChoiceListener receives this fragment so it can act on the mode picked from
            // chargeModes.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setItems(chargeModes, new OneDayModeChoiceListener(this));
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(resultCode, resultCode, data);
        // Request code 1 is the one AddPathHolder passes to activityResult. Only RESULT_OK reloads
        // from the database and re-totals.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.loadPaths();
                    refreshFares();
                }
                break;
        }
    }

    /**
     * Rows: position 0 is the header, positions 1 to n are the routes, and n + 1 is the add row.
     * With 3 routes there are 5 rows and the add row sits at 4.
     */
    public class PathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until loadPaths runs in the constructor, and replaced as a whole on each reload.
         */
        public ArrayList<PathEntry> paths = null;
        /**
         * Switched by the header icon. It flips every route row between deleting and opening.
         */
        public boolean editMode = false;
        public FavoriteDatabase dbHelper;
        public LayoutInflater inflater;

        public PathAdapter() {
            // getContext() is read here, so the adapter has to be created while the fragment is
            // attached, as it is in onCreateView.
            dbHelper = new FavoriteDatabase(getContext());
            inflater = LayoutInflater.from(getContext());
            loadPaths();
        }

        /**
         * Reads every OneDayPath row of group 0 in Id order into new PathEntry objects, swaps in
         * the new list and rebinds everything. Each call opens and closes its own database handle.
         */
        public void loadPaths() {
            ArrayList<PathEntry> list = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The getter indexes below follow this column order from 0 to 17, so reordering the
            // SELECT means renumbering every getter.
            Cursor cursor = db.rawQuery("SELECT Id,Date,StrIc,StrTag,StrSegment,EndIc,EndTag,EndSegment,AmountWO,GeneralW0,GeneralW1,GeneralW2,SingleW0,SingleW1,SingleW2,DiffW0,DiffW1,DiffW2 FROM OneDayPath WHERE GroupId=? ORDER BY Id ASC",
                    new String[]{String.valueOf(0)});
            while (cursor.moveToNext()) {
                PathEntry path = new PathEntry();
                path.groupId = 0;
                path.id = cursor.getInt(0);
                cursor.getString(1); // Date 欄位讀取後未使用
                path.startIc = cursor.getString(2);
                path.startTag = cursor.getString(3);
                path.startSegment = cursor.getInt(4);
                path.endIc = cursor.getString(5);
                path.endTag = cursor.getString(6);
                path.endSegment = cursor.getInt(7);
                path.amountWo = cursor.getFloat(8);
                path.generalW0 = cursor.getFloat(9);
                path.generalW1 = cursor.getFloat(10);
                path.generalW2 = cursor.getFloat(11);
                path.singleW0 = cursor.getFloat(12);
                path.singleW1 = cursor.getFloat(13);
                path.singleW2 = cursor.getFloat(14);
                path.diffW0 = cursor.getFloat(15);
                path.diffW1 = cursor.getFloat(16);
                path.diffW2 = cursor.getFloat(17);
                list.add(path);
            }
            cursor.close();
            db.close();
            paths = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The two extra rows are the header and the add row, so both still appear when there
            // are no routes.
            return paths.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return -1;
            } else if (position == paths.size() + 1) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                HeaderHolder header = ((HeaderHolder) holder);
                boolean edit = editMode;
                header.titleText.setText("路線列表");
                // In edit mode the header shows the add icon; otherwise it shows the delete icon.
                if (edit) {
                    header.toggleIcon.setImageResource(R.drawable.ic_white_add_24dp);
                } else {
                    header.toggleIcon.setImageResource(R.drawable.ic_white_delete_24dp);
                }
            } else if (holder instanceof AddPathHolder) {
                AddPathHolder addHolder = ((AddPathHolder) holder);
                addHolder.titleText.setText("新增試算路線");
            } else if (holder instanceof PathItemHolder) {
                PathItemHolder pathHolder = ((PathItemHolder) holder);
                // Subtracting 1 skips the header, so row 1 binds paths[0].
                PathEntry path = paths.get(position - 1);
                boolean edit = editMode;
                // path and deleteMode are stored on the holder at bind time, and onItemClicked
                // acts on these copies.
                pathHolder.path = path;
                pathHolder.deleteMode = edit;
                pathHolder.strIcon.setImageResource(RouteIconTable.getRouteIcon(path.startSegment));
                pathHolder.strText.setText(path.startIc);
                pathHolder.endIcon.setImageResource(RouteIconTable.getRouteIcon(path.endSegment));
                pathHolder.endText.setText(path.endIc);
                // Per-route costs follow chargeMode: mode 0 shows the general fares, any other
                // mode the single fares.
                if (chargeMode == 0) {
                    pathHolder.cost0Text.setText("$" + oneDecimalFormat.format(path.generalW0));
                    pathHolder.cost1Text.setText("$" + oneDecimalFormat.format(path.generalW1));
                    pathHolder.cost2Text.setText("$" + oneDecimalFormat.format(path.generalW2));
                } else {
                    pathHolder.cost0Text.setText("$" + oneDecimalFormat.format(path.singleW0));
                    pathHolder.cost1Text.setText("$" + oneDecimalFormat.format(path.singleW1));
                    pathHolder.cost2Text.setText("$" + oneDecimalFormat.format(path.singleW2));
                }
                pathHolder.mileageText.setText(oneDecimalFormat.format(path.amountWo) + "Km");
                // The right icon tells whether a tap deletes the route or opens it.
                if (edit) {
                    pathHolder.rightIcon.setImageResource(R.drawable.ic_gray_delete_24dp);
                } else {
                    pathHolder.rightIcon.setImageResource(R.drawable.ic_chevron_right);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case -1: {
                    View view = inflater.inflate(R.layout.list_item_bt_header, parent, false);
                    viewHolder = new HeaderHolder(view);
                }
                break;
                case 0: {
                    View view = inflater.inflate(R.layout.list_item_add, parent, false);
                    viewHolder = new AddPathHolder(view);
                }
                break;
                case 1:
                // Any view type not listed also gets a route row.
                default:
                    View view = inflater.inflate(R.layout.list_item_one_day_path, parent, false);
                    viewHolder = new PathItemHolder(view);
            }
            return viewHolder;
        }
    }

    /**
     * Holder for one route row. Taps go through ClickableViewHolder to onItemClicked, which either
     * deletes the route or opens its trail, depending on deleteMode.
     */
    public class PathItemHolder extends ClickableViewHolder {
        public ImageView strIcon, endIcon, rightIcon;
        public TextView strText, endText, cost0Text, cost1Text, cost2Text, mileageText;
        public PathEntry path;
        public boolean deleteMode = false;

        public PathItemHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            strIcon = itemView.findViewById(R.id.str_icon);
            strText = itemView.findViewById(R.id.str_text);
            endIcon = itemView.findViewById(R.id.end_icon);
            endText = itemView.findViewById(R.id.end_text);
            rightIcon = itemView.findViewById(R.id.right_icon);
            cost0Text = itemView.findViewById(R.id.cost_0);
            cost1Text = itemView.findViewById(R.id.cost_1);
            cost2Text = itemView.findViewById(R.id.cost_2);
            mileageText = itemView.findViewById(R.id.mileage);

        }

        @Override
        public void onItemClicked(View view) {
            // Delete branch. The entry leaves the in-memory list first. Its OneDayPathTrail rows
            // are deleted before the OneDayPath row, inside one transaction. An exception ends the
            // transaction without success, so neither database delete is kept.
            if (deleteMode) {
                PathAdapter pathAdapter = adapter;
                // Read before the list changes. It is the adapter position, header included, which
                // is what notifyItemRemoved expects.
                int position = getAdapterPosition();
                PathEntry entry = path;
                pathAdapter.paths.remove(entry);
                int pathId = entry.id;
                SQLiteDatabase db = pathAdapter.dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    String[] args = {String.valueOf(pathId)};
                    db.execSQL("DELETE FROM OneDayPathTrail WHERE OneDayPathId=?", args);
                    db.execSQL("DELETE FROM OneDayPath WHERE Id=?", args);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                // Only the removed row is animated out, and the totals are recomputed from the
                // shortened list.
                pathAdapter.notifyItemRemoved(position);
                refreshFares();
            } else {
                // Open branch. The route's trail rows are loaded in Id order as ICVertex objects
                // and passed, together with the current chargeMode, to FarePathFragment.
                FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
                int pathId = path.id;
                ArrayList<ICVertex> vertices = new ArrayList<>();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT Id,Ic,Tag,Segment,W0,W1,W2,WO FROM OneDayPathTrail WHERE OneDayPathId=? ORDER BY Id ASC",
                        new String[]{String.valueOf(pathId)});
                while (cursor.moveToNext()) {
                    ICVertex vertex = new ICVertex();
                    vertex.id = cursor.getInt(0);
                    vertex.name = cursor.getString(1);
                    vertex.tag = cursor.getString(2);
                    vertex.segment = cursor.getInt(3);
                    vertex.w0 = cursor.getFloat(4);
                    vertex.w1 = cursor.getFloat(5);
                    vertex.w2 = cursor.getFloat(6);
                    vertex.wo = cursor.getFloat(7);
                    vertices.add(vertex);
                }
                cursor.close();
                db.close();
                FarePathFragment fragment = FarePathFragment.newInstance(vertices, chargeMode);
                fragment.actionActivity(getContext(), false);
            }
        }
    }

    /**
     * Add row. It leaves edit mode and rebinds before AddPathFragment is opened, so route rows are
     * no longer in delete mode.
     */
    public class AddPathHolder extends ClickableViewHolder {
        public TextView titleText;

        public AddPathHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClicked(View view) {
            adapter.editMode = false;
            adapter.notifyDataSetChanged();
            int mode = chargeMode;
            AddPathFragment fragment = new AddPathFragment();
            Bundle bundle = new Bundle();
            // The current chargeMode is passed on under "Mode", so the new route is set up for the
            // same mode.
            bundle.putInt("Mode", mode);
            fragment.setArguments(bundle);
            // Request code 1 routes the result back to onActivityResult, which reloads the routes
            // on RESULT_OK.
            fragment.activityResult(OneDayFareFragment.this, 1, false);
        }
    }

    /**
     * Only the header's icon takes clicks. Each tap flips editMode and rebinds every row, so icons
     * and tap behaviour switch together.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView toggleIcon;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            toggleIcon = itemView.findViewById(R.id.icon);
            toggleIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.editMode = !adapter.editMode;
            adapter.notifyDataSetChanged();
        }
    }
}
