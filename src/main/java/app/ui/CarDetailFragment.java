/*
 * Shows one car's detail screen as four swipeable tabs and keeps its data refreshed through a
 * bound PostService. newInstance puts the car id in the arguments, onCreate loads the CarRecord
 * from EtcDatabase, and onCreateView builds CarTabsAdapter, whose tab set depends on car.isEtag().
 * onStart binds the service; when it connects and the car needs syncing, CarRefreshTask asks the
 * service about the car and on success makes the adapter rebuild every page. onStop unbinds, and
 * onPause clears the NEW flag on the car's bills. CarLinkSyncTask separately uploads each stored
 * car's plate and password to the server.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.dialog.AlertDialogFragment;
import app.etc.sync.BaseAsyncTask;
import app.overlay.IPostService;

public class CarDetailFragment extends BaseFragment {

    /**
     * The id travels in the arguments rather than a constructor so the framework can recreate the
     * fragment with it; onCreate reads it back under the same "CarId" key.
     */
    public static CarDetailFragment newInstance(int carId) {
        CarDetailFragment fragment = new CarDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CarId", carId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pager adapter for the four tabs; it reads the enclosing fragment's car, so it may only be
     * built after onCreate has loaded it.
     */
    public class CarTabsAdapter extends FragmentStatePagerAdapter {

        public int[] tabTitles;

        /**
         * Only the second tab differs by car type: eTag cars get a balance tab, others a payment
         * list; the other three titles are shared, so getCount is 4 either way.
         */
        public CarTabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            if (car.isEtag()) {
                this.tabTitles = new int[] { R.string.etc_debited, R.string.etc_balance,
                    R.string.etc_rating, R.string.etc_statistics };
            } else {
                this.tabTitles = new int[] { R.string.etc_debited, R.string.etc_payment_list,
                    R.string.etc_rating, R.string.etc_statistics };
            }
        }

        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return CarDetailFragment.this.getString(this.tabTitles[index]);
        }

        /**
         * Returning POSITION_NONE for every page makes the pager drop and recreate all pages on
         * notifyDataSetChanged, which is how a successful refresh reloads the tabs.
         */
        @Override
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }

        /**
         * Builds a fresh fragment per position, each given the car id: 0 the debit list, 1 the
         * balance or payment history, 2 the rating list, and any other index (in practice 3) the
         * statistics tabs.
         */
        @Override
        public Fragment getItem(int index) {
            Bundle bundle;
            Fragment fragment;
            EtcDatabase dbHelper = new EtcDatabase(getContext());
            switch (index) {
                case 0:
                    fragment = new EtcDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("CarId", car.id);
                    fragment.setArguments(bundle);
                    return fragment;
                case 1:
                    fragment = car.isEtag() ? new BalanceDetailFragment() : new PaymentHistoryFragment();
                    bundle = new Bundle();
                    bundle.putInt("CarId", car.id);
                    // the payment list reads its flag under another key
                    bundle.putBoolean(car.isEtag() ? "IsEtag" : "eTag", car.isEtag());
                    fragment.setArguments(bundle);
                    return fragment;
                case 2:
                    fragment = new RatingListFragment();
                    bundle = new Bundle();
                    bundle.putInt("CarId", car.id);
                    bundle.putBoolean("IsEtag", car.isEtag());
                    fragment.setArguments(bundle);
                    return fragment;
                default:
                    fragment = new StatisticTabsFragment();
                    bundle = new Bundle();
                    bundle.putInt("CarId", car.id);
                    fragment.setArguments(bundle);
                    return fragment;
            }
        }

    }

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public CarTabsAdapter adapter;
    /**
     * Set when the PostService connection comes up and cleared when it drops; CarRefreshTask calls
     * through it from its background thread.
     */
    public IPostService service = null;
    /**
     * Kept across service reconnections so a later connection shows the running task's dialog
     * again instead of starting a second refresh.
     */
    public CarRefreshTask task = null;
    public ServiceConnection conn = null;
    public CarRecord car;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Loads the car by the id newInstance stored; onCreateView, the adapter and the lifecycle
     * methods all read car, so they depend on this lookup having found it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            EtcDatabase dbHelper = new EtcDatabase(getContext());
            car = dbHelper.getCar(args.getInt("CarId"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items already in the menu, so only the detail-tab menu shows
        // while this fragment is up.
        menu.clear();
        inflater.inflate(R.menu.fm_etc_detail_tabs, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The title is the nickname when one is set, falling back to the plate number.
        if (car.nickname == null)
            setTitle(car.plate);
        else
            setTitle(car.nickname);
        View v = inflater.inflate(R.layout.fm_tab_appbar_layout, container, false);
        adapter = new CarTabsAdapter(getChildFragmentManager());
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        // The page listener moves the tab indicator as the user swipes; setupWithViewPager then
        // fills the tabs from getPageTitle and lets tab taps switch pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit-car item is handled here; returning false lets other handlers process the
        // rest.
        if (item.getItemId() != R.id.edit_car) {
            return false;
        }

        // Offers the car_edit_menu entries as a list dialog; CarActionClickListener acts on the
        // chosen entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(getResources().getStringArray(R.array.car_edit_menu),
            new CarActionClickListener(this));
        builder.create().show();

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks all of this car's bills as seen by setting NEW to 0 each time the screen is
        // paused, with the car id passed as a bound parameter.
        final EtcDatabase dbHelper = new EtcDatabase(getContext());
        int carId = car.id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE BillInfo SET NEW=0 WHERE CarId=?", new Object[]{ carId });
        db.close();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the car id under the same key the arguments use.
        bundle.putInt("CarId", car.id);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new connection is made on each start and unbound in onStop, so every bind is paired
        // with one unbind.
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                CarDetailFragment.this.service = IPostService.PostServiceStub.asInterface(service);
                // With no task yet, a refresh starts only if the car is flagged for syncing; with
                // a task still running, its progress dialog is just shown again on the current
                // activity.
                if (task == null) {
                    if (car.needsSync) {
                        task = new CarRefreshTask(getActivity());
                        task.execute();
                    }
                } else {
                    if (task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.showDialog(getActivity());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent bind = new Intent(getContext(), PostService.class);
        // Setting the package limits the bind to this app's own PostService.
        bind.setPackage(getContext().getPackageName());
        getActivity().bindService(bind, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        getActivity().unbindService(conn);
    }

    /**
     * The status from service.getMode is read as 0 success, -1 no connection and -2 busy, with a
     * RemoteException mapped to -2.
     */
    public class CarRefreshTask extends BaseAsyncTask<Object, Void> {

        public CarRefreshTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Integer doInBackground(Object[] voids) {
            int result;
            try {
                result = service.getMode(car.id);
            } catch (RemoteException e) {
                return -2;
            }
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            // finishWithResult is handed the code first, and the switch below reads this.result
            // rather than the parameter.
            super.finishWithResult((Integer) result);

            // A null fragment manager means the fragment is no longer attached, so neither a
            // dialog nor an adapter update is attempted.
            FragmentManager manager = getFragmentManager();
            if (manager == null)
                return;
            // Any code other than 0, -1 and -2 falls through with no change on screen.
            switch (this.result) {
                case 0:
                    adapter.notifyDataSetChanged();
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

    /**
     * Static, so it holds only the Context passed in and no reference to a fragment. Returns -1
     * with no network; -2 with no client id, a JSON error or a reply whose HttpCode is not "00";
     * and 0 otherwise.
     */
    public static class CarLinkSyncTask extends AsyncTask<Object, Void, Integer> {

        public Context context;

        public CarLinkSyncTask(Context context) {
            this.context = context;
        }

        @Override
        public Integer doInBackground(Object[] voids) {
            if (!Utility.IsNetworkAvailable(context)) {
                return -1;
            }
            String userId = new Configure(context).getClientId();
            if (userId == null) {
                return -2;
            }
            try {
                // One object per stored car, e.g. two cars give
                // [{"CarNumber":plate1,"IdNo":password1},{"CarNumber":plate2,"IdNo":password2}],
                // sent as one string to Utility.updateCarLinks.
                JSONArray links = new JSONArray();
                EtcDatabase dbHelper = new EtcDatabase(context);
                for (CarRecord c : dbHelper.getAllCars()) {
                    JSONObject link = new JSONObject();
                    link.put("CarNumber", c.plate);
                    link.put("IdNo", c.password);
                    links.put(link);
                }
                // The reply must parse as a JSON object with an HttpCode string; otherwise
                // JSONException is thrown and the task returns -2.
                JSONObject status = new JSONObject(
                        Utility.updateCarLinks(userId, links.toString()));
                if (!"00".equals(status.getString("HttpCode"))) {
                    return -2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            Integer status = (Integer) result;
        }

    }

}
