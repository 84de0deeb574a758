/*
 * Dialog that lets the user pick a duration from a resource string list and turns the chosen row
 * into a minute count. The caller passes the current minutes into the constructor and must set
 * clickListener before the dialog is created. It reads selectedMinutes and selectedDuration back
 * when a button is clicked.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrinor.ezetc.R;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import java.util.ArrayList;

public class DurationPickerDialog extends Dialog {
    public OptionsPickerView<String> picker;
    public TextView confirmView, cancelView;
    public View.OnClickListener clickListener;
    /**
     * Despite its name, this holds the minute value passed in (0, 3, 5 or 10), not a row index;
     * onCreate maps it to a picker row.
     */
    public int selectedIndex = 0;
    /**
     * This and selectedDuration are only written inside the selection listener, so until the
     * picker reports a selection they keep these initial values.
     */
    public int selectedMinutes = 0;
    public String selectedDuration = "無";

    public DurationPickerDialog(Context context, int duration) {
        super(context);
        this.selectedIndex = duration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        if (w != null) {
            // requestFeature must run before setContentView, which is why it comes first here.
            w.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_picker);
        confirmView = (TextView) findViewById(R.id.dialog_picker_confirm_tv);
        cancelView = (TextView) findViewById(R.id.dialog_picker_cancel_tv);
        // The listener is read once, here, so clickListener has to be assigned before the dialog
        // is shown; setting it later does not reach the buttons.
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        picker = (OptionsPickerView<String>) findViewById(R.id.dialog_picker_view);

        // The minute table in the listener assumes this array lists its rows in the order 0, 3, 5
        // and 10 minutes.
        String[] items = getContext().getResources().getStringArray(R.array.attraction_time_list);
        ArrayList<String> itemList = new ArrayList<>();
        for (String item : items) {
            itemList.add(item);
        }
        picker.setData(itemList);
        picker.setTextSize(24, true);
        picker.setOnOptionsSelectedListener(new OnOptionsSelectedListener<String>() {
            @Override
            public void onOptionsSelected(int opt1, String item1, int option2, String item2, int opt3, String item3) {
                selectedDuration = item1;
                // Row positions map to 0, 3, 5 and 10 minutes; a position above 3 leaves
                // selectedMinutes unchanged.
                switch (opt1) {
                    case 0:
                        selectedMinutes = 0;
                        break;
                    case 1:
                        selectedMinutes = 3;
                        break;
                    case 2:
                        selectedMinutes = 5;
                        break;
                    case 3:
                        selectedMinutes = 10;
                        break;
                }
            }
        });
        // Inverse of the listener's table: for example, 5 minutes selects row 2, and any value not
        // in {0, 3, 5, 10} falls back to row 0.
        picker.setOpt1SelectedPosition(
                selectedIndex == 0 ? 0 :
                        selectedIndex == 3 ? 1 :
                                selectedIndex == 5 ? 2 :
                                        selectedIndex == 10 ? 3 : 0
        );
    }
}
