/*
 * Pulls a stream of images over HTTP and hands each decoded Bitmap to a FrameListener on the
 * thread that runs it. run builds one pooled connection manager, then loops while running is true,
 * requesting the camera URL derived from url and splitting each body into raw images with
 * ImgInputStream. To pause, another thread sets paused. To resume, it clears paused and calls
 * notify on lock. A grabber built with disabled true returns from run at once.
 */
package app.etc.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrinor.ezetc.camera.ImgInputStream;
import com.lorrinor.ezetc.utility.Utility;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

public class FrameGrabber implements Runnable {

    public interface FrameListener{
        void onFrame(Bitmap bitmap);
    }

    public boolean disabled = false;
    public Context context;
    public String url;
    public FrameListener listener;
    public Object lock = new Object();
    public boolean paused = false;
    public boolean running = true;
    /**
     * The listener is called from whatever thread runs this Runnable, so view updates must be
     * handed off by the listener.
     */
    public FrameGrabber(Context context,String url, FrameListener listener){

        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Leaves url and listener unset; run returns before touching them when disabled is true.
     */
    public FrameGrabber(Context context,boolean disabled){
        this.context = context;
        this.disabled = disabled;
    }

    @Override
    public void run() {

        if(disabled)
            return;
        PoolingHttpClientConnectionManager connectionManager;
        // URLs on one specific domain get a registry whose https factory comes from
        // Utility.newSslSocketFactory; all others use the library's default registry.
        if(url.contains("thb.gov.tw")){
            // Register a plain factory for http and the app's SSL factory for https
            connectionManager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", Utility.newSslSocketFactory(context))
                    .build());
        }
        else
            connectionManager = new PoolingHttpClientConnectionManager();
        // Up to 100 pooled connections in total and 15 per host; connect and read each time out
        // after 10 seconds.
        connectionManager.setMaxTotal(100);
        connectionManager.setDefaultMaxPerRoute(15);
        RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(10000).build();
        HttpClientBuilder clientBuilder = HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(config);

        while(running){
            CloseableHttpClient httpClient = clientBuilder.build();
            HttpGet get = new HttpGet(com.lorrinor.ezetc.camera.HttpURLCameraHandle.cameraUrl(url));
            CloseableHttpResponse response = null;
            try {
                response = httpClient.execute(get);
                if(response.getStatusLine().getStatusCode() == 200){
                    HttpEntity entity = response.getEntity();
                    ImgInputStream in = new ImgInputStream(entity.getContent());
                    byte[] nativeBitmap ;
                    // A null from getRawImg ends this response, and the outer loop issues a new
                    // request while running is still true.
                    while((nativeBitmap = in.getRawImg())!=null){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap tmp = BitmapFactory.decodeByteArray(nativeBitmap, 0, nativeBitmap.length,options);

                        // A frame that BitmapFactory cannot decode is dropped without a callback.
                        if(tmp == null)
                            continue;
                        listener.onFrame(tmp);

                        // The 50 ms sleep limits delivery to about 20 frames per second at most,
                        // before the pause check.
                        Thread.sleep(50);
                        synchronized (lock) {
                            // A while rather than an if, so a wakeup that finds paused still true
                            // waits again; an interrupt here is ignored for the same reason.
                            while (paused) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                        }

                    }
                    in.close();
                }
            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
