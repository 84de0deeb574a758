/*
 * Dialog fragment that adds a new car or edits an existing one. onCreateView reads the car id from
 * the arguments and either creates an empty CarRecord or loads the stored one and fills the three
 * fields. Pressing OK runs save(false), which checks the input, rejects a plate that another car
 * already uses, then inserts or updates the record, notifies carSavedListener and dismisses. If
 * the plate format looks wrong it asks for confirmation, and a positive answer calls save(true).
 * save works on the carRecord set up in onCreateView, so it can only run after the view has been
 * created.
 */
package app.dialog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.ezetc.R;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.etc.sync.EventLogger;

public class CarEditDialog extends BaseDialogFragment implements
        View.OnClickListener {

    /**
     * Receives the record after it has been written, so for a new car it carries the id returned
     * by the insert.
     */
    public interface OnCarSavedListener {

        public void onCarSaved(CarRecord carRecord);
    }

    /**
     * An id of 0 marks a car that is not stored yet; save compares carRecord.id against it to
     * choose between insert and update.
     */
    public static final int NEW_CAR_ID = 0;
    public int carId;
    public CarRecord carRecord;
    public EditText nicknameEdit;
    public EditText plateEdit;
    public EditText passwordEdit;
    public OnCarSavedListener carSavedListener = null;

    /**
     * The id goes into the arguments Bundle, and onCreateView reads it back under the same "CarID"
     * key.
     */
    public static CarEditDialog newInstance(int carId) {
        CarEditDialog dialog = new CarEditDialog();
        Bundle args = new Bundle();
        args.putInt("CarID", carId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * force skips only the plate-format confirmation; the required-field checks and the
     * duplicate-plate check still run.
     */
    public final void save(boolean force) {
        String nickname = nicknameEdit.getText().toString().trim();
        String plate = plateEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // A blank nickname is stored as null rather than as an empty string.
        if (nickname.isEmpty())
            nickname = null;
        if (plate.isEmpty()) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.please_input_car_plate);
            return;
        }
        if (password.isEmpty()) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.please_input_car_id);
            return;
        }
        // A plate is expected to have exactly two parts separated by '-'
        boolean validPlate = plate.trim().split("-").length == 2;
        // "ABC-1234" splits into 2 parts and passes. "ABC1234" gives 1 part, and "A-B-C" gives 3,
        // so both need confirmation. "ABC-" also gives 1 part, because split drops trailing empty
        // strings.
        if (!validPlate && !force) {
            AlertDialogFragment.Show(getFragmentManager(),
                    R.string.confirm_car_plate_format,
                    new AlertDialogFragment.AlertDialogListener()
                    {
                        @Override
                        public void onButtonClicked(boolean positive)
                        {
                            if (!positive) return;
                            // Re-running save reads the fields again, so any edits made while the
                            // alert was open are used.
                            save(true);
                        }

                        @Override
                        public String getButtonText(boolean positive)
                        {
                            return null;
                        }
                    });
            return;
        }
        EtcDatabase db = new EtcDatabase(getContext());
        // Look for another car that already uses this plate
        SQLiteDatabase readableDatabase = db.getReadableDatabase();
        // Excluding the record's own id keeps an edited car from matching its own plate. For a new
        // car the id is 0, so the query checks every stored car. Only the existence of a first row
        // matters.
        Cursor cursor = readableDatabase.rawQuery("SELECT ID,SmartToken,Plate,PassWord,NickName,BarCodeNo,ONo,Balance,TrialBalance,OweAmt,NotPay,IdentityId,IsTrialBalanceUpdate,UpdateTime,Status FROM MyCars WHERE Plate=? AND Id != ? ",
                new String[]{plate, String.valueOf(carRecord.id)});
        boolean duplicatePlate;
        try {
            // The finally block closes the cursor and the database even if moveToNext throws.
            duplicatePlate = cursor.moveToNext();
        } finally {
            cursor.close();
            readableDatabase.close();
        }
        // When the plate is a duplicate, the dialog stays open and nothing is written.
        if (duplicatePlate) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.duplicate_plate);
            return;
        } else {
            carRecord.nickname = nickname;
            carRecord.plate = plate;
            carRecord.password = password;
            // The balance is reset on every save, and the toast below asks the user to refresh the
            // account balance from the fee screen.
            carRecord.balance = null;
            if (carRecord.id == NEW_CAR_ID) {
                // The returned id is written back so the listener and any later save treat the
                // record as already stored.
                carRecord.id = db.insertCar(carRecord);
            } else {
                db.updateCar(carRecord);
            }
            Toast.makeText(getActivity(),
                    "請在ETC費用管理畫面按下右上角 \"更新按鈕\" 以更新帳戶餘額",
                    Toast.LENGTH_SHORT).show();
            if (carSavedListener != null) {
                carSavedListener.onCarSaved(carRecord);
            }
            // Dismissal happens only on a successful save; every error path above returns with the
            // dialog still showing.
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK logs an analytics event and then saves without force. Cancel closes the dialog
            // and writes nothing.
            case R.id.ok:
                EventLogger.getInstance(requireContext())
                        .logTypeEvent("ez_app_feeadmin_confirm", "3_確認車輛");
                save(false);
                break;
            case R.id.cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_car_edit, container, false);
        // getArguments is not null-checked, so the dialog has to be created through newInstance.
        carId = getArguments().getInt("CarID");

        nicknameEdit = (EditText) view.findViewById(R.id.nickname);
        // Limits the nickname to 30 characters.
        nicknameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(30)
        });

        plateEdit = (EditText) view.findViewById(R.id.plate);
        // Typed plate text is uppercased and limited to 10 characters.
        plateEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)
        });
        plateEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        passwordEdit = (EditText) view.findViewById(R.id.password);
        passwordEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)
        });

        TextView title = (TextView) view.findViewById(R.id.title);
        // save relies on this record's id to decide between inserting and updating.
        if (carId == NEW_CAR_ID) {
            title.setText(R.string.add_car);
            carRecord = new CarRecord();
        } else {
            title.setText(R.string.edit_car);
            EtcDatabase db = new EtcDatabase(getContext());
            // Loads the stored record and pre-fills the fields, so saving without edits writes the
            // same values back.
            carRecord = db.getCar(carId);
            nicknameEdit.setText(carRecord.nickname);
            plateEdit.setText(carRecord.plate);
            passwordEdit.setText(carRecord.password);
        }

        Button button = (Button) view.findViewById(R.id.ok);
        button.setOnClickListener(this);
        button = (Button) view.findViewById(R.id.cancel);
        button.setOnClickListener(this);
        return view;
    }
}
