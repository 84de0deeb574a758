/*
 * Lists the saved favorite groups, adds new ones, and reorders them by drag while edit mode is on.
 * onCreate loads the groups from FavoriteDatabase into the shared groups list, which the adapter,
 * the drag callback and the outside listeners read or replace. A menu action flips editMode, which
 * switches the row layout, allows dragging and hides the add button. In edit mode each row has two
 * icons with their own click listeners. Each drag step swaps two list entries and then calls
 * setGroupOrder to write the new order to the ONo column.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteDatabase;
import app.data.FavoriteGroup;
import app.dialog.EditTextDialog;

import com.lorrinor.ezetc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteGroupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Row for normal mode; the whole row gets a GroupClickListener in onBindViewHolder.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public final FavoriteGroupFragment fragment = FavoriteGroupFragment.this;
        public TextView nameView;
        public View itemView;

        public NormalViewHolder(View rootView) {
            super(rootView);
            itemView = rootView;
            nameView = rootView.findViewById(R.id.list_item_hw_camera_group_normal_name_tv);
        }
    }

    /**
     * Row for edit mode; its two icons get click listeners at bind time.
     */
    public class EditingViewHolder extends RecyclerView.ViewHolder {
        public final FavoriteGroupFragment fragment = FavoriteGroupFragment.this;
        public TextView nameView;
        public ImageView deleteIcon, renameIcon;

        public EditingViewHolder(View rootView) {
            super(rootView);
            nameView = rootView.findViewById(R.id.list_item_hw_camera_group_editing_name_tv);
            deleteIcon = rootView.findViewById(R.id.list_item_hw_camera_group_editing_delete_iv);
            renameIcon = rootView.findViewById(R.id.list_item_hw_camera_group_editing_rename_iv);
            ImageView sort = rootView.findViewById(R.id.list_item_hw_camera_group_editing_sort_iv);
        }
    }

    /**
     * Handles drag reordering of the group rows.
     */
    public class GroupTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed, and only in edit mode; outside it, 0 turns off both
            // drag and swipe.
            return editMode ? makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Runs once for each row the dragged row passes, so a long drag becomes a series of
            // adjacent swaps.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            Collections.swap(groups, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);

            // The moved group now sits at toPosition; setGroupOrder moves its stored ONo there and
            // shifts the rows in between.
            setGroupOrder(toPosition);

            return true;
        }

        /**
         * No swipe direction is ever set in the flags, so this is left empty.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Dims the row while it is dragged; clearView brings back full opacity.
                viewHolder.itemView.setAlpha(0.7f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
        }
    }

    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LayoutInflater inflater;

        GroupAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type follows editMode, so a change of editMode needs notifyDataSetChanged
            // to rebuild the rows with the other layout.
            return editMode ? 1 : 0;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = viewType == 1 ?
                    inflater.inflate(R.layout.list_item_hw_camera_group_editing, parent, false)
                    : inflater.inflate(R.layout.list_item_hw_camera_group_normal, parent, false);

            return viewType == 1 ?
                    new EditingViewHolder(itemView)
                    : new NormalViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast matches the holder type only while editMode is the same as when the holder
            // was created.
            if (editMode) {
                EditingViewHolder edit = (EditingViewHolder) holder;
                edit.nameView.setText(groups.get(position).name);

                // Fresh listeners are made on each bind, and each keeps the position from that
                // bind.
                edit.deleteIcon.setOnClickListener(new RemovePathClickListener(edit, position));
                edit.renameIcon.setOnClickListener(new RouteNameClickListener(edit, position));
            }
            else {
                NormalViewHolder norm = (NormalViewHolder) holder;
                norm.itemView.setOnClickListener(new GroupClickListener(norm, position));
                norm.nameView.setText(groups.get(position).name);
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    /**
     * Writes slot position into the ONo of the group now at position and shifts the groups between
     * its old slot and the new one by one place. ONo values are compared directly with list
     * indexes. Example: moving from ONo 4 to position 1 adds one to 1, 2 and 3; moving from 1 to 3
     * takes one from 2 and 3.
     */
    public final void setGroupOrder(final int position) {
        FavoriteGroup group = groups.get(position);
        FavoriteDatabase db = new FavoriteDatabase(context);
        int groupId = group.groupId;

        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        Cursor tmpCursor = database.rawQuery("SELECT ONo FROM FW_New_Favorite_Group WHERE GroupId = " + groupId, null);

        // Group not in the table: the transaction ends unmarked, so nothing is written.
        if (tmpCursor.getCount() == 0) {
            tmpCursor.close();
            database.endTransaction();
            return;
        }

        tmpCursor.moveToFirst();
        int startNum = tmpCursor.getInt(0);
        tmpCursor.close();

        // Every row is scanned, and only the ones in the shifted range are updated.
        tmpCursor = database.rawQuery("SELECT * FROM FW_New_Favorite_Group", null);

        while (tmpCursor.moveToNext()) {
            int curO = tmpCursor.getInt(tmpCursor.getColumnIndex("ONo"));

            if (startNum > position) {
                if (curO >= position && curO < startNum) {
                    curO++;

                    database.execSQL("UPDATE FW_New_Favorite_Group SET ONo = " + curO + " WHERE GroupId = "
                            + tmpCursor.getInt(tmpCursor.getColumnIndex("GroupId")));
                }
            }
            else {
                if (curO > startNum && curO <= position) {
                    curO--;

                    database.execSQL("UPDATE FW_New_Favorite_Group SET ONo = " + curO + " WHERE GroupId = "
                            + tmpCursor.getInt(tmpCursor.getColumnIndex("GroupId")));
                }
            }
        }

        // The moved group's own row is set last; the loop never touches it, because both ranges
        // leave out startNum.
        database.execSQL("UPDATE FW_New_Favorite_Group SET ONo = " + position + " WHERE GroupId = " + groupId);
        tmpCursor.close();
        // All shifts and the final update are committed together.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

    public static final int INITIAL_MODE = 0;

    public RecyclerView recyclerView;
    public Button addButton;
    /**
     * Set in onAttach; onCreate and the adapter read it, so they depend on attach having happened
     * first.
     */
    public Context context;
    /**
     * Groups in display order, shared with the listeners that remove entries or replace the whole
     * list.
     */
    public ArrayList<FavoriteGroup> groups;
    public GroupAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Chooses the row layout, the menu item, whether dragging works and whether the add button is
     * shown.
     */
    public boolean editMode = false;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groups = new FavoriteDatabase(context).getFavoriteGroups();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on the options menu, whose contents depend on editMode.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fm_hw_camera_favorite_group, container, false);

        recyclerView = rootView.findViewById(R.id.hw_camera_favorite_group_edit_rv);

        adapter = new GroupAdapter();
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Attaching the helper connects GroupTouchCallback to drags on this list.
        new ItemTouchHelper(new GroupTouchCallback()).attachToRecyclerView(recyclerView);

        addButton = rootView.findViewById(R.id.hw_camera_favorite_group_edit_add_btn);
        addButton.setOnClickListener(this);

        // Elevation setters exist from API level 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            View v = rootView.findViewById(R.id.hw_camera_favorite_group_cl);
            v.setElevation(15.0f);
            addButton.setElevation(20.0f);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hw_camera_favorite_group_edit_add_btn) {
            NewGroupListener listener = new NewGroupListener(this);

            // The suggested name uses one more than the highest groupId, or 1 when the list is
            // empty. Example: ids 1, 2 and 5 give 6.
            int nextId = 1;
            if (!groups.isEmpty()) {
                FavoriteGroup g = Collections.max(groups, new Comparator<FavoriteGroup>() {
                    @Override
                    public int compare(FavoriteGroup g0, FavoriteGroup g1) {
                        return g0.groupId - g1.groupId;
                    }
                });
                nextId = g.groupId + 1;
            }

            // The dialog reports back to NewGroupListener, which inserts the row and reloads the
            // list.
            EditTextDialog.newInstance(getFragmentManager(), "\u65b0\u589e\u81ea\u8a2d\u8def\u7dda", "\u9810\u8a2d\u8def\u5f91" + nextId, listener);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The menu item uses a custom action view; a tap on that layout is passed on to
        // onOptionsItemSelected so the same toggle runs.
        if (editMode) {
            final MenuItem editItem = menu.findItem(R.id.new_my_favorite_edit_complete);
            ConstraintLayout ll = (ConstraintLayout) editItem.getActionView();
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(editItem);
                }
            });
        }
        else {
            final MenuItem editItem = menu.findItem(R.id.new_my_favorite_edit);
            ConstraintLayout ll = (ConstraintLayout) editItem.getActionView();
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(editItem);
                }
            });
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Edit mode inflates a completion menu and normal mode an edit menu; each toggle forces
        // this to run again.
        if (editMode) {
            inflater.inflate(R.menu.fm_hw_camera_new_my_favorite_complete, menu);
        }
        else {
            inflater.inflate(R.menu.fm_hw_camera_new_my_favorite_edit, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs before editMode flips: leaving edit mode shows the add button again, and entering
        // it hides the button.
        if (editMode) {
            addButton.setVisibility(View.VISIBLE);
        }
        else {
            addButton.setVisibility(View.INVISIBLE);
        }

        editMode = !editMode;

        // Hiding and then showing the menu makes it rebuild, so onCreateOptionsMenu inflates the
        // menu for the new mode.
        setMenuVisibility(false);
        setMenuVisibility(true);
        // The rows are rebuilt with the layout for the new mode.
        adapter.notifyDataSetChanged();

        return super.onOptionsItemSelected(item);
    }
}
