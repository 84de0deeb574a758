/*
 * A plain holder whose getters return the public fields as they are, so callers change the keyword
 * and test-device sets in place instead of replacing them.
 */
package com.pelvarix.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * What an ad request tells of its audience: birthday, gender, location, keywords, and whether the
 * ad refreshes itself.
 */
public class PelvarixAdRequest {
    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    public enum PelvarixErrorCode {
        NO_FILL, INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, EXCEED_ENDURANCE
    }

    public Date birthday;
    /**
     * Starts as UNKNOWN, while birthday and location stay null and autoRefresh stays false until
     * they are set.
     */
    public Gender gender = Gender.UNKNOWN;
    public Location location;
    public boolean autoRefresh;
    /**
     * Final and created empty, so these sets are never null and the getters always return the same
     * instances.
     */
    public final Set<String> testDevices = new HashSet<>();
    public final Set<String> keywords = new HashSet<>();

    public Date getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public Set<String> getKeywords() {
        return keywords;
    }
}
