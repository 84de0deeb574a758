/*
 * Copies each car and its trip records from CarDatabase into BillDatabase on a background
 * MigrationTask, showing progress in the fragment's own text and bar instead of a dialog. Each car
 * gets a new id from BillDatabase and its records are moved under that id, read in pages of 50.
 * Only a run that returns 0 clears the migration flag in Configure, so a failed run leaves it set.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.data.BillDatabase;
import app.data.CarDatabase;
import app.data.CarRecord;
import app.data.TransactionRecord;
import app.etc.sync.BaseAsyncTask;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;

import java.io.IOException;
import java.util.ArrayList;

public class MigrationFragment extends BaseFragment {
    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * Created on the first onStart only; a later onStart finds it and just shows the progress
     * views again.
     */
    public MigrationTask task = null;

    public MigrationFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitle("資料轉移");

        View root = inflater.inflate(R.layout.fm_migration, container, false);

        progressText = root.findViewById(R.id.progress_text);
        progressBar = root.findViewById(R.id.progress_bar);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (task == null) {
            task = new MigrationTask(getActivity());
            task.execute();
        }
        else {
            progressText.setText("資料轉移中...");
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public class MigrationTask extends BaseAsyncTask<Object, Void> {
        public MigrationTask(FragmentActivity activity) {
            super(activity);
        }

        /**
         * Overrides of BaseAsyncTask's dialog hooks that use the fragment's own progress views;
         * dismissing hides the bar but leaves the text showing the done message.
         */
        @Override
        public void showDialog(FragmentActivity activity) {
            progressText.setText("資料轉移中...");
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void dismissDialog() {
            progressBar.setVisibility(View.GONE);
            progressText.setText("紀錄轉換完成");
        }

        /**
         * Returns 0 when every car was copied and -1 when an IOException stops the loop.
         */
        @Override
        public Integer doInBackground(Object[] params) {
            try {
                BillDatabase billDatabase = new BillDatabase(MigrationFragment.this.getContext());
                CarDatabase carDatabase = new CarDatabase(MigrationFragment.this.getContext());

                ArrayList<CarRecord> cars = carDatabase.queryCars();

                for (CarRecord car : cars) {
                    String number = car.plate;

                    // car.id, the old id its trips are kept under, is overwritten with the id
                    // returned by insertCar; the trips are read by the old one and stored under
                    // the new one.
                    int oldId = car.id;
                    int id = billDatabase.insertCar(car);
                    car.id = id;

                    ArrayList<TransactionRecord> records;

                    int count = 0;
                    SQLiteDatabase db = carDatabase.getReadableDatabase();
                    // The count of records with a BatchID under the old car id decides how many
                    // pages are read below.
                    String sql = "SELECT Count(ID) FROM Details WHERE BatchID IS NOT NULL AND CarId=" + oldId;

                    Cursor c = db.rawQuery(sql, null);
                    if (c.moveToNext()) {
                        count = c.getInt(0);
                    }

                    c.close();
                    db.close();

                    int page = 0;
                    int size = 50;

                    // Reads pages of 50 until page*50 reaches count: 120 records read pages 0, 1
                    // and 2; 0 records read none.
                    for (; page * size < count; page++) {
                        records = carDatabase.queryDetails(oldId, page, size);

                        for (TransactionRecord item : records) {
                            item.carId = id;
                            // Records whose location contains "~" are not copied, though their
                            // carId is already changed in memory.
                            if (item.location.contains("~"))
                                continue;

                            billDatabase.insertDebitInfo(item);
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException stops the remaining cars; the task returns -1 and the
                // migration flag is kept.
                e.getMessage();
                return -1;
            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer o) {
            super.finishWithResult((Integer) o);

            // Only an explicit 0 clears the flag; -1 or null keeps it set.
            if (o != null && o == 0)
                (new Configure(MigrationFragment.this.getContext())).setMigration(false);
        }
    }
}
