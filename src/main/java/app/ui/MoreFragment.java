/*
 * Builds the "More" tab as three vertical lists of icon-and-title rows and routes each tap to a
 * screen, dialog, external app or web page. Each list is fed by a pair of parallel static arrays.
 * The adapter stores each row's drawable id, and the click switch dispatches on that id, so the
 * icon resource decides the action. An account tap checks login on a background thread. The
 * fragment's handler then opens the login or account screen with the request codes that
 * onActivityResult checks. Screen views and one event are sent through the application's analytics
 * tracker.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;
import app.dialog.AboutUsDialog;
import app.dialog.AlertDialogFragment;
import app.dialog.ServicePhoneDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.Launcher;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.fragments.FM_More_Login_Email;

public class MoreFragment extends BaseFragment {
    /**
     * Parallel to mainTitles: the icon at each index pairs with the title at the same index, and
     * the icon id is also the action key in onItemClicked, so a new icon without a matching case
     * does nothing when tapped.
     */
    public static int[] mainIcons = {
            R.drawable.btn_account, R.drawable.btn_other_calculator, R.drawable.btn_other_setting, R.drawable.btn_weather,
            R.drawable.btn_road_event
    };
    public static String[] mainTitles = {
            "會員帳號", "里程試算", "操作設定", "一週天氣", "交通事件"
    };
    public static int[] midIcons = {
            R.drawable.btn_other_mail, R.drawable.btn_other_service
    };
    public static String[] midTitles = {
            "問題與建議", "服務電話"
    };
    public static int[] bottomIcons = {
            R.drawable.btn_other_fb, R.drawable.btn_other_support, R.drawable.btn_other_iknow99,
            R.drawable.btn_other_about, R.drawable.btn_other_privacy, R.drawable.btn_other_backup
    };
    public static String[] bottomTitles = {
            "ez粉絲專頁", "鼓勵與支持", "愛車99", "關於ezETC", "隱私權政策", "備份與還原"
    };

    /**
     * Assigned in onCreate; the companion-app click handler sends an event through it, so it must
     * be set before any row is tapped.
     */
    public Tracker tracker = null;
    public RecyclerView topList;
    public RecyclerView midList;
    public RecyclerView bottomList;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the application object is an App; a "More" screen view is sent each time the
        // fragment is created, including after recreation.
        tracker = ((App) getActivity().getApplication()).getTracker();
        tracker.setScreenName("More");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Request code 1001 is the one the handler passes when opening the login screen, and 1002 the
     * one it passes for the account screen.
     */
    @Override public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(resultCode,resultCode,data);
        if (requestCode == 1001 || requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                FragmentActivity activity = getActivity();
                // Only a Launcher host has the tab bar, so any other host ignores the result; a
                // successful result selects the first tab.
                if (activity instanceof Launcher) {
                    Launcher launcher = (Launcher) activity;
                    launcher.tabBar.selectTabAtPosition(0);
                }
            }
        }
        else if (requestCode == 1002 && resultCode == 1001) {
            // An account-screen result of 1001 is forwarded to the email login screen, together
            // with this fragment and request code 1001.
            FM_More_Login_Email.Instance().activityResult(this, 1001, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setTitle(R.string.more);

        View root = inflater.inflate(R.layout.fm_new_more,container,false);
        // Each list gets its own layout manager, because a RecyclerView layout manager can be
        // attached to only one list, and a divider matching that manager's orientation.
        topList = (RecyclerView) root.findViewById(R.id.top_list);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        topList.setLayoutManager(layoutManager1);
        topList.addItemDecoration(new DividerDecoration(getContext(), layoutManager1.getOrientation()));
        // The adapter keeps references to the static arrays themselves, not copies.
        topList.setAdapter(new MoreAdapter(mainIcons, mainTitles));

        midList = (RecyclerView) root.findViewById(R.id.mid_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        midList.setLayoutManager(layoutManager2);
        midList.addItemDecoration(new DividerDecoration(getContext(), layoutManager2.getOrientation()));
        midList.setAdapter(new MoreAdapter(midIcons, midTitles));

        bottomList = (RecyclerView) root.findViewById(R.id.bottom_list);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext());
        bottomList.setLayoutManager(layoutManager3);
        bottomList.addItemDecoration(new DividerDecoration(getContext(), layoutManager3.getOrientation()));
        bottomList.setAdapter(new MoreAdapter(bottomIcons, bottomTitles));
        return root;
    }

    /**
     * Inner class so that it can call the fragment's getContext; it is constructed in
     * onCreateView, when that context is available.
     */
    public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder > {
        public int[] icons;
        public String[] titles;
        public LayoutInflater inflater;

        public MoreAdapter(int[] icons, String[] titles) {
            this.icons = icons;
            this.titles = titles;
            inflater = LayoutInflater.from(getContext());
        }
        @Override public int getItemCount() {
            // The count comes from titles, so icons must be at least as long or binding throws
            // ArrayIndexOutOfBoundsException.
            return titles.length;
        }

        @NonNull @Override public RecyclerView.ViewHolder
        onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is a single view type, so every row uses the same item layout and holder.
            View root = inflater.inflate(R.layout.fm_new_more_item, parent, false);
            return new MoreItemHolder(root);
        }

        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MoreItemHolder itemHolder = ((MoreItemHolder) holder);
            int iconRes = icons[position];
            String title = titles[position];
            itemHolder.icon.setImageResource(iconRes);
            itemHolder.text.setText(title);
            // Recycled holders receive the new row's drawable id on every bind, so a tap always
            // acts on the row currently shown.
            itemHolder.itemId = iconRes;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public class MoreItemHolder extends ClickableViewHolder {
        public ImageView icon;
        public TextView text;

        public int itemId;

        public MoreItemHolder(View itemView) {
            super(itemView);
            // The holder itself is the row's click listener, so a tap anywhere on the row reaches
            // it.
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.more_item_icon);
            text = (TextView) itemView.findViewById(R.id.more_item_text);
        }

        @Override
        public void onItemClicked(View view) {
            // Dispatching on the icon id rather than the position means reordering the arrays does
            // not change what an entry does.
            switch (itemId) {
                case R.drawable.btn_account://User Account
                    // The login check runs on a new thread and is given this fragment.
                    new Thread(new LoginCheckRunnable(MoreFragment.this)).start();
                    break;
                case R.drawable.btn_other_calculator://Calculator
                    new CalculatorFragment().actionActivity(getContext());
                    break;
                case R.drawable.btn_weather://Weather
                    new WeatherFragment().actionActivity(getContext());
                    break;
                case R.drawable.btn_other_fb:{//Fan page
                    try {
                        // The fb scheme opens the page in the Facebook app; if no app handles it,
                        // the ActivityNotFoundException falls back to the mobile web page with the
                        // same page id.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345")));
                    }catch (ActivityNotFoundException e) {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW).setData(
                                        Uri.parse("https://m.facebook.com/123456789012345")
                                )
                        );
                    }
                    break;
                }
                case R.drawable.btn_other_mail://Mail
                    AlertDialogFragment.Show(getFragmentManager(), R.string.report, new FeedbackEmailCallback(MoreFragment.this));
                    break;
                case R.drawable.btn_other_iknow99:{//Companion app
                    // The event is sent before the install check, so every tap is counted whether
                    // or not the companion app opens.
                    tracker.send(new HitBuilders.EventBuilder().setCategory("More").setAction("Open iKnow99").build());
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage("com.lorrinor");
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity; in that case a dialog offers the download instead.
                    if (intent != null) {
                        startActivity(intent);
                    }
                    else {
                        AlertDialogFragment.Show(getFragmentManager(), R.string.if_download_iknow99, new DownloadIknowListener(MoreFragment.this));
                    }
                    break;
                }
                case R.drawable.btn_other_setting: {//Setting
                    SettingsFragment settingsFragment = new SettingsFragment();
                    Context context = getContext();
                    Intent intent = new Intent(context, FragmentActivityBase.class);
                    // The settings fragment opens inside the generic host activity, which receives
                    // the fragment, an "Ad" flag of false and the title as extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("Fragment", settingsFragment);
                    intent.putExtra("Ad", false);
                    intent.putExtra("Title", "操作設定");
                    context.startActivity(intent);
                    break;
                }
                case R.drawable.btn_other_support: {//Rate Now
                    try {
                        // Opens the app's store listing; if no store app handles the market
                        // scheme, the same listing opens as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorrinor.ezetc")));
                    }catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorrinor.ezetc")));
                    }
                    break;
                }
                case R.drawable.btn_other_privacy://Privacy
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy")));
                    break;
                case R.drawable.btn_other_about: { //About
                    new AboutUsDialog().show(getFragmentManager());
                    break;
                }
                case R.drawable.btn_u_tag_go://U-GO
                    WebPageFragment.newInstance("https://utaggo.page.link/wNLc").actionActivity(getContext());
                    break;
                case R.drawable.btn_other_ezblog://EZ-Blog
                    WebPageFragment.newInstance("https://blog.example/").actionActivity(getContext());
                    break;
                case R.drawable.btn_other_service://Service
                    new ServicePhoneDialog().show(getFragmentManager());
                    break;
                case R.drawable.btn_road_event:
                    new TrafficEventFragment().actionActivity(getContext());
                    break;
                case R.drawable.btn_other_backup: {//Backup
                    // This is a substring test, so any storage state containing "mounted",
                    // including "mounted_ro", passes; every other state shows the message and
                    // stops.
                    if (!Environment.getExternalStorageState().contains("mounted")) {
                        AlertDialogFragment.Show(getFragmentManager(),"裝置尚未安裝擴充記憶卡，所以無法備份您的資料，請確認，謝謝您！");
                        break;
                    }
                    Context context = MoreFragment.this.getContext();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    // The listener receives the tapped index: 0 for backup, 1 for restore, 2 for
                    // cancel.
                    builder.setItems(new String[]{
                            "資料備份", "資料還原", "取消"
                    }, new MoreDialogListener(MoreFragment.this));
                    builder.create().show();
                    break;
                }
                default:break;
            }
        }
    }

    /**
     * Created without a Looper, so it handles messages on the looper of the thread that constructs
     * the fragment. Message what 0 opens the login screen with request code 1001; any other value
     * opens the account screen with 1002.
     */
    public Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if(msg.what == 0) {
                new LoginFragment().activityResult(MoreFragment.this, 1001, false);
            }
            else {
                new AccountFragment().activityResult(MoreFragment.this, 1002, false);
            }
        }
    };
}
