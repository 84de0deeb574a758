/*
 * Ad listener whose constructor and load-failure callback do nothing, so failed ad loads pass
 * without any visible effect.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdErrorListener extends AdListener {
    public AdErrorListener(AttractionFragment imageLoader) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
