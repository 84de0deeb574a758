/*
 * When the embedded player asks for full screen, starts YouTubeActivity with the holder's video id
 * under "VideoID", launched from the holder's owner fragment; leaving full screen does nothing.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lorrinor.ezetc.activity.YouTubeActivity;

public class YouTubeLauncher implements com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener {
        public final TrafficNewsFragment.NewsPageFragment.VideoViewHolder holder;

        public YouTubeLauncher(TrafficNewsFragment.NewsPageFragment.VideoViewHolder holder, TrafficNewsFragment.NewsPageFragment page) {
            this.holder = holder;
        }

        @Override
        public void onYouTubePlayerEnterFullScreen(){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("VideoID", holder.videoId);
            intent.putExtras(bundle);
            // The owner fragment supplies the context, so it must still be attached or
            // getContext() returns null.
            intent.setClass(holder.owner.getContext(), YouTubeActivity.class);
            holder.owner.startActivity(intent);
        }

        @Override
        public void onYouTubePlayerExitFullScreen(){
        }
    }
