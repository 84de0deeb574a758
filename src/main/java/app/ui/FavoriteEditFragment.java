/*
 * Shows the favorites of one group in a list loaded from FavoriteDatabase by the groupId argument,
 * and lets the user switch between a normal view and an edit view from the options menu. The
 * editMode flag is shared state: the adapter picks the row layout from it, the touch callback
 * allows dragging only while it is true, and the menu inflates the item for the current mode.
 * Dragging a row swaps entries in items and calls updateOrder, which rewrites the stored order
 * values inside one transaction. The add button opens a search dialog whose selection hands off to
 * a CctvFragment set up for this group.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteDatabase;
import app.data.NewFavoriteEntry;
import app.dialog.InterchangeSearchDialog;
import app.etc.sync.RouteIconTable;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FavoriteEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and read by onCreate and the adapter constructor, both of which run after
     * attach, so it is non-null there.
     */
    public Context context;
    /**
     * Read from the "groupId" argument in onCreate, so the fragment needs arguments holding that
     * key; it selects which favorites are loaded and which group updateOrder rewrites.
     */
    public int groupId;
    public LinearLayoutManager layoutManager;
    public FavoriteAdapter adapter;
    public RecyclerView recyclerView;
    public Button addButton;
    /**
     * Replaced with a new list by onStart; the adapter and touch callback read this field on each
     * call, so they see the new list without being rebuilt.
     */
    public ArrayList<NewFavoriteEntry> items;
    /**
     * False shows normal rows and the add button; true shows editing rows, allows drags and hides
     * the add button.
     */
    public boolean editMode = false;
    public LinearLayout emptyGroupLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here means items exists before onCreateView builds the adapter; onStart reloads
        // it each time the fragment starts.
        FavoriteDatabase database = new FavoriteDatabase(context);
        groupId = getArguments().getInt("groupId");
        items = database.getFavoritesInGroup(groupId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fm_hw_camera_favorite_cameras, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.hw_camera_favorite_cameras_edit_rv);
        adapter = new FavoriteAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The callback decides on each call whether rows may be dragged, using editMode.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchCallback());
        helper.attachToRecyclerView(recyclerView);

        addButton = (Button) root.findViewById(R.id.hw_camera_favorite_cameras_edit_add_btn);
        addButton.setOnClickListener(this);

        // setElevation exists only from Lollipop; the button gets the higher value so it draws
        // above the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            root.findViewById(R.id.hw_camera_favorite_cameras_cl)
                    .setElevation(15);
            addButton.setElevation(20);
        }

        emptyGroupLayout = (LinearLayout) root.findViewById(R.id.hw_camera_favorite_cameras_empty_group_ll);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading here picks up changes made to the group while the fragment was stopped.
        FavoriteDatabase database = new FavoriteDatabase(context);
        items = database.getFavoritesInGroup(groupId);
        adapter.notifyDataSetChanged();

        // An empty group shows emptyGroupLayout in place of a blank list.
        if (items.size() > 0) {
            emptyGroupLayout.setVisibility(View.GONE);
        } else {
            emptyGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Visibility is set from the old value before the flip: leaving edit mode shows the add
        // button, entering it hides it; INVISIBLE keeps its space in the layout.
        if (editMode) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }
        editMode = !editMode;

        // Turning menu visibility off and on makes the host rebuild the options menu, so
        // onCreateOptionsMenu inflates the menu for the new mode.
        setMenuVisibility(false);
        setMenuVisibility(true);
        // A full refresh is needed because getItemViewType now returns the other type, so every
        // row is recreated with the other layout.
        adapter.notifyDataSetChanged();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // An item with an action view does not pass its clicks to onOptionsItemSelected by itself,
        // so the ConstraintLayout action view forwards them; either item toggles the mode.
        if (editMode) {
            final MenuItem menuItem = menu.findItem(R.id.new_my_favorite_edit_complete);
            ConstraintLayout layout = (ConstraintLayout) menuItem.getActionView();
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });
        } else {
            final MenuItem menuItem = menu.findItem(R.id.new_my_favorite_edit);
            ConstraintLayout layout = (ConstraintLayout) menuItem.getActionView();
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only one of the two menus is inflated, so onPrepareOptionsMenu finds only the item for
        // the current mode.
        if (editMode) {
            inflater.inflate(R.menu.fm_hw_camera_new_my_favorite_complete, menu);
        } else {
            inflater.inflate(R.menu.fm_hw_camera_new_my_favorite_edit, menu);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.hw_camera_favorite_cameras_edit_add_btn:
                InterchangeSearchDialog dialog = new InterchangeSearchDialog();
                Bundle arguments = new Bundle();
                arguments.putInt("Segment", 10100);
                dialog.setArguments(arguments);
                // On selection a CctvFragment is built for the chosen POI's segment and tag,
                // marked as adding a favorite to this fragment's group, and started with the
                // attached context.
                dialog.selectedListener = new InterchangeSearchDialog.InterchangeListener() {
                    @Override
                    public void onSelected(POI poi) {
                        CctvFragment fragment = new CctvFragment();
                        int groupId = FavoriteEditFragment.this.groupId;
                        fragment.addingFavorite = true;
                        fragment.groupId = groupId;
                        fragment.segment = poi.segment;
                        fragment.tag = poi.tag;
                        fragment.actionActivity(context);
                    }
                };
                dialog.show(getFragmentManager());
                break;
        }
    }

    /**
     * Binds items to one of two row types, chosen by editMode at the time each row is created and
     * bound.
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LayoutInflater inflater;

        public FavoriteAdapter() {
            // Uses the fragment's context field, so the adapter must be created after onAttach.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is the editing row and any other type the normal row, matching
            // getItemViewType.
            if (viewType == 1) {
                return new EditViewHolder(inflater.inflate(R.layout.list_item_hw_camera_editing, parent, false));
            }
            return new NormalViewHolder(inflater.inflate(R.layout.list_item_hw_camera_normal, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast relies on editMode matching the type the holder was created for; each mode
            // change is followed by notifyDataSetChanged so rows are rebuilt before binding again.
            if (editMode) {
                EditViewHolder editHolder = (EditViewHolder) holder;

                editHolder.nameView.setText(items.get(position).name);
                // The odometer value is divided by 1000 and shown with one decimal in the default
                // locale, so 12345 becomes "12.3km".
                editHolder.odometerView.setText(String.format(Locale.getDefault(), "%.1fkm", items.get(position).odometer / 1000f));
                editHolder.segmentView.setImageResource(RouteIconTable.getRouteIcon(items.get(position).segment));

                // A new listener is set on each bind, carrying the holder and the position it was
                // bound at.
                editHolder.deleteView.setOnClickListener(new RemoveCctvClickListener(editHolder, position));
            } else {
                NormalViewHolder normalHolder = (NormalViewHolder) holder;

                NewFavoriteEntry entry = items.get(position);
                normalHolder.nameView.setText(entry.name);
                normalHolder.odometerView.setText(String.format(Locale.getDefault(), "%.1fkm", entry.odometer / 1000f));
                normalHolder.segmentView.setImageResource(RouteIconTable.getRouteIcon(entry.segment));
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (editMode) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class EditViewHolder extends RecyclerView.ViewHolder {
        /**
         * Gives code that holds only the holder a reference to the enclosing fragment.
         */
        public final FavoriteEditFragment owner = FavoriteEditFragment.this;
        public TextView nameView;
        public TextView odometerView;
        public ImageView segmentView;
        public ImageView deleteView;

        public EditViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.list_item_hw_camera_editing_name_tv);
            odometerView = (TextView) itemView.findViewById(R.id.list_item_hw_camera_editing_odometer_tv);
            segmentView = (ImageView) itemView.findViewById(R.id.list_item_hw_camera_editing_segment_iv);
            deleteView = (ImageView) itemView.findViewById(R.id.list_item_hw_camera_editing_delete_iv);
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView odometerView;
        public ImageView segmentView;

        public NormalViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.list_item_hw_camera_normal_name_tv);
            odometerView = (TextView) itemView.findViewById(R.id.list_item_hw_camera_normal_odometer_tv);
            segmentView = (ImageView) itemView.findViewById(R.id.list_item_hw_camera_normal_segment_iv);
        }
    }

    /**
     * Reorders rows by dragging while editMode is true.
     */
    public class ItemTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // no op
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Called each time the dragged row passes over a target row; the swap and
            // notifyItemMoved keep the list and the screen in step before the stored order is
            // updated.
            int srcPosition = viewHolder.getAdapterPosition();
            int destPosition = target.getAdapterPosition();
            Collections.swap(items, srcPosition, destPosition);
            adapter.notifyItemMoved(srcPosition, destPosition);
            // destPosition is passed as the new stored order, so updateOrder treats list indexes
            // as the order values of the group.
            updateOrder(destPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // 2: an item is being dragged
            if (actionState == 2) {
                // The dragged row is dimmed; clearView restores full opacity when the drag ends.
                viewHolder.itemView.setAlpha(0.7f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (editMode) {
                // drag up and down
                return 196608;
            }
            // Outside edit mode no movement is allowed, so rows cannot be dragged.
            return 0;
        }
    }

    // Moves the entry at the given position to that order and shifts the others of its group.
    public final void updateOrder(int newOrder) {
        // Read after the swap, so this is the entry now at newOrder.
        NewFavoriteEntry entry = items.get(newOrder);
        FavoriteDatabase database = new FavoriteDatabase(context);
        int groupId = this.groupId;
        int recordId = entry.recordId;

        SQLiteDatabase db = database.getWritableDatabase();
        // All shifts and the final update commit as one unit at setTransactionSuccessful.
        db.beginTransaction();

        Cursor cursor = db.rawQuery("SELECT ONo FROM FW_New_Favorite WHERE Id = " + recordId, null);
        // With no stored row for this entry, the transaction is ended without being marked
        // successful and nothing changes.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.endTransaction();
            return;
        }
        cursor.moveToFirst();
        int oldOrder = cursor.getInt(0);
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM FW_NEW_Favorite WHERE GroupId = " + groupId, null);
        while (cursor.moveToNext()) {
            int order = cursor.getInt(cursor.getColumnIndex("ONo"));
            // Moving up from 4 to 1, rows with order 1, 2, 3 become 2, 3, 4; moving down from 1 to
            // 4, rows 2, 3, 4 become 1, 2, 3. The moved entry lies outside both ranges, and equal
            // orders match neither, leaving only the final update.
            if (oldOrder > newOrder) {
                if (order >= newOrder && order < oldOrder) {
                    db.execSQL("UPDATE FW_New_Favorite" +
                            " SET ONo = " + (order + 1) +
                            " WHERE Id = " + cursor.getInt(cursor.getColumnIndex("Id")));
                }
            } else {
                if (order > oldOrder && order <= newOrder) {
                    db.execSQL("UPDATE FW_New_Favorite" +
                            " SET ONo = " + (order - 1) +
                            " WHERE Id = " + cursor.getInt(cursor.getColumnIndex("Id")));
                }
            }
        }

        cursor.close();
        // Written last, after the others have shifted, so the moved entry takes the freed slot.
        db.execSQL("UPDATE FW_New_Favorite" +
                " SET ONo = " + newOrder +
                " WHERE Id = " + recordId);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
