/*
 * Ad listener for a news page whose constructor keeps nothing and whose load-failure callback does
 * nothing.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdLoadListener extends AdListener {
	public AdLoadListener(TrafficNewsFragment.NewsPageFragment newsPageFragment) {
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
	}
}
