/*
 * Shows a car's eTag barcode. After binding to PostService it runs a background task that asks the
 * service for a level for the car and reloads the car from the database. It then shows an error
 * with a retry button, or draws the car's barcode string as a Code 128 (subset B) image with a
 * spaced readable line underneath. The connection is made in onStart and dropped in onStop; the
 * first connection starts the task, and later ones only repaint its state. A seek bar sets the
 * activity's brightness live; the value is loaded from Configure on create and saved back on
 * destroy.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.service.PostService;
import com.lorrinor.ezetc.utility.Utility;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.etc.sync.Code128Patterns;
import app.etc.sync.RunLengthDecoder;
import app.overlay.IPostService;

public class BarcodeFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Opened in onCreate and used by the task to reload the car.
     */
    public EtcDatabase database;
    /**
     * Stays null when the fragment has no arguments; replaced by a fresh database read after each
     * service call, and showResult draws from whatever it holds then.
     */
    public CarRecord car;
    public ImageView barcodeImage;
    public LinearLayout progressBox;
    public LinearLayout barcodeBox;
    public TextView progressText;
    public ProgressBar progressBar;
    public Button retryButton;
    public SeekBar brightnessBar;
    public TextView depositMessage;
    /**
     * Kept across reconnections so a later bind can show a running or finished task instead of
     * starting another; each retry replaces it.
     */
    public BarcodeTask barcodeTask;

    /**
     * Set by the connection callback and cleared on disconnect; the task calls it from a
     * background thread.
     */
    public IPostService service = null;

    /**
     * Result codes: -3 when the car is not an eTag car, -2 when the service call throws
     * RemoteException, otherwise whatever getLevel returns.
     */
    public class BarcodeTask extends AsyncTask<Void, Void, Integer> {

        public int resultCode = 0;


        /**
         * Touches views, so it must be built on the main thread after onCreateView has bound them.
         */
        public BarcodeTask() {
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Returns before the try, so this path skips the database reload.
            if(!car.isEtag())
                return -3;
            try {
                return service.getLevel(car.id);
            } catch (RemoteException ex) {
                return -2;
            } finally {
                // Runs on both the normal and the RemoteException path, so the barcode drawn
                // afterwards comes from the record as stored after the service call.
                car = database.getCar(car.id);
            }
        }
        @Override
        public void onPostExecute(Integer result) {
            // Stored on the task so showResult can replay it when the service reconnects.
            resultCode = result;
            // A screen that was left meanwhile has nothing to show it on.
            if (isAdded()) showResult(BarcodeFragment.this, this);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Applies the raw progress value on every change, so the screen follows the drag.
        Utility.setActivityBrightness(getActivity(), progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        database = new EtcDatabase(getContext());
        // Without arguments car stays null while the task dereferences it, so callers must pass
        // CarId.
        if (null != bundle) {
            car = database.getCar(bundle.getInt("CarId"));
        }
        Configure configure = new Configure(getContext());
        // Brightness is restored before the view exists; onCreateView then reads it back into the
        // seek bar.
        Utility.setActivityBrightness(getActivity(), configure.getBrightness());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setTitle(R.string.etag_barcode);

        View view = inflater.inflate(R.layout.fm_etag_barcode, container, false);
        barcodeImage = view.findViewById(R.id.barcode);

        progressBox = view.findViewById(R.id.progress_box);
        barcodeBox = view.findViewById(R.id.barcode_box);
        progressText = view.findViewById(R.id.progress_text);
        progressBar = view.findViewById(R.id.progress);

        retryButton = view.findViewById(R.id.retry);
        retryButton.setOnClickListener(this);

        depositMessage = view.findViewById(R.id.barcode_deposit_msg);
        brightnessBar = view.findViewById(R.id.brightness_bar);

        // Set before the listener is attached, so this initial sync does not call
        // onProgressChanged.
        brightnessBar.setProgress(Utility.getActivityBrightness(getActivity()));
        brightnessBar.setOnSeekBarChangeListener(this);

        return view;
    }

    public ServiceConnection serviceConnection = null;

    @Override
    public void onStart() {
        super.onStart();
        // A new connection object on each start; onStop unbinds this same instance.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BarcodeFragment.this.service = IPostService.PostServiceStub.asInterface(service);

                // First connection starts the task; later ones, after a stop and start, reuse it
                // so the barcode is not fetched again.
                if (null == barcodeTask) {
                    barcodeTask = new BarcodeTask();
                    barcodeTask.execute();
                } else {
                    if (barcodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                        progressText.setText(R.string.reading_barcode);
                    } else {
                        // Finished task: redraw its stored result on the current views.
                        showResult(BarcodeFragment.this, barcodeTask);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BarcodeFragment.this.service = null;
            }
        };

        Intent intent = new Intent(getContext(), PostService.class);
        // Restricting the intent to this package binds only the app's own service.
        intent.setPackage(getContext().getPackageName());
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the bind in onStart; a running task still reports, but onPostExecute draws
        // only while the fragment is added.
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Configure configure = new Configure(getContext());
        // Saves the activity's current brightness so the next visit starts at the level last set.
        configure.setBrightness(Utility.getActivityBrightness(getActivity()));
    }

    @Override
    public void onClick(View view) {
        barcodeTask = new BarcodeTask();
        barcodeTask.execute();
        progressText.setText(R.string.reading_barcode);
    }

    /**
     * Runs on the main thread with a finished task's code and switches between the message area
     * and the barcode area.
     */
    public static void showResult(BarcodeFragment that, BarcodeTask barcodeTask) {
        that.progressBar.setVisibility(View.GONE);
        switch (barcodeTask.resultCode) {
            case -3:
                // Retrying cannot help a non-eTag car, so the button stays hidden.
                that.retryButton.setVisibility(View.GONE);
                that.progressText.setText(R.string.not_etag_car_cant_download_barcode);
                break;
            case -2:
                that.progressText.setText("資料輸入錯誤，請再次確認資料是否正確。");
                that.retryButton.setVisibility(View.VISIBLE);
                break;
            // A -1 from the service is shown as no connection, with retry offered.
            case -1:
                that.progressText.setText(R.string.no_connection);
                that.retryButton.setVisibility(View.VISIBLE);
                break;
            // Any other code, including 0 and positive values, counts as success.
            default:
                that.progressBox.setVisibility(View.GONE);
                that.barcodeBox.setVisibility(View.VISIBLE);
                that.depositMessage.setText(that.getString(R.string.barcode_deposit, that.car.plate));

                RunLengthDecoder decoder = new RunLengthDecoder(that.getContext());
                // A null barcode leaves bars null, so no bitmap is drawn and the image view gets
                // null.
                String content = that.car.barcode;
                decoder.label = content;
                byte[][] patterns = Code128Patterns.patterns;
                Bitmap bitMatrix = null;
                byte[] bars;
                if (content == null) {
                    bars = null;
                } else {
                    int length = content.length();
                    decoder.lowCount = 0;
                    decoder.highCount = 0;
                    decoder.lastValue = 0;
                    // start code, one pattern per character, check digit and stop code
                    bars = new byte[length * 11 + 11 + 11 + 13];
                    // Start value 104 opens the symbol and seeds the checksum; offset then
                    // advances by what fillRuns returns.
                    int offset = decoder.fillRuns(patterns[104], bars, 0);
                    decoder.highCount = 104;
                    for (int index = 0; index < length; index++) {
                        // lowCount is the 1-based position; each character's value is its code
                        // minus 32 (a space is 0, '1' is 17) and adds position times value to the
                        // sum.
                        decoder.lowCount++;
                        int value = decoder.label.charAt(index) - 32;
                        offset += decoder.fillRuns(patterns[value], bars, offset);
                        decoder.highCount += decoder.lowCount * value;
                    }
                    // For content "12": 104 + 1×17 + 2×18 = 157, and 157 % 103 = 54 picks the
                    // check pattern.
                    decoder.lastValue = decoder.highCount % 103;
                    offset += decoder.fillRuns(patterns[decoder.lastValue], bars, offset);
                    // Value 106 is the stop pattern; nothing follows, so its return value is not
                    // needed.
                    decoder.fillRuns(patterns[106], bars, offset);
                }
                if (null != bars) {
                    // For two characters bars holds 2×11 + 35 = 57 modules.
                    int length = bars.length;
                    // Six extra modules act as margin: with 57 bars, paddedLength is 63, width
                    // stays 680, moduleWidth is 680/63 = 10 and x starts at (680 − 570)/2 = 55,
                    // centring the symbol.
                    int paddedLength = length + 6;
                    int width = Math.max(680, paddedLength);
                    // Bars run from y 30 to 240, leaving the bottom 60 of the 300 pixels for the
                    // text.
                    int barBottom = Math.max(1, 300) - 60;
                    int moduleWidth = width / paddedLength;
                    int x = (width - length * moduleWidth) / 2;
                    bitMatrix = Bitmap.createBitmap(680, 300, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitMatrix);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTypeface(Typeface.DEFAULT);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(Color.rgb(255, 255, 255));
                    canvas.drawRect(new Rect(0, 0, 680, 300), paint);
                    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    barPaint.setColor(Color.rgb(0, 0, 0));
                    barPaint.setStrokeWidth(0.0F);
                    for (int index = 0; index < length; index++) {
                        // Only 1 marks a bar; any other value leaves a gap of the same width.
                        if (bars[index] == 1) {
                            canvas.drawRect(x, 30, x + moduleWidth, barBottom, barPaint);
                        }
                        x += moduleWidth;
                    }
                    // human readable text, a space after every fourth character
                    String text = decoder.label;
                    StringBuilder builder = new StringBuilder();
                    for (int index = 0; index < text.length(); index++) {
                        builder.append(text.charAt(index));
                        if ((index + 1) % 4 == 0) {
                            builder.append(" ");
                        }
                    }
                    String label = builder.toString();
                    // Starting size: 680 over the label length; "12345678" becomes "1234 5678 "
                    // (10 characters), giving 68.
                    int textSize = 680 / label.length();
                    paint.setTextSize(textSize);
                    Rect bounds = new Rect();
                    paint.getTextBounds(label, 0, label.length(), bounds);
                    String boundsText = "bar code bounds:" + bounds;
                    // Integer division: the size is multiplied by how many whole times the
                    // measured width fits in 680, then by 0.9.
                    paint.setTextSize(680 / bounds.width() * textSize * 0.9F);
                    paint.setColor(Color.BLACK);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Centred at x 340 with baseline 290, below the bars.
                    canvas.drawText(label, 340, 290, paint);
                }
                // Null when there was no barcode string, which clears the image.
                that.barcodeImage.setImageBitmap(bitMatrix);
                break;
        }
    }
}
