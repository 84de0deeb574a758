/*
 * Loads the verification image for a ParkingFeeDialog. On a worker thread it fetches the URL
 * passed to execute(), provided the dialog has a callback, is attached to a context and the
 * network is up. The request is a GET through a Firebase Performance instrumented connection,
 * carrying the callback's headers, and the response is decoded into a bitmap. Back on the main
 * thread the bitmap goes into the dialog's verificationImage; when it is null, Glide loads the url
 * field instead. Nothing is shown once the dialog has no activity.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    public final ParkingFeeDialog fragment;
    public final String url;


    public ImageLoadTask(ParkingFeeDialog fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Bitmap doInBackground(String... params) {
        // The fetch uses the execute() argument; the url field is used only by the Glide fallback.
        String imageUrl = params[0];
        Bitmap bitmap = null;
        try {
            if (fragment.callback != null && fragment.getContext() != null
                    && Utility.IsNetworkAvailable(fragment.getContext())) {
                Map<String, String> headers = fragment.callback.getHeaders();
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                        new URL(imageUrl).openConnection());
                connection.setRequestMethod("GET");
                // copy the client's request headers onto the image request
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                connection.connect();
                // decodeStream gives null for data that is not an image, which, like a caught
                // IOException or a skipped request, leads to the fallback.
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            }
        } catch (IOException e) {
            e.toString();
        }
        return bitmap;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onPostExecute(Bitmap bitmap) {
        // A dialog that is no longer attached to an activity gets no image at all.
        if (fragment.getActivity() != null) {
            if (bitmap == null) {
                // fall back to loading the image by its url
                com.bumptech.glide.Glide.with(fragment.getActivity()).load(url).into(fragment.verificationImage);
            } else {
                fragment.verificationImage.setImageBitmap(bitmap);
                super.onPostExecute(bitmap);
            }
        }
    }
}
