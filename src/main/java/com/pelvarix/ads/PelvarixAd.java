package com.pelvarix.ads;

/**
 * An ad that a PelvarixAdListener is told about.
 */
public interface PelvarixAd {
}
