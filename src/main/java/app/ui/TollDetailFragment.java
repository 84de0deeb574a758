/*
 * Shows one credit record from the local CreditInfo table and lets the user edit its location and
 * comment. The edits are then either saved back or sent to a companion app. onAttach keeps the
 * context, which onCreate uses to load the row named by the "CreditId" argument into a
 * DetailRecord; onCreateView then fills the views from that record. Text watchers write edits
 * straight into the same record, so the save and deposit actions read the current text from the
 * record, not from the views.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DetailRecord;
import app.data.EtcDatabase;
import app.dialog.AlertDialogFragment;

import com.lorrinor.ezetc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TollDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared by parse and format; the pattern uses slashes, which is why stored dates have their
     * dashes replaced before parsing.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    public TextView dateView, amountView, statusView;
    public EditText commentEdit, locationEdit;
    public Calendar calendar = Calendar.getInstance();
    /**
     * Indexed by day of week with Sunday at 0, so the resource array needs at least seven entries.
     */
    public String[] weekDays;

    /**
     * Taken from the arguments; used only to look up the car's plate for the deposit payload.
     */
    public int carId = 0;
    /**
     * Stays null when there are no arguments or no row matches the id.
     */
    public DetailRecord transaction = null;
    public Context context;

    @Override
    public void onAttach(Context context) {
        // Stored before super so that onCreate, which runs after attach, can open the database
        // with it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // getSystemService can return null, hence the null checks before the keyboard is shown.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.btn_location:
                // Focus moves to the field first, because showSoftInput targets the view it is
                // given, and that view should be the focused one.
                locationEdit.requestFocusFromTouch();
                if (imm != null)
                    imm.showSoftInput(locationEdit,InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.btn_comment:
                commentEdit.requestFocusFromTouch();
                if (imm != null)
                    imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            int id = bundle.getInt("CreditId");
            carId  = bundle.getInt("CarId");
            EtcDatabase etcDatabase = new EtcDatabase(context);
            SQLiteDatabase readableDatabase = etcDatabase.getReadableDatabase();
            String query = "SELECT ID,BillID,TxDate,ProviderName,CreditWording,Amount,AccTxIdCredit,Location,Comment FROM CreditInfo WHERE Id=?";
            final Cursor q = readableDatabase.rawQuery(query, new String[]{String.valueOf(id)});
            DetailRecord credit = null;
            // Only the first matching row is read; readCreditInfo gets the cursor positioned on
            // it, with columns in the order selected above.
            if (q.moveToNext())
                credit = etcDatabase.readCreditInfo(q);
            // Cursor and database are closed here, so from this point the record holds plain
            // values only.
            q.close();
            readableDatabase.close();
            transaction = credit;
        }

        weekDays = getResources().getStringArray(R.array.week_num_days);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        // Clearing first removes items added by the host or other fragments, so only this screen's
        // menu remains.
        menu.clear();
        inflater.inflate(R.menu.fm_etc_tolldetail, menu);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle("儲值明細");
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fm_etc_transaction_detail,container,false);
        dateView = (TextView) view.findViewById(R.id.date);
        ((TextView) view.findViewById(R.id.status_title)).setText("交易方式：");
        statusView = (TextView) view.findViewById(R.id.status);
        amountView = (TextView) view.findViewById(R.id.amount);

        LinearLayout bottomBox = (LinearLayout)  view.findViewById(R.id.mileage_box);
        bottomBox.setVisibility(View.GONE);
        view.findViewById(R.id.mileage_box_divider).setVisibility(View.GONE);
        LinearLayout tollDetailBox = (LinearLayout) view.findViewById(R.id.toll_detail_box);
        tollDetailBox.setVisibility(View.GONE);

        locationEdit = (EditText) view.findViewById(R.id.location);
        // Both watchers are attached before the setText calls below, so filling the fields runs
        // them once and turns an empty stored value into null.
        locationEdit.addTextChangedListener(new LocationWatcher());
        commentEdit = (EditText) view.findViewById(R.id.comment);
        commentEdit.addTextChangedListener(new CommentWatcher());

        try {
            final String dateStr = transaction.address;
            // Replacing dashes lets a year-month-day value written with dashes parse with the
            // slash pattern.
            Date date = dateFormat.parse(dateStr.replace("-","/"));
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives indexes 0 to
            // 6, so a Wednesday (4) reads weekDays[3].
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dateView.setText(dateFormat.format(date) + " (" + weekDays[day] + ")");
        }
        catch (ParseException e) {
            // If the date fails to parse, the date view stays empty and the rest of the view is
            // still filled.
            e.getMessage();
        }

        // The int cast drops any fractional part before "元" is appended; for example, 150.9 shows
        // as 150元.
        amountView.setText(String.valueOf((int) transaction.amount) + "元");
        statusView.setText(transaction.phone);
        locationEdit.setText(transaction.plate);
        commentEdit.setText(transaction.lotId);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.save:{
                // Writes record.plate to Location and record.lotId to Comment for the row whose ID
                // equals record.type; a field emptied in the UI is written as NULL.
                DetailRecord record = transaction;
                SQLiteOpenHelper etcDatabase = new EtcDatabase(getContext());
                SQLiteDatabase writableDatabase = etcDatabase.getWritableDatabase();
                writableDatabase.execSQL(
                        "UPDATE CreditInfo SET Location=?,Comment=? WHERE ID=?", new Object[]{
                            record.plate, record.lotId, record.type}
                );
                writableDatabase.close();
                // Finishing the host activity closes the screen right after the write, with no
                // confirmation.
                getActivity().finish();
                break;
            }
            case R.id.deposit: {
                PackageManager packageManager = getActivity().getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.lorrinor");
                if (launchIntent != null) {
                    // The payload holds the plate of the car from carId, the fixed form "Expense",
                    // the date in slash form and the amount; status, position and comment are
                    // added only when they are non-null.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        EtcDatabase etcDatabase = new EtcDatabase(getContext());
                        jsonObject.put("Plate", etcDatabase.getCar(carId).plate);
                        jsonObject.put("Form", "Expense");
                        jsonObject.put("Date", transaction.address.replace("-", "/"));
                        jsonObject.put("Amount", transaction.amount);
                        final String status = transaction.phone;
                        if (status != null)
                            jsonObject.put("Status", status);
                        final String location = transaction.plate;
                        if (location != null)
                            jsonObject.put("Position",location);
                        final String comment = transaction.lotId;
                        if (comment != null)
                            jsonObject.put("Comment", comment);
                    }
                    catch (JSONException e) {
                        // If the JSON cannot be built, handling ends with nothing sent and the
                        // item still reported as handled.
                        return true;
                    }

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, jsonObject.toString());
                    intent.setType("application/json");

                    // The intent is sent only if the companion package has an activity that
                    // accepts a JSON ACTION_SEND; setPackage then limits delivery to that package.
                    // If no such activity exists, a different prompt is shown.
                    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent,0)) {
                        if (resolveInfo.activityInfo.packageName.equals("com.lorrinor")) {
                            intent.setPackage("com.lorrinor");
                            startActivity(intent);
                            return true;
                        }
                    }
                    AlertDialogFragment.Show(getFragmentManager(), R.string.if_iknow99_to_old, new DownloadIknowListener(this));
                }
                else
                    AlertDialogFragment.Show(getFragmentManager(),R.string.if_download_to_credit_iknow99, new DownloadIknowListener(this));
                break;
            }
            default:
                // Items this screen does not handle return false, so other menu handlers can
                // process them.
                return false;
        }
        return true;
    }

    public class CommentWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            String info = s.toString();
            // Empty text is stored as null, so saving writes NULL into Comment and the deposit
            // payload leaves out the comment.
            if (info.isEmpty())
                transaction.lotId = null;
            else
                transaction.lotId = info;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public class LocationWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            String info = s.toString();
            // The same rule applies to location: empty text becomes null, which saving writes as
            // NULL and the payload leaves out as "Position".
            if (info.isEmpty())
                transaction.plate = null;
            else
                transaction.plate = info;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
