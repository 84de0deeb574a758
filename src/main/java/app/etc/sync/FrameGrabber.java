package app.etc.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrinor.ezetc.camera.ImgInputStream;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Repeatedly GETs url and passes every decodable image from the response stream to listener while
 * running stays true.
 */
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
    public FrameGrabber(Context context,String url, FrameListener listener){

        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public FrameGrabber(Context context,boolean disabled){
        this.context = context;
        this.disabled = disabled;
    }

    @Override
    public void run() {

        // The disabled constructor leaves url and listener null, so this return must come before
        // url is read.
        if(disabled)
            return;
        d.a.a.a.g0.h.l_2 connectionManager;
        // Only hosts containing this string get an explicit http/https registry using Utility's
        // SSL factory; all others use the default constructor.
        if(url.contains("thb.gov.tw")){
            // Register a plain factory for http and the app's SSL factory for https
            Map reg = new HashMap<>();
            d.a.a.a.c0.k.c_2 plainFactory = d.a.a.a.c0.k.c_2.a;
            c.m.a.a.m("http", "ID");
            c.m.a.a.q(plainFactory, "Item");
            reg.put("http".toLowerCase(Locale.ROOT), plainFactory);
            d.a.a.a.c0.l.f_2 sslFactory = Utility.newSslSocketFactory(context);
            c.m.a.a.m("https", "ID");
            c.m.a.a.q(sslFactory, "Item");
            reg.put("https".toLowerCase(Locale.ROOT), sslFactory);
            d.a.a.a.b0.d_2 registry = new d.a.a.a.b0.d_2<>(reg);
            connectionManager = new d.a.a.a.g0.h.l_2(registry);
        }
        else
            connectionManager = new d.a.a.a.g0.h.l_2();
        connectionManager.y(100);
        connectionManager.s(15);
        d.a.a.a.z.h.a config = new d.a.a.a.z.h.a(false, null, null, false, null, true, true, false, 50, true, null,
                null, -1, 10000, 10000, true);
        d.a.a.a.g0.g.j_2 clientBuilder = new d.a.a.a.g0.g.j_2();
        clientBuilder.a_4 = connectionManager;
        clientBuilder.b = config;

        // A new client is built on each pass. A non-200 reply or an IOException starts the next
        // request straight away, without any delay.
        while(running){
            d.a.a.a.g0.g.e_2 httpClient = clientBuilder.a();
            d.a.a.a.z.j.e_2 get = new d.a.a.a.z.j.e_2(url);
            try {
                d.a.a.a.g0.k.c_2 response = httpClient.b(get);
                if(response.K().a() == 200){
                    d.a.a.a.i_2 entity = response.g();
                    ImgInputStream in = new ImgInputStream(entity.c());
                    byte[] nativeBitmap ;
                    while((nativeBitmap = in.getRawImg())!=null){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap tmp = BitmapFactory.decodeByteArray(nativeBitmap, 0, nativeBitmap.length,options);

                        // Frames that fail to decode are skipped without the sleep.
                        if(tmp == null)
                            continue;
                        listener.onFrame(tmp);

                        // The 50 ms pause caps delivery at about 20 frames per second, plus decode
                        // time.
                        Thread.sleep(50);
                        // Blocks while paused. Whoever clears paused must call notify on lock
                        // while holding it. Interrupts here are swallowed and the wait resumes.
                        synchronized (lock) {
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
            }
        }
    }

}
