/*
 * Lists the debit records of one fee section, fetching them through the bound PostService when
 * none are stored locally. onCreate loads the section row by the SectionId argument; onStart binds
 * the service and, once it connects, either shows the stored debits through RatingAdapter or
 * starts ServiceFetchTask. When that task succeeds it rereads the debits from EtcDatabase and sets
 * a new adapter; a failure code shows an alert instead. onStop closes the task's dialog and
 * unbinds.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.service.PostService;

import app.client.core.list.TransactionViewHolder;
import app.data.DebitInfo;
import app.data.EtcDatabase;
import app.data.StationRecord;
import app.dialog.AlertDialogFragment;
import app.etc.sync.BaseAsyncTask;
import app.overlay.IPostService;

import java.util.ArrayList;

public class FeeDetailFragment extends BaseFragment {

    /**
     * Null when there are no arguments or no Section row matches the id; the connection callback
     * then shows nothing and starts no fetch.
     */
    public StationRecord section;
    public IPostService service = null;
    public ServiceConnection conn = null;
    public ServiceFetchTask task;
    public EtcDatabase dbHelper;
    public RecyclerView recyclerView;

    /**
     * Binds each DebitInfo through TransactionViewHolder on the rating row layout; the list is
     * handed in whole when the adapter is created.
     */
    public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LayoutInflater inflater;
        public ArrayList<DebitInfo> items;

        public RatingAdapter(ArrayList<DebitInfo> items) {
            this.items = items;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DebitInfo debit = items.get(position);
            TransactionViewHolder holder_ = (TransactionViewHolder) holder;
            holder_.bind(debit);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TransactionViewHolder(getContext(),
                    inflater.inflate(R.layout.list_item_etc_rating, parent, false));
        }

    }

    /**
     * Asks the service to look up the section by section.available and section.address; codes are
     * read as 0 success, -1 no connection and -2 busy, with a RemoteException mapped to -2.
     */
    public class ServiceFetchTask extends BaseAsyncTask<Object, Void> {

        public ServiceFetchTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Integer doInBackground(Object[] voids) {
            int result;
            try {
                result = service.lookupIndex(section.available, section.address);
            } catch (RemoteException e) {
                return -2;
            }
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.finishWithResult((Integer) result);

            FragmentManager manager = getFragmentManager();
            if (manager == null)
                return;

            switch (this.result) {
                case 0:
                    // On success the debits are reread by section.capacity, the same query the
                    // connection callback uses, so the list shows what the fetch left in the
                    // database.
                    ArrayList<DebitInfo> items = dbHelper.getDebitsInSection(section.capacity);
                    RatingAdapter adapter = new RatingAdapter(items);
                    recyclerView.setAdapter(adapter);
                    break;
                case -1:
                    AlertDialogFragment.Show(manager, R.string.no_connection);
                    break;
                case -2:
                    AlertDialogFragment.Show(manager, R.string.etc_busy_retry_later);
                    break;
            }
        }

    }

    public FeeDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            int sectionId = args.getInt("SectionId");
            dbHelper = new EtcDatabase(getContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the first matching row is read; readSection turns it into a StationRecord, and
            // the cursor and database are closed before the record is kept.
            String sql = "SELECT ID,CarID,Stage,TxDate,OweAmt,IsAccountDebit,IsFBPeriod,BillNumber,"
                    + "BillDate,RealPeriodEndDate,RealCycleBeginDate,RealCycleEndDate,HandlingFee "
                    + "FROM Section WHERE Id=?";
            String[] params = new String[] { String.valueOf(sectionId) };
            Cursor cursor = db.rawQuery(sql, params);
            StationRecord record = null;
            if (cursor.moveToNext()) {
                record = dbHelper.readSection(cursor);
            }
            cursor.close();
            db.close();
            section = record;
        }
        Resources res = getResources();
        String[] days = res.getStringArray(R.array.week_num_days);
        setTitle("費用明細");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycleview_layout, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FeeDetailFragment.this.service = IPostService.PostServiceStub.asInterface(service);
                // This check also covers a missing dbHelper, since dbHelper and section are both
                // set only when arguments exist.
                if (section == null)
                    return;
                ArrayList<DebitInfo> items = dbHelper.getDebitsInSection(section.capacity);
                // A fetch starts only when no task exists yet and the database holds no debits for
                // the section; otherwise the stored rows, possibly none, are shown directly.
                if (task == null && items.size() == 0) {
                    task = new ServiceFetchTask(getActivity());
                    task.execute();
                } else {
                    recyclerView.setAdapter(new RatingAdapter(items));
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(getContext(), PostService.class);
        intent.setPackage(getContext().getPackageName());
        getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the progress dialog of a started task before unbinding the connection made in
        // onStart.
        if (task != null)
            task.dismissDialog();
        getActivity().unbindService(conn);
    }
}
