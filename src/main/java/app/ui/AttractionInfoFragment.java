/*
 * A fragment that shows one attraction from its serialized `AttractionData.Attraction` argument:
 * either a YouTube player or a still image fetched on a background `FrameGrabber` thread, plus
 * address, intro, weather, article links and map and navigation actions. `onCreate` reads the
 * arguments, `onCreateView` binds views and starts the video or image loading, and `onStart`
 * starts a weather thread when the network is up. For image spots the screenshot button either
 * captures at once or starts a countdown set through a `DurationPickerDialog`, whose confirm and
 * cancel clicks come back into `onClick`. `saveScreenshot` copies the content view, stamps a
 * weather, date, name and logo overlay through `renderShareImage`, and writes a JPEG to the public
 * Pictures folder. `onDestroy` stops the loader thread, which is restarted whenever the view is
 * recreated.
 */
package app.ui;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.AttractionActivity;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.utility.Utility;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.data.AttractionData;
import app.data.WeatherForecast;
import app.dialog.AlertDialogFragment;
import app.dialog.DurationPickerDialog;
import app.etc.sync.EventLogger;
import app.etc.sync.FrameGrabber;
import app.common.text.builder.StringBuilderUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttractionInfoFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Base for the gallery request code: the pick intent is started with `INITIAL_VALUE + 200`
     * (200), and `onActivityResult` matches the same sum.
     */
    public final static int INITIAL_VALUE = 0;
    public TextView weatherName, weatherWx, weatherTemp, timeText, timeSecondsText, contentText, addressText, precipitationText;
    public ImageView weatherIcon, photoView, screenshotButton, picButton, magnifyIcon;
    public Button exploreButton;
    public YouTubePlayerView videoPlayer;
    public LinearLayout timeLayout, blogContainer;
    public ConstraintLayout goMapLayout, blogLayout;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public Context context;

    /**
     * `screenshotEnabled` turns true only on the image path in `onCreateView`, so video spots show
     * a "not supported" dialog instead. `countdownRunning` is set when a countdown timer starts
     * and blocks a second timer from being started by further taps.
     */
    public boolean screenshotEnabled = false, countdownRunning = false;
    /**
     * Countdown length in seconds taken from the picker on confirm; 0 means the screenshot is
     * taken as soon as the button is tapped.
     */
    public int delaySeconds = 0;
    /**
     * Display density read in `onCreateView`; `renderShareImage` scales its overlay to 0.6 when
     * this is below 3.0.
     */
    public float density = 0;

    public String trimmedIntro = null, trimmedNote = null;
    /**
     * Read by `onStart` to skip starting another weather thread, and by `renderShareImage`
     * together with `weather` to decide whether weather is drawn.
     */
    public boolean weatherLoaded = false;
    public WeatherForecast weather = null;
    public AttractionData.Attraction attraction = null;
    /**
     * The image loader and its thread are replaced as a pair; the old one is stopped by clearing
     * `running` and interrupting the thread, both in `onCreateView` and in `onDestroy`.
     */
    public Thread loaderThread;
    public FrameGrabber imageLoader;
    /**
     * Holds the most recent shutter sound; it is released before a new one is created.
     */
    public MediaPlayer shutterPlayer = null;
    /**
     * Non-null only while the duration picker is open; the confirm and cancel branches of
     * `onClick` use it and then clear it.
     */
    public DurationPickerDialog timePickerDialog = null;

    /**
     * Tracks whether the panel is up so that `slidePanel` only acts when asked for the other
     * state.
     */
    public boolean panelVisible = true;
    public View moreLayout;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public Handler handler;
    public boolean isNavigating = false;
    /**
     * Read from the "bMapInter" argument; when true the go-to-map row is hidden.
     */
    public boolean mapInterstitial = false;


    /**
     * Stores the attraction under "CameraData", the key `onCreate` reads back. "bMapInter" is not
     * set here, so fragments built this way get `false` for `mapInterstitial`.
     */
    public static AttractionInfoFragment newInstance(AttractionData.Attraction _oCamdata) {

        Bundle args = new Bundle();
        args.putSerializable("CameraData", _oCamdata);

        AttractionInfoFragment fragment = new AttractionInfoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Kept so later code can inflate article rows, build the `FrameGrabber` and log events
        // without asking the fragment for its context again.
        this.context = context;
        super.onAttach(context);
    }

    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // The cast assumes the serializable stored under "CameraData" is an attraction; a
            // bundle without it leaves `attraction` null, and `onCreateView` then returns a bare
            // layout.
            attraction = (AttractionData.Attraction) data.getSerializable("CameraData");
            mapInterstitial = data.getBoolean("bMapInter", false);
        }

        this.shutterPlayer = null;

        if (getActivity() != null) {
            // The cast requires the hosting application class to be `App` to send the screen view.
            Application application = getActivity().getApplication();
            ((App) application).sendScreenView("Live Spots");
        }
        handler = new Handler(Looper.getMainLooper());
    }

    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        // Without this the fragment's `onCreateOptionsMenu` would not be called, and the share
        // item would never appear.
        setHasOptionsMenu(true);
        View v = _inflater.inflate(R.layout.fm_hw_attractions_info, _container, false);

        Resources resources = this.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;

        progressBar = v.findViewById(R.id.attraction_info_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        magnifyIcon = v.findViewById(R.id.attraction_info_magnify_iv);

        weatherIcon = v.findViewById(R.id.attraction_info_iv);
        weatherIcon = v.findViewById(R.id.attraction_info_weather_iv);
        weatherWx = v.findViewById(R.id.attraction_info_weather_wx);
        weatherTemp = v.findViewById(R.id.attraction_info_weather_t);
        precipitationText = v.findViewById(R.id.attraction_info_weather_pop);
        weatherName = v.findViewById(R.id.attraction_info_weather_name);
        photoView = v.findViewById(R.id.attraction_info_imageView);
        videoPlayer = v.findViewById(R.id.attraction_info_playvideo);
        addressText = v.findViewById(R.id.attraction_info_address_tv);

        exploreButton = v.findViewById(R.id.attraction_info_explone_btn);
        screenshotButton = v.findViewById(R.id.attraction_info_screenshot_iv);
        picButton = v.findViewById(R.id.attraction_info_pic_iv);
        timeLayout = v.findViewById(R.id.attraction_info_time_ll);
        timeText = v.findViewById(R.id.attraction_info_time_tv);
        timeSecondsText = v.findViewById(R.id.attraction_info_time_sec_tv);

        contentText = v.findViewById(R.id.attraction_info_content);
        goMapLayout = v.findViewById(R.id.attraction_info_go_map_cl);
        RelativeLayout screenshotLayout = v.findViewById(R.id.attraction_info_screenshot_ll);

        blogLayout = v.findViewById(R.id.attraction_info_blog_cl);
        blogContainer = v.findViewById(R.id.attraction_info_blog_content_ll);
        moreLayout = v.findViewById(R.id.attraction_info_more_ll);

        scrollView = v.findViewById(R.id.attraction_info_scroll_ll);
        // Both scroll listeners receive this fragment so they can reach its views and state.
        scrollView.setOnScrollChangeListener(new ScrollStateListener(this));
        scrollView.setOnTouchListener(new ScrollTouchListener(this));

        // This fragment is the click target for the buttons, the time row, the map row and, later,
        // each article row; `onClick` tells them apart by view id.
        picButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        photoView.setOnTouchListener(this);
        exploreButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        goMapLayout.setOnClickListener(this);

        // Listeners are already attached, but with no attraction none of the content is filled in
        // or loaded.
        if (attraction == null) {
            return v;
        }

        setTitle(attraction.spot);

        weatherName.setText(attraction.spotName);
        addressText.setText(attraction.address);
        // The intro text marks line breaks with the two characters "/n", which are turned into
        // real newlines here.
        contentText.setText(attraction.intro.replace("/n", "\n"));
        // A coordinate of exactly 0 is treated as missing; `onClick` checks the same condition
        // again before navigating.
        if ((attraction.getLatitude() == 0) || (attraction.getLongitude() == 0)) {
            exploreButton.setVisibility(View.INVISIBLE);
        }

        // The type is compared without case, so "YouTube" or "YOUTUBE" also take the video path;
        // any other type loads an image from `attraction.url`.
        if (attraction.type.compareToIgnoreCase("youtube") == 0) {
            magnifyIcon.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            photoView.setVisibility(View.INVISIBLE);
            videoPlayer.setVisibility(View.VISIBLE);
            screenshotButton.setImageResource(R.drawable.btn_photo_off);

            // Registering the player as a lifecycle observer lets it follow the fragment's
            // lifecycle without manual pause and release calls.
            getLifecycle().addObserver(videoPlayer);
            videoPlayer.addYouTubePlayerListener(
                    new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                            // For video spots `channelId` holds the video id, and playback starts
                            // at second 0.
                            youTubePlayer.loadVideo(attraction.channelId, 0);
                        }
                    }
            );
            videoPlayer.addFullScreenListener(
                    new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener() {
                        @Override
                        public void onYouTubePlayerEnterFullScreen() {
                            // Going full screen opens `AttractionActivity` with the name, video id
                            // and type instead of enlarging the player in place.
                            Intent videoIntent = new Intent();
                            Bundle data = new Bundle();
                            data.putString("Name", attraction.spotName);
                            data.putString("VideoID", attraction.channelId);
                            data.putString("Type", attraction.type);
                            data.putBoolean("ShowPic", false);
                            videoIntent.putExtras(data);
                            videoIntent.setClass(getContext(), AttractionActivity.class);
                            startActivity(videoIntent);
                        }

                        @Override
                        public void onYouTubePlayerExitFullScreen() {

                        }
                    }
            );
        } else {
            magnifyIcon.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.INVISIBLE);
            screenshotButton.setImageResource(R.drawable.btn_photo_on);

            // Screenshots are allowed only here, because only the image path draws the content
            // that `saveScreenshot` captures.
            screenshotEnabled = true;
            // A loader from an earlier view creation is told to stop and interrupted first, so two
            // threads never feed images into the same fragment.
            if (imageLoader != null) {
                imageLoader.running = false;
            }
            if (loaderThread != null && loaderThread.isAlive()) {
                loaderThread.interrupt();
            }
            // The callback receives this fragment so that loaded bitmaps can be delivered back to
            // its views.
            imageLoader = new FrameGrabber(context, attraction.url, new BitmapLoadCallback(this));
            loaderThread = new Thread(imageLoader);
            if (!loaderThread.isAlive()) {
                loaderThread.start();
            }
        }

        // When opened as a map interstitial, the link back to the map is hidden.
        if (mapInterstitial) {
            goMapLayout.setVisibility(View.GONE);
        }

        // A `liveCamera` value of "1" grays out the go-to-map row and disables its clicks.
        if (attraction.liveCamera.compareToIgnoreCase("1") == 0) {
            goMapLayout.setBackgroundResource(R.drawable.bg_attraction_go_map_gray);
            goMapLayout.setEnabled(false);
        }

        // Existing rows are cleared first, so rebuilding the view does not append a second copy of
        // each article.
        blogContainer.removeAllViews();
        List<AttractionData.Article> articles = attraction.articles;
        // With no articles the blog section is hidden and the "more" section is shown; otherwise
        // one row is inflated per article.
        if (articles.size() == 0) {
            blogLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < articles.size(); ++i) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.fm_attraction_info_blog_item, blogContainer, false);
                ImageView imageView = view.findViewById(R.id.attraction_info_blog_item_img);
                TextView textView = view.findViewById(R.id.attraction_info_blog_item_text);
                textView.setText(articles.get(i).title);
                // Each thumbnail is center-cropped to fill its view and then given rounded corners
                // with a 15 px radius.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)
                );
                com.bumptech.glide.Glide.with(this.getActivity()).load(articles.get(i).imageUrl).apply(options).into(imageView);
                // The article index is stored as the row's tag; the default branch of `onClick`
                // reads it back to pick the URL.
                view.setTag(i);
                view.setOnClickListener(this);
                blogContainer.addView(view);
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing `running` lets the loader end its loop, and the interrupt wakes it if it is
        // blocked; the thread reference is dropped only when it was still alive.
        if (imageLoader != null) {
            imageLoader.running = false;
        }
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();
            loaderThread = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu _menu, MenuInflater _inflater) {
        // Items already in the menu are cleared first, so only this fragment's menu is shown.
        _menu.clear();
        _inflater.inflate(R.menu.fm_attraction_info, _menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        // The share text is built from a format string plus the spot name, or an empty name when
        // there is no attraction, and offered through a chooser with no title.
        if (_item.getItemId() == R.id.share) {
            String name = "";
            if (attraction != null) {
                name = attraction.spotName;
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.attserachinfo_share_text), name));
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, null));
            return true;
        }

        // Any other item returns false so the activity or other fragments can handle it.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (attraction != null) {
            // Trimmed city and section strings are kept in fields each time the fragment starts.
            trimmedIntro = attraction.city.trim();
            trimmedNote = attraction.section.trim();

            boolean premise = true;
            // When offline, a dialog is shown and the weather thread is not started; it will be
            // tried again on the next `onStart`.
            if (!Utility.IsNetworkAvailable(getContext())) {
                AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
                premise = false;
            }

            if (premise && !weatherLoaded) {
                new Thread(new WeatherLoader(this)).start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view event is logged on every resume, not only on first display.
        EventLogger
                .getInstance(this.requireContext())
                .logScreenView("LiveAttractionDetailPage");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attraction_info_screenshot_iv:
                // Video spots never set `screenshotEnabled`, so they stop here with a dialog.
                if (!this.screenshotEnabled) {
                    AlertDialogFragment.Show(getFragmentManager(), R.string.attserachinfo_not_support_spot);
                    break;
                }
                // A result of 0 means the permission is granted; any other value shows an
                // explanation dialog first and requests the permission only if the user taps the
                // positive button.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    AlertDialogFragment.Show(getFragmentManager(),
                            getString(R.string.file_permission_title),
                            getString(R.string.file_permission_content),
                            new AlertDialogFragment.AlertDialogListener() {
                                @Override
                                public void onButtonClicked(boolean isPositiveButton) {
                                    if (!isPositiveButton) {
                                        return;
                                    }
                                    // The permission is requested with request code 0; the
                                    // screenshot is not retried here, so the user has to tap again
                                    // after granting.
                                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                                }
                                @Override
                                public String getButtonText(boolean isPositiveButton) {
                                    // Returns fixed labels for the positive and negative buttons.
                                    return isPositiveButton ? "同意" : "取消";
                                }
                            });

                    break;
                }
                // While a countdown is running, further taps do nothing.
                if (!this.countdownRunning) {
                    if (this.delaySeconds == 0) {
                        this.playShutterSound();
                        this.saveScreenshot();
                    } else {
                        this.timeSecondsText.setVisibility(View.VISIBLE);
                        this.countdownRunning = true;
                        // For example, a 5-second delay gives a 5000 ms timer ticking every 1000
                        // ms; the timer receives this fragment so it can update the seconds text
                        // and trigger the capture.
                        new CountdownTickTimer(this, this.delaySeconds * 1000, 1000L).start();
                    }
                }
                break;
            case R.id.attraction_info_time_ll:
                // The picker opens on the current delay, and its buttons report back to this
                // `onClick` through `clickListener`.
                this.timePickerDialog = new DurationPickerDialog(this.getContext(), this.delaySeconds);
                this.timePickerDialog.clickListener = this;
                this.timePickerDialog.show();
                break;
            case R.id.attraction_info_pic_iv:
                Intent intent = new Intent("android.intent.action.PICK",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, INITIAL_VALUE + 200);
                break;
            case R.id.attraction_info_go_map_cl:
                // Opens the parking map at this attraction's name and coordinates.
                FM_Map.Instance(0, this.attraction.spotName, this.attraction.getLatitude(), this.attraction.getLongitude(), true).actionActivity(context);
                break;
            case R.id.attraction_info_explone_btn:
                if (this.attraction == null) {
                    break;
                }
                // The button is hidden for zero coordinates, but this check still stops navigation
                // if the click arrives anyway.
                if ((this.attraction.getLatitude() == 0.0) || (this.attraction.getLongitude() == 0.0)) {
                    break;
                }
                EventLogger
                        .getInstance(context)
                        .logTypeEvent("ez_app_liveattraction_navigation", "導航");

                // `Locale.US` keeps a dot as the decimal separator. With latitude 25.0 and
                // longitude 121.5 the URI becomes
                // "geo:25.000000,121.500000?q=25.000000,121.500000(name)", because `%f` prints six
                // decimals.
                Uri gmmIntentUri = Uri.parse(
                        String.format(
                                Locale.US,
                                "geo:%f,%f?q=%f,%f(%s)",
                                this.attraction.getLatitude(),
                                this.attraction.getLongitude(),
                                this.attraction.getLatitude(),
                                this.attraction.getLongitude(),
                                this.attraction.spotName
                        )
                );

                Intent mapIntent = new Intent(
                        Intent.ACTION_VIEW,
                        gmmIntentUri
                );
                // The intent is limited to the Google Maps package; when it is not installed,
                // `ActivityNotFoundException` is caught and nothing happens.
                mapIntent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    // No maps app installed to handle navigation.
                }
                break;
            case R.id.dialog_picker_confirm_tv:
                if (this.timePickerDialog == null) {
                    break;
                }
                // Confirm copies the picker's `selectedMinutes` into the delay and shows its
                // duration text, then falls through to the cancel branch to dismiss the dialog.
                this.delaySeconds = this.timePickerDialog.selectedMinutes;
                this.timeText.setText(this.timePickerDialog.selectedDuration);
                 //no break;
            case R.id.dialog_picker_cancel_tv:
                // Both confirm and cancel end here: the dialog is dismissed and the field is
                // cleared, so a later confirm without a dialog is ignored.
                if (this.timePickerDialog == null) {
                    break;
                }
                this.timePickerDialog.dismiss();
                this.timePickerDialog = null;
                break;
            default:
                // Any other click is treated as an article row, whose integer tag was set in
                // `onCreateView`; the article URL opens in a `WebPageFragment` titled with the
                // spot name.
                int articleIndex = (int)view.getTag();
                String articleUrl = this.attraction.articles.get(articleIndex).url;
                String attractionName = this.attraction.spotName;
                WebPageFragment webPageFragment = new WebPageFragment();
                //資料暫存
                Bundle bundle = new Bundle();
                bundle.putString("URL", articleUrl);
                bundle.putString("Title", attractionName);
                webPageFragment.setArguments(bundle);
                webPageFragment.actionActivity(context);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the photo opens `AttractionActivity` with the spot's name, image URL and type.
        if (view.getId() == R.id.attraction_info_imageView) {
            Intent imgIntent = new Intent();
            Bundle data = new Bundle();
            data.putString("Name", this.attraction.spotName);
            data.putString("URL", this.attraction.url);
            data.putString("Type", this.attraction.type);
            data.putBoolean("ShowPic", false);
            imgIntent.putExtras(data);
            imgIntent.setClass(getContext(), AttractionActivity.class);
            startActivity(imgIntent);
        }
        // Returns false so the touch is not consumed and other handling on the view still runs.
        return false;
    }

    /**
     * Captures the attraction content view, draws the overlay, saves it as a JPEG, shows it on the
     * picture button and asks the media scanner to index it.
     */
    public final void saveScreenshot() {
        Date now = new Date();
        // The timestamp pattern uses hyphens and an underscore so it can be used in a file name,
        // such as "ezETC" followed by the stamp and ".jpg".
        CharSequence stamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);
        try {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String fileName = "/ezETC" + stamp + ".jpg";
            View rootView = this.getActivity().getWindow().getDecorView().getRootView();
            // The view is looked up in the activity's whole window by
            // `R.id.attraction_info_webview`, not in this fragment's own layout.
            View attractionContentView = rootView.findViewById(R.id.attraction_info_webview);
            attractionContentView.setDrawingCacheEnabled(true);
            // The drawing cache is copied before the cache is disabled again, because the cached
            // bitmap belongs to the view.
            Bitmap bitmap = Bitmap.createBitmap(attractionContentView.getDrawingCache());
            // If `renderShareImage` runs out of memory it returns null, and the `compress` call
            // below then throws; the exception is logged by the catch at the end.
            bitmap = renderShareImage(bitmap);
            attractionContentView.setDrawingCacheEnabled(false);
            File file2 = new File(file, fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            this.picButton.setImageBitmap(bitmap);
            // The scan broadcast tells the media scanner about the new file so it shows up in
            // gallery apps.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(file2));
            this.getActivity().sendBroadcast(intent);
            Toast.makeText(this.getActivity(), this.getString(R.string.attserachinfo_save_done), Toast.LENGTH_SHORT).show();
        } catch (Exception err) {
            err.printStackTrace();
        } catch (Throwable err2) {
            err2.printStackTrace();
        }
    }

    public final void playShutterSound() {
        // A previous player is released before a new one is created, so repeated shots do not pile
        // up players.
        if (this.shutterPlayer != null) {
            this.shutterPlayer.release();
        }
        this.shutterPlayer = MediaPlayer.create(this.getActivity(), R.raw.attraction_camera);
        // Each player releases itself when the sound finishes playing.
        this.shutterPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
             public void onCompletion(MediaPlayer mPlayer) {
                 mPlayer.release();
             }
        });

        this.shutterPlayer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the gallery pick (request code 200) that carry data are handled; other
        // results go straight to `super`.
        if (requestCode == (INITIAL_VALUE + 200) && data != null) {
            Uri selectedImage = data.getData(); //獲取照片的路徑

            ContentResolver contentResolver = getActivity().getContentResolver();
            try {
                // The image is decoded from the picked URI, so a URI that cannot be opened ends in
                // the `FileNotFoundException` catch.
                Bitmap bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(selectedImage)); //獲取照片

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // The returned intent, which already holds the picked image's URI, is reused: it
                // gets `ShowPic` set to true and is sent to `AttractionActivity`.
                data.putExtra("ShowPic", true);
                data.setClass(getContext(), AttractionActivity.class);
                startActivity(data);
            } catch (FileNotFoundException err) {
                err.printStackTrace();
            } catch (RuntimeException err) {
                err.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds slide and scale animations that start 300 px below their final position, and when
     * showing the panel posts the slide set to run after 350 ms.
     */
    public static void slidePanel(AttractionInfoFragment screen, boolean isUp) {
        Animation slide = new TranslateAnimation(0, 0, 300, 0);
        slide.setInterpolator(new OvershootInterpolator());
        slide.setDuration(250);

        Animation fadeIn = new TranslateAnimation(0, 0, 300, 0);
        fadeIn.setDuration(250);

        Animation fadeOut = new TranslateAnimation(0, 0, 0, 300);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);

        Animation scale = new ScaleAnimation(0.5f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        scale.setDuration(500);
        scale.setInterpolator(new OvershootInterpolator());

        AnimationSet fadeOutSet = new AnimationSet(false);
        fadeOutSet.addAnimation(fadeOut);
        AnimationSet fadeInSet = new AnimationSet(false);
        fadeInSet.addAnimation(fadeIn);
        AnimationSet slideSet = new AnimationSet(false);
        slideSet.addAnimation(slide);

        // Nothing happens unless the requested state differs from `panelVisible`; showing the
        // panel also hides the screenshot button.
        if (isUp != screen.panelVisible) {
            if (isUp) {
                screen.panelVisible = true;
                screen.screenshotButton.setVisibility(View.INVISIBLE);
                // `new Handler()` uses the looper of the calling thread, so this must be called on
                // a thread that has one, such as the UI thread.
                new Handler().postDelayed(new ShowAnimationRunnable(screen, slideSet), 350);
            } else {
                screen.panelVisible = false;
            }
        }
    }

    /**
     * Reads the stream line by line until end of stream and closes the input when done; `readLine`
     * drops the line terminators, and each line is combined with the text so far through
     * `StringBuilderUtil.append`.
     */
    public static String readStream(AttractionInfoFragment screen, InputStream input) throws IOException {
        BufferedReader stream = new BufferedReader(new InputStreamReader(input));
        String responseBody = "";
        while(true) {
            String line = stream.readLine();
            if (line == null) {
                break;
            }
            responseBody = StringBuilderUtil.append(responseBody, line);
        }
        input.close();
        return responseBody;
    }

    // Special handling for unicode characters
    public static StringBuffer unescapeUnicode(AttractionInfoFragment screen, String input) {
        String patternStr = "\\\\u(\\p{XDigit}{4})";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(input);
        StringBuffer ch = new StringBuffer(input.length());
        while (matcher.find()) {
            String group = matcher.group(1);
            // Each hex code becomes one `char`, and `quoteReplacement` stops a resulting "$" or
            // backslash from being read as a group reference.
            matcher.appendReplacement(ch, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(group, 16))));
        }
        // Copies the text after the last match, so input with no escapes comes back unchanged.
        matcher.appendTail(ch);
        return ch;
    }

    /**
     * Draws onto the given bitmap: a dark box with the optional weather icon, weather text,
     * divider and temperature, then the date and spot name, and a logo near the lower right. On
     * `OutOfMemoryError` it returns null instead of the bitmap.
     */
    public final Bitmap renderShareImage(Bitmap bitmap) {
        try {
            String weatherWxText = "", weatherTempText = "";
            // Weather text and temperature are filled in only when a forecast is present and
            // `weatherLoaded` is false; otherwise both stay empty and the layout below uses its
            // no-weather positions.
            if (!this.weatherLoaded && this.weather != null) {
                weatherWxText = this.weather.firstWeatherText;
                weatherTempText = this.weather.firstTemperature + "℃";
            }
            String dateText = this.attraction.spotName;
            Date date = new Date();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            String dataText = simpleDate.format(date);
            // At density 3.0 and above the overlay is drawn at full size; below that every offset
            // and size is multiplied by 0.6.
            double sizeRate = 1;
            if (density < 3.0) {
                sizeRate = 0.6;
            }
            Canvas canvas = new Canvas(bitmap);
            int maxStringLength = 8;
            // With a 4-character weather text at scale 0.6: charSize = (4*25+70)*0.6 = 102 and
            // strHeight = 15.
            int charSize = (int) ((double) (weatherWxText.length() * 25 + 30 + 40) * sizeRate);
            int strHeight = (int) (25 * sizeRate);
            int backgroundWidth;
            if (dateText.length() > maxStringLength) {
                // With a 10-character name (more than 8) and the numbers above: 10*15 + (102+42) +
                // 18 = 312 px wide. Shorter names get the width for 8 characters.
                backgroundWidth = dateText.length() * strHeight + (charSize + 2 + 40) + (int) (30 * sizeRate);
            } else {
                backgroundWidth = strHeight * maxStringLength + (charSize + 2 + 40) + (int) (30 * sizeRate);
            }
            // Bottom of the background box: 120 px at full scale, or 190 px when weather is drawn.
            float revisorRect = (float) (120.0 * sizeRate);
            if (!this.weatherLoaded && this.weather != null) {
                revisorRect = (float) (190.0 * sizeRate);
            }
            Paint paint = new Paint();
            Paint.FontMetrics metrics = new Paint.FontMetrics();
            paint.setColor(this.getResources().getColor(R.color.colorBlackFour));
            paint.getFontMetrics(metrics);

            // The box starts 20 px from the top at full scale (12 px at 0.6) and spans from x = 0
            // to `backgroundWidth`.
            float backgroundTop = (int) (sizeRate * 20.0);
            canvas.drawRect(0, backgroundTop, backgroundWidth, revisorRect, paint);
            // Weather text longer than 4 characters moves the icon to 45 px from the left instead
            // of 15 px, before scaling.
            int iconOffset = weatherWxText.length() > 4 ? 45 : 15;
            int iconLeft = (int) ((double) iconOffset * sizeRate);
            if (!this.weatherLoaded && this.weather != null) {
                // An icon resource of -1 means there is no icon; otherwise it is scaled to a 130
                // px square and drawn at the top of the box.
                if (this.weather.weatherIconRes != -1) {
                    Paint rootPaint = new Paint();
                    Bitmap rootIcon = BitmapFactory.decodeResource(getContext().getResources(), this.weather.weatherIconRes).copy(Bitmap.Config.ARGB_8888, true);
                    int rootIconSize = (int) (130 * sizeRate);
                    canvas.drawBitmap(Bitmap.createScaledBitmap(rootIcon, rootIconSize, rootIconSize, false), iconLeft, backgroundTop, rootPaint);
                }
            }

            Paint wxPaint = new Paint();
            wxPaint.setStyle(Paint.Style.FILL);
            wxPaint.setColor(this.getResources().getColor(R.color.white));
            wxPaint.setTextSize(strHeight);
            wxPaint.setTextAlign(Paint.Align.LEFT);
            wxPaint.setAntiAlias(true);
            wxPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // The weather text is drawn with its baseline at y = 170 px, below the icon, before
            // scaling.
            canvas.drawText(weatherWxText, (int) (30 * sizeRate), (int) (170 * sizeRate), wxPaint);

            if (!this.weatherLoaded && this.weather != null) {
                Paint rectBPaint = new Paint();
                Paint.FontMetrics metricsB = new Paint.FontMetrics();
                rectBPaint.setColor(this.getResources().getColor(R.color.white));
                rectBPaint.getFontMetrics(metricsB);
                // A 2 px wide white divider at x = charSize, from y = 60 to 160 px at full scale,
                // separates the icon column from the text column.
                canvas.drawRect(charSize, (int) (sizeRate * 60.0), charSize + 2, (int) (sizeRate * 160.0), rectBPaint);
            }

            // Temp
            Paint rectTempPaint = new Paint();
            rectTempPaint.setStyle(Paint.Style.FILL);
            rectTempPaint.setColor(this.getResources().getColor(R.color.white));
            rectTempPaint.setTextSize((int) (sizeRate * 60.0));
            rectTempPaint.setTextAlign(Paint.Align.LEFT);
            rectTempPaint.setAntiAlias(true);
            rectTempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // The temperature, and with weather also the date and name, start 42 px to the right
            // of the divider's left edge.
            float textLeft = charSize + 2 + 40;
            canvas.drawText(weatherTempText, textLeft, (int) (90.0 * sizeRate), rectTempPaint);

            // Without weather the date and name start at the unscaled left margin
            float dateLeft = 30;
            double revisor = 100;
            if (!this.weatherLoaded && this.weather != null) {
                revisor = 130;
                dateLeft = textLeft;
            }

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(this.getResources().getColor(R.color.white));
            textPaint.setTextSize(strHeight);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // The date's baseline is at 100 px without weather or 130 px with it, before scaling.
            canvas.drawText(dataText, dateLeft, (int) (revisor * sizeRate), textPaint);

            // The spot name sits above the date (60 px) without weather, and below the date and
            // temperature (170 px) with weather.
            float nameLeft = 30;
            revisor = 60;
            if (!this.weatherLoaded && this.weather != null) {
                revisor = 170;
                nameLeft = textLeft;
            }

            Paint mountainPaint = new Paint();
            mountainPaint.setStyle(Paint.Style.FILL);
            mountainPaint.setColor(this.getResources().getColor(R.color.white));
            mountainPaint.setTextSize(strHeight);
            mountainPaint.setTextAlign(Paint.Align.LEFT);
            mountainPaint.setAntiAlias(true);
            mountainPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawText(dateText, nameLeft, (int) (revisor * sizeRate), mountainPaint);

            // The logo's top-left corner is placed at four fifths of the width and five sixths of
            // the height, so a wide logo can run past the right edge.
            int maxX = canvas.getWidth() * 4 / 5;
            int maxY = canvas.getHeight() * 5 / 6;
            Paint logoPaint = new Paint();

            Bitmap iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_screenshot_logo).copy(Bitmap.Config.ARGB_8888, true);
            int rootIconSize = (int) (180 * sizeRate);
            // The logo keeps its aspect ratio: for a 360x120 icon, 120*180/360 = 60, times 0.6
            // gives a height of 36 next to a width of 108.
            canvas.drawBitmap(Bitmap.createScaledBitmap(iconBitmap, rootIconSize, (int) (iconBitmap.getHeight() * 180 / iconBitmap.getWidth() * sizeRate), false), maxX, maxY, logoPaint);
        } catch (OutOfMemoryError error) {
            // Running out of memory drops the image, and callers get null instead of a partly
            // drawn bitmap.
            bitmap = null;
        }
        return bitmap;
    }
}
