/*
 * Drives a full-screen driving view showing the current speed, the limit and type of the next
 * speed camera, a section-timing countdown, and up to three upcoming highway exits with traffic
 * levels. It starts and binds CameraFloatingViewService, whose CameraEventListener callbacks push
 * location fixes, camera warnings and section start and end into this fragment. updateLocation
 * matches each fix to a road POI through FMDB and asks RoadLevelHandle for per-block speeds to
 * build the exit rows. The flags isCameraUpdateActive, isIntervalActive and isFirstUpdate,
 * together with currentCamera and intervalCamera, decide which speed-limit group is visible and
 * blinking. A menu badge, a persisted random update count and a rewarded ad gate the camera update
 * dialog, and the screen can hand off to a floating overlay or to another screen while keeping the
 * service alive.
 */
package app.ui;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;
import com.lorrinor.ezetc.fragments.FM_HW_Dynamic_Traffic;
import com.lorrinor.ezetc.service.CameraFloatingViewService;
import com.lorrinor.ezetc.utility.Utility;

import app.camera.CameraRecord;
import app.dialog.AlertDialogFragment;
import app.dialog.CameraUpdateDialog;
import app.dialog.ProgressDialogFragment;
import app.etc.sync.RemoteConfigHolder;
import app.etc.sync.RouteIconTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Handles clicks on the mode-change and background-mode views registered in onCreateView. The
 * widget fields below are assigned in onCreateView, so the service and location callbacks that
 * touch them need the view to exist.
 */
public class CarModeFragment extends BaseFragment implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Set in onAttach before super.onAttach runs. onCreate uses it for preferences and for
     * starting and binding the service, so onCreate relies on onAttach having run first.
     */
    public Context context;
    /**
     * Built once in onCreate and reused to start the service, bind it, and stop it in onDestroy,
     * so all three calls refer to the same service.
     */
    public Intent serviceIntent;
    /**
     * Captured as the parent fragment manager in onCreateView. Dialogs shown from callbacks and
     * menu actions use it, and some paths check it for null before showing anything.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds the progress dialog that is shown while a rewarded ad reloads after the update
     * confirmation.
     */
    public ProgressDialogFragment loadingDialog;
    /**
     * Null until onServiceConnected runs. onRequestPermissionsResult and showFloatingWindow
     * dereference it without a check, so they need the binding to have completed.
     */
    public CameraFloatingViewService floatingService;
    public RoadLevelHandle roadLevelHandle;

    /**
     * The previous accepted fix. Apart from the very first fix, updateLocation replaces it only
     * after the car has moved at least 50 from it, measured in the units Utility.GetDistance
     * returns.
     */
    public Location lastLocation = null;
    /**
     * The road POI matched for lastLocation. Comparing its odometer with the new POI's odometer
     * gives the direction of travel.
     */
    public POI lastPoi = null;
    public Integer lastIndex = -1;
    /**
     * The camera whose limit is shown outside section timing. Warnings set it, and onSectionEnd
     * and populateExitList redraw it. updateSpeedLimitDisplay reads its exception for types 1 to
     * 3.
     */
    public CameraRecord currentCamera = null;
    /**
     * The camera whose section is being timed. enterIntervalMode reads it, and onCountdownTick
     * takes the total duration from its exception.
     */
    public CameraRecord intervalCamera = null;
    /**
     * Cleared only by the mode-change click. In that case onDestroy unbinds but leaves the service
     * running for the next screen.
     */
    public boolean stopServiceOnDestroy = true;
    /**
     * Read and reset in the ad dismissal callback. When it is true, the update-complete dialog
     * opens once the ad closes.
     */
    public boolean showUpdateDialogAfterAd = false;

    /**
     * Null while no ad is loaded or after one has been dismissed. The update confirm click checks
     * it to choose between showing the ad and starting a reload.
     */
    public RewardedAd rewardedAd;
    public TextView speedText;
    public TextView speedUnitText;
    public TextView topSpeedText;
    public TextView topSpeedUnitText;

    public TextView centerSpeedLimitText;
    public ConstraintLayout centerSpeedLimitGroup;
    public TextView bottomCameraTypeText;
    public ConstraintLayout topSpeedLimitGroup;
    public TextView topSpeedLimitText;
    public TextView topCameraTypeText;
    public ConstraintLayout intervalGroup;
    public TextView intervalTimeLeftText;
    public TextView intervalDistanceText;
    public ProgressBar intervalProgress;
    public ConstraintLayout dynamicTrafficGroup;
    public LinearLayout exitRowZero;
    public TextView firstExitTitle;
    public TextView firstExitPosition;
    public ImageView firstBlockIcon;
    public TextView firstBlockSpeed;
    public LinearLayout exitRowOne;
    public TextView secondExitTitle;
    public TextView secondExitPosition;
    public ConstraintLayout secondBlockLayout;
    public ImageView secondBlockIcon;
    public TextView secondBlockSpeed;
    public TextView secondBlockTime;
    public LinearLayout exitRowTwo;
    public TextView thirdExitTitle;
    public TextView thirdExitPosition;
    public ConstraintLayout thirdBlockLayout;
    public ImageView thirdBlockIcon;
    public TextView thirdBlockSpeed;
    public TextView thirdBlockTime;
    public LinearLayout exitRowThree;
    public ImageView roadIcon;
    public ImageButton firstCameraButton;
    public ImageButton secondCameraButton;
    public ImageButton thirdCameraButton;
    public ImageView noParkingIcon;

    /**
     * Indexed by a traffic level from RoadLevelHandle. Levels must be in the range 0 to 4, because
     * any other value makes the array lookup throw. Index 0 is also the fallback icon when the
     * exit list is empty.
     */
    public int[] levelDrawables = {R.drawable.bg_gray, R.drawable.bg_green, R.drawable.bg_yellow, R.drawable.bg_orange, R.drawable.bg_red};
    /**
     * Parallel to levelDrawables: the same level picks the text color of the travel-time labels.
     */
    public int[] levelColors = {R.color.speed_gray, R.color.speed_green, R.color.speed_yellow, R.color.speed_orange, R.color.speed_red};

    /**
     * Found in onPrepareOptionsMenu, so it is null until the menu has been prepared.
     * showUpdateCompleteDialog hides it after an update.
     */
    public TextView menuUpdateCountText;
    /**
     * Set true by enterIntervalMode and false by onSectionEnd. While it is true, updateLocation
     * hides the traffic panel and updateSpeedLimitDisplay uses the center group with a blinking
     * bottom label.
     */
    public boolean isCameraUpdateActive = false;
    /**
     * Set true when updateLocation sees the odometer change on a matched road. It is cleared when
     * the car leaves the road or section timing is active. While it is true and no section is
     * timed, the speed limit moves to the top group.
     */
    public boolean isIntervalActive = false;
    /**
     * Stays true until the first odometer change after matching a road. That update skips both the
     * row animation and the list refresh. Leaving the road sets it back to true.
     */
    public boolean isFirstUpdate = true;
    /**
     * Set true when the exit-row transition starts. While it is true, updateLocation does not
     * repopulate the rows in place.
     */
    public boolean layoutAnimating;
    /**
     * Attached to each loaded ad in onAdLoaded. It must exist before the first load completes,
     * which is why onCreate assigns it before calling initRewardedAd.
     */
    public FullScreenContentCallback adCallback;
    /**
     * Created and bound in onCreate and unbound in onDestroy. That pairing is the only place the
     * service reference is obtained.
     */
    public ServiceConnection serviceConnection;

    /**
     * A stored positive count is returned as it is. Otherwise, a nextUpdateDate that parses to a
     * future time gives 0, and an empty, past or unparseable date draws a new count. Math.random()
     * * 15 truncates to 0..14, so the new count is 5..19; for example, 0.6 gives 9 + 5 = 14. The
     * new count is persisted, so later calls return the same value until showUpdateCompleteDialog
     * resets it to 0.
     */
    public final int getCameraUpdateCount() {
        // Mode 0 is Context.MODE_PRIVATE. The same Settings file also holds isCarMode, which
        // onCreate writes.
        SharedPreferences settings = this.context.getSharedPreferences("Settings", 0);
        int updateCount = settings.getInt("updateCount", 0);
        if (updateCount > 0) {
            return updateCount;
        }
        // This pattern must match the one showUpdateCompleteDialog uses to write nextUpdateDate.
        // If it does not, the parse fails and a new count is drawn early.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String nextUpdateTimeStringDate = settings.getString("nextUpdateDate", "");
        if (!nextUpdateTimeStringDate.isEmpty()) {
            try {
                // A date equal to or earlier than now counts as due and falls through to drawing a
                // new count.
                if (sdf.parse(nextUpdateTimeStringDate).after(new Date())) {
                    return 0;
                }
            } catch (ParseException e) {
                // A malformed date is only logged, and the code then treats the update as due.
                e.printStackTrace();
            }
        }
        int randomUpdateCount = (int) (Math.random() * 15.0d);
        randomUpdateCount += 5;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("updateCount", randomUpdateCount);
        editor.apply();
        return randomUpdateCount;
    }

    /**
     * Drops any held ad first, so rewardedAd stays null until the asynchronous load succeeds. A
     * failed load leaves it null, and the next update confirmation starts another load.
     */
    public final void initRewardedAd() {
        this.rewardedAd = null;
        String id = "YOUR_REWARDED_AD_UNIT_ID";
        AdRequest req = new AdRequest.Builder().build();
        RewardedAd.load(this.context, id, req, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // Attaching adCallback here lets the dismissal handler clear this ad and load the
                // next one, so every ad shown is followed by a reload.
                CarModeFragment.this.rewardedAd = rewardedAd;
                CarModeFragment.this.rewardedAd.setFullScreenContentCallback(CarModeFragment.this.adCallback);
            }
        });
    }

    /**
     * Writes the limit into both the top and center limit texts and the type label into both type
     * texts, then shows one of the two groups. A limit of 0 shows "-". Type values other than 1 to
     * 5 and 7 leave the previous type labels unchanged.
     */
    public final void updateSpeedLimitDisplay(int speedLimit, int cameraType) {
        // Fades alpha from 0 to 1 over 500 ms. Repeat mode 2 is Animation.REVERSE and count -1 is
        // Animation.INFINITE, so the label pulses until its animation is replaced with null.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(20);
        anim.setRepeatMode(2);
        anim.setRepeatCount(-1);
        if (speedLimit != 0) {
            this.topSpeedLimitText.setText(String.valueOf(speedLimit));
            this.centerSpeedLimitText.setText(String.valueOf(speedLimit));
        } else {
            this.topSpeedLimitText.setText("-");
            this.centerSpeedLimitText.setText("-");
        }
        // Hidden on every call and shown again only for type 7.
        this.noParkingIcon.setVisibility(View.INVISIBLE);
        switch (cameraType) {
            case 1:
            case 2:
            case 3:
                // For types 1 to 3 the label comes from currentCamera.exception, not from the
                // camera whose limit was passed in. So currentCamera and its exception must be
                // non-null here, including when the caller passes intervalCamera's values.
                if (this.currentCamera.exception.equals("RANDOM")) {
                    this.bottomCameraTypeText.setText("移動式");
                    this.topCameraTypeText.setText("移動式");
                    break;
                }else {
                    this.bottomCameraTypeText.setText("固定式");
                    this.topCameraTypeText.setText("固定式");
                    break;
                }
            case 4:
            case 5:
                this.topCameraTypeText.setText("區間測速");
                this.bottomCameraTypeText.setText("區間測速");
                break;
            case 7:
                this.topCameraTypeText.setText("科技執法");
                this.bottomCameraTypeText.setText("科技執法");
                this.noParkingIcon.setVisibility(View.VISIBLE);
                break;
        }

        // Section timing takes priority and puts the limit in the center group with a blinking
        // bottom label. An active interval puts it in the top group instead. Otherwise the layout
        // matches the section case.
        if (this.isCameraUpdateActive) {
            this.topSpeedLimitGroup.setVisibility(View.INVISIBLE);
            this.topCameraTypeText.setVisibility(View.INVISIBLE);
            this.topCameraTypeText.setAnimation(null);
            this.centerSpeedLimitGroup.setVisibility(View.VISIBLE);
            this.bottomCameraTypeText.setVisibility(View.VISIBLE);
            this.bottomCameraTypeText.setAnimation(anim);
            return;
        }
        if (this.isIntervalActive) {
            this.topSpeedLimitGroup.setVisibility(View.VISIBLE);
            this.topCameraTypeText.setVisibility(View.VISIBLE);
            this.topCameraTypeText.setAnimation(anim);
            this.centerSpeedLimitGroup.setVisibility(View.INVISIBLE);
            this.bottomCameraTypeText.setVisibility(View.INVISIBLE);
            this.bottomCameraTypeText.setAnimation(null);
            return;
        }
        this.topSpeedLimitGroup.setVisibility(View.INVISIBLE);
        this.topCameraTypeText.setVisibility(View.INVISIBLE);
        this.topCameraTypeText.setAnimation(null);
        this.centerSpeedLimitGroup.setVisibility(View.VISIBLE);
        this.bottomCameraTypeText.setVisibility(View.VISIBLE);
        this.bottomCameraTypeText.setAnimation(anim);
    }

    /**
     * When the traffic panel is shown, the large speed readout gives way to the smaller top
     * readout and the road icon. Passing false restores the large readout. updateLocation writes
     * the speed into both readouts, so either one can be shown.
     */
    public final void setTrafficPanelVisible(boolean isDynamicTrafficVisible) {
        if (isDynamicTrafficVisible) {
            this.speedText.setVisibility(View.INVISIBLE);
            this.speedUnitText.setVisibility(View.INVISIBLE);
            this.topSpeedText.setVisibility(View.VISIBLE);
            this.topSpeedUnitText.setVisibility(View.VISIBLE);
            this.roadIcon.setVisibility(View.VISIBLE);
            return;
        }
        this.speedText.setVisibility(View.VISIBLE);
        this.speedUnitText.setVisibility(View.VISIBLE);
        this.topSpeedText.setVisibility(View.INVISIBLE);
        this.topSpeedUnitText.setVisibility(View.INVISIBLE);
        this.roadIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills up to three rows from nextExits in order, then redraws the current camera and shows
     * the traffic panel. Row one falls back to a blank title, "---" and the level-0 icon when the
     * list is empty, but keeps its previous position text. Rows two and three are hidden when the
     * list is too short. Each entry's level must be 0 to 4.
     */
    public final void populateExitList(ArrayList<ExitInfo> nextExits) {
        if (nextExits.size() != 0) {
            ExitInfo e1 = nextExits.get(0);
            this.firstExitTitle.setText(e1.name);
            // Shows the odometer divided by 1000 with one decimal, so 12345 becomes "12.3 k".
            this.firstExitPosition.setText(String.format(Locale.getDefault(), "%.1f k", e1.odometer / 1000.0f));
            // A speed of 0 means there is no reading, so dashes are shown instead of a number.
            if (e1.speed == 0) {
                this.firstBlockSpeed.setText("---");
            } else {
                this.firstBlockSpeed.setText("" + e1.speed);
            }
            this.firstBlockIcon.setImageResource(this.levelDrawables[e1.level]);
        } else {
            this.firstExitTitle.setText("");
            this.firstBlockSpeed.setText("---");
            this.firstBlockIcon.setImageResource(this.levelDrawables[0]);
        }
        if (nextExits.size() >= 2) {
            ExitInfo e2 = nextExits.get(1);
            this.secondExitTitle.setText(e2.name);
            this.secondExitPosition.setText(String.format(Locale.getDefault(), "%.1f k", e2.odometer / 1000.0f));
            if (e2.speed == 0) {
                this.secondBlockSpeed.setText("---");
            } else {
                this.secondBlockSpeed.setText("" + e2.speed);
            }
            this.secondBlockIcon.setImageResource(this.levelDrawables[e2.level]);
            this.secondBlockTime.setTextColor(getResources().getColor(this.levelColors[e2.level]));
            // travel time in minutes between the two exits at the block's speed
            if (e2.speed == 0) {
                this.secondBlockTime.setText("-");
            } else {
                // Uses the gap between entries 0 and 1. For odometers 12000 and 18000 at speed 60,
                // 6000 / 1000 / 60 * 60 gives 6. The int cast truncates, so a 1500 gap at 60 shows
                // 1. Math.abs keeps the gap positive when odometers decrease in the backward
                // direction.
                this.secondBlockTime.setText(String.format(Locale.getDefault(), "%d 分", (int) ((Math.abs(nextExits.get(1).odometer - nextExits.get(0).odometer) / 1000.0f / nextExits.get(1).speed) * 60.0f)));
            }
            this.secondBlockLayout.setVisibility(View.VISIBLE);
            this.exitRowTwo.setVisibility(View.VISIBLE);
        } else {
            // With fewer than two entries, row two's block and its time label are hidden.
            this.secondBlockTime.setVisibility(View.INVISIBLE);
            this.secondBlockLayout.setVisibility(View.INVISIBLE);
            this.exitRowTwo.setVisibility(View.INVISIBLE);
        }

        if (nextExits.size() >= 3) {
            ExitInfo e3 = nextExits.get(2);
            this.thirdExitTitle.setText(e3.name);
            this.thirdExitPosition.setText(String.format(Locale.getDefault(), "%.1f k", e3.odometer / 1000.0f));
            if (e3.speed == 0) {
                this.thirdBlockSpeed.setText("---");
            } else {
                this.thirdBlockSpeed.setText("" + e3.speed);
            }
            this.thirdBlockIcon.setImageResource(this.levelDrawables[e3.level]);
            this.thirdBlockTime.setTextColor(getResources().getColor(this.levelColors[e3.level]));
            if (e3.speed == 0) {
                this.thirdBlockTime.setText("-");
            } else {
                // Same formula over entries 1 and 2, colored by the level of the third entry.
                this.thirdBlockTime.setText(String.format(Locale.getDefault(), "%d 分", (int) ((Math.abs(nextExits.get(2).odometer - nextExits.get(1).odometer) / 1000.0f / nextExits.get(2).speed) * 60.0f)));
            }
            this.thirdBlockTime.setVisibility(View.VISIBLE);
            this.thirdBlockLayout.setVisibility(View.VISIBLE);
            this.exitRowThree.setVisibility(View.VISIBLE);
        } else {
            this.thirdBlockTime.setVisibility(View.INVISIBLE);
            this.thirdBlockLayout.setVisibility(View.INVISIBLE);
            this.exitRowThree.setVisibility(View.INVISIBLE);
        }
        // Redrawn because updateLocation may have just changed isIntervalActive, which decides
        // whether the limit goes to the top or center group.
        if (this.currentCamera != null) {
            updateSpeedLimitDisplay(this.currentCamera.speedLimit, this.currentCamera.type);
        }
        this.dynamicTrafficGroup.setVisibility(View.VISIBLE);
        setTrafficPanelVisible(true);
    }

    /**
     * Static entry point called by the service's onLocationChanged and by RoadLevelHandle's ready
     * listener. The listener passes the stored lastLocation, so a null value returns at once. The
     * first fix is only stored. Each later fix updates both speed readouts, but road matching and
     * exit rebuilding run only after moving 50 or more. Only then are lastLocation and lastPoi
     * advanced.
     */
    public static void updateLocation(CarModeFragment fragment, Location newLocation) {
        if (newLocation != null) {
            if (fragment.lastLocation == null) {
                fragment.lastLocation = newLocation;
                fragment.dynamicTrafficGroup.setVisibility(View.INVISIBLE);
                return;
            }
            double speed = (double) newLocation.getSpeed();
            // m/s to km/h
            int displaySpeed = (int) (speed * 3.6d);
            // Keeps the displayed speed at zero or above.
            if (displaySpeed < 0) {
                displaySpeed = 0;
            }
            fragment.speedText.setText(String.valueOf(displaySpeed));
            fragment.topSpeedText.setText(String.valueOf(displaySpeed));
            int direction = ((int) (newLocation.getBearing() + 45.0f)) % 360 / 90;
            // Returning here leaves lastLocation unchanged, so small movements add up until the
            // distance from the last accepted fix reaches 50. A detached fragment with a null
            // context also stops here, after the speed text has been written.
            if (Utility.GetDistance(newLocation.getLatitude(), newLocation.getLongitude(), fragment.lastLocation.getLatitude(), fragment.lastLocation.getLongitude()) < 50.0d || fragment.context == null) {
                return;
            }
            FMDB fmdb = new FMDB(fragment.context);
            // Looks up the trail POI near the fix with a tolerance of 0.002. A null result means
            // no road matched, and the code takes the reset branch below.
            POI newPoi = fmdb.getTrailWithLocation(newLocation, 0.002f, false);
            if (newPoi != null && fragment.lastPoi != null) {
                // An unchanged odometer means no progress along the road, so the exit rows keep
                // their content.
                if (newPoi.odometer != fragment.lastPoi.odometer && !fragment.isCameraUpdateActive) {
                    fragment.isIntervalActive = true;
                    // Direction follows the odometer trend. For example, lastPoi at 5000 and
                    // newPoi at 5400 is forward and uses the down-direction speeds. A decreasing
                    // odometer uses the up-direction speeds.
                    boolean isForward = newPoi.odometer > fragment.lastPoi.odometer;
                    ArrayList<POI> segmentPois = fmdb.getPOIInSegment(newPoi.segment, isForward, newPoi.odometer, false);
                    ArrayList<ExitInfo> nextExits = new ArrayList<>();
                    // Each consecutive pair of segment POIs forms one block ending at the second
                    // POI, so n POIs give at most n - 1 exits. An empty or single-element list
                    // gives none.
                    for (int i = 0; i < segmentPois.size() - 1; i++) {
                        POI from = segmentPois.get(i);
                        POI to = segmentPois.get(i + 1);
                        RoadLevelHandle.RoadInfo roadInfo;
                        if (isForward) {
                            roadInfo = fragment.roadLevelHandle.getDownSpeed(newPoi.segment, from.odometer);
                        } else {
                            roadInfo = fragment.roadLevelHandle.getUpSpeed(newPoi.segment, from.odometer);
                        }
                        // Blocks without traffic data are skipped. Consecutive entries in
                        // nextExits may then be non-adjacent POIs, and the travel-time gap in
                        // populateExitList spans the skipped block.
                        if (roadInfo == null) {
                            continue;
                        }
                        // ExitInfo is an inner class, so it is created with the fragment as its
                        // enclosing instance.
                        ExitInfo exit = fragment.new ExitInfo();
                        exit.odometer = to.odometer;
                        exit.name = to.name;
                        exit.level = roadInfo.level;
                        exit.speed = roadInfo.value;
                        nextExits.add(exit);
                    }
                    nextExits.size();
                    RoadLevelHandle.EventInfo event;
                    if (isForward) {
                        event = fragment.roadLevelHandle.getDownEvent(newPoi.segment, newPoi.odometer);
                    } else {
                        event = fragment.roadLevelHandle.getUpEvent(newPoi.segment, newPoi.odometer);
                    }
                    if (event != null) {
                        fragment.getResources().getDrawable(event.incType);
                    } else {
                        fragment.getResources().getDrawable(R.drawable.icon_event_off);
                    }
                    String eventLog = "EventInfo:" + event;
                    // The road icon follows the matched segment on every accepted road update.
                    fragment.roadIcon.setImageResource(RouteIconTable.getRouteIcon(newPoi.segment));
                    // The first update after reaching a road only clears the flag. The rows are
                    // neither animated nor populated until the next accepted fix.
                    if (fragment.isFirstUpdate) {
                        fragment.isFirstUpdate = false;
                    } else if (nextExits.size() > 1) {
                        // A changed first title means the leading exit is now a different one. The
                        // rows slide up by one over 1000 ms, and LayoutRestoreListener receives
                        // the original params of rows one to three together with the new exits.
                        if (!fragment.firstExitTitle.getText().equals(nextExits.get(0).name)) {
                            // shift the exit rows up by one with an animated transition
                            ViewGroup.LayoutParams rowZeroParams = fragment.exitRowZero.getLayoutParams();
                            ViewGroup.LayoutParams rowOneParams = fragment.exitRowOne.getLayoutParams();
                            ViewGroup.LayoutParams rowTwoParams = fragment.exitRowTwo.getLayoutParams();
                            ViewGroup.LayoutParams rowThreeParams = fragment.exitRowThree.getLayoutParams();
                            fragment.layoutAnimating = true;
                            TransitionSet transition = new AutoTransition();
                            transition.setDuration(1000L);
                            transition.addListener(new LayoutRestoreListener(fragment, nextExits, rowOneParams, rowTwoParams, rowThreeParams));
                            TransitionManager.beginDelayedTransition(fragment.dynamicTrafficGroup, transition);
                            // Each row takes the params of the row above it after
                            // beginDelayedTransition, so AutoTransition animates the move on the
                            // next layout pass. Row zero's params are only read.
                            fragment.exitRowOne.setLayoutParams(rowZeroParams);
                            fragment.exitRowTwo.setLayoutParams(rowOneParams);
                            fragment.exitRowThree.setLayoutParams(rowTwoParams);
                        } else if (!fragment.layoutAnimating) {
                            fragment.populateExitList(nextExits);
                        }
                    }
                    if (fragment.lastPoi != null) {
                        // Rebound on every odometer change on a matched road, so the three buttons
                        // always carry the latest segment POIs and direction.
                        fragment.firstCameraButton.setOnClickListener(new ModeChangeClickListener2(fragment, segmentPois, isForward));
                        fragment.secondCameraButton.setOnClickListener(new ModeChangeClickListener(fragment, segmentPois, isForward));
                        fragment.thirdCameraButton.setOnClickListener(new ModeChangeListener(fragment, segmentPois, isForward));
                    }
                } else if (fragment.isCameraUpdateActive) {
                    fragment.dynamicTrafficGroup.setVisibility(View.INVISIBLE);
                    fragment.setTrafficPanelVisible(false);
                    fragment.isIntervalActive = false;
                }
            } else {
                fragment.isIntervalActive = false;
                fragment.dynamicTrafficGroup.setVisibility(View.INVISIBLE);
                fragment.setTrafficPanelVisible(false);
                fragment.isFirstUpdate = true;
            }
            // Stored only after passing the distance check, so the next comparison measures from
            // this fix.
            fragment.lastLocation = newLocation;
            fragment.lastPoi = newPoi;
            String locationLog = "GPS Update location:" + newLocation;
        }
    }

    /**
     * Uses request code 1003, which onRequestPermissionsResult answers by opening the floating
     * window when all permissions are granted. From API 29 background location is included, and
     * when coarse location is already granted only background is requested. If everything is
     * already granted nothing is requested, so no result callback follows.
     */
    public static void requestLocationPermissions(CarModeFragment fragment) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so any other value means not
        // granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            if (sdkVersion >= 29) {
                fragment.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 1003);
            } else {
                fragment.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1003);
            }
        } else if (sdkVersion >= 29 && androidx.core.content.ContextCompat.checkSelfPermission(fragment.context, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
            fragment.requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1003);
        }
    }

    /**
     * Reads the count for the title before resetting it, so the dialog shows how many updates were
     * pending. It then schedules nextUpdateDate and stores 0, which makes getCameraUpdateCount
     * return 0 until that date passes. It also hides the badge, so onPrepareOptionsMenu must
     * already have found menuUpdateCountText.
     */
    public static void showUpdateCompleteDialog(CarModeFragment fragment) {
        CameraUpdateDialog dialog = new CameraUpdateDialog();
        dialog.title = String.format(Locale.getDefault(), "已完成%d項地點更新", fragment.getCameraUpdateCount());
        dialog.hideCancel = true;
        dialog.dismissOnConfirm = true;
        dialog.iconResId = R.drawable.ic_camera_update_complete;
        dialog.confirmText = "確定";
        dialog.clickListener = null;
        dialog.show(fragment.fragmentManager, "CameraUpdateAlertDialog2");
        SharedPreferences.Editor editor = fragment.context.getSharedPreferences("Settings", 0).edit();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // This adds 3 to 6 whole days: Math.random() * 4 truncates to 0..3, plus 3.
        cal.add(Calendar.DATE, ((int) (Math.random() * 4.0d)) + 3);
        // Written with the same pattern that getCameraUpdateCount parses, so the stored text reads
        // back.
        editor.putString("nextUpdateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(cal.getTime()));
        editor.putInt("updateCount", 0);
        editor.apply();
        fragment.menuUpdateCountText.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets isCameraUpdateActive before redrawing, so updateSpeedLimitDisplay takes its section
     * branch. intervalCamera must be non-null. The progress bar starts full at 100, and
     * onCountdownTick lowers it.
     */
    public static void enterIntervalMode(CarModeFragment fragment) {
        fragment.isCameraUpdateActive = true;
        fragment.dynamicTrafficGroup.setVisibility(View.INVISIBLE);
        fragment.intervalProgress.setProgress(100);
        fragment.updateSpeedLimitDisplay(fragment.intervalCamera.speedLimit, fragment.intervalCamera.type);
        fragment.intervalGroup.setVisibility(View.VISIBLE);
        fragment.intervalProgress.setVisibility(View.VISIBLE);
    }

    /**
     * One exit row: the name and odometer of the block's end POI, plus the level and speed of the
     * block leading to it.
     */
    public class ExitInfo {
        public String name;
        public int level;
        public int speed;
        /**
         * Divided by 1000 for the position text, and differenced between entries for the travel
         * time.
         */
        public int odometer;

        public ExitInfo() {
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("測速照相");
        setActionBarBackgroundBlack();
        // Stores the isCarMode flag as true in the shared Settings file.
        context.getSharedPreferences("Settings", 0).edit().putBoolean("isCarMode", true).apply();
        this.roadLevelHandle = new RoadLevelHandle(this.context);
        this.roadLevelHandle.setOnRoadLevelHandleReadyListener(new RoadLevelHandle.OnRoadLevelHandleReadyListener() {
            @Override
            public void onUpdate() {
                // Re-runs the road match with the last fix once traffic data is ready. With no fix
                // yet, updateLocation returns at once.
                CarModeFragment.updateLocation(CarModeFragment.this, CarModeFragment.this.lastLocation);
            }
        });

        // A non-zero result means coarse location is missing, and only then does the explanation
        // dialog appear.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            FragmentManager fragmentManager2 = getParentFragmentManager();
            if (fragmentManager2 != null) {
                AlertDialogFragment.Show(fragmentManager2, getString(R.string.gps_permission_title), getString(R.string.gps_permission_content), new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onButtonClicked(boolean ok) {
                        if (ok) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                CarModeFragment.this.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 1002);
                            } else {
                                CarModeFragment.this.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1002);
                            }
                        }
                    }

                    @Override
                    public String getButtonText(boolean ok) {
                        return null;
                    }
                });
            }
        }
        this.serviceIntent = new Intent(this.context, CameraFloatingViewService.class);
        // Starting the service before binding keeps it running independently of the binding. That
        // way it survives unbindService when stopServiceOnDestroy is false.
        if (!isMyServiceRunning(CameraFloatingViewService.class)) {
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26, startForegroundService is used, and the platform then expects the
                // service to enter the foreground shortly.
                this.context.startForegroundService(this.serviceIntent);
            } else {
                this.context.startService(this.serviceIntent);
            }
        }
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName comp, IBinder service) {
                // Traffic lookups start only once the service is connected, so RoadLevelHandle's
                // ready callback cannot fire before floatingService is set.
                CarModeFragment.this.roadLevelHandle.start();
                CarModeFragment.this.floatingService = ((CameraFloatingViewService.LocalBinder) service).getService();
                Bundle args = CarModeFragment.this.getArguments();
                // When the arguments carry modeChange, state is restored from the service instead
                // of waiting for new events. A pending section camera wins over the current
                // camera, and the countdown text is seeded from safeSeconds.
                if (args != null && args.getBoolean("modeChange", false)) {
                    CarModeFragment.this.intervalCamera = CarModeFragment.this.floatingService.firstPendingCamera();
                    CarModeFragment.this.currentCamera = CarModeFragment.this.floatingService.currentCamera;
                    if (CarModeFragment.this.intervalCamera != null) {
                        CarModeFragment.this.isCameraUpdateActive = true;
                        CarModeFragment.enterIntervalMode(CarModeFragment.this);
                        CarModeFragment.this.intervalTimeLeftText.setText(String.valueOf(CarModeFragment.this.floatingService.safeSeconds));
                    } else if (CarModeFragment.this.currentCamera != null && !CarModeFragment.this.isCameraUpdateActive) {
                        CarModeFragment.this.updateSpeedLimitDisplay(CarModeFragment.this.currentCamera.speedLimit, CarModeFragment.this.currentCamera.type);
                    }
                }
                // Replacing the listener routes all later service events to this instance. Each
                // callback updates the shared camera fields and then the display.
                CarModeFragment.this.floatingService.listener = new CameraFloatingViewService.CameraEventListener() {
                    @Override
                    public void onSectionStart(CameraRecord camera, int distance) {
                        // Stores the section camera before enterIntervalMode reads it, then shows
                        // the starting distance.
                        CarModeFragment.this.intervalCamera = camera;
                        CarModeFragment.enterIntervalMode(CarModeFragment.this);
                        CarModeFragment.this.intervalDistanceText.setText(String.valueOf(distance));
                    }

                    @Override
                    public void onCameraPassed(int distance, CameraRecord camera) {
                        CarModeFragment.this.currentCamera = camera;
                        CarModeFragment.this.currentCamera = null;
                        // Outside section timing, a passed camera hides both limit groups and
                        // stops the pulsing labels. During a section, the section display stays as
                        // it is.
                        if (!CarModeFragment.this.isCameraUpdateActive) {
                            CarModeFragment.this.topSpeedLimitGroup.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.centerSpeedLimitGroup.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.topCameraTypeText.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.topCameraTypeText.setAnimation(null);
                            CarModeFragment.this.bottomCameraTypeText.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.bottomCameraTypeText.setAnimation(null);
                        }
                    }

                    @Override
                    public void onSectionEnd(CameraRecord camera) {
                        // Ends section timing and hides every limit view and the countdown. It
                        // then redraws any camera still held in currentCamera.
                        CarModeFragment.this.isCameraUpdateActive = false;
                        CarModeFragment.this.intervalCamera = null;
                        CarModeFragment.this.topSpeedLimitGroup.setVisibility(View.INVISIBLE);
                        CarModeFragment.this.centerSpeedLimitGroup.setVisibility(View.INVISIBLE);
                        CarModeFragment.this.topCameraTypeText.setVisibility(View.INVISIBLE);
                        CarModeFragment.this.topCameraTypeText.setAnimation(null);
                        CarModeFragment.this.bottomCameraTypeText.setVisibility(View.INVISIBLE);
                        CarModeFragment.this.bottomCameraTypeText.setAnimation(null);
                        // GONE removes the countdown group from the layout, unlike the INVISIBLE
                        // used for the other views.
                        CarModeFragment.this.intervalGroup.setVisibility(View.GONE);
                        CarModeFragment.this.intervalProgress.setVisibility(View.INVISIBLE);
                        if (CarModeFragment.this.currentCamera != null) {
                            CarModeFragment.this.updateSpeedLimitDisplay(CarModeFragment.this.currentCamera.speedLimit, CarModeFragment.this.currentCamera.type);
                        }
                    }

                    @Override
                    public void onCountdownTick(int timeLeft) {
                        CarModeFragment.this.intervalTimeLeftText.setText(String.valueOf(timeLeft));
                        if (CarModeFragment.this.intervalCamera != null) {
                            // Field 3 of the ";"-separated exception string is taken as the total
                            // duration, so that field must exist and parse as an integer. Progress
                            // is the remaining share: 45 left of 60 gives 75.
                            int totalInterval = Integer.parseInt(CarModeFragment.this.intervalCamera.exception.split(";")[3]);
                            // The animated setProgress(int, boolean) overload exists only from API
                            // 24.
                            if (Build.VERSION.SDK_INT >= 24) {
                                CarModeFragment.this.intervalProgress.setProgress((int) ((((float) timeLeft) / ((float) totalInterval)) * 100.0f), true);
                            } else {
                                CarModeFragment.this.intervalProgress.setProgress((int) ((((float) timeLeft) / ((float) totalInterval)) * 100.0f));
                            }
                        } else {
                            // Without a section camera there is no total to divide by, so the bar
                            // is hidden.
                            CarModeFragment.this.intervalProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onLocationChanged(Location currentLocation) {
                        CarModeFragment.updateLocation(CarModeFragment.this, currentLocation);
                    }

                    @Override
                    public void onSectionWarning(CameraRecord nextCamera) {
                        CarModeFragment.this.intervalCamera = nextCamera;
                        // The layout still follows the flags, so without section timing or an
                        // active interval this shows the center group.
                        CarModeFragment.this.updateSpeedLimitDisplay(CarModeFragment.this.intervalCamera.speedLimit, CarModeFragment.this.intervalCamera.type);
                    }

                    @Override
                    public void onPassed(int distance, CameraRecord camera) {
                        CarModeFragment.this.currentCamera = camera;
                        CarModeFragment.this.currentCamera = null;
                        if (!CarModeFragment.this.isCameraUpdateActive) {
                            CarModeFragment.this.topSpeedLimitGroup.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.centerSpeedLimitGroup.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.topCameraTypeText.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.topCameraTypeText.setAnimation(null);
                            CarModeFragment.this.bottomCameraTypeText.setVisibility(View.INVISIBLE);
                            CarModeFragment.this.bottomCameraTypeText.setAnimation(null);
                        }
                    }

                    @Override
                    public void onWarning(int distance, CameraRecord nextCamera) {
                        CarModeFragment.this.currentCamera = nextCamera;
                        // During section timing the warning is stored but not drawn. onSectionEnd
                        // draws it later if it is still set.
                        if (!CarModeFragment.this.isCameraUpdateActive) {
                            CarModeFragment.this.updateSpeedLimitDisplay(CarModeFragment.this.currentCamera.speedLimit, CarModeFragment.this.currentCamera.type);
                        }
                    }

                    @Override
                    public void onDistanceUpdated(int distance) {
                        CarModeFragment.this.intervalDistanceText.setText(String.valueOf(distance));
                    }

                    @Override
                    public void onSpeeding(int distance, CameraRecord camera) {
                        // Only recorded; the display is not changed.
                        CarModeFragment.this.currentCamera = camera;
                    }
                };
            }

            @Override
            public void onServiceDisconnected(ComponentName comp) {
            }

        };
        // BIND_AUTO_CREATE creates the service if it is not already running. onDestroy undoes this
        // binding.
        this.context.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad can be shown only once, so the reference is cleared and
                // initRewardedAd below loads a fresh one.
                CarModeFragment.this.rewardedAd = null;
                if (CarModeFragment.this.showUpdateDialogAfterAd) {
                    CarModeFragment.showUpdateCompleteDialog(CarModeFragment.this);
                    CarModeFragment.this.showUpdateDialogAfterAd = false;
                }
                CarModeFragment.this.initRewardedAd();
                super.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        };
        initRewardedAd();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fm_hw_dynamic_traffic, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fm_car_mode, container, false);
        this.speedText = (TextView) view.findViewById(R.id.car_mode_speed_tv);
        this.speedUnitText = (TextView) view.findViewById(R.id.car_mode_speed_unit_tv);
        this.topSpeedText = (TextView) view.findViewById(R.id.car_mode_top_speed_tv);
        this.topSpeedUnitText = (TextView) view.findViewById(R.id.car_mode_top_speed_unit_tv);
        this.centerSpeedLimitGroup = (ConstraintLayout) view.findViewById(R.id.car_mode_center_speed_limit_group_cl);
        this.centerSpeedLimitText = (TextView) view.findViewById(R.id.car_mode_center_speed_limit_tv);
        this.bottomCameraTypeText = (TextView) view.findViewById(R.id.car_mode_bottom_camera_type_tv);
        this.topSpeedLimitGroup = (ConstraintLayout) view.findViewById(R.id.car_mode_top_speed_limit_group_cl);
        this.topSpeedLimitText = (TextView) view.findViewById(R.id.car_mode_top_speed_limit_tv);
        this.topCameraTypeText = (TextView) view.findViewById(R.id.car_mode_top_camera_type_tv);
        this.roadIcon = (ImageView) view.findViewById(R.id.car_mode_road_icon_iv);
        this.intervalGroup = (ConstraintLayout) view.findViewById(R.id.car_mode_interval_group_cl);
        this.intervalTimeLeftText = (TextView) view.findViewById(R.id.car_mode_interval_time_left_tv);
        this.intervalDistanceText = (TextView) view.findViewById(R.id.car_mode_interval_distance_left_tv);
        this.intervalProgress = (ProgressBar) view.findViewById(R.id.car_mode_interval_timer_pb);
        this.dynamicTrafficGroup = (ConstraintLayout) view.findViewById(R.id.car_mode_dynamic_traffic_group_cl);
        this.exitRowZero = (LinearLayout) view.findViewById(R.id.car_mode_dynamic_traffic_exit_ll0);
        TextView exitTitleZero = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_title_tv0);
        TextView exitPositionZero = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_position_tv0);
        ConstraintLayout firstBlockLayout = (ConstraintLayout) view.findViewById(R.id.car_mode_dynamic_traffic_block_cl1);
        this.firstBlockSpeed = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_block_speed_tv1);
        this.exitRowOne = (LinearLayout) view.findViewById(R.id.car_mode_dynamic_traffic_exit_ll1);
        this.firstExitTitle = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_title_tv1);
        this.firstExitPosition = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_position_tv1);
        this.firstBlockIcon = (ImageView) view.findViewById(R.id.car_mode_dynamic_traffic_block_iv1);
        this.secondBlockLayout = (ConstraintLayout) view.findViewById(R.id.car_mode_dynamic_traffic_block_cl2);
        this.secondBlockSpeed = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_block_speed_tv2);
        this.secondBlockTime = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_block_time_tv2);
        this.exitRowTwo = (LinearLayout) view.findViewById(R.id.car_mode_dynamic_traffic_exit_ll2);
        this.secondExitTitle = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_title_tv2);
        this.secondExitPosition = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_position_tv2);
        this.secondBlockIcon = (ImageView) view.findViewById(R.id.car_mode_dynamic_traffic_block_iv2);
        this.thirdBlockLayout = (ConstraintLayout) view.findViewById(R.id.car_mode_dynamic_traffic_block_cl3);
        this.thirdBlockSpeed = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_block_speed_tv3);
        this.thirdBlockTime = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_block_time_tv3);
        this.exitRowThree = (LinearLayout) view.findViewById(R.id.car_mode_dynamic_traffic_exit_ll3);
        this.thirdExitTitle = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_title_tv3);
        this.thirdExitPosition = (TextView) view.findViewById(R.id.car_mode_dynamic_traffic_exit_position_tv3);
        this.thirdBlockIcon = (ImageView) view.findViewById(R.id.car_mode_dynamic_traffic_block_iv3);
        this.firstCameraButton = (ImageButton) view.findViewById(R.id.car_mode_dynamic_traffic_block_camera);
        this.secondCameraButton = (ImageButton) view.findViewById(R.id.car_mode_dynamic_traffic_block_camera2);
        this.thirdCameraButton = (ImageButton) view.findViewById(R.id.car_mode_dynamic_traffic_block_camera3);
        this.noParkingIcon = (ImageView) view.findViewById(R.id.float_noParking);
        // Both click targets route to onClick, which tells them apart by id.
        view.findViewById(R.id.car_mode_change_mode_click_view).setOnClickListener(this);
        view.findViewById(R.id.car_mode_float_background_ll).setOnClickListener(this);
        this.fragmentManager = getParentFragmentManager();
        return view;
    }

    @Override
    public void onDestroy() {
        // stop pairs with the start in onServiceConnected, and unbindService pairs with
        // bindService in onCreate. Unbinding a connection that was never bound throws, so onCreate
        // must have run.
        super.onDestroy();
        this.roadLevelHandle.stop();
        this.context.unbindService(this.serviceConnection);
        // The service is left running when the mode-change click handed it to the next screen.
        if (this.stopServiceOnDestroy) {
            this.context.stopService(this.serviceIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_dynamic_traffic_update) {
            // A count of 0 means everything is up to date. Otherwise the count is read again for
            // the title, and it matches because the first call persisted it.
            if (getCameraUpdateCount() == 0) {
                CameraUpdateDialog upToDateDialog = new CameraUpdateDialog();
                upToDateDialog.title = "目前測速點已是最新版本！";
                upToDateDialog.iconResId = -1;
                upToDateDialog.hideCancel = true;
                upToDateDialog.dismissOnConfirm = true;
                upToDateDialog.confirmText = "確定";
                upToDateDialog.clickListener = null;
                upToDateDialog.show(this.fragmentManager, "CameraUpdateAlertDialog0");
            } else {
                final CameraUpdateDialog confirmDialog = new CameraUpdateDialog();
                confirmDialog.title = getCameraUpdateCount() + getString(R.string.camera_update_title);
                confirmDialog.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network is checked first, so no ad is shown or loaded without a
                        // connection.
                        if (!Utility.IsNetworkAvailable(CarModeFragment.this.context)) {
                            CameraUpdateDialog alertDialog = new CameraUpdateDialog();
                            alertDialog.title = "連線失敗，請確認網路狀態";
                            alertDialog.iconResId = -1;
                            alertDialog.hideCancel = true;
                            alertDialog.dismissOnConfirm = true;
                            alertDialog.confirmText = "確定";
                            alertDialog.clickListener = null;
                            alertDialog.show(CarModeFragment.this.fragmentManager, "CameraUpdateAlertDialog2");
                            confirmDialog.dismiss();
                            return;
                        }
                        CarModeFragment fragment = CarModeFragment.this;
                        RewardedAd rewardedAd2 = fragment.rewardedAd;
                        // A loaded ad is shown with RewardListener. Otherwise a reload starts, a
                        // loading dialog appears, and DismissHandler receives a message after
                        // 10000 ms.
                        if (rewardedAd2 != null) {
                            // The context from onAttach is cast to Activity, because a full-screen
                            // ad needs an Activity to show.
                            rewardedAd2.show((Activity) fragment.context, new RewardListener(fragment));
                        } else {
                            fragment.initRewardedAd();
                            fragment.loadingDialog = ProgressDialogFragment.showWithMessage(fragment.fragmentManager, "讀取中...");
                            new DismissHandler(fragment).sendEmptyMessageDelayed(0, 10000);
                        }
                        confirmDialog.dismiss();
                    }
                };
                confirmDialog.show(this.fragmentManager, "CameraUpdateAlertDialog1");
            }
        }
        // The superclass result is returned even after the update item has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Removes the keep-screen-on flag added in onResume while this screen is not in front.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_dynamic_traffic_update);
        // The action view must be a ConstraintLayout containing the badge text, or the cast fails.
        ViewGroup actionView = (ConstraintLayout) item.getActionView();
        this.menuUpdateCountText = (TextView) actionView.findViewById(R.id.menu_camera_update_number_tv);
        // The badge shows only when remote config enables it and the count is positive. This call
        // may draw and persist a new count.
        if (RemoteConfigHolder.getInstance().isAutoAdEnabled()) {
            int cameraUpdateCount = getCameraUpdateCount();
            if (cameraUpdateCount > 0) {
                this.menuUpdateCountText.setText(String.valueOf(cameraUpdateCount));
            } else {
                this.menuUpdateCountText.setVisibility(View.INVISIBLE);
            }
        } else {
            this.menuUpdateCountText.setVisibility(View.INVISIBLE);
        }
        // Clicks on the custom action view go to CarModeMenuItemClickListener, since a custom
        // action view does not pass its clicks to onOptionsItemSelected by default.
        actionView.setOnClickListener(new CarModeMenuItemClickListener(this, item));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array counts as not granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // Code 1002 comes from onCreate's explanation dialog and starts location updates in the
        // service, which must already be bound. Code 1003 comes from requestLocationPermissions
        // and opens the floating window.
        if (requestCode == 1002) {
            if (allGranted) {
                this.floatingService.startLocationUpdates();
            } else {
                FragmentManager fragmentManager2 = this.fragmentManager;
                if (fragmentManager2 != null) {
                    AlertDialogFragment.Show(fragmentManager2, "未取得位置權限，無法使用定位功能。");
                }
            }
        } else if (requestCode == 1003) {
            if (allGranted) {
                showFloatingWindow();
            } else {
                FragmentManager fragmentManager2 = this.fragmentManager;
                if (fragmentManager2 != null) {
                    AlertDialogFragment.Show(fragmentManager2, "要開啟背景模式，需要你同意適用永久取得位置的權限");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Keeps the display on while driving mode is in front. onPause clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        CameraFloatingViewService service = this.floatingService;
        if (service != null) {
            // Hides the overlay view that showFloatingWindow displayed, now that the full screen
            // is back in front.
            View floatingView = service.mFloatingView;
            if (floatingView != null) {
                floatingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Acts only on API 23 and above with an attached activity; below 23 it does nothing. Without
     * overlay permission it explains why and, on confirmation, opens the system overlay settings
     * for this package with request code 2154. With permission it shows the service's overlay and
     * sends the task to the background.
     */
    public final void showFloatingWindow() {
        if (getActivity() != null && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this.context)) {
                FragmentManager fragmentManager2 = this.fragmentManager;
                if (fragmentManager2 != null) {
                    AlertDialogFragment.Show(fragmentManager2, "開啟浮動視窗權限", "啟動「背景模式」為浮動視窗呈現，可讓您搭配地圖導航功能使用！\n\n您是否同意開啟此「浮動視窗」功能的權限？。", new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public String getButtonText(boolean ok) {
                            return null;
                        }

                        @Override
                        public void onButtonClicked(boolean ok) {
                            if (ok && CarModeFragment.this.getActivity() != null) {
                                // The action string is the overlay permission settings screen, and
                                // the "package:" URI opens it for this app.
                                CarModeFragment.this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + CarModeFragment.this.getActivity().getPackageName())), 2154);
                            }
                        }
                    });
                }
            } else {
                this.floatingService.showFloatingView();
                // moveTaskToBack(true) sends the task behind other apps without finishing it, so
                // this fragment is not destroyed and its binding stays.
                getActivity().moveTaskToBack(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // On mode change the service is kept running and the other screen is started with
        // modeChange set to true. This activity then finishes, which later runs onDestroy without
        // stopping the service.
        if (view.getId() == R.id.car_mode_change_mode_click_view) {
            FM_HW_Dynamic_Traffic fragment = FM_HW_Dynamic_Traffic.Instance();
            Bundle args = new Bundle();
            args.putBoolean("modeChange", true);
            this.stopServiceOnDestroy = false;
            fragment.setArguments(args);
            fragment.actionAnimActivity(this.context, true, 0);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (view.getId() == R.id.car_mode_float_background_ll) {
            // Background mode first checks background location on API 29 and above, then coarse
            // location. The floating window opens only when both checks pass. Each missing
            // permission leads, after confirmation, through requestLocationPermissions and code
            // 1003.
            if (Build.VERSION.SDK_INT >= 29 && androidx.core.content.ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
                FragmentManager fragmentManager2 = this.fragmentManager;
                if (fragmentManager2 != null) {
                    AlertDialogFragment.Show(fragmentManager2, getString(R.string.gps_bg_permission_title), getString(R.string.gps_bg_permission_content), new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onButtonClicked(boolean ok) {
                            if (ok) {
                                CarModeFragment.requestLocationPermissions(CarModeFragment.this);
                            }
                        }

                        @Override
                        public String getButtonText(boolean ok) {
                            return null;
                        }
                    });
                }
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                FragmentManager fragmentManager2 = this.fragmentManager;
                if (fragmentManager2 != null) {
                    AlertDialogFragment.Show(fragmentManager2, getString(R.string.gps_permission_title), getString(R.string.gps_permission_content), new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onButtonClicked(boolean ok) {
                            if (ok) {
                                CarModeFragment.requestLocationPermissions(CarModeFragment.this);
                            }
                        }

                        @Override
                        public String getButtonText(boolean ok) {
                            return null;
                        }
                    });
                }
            } else {
                showFloatingWindow();
            }
        }
    }
}
