/*
 * Translates the pelvarix-side ad request, size and listener types into their vpon equivalents, so
 * that a pelvarix ad can be driven by the vpon SDK. Requests are copied field by field into either
 * a fresh vpon builder or a LegacyAdRequest, with gender mapped through a switch. The two listener
 * wrappers work in the other direction: they receive vpon callbacks and forward them to a
 * PelvarixAdListener, passing along the pelvarix ad object captured when the wrapper was made. No
 * static state is kept, so the methods can be called in any order.
 */
package com.pelvarix.ads;

import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponNativeAd;

import pelvarix.LegacyAdRequest;

/**
 * Static converters from the pelvarix request, size and listener types to their vpon counterparts.
 */
public class WrapperUtil {
    /**
     * Converts a pelvarix ad request into a vpon ad request.
     * */
    public static VponAdRequest toVponAdRequest(PelvarixAdRequest pelvarixAdRequest) {
        // A null request yields null instead of a request with default values, so the caller gets
        // nothing to load.
        if (pelvarixAdRequest == null)
            return null;
        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        builder.setBirthday(pelvarixAdRequest.getBirthday());

        PelvarixAdRequest.Gender pelvarixGender = pelvarixAdRequest.getGender();
        // UNKNOWN is the fallback, so any pelvarix gender other than FEMALE or MALE is sent to
        // vpon as UNKNOWN.
        com.vpon.ads.VponAdRequest.Gender vponGender = com.vpon.ads.VponAdRequest.Gender.UNKNOWN;
        // getGender() must not return null, because a switch on a null enum throws
        // NullPointerException.
        switch (pelvarixGender) {
        case FEMALE:
            vponGender = com.vpon.ads.VponAdRequest.Gender.FEMALE;
            break;
        case MALE:
            vponGender = com.vpon.ads.VponAdRequest.Gender.MALE;
            break;
        default:
            break;
        }

        builder.setGender(vponGender);
        builder.setLocation(pelvarixAdRequest.getLocation());
        builder.setAutoRefresh(pelvarixAdRequest.isAutoRefresh());
        builder.addTestDevices(pelvarixAdRequest.getTestDevices());
        builder.addKeywords(pelvarixAdRequest.getKeywords());

        return builder.build();
    }

    /**
     * Copies the same fields as toVponAdRequest, but sets them directly on a LegacyAdRequest
     * instead of going through a builder. The request must be non-null, since its getters are
     * called at once. Gender falls back to UNSPECIFIED here instead of UNKNOWN.
     */
    public static LegacyAdRequest toLegacyAdRequest(PelvarixAdRequest pelvarixAdRequest) {
        LegacyAdRequest adRequest = new LegacyAdRequest();
        adRequest.setBirthday(pelvarixAdRequest.getBirthday());

        PelvarixAdRequest.Gender pelvarixGender = pelvarixAdRequest.getGender();
        com.vpon.ads.VponAdRequest.Gender vponGender = com.vpon.ads.VponAdRequest.Gender.UNSPECIFIED;
        switch (pelvarixGender) {
        case FEMALE:
            vponGender = com.vpon.ads.VponAdRequest.Gender.FEMALE;
            break;
        case MALE:
            vponGender = com.vpon.ads.VponAdRequest.Gender.MALE;
            break;
        default:
            break;
        }

        adRequest.setGender(vponGender);
        adRequest.setLocation(pelvarixAdRequest.getLocation());
        adRequest.setAutoRefresh(pelvarixAdRequest.isAutoRefresh());
        adRequest.addTestDevices(pelvarixAdRequest.getTestDevices());
        // Keywords are replaced through setKeywords here, whereas the vpon builder path adds them.
        adRequest.setKeywords(pelvarixAdRequest.getKeywords());

        return adRequest;
    }

    /**
     * Mapping pelvarix ad size to vpon ad size
     * */
    public static com.vpon.ads.VponAdSize convertAdSize(PelvarixAdSize pelvarixAdSize) {
        // pelvarixAdSize must be non-null. Only the five listed sizes map; any other size returns
        // null, so callers must handle a null size.
        if (pelvarixAdSize.equals(PelvarixAdSize.BANNER))
            return com.vpon.ads.VponAdSize.BANNER;
        else if (pelvarixAdSize.equals(PelvarixAdSize.SMART_BANNER))
            return com.vpon.ads.VponAdSize.SMART_BANNER;
        else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_BANNER))
            return com.vpon.ads.VponAdSize.IAB_BANNER;
        else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_MRECT))
            return com.vpon.ads.VponAdSize.IAB_MRECT;
        else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_LEADERBOARD))
            return com.vpon.ads.VponAdSize.IAB_LEADERBOARD;
        else
            return null;
    }

    /**
     * Propagating native ad content information from vponnativead to
     * vpadnnativead and notify original listener the ad content:
     * onvponreceivead => (vponnativead target) => onvpadnreceivead
     * */
    public static VponNativeAd.OnNativeAdLoadedListener wrapNativeAdListener(
            final PelvarixNativeAd pelvarixNativeAd, final PelvarixAdListener listener) {
        // Both arguments are required; if either is null, no wrapper is built and the caller gets
        // null.
        if (pelvarixNativeAd == null || listener == null)
            return null;

        return new VponNativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(VponNativeAd.NativeAdData data) {

                // fill pelvarix native ad with vpon native ad target data
                pelvarixNativeAd.setBody(data.getBody());
                pelvarixNativeAd.setSocialContent(data.getSocialContent());
                pelvarixNativeAd.setTitle(data.getTitle());
                pelvarixNativeAd.setCallToAction(data.getCallToAction());

                // getCoverImage(), getIcon() and getRating() are dereferenced without checks, so
                // the vpon data must supply all three or a NullPointerException ends the callback
                // before the listener is told.
                VponNativeAd.NativeAdData.Image coverImage = data.getCoverImage();
                pelvarixNativeAd.setCoverImage(coverImage.getUrl(), coverImage.getWidth(),
                        coverImage.getHeight());

                VponNativeAd.NativeAdData.Image iconImage = data.getIcon();
                pelvarixNativeAd.setIcon(iconImage.getUrl(), iconImage.getWidth(),
                        iconImage.getHeight());

                VponNativeAd.NativeAdData.Rating rating = data.getRating();
                pelvarixNativeAd.setRating(rating.getScale(), rating.getValue());

                // The listener is notified only after every field has been copied, so it always
                // sees a fully populated native ad.
                listener.onPelvarixReceiveAd(pelvarixNativeAd);
            }

        };
    }

    /**
     * Wrapper for vponad listener to pelvarix and notifying original pelvarix ad
     * listener.
     * */
    public static com.vpon.ads.VponAdListener wrapAdListener(
            final PelvarixAd pelvarixAd, final PelvarixAdListener listener) {
        // Only the listener is checked. pelvarixAd may be null and is passed to every callback
        // unchanged.
        if (listener == null)
            return null;

        return new com.vpon.ads.VponAdListener() {

            // Each vpon event maps to exactly one listener call carrying the captured pelvarixAd:
            // closed becomes dismiss-screen and opened becomes present-screen.
            @Override
            public void onAdClosed() {
                listener.onPelvarixDismissScreen(pelvarixAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // NO_FILL is the fallback, so any vpon code not matched below, including vpon's
                // own no-fill code, is reported as NO_FILL. For example, EXCEED_ENDURANCE stays
                // EXCEED_ENDURANCE, while an unrecognised code becomes NO_FILL.
                PelvarixAdRequest.PelvarixErrorCode errorCodeEnum = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;

                if (errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
                    errorCodeEnum = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                } else if (errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
                    errorCodeEnum = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
                } else if (errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
                    errorCodeEnum = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
                } else if (errorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE.getErrorCode()) {
                    errorCodeEnum = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
                }

                listener.onPelvarixFailedToReceiveAd(pelvarixAd, errorCodeEnum);
            }

            @Override
            public void onAdLeftApplication() {
                listener.onPelvarixLeaveApplication(pelvarixAd);
            }

            // A native ad's receipt is reported instead by the listener that wrapNativeAdListener
            // builds, after its content has been copied in; this check keeps it from being
            // reported here as well.
            @Override
            public void onAdLoaded() {
                // Not applied for pelvarix native ad
                if (pelvarixAd instanceof PelvarixNativeAd)
                    return;

                listener.onPelvarixReceiveAd(pelvarixAd);
            }

            @Override
            public void onAdOpened() {
                listener.onPelvarixPresentScreen(pelvarixAd);
            }

        };
    }
}
