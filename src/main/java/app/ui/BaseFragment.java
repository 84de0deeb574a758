/*
 * Base for fragments such as WebPageFragment, which are shown by starting FragmentActivityBase
 * with the fragment itself in the intent. getIntent builds that intent: this instance goes in
 * under "Fragment" as a Serializable extra, its arguments go under "Args" when present, and the ad
 * switch goes under "Ad". actionActivity, actionAnimActivity and activityResult each start that
 * intent in a different way. The other helpers act on the host activity's action bar, toolbar,
 * status bar and running services, and they cast getActivity() to the host type they need.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.FragmentActivityBase;

import java.io.Serializable;

public class BaseFragment extends Fragment implements Serializable {

    public BaseFragment() {
        // Required empty public constructor
    }

    public void actionActivity(Context context){
        actionActivity(context, true);
    }

    public void actionActivity(Context context, boolean withAd) {
        context.startActivity(getIntent(context, withAd));
    }

    /**
     * Direction 0 slides the new screen in from the left and 1 slides it in from the right; any
     * other value builds the intent but starts nothing.
     */
    public void actionAnimActivity(Context context, boolean withAd, int direction) {
        Intent intent = getIntent(context, withAd);
        if (direction == 0) {
            Bundle options = ActivityOptions
                    .makeCustomAnimation(context, R.anim.slide_in_left, R.anim.slide_out_right)
                    .toBundle();
            ContextCompat.startActivity(context, intent, options);
        } else if (direction == 1) {
            Bundle options = ActivityOptions
                    .makeCustomAnimation(context, R.anim.slide_in_right, R.anim.slide_out_left)
                    .toBundle();
            ContextCompat.startActivity(context, intent, options);
        }

    }

    /**
     * Builds the same intent as getIntent but launches it from the given fragment, so that
     * fragment's onActivityResult receives the reply tagged with requestCode.
     */
    public void activityResult(Fragment fragment, int requestCode, boolean withAd) {
        Intent intent = new Intent(fragment.getContext(), FragmentActivityBase.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("Fragment", this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            intent.putExtra("Args", bundle);
        }
        intent.putExtra("Ad", withAd);
        fragment.startActivityForResult(intent, requestCode);
    }

    public Intent getIntent(Context context, boolean withAd) {
        Intent intent = new Intent(context, FragmentActivityBase.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("Fragment", this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            intent.putExtra("Args", bundle);
        }
        intent.putExtra("Ad", withAd);
        return intent;
    }

    /**
     * Assumes the fragment is attached to an AppCompatActivity; once detached, getActivity() is
     * null and the call on it throws.
     */
    public void hideTitle(){
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Compares the class name with every service the activity manager reports, and returns false
     * when the fragment is detached.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        if(getActivity() != null) {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Keep this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    public void setActionBarBackgroundBlack(){
        if(getActivity() != null) {
            // The cast requires the host to be FragmentActivityBase; the toolbar is looked up by
            // id and skipped if the layout has none.
            FragmentActivityBase activity = (FragmentActivityBase) getActivity();
            int colorOfBlack = (getResources().getColor(R.color.black));

            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setBackgroundColor(colorOfBlack);
            }

            // setStatusBarColor exists only from Lollipop onward, so older devices keep their
            // status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Shows the action bar first, since hideTitle may have hidden it; does nothing when the
     * activity has no support action bar.
     */
    public void setTitle(int resID){
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(resID);
        }
    }

    public void setTitle(String s){
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(s);
        }
    }
}
