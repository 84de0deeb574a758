/*
 * Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): the mediation types an
 * ad network adapter implements.
 */
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {
    Date getBirthday();

    Set<String> getKeywords();

    Location getLocation();

    int taggedForChildDirectedTreatment();
}
