/*
 * Bottom-anchored picker that shows group names in a single wheel column and reports the chosen
 * group. The caller sets groups and listener, and optionally selectedIndex, before the view is
 * created. The wheel writes each selection back to selectedIndex, which GroupConfirmListener reads
 * on confirm, while GroupCancelListener only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorrinor.ezetc.R;
import app.data.FavoriteGroup;

import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class GroupPickerDialog extends DialogFragment {
    public OptionsPickerView<String> pickerView;
    public GroupPickerDialog.PickerCallback listener;
    public ArrayList<String> groups;
    /**
     * This index into groups is updated by the wheel and restored as the initial position when the
     * view is built.
     */
    public int selectedIndex = 0;

    public GroupPickerDialog() {}

    public GroupPickerDialog(Context context) {}

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle);
    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_favorite_group, container);
        // Touching outside the sheet cancels it.
        this.getDialog().setCanceledOnTouchOutside(true);
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            // The window slides in with the bottom popup animation and is laid out across the full
            // width, anchored to the bottom edge.
            params.windowAnimations = R.style.BottomPopupDialogAnimation;
            // The sheet spans the full width at the bottom of the screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            // This vertical offset is applied relative to the bottom-anchored position.
            params.y = -100;
            // Screen brightness is forced to full while the picker is shown.
            params.screenBrightness = 1.0F;
            window.setAttributes(params);
        }

        this.pickerView = view.findViewById(R.id.dialog_pop_out_pv);
        this.pickerView.setTextSize((float) 24, true);
        // groups must already be set; the wheel lists them in order, so option1 is an index into
        // groups.
        this.pickerView.setData(this.groups);
        this.pickerView.setOnOptionsSelectedListener(new OnOptionsSelectedListener<String>() {
            @Override
            public void onOptionsSelected(int option1, String data1, int option2, String data2, int option3, String data3) {
                // Only the first-column index is kept.
                selectedIndex = option1;
            }
        });
        // Starts the wheel at the previous pick, or at the first entry by default.
        this.pickerView.setOpt1SelectedPosition(this.selectedIndex);
        view.findViewById(R.id.dialog_pop_out_comfirm_btn).setOnClickListener(new GroupConfirmListener(this));
        view.findViewById(R.id.dialog_pop_out_cancel_btn).setOnClickListener(new GroupCancelListener(this));
        return view;
    }

    /**
     * Receives the picker and the group chosen on confirm.
     */
    public interface PickerCallback {
        void onPicked(GroupPickerDialog dialog, FavoriteGroup group);
    }
}
