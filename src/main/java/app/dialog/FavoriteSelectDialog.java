/*
 * Lets the user choose which favourite groups include one camera, identified by the "cameraTag"
 * argument. onAttach keeps the context. onCreate loads all groups, plus the ids of the groups
 * already holding the tag, from the favourite database. onCreateView builds a RecyclerView whose
 * adapter draws one checkbox row per group. Row clicks go to FavoriteCheckListener, which writes
 * the change and refreshes selectedIds and the adapter. Both the close and back buttons dismiss,
 * and onDismiss then notifies dismissCallback.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteDatabase;
import app.data.FavoriteGroup;

import com.lorrinor.ezetc.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class FavoriteSelectDialog extends AlertDialogFragment {
    public Context context;
    public String cameraTag;
    public ArrayList<Integer> selectedIds;
    public ArrayList<FavoriteGroup> groups;
    public FavoriteSelectDialog.FavoriteAdapter adapter;

    public DismissCallback dismissCallback;

    /**
     * Linear scan over selectedIds comparing unboxed values; an empty list gives false.
     */
    public static boolean isSelected(FavoriteSelectDialog dialog, int groupId) {
        for (Integer id : dialog.selectedIds) {
            if (id.intValue() == groupId) {
                return true;
            }
        }
        return false;
    }

    public void onDismiss(@NotNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Called on every dismissal, so dismissCallback has to be assigned before the dialog can
        // be closed.
        this.dismissCallback.onDismiss();
    }

    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The context is stored because onCreate and the adapter's inflater both run after attach
        // and use it.
        this.context = context;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // groups and selectedIds are loaded only when arguments are present; the adapter's item
        // count and isSelected both read them.
        if (bundle != null) {
            this.cameraTag = bundle.getString("cameraTag");
            FavoriteDatabase database = new FavoriteDatabase(this.context);
            this.groups = database.getFavoriteGroups();
            this.selectedIds = database.getGroupIdsForTag(this.cameraTag);
        }
    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_favorite_select, container, false);
        final RecyclerView list = view.findViewById(R.id.dial_my_favorite_select_list_rv);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        view.findViewById(R.id.dial_my_favorite_select_close_iv).setOnClickListener(new FavoriteCloseListener(this));
        view.findViewById(R.id.dial_my_favorite_select_back_iv).setOnClickListener(new FavoriteBackListener(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        // Kept in a field because FavoriteCheckListener calls notifyDataSetChanged on it after
        // each toggle.
        this.adapter = new FavoriteSelectDialog.FavoriteAdapter();
        list.setLayoutManager(layoutManager);
        list.setAdapter(this.adapter);
        return view;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Created when the adapter is constructed, from the outer dialog's context that onAttach
         * set.
         */
        public LayoutInflater inflater = LayoutInflater.from(context);

        @NotNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View itemView = this.inflater.inflate(R.layout.list_item_favorite_select, parent, false);

            return new FavoriteSelectDialog.FavoriteViewHolder(itemView);
        }

        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            FavoriteSelectDialog.FavoriteViewHolder holderconv = (FavoriteSelectDialog.FavoriteViewHolder) holder;
            (holderconv).groupNameText.setText(holderconv.dialog.groups.get(position).name);
            // The checkbox image reflects whether this group's id is in selectedIds.
            if (FavoriteSelectDialog.isSelected(holderconv.dialog, holderconv.dialog.groups.get(position).groupId)) {
                (holderconv).radioImage.setImageResource(R.drawable.btn_checkbox_on);
            } else {
                (holderconv).radioImage.setImageResource(R.drawable.btn_checkbox_off);
            }

            // Each bind installs a new listener carrying the current position, so a recycled row
            // acts on the group it now shows.
            holderconv.rowView.setOnClickListener(new FavoriteCheckListener(holderconv, position));
        }

        public int getItemCount() {
            // One row per favourite group loaded in onCreate.
            return FavoriteSelectDialog.this.groups.size();
        }


    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public ImageView radioImage;
        public TextView groupNameText;
        public View rowView;
        public final FavoriteSelectDialog dialog;


        public FavoriteViewHolder(View itemView) {
            super(itemView);
            // Each holder refers back to the outer dialog so that listeners can reach its context,
            // data and adapter.
            this.dialog = FavoriteSelectDialog.this;
            this.radioImage = itemView.findViewById(R.id.item_favorite_select_radio_iv);
            this.groupNameText = itemView.findViewById(R.id.item_favorite_select_group_name_tv);
            this.rowView = itemView;
        }
    }
}
