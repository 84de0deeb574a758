/*
 * Plays one video, given by the VideoID extra, in full screen and closes itself when the player
 * leaves full screen. The player view is registered as an observer of the activity lifecycle and
 * is released in onDestroy.
 */
package com.lorrinor.ezetc.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

import com.lorrinor.ezetc.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YouTubeActivity extends AppCompatActivity {

    public String videoId;
    public YouTubePlayerView youTubePlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fm_youtube);
        // The intent must carry extras; a missing VideoID leaves the id null, and then no video is
        // loaded.
        videoId = getIntent().getExtras().getString("VideoID");
        youTubePlayerView = findViewById(R.id.youtube_view);
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.enterFullScreen();
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady( YouTubePlayer youTubePlayer) {
                if (videoId == null)
                    return;
                // Once the player is ready, playback starts at second 0.
                youTubePlayer.loadVideo(videoId, 0);
            }
        });
        // finishes the activity from the player's full screen callback
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerExitFullScreen() {
                finish();
            }

            @Override
            public void onYouTubePlayerEnterFullScreen() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        youTubePlayerView.release();
    }
}
