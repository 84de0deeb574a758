/*
 * Base for dialogs that show a titled list with a cancel button. Subclasses supply the adapter and
 * the title, and onCreateView wires both the list and the button to this class. Cancel and any
 * item tap both dismiss, so a subclass that overrides onItemClick must call super or dismiss
 * itself to close the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrinor.ezetc.R;

public abstract class ListDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_layout, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(getTitle());
        ListView listView = view.findViewById(R.id.list);
        // savedInstanceState is passed through unchanged and is null on first creation.
        listView.setAdapter(createAdapter(savedInstanceState));
        listView.setOnItemClickListener(this);
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
    }

    /**
     * Called once per view creation, so the adapter is rebuilt each time the view is recreated.
     */
    public abstract ListAdapter createAdapter(Bundle savedInstanceState);

    /**
     * Read once in onCreateView to set the header text.
     */
    public abstract String getTitle();
}
