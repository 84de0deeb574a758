/*
 * Grid of road segment icons from which the user picks one segment code. The "Position" argument
 * decides whether the first entry, whose code is 0, is offered. The two static arrays are
 * parallel, so when that entry is hidden a tapped grid index is shifted up by one before the code
 * is looked up. The listener, if set, receives the code and the dialog then dismisses; cancel only
 * dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;

import com.lorrinor.ezetc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SegmentGridDialog extends BaseDialogFragment implements View.OnClickListener {
    public interface SegmentListener {
        void onSegmentSelected(int segment);
    }

    public SegmentListener listener;

    public GridView gridView;
    /**
     * This default is always overwritten in onCreateView from the arguments.
     */
    public boolean includeFirst = true;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gridview, container, false);
        // The arguments must be non-null; getBoolean gives false when "Position" is absent.
        includeFirst = getArguments().getBoolean("Position");

        ArrayList<Map<String, Object>> items = new ArrayList<>();
        // Example: with includeFirst false, items start at segmentIcons[1], so grid index 0 shows
        // that icon.
        for (int i = includeFirst ? 0 : 1; i < segmentIcons.length; ++i) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", segmentIcons[i]);
            items.add(map);
        }

        gridView = view.findViewById(R.id.image_grid);
        // Only "image" is filled in each map, and "text" has no entries.
        String[] key = new String[]{"image", "text"};
        int[] keyId = new int[]{R.id.image, R.id.text};
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), items, R.layout.grid_item_segment, key, keyId);
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    // Example: with includeFirst false, tapping grid index 0 gives
                    // segmentCodes[1], which is 10100 and matches the icon at segmentIcons[1].
                    listener.onSegmentSelected(segmentCodes[includeFirst ? i : i + 1]);
                }
                dismiss();
            }
        });
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);

        return view;
    }

    /**
     * Parallel to segmentCodes, so index i of one pairs with index i of the other; both arrays
     * must keep the same length and order.
     */
    public static int[] segmentIcons = new int[]{
            R.drawable.ic_my_location,
            R.drawable.ic_fw_1, R.drawable.ic_fw_1h, R.drawable.ic_fw_2,
            R.drawable.ic_fw_3, R.drawable.ic_fw_3a, R.drawable.ic_fw_3s,
            R.drawable.ic_fw_4, R.drawable.ic_fw_5, R.drawable.ic_fw_6,
            R.drawable.ic_fw_8, R.drawable.ic_fw_10, R.drawable.ic_phw61,
            R.drawable.ic_hw_62, R.drawable.ic_hw_64, R.drawable.ic_phw65,
            R.drawable.ic_hw_66, R.drawable.ic_hw_68, R.drawable.ic_hw_72,
            R.drawable.ic_hw_74, R.drawable.ic_hw_76, R.drawable.ic_hw_78,
            R.drawable.ic_hw_82, R.drawable.ic_hw_84, R.drawable.ic_hw_86,
            R.drawable.ic_hw_88, R.drawable.ic_hw_1, R.drawable.ic_pv_2f,
            R.drawable.ic_hw_3, R.drawable.ic_hw_9

    };
    /**
     * Code 0 pairs with the first icon and is offered only when includeFirst is true.
     */
    public static int[] segmentCodes = new int[]{
            0,
            10100, 10101, 10200,
            10300, 10301, 10302,
            10400, 10500, 10600,
            10800, 11000, 26100,
            26200, 26400, 26500,
            26600, 26800, 27200,
            27400, 27600, 27800,
            28200, 28400, 28600,
            28800, 30100, 10303,
            30300, 30900

    };

}
