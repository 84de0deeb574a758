/*
 * Shows a car's ETC statistics for the first year returned by getBillYears. onCreate reads the car
 * id from the arguments and builds the database helper and a ProgressHandler. onCreateView reads
 * the car's MilePR and PaymentPR values and sums twelve monthly counts and miles into shared
 * fields. onStart launches a ProgressRunnable thread on this fragment only when both rates were
 * found, and onDestroyView interrupts that thread.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.data.EtcDatabase;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.widget.ThumbTextSeekBarFee;
import com.lorrinor.ezetc.widget.ThumbTextSeekBarMile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OverallStatisticsFragment extends BaseFragment {

    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    public Context context;
    public EtcDatabase dbHelper;
    /**
     * Stays 0 when no CarId argument is given.
     */
    public int carId = 0;
    public float paymentRate;
    public float mileRate;
    public int totalCount;
    public float totalFee;
    public int seekStep = 1;
    public int seekMax = 60;
    public Handler handler;
    public ThumbTextSeekBarFee feeSeekBar;
    public ThumbTextSeekBarMile mileSeekBar;
    public Thread loadThread;

    @Override
    public void onAttach(Context context) {
        // The context is stored here before super runs; onCreate uses it for the database helper
        // and onStart for the toast.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            carId = args.getInt("CarId");
        }
        dbHelper = new EtcDatabase(context);
        handler = new ProgressHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_etc_detail_statistics_overall, container, false);
        TextView overall_year = (TextView) view.findViewById(R.id.overall_year);
        ArrayList<Integer> years = dbHelper.getBillYears(carId);
        // years.get(0) requires at least one bill year, and that year drives every monthly query
        // below.
        overall_year.setText(String.valueOf(years.get(0)));

        // Stays -1 when the car has no row; onStart treats -1 in either rate as missing data.
        float milePR = -1;
        SQLiteDatabase readDB = dbHelper.getReadableDatabase();
        String sql = "SELECT MilePR FROM MyCars WHERE Id=?";
        Cursor cursor = readDB.rawQuery(sql, new String[]{String.valueOf(carId)});
        if (cursor.moveToFirst()) {
            milePR = cursor.getFloat(0);
        }
        cursor.close();
        readDB.close();
        mileRate = milePR;

        float paymentPR = -1;
        readDB = dbHelper.getReadableDatabase();
        sql = "SELECT PaymentPR FROM MyCars WHERE Id=?";
        cursor = readDB.rawQuery(sql, new String[]{String.valueOf(carId)});
        if (cursor.moveToFirst()) {
            paymentPR = cursor.getFloat(0);
        }
        cursor.close();
        readDB.close();
        paymentRate = paymentPR;

        ArrayList<Integer> count = dbHelper.getMonthlyAmountsByYear(carId, years.get(0));
        ArrayList<Float> mile = dbHelper.getMonthlyMiles(carId, years.get(0));
        int countSum = 0;
        float mileSum = 0;
        // Both monthly lists must hold at least twelve entries. totalFee is set from the summed
        // monthly miles.
        for (int a = 0; a < 12; a++) {
            countSum += count.get(a);
            mileSum += mile.get(a);
        }
        totalCount = countSum;
        totalFee = mileSum;

        mileSeekBar = (ThumbTextSeekBarMile) view.findViewById(R.id.custom_seek_bar_mile);
        // The seek bars start with zero labels before the loader thread runs.
        mileSeekBar.setThumbText("0 km");
        feeSeekBar = (ThumbTextSeekBarFee) view.findViewById(R.id.custom_seek_bar_fee);
        feeSeekBar.setThumbText("$0");

        return view;
    }

    @Override
    public void onDestroyView() {
        // Interrupt only signals the loader thread. The field is null if onStart never started
        // one.
        if (loadThread != null) {
            loadThread.interrupt();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // The exact -1 comparisons match the marker value left by onCreateView when no row is
        // found.
        if (mileRate != -1 && paymentRate != -1) {
            loadThread = new Thread(new ProgressRunnable(this));
            loadThread.start();
        } else {
            Toast.makeText(context, "無法取得資料", Toast.LENGTH_SHORT).show();
        }
        super.onStart();
    }
}
