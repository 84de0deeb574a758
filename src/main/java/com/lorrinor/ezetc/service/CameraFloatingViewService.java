package com.lorrinor.ezetc.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import app.camera.CameraDatabase;
import app.camera.CameraRecord;
import app.overlay.CloseClickListener;
import app.overlay.DragTouchListener;
import app.overlay.PositionComparator;
import app.overlay.PositionOrderComparator;
import app.overlay.ServiceRunnable;
import app.overlay.SoundCompletionListener;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

/**
 * Tracks one point camera and one section at a time with separate flags, but the two share
 * strikeCount, mediaPlayer and the audio-focus handling.
 */
public class CameraFloatingViewService
        extends Service{

    /**
     * Callbacks for a bound client; the event callbacks are called before the matching sound
     * starts, and none is called while listener is null.
     */
    public interface CameraEventListener{
        /**
         * Called by playPass when a point camera is left without the car having come near it, also
         * when no warning sound had been played.
         */
        public void onPassed(int cameraType, CameraRecord camera);
        /**
         * Called once per camera by playWarning; later calls return at the warningPlayed guard
         * before reaching it.
         */
        public void onWarning(int cameraType, CameraRecord camera);
        /**
         * Called on every fix that finds the car over the limit in range, not just the first,
         * because it comes before the speedingPlayed guard.
         */
        public void onSpeeding(int cameraType, CameraRecord camera);
        /**
         * Called by playCameraPassed when the car got within the near range and then left the
         * camera behind or moved away from it.
         */
        public void onCameraPassed(int cameraType, CameraRecord camera);
        /**
         * Receives the entry camera and cumulativeDistances.get(0), the section length in metres
         * measured camera to camera.
         */
        public void onSectionStart(CameraRecord fistCamera,int distance);
        /**
         * Called once per section, when the entry camera first comes within sectionDistance.
         */
        public void onSectionWarning(CameraRecord fistCamera);
        /**
         * Both cancelSection and endInterval pass pendingCameras.get(0), the entry camera, before
         * the list is cleared.
         */
        public void onSectionEnd(CameraRecord lastCamera);
        /**
         * Receives the metres left to the exit camera, computed on each fix while a section is
         * active.
         */
        public void onDistanceUpdated(int distanceLeft);
        /**
         * Receives safeSeconds after each decrement; the countdown schedules no further ticks once
         * this reaches 0.
         */
        public void onCountdownTick(int second);
        /**
         * Called on every fix before the noise filter, and also when the very first fix becomes
         * the reference, so that fix is reported twice.
         */
        public void onLocationChanged(Location currentLocation);
    }

    //view
    public ImageView noParkingIcon;
    /**
     * Shows the tracked limit, or "-" when a warned camera has a limit of 0.
     */
    public TextView speedLimitText;
    /**
     * Shown by playWarning and startInterval; hidden when a point camera is left outside a
     * section, or when a section ends with no point camera tracked.
     */
    public RelativeLayout speedSignGroup;
    /**
     * Shown only while a section is active, holding intervalDistanceText and its unit.
     */
    public LinearLayout distanceLeftGroup;
    public TextView intervalDistanceText;
    /**
     * Switches between "km" and "m" at 1000 metres of remaining distance.
     */
    public TextView intervalDistanceUnitText;

    /**
     * Holds intervalTimeText, the safe-seconds countdown, and is shown only while a section is
     * active.
     */
    public LinearLayout timeLeftGroup;
    public TextView intervalTimeText;

    /**
     * Current GPS speed in whole km/h, updated on every fix including those dropped by the noise
     * filter.
     */
    public TextView speedText;

    //system
    public View mFloatingView;
    /**
     * Set only by showFloatingView; onDestroy removes the view only when this is non-null.
     */
    public WindowManager windowManager;
    /**
     * Root for the delayed transitions that animate the section groups appearing and disappearing.
     */
    public ConstraintLayout infoRoot;
    /**
     * Created in onCreate and carries the one-second countdown posts.
     */
    public Handler handler;

    //Variables
    public boolean viewAdded = false;
    /**
     * Point camera being tracked; set by the location callback and cleared by playPass and
     * playCameraPassed.
     */
    public CameraRecord currentCamera = null;

    /**
     * Seconds needed at the section limit; set when a section is matched and counted down once it
     * starts.
     */
    public int safeSeconds = 0;
    /**
     * Type of the last matched point camera (1, 2, 3 or 7); picks the switch branch and the
     * approach clip in playWarning.
     */
    public int cameraType = 0;
    /**
     * Counts fixes moving away from the tracked camera or entry; shared by the point and section
     * checks and reset only when it passes 2.
     */
    public int strikeCount = 0;
    /**
     * Counts fixes where the car lies more than 200 m off the line through the two nearest section
     * cameras; the third triggers an end or cancel.
     */
    public int curveStrikeCount = 0;

    /**
     * Only one alert player is kept, and each play method releases it before creating a new one,
     * so a new alert cuts off the one before; second clips in a chain are held only by their own
     * listeners.
     */
    public MediaPlayer mediaPlayer = null;

    /**
     * Point-camera flags here are reset together by playPass and playCameraPassed; warningPlayed
     * also decides whether playPass and cancelSection make a sound.
     */
    public boolean warningPlayed = false;
    /**
     * Set once the approach clip or speech has started, so the next completion of the warning
     * listener moves on to the speed-limit clip.
     */
    public boolean approachSpoken = false;
    /**
     * Limits the speeding sound to once per camera.
     */
    public boolean speedingPlayed = false;
    /**
     * Latches true within 50 m (70 m for types 1 and 2) and makes the pass paths use
     * playCameraPassed instead of playPass.
     */
    public boolean nearCamera = false;
    /**
     * Section flags, all reset by cancelSection and endInterval: intervalWarned after the entry
     * warning, intervalActive while the countdown runs, intervalNear once within 50 m of the
     * entry, and intervalNearStart once within 50 m of the exit.
     */
    public boolean intervalWarned = false;
    public boolean sectionReady = false;
    public boolean intervalActive = false;
    public boolean intervalNear = false;
    public boolean intervalNearStart = false;
    /**
     * Set by type 7 cameras once near, and read by playWarning to show the no-parking icon.
     */
    public boolean noParkingShown = false;

    /**
     * Last processed fix; each callback measures movement and the moving-away tests against it,
     * then replaces it at the end.
     */
    public Location referenceLocation = null;

    //constants
    public static final int BASE_INDEX = 0;

    /**
     * Half-width in degrees of the heading window used by isBearingMatch.
     */
    public double bearingTolerance = 30;
    /**
     * Metres; cameras and entries farther than this are not matched, and a tracked one beyond it
     * is dropped.
     */
    public double searchRadius = 1000;
    /**
     * Types 1 and 2: speeding is checked within this many metres.
     */
    public int approachDistance = 300;
    /**
     * Types 1 and 2: the warning plays within this many metres.
     */
    public int approachDistanceAlt = 600;
    /**
     * Type 3: speeding is checked within this many metres.
     */
    public int fastDistance = 200;
    /**
     * Type 3: the warning plays within this many metres.
     */
    public int warnDistance = 300;
    /**
     * Metres from the entry camera at which the section warning plays.
     */
    public int sectionDistance = 500;

    /**
     * Counts fixes that moved less than 20 from referenceLocation; five are dropped and the sixth
     * is processed and resets the count.
     */
    public int noiseCounter = 0;

    //data
    public ArrayList<CameraRecord> cameras = new ArrayList<>();

    /**
     * Records of types 4, 5 and 6 in database order; the adjacent run after an entry camera forms
     * its section.
     */
    public ArrayList<CameraRecord> sectionCameras;
    /**
     * Cameras of the current section in order, entry first and exit last; empty while no section
     * is being tracked.
     */
    public List<CameraRecord> pendingCameras;
    /**
     * Parallel to pendingCameras: entry i holds the metres from camera i to the exit along the
     * chain, so index 0 is the section length.
     */
    public List<Integer> cumulativeDistances;

    //Location
    public FusedLocationProviderClient locationClient;
    /**
     * Built in onCreate; all alert and section logic runs inside it.
     */
    public LocationCallback locationCallback;

    //TextToSpeech
    public TextToSpeech tts;

    /**
     * Passed to every focus request and abandon call; it ignores focus changes.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Optional; set by a bound client.
     */
    public CameraEventListener listener = null;

    /**
     * Hands the running instance to clients bound in the same process.
     */
    public class LocalBinder extends Binder {
        public CameraFloatingViewService getService() {
            return CameraFloatingViewService.this;
        }
    }

    /**
     * Haversine great-circle distance in whole metres on a sphere of radius 6,371,000 m; 0.001
     * degrees of latitude comes out as about 111 m.
     */
    public static long distanceMeters(
            double lat1,double lon1,double lat2,double lon2){
        final double R = 6371000.0f;

        double dlat = Math.toRadians(lat2 - lat1);
        double dlon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dlat/2) * Math.sin(dlat/2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dlon/2) * Math.sin(dlon/2);
        double c = 2 * Math.asin(Math.sqrt(a));

        // Rounding to long means any gap under half a metre reads as 0.
        return Math.round(c * R);
    }

    /**
     * Pairs an index into cameras or sectionCameras with its distance in metres so candidates can
     * be sorted.
     */
    public class PositionedView{
        public int index;
        public long position;

        public PositionedView(int index, long position){
            this.index = index;
            this.position = position;
        }
    }

    /**
     * True when azimuth lies strictly inside bearing plus or minus bearingTolerance, with both
     * angles in -180..180 form. For bearing 170 the window 140..200 wraps to max -160, so 175 and
     * -170 both match; for bearing 0 the value 30 is on the edge and does not match.
     */
    public final boolean isBearingMatch(double azimuth,double bearing){
        double min = bearing - bearingTolerance;
        double max = bearing + bearingTolerance;

        // Edges pushed past ±180 are wrapped back; afterwards max < min marks a window that
        // straddles ±180, handled by the final return.
        if(!(max < 180))
            max = max - 360;
        if(!(min > -180))
            min = min + 360;

        if(azimuth<max && azimuth>min)
            return true;

        // the range wraps around +-180 degrees
        return max < min && (azimuth < max || azimuth > min);
    }

    /**
     * Initial great-circle bearing from the first point to the second in degrees, 0 north and 90
     * east; from (0, 0) to (0, 1), y is sin(1°) and x is 0, so the result is 90.
     */
    public final double bearingTo(double lat1, double lon1, double lat2, double lon2) {

        // the trigonometric functions expect radians
        double dLong = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double y = Math.sin(dLong) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLong);

        // atan2 returns -π..π, so the degrees fall in -180..180, the form isBearingMatch expects.
        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        if(brng > 180)
            brng -= 360;
        else if(brng < -180)
            brng += 360;

        return brng;
    }

    /**
     * Entry camera of the current section, or null when none is pending.
     */
    public CameraRecord firstPendingCamera(){
        if(pendingCameras.size()>0)
            return pendingCameras.get(0);
        else
            return null;

    }

    /**
     * The utterance id makes the engine report progress, so the listener set in onCreate can
     * abandon audio focus when speech ends.
     */
    private HashMap<String, String> utteranceParams(){
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ezetc");
        return params;
    }

    /**
     * Adds the overlay on the first call and only makes it visible on later calls; mFloatingView
     * must already have been inflated by onCreate.
     */
    public void showFloatingView(){
        if(!viewAdded) {
            int LAYOUT_FLAG;
            // After 7.1 only TYPE_APPLICATION_OVERLAY may draw over other apps, so the older type
            // is used only for earlier versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }
            // Not focusable, so key and input focus stay with the app underneath.
            final WindowManager.LayoutParams params = new  WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            // -1 in either saved coordinate means no position was stored, and the window opens at
            // (10, 100) from the top-left.
            SharedPreferences settings = getSharedPreferences("Setting", 0);
            int dx = settings.getInt("floatingViewX", -1);
            int dy = settings.getInt("floatingViewY", -1);
            if (dx != -1 && dy != -1) {
                params.x = dx;
                params.y = dy;
            } else {
                params.x = 10;
                params.y = 100;
            }

            windowManager =(WindowManager) getSystemService(WINDOW_SERVICE);

            if(windowManager == null){
                Toast.makeText(this,"背景執行無法顯示",Toast.LENGTH_SHORT).show();
            }else {
                // The touch listener on the inner container is given the same params the window
                // was added with.
                windowManager.addView(mFloatingView, params);

                mFloatingView.findViewById(R.id.floating_container)
                        .setOnTouchListener(new DragTouchListener(this, params));
            }
            // Set even when the window manager was unavailable, so later calls only toggle
            // visibility.
            viewAdded = true;

        }
        String log = "fv CameraFloatingViewService mFloatingView:" + mFloatingView;
        mFloatingView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for high-accuracy fixes every second and returns without subscribing when neither fine
     * nor coarse location is granted.
     */
    public void startLocationUpdates(){
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A null looper makes the client deliver callbacks on the calling thread, here the one
        // running onCreate.
        locationClient.requestLocationUpdates(
                locationRequest, locationCallback, null);

        locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Each bind returns a new LocalBinder, all pointing at this one service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Decrements, reports and shows safeSeconds; while a section is active and time remains it
     * posts a ServiceRunnable for one second later, and at 0 or below it speaks the safe-time
     * notice instead.
     */
    public final void tickCountdown(){

        --safeSeconds;
        if(listener != null)
            listener.onCountdownTick(safeSeconds);

        intervalTimeText.setText(String.valueOf(safeSeconds));
        // After cancelSection or endInterval clear intervalActive, a pending tick still updates
        // the text but schedules nothing, which ends the countdown.
        if(!intervalActive)
            return;

        if(safeSeconds >0)
            handler.postDelayed(new ServiceRunnable(this),1000);
        else{
            // Transient focus lets other audio resume afterwards; the progress listener abandons
            // it when the speech finishes.
            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            am.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            tts.speak("已達安全秒數", TextToSpeech.QUEUE_FLUSH, utteranceParams());
        }
    }

    /**
     * Plays the approach sequence once per camera: the warning tone, then an approach clip or
     * speech chosen by exception and camera type, then a speed-limit clip. One completion listener
     * handles both steps, and approachSpoken tells its first run from its second.
     */
    public final void playWarning(){
        if(warningPlayed)
            return;
        // Releases whatever alert was playing so only this sequence is heard.
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(listener != null)
            listener.onWarning(cameraType, currentCamera);


        if(tts.isSpeaking())
            tts.stop();

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mediaPlayer = MediaPlayer.create(this,R.raw.se_warning);
        // Captured now and used by the completion listener when the last clip is chosen.
        int speedLimit = currentCamera.speedLimit;
        // During a section the sign shows the section limit, so a point camera does not overwrite
        // it.
        if(!intervalActive){
            if(speedLimit != 0){
                speedLimitText.setText(String.valueOf(speedLimit));
            }else{
                speedLimitText.setText("-");
            }
            speedSignGroup.setVisibility(View.VISIBLE);
            // noParkingShown is set by the type 7 branch before it calls this method.
            if(noParkingShown)
                noParkingIcon.setVisibility(View.VISIBLE);
        }

        // Set before playback starts so repeated fixes return at the guard while the sound plays.
        warningPlayed = true;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // First completion: the tone has finished, so the approach step is chosen.
                if(!approachSpoken){

                    // AEA and AEB are checked before the type branches and get their own clips;
                    // type 7 and RANDOM cameras speak instead of playing a clip.
                    if(currentCamera.exception.equals("AEA")){
                        mediaPlayer = MediaPlayer.create(
                                CameraFloatingViewService.this,
                                R.raw.camera_approach_above);
                        // Reusing this listener makes the approach clip's completion run the
                        // speed-limit step below.
                        mediaPlayer.setOnCompletionListener(this);
                    }else if(currentCamera.exception.equals("AEB")){
                        mediaPlayer = MediaPlayer.create(
                                CameraFloatingViewService.this,
                                R.raw.camera_approach_below);
                        mediaPlayer.setOnCompletionListener(this);
                    }else if(cameraType == 7){
                        tts.speak("這裡是違規臨停,科技執法路段",
                                TextToSpeech.QUEUE_FLUSH,
                                utteranceParams());
                        // Spoken branches return here, so no speed-limit clip follows; the
                        // progress listener releases focus when speech ends.
                        approachSpoken = true;
                        return;
                    }else if(cameraType == 3){
                        if(currentCamera.exception.equals("RANDOM")) {
                            tts.speak(
                                    String.format(Locale.getDefault(),
                                            "前方常出現移動式測速,限速%d公里",
                                            speedLimit),
                                    TextToSpeech.QUEUE_FLUSH,
                                    utteranceParams());
                            approachSpoken = true;
                            return;
                        }else {
                            mediaPlayer = MediaPlayer.create(
                                    CameraFloatingViewService.this,
                                    R.raw.camera_approach_without_distance);
                            mediaPlayer.setOnCompletionListener(this);
                        }
                    }else{

                        if(currentCamera.exception.equals("RANDOM")) {
                            tts.speak(String.format(Locale.getDefault(),
                                    "前方 500公尺,常出現移動式測速,限速%d公里",
                                    speedLimit),
                                    TextToSpeech.QUEUE_FLUSH,
                                    utteranceParams());
                            approachSpoken = true;
                            return;
                        }else {
                            mediaPlayer = MediaPlayer.create(
                                    CameraFloatingViewService.this,
                                    R.raw.camera_approach);
                            mediaPlayer.setOnCompletionListener(this);
                        }
                    }
                    // Its completion comes back to this listener with approachSpoken now true.
                    mediaPlayer.start();
                    approachSpoken = true;
                    return;
                }
                // Second completion: play the limit; a limit of 0 ends the sequence after the
                // approach step.
                if (speedLimit != 0) {

                    // 30 to 110 in steps of 10 have clips; 50 and any other value, such as 120,
                    // use the 50 clip.
                    mp = MediaPlayer.create(
                            CameraFloatingViewService.this,
                            speedLimit == 30 ? R.raw.sl_30 :
                            speedLimit == 40 ? R.raw.sl_40 :
                            speedLimit == 60 ? R.raw.sl_60 :
                            speedLimit == 70 ? R.raw.sl_70 :
                            speedLimit == 80 ? R.raw.sl_80 :
                            speedLimit == 90 ? R.raw.sl_90 :
                            speedLimit == 100 ? R.raw.sl_100 :
                            speedLimit == 110 ? R.raw.sl_110
                            : R.raw.sl_50);
                    // The final clip gives up audio focus when it ends.
                    mp.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    AudioManager am = (AudioManager)
                                            getSystemService(AUDIO_SERVICE);
                                    am.abandonAudioFocus(focusListener);
                                }
                            }
                    );
                    mp.start();
                }

            }
        });

        mediaPlayer.start();

    }

    /**
     * Ends tracking of a camera that was left without the car coming near it; it sounds only if
     * the warning had played, and always resets the point-camera state.
     */
    public final void playPass(){
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(listener != null)
            listener.onPassed(cameraType, currentCamera);

        if(tts.isSpeaking())
            tts.stop();
        // With no earlier warning for this camera, the pass sounds are skipped too.
        if(warningPlayed) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            am.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mediaPlayer = MediaPlayer.create(this, R.raw.se_pass);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    mp = MediaPlayer.create(
                            CameraFloatingViewService.this,
                            R.raw.camera_cancel);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                            am.abandonAudioFocus(focusListener);
                        }
                    });
                    mp.start();
                }
            });
            mediaPlayer.start();
        }
        // Clearing currentCamera lets the next fix match any camera as a fresh one.
        currentCamera = null;
        // During a section the sign stays up because it shows the section limit.
        if(!intervalActive)
            speedSignGroup.setVisibility(View.GONE);
        if(noParkingShown) {
            noParkingIcon.setVisibility(View.GONE);
            noParkingShown = false;
        }
        speedingPlayed = false;
        warningPlayed = false;
        nearCamera = false;
        approachSpoken = false;
    }

    /**
     * Reports every speeding fix to the listener but plays the speeding sound only once per
     * camera, until playPass or playCameraPassed clears speedingPlayed.
     */
    public final void playSpeeding(){

        if(listener != null)
            listener.onSpeeding(cameraType, currentCamera);

        if(speedingPlayed)
            return;
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(tts.isSpeaking())
            tts.stop();

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mediaPlayer = MediaPlayer.create(this,R.raw.speeding);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                am.abandonAudioFocus(focusListener);
            }
        });
        mediaPlayer.start();
        speedingPlayed = true;
    }

    /**
     * Abandons a section before or during its run. It notifies the listener, plays pass and cancel
     * sounds when warningPlayed is set, hides the section groups and clears every section flag.
     * pendingCameras must be non-empty on entry, as its first element goes to the listener.
     */
    public final void cancelSection(){
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(listener != null)
            listener.onSectionEnd(pendingCameras.get(0));


        if(tts.isSpeaking())
            tts.stop();

        if(warningPlayed) {
            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            am.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mediaPlayer = MediaPlayer.create(this, R.raw.se_pass);
            mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            mp = MediaPlayer.create(
                                    CameraFloatingViewService.this,
                                    R.raw.camera_cancel);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                                    am.abandonAudioFocus(focusListener);
                                }
                            });
                            mp.start();
                        }
                    }
            );
            mediaPlayer.start();
        }

        // With a point camera still tracked, the sign goes back to that camera's limit instead of
        // the section limit.
        if(currentCamera != null)
            speedLimitText.setText(String.valueOf(currentCamera.speedLimit));

        // Animates the two groups hiding on the next layout pass.
        TransitionManager.beginDelayedTransition(infoRoot,null);
        distanceLeftGroup.setVisibility(View.GONE);
        timeLeftGroup.setVisibility(View.GONE);
        intervalNearStart = false;
        intervalWarned = false;
        sectionReady = false;
        intervalActive = false;
        intervalNear = false;
        // An empty list sends the next fix back to searching for a new entry camera.
        pendingCameras.clear();

    }

    /**
     * Finishes a started section at the exit. It always plays the pass and section-end sounds,
     * returns the sign to the point camera's limit or hides it, and clears the section state. Like
     * cancelSection it reads pendingCameras.get(0) first, so the list must be non-empty.
     */
    public final void endInterval(){
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(listener != null)
            listener.onSectionEnd(pendingCameras.get(0));

        if(tts.isSpeaking())
            tts.stop();

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mediaPlayer = MediaPlayer.create(this, R.raw.se_pass);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mp = MediaPlayer.create(CameraFloatingViewService.this, R.raw.interval_end);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                        am.abandonAudioFocus(focusListener);
                    }
                });
                mp.start();
            }
        });
        mediaPlayer.start();

        if(currentCamera != null)
            speedLimitText.setText(String.valueOf(currentCamera.speedLimit));
        else
            speedSignGroup.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(infoRoot,null);
        distanceLeftGroup.setVisibility(View.GONE);
        timeLeftGroup.setVisibility(View.GONE);
        intervalNearStart = false;
        intervalWarned = false;
        sectionReady = false;
        intervalActive = false;
        intervalNear = false;
        pendingCameras.clear();
    }

    /**
     * Begins a section once the car passes the entry camera. It reports the section length, plays
     * the pass tone followed by speech of safeSeconds and the length in km, shows the limit,
     * distance and time groups, and starts tickCountdown.
     */
    public final void startInterval(){
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(listener != null)
            listener.onSectionStart(
                    pendingCameras.get(0),
                    cumulativeDistances.get(0)
            );

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mediaPlayer = MediaPlayer.create(this, R.raw.se_pass);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();

                // safeSeconds is read when the tone ends, so it reflects the countdown at that
                // moment; 5000 m is spoken as 5.0 km.
                tts.speak(String.format(Locale.getDefault(),
                        "區間測速起點，安全秒數%d秒，距離%.1f公里",
                        safeSeconds,
                        cumulativeDistances.get(0)/1000f),
                        TextToSpeech.QUEUE_FLUSH,
                        utteranceParams());

            }
        });
        mediaPlayer.start();

        speedSignGroup.setVisibility(View.VISIBLE);
        speedLimitText.setText(
                String.valueOf(pendingCameras.get(0).speedLimit));
        // The first value is plain metres; the next fix reformats it with a unit.
        intervalDistanceText.setText(String.valueOf(cumulativeDistances.get(0)));
        intervalTimeText.setText(String.valueOf(safeSeconds));
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        TransitionManager.beginDelayedTransition(infoRoot,null);
        distanceLeftGroup.setVisibility(View.VISIBLE);
        timeLeftGroup.setVisibility(View.VISIBLE);
        // tickCountdown decrements before showing, so this increment makes the first shown value
        // the computed time, e.g. 180 becomes 181 and shows as 180.
        safeSeconds++;
        // Must be set before tickCountdown, which schedules the next tick only while a section is
        // active.
        intervalActive = true;
        tickCountdown();
    }

    /**
     * Ends tracking of a camera the car got near; unlike playPass it always plays the pass tone
     * and the passed clip. currentCamera must be non-null because its id is read first.
     */
    public final void playCameraPassed(){
        if(mediaPlayer != null)
            mediaPlayer.release();

        int cameraID = currentCamera.id;
        if(listener != null)
            listener.onCameraPassed(
                    cameraType,
                    currentCamera
            );

        if(tts.isSpeaking())
            tts.stop();
        // Cleared before the sounds start so the next fix can match a new camera.
        currentCamera = null;

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mediaPlayer = MediaPlayer.create(this, R.raw.se_pass);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mp = MediaPlayer.create(
                        CameraFloatingViewService.this,
                        R.raw.camera_passed);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                        am.abandonAudioFocus(focusListener);
                    }
                });
                mp.start();
            }
        });
        mediaPlayer.start();

        if(!intervalActive)
            speedSignGroup.setVisibility(View.GONE);
        if(noParkingShown) {
            noParkingIcon.setVisibility(View.GONE);
            noParkingShown = false;
        }

        speedingPlayed = false;
        warningPlayed = false;
        nearCamera = false;
        approachSpoken = false;
    }

    /**
     * Builds the location callback, loads all cameras, and starts updates if coarse location is
     * granted. It then splits out the section cameras, inflates and wires the overlay, and sets up
     * speech; super.onCreate is called last.
     */
    @Override
    public void onCreate() {
        locationClient = LocationServices.
                getFusedLocationProviderClient(this);
        // Each fix runs in order through the speed display and noise filter, point-camera matching
        // and its state machine, and section tracking; the last statement stores the fix as
        // referenceLocation.
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();

                if (location == null)
                    return;
                // The first fix becomes its own reference, so its movement is measured against
                // itself.
                if(referenceLocation == null){
                    referenceLocation = location;
                    if(listener != null)
                        listener.onLocationChanged(referenceLocation);
                }

                //測量兩點距離
                double movedDistance = Utility.GetDistance(location.getLatitude(),location.getLongitude(),
                        referenceLocation.getLatitude(),referenceLocation.getLongitude());

                // getSpeed is in m/s; 20 m/s shows as 72, and the cast drops any fraction.
                double kmh = location.getSpeed() * (3.6d);
                int km = (int) kmh;
                if(km < 0) km = 0;
                speedText.setText(String.valueOf(km));

                if(listener!=null)
                    listener.onLocationChanged(location);

                // A dropped fix returns before the last statement, so referenceLocation keeps the
                // last processed fix, and a slow car's movement keeps growing against it until it
                // passes 20.
                if(movedDistance<20){
                    if(noiseCounter <5) {
                        noiseCounter++;
                        return;
                    }else{
                        noiseCounter = 0;
                    }
                }
                // getBearing is 0..360; values over 180 are shifted, so 350 becomes -10, the form
                // used by isBearingMatch and bearingTo.
                float b = location.getBearing();
                double azimuth = b > 180 ? b - 360 : b;

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                ArrayList<PositionedView> camindex = new ArrayList<>();


                // Types 1, 2, 3 and 7 within searchRadius are candidates; other types are handled
                // by the section logic or not at all.
                for(int i=0;i<cameras.size();i++){
                    int j = cameras.get(i).id;
                    int type = cameras.get(i).type;
                    if(type == 1 || type == 2 || type == 3 || type == 7) {
                        long d = distanceMeters(
                                latitude, longitude,
                                cameras.get(i).latitude,
                                cameras.get(i).longitude
                        );
                        if(d < searchRadius) {
                            camindex.add(new PositionedView(i,d));
                            int t = cameras.get(i).type;
                            double bb = cameras.get(i).direction;
                        }
                    }
                }

                // Candidates are put in PositionOrderComparator order, and the first that passes
                // the heading test wins.
                Collections.sort(camindex, PositionOrderComparator.INSTANCE);

                CameraRecord camera = null;
                for(PositionedView p:camindex){
                    int ii = p.index;
                    // A camera matches when its direction is within the tolerance of the heading
                    // and it lies ahead, meaning the bearing from the car to it is also within the
                    // tolerance.
                    if(isBearingMatch(azimuth,cameras.get(ii).direction) &&
                            isBearingMatch(azimuth,
                                    bearingTo(latitude,longitude,
                                            cameras.get(ii).latitude,
                                            cameras.get(ii).longitude)
                            )){

                        cameraType = cameras.get(ii).type;

                        camera = cameras.get(ii);
                        break;
                    }
                }
                if(camera != null) {
                    // A different camera replacing the tracked one closes out the old one first,
                    // and that reset gives the new camera a fresh warning state.
                    final int id = camera.id;
                    //currentCamera != null = 以前就經過一部相機
                    //currentCamera.id != id = 不是目前相機
                    if(currentCamera != null && currentCamera.id != id){
                        if(nearCamera){
                            playCameraPassed();
                        }else{
                            playPass();
                        }
                    }

                    // The same camera as before keeps its flags, so each alert fires once while it
                    // stays matched.
                    currentCamera = camera;


                    final CameraRecord refCamera = camera;

                    //测速
                    switch (cameraType) {
                        // Type 3: near at 50 m, warning within warnDistance, speeding checked
                        // within fastDistance.
                        case 3: {

                            final double lat2 = refCamera.latitude;
                            final double lng2 = refCamera.longitude;

                            final double lat1 = location.getLatitude();
                            final double lng1 = location.getLongitude();

                            final float speed = location.getSpeed(); //m/s
                            final int speedLimit = currentCamera.speedLimit;//km/h
                            final double dir = currentCamera.direction;


                            long distance = distanceMeters(lat1, lng1, lat2, lng2);
                            // nearCamera latches and is cleared only by the pass methods.
                            if (!nearCamera && distance < 50)
                                nearCamera = true;
                            // The first fix inside the warning range plays the warning and skips
                            // the other checks for this fix.
                            if (!warningPlayed) {
                                if(distance < warnDistance) {
                                    playWarning();
                                    break;
                                }

                            } else {
                                // Once near, a bearing to the camera that no longer lines up with
                                // its direction means the camera is behind, so it is passed.
                                if(nearCamera &&
                                        !isBearingMatch(dir,bearingTo(lat1,lng1,lat2,lng2))){
                                    playCameraPassed();
                                    break;
                                }else if (distance < fastDistance && (int) speed * 3.6 > speedLimit
                                        && speedLimit != 0) {
                                    // Speed in m/s times 3.6 is compared with the limit in km/h; a
                                    // limit of 0 never counts as speeding.
                                    playSpeeding();
                                    break;
                                }

                            }


                            // Beyond searchRadius the camera is dropped through playPass, which
                            // sounds only if a warning had played.
                            if (distance > searchRadius) {
                                playPass();

                            } else {
                                // Moving away means the current distance exceeds the one from the
                                // previous fix by more than 5 m: 120 m before and 127 m now gives
                                // -7. The third such fix ends the camera, as passed if it was
                                // near.
                                if ((distanceMeters(referenceLocation.getLatitude(),
                                        referenceLocation.getLongitude(), lat2, lng2) - distance) < -5f) {
                                    // strikeCount is not reset by approaching fixes, so the three
                                    // strikes need not be consecutive.
                                    if (++strikeCount > 2) {
                                        strikeCount = 0;
                                        if (!nearCamera)
                                            playPass();
                                        else
                                            playCameraPassed();
                                    }
                                }
                            }
                            break;
                        }
                        // Types 1 and 2 use wider ranges: near at 70 m, warning within
                        // approachDistanceAlt and speeding within approachDistance.
                        case 1:
                        case 2: {

                        final double lat2 = refCamera.latitude;
                        final double lng2 = refCamera.longitude;

                        final double lat1 = location.getLatitude();
                        final double lng1 = location.getLongitude();

                        final float speed = location.getSpeed(); //m/s
                        final int speedLimit = currentCamera.speedLimit;//km/h
                        final double dir = currentCamera.direction;


                        long distance = distanceMeters(lat1, lng1, lat2, lng2);
                        if (!nearCamera && distance < 70)
                            nearCamera = true;

                        if (!warningPlayed) {
                            if(distance < approachDistanceAlt) {
                                playWarning();
                                break;
                            }

                        } else {
                            if(nearCamera &&
                                    !isBearingMatch(dir,bearingTo(lat1,lng1,lat2,lng2))){
                                playCameraPassed();
                                break;
                            }else if (distance < approachDistance && (int) speed * 3.6 > speedLimit
                                    && speedLimit != 0) {
                                playSpeeding();
                                break;
                            }

                        }


                        if (distance > searchRadius) {
                            playPass();

                        } else {
                            // previous is the distance from the last processed fix to this camera.
                            long previous = distanceMeters(referenceLocation.getLatitude(),
                                    referenceLocation.getLongitude(), lat2, lng2);
                            // type 1 counts any step away from the camera, type 2 only steps over 5 m
                            boolean movingAway = cameraType == 1
                                    ? distance > previous
                                    : (previous - distance) < -5f;
                            if (movingAway) {
                                // A distance of 0 never completes the third strike.
                                if (++strikeCount > 2 && distance > 0) {
                                    strikeCount = 0;
                                    if (!nearCamera)
                                        playPass();
                                    else
                                        playCameraPassed();
                                }
                            }
                        }
                        break;
                    }
                        // Type 7 warns only once the car is within 50 m and has no speeding check.
                        case 7: {

                        final double lat2 = refCamera.latitude;
                        final double lng2 = refCamera.longitude;

                        final double lat1 = location.getLatitude();
                        final double lng1 = location.getLongitude();

                        final double dir = currentCamera.direction;


                        long distance = distanceMeters(lat1, lng1, lat2, lng2);
                        if (!nearCamera && distance < 50)
                            nearCamera = true;

                        // Set before playWarning so the no-parking icon appears with the sign.
                        if(nearCamera){
                            noParkingShown = true;
                        }

                        // Before the car is near, neither this nor the passed check applies, and
                        // control falls to the range and moving-away tests.
                        if (!warningPlayed && nearCamera) {
                            playWarning();
                            break;
                        } else {
                            if(nearCamera &&
                                    !isBearingMatch(dir,bearingTo(lat1,lng1,lat2,lng2))){
                                playCameraPassed();
                                break;
                            }
                        }


                        if (distance > searchRadius) {
                            playPass();

                        } else {
                            if ((distanceMeters(referenceLocation.getLatitude(),
                                    referenceLocation.getLongitude(), lat2, lng2) - distance) < -5f) {
                                if (++strikeCount > 2) {
                                    strikeCount = 0;
                                    if (!nearCamera)
                                        playPass();
                                    else
                                        playCameraPassed();
                                }
                            }
                        }
                        break;
                    }

                        default:
                            break;
                    }
                }
                else{
                    // No match on this fix: a tracked camera is closed out, as passed if it was
                    // near.
                    if(currentCamera != null) {
                        if(nearCamera){
                            playCameraPassed();
                        }else{
                            playPass();
                        }
                    }
                }

                //區間
                sections:
                if(pendingCameras.size()>0) {
                    // The labelled block lets break sections skip the rest of section handling
                    // while still reaching the final statement that stores referenceLocation.
                    final int start_id = pendingCameras.get(0).id;
                    final double lat = location.getLatitude();
                    final double lon = location.getLongitude();
                    final double loc_dir = location.getBearing();
                    // Not started yet: pendingCameras.get(0) is the entry camera.
                    if(!intervalActive){
                        final double lat2 = pendingCameras.get(0).latitude;
                        final double lon2 = pendingCameras.get(0).longitude;
                        final double dir = pendingCameras.get(0).direction;
                        long distance = distanceMeters(lat,lon,lat2,lon2);
                        final int start_id2 = pendingCameras.get(0).id;
                        final int last_id = pendingCameras.get(pendingCameras.size()-1).id;
                        final int intervaltype = pendingCameras.get(0).type;
                        final String exception = pendingCameras.get(0).exception;

                        // intervalNear latches once the car is within 50 m of the entry.
                        if(!intervalNear){
                            intervalNear = distance < 50;

                        }

                        if(!intervalWarned) {

                            // Within sectionDistance of the entry the warning tone plays once, and
                            // its completion is handled by SoundCompletionListener, which is given
                            // the section limit.
                            if (distance < sectionDistance) {
                                if (intervalWarned) {
                                    break sections;
                                }
                                if(mediaPlayer != null)
                                    mediaPlayer.release();

                                if(listener != null)
                                    listener.onSectionWarning(pendingCameras.get(0));

                                final int _subtype = pendingCameras.get(0).speedLimit;
                                if (tts.isSpeaking())
                                    tts.stop();

                                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                                am.requestAudioFocus(focusListener,
                                        AudioManager.STREAM_MUSIC,
                                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                                mediaPlayer = MediaPlayer.create(CameraFloatingViewService.this,
                                        R.raw.se_warning);
                                mediaPlayer.setOnCompletionListener(
                                        new SoundCompletionListener(CameraFloatingViewService.this, _subtype)
                                );
                                intervalWarned = true;
                                mediaPlayer.start();
                                break sections;
                            }
                        }else if(intervalNear &&
                                !isBearingMatch(dir,bearingTo(lat,lon,lat2,lon2))){
                            // Warned, near, and the entry is now behind: the car has passed it, so
                            // the countdown starts.
                            startInterval();
                            break sections;
                        }


                        // Before the start, leaving searchRadius cancels, and three moving-away
                        // fixes start the section if the entry was reached, else cancel it.
                        if(distance > searchRadius) {
                            cancelSection();
                        }else{
                            if ((distanceMeters(referenceLocation.getLatitude(),
                                    referenceLocation.getLongitude(), lat2, lon2) - distance) < -5f) {
                                if (++strikeCount > 2) {
                                    strikeCount = 0;
                                    if(intervalNear)
                                        startInterval();
                                    else
                                        cancelSection();
                                }
                            }
                        }



                    }else{
                        // Active: the exit camera is the last pending one.
                        final double lat2 = pendingCameras.get(pendingCameras.size()-1).latitude;
                        final double lon2 = pendingCameras.get(pendingCameras.size()-1).longitude;
                        final double dir = pendingCameras.get(pendingCameras.size()-1).direction;
                        // intervalNearStart latches once within 50 m of the exit, arming the end
                        // check below.
                        if(!intervalNearStart) {
                            long distance = distanceMeters(lat, lon, lat2,lon2);
                            intervalNearStart = distance < 50;

                        }

                        // One pass finds the nearest (first) and second-nearest (second) pending
                        // cameras; a new nearest pushes the old one down to second.
                        CameraRecord first = null;
                        CameraRecord second = null;

                        for (CameraRecord c:pendingCameras){

                            long dd = distanceMeters(lat,lon,c.latitude,c.longitude);
                            if(first == null){
                                first = c;
                            }
                            else if(dd < distanceMeters(lat,
                                    lon,
                                    first.latitude,
                                    first.longitude)){
                                second = first;
                                first = c;

                            }
                            else if (second == null) {
                                second = c;
                            }
                            else if(dd < distanceMeters(lat,
                                    lon,
                                    second.latitude,
                                    second.longitude)){
                                second = c;
                            }

                        }
                        // first and second are both read below, so this branch needs at least two
                        // pending cameras.
                        int id1 = first.id;
                        int id2 = second.id;
                        int left;
                        // If the nearest camera is ahead, the car still has to reach it and that
                        // distance is added; if it is behind, the distance past it is subtracted.
                        // With 2000 m from that camera to the exit, 150 m before it gives 2150 and
                        // 150 m after gives 1850.
                        if(isBearingMatch(bearingTo(lat,lon,first.latitude,first.longitude),
                                loc_dir)){
                            left = cumulativeDistances.get(
                                    pendingCameras.indexOf(first)) + (int)distanceMeters(
                                            lat,lon,
                                            first.latitude,
                                            first.longitude
                            );
                        }else{
                            left = cumulativeDistances.get(
                                    pendingCameras.indexOf(first)) - (int)distanceMeters(
                                    lat,lon,
                                    first.latitude,
                                    first.longitude
                            );
                        }

                        // 1000 m and above shows km with one decimal, so 2500 shows as 2.5; below
                        // that, whole metres.
                        if(left >= 1000) {
                            intervalDistanceUnitText.setText("km");
                            intervalDistanceText.setText(
                                    String.format(Locale.getDefault(),
                                            "%.1f",left/1000f));
                        }else{
                            intervalDistanceUnitText.setText("m");
                            intervalDistanceText.setText(String.valueOf(left));
                        }

                        //listener
                        if(listener != null)
                            listener.onDistanceUpdated(left);

                        // Near the exit, and with the exit no longer ahead in its direction, the
                        // section is finished.
                        if(intervalNearStart) {
                            if (!isBearingMatch(dir,
                                    bearingTo(lat, lon, lat2, lon2))) {
                                endInterval();
                                break sections;
                            }
                        }

                        //判斷是否脫軌
                        final double lat_n = first.latitude;
                        final double lon_n = first.longitude;

                        final double lat_nn = second.latitude;
                        final double lon_nn = second.longitude;
                        final double lat_s = location.getLatitude();
                        final double lon_s = location.getLongitude();

                        double _a,_b,_c;
                        // Triangle of the two nearest cameras and the car: _c runs camera to
                        // camera, _a and _b run from the car to each camera.
                        _c = distanceMeters(lat_n,lon_n,lat_nn,lon_nn);
                        _b = distanceMeters(lat_nn,lon_nn,lat_s,lon_s);
                        _a = distanceMeters(lat_n,lon_n,lat_s,lon_s);

                        double radius;

                        // A degenerate triangle counts as on the line: collinear points, rounded
                        // sides that break the triangle inequality, or two cameras at one spot.
                        // This also keeps _c from being 0 in the division.
                        if((_b + _a <= _c) ||
                                (_a + _c <= _b) ||
                                (_b + _c <= _a))
                            radius = 0;
                        else{
                            // Heron's formula: s is twice the area, and dividing by the base _c
                            // gives the car's distance from the line through the two cameras. For
                            // sides 500, 500 and base 600, p is 800, s is 240000 and the distance
                            // is 400.
                            double p = (_a+_b+_c)/2;
                            double s = 2 * Math.sqrt(p*(p-_a)*(p-_b)*(p-_c));
                            radius = s /_c;
                        }
                        // More than 200 m off that line counts as off the route; the third such
                        // fix ends the section if the exit was reached, else cancels it, and
                        // on-route fixes do not reset the count.
                        if(radius > 200){
                            curveStrikeCount++;
                            if(curveStrikeCount > 2){
                                curveStrikeCount = 0;
                                if(intervalNearStart)
                                    endInterval();
                                else
                                    cancelSection();
                            }
                        }
                    }
                }else{
                    // No section is tracked, so entry cameras ahead are searched for.
                    float bearing = location.getBearing();
                    double sectionAzimuth = bearing > 180 ? bearing - 360 : bearing;

                    double curLatitude = location.getLatitude();
                    double curLongitude = location.getLongitude();
                    ArrayList<PositionedView> sectionIndex = new ArrayList<>();


                    for(int i=0;i<sectionCameras.size();i++){
                        int j = sectionCameras.get(i).id;
                        int type = sectionCameras.get(i).type;
                        // Only type 4 records start a section; types 5 and 6 join only as members
                        // collected after an entry.
                        if(type == 4) {
                            long d = distanceMeters(
                                    curLatitude, curLongitude,
                                    sectionCameras.get(i).latitude,
                                    sectionCameras.get(i).longitude
                            );
                            if(d < searchRadius) {
                                sectionIndex.add(new PositionedView(i,d));
                                int t = sectionCameras.get(i).type;
                                double bb = sectionCameras.get(i).direction;
                            }
                        }
                    }

                    // Candidates are put in PositionComparator order, and the first that faces the
                    // heading and lies ahead is taken.
                    Collections.sort(sectionIndex, PositionComparator.INSTANCE);
                    for(PositionedView p:sectionIndex){
                        int ii = p.index;
                        if(isBearingMatch(sectionAzimuth,sectionCameras.get(ii).direction) &&
                                isBearingMatch(sectionAzimuth,
                                        bearingTo(curLatitude,curLongitude,
                                                sectionCameras.get(ii).latitude,
                                                sectionCameras.get(ii).longitude)
                                )){
                            // The entry's exception holds ';'-separated fields, the first two
                            // being the lowest and highest camera ids of the section.
                            String ss = sectionCameras.get(ii).exception;
                            int first_id = Integer.valueOf(ss.split(";")[0]);
                            int last_id = Integer.valueOf(ss.split(";")[1]);

                            int loop = sectionCameras.size();
                            int count = 0;
                            // From the entry onward, records join while their id stays in the
                            // range, stopping at the end of sectionCameras. This relies on a
                            // section's records sitting next to each other in sectionCameras and
                            // on the entry's own id lying in the range, since
                            // pendingCameras.get(0) is read below.
                            while(sectionCameras.get(ii+count).id>=first_id &&
                                    sectionCameras.get(ii+count).id<=last_id){
                                pendingCameras.add(sectionCameras.get(ii+count));
                                if(++count + ii >= sectionCameras.size()) break;
                            }

                            // Walks back from the exit, adding each gap to the running total: with
                            // A to B 3000 m and B to C 2000 m the list becomes 0, 2000, 5000.
                            for(int i = pendingCameras.size() - 1 ; i >= 0 ; i--){
                                double lat1 = pendingCameras.get(i).latitude;
                                double lon1 = pendingCameras.get(i).longitude;
                                if(i+1 == pendingCameras.size()){
                                    cumulativeDistances.add(0);
                                    continue;
                                }

                                double lat2 = pendingCameras.get(i+1).latitude;
                                double lon2 = pendingCameras.get(i+1).longitude;
                                //calculate distance to next camera
                                int dist = (int)distanceMeters(lat1,lon1,lat2,lon2);

                                cumulativeDistances.add(
                                        cumulativeDistances.get(cumulativeDistances.size() - 1) + dist);
                            }

                            // Reversing aligns it with pendingCameras: A 5000, B 2000, C 0.
                            Collections.reverse(cumulativeDistances);

                            String[] parts = pendingCameras.get(0).exception.split(";");

                            // A fourth field, when present and numeric, gives the safe seconds
                            // directly.
                            if(parts.length == 4){
                                try {
                                    safeSeconds = Integer.parseInt(parts[3]);
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                    // Fallback: total metres divided by the limit in km/h, times
                                    // 3.6, gives the seconds needed at the limit. The result is
                                    // rounded up, so 5000 m at 100 km/h gives 180 s and 5050 m
                                    // gives 182 s. A limit of 0 gives 0 s.
                                    double ratio = pendingCameras.get(0).speedLimit == 0 ? 0
                                            : cumulativeDistances.get(0) / (double) pendingCameras.get(0).speedLimit;
                                    safeSeconds = (int) Math.ceil(ratio * 3.6);
                                }
                            }else {
                                // Without a fourth field the same rounded-up length-over-limit
                                // rule applies.
                                double ratio = pendingCameras.get(0).speedLimit == 0 ? 0
                                        : cumulativeDistances.get(0) / (double) pendingCameras.get(0).speedLimit;
                                safeSeconds = (int) Math.ceil(ratio * 3.6);
                            }

                            int xx = sectionCameras.get(0).id;

                            // Only the first matching entry is taken on a fix.
                            break;
                        }
                    }
                }

                // The assignment inside this expression is what stores this fix as
                // referenceLocation for the next callback.
                String log="GPS Update location:" + String.valueOf(referenceLocation = location);
            }
        };
        // try-with-resources closes the database; on any exception cameras keeps the empty list it
        // was initialised with, so no point or section camera can match.
        try(CameraDatabase database = new CameraDatabase(this)) {
            database.open2();
            cameras = database.getCameras();

        } catch (SQLException e) {
            e.printStackTrace();
            e.toString();

        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }

        mediaPlayer = null;

        // Only coarse permission is checked here; startLocationUpdates accepts either fine or
        // coarse on its own.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        // The section lists start empty, and the callback reads them on every fix.
        sectionCameras = new ArrayList<>();

        pendingCameras = new ArrayList<>();
        cumulativeDistances = new ArrayList<>();

        // Keeps records of types 4, 5 and 6, in database order.
        for(CameraRecord r : cameras){
            int cameratype = r.type;
            if(cameratype != 4)
                if(cameratype != 5)
                    if(cameratype != 6)
                        continue;

            sectionCameras.add(r);
        }

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // With no inflater available, a short notice is shown and the view fields stay unset.
        if(inflater == null) {
            Toast.makeText(this,"背景執行無法顯示",
                    Toast.LENGTH_SHORT).show();
        }else{
            mFloatingView = inflater.inflate(
                    R.layout.new_camera_floating_view, null);
            // Elevation is available from LOLLIPOP onward.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mFloatingView.setElevation(20f);
            }

            //Info Group
            infoRoot = mFloatingView.findViewById(R.id.floating_info_root_cl);

            speedLimitText =
                      mFloatingView.findViewById(R.id.float_speed_limit_tv);

            ImageView bgSign = mFloatingView.findViewById(R.id.bg_sign);
            speedSignGroup =
                    mFloatingView.findViewById(R.id.float_speed_sign_group);

            distanceLeftGroup =
                    mFloatingView.findViewById(R.id.floating_distance_left_group);
            intervalDistanceText =
                    mFloatingView.findViewById(R.id.float_interval_distance_left_tv);

            intervalDistanceUnitText =
                    mFloatingView.findViewById(R.id.float_interval_distance_left_unit_tv);

            intervalTimeText =
                    mFloatingView.findViewById(R.id.float_interval_time_left_tv);

            timeLeftGroup =
                    mFloatingView.findViewById(R.id.floating_time_left_group);

            noParkingIcon =
                    mFloatingView.findViewById(R.id.float_noParking);

            speedText = mFloatingView.findViewById(R.id.floating_speed_tv);

            // The sign starts hidden until a warning or a section shows it.
            speedSignGroup.setVisibility(View.GONE);


            LinearLayout close =
                    mFloatingView.findViewById(R.id.float_close_ll);
            // Close handling is handed to CloseClickListener with this service.
            close.setOnClickListener(new CloseClickListener(this));

        }

        // The no-argument Handler binds to the looper of the thread running onCreate, where the
        // countdown ticks then run.
        handler = new Handler();

        focusListener =
                new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        tts = new TextToSpeech(
                this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {

                        if(status == TextToSpeech.SUCCESS){
                            Locale locale = Locale.TAIWAN;
                            // Taiwan Chinese at a 1.2 speech rate is set only when the engine
                            // reports that locale at country level; otherwise the engine default
                            // stays.
                            if(tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE){
                                tts.setLanguage(Locale.TAIWAN);
                                tts.setSpeechRate(1.2f);
                            }

                            // onDone gives up the transient focus taken before each speak call;
                            // onStart and onError do nothing.
                            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {
                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                                    am.abandonAudioFocus(focusListener);
                                }

                                @Override
                                public void onError(String utteranceId) {

                                }
                            });
                        }
                    }
                }
        );
        super.onCreate();
    }

    /**
     * Removes the overlay only when showFloatingView set windowManager, then stops location
     * updates and shuts down speech.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingView != null && windowManager !=null)
            windowManager.removeView(mFloatingView);


        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }

        if(tts != null){
            tts.shutdown();
        }
    }

    /**
     * Promotes the service to the foreground with an ongoing, minimum-priority notification that
     * opens FragmentActivityBase.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String channelId;
        // From O onward a notification needs a channel; creating one with an id that already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized (this) {
                NotificationManager mNotificationManager
                        = (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);
                NotificationChannel mNotificationChannel =
                        new NotificationChannel("ezETC channel",
                                "ezETC camera",
                                NotificationManager.IMPORTANCE_LOW);
                mNotificationChannel.enableLights(true);
                mNotificationChannel.setLightColor(Color.BLUE);
                // stopSelf is requested when no notification manager is available.
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mNotificationChannel);
                }else
                    stopSelf();
                channelId = "ezETC channel";
            }

        } else {
            // If earlier version channel ID is not used
            channelId = getString(R.string.default_floatingview_channel_id);
        }
        // Before O the builder ignores the channel, and the id comes from a string resource.
        NotificationCompat.Builder dd = new NotificationCompat.Builder(this, channelId);
        // FLAG_IMMUTABLE exists from M onward, so it is added only there.
        Notification notification = dd
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(
                        getString(R.string.ez_background_title))
                .setContentText(
                        getString(R.string.ez_background_content))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                PendingIntent.getActivity(this, 0,
                                        new Intent(this,
                                                FragmentActivityBase.class),
                                        PendingIntent.FLAG_UPDATE_CURRENT |
                                                PendingIntent.FLAG_IMMUTABLE):
                                PendingIntent.getActivity(this, 0,
                                new Intent(this,
                                        FragmentActivityBase.class),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .build();
        startForeground(6653145, notification);
        // START_REDELIVER_INTENT has the system recreate the service after it is killed and
        // deliver the last intent again.
        return START_REDELIVER_INTENT;
    }
}
