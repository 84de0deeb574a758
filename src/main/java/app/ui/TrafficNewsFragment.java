/*
 * A news page keeps the ad state its listeners share: the ads collected so far, the loader, a
 * loaded flag and a single current ad, starting as an empty list, null, false and null.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

/**
 * The traffic news tab ("fm_news"): pages of news videos with native ads between them. Launcher
 * opens the speed-camera screens for that tab instead, so only the parts its listeners fill exist.
 */
public class TrafficNewsFragment extends BaseFragment {

    /** One page of news; the ad listeners fill its ads. */
    public static class NewsPageFragment extends Fragment {
        /**
         * Final, so every listener adds to the one list the page owns for its whole lifetime.
         */
        public final ArrayList<NativeAd> nativeAds = new ArrayList<>();
        public AdLoader adLoader;
        public boolean adsLoaded = false;
        public NativeAd nativeAd;

        /** A video row: the YouTube id it plays and the page that opens the player. */
        public class VideoViewHolder {
            public String videoId;
            /**
             * An inner class instance, so a holder can only be made through a NewsPageFragment,
             * and it keeps that page as its owner.
             */
            public final Fragment owner = NewsPageFragment.this;
        }
    }
}
