/*
 * Chains announcement clips. When a clip finishes, this listener releases it; if the service's
 * sectionReady flag is still false, it starts the interval-start clip with this same listener and
 * sets the flag. When a later clip finishes with the flag set, it plays the clip for speedLimit,
 * and a speedLimit of 0 ends the chain. That last clip's own listener releases it and gives up the
 * service's audio focus.
 */
package app.overlay;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.service.CameraFloatingViewService;

/**
 * Plays the interval start sound first, then the announcement for the speed limit.
 */
public class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CameraFloatingViewService service;
    public final int speedLimit;

    public SoundCompletionListener(final CameraFloatingViewService service, final int speedLimit) {
        this.service = service;
        this.speedLimit = speedLimit;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        if (!service.sectionReady) {
            service.mediaPlayer = MediaPlayer.create(service, R.raw.interval_start);
            service.mediaPlayer.setOnCompletionListener(this);
            service.mediaPlayer.start();
            // Set after starting, so this listener's next completion takes the speed-limit branch
            // instead of replaying the interval clip.
            service.sectionReady = true;
            return;
        }
        if (speedLimit != 0) {
            final int sound = switch (speedLimit) {
                case 30 -> R.raw.sl_30;
                case 40 -> R.raw.sl_40;
                case 60 -> R.raw.sl_60;
                case 70 -> R.raw.sl_70;
                case 80 -> R.raw.sl_80;
                case 90 -> R.raw.sl_90;
                case 100 -> R.raw.sl_100;
                case 110 -> R.raw.sl_110;
                // Values with no dedicated clip, such as 50 or 120, fall back to the 50 clip.
                default -> R.raw.sl_50;
            };
            final MediaPlayer player = MediaPlayer.create(service, sound);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mediaPlayer) {
                    // Release the player and give up the audio focus
                    mediaPlayer.release();
                    ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE))
                            .abandonAudioFocus(service.focusListener);
                }
            });
            player.start();
        }
    }
}
