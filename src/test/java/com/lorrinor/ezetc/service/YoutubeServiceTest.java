/*
 * Checks that a started YoutubeService, once 150 s of main-looper time has passed, fetches the
 * news feed from the local EtcServer and stores its articles in the News table. The test advances
 * the looper clock by hand, then polls the database for up to about 20 s until rows appear. The
 * finally block stops the server and clears the property.
 */
package com.lorrinor.ezetc.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import app.data.EtcDatabase;

import etcservice.EtcServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoutubeServiceTest {
    @Test
    public void theNewsFeedIsStoredEveryHundredFiftySeconds() throws Exception {
        EtcServer server = new EtcServer(EtcServer.DATA_FILE);
        System.setProperty(YoutubeService.NEWS_PROPERTY, server.start() + "/traffic_news");
        try {
            // startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(YoutubeService.class).create().startCommand(0, 1);
            // Moves the looper's clock forward 150 s at once, running every task due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < 400 && titles.isEmpty(); i++) {
                Thread.sleep(50);
                try (Cursor c = new EtcDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                        .rawQuery("SELECT Title, Note FROM News", null)) {
                    // an article keeps its picture when the picture answers
                    while (c.moveToNext()) titles.add(c.getString(0) + (c.getString(1).endsWith("/pic/news" + (titles.size() + 1) + ".png") ? "" : " without its picture"));
                }
            }
            // the article without a category is left out
            assertEquals("[國道1號五股段夜間施工, 連假疏運措施]", titles.toString());
        } finally {
            server.stop();
            System.clearProperty(YoutubeService.NEWS_PROPERTY);
        }
    }
}
