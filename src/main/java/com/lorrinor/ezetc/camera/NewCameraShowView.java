/*
 * Shows a dialog with a live camera feed for one point of interest chosen by tag, together with
 * its name, distance, route icon and favourite groups. setTag must be called before onCreate,
 * which looks up the POI; onCreateView then fills in the labels and starts a background thread
 * running runCameraStream. That thread repeatedly opens an HTTP stream, splits it into frames with
 * ImgInputStream, decodes each frame to a Bitmap and posts it to the UI through a Handler created
 * on the main thread. The run flag and currentCameraImage are shared by the two threads.
 * onDestroyView clears run and interrupts the worker, which then shuts its connection pool down.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.data.FavoriteDatabase;
import app.dialog.AlertDialogFragment;
import app.dialog.FavoriteSelectDialog;
import app.camera2.CameraDismissListener;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class NewCameraShowView extends AlertDialogFragment {
    private ImageView cameraView;
    private ConstraintLayout rootView;
    private Context mContext;
    private String tag;
    private POI poi;
    private TextView groupsText;
    private Handler handler;
    /**
     * Cleared by onDestroyView. The stream loop checks it both between connections and before
     * posting each frame.
     */
    private boolean run = true;
    /**
     * Written by the stream thread and read inside the posted UI runnable, so a runnable may show
     * a newer frame than the one that triggered it.
     */
    private Bitmap currentCameraImage;
    /**
     * Becomes true once the view's height has been fitted to a frame's aspect ratio, so the layout
     * is changed only once.
     */
    private boolean viewScaleSet = false;
    private OnDismissListener onDismissListener;
    private Thread cameraUpdateThread;

    public static NewCameraShowView Instance() {
        NewCameraShowView fragment = new NewCameraShowView();
        return fragment;
    }

    /**
     * Initialises a KeyManagerFactory with the given store and password and returns its first
     * X509KeyManager, or null if it has none.
     */
    private X509KeyManager getKeyManager(final String algorithm, final KeyStore keyStore,
                                         final char[] keyPassword) throws Exception
    {
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
        kmf.init(keyStore, keyPassword);
        return Iterables.getFirst(Iterables.filter(Arrays.asList(kmf.getKeyManagers()), X509KeyManager.class), null);
    }

    /**
     * Returns the first X509TrustManager from a factory initialised with the given store; a null
     * store makes the factory use the platform's default trust store.
     */
    private X509TrustManager getTrustManager(final String algorithm, final KeyStore keyStore) throws Exception {
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
        tmf.init(keyStore);
        return Iterables.getFirst(Iterables.filter(Arrays.asList(tmf.getTrustManagers()), X509TrustManager.class), null);
    }

    /**
     * Builds a TLS socket factory whose key and trust managers each wrap the platform default
     * together with a manager built from the bundled BKS keystore, using the composite manager
     * classes.
     */
    private SSLConnectionSocketFactory newSslSocketFactory() {
        try {
            // Get an instance of the Bouncy Castle KeyStore format
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyStore trusted = KeyStore.getInstance("BKS");
            // Get the raw resource, which contains the keystore with
            // your trusted certificates (root and any intermediate certs)
            InputStream in = mContext.getResources().openRawResource(R.raw.thb2023);
            try {
                // Initialize the keystore with the provided trusted certificates
                // Also provide the password of the keystore
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
                String defaultAlg = KeyManagerFactory.getDefaultAlgorithm();
                X509KeyManager bcKeyManager = getKeyManager("X509", trusted, "KEYSTORE_PASSWORD".toCharArray());
                X509KeyManager systemKeyManager = getKeyManager(defaultAlg, null, null);
                X509TrustManager bcTrustManager = getTrustManager("X509", trusted);
                X509TrustManager systemKeyTrustManger = getTrustManager(defaultAlg, null);
                sslContext.init(new KeyManager[]{  new CompositeX509KeyManager(ImmutableList.of(systemKeyManager, bcKeyManager)), },
                        new TrustManager[]{ new CompositeX509TrustManager(ImmutableList.of(systemKeyTrustManger, bcTrustManager)), }, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in the finally block releases the raw resource whether or not loading
                // succeeds.
                in.close();
            }
            return new SSLConnectionSocketFactory(sslContext);
        } catch (Exception e) {
            // Any failure outside the keystore block, such as a missing TLS or BKS provider, is
            // rethrown as an unchecked error.
            throw new AssertionError(e);
        }
    }

    /**
     * Rebuilds the group label from the favourite database. Group names are joined with a
     * separator and the trailing separator is removed, so groups A and B give "A、B"; with no
     * groups the label shows the fixed placeholder text.
     */
    final void refreshGroup() {
        FavoriteDatabase database = new FavoriteDatabase(mContext);
        ArrayList<Integer> groupIds = database.getGroupIdsForTag(tag);
        if (groupIds.size() == 0) {
            groupsText.setText("無群組");
        } else {
            StringBuilder sb = new StringBuilder();
            for (Integer groupId: groupIds) {
                String groupName = database.getGroupName(groupId);
                sb.append(groupName).append("、");
            }
            // The separator is a single character, so deleting one character removes exactly the
            // trailing separator.
            sb.deleteCharAt(sb.length() - 1);
            groupsText.setText(sb.toString());
        }
    }

    /**
     * Opens the group picker for this camera's tag and refreshes the label when the picker closes,
     * so changes show without reopening this dialog.
     */
    public void showGroupDialog(View view) {
        FavoriteSelectDialog dialog = new FavoriteSelectDialog();
        Bundle args = new Bundle();
        args.putString("cameraTag", tag);
        dialog.setArguments(args);
        dialog.dismissCallback = new FavoriteSelectDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                refreshGroup();
            }
        };
        dialog.show(getFragmentManager());
    }

    // Reads the camera's multipart JPEG stream and shows each decoded frame
    public void runCameraStream() {
        final PoolingHttpClientConnectionManager connectionManager;
        // Hosts in that domain get a registry whose https scheme uses the keystore-backed factory;
        // all other hosts use the pool's default socket factories.
        if (poi.ext.contains("thb.gov.tw")) {
            // these hosts are also trusted through the bundled keystore
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", newSslSocketFactory())
                    .build();
            connectionManager = new PoolingHttpClientConnectionManager(registry);
        } else {
            connectionManager = new PoolingHttpClientConnectionManager();
        }
        // Pool limits are shared by every client built in the loop below, since they all use this
        // one connection manager.
        connectionManager.setMaxTotal(100);
        connectionManager.setDefaultMaxPerRoute(15);
        // Both connecting and reading time out after 10 seconds, so a stalled stream raises an
        // IOException and the outer loop reconnects.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(10000)
                .setSocketTimeout(10000)
                .build();
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig);
        // Each pass makes one connection and reads frames until the stream ends or fails, then
        // reconnects while run is true. All passes share the builder and its pool.
        while (run) {
            CloseableHttpClient httpClient = httpClientBuilder.build();
            HttpGet request = new HttpGet(HttpURLCameraHandle.cameraUrl(poi.ext));
            CloseableHttpResponse response = null;
            try {
                response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    ImgInputStream inputStream = new ImgInputStream(entity.getContent());
                    while (true) {
                        byte[] imgData = inputStream.getRawImg();
                        // A null frame means no length header was found in the look-ahead or
                        // reading failed; either way this connection ends.
                        if (imgData == null) {
                            break;
                        }
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opt);
                        // A frame that fails to decode is skipped without ending the stream.
                        if (bitmap == null) {
                            continue;
                        }
                        currentCameraImage = bitmap;
                        // Skips posting once the view is destroyed, because the runnable touches
                        // cameraView.
                        if (run) {
                            handler.post(()->{
                                if(currentCameraImage!=null) {
                                    // The first frame shown with a laid-out view sets the height
                                    // to keep the image's aspect ratio. For example, a width of
                                    // 1080 and a 640x480 frame give 1080*480/640 = 810. If the
                                    // width is still 0, the runnable returns without showing this
                                    // frame, and the next frame tries again.
                                    if(!viewScaleSet) {
                                        ViewGroup.LayoutParams lp = cameraView.getLayoutParams();
                                        if (cameraView.getWidth() == 0) {
                                            return;
                                        }
                                        lp.height = (cameraView.getWidth() * currentCameraImage.getHeight()) / currentCameraImage.getWidth();
                                        cameraView.setLayoutParams(lp);
                                        viewScaleSet = true;
                                    }
                                    if(rootView.getVisibility()==View.VISIBLE){
                                        if(rootView.getChildCount()>0){
                                        }
                                    }
                                    cameraView.setImageBitmap(currentCameraImage);
                                }
                            });
                        }
                        // Pauses 50 ms between frames. An interrupt from onDestroyView lands here
                        // and ends the current connection.
                        Thread.sleep(50);
                    }
                    inputStream.close();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only after run turns false; this releases the pooled connections.
        connectionManager.shutdown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the database and resource lookups, which start in onCreate before any view
        // exists.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FMDB fmdb = new FMDB(mContext);
        // Depends on setTag having been called first, because the POI is looked up by tag.
        poi = fmdb.getPOIWithTag(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_camera_view, container, false);
        cameraView = (ImageView)v.findViewById(R.id.dial_camera_view_iv);
        rootView = (ConstraintLayout)v.findViewById(R.id.dial_camera_view_cl);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Created on the main thread, so the frames posted from the stream thread are handled
        // there.
        handler = new Handler();
        TextView nameText = (TextView) v.findViewById(R.id.dial_camera_view_name_tv);
        nameText.setText(poi.name);
        TextView posText = (TextView)v.findViewById(R.id.dial_camera_view_position_tv);
        // The odometer value is divided by 1000 and shown with one decimal place; for example,
        // 12340 shows as "12.3km".
        posText.setText(String.format(Locale.getDefault(), "%.1fkm", (float) poi.odometer / 1000));
        int segIcon = RouteIconTable.getRouteIcon(poi.segment);
        ImageView segIconImage = (ImageView)v.findViewById(R.id.dial_camera_view_segment_iv);
        segIconImage.setImageResource(segIcon);
        groupsText = v.findViewById(R.id.dial_camera_view_favorite_list_tv);
        refreshGroup();
        v.findViewById(R.id.dial_camera_view_close_iv).setOnClickListener(new CameraDismissListener(this));
        v.findViewById(R.id.dial_camera_view_favorite_group_ll).setOnClickListener(this::showGroupDialog);
        // The stream thread runs for the life of the view, and onDestroyView stops it.
        cameraUpdateThread = new Thread(this::runCameraStream);
        cameraUpdateThread.start();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        run = false;
        // The interrupt wakes the thread from its sleep so that it notices the cleared flag
        // sooner.
        cameraUpdateThread.interrupt();
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        // Forwards every dismissal to the listener registered through setOnDismissListener.
        onDismissListener.onDismiss();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener{
        void onDismiss();
    }

    /**
     * Must be set before the fragment is created, since it selects the POI, the group list and the
     * picker's arguments.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
