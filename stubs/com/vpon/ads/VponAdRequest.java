/*
 * Stand-in for the Vpon ad SDK (not served; an ad service is not rebuilt): no ad ever fills, a load
 * ends in NO_FILL on the main thread.
 */
package com.vpon.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class VponAdRequest {
    public enum Gender {
        MALE, FEMALE, UNKNOWN, UNSPECIFIED
    }

    public enum FriendlyObstructionPurpose {
        VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
    }

    public enum VponErrorCode {
        INTERNAL_ERROR(0), INVALID_REQUEST(1), NETWORK_ERROR(2), NO_FILL(3), EXCEED_ENDURANCE(4);

        private final int errorCode;

        VponErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public Date birthday;
    public Gender gender = Gender.UNSPECIFIED;
    public Location location;
    public boolean autoRefresh;
    public int childDirected;
    public final Set<String> testDevices = new HashSet<>();
    public final Set<String> keywords = new HashSet<>();

    private VponAdRequest() {
    }

    public static final class Builder {
        private final VponAdRequest request = new VponAdRequest();

        public Builder setBirthday(Date birthday) {
            request.birthday = birthday;
            return this;
        }

        public Builder setGender(Gender gender) {
            request.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            request.autoRefresh = autoRefresh;
            return this;
        }

        public Builder tagForChildDirectedTreatment(int childDirected) {
            request.childDirected = childDirected;
            return this;
        }

        public Builder addTestDevices(Set<String> devices) {
            if (devices != null) request.testDevices.addAll(devices);
            return this;
        }

        public Builder addKeywords(Set<String> keywords) {
            if (keywords != null) request.keywords.addAll(keywords);
            return this;
        }

        public VponAdRequest build() {
            return request;
        }
    }
}
