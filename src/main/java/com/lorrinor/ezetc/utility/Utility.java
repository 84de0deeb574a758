/*
 * Static helpers for an Android app. They cover three areas: a TLS socket factory built from a
 * bundled BKS keystore combined with the platform defaults, HTTP POST calls to a remote service,
 * and assorted device, settings and preference utilities. Each named service call goes through
 * serviceCall, which encodes its arguments as a JSON array and passes them to HttpPostUrlencoded.
 * The dataset calls go through serviceData and HttpPost with raw bytes. Both POST helpers obtain a
 * tokenized URL from MSecClient, instrument the connection with Firebase Performance, and wrap it
 * in a connection class chosen by protocol before sending. The service base address is read from a
 * system property on every call, so it must be set before the first request.
 */
package com.lorrinor.ezetc.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import app.bridge.network.HttpConnection;
import app.bridge.network.ScenicSpotData;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.CompositeX509KeyManager;
import com.lorrinor.ezetc.camera.CompositeX509TrustManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.msec.MSecClient;

import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;

@SuppressWarnings("ALL")
public class Utility {

    /**
     * Initializes a trust manager factory for the given algorithm and keystore and returns the
     * first X509TrustManager it yields, or null if it yields none. With a null keystore the
     * factory falls back to the platform's default trust material.
     */
    private static X509TrustManager getTrustManager(String algorithm, KeyStore keyStore) throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
        trustManagerFactory.init(keyStore);
        return Iterables.getFirst(Iterables.filter(Arrays.asList(trustManagerFactory.getTrustManagers()), X509TrustManager.class), null);
    }

    /**
     * Same pattern for client keys: returns the first X509KeyManager the factory produces for this
     * keystore and password, or null.
     */
    private static X509KeyManager getKeyManager(String algorithm, KeyStore keyStore, char[] password) throws Exception {
        KeyManagerFactory nkeyManagerFactory = KeyManagerFactory.getInstance(algorithm);
        nkeyManagerFactory.init(keyStore, password);
        return Iterables.getFirst(Iterables.filter(Arrays.asList(nkeyManagerFactory.getKeyManagers()), X509KeyManager.class), null);
    }

    /**
     * Builds an HttpClient socket factory whose TLS context offers client keys and checks server
     * certificates using two sources, the bundled keystore and the default managers. Exceptions
     * inside the inner try are printed rather than rethrown, and the factory is still created from
     * the same context. Exceptions outside it, such as an unknown keystore type or a failing
     * close, become an AssertionError.
     */
    public static SSLConnectionSocketFactory newSslSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyStore keyStore = KeyStore.getInstance("BKS");

            // The raw resource stream is closed in the finally block whether loading succeeds or
            // not.
            InputStream in = context.getResources().openRawResource(R.raw.thb2023);

            try {
                String password = "KEYSTORE_PASSWORD";
                keyStore.load(in, password.toCharArray());

                String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
                // The L managers come from the bundled keystore and the R managers from the
                // default algorithm with no keystore. Each pair is combined below with the R
                // manager listed first.
                X509KeyManager keyManagerL = getKeyManager("X509", keyStore, password.toCharArray());
                X509KeyManager keyManagerR = getKeyManager(defaultAlgorithm, null, null);
                X509TrustManager trustManagerL = getTrustManager("X509", keyStore);
                X509TrustManager trustManagerR = getTrustManager(defaultAlgorithm, null);

                // A null SecureRandom lets the provider choose its default randomness source.
                sslContext.init(
                        new KeyManager[]{
                                new CompositeX509KeyManager(ImmutableList.of(keyManagerR, keyManagerL))
                        },
                        new TrustManager[]{
                                new CompositeX509TrustManager(ImmutableList.of(trustManagerR, trustManagerL))
                        },
                        null
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                in.close();
            }

            return new SSLConnectionSocketFactory(sslContext);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // The ETC service. Each call sends its arguments to the service and returns its answer (null
    // when there is none); the service's address is the setting SERVICE_PROPERTY.
    public static final String SERVICE_PROPERTY = "ezetc.service";

    /**
     * Joins the configured base address and the call name with a slash. If the property is unset,
     * System.getProperty returns null and the URL starts with the text null.
     */
    private static String serviceUrl(String call) {
        return System.getProperty(SERVICE_PROPERTY) + "/" + call;
    }

    // The arguments go as a JSON array, in the order of the call's parameters.
    private static String serviceCall(String call, Object... args) {
        // For example, queryBalance("123", 0, 10) posts the body ["123",0,10]. The null headers
        // argument means no extra request headers are added.
        return HttpPostUrlencoded(serviceUrl(call), new JSONArray(Arrays.asList(args)).toString(), null);
    }

    // The dataset calls post the queried body and get the data set back.
    private static byte[] serviceData(String call, String cardNo, byte[] queriedBody) {
        try {
            // The card number is URL-encoded as UTF-8 into a cardNo query parameter, and
            // String.valueOf turns a null card number into the text null. HttpPost declares no
            // checked exception, so this catch only covers the encoding call.
            return HttpPost(serviceUrl(call) + "?cardNo=" + URLEncoder.encode(String.valueOf(cardNo), "UTF-8"), queriedBody);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getToken(String clientID, String merchantName) {
        return serviceCall("getToken", clientID, merchantName);
    }

    public static String geteTagCard(String plateNo) {
        return serviceCall("geteTagCard", plateNo);
    }

    public static String updateNotifyID(String notifyID) {
        return serviceCall("updateNotifyID", notifyID);
    }

    public static String queryServiceMessage(String msgID) {
        return serviceCall("queryServiceMessage", msgID);
    }

    public static String queryRoadSpeed() {
        return serviceCall("queryRoadSpeed");
    }

    public static String queryGasPrice() {
        return serviceCall("queryGasPrice");
    }

    public static String queryDebitDetail(String cardNo, String from, String to) {
        return serviceCall("queryDebitDetail", cardNo, from, to);
    }

    /**
     * from and count are sent as JSON numbers, not strings, in the array after the card number.
     */
    public static String queryBalance(String cardNo, int from, int count) {
        return serviceCall("queryBalance", cardNo, from, count);
    }

    public static String queryPayment(String cardNo, int from, int count) {
        return serviceCall("queryPayment", cardNo, from, count);
    }

    public static String queryPaymentDetail(String cardNo, String txid) {
        return serviceCall("queryPaymentDetail", cardNo, txid);
    }

    public static String queryCarDetail(String plateNo) {
        return serviceCall("queryCarDetail", plateNo);
    }

    public static String queryOweDetail(String plateNo) {
        return serviceCall("queryOweDetail", plateNo);
    }

    public static String queryRatingDetail(String cardNo, String plateNo, String txid) {
        return serviceCall("queryRatingDetail", cardNo, plateNo, txid);
    }

    public static String queryRatingInfo(String cardNo, String plateNo) {
        return serviceCall("queryRatingInfo", cardNo, plateNo);
    }

    public static String queryRating(String cardNo, String plateNo, int from, int count) {
        return serviceCall("queryRating", cardNo, plateNo, from, count);
    }

    public static String queryArticleUrl(String art_id, String docTitle) {
        return serviceCall("queryArticleUrl", art_id, docTitle);
    }

    public static String queryMultipleArticleUrl(String art_ids, String docTitle) {
        return serviceCall("queryMultipleArticleUrl", art_ids, docTitle);
    }

    public static String getAttractions() {
        return serviceCall("getAttractions");
    }

    public static String getCardBonus() {
        return serviceCall("getCardBonus");
    }

    public static String getSpeedCameraVersion() {
        return serviceCall("getSpeedCameraVersion");
    }

    public static String getSpeedCamera() {
        return serviceCall("getSpeedCamera");
    }

    public static String getAD() {
        return serviceCall("getAD");
    }

    /**
     * consumedPoints and gasCost are written as JSON numbers, so a double such as 12.5 stays
     * fractional in the body.
     */
    public static String updateETCusage(String device_id, String cardNo, String ClientID, int consumedPoints, double gasCost) {
        return serviceCall("updateETCusage", device_id, cardNo, ClientID, consumedPoints, gasCost);
    }

    public static String updateCarLinks(String device_id, String plateNo) {
        return serviceCall("updateCarLinks", device_id, plateNo);
    }
    
    /**
     * Unlike the string calls, these return the raw response bytes, already gunzipped when the
     * server compressed them, or null on any failure.
     */
    public static byte[] chargeStation(String cardNo, byte[] queriedBody) {
        return serviceData("chargeStation", cardNo, queriedBody);
    }

    public static byte[] gas(String cardNo, byte[] queriedBody) {
        return serviceData("gas", cardNo, queriedBody);
    }

    public static byte[] cctv(String cardNo, byte[] queriedBody) {
        return serviceData("cctv", cardNo, queriedBody);
    }

    public static byte[] park(String cardNo, byte[] queriedBody) {
        return serviceData("park", cardNo, queriedBody);
    }

    public static byte[] selfWashingStation(String cardNo, byte[] queriedBody) {
        return serviceData("selfWashingStation", cardNo, queriedBody);
    }

    //Self defined functions
    public static byte[] HttpPost(String strURL, byte[] postData) {
        // Sends postData as an octet-stream POST and returns the whole response body. Any non-200
        // status or I/O failure yields null. postData must not be null, because its length is read
        // for Content-Length and again in the finally block.
        byte[] result = null;
        try {
            URL url = new URL(strURL);
            URL urlWithToken;
            MSecClient msecClient;
            try {
                // MSecClient supplies the URL that is actually opened. Its timeout and security
                // failures are turned into IOException so the outer handler ends the call with
                // null.
                msecClient = MSecClient.getClient(url);
                urlWithToken = msecClient.getUrlWithToken();
            } catch (TimeoutException e) {
                throw new IOException("MSecurity: " + e);
            } catch (SecurityException e) {
                throw new IOException("MSecurity: " + e);
            }

            // The connection is opened on the tokenized URL, while the protocol check below uses
            // the original URL.
            HttpURLConnection conn = (HttpURLConnection)
                    FirebasePerfUrlConnection.instrument(urlWithToken.openConnection());

            HttpURLConnection wrappedConn;

            String protocol = url.getProtocol().toLowerCase(Locale.US);
            // An https URL is cast to HttpsURLConnection and wrapped in ScenicSpotData; any other
            // protocol is wrapped in HttpConnection. Both wrappers also get the MSecClient, and
            // every later setting and read goes through the wrapper.
            if (protocol.equals("https")) {
                wrappedConn = new ScenicSpotData((HttpsURLConnection) conn, msecClient);
            } else {
                wrappedConn = new HttpConnection(conn, msecClient);
            }
            conn = wrappedConn;

            // Connect and read each time out after 30 seconds, which surfaces as
            // SocketTimeoutException and ends in null.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Encoding","gzip");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Length", Integer.toString(postData.length));

            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            // getResponseCode completes the exchange. Only 200 is read; every other code falls
            // through to the final return null.
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is;
                String conentEncoding = conn.getHeaderField("Content-Encoding");
                // The match is case-insensitive and accepts any encoding value that contains gzip.
                if (conentEncoding != null && conentEncoding.toLowerCase().contains("gzip")) {
                    is = new GZIPInputStream(conn.getInputStream());
                } else {
                    is = new BufferedInputStream(conn.getInputStream());
                }
                ByteArrayOutputStream bo = new ByteArrayOutputStream();

                int i = 0;
                byte[] bytes = new byte[1024];
                // The first pass writes zero bytes because i starts at 0. Each later pass writes
                // what the previous read returned, until read gives -1 at end of stream. For
                // example, a 2500-byte body arrives in reads of at most 1024 bytes.
                while (i != -1) {
                    bo.write(bytes, 0, i);
                    i = is.read(bytes, 0, bytes.length);
                }
                result = bo.toByteArray();
                return result;
            }
        } catch (SocketTimeoutException te) {
            te.getMessage();
        } catch (IOException e) {
            e.getMessage();
        }

        finally {
            CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
            if (cookieManager != null) {
                CookieStore cookieStore = cookieManager.getCookieStore();
                if (cookieStore != null) {
                    TextUtils.join(";",
                            cookieStore.getCookies());
                }
            }
            String parm = "HttpConnection(" + strURL + "," + postData.length + ")=" + result;
        }
        return null;
    }

    /**
     * Makes up to three POST attempts and returns the body of the first 200 response as one
     * string, or null. A non-null urlParameters is sent as a UTF-8 JSON body. When it is null, no
     * body is written and only the content type is set to form-urlencoded.
     */
    public static String HttpPostUrlencoded(String strURL, String urlParameters, Map<String, String> headers) {
        HttpURLConnection conn;

        // ntry counts down 3, 2, 1, and each pass builds a fresh tokenized URL and connection.
        for (int ntry = 3; ntry > 0; ntry--) {
            try {
                URL url = new URL(strURL);
                URL urlWithToken;
                MSecClient msecClient;
                try {
                    msecClient = MSecClient.getClient(url);
                    urlWithToken = msecClient.getUrlWithToken();
                } catch (TimeoutException e) {
                    throw new IOException("MSecurity: " + e);
                } catch (SecurityException e) {
                    throw new IOException("MSecurity: " + e);
                }

                conn = (HttpURLConnection)
                        FirebasePerfUrlConnection.instrument(urlWithToken.openConnection());

                HttpURLConnection wrappedConn;
                String protocol = url.getProtocol().toLowerCase(Locale.US);
                if (protocol.equals("https")) {
                    wrappedConn = new ScenicSpotData((HttpsURLConnection) conn, msecClient);
                } else {
                    wrappedConn = new HttpConnection(conn, msecClient);
                }
                conn = wrappedConn;

                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("accept", "application/json");
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // Caller headers are applied after the fixed ones, so a header with the same name
                // replaces the fixed value.
                if (headers != null) {
                    for (Map.Entry<String, String> pair : headers.entrySet()) {
                        conn.setRequestProperty(pair.getKey(), pair.getValue());
                    }
                }

                if (urlParameters != null) {
                    conn.setRequestProperty("content-type", "application/json");

                    // The body is encoded explicitly as UTF-8, so its bytes do not depend on the
                    // platform charset.
                    byte[] postData = urlParameters.getBytes("UTF-8");

                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(postData);
                    wr.flush();
                    wr.close();
                } else {
                    conn.setRequestProperty("content-type", "application/x-www-form-urlencoded;utf-8");
                }

                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream is =
                            new BufferedInputStream(conn.getInputStream());

                    // The reader uses the platform default charset, and readLine drops line
                    // terminators. A body made of the lines a and b therefore comes back as ab.
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder postStr = new StringBuilder();

                    String line;
                    while ((line = br.readLine()) != null) {
                        postStr.append(line);
                    }

                    return postStr.toString();
                }

            } catch (IOException e) {
                e.getMessage();
                // only non-OK responses are retried; I/O errors give up
                break;
            }
        }
        return null;
    }

    /**
     * Converts degrees to radians, so 180 gives pi.
     */
    private static double rad(double degree) {
        return (degree * Math.PI) / 180.0;
    }

    // great-circle (haversine) distance in meters
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        // Treats the Earth as a sphere of radius 6378137 meters. For example, two points on one
        // meridian one degree of latitude apart give an angle of pi/360 and about 111319 meters.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        // The sign of each difference does not matter, since it is halved, passed to sin and
        // squared.
        double deltaLng = rad(lng1) - rad(lng2);
        double haversine = Math.pow(Math.sin((radLat1 - radLat2) / 2.0D), 2.0D) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(deltaLng / 2.0D), 2.0D);
        double angle = Math.asin(Math.sqrt(haversine));
        double earthRadius = 6.378137E6D;
        double distance = Math.round(angle * 2.0D * earthRadius * 10000.0D) / 10000L;
        return distance;
    }

    /**
     * Returns false for a null context or when there is no active network; getActiveNetworkInfo
     * returns null in that case.
     */
    public static boolean IsNetworkAvailable(Context mContext) {
        if (mContext == null)
            return false;

        ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cManager.getActiveNetworkInfo();
        return (ni != null && ni.isConnected());
    }

    /**
     * Reads the system-wide brightness value and throws SettingNotFoundException when the setting
     * is absent.
     */
    public static int getBrightness(Context context) throws Settings.SettingNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        int brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        return brightness;
    }

    /**
     * Returns the system brightness mode, where 0 is manual and 1 automatic, or throws when the
     * setting is absent.
     */
    public static int getBrightnessMode(Context context) throws Settings.SettingNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
    }

    public static void setBrightnessMode(Context context, int brightnessMode) {
        // From API level M, writing system settings needs a permission the user grants on a
        // settings screen. Without it, this opens that screen for the package and returns without
        // writing, so the mode is only changed on a later call made after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            // ask the user for the write-settings permission
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK is required because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
    }

    public static void setBrightness(Context context, int brightness) {
        // Same permission gate as setBrightnessMode: without the grant the brightness value is not
        // written on this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            // ask the user for the write-settings permission
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static int getActivityBrightness(Activity activity) {
        Window mywindow = activity.getWindow();
        WindowManager.LayoutParams lp = mywindow.getAttributes();
        // screenBrightness is a fraction from 0 to 1 and is scaled to 0–255 here. The default
        // value of -1, meaning no window override, comes back as -255.
        return (int) (lp.screenBrightness * 255);
    }

    public static void setActivityBrightness(Activity activity, int brightness) {
        Window mywindow = activity.getWindow();
        WindowManager.LayoutParams lp = mywindow.getAttributes();
        // Values of zero or below become 1, so the window is never set fully dark; for example,
        // 128 becomes about 0.502. Values above 255 give a fraction above 1.
        lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        mywindow.setAttributes(lp);
    }

    public static String getDeviceInfo(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Derives dpi from the density scale with 160 as the baseline, so density 2.0 gives 320.
        int dpi = (int) (160f * (float) displayMetrics.density);

        StringBuilder info = new StringBuilder()
                .append("Build.PRODUCT: ").append(Build.PRODUCT).append("\n")
                .append("Build.MANUFACTURER: ").append(Build.MANUFACTURER).append("\n")
                .append("Build.BRAND: ").append(Build.BRAND).append("\n")
                .append("Build.DEVICE: ").append(Build.DEVICE).append("\n")
                .append("Build.MODEL: ").append(Build.MODEL).append("\n")
                .append("Build.HARDWARE: ").append(Build.HARDWARE).append("\n")
                .append("Build.FINGERPRINT: ").append(Build.FINGERPRINT).append("\n")
                .append("Build.VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n")
                .append("Build.VERSION.CODENAME: ").append(Build.VERSION.CODENAME).append("\n")
                .append("DPI: ").append(dpi).append("\n");

        return info.toString();
    }

    public static boolean IsTablet(Context context) {
        // Masks the size bits of screenLayout. Large and xlarge both count as tablets, since
        // xlarge has the higher value.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void makePhoneCall(Context context, String phoneNumber) {
        try {
            Intent dial;
            // ACTION_CALL needs the call-phone permission. A SecurityException falls back to
            // ACTION_DIAL, which opens the dialer with the number filled in. If no app handles the
            // first intent, nothing happens, while an ActivityNotFoundException from the fallback
            // propagates to the caller.
            dial = new Intent(Intent.ACTION_CALL);
            dial.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(dial);
        } catch (SecurityException e) {
            Intent dial;
            dial = new Intent(Intent.ACTION_DIAL);
            dial.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(dial);
        }
        catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Returns the stored update count while it is positive. Once the count is zero or below, it
     * returns 0 until the stored nextUpdateDate has passed. It then picks a new date and count,
     * stores both and returns the new count. This method never lowers updateCount itself.
     */
    public static int getCameraUpdateCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Settings", 0);
        int result = settings.getInt("updateCount", 0);
        if (result <= 0) {
            // The date is stored and parsed with the same pattern and default locale. An empty or
            // unparseable value is treated as expired, and a new schedule is made.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strUpdateDate = settings.getString("nextUpdateDate", "");
            if (!strUpdateDate.isEmpty()) {
                try {
                    if (format.parse(strUpdateDate).after(new Date())) {
                        // the date is not expired
                        return 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date();
            calendar.setTime(currentDate);
            // Math.random is in [0,1), so gap is 3 to 6 days; for example, 0.6 gives 3 + 2 = 5.
            int gap = 3 + (int)(Math.random() * 4);
            calendar.add(Calendar.DATE, gap);
            strUpdateDate = format.format(calendar.getTime());
            // Likewise the count is 5 plus 0 to 14, giving 5 to 19; for example, 0.5 gives 5 + 7 =
            // 12.
            result = 5 + (int) (Math.random() * 15);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("nextUpdateDate", strUpdateDate);
            editor.putInt("updateCount", result);
            // apply writes to disk asynchronously, but the in-memory preferences already hold both
            // values for the next read.
            editor.apply();
        }
        return result;
    }

    /**
     * Thresholds are checked from the highest down, so each density maps to the largest bucket it
     * reaches. For example, 2.625 gives xhdpi and 0.75 gives ldpi.
     */
    public static String GetDensity(Context context) {
        float density  = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Returns null for a null uri or when RingtoneManager cannot build a ringtone for it;
     * otherwise returns the ringtone's display title.
     */
    public static String getRingToneTitle(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // getting ringtone using RingtoneManager
        Ringtone r = RingtoneManager.getRingtone(context, uri);
        if (r == null) {
            return null;
        }
        return r.getTitle(context);
    }

    /**
     * Same preferences file that getCameraUpdateCount opens with mode 0, which equals
     * MODE_PRIVATE.
     */
    private static final String PREFS = "Settings";

    public static void setIsGPSRequest(Context context) {
        // Only ever stores true, so getIsGPSRequest reports false until this has run once; nothing
        // here sets it back to false.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isGpsRequest", true).apply();
    }

    public static boolean getIsGPSRequest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return preferences.getBoolean("isGpsRequest", false);
    }

    /**
     * Returns the 16-byte MD5 digest of input, encoded in the platform default charset, or null if
     * MD5 is unavailable. input must not be null.
     */
    public static byte[] generalMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input.getBytes());
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Use the platform's default trust managers to validate certificate chains
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        // Each call creates a new context and factory, so a caller that wants to reuse one must
        // keep the returned factory.
        sslContext.init(null, null, null);
        // Create an ssl socket factory with the default trust managers
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        return sslSocketFactory;
    }
}
