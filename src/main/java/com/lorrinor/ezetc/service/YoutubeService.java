package com.lorrinor.ezetc.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import app.data.EtcDatabase;
import app.data.Record;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每 150 秒從 traffic_news_url（或設定 ezetc.news）取得最新交通新聞，並存入手機內建資料庫
 * （News Manager）
 */
public class YoutubeService extends Service {
    /** The setting that points the news feed elsewhere (the tests and the start: this machine). */
    public static final String NEWS_PROPERTY = "ezetc.news";

    /**
     * Set true in onPreExecute and false in onPostExecute; refreshRunnable reads it to skip a tick
     * while a fetch is in progress.
     */
    public boolean loading = false;

    public Handler handler = new Handler();
    /**
     * Stays null until the first onStartCommand. refreshRunnable is only posted after that, so
     * every task sees it set.
     */
    public EtcDatabase newsManager = null;

    public YoutubeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (newsManager == null) {
            newsManager = new EtcDatabase(this);
        }
        // 2 * 60 * 1000 + 30 * 1000 = 150,000 ms, so the first fetch starts 150 seconds after
        // start.
        // One refresh chain per service, however often it is started.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 2 * 60 * 1000 + 30 * 1000);
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, which schedules the timer anew.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder has no methods, so binding gives callers no way to call into the service.
        return new NewsBinder();
    }

    public class NewsBinder extends Binder {
    }

    /**
     * Static, so all service instances share it; together with loading it decides whether a tick
     * launches a task.
     */
    public static FetchNewsTask runningTask = null;

    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, on the first tick runningTask is null, so a task starts; on a later
            // tick while loading is still true, no task starts.
            if (runningTask == null || !loading) {
                // 尚無任務或上一次已完成時才重新開始
                runningTask = new FetchNewsTask();
                runningTask.execute(new String[0]);
            }
            // Reposted on every tick, whether or not a task was started.
            handler.postDelayed(this, 2 * 60 * 1000 + 30 * 1000);
        }
    };

    public class FetchNewsTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // A system property with this name overrides the URL from the string resource.
            final String news_url = System.getProperty(NEWS_PROPERTY, getString(R.string.traffic_news_url));
            String message = "";
            try {
                URL url = new URL(news_url);
                HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                        url.openConnection());
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                c.setRequestProperty("Accept", "application/json");
                c.setRequestMethod("GET");
                // Connecting and reading are each capped at 10 seconds; a timeout throws into the
                // catch below, so that round stores nothing.
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setUseCaches(false);
                c.connect();

                InputStream is = c.getInputStream();

                message = unescapeUnicode(readStream(is)).toString();

                is.close();

                JSONObject response = new JSONObject(message);
                JSONArray newsArray = response.getJSONArray("articles");

                // An empty array leaves the database untouched; a missing "articles" key throws
                // JSONException.
                if (newsArray.length() > 0) {
                    ArrayList<Record> allNews = new ArrayList<>();
                    allNews.clear();
                    for (int i = 0; i < newsArray.length(); i++) {
                        Record info = new Record();
                        // getString throws on a missing field, and the catch sits outside the
                        // loop, so one bad article drops the whole batch.
                        info.code = newsArray.getJSONObject(i).getString("ID");
                        info.title = newsArray.getJSONObject(i).getString("title");
                        // A null fallback lets category be absent; such articles are skipped by
                        // the check below.
                        info.category = newsArray.getJSONObject(i).optString("category", null);
                        info.label = newsArray.getJSONObject(i).getString("area");
                        info.description = newsArray.getJSONObject(i).getString("content");
                        info.timestamp = newsArray.getJSONObject(i).getLong("datetime");
                        info.extra = newsArray.getJSONObject(i).getString("author");
                        info.reference = newsArray.getJSONObject(i).getString("sourceUrl");

                        String newsImageURL = newsArray.getJSONObject(i).getString("image");

                        // 圖片網址可正常連線時才保留
                        URL url2 = new URL(newsImageURL);
                        HttpURLConnection c2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                                url2.openConnection());
                        // Each article costs one extra request; the image URL is kept in note only
                        // on HTTP 200.
                        int response_code = c2.getResponseCode();
                        if (response_code == HttpURLConnection.HTTP_OK) {
                            info.note = newsImageURL;
                        }
                        if (info.category != null) {
                            allNews.add(info);
                        }
                    }

                    newsManager.insertNewsList(allNews);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null, which is why the String cast in onPostExecute does not
            // fail.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            loading = false;
        }

        public final String readStream(InputStream is) throws IOException {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            String res = "";
            // readLine strips line endings, so "a\nb" becomes "ab".
            while ((line = in.readLine()) != null) {
                res = res + line;
            }
            is.close();
            return res;
        }

        public final StringBuffer unescapeUnicode(String input) {
            // Matches a backslash, a "u" and exactly four hex digits, capturing the digits.
            Pattern pattern = Pattern.compile("\\\\u(\\p{XDigit}{4})");
            Matcher matcher = pattern.matcher(input);
            StringBuffer sb = new StringBuffer(input.length());
            while (matcher.find()) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(
                        String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
            }
            // Copies the text after the last match; with no matches the input comes back
            // unchanged.
            matcher.appendTail(sb);
            return sb;
        }
    }
    
}
