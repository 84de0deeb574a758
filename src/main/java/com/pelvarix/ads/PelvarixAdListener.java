/*
 * Each callback carries the ad it concerns, and a failed load also gets a PelvarixErrorCode with
 * the reason.
 */
package com.pelvarix.ads;

/**
 * Told of an ad's load, failure and of the user leaving for it.
 */
public interface PelvarixAdListener {
    void onPelvarixReceiveAd(PelvarixAd ad);

    void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode);

    void onPelvarixPresentScreen(PelvarixAd ad);

    void onPelvarixDismissScreen(PelvarixAd ad);

    void onPelvarixLeaveApplication(PelvarixAd ad);
}
