/*
 * Sizes compare by value, so a new instance with the same numbers equals one of the constants.
 */
package com.pelvarix.ads;

/**
 * A banner's size in dp; -1 and -2 stand for the full width and a height that fits it.
 */
public final class PelvarixAdSize {
    public static final PelvarixAdSize BANNER = new PelvarixAdSize(320, 50);
    public static final PelvarixAdSize SMART_BANNER = new PelvarixAdSize(-1, -2);
    public static final PelvarixAdSize IAB_BANNER = new PelvarixAdSize(468, 60);
    public static final PelvarixAdSize IAB_MRECT = new PelvarixAdSize(300, 250);
    public static final PelvarixAdSize IAB_LEADERBOARD = new PelvarixAdSize(728, 90);

    public final int width;
    public final int height;

    public PelvarixAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        return other instanceof PelvarixAdSize && ((PelvarixAdSize) other).width == width && ((PelvarixAdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal sizes give equal hashes; 320x50 gives 320*31+50 = 9970.
        return width * 31 + height;
    }
}
