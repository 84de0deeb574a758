/*
 * Asks for confirmation and then clears every unread marker in the database: the four counters of
 * ETCUnreadCount and the New flag of BillInfo. The left button is OK and the right is relabelled
 * as cancel; both close the dialog.
 */
package app.dialog;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.data.EtcDatabase;

import com.lorrinor.ezetc.R;

/**
 * Asks whether to mark every record read; on OK the unread counters of all cars and the new bills
 * are cleared.
 */
public class UnreadCheckDialog extends BaseDialogFragment implements View.OnClickListener {
    public interface UnreadCheckListener {
    }

    public UnreadCheckListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        ((TextView) view.findViewById(R.id.text1)).setText(R.string.unread_check_message);
        Button ok = (Button) view.findViewById(R.id.bt_left);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(this);
        view.findViewById(R.id.view).setVisibility(View.VISIBLE);
        Button cancel = (Button) view.findViewById(R.id.bt_right);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_left) {
            // A new helper and connection are made for each click and closed after both
            // statements, which run one after the other outside any transaction.
            SQLiteDatabase db = new EtcDatabase(getContext()).getWritableDatabase();
            // There is no WHERE clause, so every row is reset: the counters of every car go to
            // zero.
            db.execSQL("UPDATE ETCUnreadCount SET BillInfo=0,Payment=0,DebitDetail=0,Section=0");
            db.execSQL("UPDATE BillInfo SET New=0");
            db.close();
        }
        dismiss();
    }
}
