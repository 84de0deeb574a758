/*
 * Ad listener that keeps no reference to the fragment it is given and ignores load failures.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdLoadListener2 extends AdListener {
    public AdLoadListener2(TrafficNewsFragment.NewsPageFragment fragment) {}
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

    }
}
