/*
 * Stand-in for the IAB Open Measurement SDK that the ad SDK embeds (not served; a measurement
 * service is not rebuilt): sessions keep their state and the events they are told of.
 */
package com.iab.omid.library.pelvarix.adsession.media;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
