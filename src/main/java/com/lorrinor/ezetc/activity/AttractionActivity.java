/*
 * Shows one attraction full screen, either as a YouTube video under a weather, date and name
 * panel, or as an image loaded into a WebView that can be captured to a JPEG. The launching
 * intent's extras choose the mode, and the intent's data Uri is shown instead when "ShowPic" is
 * set. A gallery pick can also cover the WebView for a while. The showPic and hasPickedImage flags
 * decide whether back closes the screen or just returns to the WebView. A capture runs
 * saveScreenshot, which calls drawInfoOverlay, either at once or after a countdown of
 * pickedSeconds, and countingDown blocks a second capture while a countdown runs.
 */
package com.lorrinor.ezetc.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.data.WeatherForecast;
import app.dialog.AlertDialogFragment;
import app.dialog.DurationPickerDialog;
import app.listeners.AttractionWebClient;
import app.listeners.CountdownLabelTimer;
import app.listeners.NetworkRetryTimer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

import com.lorrinor.ezetc.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One onClick serves both this activity's buttons and the duration picker's cancel and confirm
 * views, because the picker is given this activity as its click listener.
 */
public class AttractionActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView backButton;
    public ImageView screenshotButton;
    public ImageView picButton;
    public ImageView showPicView;
    public WebView webView;
    public ConstraintLayout functionLayout;
    public TextView timeText;
    public TextView spinnerText;
    public LinearLayout timeLayout;
    /**
     * Delay before a capture; 0 captures at once on the screenshot click. Only the picker's
     * confirm case changes it.
     */
    public int pickedSeconds = 0;
    /**
     * True while a gallery image covers the WebView; back then restores the WebView instead of
     * finishing.
     */
    public boolean hasPickedImage = false;
    /**
     * Copied from the "ShowPic" extra; when true the intent's data Uri is displayed and back
     * always finishes.
     */
    public boolean showPic = false;
    public String imageUrl;
    public String videoId;
    public String attractionName;
    public String attractionType;
    /**
     * Display density read in onCreate; drawInfoOverlay turns it into a scale of 1 or 1.5.
     */
    public float density = 0;
    public YouTubePlayerView playerView;
    public ConstraintLayout spotViewLayout;
    public ImageView weatherIcon;
    public TextView weatherText;
    public TextView temperatureText;
    public TextView dateText;
    public TextView nameText;
    public ImageView logoView;

    /**
     * Non-null only while the picker is open, so a confirm or cancel arriving after dismissal is
     * ignored.
     */
    public DurationPickerDialog timePickerDialog = null;

    /**
     * Holds whichever timer was started last, the NetworkRetryTimer or the capture
     * CountdownLabelTimer.
     */
    public CountDownTimer countDownTimer;
    public boolean timerStarted = false;
    /**
     * The timerStarted guard lets a given activity start at most one NetworkRetryTimer through
     * this method: 30 seconds with 1 second ticks.
     */
    public static void startCountdown(AttractionActivity activity) {
        if(!activity.timerStarted) {
            activity.timerStarted = true;
            activity.countDownTimer = new NetworkRetryTimer(activity, 30000L, 1000L).start();
        }
    }

    public boolean ready = true;
    /**
     * Set when a delayed capture starts; while true, screenshot clicks do nothing.
     */
    public boolean countingDown = false;
    public boolean paused = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is set before setContentView so the layout is inflated
        // without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_attractions);
        density = getResources().getDisplayMetrics().density;

        Bundle extras = getIntent().getExtras();
        // Read only when showPic is true, as the image to decode.
        Uri bundle = getIntent().getData();
        ContentResolver cr = this.getContentResolver();
        showPic = extras.getBoolean("ShowPic", false);
        attractionName = extras.getString("Name");
        // Type defaults to an empty string, so the isEmpty and compareToIgnoreCase calls below
        // always have a non-null value.
        attractionType = extras.getString("Type", "");
        videoId = extras.getString("VideoID");
        imageUrl = extras.getString("URL");


        backButton = findViewById(R.id.activity_attractions_back_iv);
        backButton.setOnClickListener(this);

        showPicView = findViewById(R.id.activity_attractions_show_pic_iv);
        functionLayout = findViewById(R.id.activity_attractions_function_ll);
        timeText = findViewById(R.id.activity_attractions_time_tv);
        timeLayout = findViewById(R.id.activity_attractions_time_ll);
        timeLayout.setOnClickListener(this);
        spinnerText = findViewById(R.id.activity_attractions_spinner_tv);
        picButton = findViewById(R.id.activity_attractions_pic_iv);
        picButton.setOnClickListener(this);
        screenshotButton = findViewById(R.id.activity_attractions_screenshot_iv);
        screenshotButton.setOnClickListener(this);
        playerView = findViewById(R.id.activity_attractions_yt);
        webView = findViewById(R.id.activity_attractions_wb);
        spotViewLayout = findViewById(R.id.activity_attractions_spot_view_cl);
        weatherIcon = findViewById(R.id.activity_attractions_weather_wx_iv);
        weatherText = findViewById(R.id.activity_attractions_weather_wx_tv);
        temperatureText = findViewById(R.id.activity_attractions_weather_t_tv);
        dateText = findViewById(R.id.activity_attractions_weather_date_tv);
        nameText = findViewById(R.id.activity_attractions_weather_name_tv);
        logoView = findViewById(R.id.activity_attractions_logo_iv);

        shutterPlayer = null;

        // With Type empty and ShowPic true, the type does not equal "youtube", so the WebView
        // branch runs with imageUrl; the showPic block further down then hides that WebView again.
        if(!attractionType.isEmpty() || showPic) {
            // Matches "youtube" in any letter case; any other non-empty type falls to the WebView
            // branch.
            if(attractionType.compareToIgnoreCase("youtube") == 0) {
                WeatherForecast weatherForecast = WeatherForecast.instance;
                spotViewLayout.setVisibility(View.VISIBLE);
                // A missing forecast hides the whole weather divider; the name, date and logo
                // still show.
                if(weatherForecast != null) {
                    weatherText.setVisibility(View.VISIBLE);
                    temperatureText.setVisibility(View.VISIBLE);
                    weatherText.setText(weatherForecast.firstWeatherText);
                    temperatureText.setText(WeatherForecast.instance.firstTemperature + "℃");
                    int resForView = WeatherForecast.instance.weatherIconRes;
                    // -1 means no icon; the icon view is then left with its layout visibility.
                    if(-1 != resForView) {
                        weatherIcon.setVisibility(View.VISIBLE);
                        weatherIcon.setImageResource(resForView);
                    }
                }
                else {
                    findViewById(R.id.activity_attractions_weather_div).setVisibility(View.GONE);
                }
                nameText.setText(attractionName);
                // Today's date as year/month/day joined by slashes.
                dateText.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(new Date()));
                logoView.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                // Registering the player view as a lifecycle observer ties it to this activity's
                // lifecycle; onDestroy also releases it.
                getLifecycle().addObserver(playerView);
                // The player starts full screen, and its exit-fullscreen listener finishes the
                // activity, so leaving full screen closes this screen.
                playerView.enterFullScreen();
                playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        String id = videoId;
                        // Without a video id the player becomes ready but nothing is loaded.
                        if(id == null)
                            return;
                        youTubePlayer.loadVideo(id, 0.0F);
                    }
                });
                playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                    @Override
                    public void onYouTubePlayerExitFullScreen() {
                        finish();
                    }

                    @Override
                    public void onYouTubePlayerEnterFullScreen() {
                    }
                });
            }
            else {
                playerView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The screenshot button gets a different icon in image mode.
                screenshotButton.setImageResource(R.drawable.btn_photo_on);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setUseWideViewPort(false);
                // Wide viewport and overview mode are off, so the 100% width and height in the
                // markup refer to the WebView itself.
                webView.getSettings().setLoadWithOverviewMode(false);
                // The URL is escaped so it cannot break out of the src attribute
                String data = "<html><body><img src=\"" + (imageUrl == null ? null : TextUtils.htmlEncode(imageUrl)) + "\" width=\"100%\" height=\"100%\"\"/></body></html>";
                // The page comes from an in-memory string with no base URL, so the img src must be
                // an absolute address.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                webView.setWebViewClient(new AttractionWebClient(this));
            }
        }

        if(showPic) {
            try {
                // If the Uri cannot be opened, the exception is logged and the view is still made
                // visible, only without a bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(bundle));
                showPicView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The WebView and function buttons are hidden here, so capture is not reachable in
            // this mode.
            showPicView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            functionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if(showPic) {
            finish();
        }
        else  {
            if(!hasPickedImage) {
                finish();
            }
            else {
                hasPickedImage = false;
                showPicView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used when the gallery pick starts; resultCode is not checked,
        // and a pick that returns no data is skipped.
        if(requestCode == 200) {
            if(data != null) {
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                    // The flag is set only after the stream opened, so a failed open leaves back
                    // behaving as before.
                    hasPickedImage = true;
                    showPicView.setImageBitmap(bitmap);
                    showPicView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // The function buttons stay hidden after back restores the WebView, since
                    // neither back path shows them again.
                    functionLayout.setVisibility(View.GONE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_attractions_back_iv:
                if(showPic) {
                    finish();
                }
                else {
                    if(!hasPickedImage) {
                        finish();
                    }
                    else {
                        hasPickedImage = false;
                        showPicView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.activity_attractions_pic_iv:
                // Opens the system picker over external image media; the result comes back through
                // onActivityResult with code 200.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 200);
                break;
            case R.id.activity_attractions_screenshot_iv:
                // Without write permission, the click only shows an explanation dialog; a positive
                // answer requests the permission, and the user must tap again to capture.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    AlertDialogFragment.Show(getSupportFragmentManager(), getString(R.string.file_permission_title),
                            getString(R.string.file_permission_content), new AlertDialogFragment.AlertDialogListener() {
                                @Override
                                public void onButtonClicked(boolean positive) {
                                    if(!positive)
                                        return;

                                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                }

                                @Override
                                public String getButtonText(boolean positive) {
                                    // The positive button reads "agree" and the negative reads
                                    // "cancel".
                                    if(positive)
                                        return "同意";
                                    else
                                        return "取消";
                                }
                            });
                    break;
                }

                if(countingDown)
                    break;
                // Zero plays the shutter and saves at once. Otherwise the label is shown and a
                // timer runs for pickedSeconds × 1000 ms with 1000 ms ticks, for example 5 seconds
                // gives 5000 ms and five ticks.
                if(pickedSeconds == 0) {
                    playShutterSound();
                    saveScreenshot();
                }
                else {
                    timeText.setVisibility(View.VISIBLE);
                    countingDown = true;
                    countDownTimer = new CountdownLabelTimer(this, pickedSeconds * 1000, 1000L).start();
                }
                break;
            case R.id.activity_attractions_time_ll:
                // The picker opens on the current delay, and its buttons report back into this
                // same onClick.
                timePickerDialog = new DurationPickerDialog(AttractionActivity.this, pickedSeconds);
                timePickerDialog.clickListener = AttractionActivity.this;
                timePickerDialog.show();
                break;
            case R.id.dialog_picker_cancel_tv:
                if(timePickerDialog != null) {
                    timePickerDialog.dismiss();
                    timePickerDialog = null;
                }
                break;
            case R.id.dialog_picker_confirm_tv:
                if(timePickerDialog == null)
                    return;
                // Copies the dialog's selectedMinutes into pickedSeconds and shows its
                // selectedDuration text on the spinner label.
                pickedSeconds = timePickerDialog.selectedMinutes;
                spinnerText.setText(timePickerDialog.selectedDuration);
                timePickerDialog.dismiss();
                timePickerDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player view is released after the activity's own teardown.
        playerView.release();
    }

    // Draws the weather, date and name panel and the app logo onto the screenshot
    public final Bitmap drawInfoOverlay(Bitmap image) {
        // Draws onto the given bitmap in place and returns that same bitmap, or null when memory
        // runs out.
        Paint paint;

        try {
            WeatherForecast weatherForecast = WeatherForecast.instance;
            // Without a forecast the weather text and temperature stay empty, so their drawText
            // calls draw nothing.
            String text = "";
            String number = "";
            float rectTop = 0, rectBottom = 0;
            if(weatherForecast != null) {
                text = weatherForecast.firstWeatherText;
                number = WeatherForecast.instance.firstTemperature + "℃";
            }
            String name = attractionName;
            String date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(new Date());

            // Below density 3.0 sizes are used as written; at 3.0 or more they grow by half.
            double densityAdjust = density < 3.0 ? 1 : 1.5;
            Canvas canvas = new Canvas(image);

            // Panel width trace at scale 1 with 2-character weather text and a short name:
            // 30+40+25×2=120 becomes dividerLeft, textLeft is 162, adding 42 gives 162, a name of
            // at most 8 characters adds 25×8=200 for 362, and the right margin makes 392.
            int rectWidth = (int)((30 + 40 + 25 * text.length()) * densityAdjust);
            int textSize = (int)(25 * densityAdjust);
            int dividerLeft = rectWidth;
            int textLeft = dividerLeft + 2 + 40;
            rectWidth += 2 + 40;
            // Names of 8 characters or fewer still reserve room for 8 characters, keeping a
            // minimum panel width.
            if(name.length() <= 8)
                rectWidth += textSize * 8;
            else
                rectWidth += textSize * name.length();
            rectWidth += (int)(30 * densityAdjust);
            rectTop = (int)(20 * densityAdjust);
            // The panel is taller with a forecast to fit the icon and weather text, 190 against
            // 120 before scaling.
            rectBottom = weatherForecast != null ? (float)(190 * densityAdjust) : (float)(120 * densityAdjust);

            paint = new Paint();
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            paint.setColor(getResources().getColor(R.color.colorBlackFour));
            paint.getFontMetrics(fontMetrics);
            canvas.drawRect(0, rectTop, rectWidth, rectBottom, paint);

            // The icon moves right when the weather text is longer than 4 characters. The compound
            // multiply truncates: 45 × 1.5 gives 67.
            int iconLeftEdge = text.length() > 4 ? 45 : 15;
            iconLeftEdge *= densityAdjust;
            if(weatherForecast != null) {
                paint = new Paint();
                int resForView = WeatherForecast.instance.weatherIconRes;
                if(-1 != resForView) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), resForView);
                    // The decoded icon is copied to a mutable ARGB_8888 bitmap, then scaled to a
                    // 130-unit square whose top sits on the panel top.
                    icon = icon.copy(Bitmap.Config.ARGB_8888, true);
                    canvas.drawBitmap(Bitmap.createScaledBitmap(icon,(int)(130 * densityAdjust), (int)(130 * densityAdjust), false), iconLeftEdge, rectTop, paint);
                }
            }

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawText(text, (int)(30 * densityAdjust), (int)(170 * densityAdjust), paint);

            if(weatherForecast != null) {
                paint = new Paint();
                Paint.FontMetrics dividerMetrics = new Paint.FontMetrics();
                paint.setColor(getResources().getColor(R.color.white));
                paint.getFontMetrics(dividerMetrics);
                // A 2-pixel-wide vertical white bar between the weather column and the text
                // column, from 60 to 160 scaled.
                canvas.drawRect(dividerLeft, (int)(60 * densityAdjust), dividerLeft + 2, (int)(160 * densityAdjust), paint);
            }

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setTextSize((int)(60 * densityAdjust));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The temperature is drawn large at textLeft with baseline 90 scaled; textLeft itself
            // is not scaled.
            canvas.drawText(number, textLeft, (int)(90 * densityAdjust), paint);

            // With a forecast, date and name sit right of the divider at baselines 130 and 170.
            // Without one, both start at x 30, and the name (baseline 60) sits above the date
            // (baseline 100).
            int rightEdge = textLeft;
            float baseline = 130;
            if(weatherForecast == null) {
                rightEdge = 30;
                baseline = 100;
            }
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawText(date, rightEdge, (int)(baseline * densityAdjust), paint);

            if(weatherForecast != null) {
                baseline = 170;
            }
            else {
                rightEdge = 30;
                baseline = 60;
            }
            paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawText(name, rightEdge, (int)(baseline * densityAdjust), paint);

            paint = new Paint();
            // The logo's top-left corner sits at five sixths of the canvas width and height, for
            // example (900, 1600) on a 1080×1920 capture.
            int leftBound = canvas.getWidth() * 5 / 6;
            int upBound = canvas.getHeight() * 5 / 6;
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_screenshot_logo);
            logo = logo.copy(Bitmap.Config.ARGB_8888, true);
            int logoWidth = (int)(180 * densityAdjust);
            // Height keeps the logo's aspect ratio for a width of 180 using integer division, and
            // both are then scaled. A 360×120 logo gives 60, drawn as 270×90 at scale 1.5.
            int logoHeight = 180 * logo.getHeight() / logo.getWidth();
            canvas.drawBitmap(Bitmap.createScaledBitmap(logo, logoWidth, (int)(logoHeight * densityAdjust), false), leftBound, upBound, paint);
            return image;
        }
        catch (OutOfMemoryError e) {
            // A null return makes the later compress call throw; saveScreenshot catches and logs
            // that, so no file and no toast result.
            return null;
        }
    }

    /**
     * Captures the WebView's drawing cache, stamps it, writes a JPEG into the public Pictures
     * directory, shows it on the gallery button and asks the media scanner to index it.
     */
    public final void saveScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The file name embeds Date's default toString text, so it contains spaces and colons.
            String path = "/ezETC" + now + ".jpg";
            View target = getWindow().getDecorView().getRootView().findViewById(R.id.activity_attractions_wb);
            target.setDrawingCacheEnabled(true);
            Bitmap screenshot = target.getDrawingCache();
            // The cache bitmap is copied so the stamped image stays usable after the cache is
            // turned off below.
            screenshot = Bitmap.createBitmap(screenshot);
            screenshot = drawInfoOverlay(screenshot);
            target.setDrawingCacheEnabled(false);

            File output = new File(dir, path);
            FileOutputStream fOut = new FileOutputStream(output);
            // Quality 100 is the highest JPEG quality setting.
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            // The saved capture also becomes the gallery button's image, as a preview of the last
            // shot.
            picButton.setImageBitmap(screenshot);

            // The scan broadcast makes the new file appear in media queries and gallery apps.
            Intent refresh = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            refresh.setData(Uri.fromFile(output));
            this.sendBroadcast(refresh);
            Toast.makeText(this, getString(R.string.attserachinfo_save_done), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Only the newest shutter player is kept, so a rapid second capture releases the first one
     * before creating another.
     */
    public MediaPlayer shutterPlayer = null;
    public final void playShutterSound() {
        if(shutterPlayer != null)
            shutterPlayer.release();
        shutterPlayer = MediaPlayer.create(this, R.raw.attraction_camera);
        shutterPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The player releases itself when the sound ends, so an idle player does not hold
                // its resources.
                mediaPlayer.release();
            }
        });

        shutterPlayer.start();
    }
}
