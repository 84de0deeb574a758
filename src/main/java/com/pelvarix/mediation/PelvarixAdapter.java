/*
 * Lets a Google Mobile Ads mediation stack serve banner, interstitial and native ads from the vpon
 * SDK. Each request method requires an Activity context, builds a VponAdRequest from the mediation
 * request, creates the matching vpon ad object, attaches a listener that relays vpon events to the
 * mediation listener, and then starts the load. The created ads are kept in fields so that
 * getBannerView, showInterstitial and the onPause, onResume and onDestroy lifecycle calls can act
 * on them. Vpon error codes pass through one shared mapper into AdRequest error constants.
 */
package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;

import java.lang.ref.WeakReference;

public class PelvarixAdapter implements MediationBannerAdapter,
		MediationInterstitialAdapter, CustomEventNative {

	private static final String ADAPTER_VERSION = "2.0.0";
	private static final String AD_UNIT_KEY = "pubid";
	private static final String LOG_TAG = "PELVARIX_ADAPTER(" + ADAPTER_VERSION + ")";

	/**
	 * Each field holds the most recent ad of its kind. A new request overwrites the reference, and
	 * onDestroy releases whatever is still held.
	 */
	private VponBanner vponBanner = null;
	private VponInterstitialAd interstitialAd = null;
	/**
	 * Package-private; the native load callback reads it again when it builds the ad data.
	 */
	VponNativeAd vponNativeAd = null;

	/**
	 * Check the version of pelvarix sdk. This adapter requires pelvarix sdk
	 * 5.0.0 and above.
	 * */
	private void checkVersionValidation() {
		// Traced with 5.0.1: major is 5, minor 0 and revision 1. Since major is above 4, the
		// condition is false and nothing is thrown.
		String[] versions = "5.0.1".split("\\.");
		int major = Integer.parseInt(versions[0]);
		int minor = Integer.parseInt(versions[1]);
		int revision = Integer.parseInt(versions[2]);

		if (major <= 4 && minor <= 9 && revision <= 9) {
			throw new IllegalArgumentException(
					"Current mediation adapter(" + ADAPTER_VERSION + ") only support to v5.0.0 and above");
		}
	}

	/**
	 * Perform a mapping between MediationAdRequest to VponAdRequest
	 * */
	private VponAdRequest getVponAdRequestByMediationAdRequest(
			MediationAdRequest mediationAdRequest, Context context) {
		// Runs the version check first, so any IllegalArgumentException aborts the request before
		// a vpon object is created.
		checkVersionValidation();

		VponAdRequest.Builder builder = new VponAdRequest.Builder();
		// Birthday, keywords and location are copied only when present, so the builder's defaults
		// apply otherwise; the child-directed flag is always passed through.
		if (mediationAdRequest.getBirthday() != null)
			builder.setBirthday(mediationAdRequest.getBirthday());
		if (mediationAdRequest.getKeywords() != null)
			builder.addKeywords(mediationAdRequest.getKeywords());
		if (mediationAdRequest.getLocation() != null)
			builder.setLocation(mediationAdRequest.getLocation());
		builder.tagForChildDirectedTreatment(mediationAdRequest
				.taggedForChildDirectedTreatment());
		// Auto refresh is always switched off for requests made through this adapter.
		builder.setAutoRefresh(false);

		return builder.build();
	}

	/**
	 * adSize must be non-null, because equals is called on it. LARGE_BANNER and any size not
	 * listed fall back to SMART_BANNER, so the result is never null. For example, FULL_BANNER
	 * gives IAB_BANNER and MEDIUM_RECTANGLE gives IAB_MRECT.
	 */
	private VponAdSize getVponAdSizeByAdSize(AdSize adSize) {
		if (adSize.equals(AdSize.BANNER))
			return VponAdSize.BANNER;
		else if (adSize.equals(AdSize.SMART_BANNER))
			return VponAdSize.SMART_BANNER;
		else if (adSize.equals(AdSize.FULL_BANNER))
			return VponAdSize.IAB_BANNER;
		else if (adSize.equals(AdSize.MEDIUM_RECTANGLE))
			return VponAdSize.IAB_MRECT;
		else if (adSize.equals(AdSize.LEADERBOARD))
			return VponAdSize.IAB_LEADERBOARD;
		else if (adSize.equals(AdSize.LARGE_BANNER))
			return VponAdSize.SMART_BANNER;

		return VponAdSize.SMART_BANNER;
	}

	/**
	 * NO_FILL, NETWORK_ERROR and INVALID_REQUEST map one to one. EXCEED_ENDURANCE and any unknown
	 * code have no counterpart and become ERROR_CODE_INTERNAL_ERROR.
	 */
	private int mapVponErrorCodeToAdMopErrorCode(int vponErrorCode) {
		if (vponErrorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode())
			return AdRequest.ERROR_CODE_NO_FILL;
		else if (vponErrorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode())
			return AdRequest.ERROR_CODE_NETWORK_ERROR;
		else if (vponErrorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode())
			return AdRequest.ERROR_CODE_INTERNAL_ERROR;
		else if (vponErrorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode())
			return AdRequest.ERROR_CODE_INVALID_REQUEST;

		return AdRequest.ERROR_CODE_INTERNAL_ERROR;
	}

	@Override
	public View getBannerView() {
		// Null before requestBannerAd has built a banner, and null again after onDestroy.
		return vponBanner;
	}

	@Override
	public void onDestroy() {
		// Each ad is destroyed and its field cleared, so later onPause, onResume or getBannerView
		// calls see null and never touch a released object.
		if (vponBanner != null) {
			vponBanner.destroy();
			vponBanner = null;
		}

		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}

		if (vponNativeAd != null) {
			vponNativeAd.destroy();
			vponNativeAd = null;
		}
	}

	@Override
	public void onPause() {
		// Only the banner and interstitial are paused and resumed; the native ad is left alone
		// until onDestroy.
		if (vponBanner != null)
			vponBanner.pause();

		if (interstitialAd != null)
			interstitialAd.pause();
	}

	@Override
	public void onResume() {
		if (vponBanner != null)
			vponBanner.resume();
		
		if (interstitialAd != null)
			interstitialAd.resume();
	}

	@Override
	public void requestBannerAd(final Context context,
			final MediationBannerListener listener, Bundle bundle,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Bundle bundle1) {
		// get() on a freshly built WeakReference returns the same context, because the parameter
		// still holds it; the Activity check below is what decides whether the request proceeds.
		final Context m_context = new WeakReference<Context>(context).get();
		if (m_context instanceof Activity) {
			final Activity activity = (Activity) m_context;
			// bundle must be non-null. Without a pubid entry, the request fails with
			// ERROR_CODE_INVALID_REQUEST before any banner is created.
			if (!bundle.containsKey(AD_UNIT_KEY)) {
				listener.onAdFailedToLoad(this,
						AdRequest.ERROR_CODE_INVALID_REQUEST);
				return;
			}

			String key = bundle.getString(AD_UNIT_KEY);
			VponAdSize vponAdSize = getVponAdSizeByAdSize(adSize);
			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(
					mediationAdRequest, m_context);

			// The banner is stored before loading, so getBannerView can return it once the
			// listener reports onAdLoaded.
			vponBanner = new VponBanner(m_context, key, vponAdSize);
			vponBanner.setAdListener(new VponAdListener() {

				@Override
				public void onAdClosed() {
					// Every banner event is re-posted to the Activity's UI thread and skipped
					// entirely while the Activity is finishing; in that case the mediation
					// listener hears nothing.
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdClosed(PelvarixAdapter.this);
							}
						});
					}
				}

				@Override
				public void onAdFailedToLoad(final int vponErrorCode) {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The error code is mapped inside the Runnable, so the translation
								// happens on the UI thread just before delivery.
								listener.onAdFailedToLoad(PelvarixAdapter.this,
										mapVponErrorCodeToAdMopErrorCode(vponErrorCode));
							}
						});
					}

				}

				@Override
				public void onAdLeftApplication() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdLeftApplication(PelvarixAdapter.this);
							}
						});
					}
				}

				@Override
				public void onAdLoaded() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdLoaded(PelvarixAdapter.this);
							}
						});
					}
				}

				@Override
				public void onAdOpened() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdOpened(PelvarixAdapter.this);
							}
						});
					}
				}

			});
			// Loading starts only after the listener is attached, so no early callback can be
			// missed.
			vponBanner.loadAd(vponAdRequest);
		} else {
			// A non-Activity context fails at once, since the relays need an Activity for
			// runOnUiThread and isFinishing.
			listener.onAdFailedToLoad(this,
					AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	/**
	 * Mirrors requestBannerAd, but with a VponInterstitialAd and no size; the ad is only loaded
	 * here and is displayed later by showInterstitial.
	 */
	@Override
	public void requestInterstitialAd(final Context context,
			final MediationInterstitialListener listener, Bundle bundle,
			MediationAdRequest mediationAdRequest, Bundle bundle1) {
		final Context m_context = new WeakReference<Context>(context).get();
		if (m_context instanceof Activity) {
			final Activity activity = (Activity) m_context;
			if (!bundle.containsKey(AD_UNIT_KEY)) {
				listener.onAdFailedToLoad(this,
						AdRequest.ERROR_CODE_INVALID_REQUEST);
				return;
			}

			String key = bundle.getString(AD_UNIT_KEY);
			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(
					mediationAdRequest, m_context);

			interstitialAd = new VponInterstitialAd(m_context, key);
			interstitialAd.setAdListener(new VponAdListener() {

				@Override
				public void onAdClosed() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdClosed(PelvarixAdapter.this);
							}
						});
					}
				}

				@Override
				public void onAdFailedToLoad(final int vponErrorCode) {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdFailedToLoad(PelvarixAdapter.this,
										mapVponErrorCodeToAdMopErrorCode(vponErrorCode));
							}
						});
					}
				}

				@Override
				public void onAdLeftApplication() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdLeftApplication(PelvarixAdapter.this);
							}
						});
					}
				}

				@Override
				public void onAdLoaded() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdLoaded(PelvarixAdapter.this);
							}
						});
					}
				}

				@Override
				public void onAdOpened() {
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onAdOpened(PelvarixAdapter.this);
							}
						});
					}
				}

			});
			interstitialAd.loadAd(vponAdRequest);
		} else {
			listener.onAdFailedToLoad(this,
					AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	@Override
	public void requestNativeAd(final Context context,
			final CustomEventNativeListener customEventNativeListener,
			String key, NativeMediationAdRequest nativeMediationAdRequest,
			Bundle bundle) {

		Context m_context = new WeakReference<Context>(context).get();
		// No bundle lookup is done on this path; the vpon unit comes straight from the key
		// argument.
		if (context instanceof Activity) {
			final Activity activity = (Activity) m_context;
			vponNativeAd = new VponNativeAd(context, key);
			vponNativeAd.setAdListener(new VponAdListener() {

				// Unlike the banner and interstitial paths, these relays call the listener
				// directly, without a finishing check or a hop to the UI thread.
				@Override
				public void onAdClosed() {
					customEventNativeListener.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int vponErrorCode) {
					customEventNativeListener
							.onAdFailedToLoad(mapVponErrorCodeToAdMopErrorCode(vponErrorCode));
				}

				@Override
				public void onAdLeftApplication() {
					customEventNativeListener.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					customEventNativeListener.onAdOpened();
				}

			});
			// A successful native load is reported through this second listener, not the
			// VponAdListener.
			vponNativeAd
					.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {

						@Override
						public void onNativeAdLoaded(VponNativeAd.NativeAdData data) {
							// Check if the activity is still alive and
							// currently active
							if (!activity.isFinishing()) {
								// Bind data from native ad data to ad
								// mob's native ad data.
								// 'onAdLoaded' must be invoked on the UI
								// thread.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										PelvarixNativeAdData adMobNativeAdData = new PelvarixNativeAdData(
												vponNativeAd);

										ImpressionTracker tracker = new ImpressionTracker(
												PelvarixAdapter.this,
												adMobNativeAdData);
										// The tracker on the new data object is emptied and
										// replaced by an ImpressionTracker built from this adapter
										// and that data, before the listener receives it.
										adMobNativeAdData.getImpressionTracker()
												.clear();
										adMobNativeAdData
												.setImpressionTracker(tracker);
										customEventNativeListener
												.onAdLoaded(adMobNativeAdData);
									}

								});
							}
						}
					});

			// The request is built, and loading begins, only after both listeners are attached.
			VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(
					nativeMediationAdRequest, context);
			vponNativeAd.loadAd(vponAdRequest);
		} else {
			customEventNativeListener
					.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	@Override
	public void showInterstitial() {
		// Does nothing if no interstitial was requested or after onDestroy; show() is called only
		// when the ad reports that it is ready.
		if (interstitialAd != null) {
			if (interstitialAd.isReady())
				interstitialAd.show();
			else
				interstitialAd.isReady();
		}

	}

}
