/*
 * Streams images from network cameras and keeps the latest decoded frame for each camera in a
 * bitmap cache, which getBitmap reads by POI tag. add, updateList, remove, pause, resume and
 * clearAllConnection edit a map from tag to worker while holding the handle's lock, and start or
 * stop workers on a fixed pool of eight threads. A worker stops when finish clears its run flag
 * and aborts its request. Addresses that contain a fixed host string go through a second HTTP
 * client, whose TLS setup adds a bundled key store to the platform defaults. close shuts down the
 * pool and both clients.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Typeface;
import android.util.LruCache;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.POI;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class HttpURLCameraHandle {
	private static final int MAX_QUEUE_SIZE = 8;
	/**
	 * This is the size of the message bitmaps drawn when a stream cannot show frames.
	 */
	public static final int CAMERA_WIDTH = 352;
	public static final int CAMERA_HEIGHT = 240;
	/** The setting that, when set, sends each camera address to that server, keeping its path. */
	public static final String CCTV_PROPERTY = "ezetc.cctv";

	/** The address a camera's stream is fetched from: its own, or the setting's server. */
	public static String cameraUrl(String address) {
		// When the setting is absent the address is used unchanged. When it is set, the server
		// value is joined directly to the raw path and query; for example, server S with path /c/d
		// and query x=1 gives S + "/c/d?x=1". The server value should therefore not end with a
		// slash, and a malformed address throws IllegalArgumentException only in this branch.
		String server = System.getProperty(CCTV_PROPERTY);
		if (server == null) return address;
		java.net.URI uri = java.net.URI.create(address);
		return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}

	/**
	 * _httpClient serves most cameras; _httpClient1 serves the addresses matched by the host check
	 * in run and uses the custom TLS socket factory.
	 */
	private CloseableHttpClient _httpClient;
	private CloseableHttpClient _httpClient1;
	private ExecutorService _executorService = null;
	private HashMap<String, CameraThread> _threadMap = null;
	/**
	 * Each access to the cache synchronizes on the cache itself, because the cache is written by
	 * worker threads and read by callers of getBitmap.
	 */
	private final LruCache<String, Bitmap> _bitmapCache;
	private Context m_Context = null;
	
	/**
	 * Serves one POI: it reconnects in a loop while _run is set, puts each decoded frame into the
	 * cache under the POI's tag, and replaces the frame with a text bitmap on some errors.
	 */
	public class CameraThread implements Runnable
	{
		public POI _poi = null;
		/**
		 * Cleared by finish or by a socket error; once false this instance never restarts, and
		 * resume creates a new worker in its place.
		 */
		private boolean _run = true;
		private HttpGet _httpRequest = null;
		
		
		public CameraThread(POI poi)
		{
			_poi = poi;
			String tag = _poi.tag;
		}
		
		private void putMssageBmp(String message)
		{
			Paint textPaint = new Paint();			
	    
            // draw camera text			
            int cameraTextSize = CAMERA_WIDTH / (message.length() + 4);
    		// The text size comes from 352 / (length + 4), so a four-character message gets 352 /
    		// 8 = 44 px, which keeps the text inside the width.
    		textPaint.setTextSize(cameraTextSize);
    		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    		textPaint.setAntiAlias(true);
    		textPaint.setTextAlign(Align.CENTER);
    		textPaint.setStyle(Paint.Style.FILL);
    		textPaint.setStrokeJoin(Join.ROUND);
    		textPaint.setStrokeCap(Cap.ROUND);
			Bitmap bmp = Bitmap.createBitmap(CAMERA_WIDTH,CAMERA_HEIGHT, Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bmp);
			textPaint.setColor(Color.BLACK);
			canvasTemp.drawRect(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, textPaint);
			textPaint.setColor(Color.WHITE);  
			// A baseline of (240 + 44) / 2 = 142 places the text near the vertical centre.
			canvasTemp.drawText(message, CAMERA_WIDTH / 2, (CAMERA_HEIGHT + cameraTextSize) / 2, textPaint);
			
			synchronized(_bitmapCache)
			{
				// The same tag is used as for real frames, so the message replaces the last frame
				// until a new frame decodes.
				_bitmapCache.put(_poi.tag, bmp);
			}
		}
		
		public void finish()
		{
			_run = false;
			// The abort runs on a new thread so the caller is not blocked. Aborting makes the
			// pending execute or read throw, and run then sees _run false and exits.
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					// If finish runs before the first request is built, only the flag is cleared.
					if(_httpRequest != null)
					{
						String tag = _poi.tag;
						// 中止進行中的請求
						// abort cancels the request at most once, however often finish is called.
						_httpRequest.abort();
					}
				}
			}).start();
		}
		public boolean isRun()
		{
			return _run;
		}
		
		public void run() {
			String tag = _poi.tag;
			
		    // Each pass opens one request; a status other than 200 shows a reconnect message and
		    // retries after one second.
		    while (_run) 
		    {
		    	DataInputStream inStream = null;
		    	try
		    	{
		    		// 用網址來判斷要使用哪一個連線
		    		_httpRequest = new HttpGet(cameraUrl(_poi.ext.trim()));
		    		CloseableHttpResponse response = null;
		    		
		    		// The check uses the original address, so even with the cctv setting the
		    		// client is chosen by the camera's own host.
		    		if(_poi.ext.trim().contains("thb.gov.tw")) {
		    			response = _httpClient1.execute(_httpRequest);
		    		}
		    		else
		    		{
		    			response = _httpClient.execute(_httpRequest);
		    		}		    		
		    		
		    		if(response.getStatusLine().getStatusCode() != 200)
		    		{
		    			tag = _poi.tag;
		    			putMssageBmp("重新連線");
		    			response.close();
		    		
		    			if(_run)
			     		{
			     			// The sleep is skipped once the worker is finished, so it leaves the
			     			// loop at once.
			     			Thread.sleep(1000);
			     		}
		    			continue;
		    		}
		    		else
		    		{
		    			tag = _poi.tag;
		    		}
		    		
		    		HttpEntity entity = response.getEntity();
		    		ImgInputStream imgStream = new ImgInputStream(entity.getContent());
		    		inStream = imgStream;
		    		
		            while (_run) 
		            {
			            /*
			             * An exception might be thrown within decoding process.
			             */
			        	byte[] img = imgStream.getRawImg();
			        	// A null image ends the inner loop; the stream is closed and the outer
			        	// loop reconnects.
			        	if(img == null)
			        		break;
			        	
			        	tag = _poi.tag;
			        	
			        	BitmapFactory.Options options = new BitmapFactory.Options();
	
			        	Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length, options);
			        	// Bytes that fail to decode are skipped without a pause, and the previous
			        	// frame stays in the cache.
			        	if(bmp == null)
			        		continue;
	
			        	synchronized(_bitmapCache)
			    		{
			    			_bitmapCache.put(_poi.tag, bmp);
			    		}
			            	
			        	// A 25 ms pause caps each camera at about 40 frames per second (1000 /
			        	// 25).
			        	Thread.sleep(25);
		            }
		            
		            inStream.close();
		            inStream = null;
		    	} 
		    	catch (InterruptedException e) {
		    		// Interrupts come from shutdownNow in close; the outer loop then retries
		    		// unless _run has been cleared.
		    		putMssageBmp("讀取中斷");
		    		tag = _poi.tag;
		    		String message = e.getMessage();
			    } catch(SocketTimeoutException e) {
        			// Timeouts, set to 10 s in the constructor, show a message and reconnect on
        			// the next pass.
        			putMssageBmp("連線逾時");
        			tag = _poi.tag;
        			String message = e.getMessage();
		    	} catch(SocketException e) {			    			
        			tag = _poi.tag;
        			String message = e.getMessage();
        			// 結束此執行緒
        			_run = false;
        			return;
        		} catch(IOException e) {
        			tag = _poi.tag;
        			String message = e.getMessage();
        			// Other I/O errors, including those caused by an aborted request, fall through
        			// to the next pass, which exits if _run was cleared.
        			e.printStackTrace();
        		} finally {
        			// The stream is still open here only when the inner loop was left by an
        			// exception; the normal path has already closed it and set it to null.
        			if(inStream != null)
        			{
        				try {
							inStream.close();
						} catch (IOException e) {
		        			tag = _poi.tag;
							e.getMessage();
						}
        			}        			
        		}
		    }
			tag = _poi.tag;		
		}
	}
	
	public HttpURLCameraHandle(Context context)
	{
		m_Context = context;
		
		PoolingHttpClientConnectionManager params = new PoolingHttpClientConnectionManager();
		// The connection limits are 100 in total and 15 per route.
		params.setMaxTotal(100);
		params.setDefaultMaxPerRoute(15);

		// Both clients share the 10 s connect and socket timeouts.
		RequestConfig httpClientOptions = RequestConfig.custom()
				.setConnectTimeout(10000)
				.setSocketTimeout(10000)
				.build();

        _httpClient = HttpClientBuilder.create()
                .setConnectionManager(params)
                .setDefaultRequestConfig(httpClientOptions)
                .build();
        
        _executorService = Executors.newFixedThreadPool(MAX_QUEUE_SIZE);
		_threadMap = new HashMap<String, HttpURLCameraHandle.CameraThread>();
		
		// camera bitmap cache
		final int cacheSize = 10 * 1024 * 1024; // 10MiB
				
		_bitmapCache = new LruCache<String, Bitmap>(cacheSize){
			@Override
			public int sizeOf(String key, Bitmap value) {
				// Entries are weighed by bitmap bytes. One 352 x 240 ARGB_8888 message bitmap is
				// 352 * 240 * 4 = 337,920 bytes, so about 31 of them fit in 10 MiB.
				return value.getByteCount();
			}
		};

        // 對所有的https都做ssl驗證
        PoolingHttpClientConnectionManager paramsForSCameraUrl = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", newSslSocketFactory())
                        .build());
		// The TLS client has its own pool with the same limits: http uses plain sockets and https
		// uses the factory from newSslSocketFactory.
		paramsForSCameraUrl.setMaxTotal(100);
		paramsForSCameraUrl.setDefaultMaxPerRoute(15);

        _httpClient1 = HttpClientBuilder.create()
                .setConnectionManager(paramsForSCameraUrl)
                .setDefaultRequestConfig(httpClientOptions)
                .build();    
    	        
	}
	
	/**
	 * Returns the first X509KeyManager the factory produces, or null if it produces none; a null
	 * store and password are passed to the factory as they are.
	 */
	private X509KeyManager getKeyManager(String keyAlgorithm,
      KeyStore trustStore, char[] password) throws Exception {
	    KeyManagerFactory factory = KeyManagerFactory.getInstance(keyAlgorithm);
	    factory.init(trustStore, password);
	    KeyManager[] keyManagers = factory.getKeyManagers();
	    return Iterables.getFirst(Iterables.filter(Arrays.asList(keyManagers), X509KeyManager.class), null);
	}

	private X509TrustManager getTrustManager(String keyAlgorithm,
	      KeyStore trustStore) throws Exception {
	    // With a null store, the factory uses the platform's default trust anchors.
	    TrustManagerFactory factory = TrustManagerFactory.getInstance(keyAlgorithm);
	    factory.init(trustStore);
	    TrustManager[] trustManagers = factory.getTrustManagers();
	    return Iterables.getFirst(Iterables.filter(Arrays.asList(trustManagers), X509TrustManager.class), null);
	}
	
	/**
	 * Loads a BKS store from a raw resource and builds a TLS context. Its trust managers combine
	 * the platform defaults first and the bundled store second, so a server chain passes if either
	 * one accepts it.
	 */
	private SSLConnectionSocketFactory newSslSocketFactory() {
	    try {
	      SSLContext ctx = SSLContext.getInstance("TLS");
	      
	      KeyStore ks = KeyStore.getInstance("BKS");
		  InputStream inputStream = m_Context.getResources().openRawResource(R.raw.thb2023);
		  try {
		    ks.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
		    // The default algorithm is used for the platform managers, while "X509" is used for
		    // the bundled store.
		    String algorithm = KeyManagerFactory.getDefaultAlgorithm();
		    X509KeyManager keyManager = getKeyManager("X509", ks, "KEYSTORE_PASSWORD".toCharArray());
		    X509KeyManager keyDefaultManager = getKeyManager(algorithm, null, null);
		    X509TrustManager trustManager = getTrustManager("X509", ks);
		    X509TrustManager trustDefaultManager = getTrustManager( algorithm , null);
		    ctx.init(new KeyManager[]{ new CompositeX509KeyManager(ImmutableList.of(keyDefaultManager, keyManager)) }, new TrustManager[]{ new CompositeX509TrustManager(ImmutableList.of(trustDefaultManager, trustManager)) }, null);
		  } catch (Exception e) {
		    e.printStackTrace();
		  } finally {
			  // The resource stream is closed whether or not loading succeeded.
			  inputStream.close();
		  }
	      return new SSLConnectionSocketFactory(ctx);
	    } catch (Exception e) {
	      // An error that escapes becomes an AssertionError, which propagates out of the
	      // constructor.
	      throw new AssertionError(e);
	    }
	}
	
	public void add(POI poi)
	{
		synchronized(this)
		{
			// A tag that is already present is ignored, so repeated adds start at most one worker
			// per tag.
			if(!_threadMap.containsKey(poi.tag))
			{

				CameraThread cameraThread = new CameraThread(poi);
				_executorService.submit(cameraThread);
				_threadMap.put(poi.tag, cameraThread);
			}
		}
	}
	
	public Bitmap getBitmap(String tag)
	{
		synchronized(_bitmapCache)
		{
			// Returns null until a first frame or message has been stored, or after the entry has
			// been evicted.
			return _bitmapCache.get(tag);
		}
	}

	public void close()
	{		
		try {
			// New work is refused first, then every worker is finished, the pool waits up to 3 s,
			// and any remaining workers are interrupted.
			_executorService.shutdown();
			for(String tag : _threadMap.keySet())
			{
				CameraThread cameraThread = _threadMap.get(tag);
				cameraThread.finish();
			}
			// Give up waiting in 3 seconds
			if(!_executorService.awaitTermination(3, TimeUnit.SECONDS))
				_executorService.shutdownNow();

			// The clients are closed on a separate thread so that close does not wait for the
			// connections to shut down.
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					try {
						_httpClient.close();
						_httpClient1.close();
					} catch (IOException e) {
						e.printStackTrace();
						String message = e.getMessage();
					}
				}
			}).start();


		} catch (InterruptedException e) {
			String message = e.getMessage();
		}
	}
	
	public void pause()
	{
		synchronized(this)
		{
			// Workers are finished but kept in the map, so resume can find them by their cleared
			// flags.
			for(String tag : _threadMap.keySet())
			{
				CameraThread cameraThread = _threadMap.get(tag);
				cameraThread.finish();
			}
		}
	}
	
	public void resume()
	{
		synchronized(this)
		{
			for(String tag : _threadMap.keySet())
			{
				CameraThread cameraThread = _threadMap.get(tag);
				// Workers that are still running are left alone. Every worker with a cleared flag
				// is replaced by a new one for the same POI, including workers stopped by a socket
				// error.
				if(cameraThread.isRun())
					continue;
				
				CameraThread cameraThreadNew = new CameraThread(cameraThread._poi);
				_executorService.submit(cameraThreadNew);
				_threadMap.put(tag, cameraThreadNew);
			}
		}		
	}
	
	public void clearAllConnection()
	{
		synchronized(this)
		{
			for(String tag : _threadMap.keySet())
			{
				CameraThread cameraThread = _threadMap.get(tag);
				cameraThread.finish();
			}
			// Cached bitmaps are not removed, so getBitmap still returns the last frames.
			_threadMap.clear();
		}
	}
	
	public void remove(POI poi)
	{
		synchronized(this)
		{
			if(_threadMap.containsKey(poi.tag))
			{
				CameraThread cameraThread = _threadMap.get(poi.tag);
				// The tag's cached bitmap stays in the cache.
				cameraThread.finish();
				_threadMap.remove(poi.tag);
			}
		}
	}
	
	public void updateList(ArrayList<POI> newPoiList)
	{
		synchronized(this)
		{
			// The map is rebuilt from the new list: known tags keep their worker and are taken out
			// of the old map as they are matched, new tags get new workers, and whatever is left
			// in the old map belongs to dropped POIs and is finished.
			HashMap<String, CameraThread> newThreadMap = new HashMap<String, CameraThread>();
			for(POI poi : newPoiList)
			{
				// If a tag appears twice in the list, the second lookup misses because the first
				// removed it, so a second worker is submitted and replaces the first in the new
				// map.
				CameraThread cameraThread = _threadMap.get(poi.tag);
				if(cameraThread == null)
				{
					// 找不到
					cameraThread = new CameraThread(poi);
					_executorService.submit(cameraThread);
				}
				else
				{
					// A kept worker is reused even if its flag is cleared, so paused workers stay
					// stopped until resume.
					_threadMap.remove(poi.tag);
				}
				newThreadMap.put(poi.tag, cameraThread);
			}
			
			for(String tag : _threadMap.keySet())
			{
				CameraThread cameraThread = _threadMap.get(tag);
				cameraThread.finish();
			}
			
			_threadMap = newThreadMap;
		}
	}
}
