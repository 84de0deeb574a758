/*
 * Collects the targeting values of an ad request (birthday, gender, location, keywords, test
 * devices and auto-refresh) in public fields, each with a setter.
 */
package pelvarix;

import android.location.Location;

import com.vpon.ads.VponAdRequest;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * An ad request in the form the older ad calls take.
 */
public class LegacyAdRequest {
    public Date birthday;
    /**
     * Defaults to UNSPECIFIED rather than null, but setGender stores whatever is passed, null
     * included.
     */
    public VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;
    public Location location;
    public boolean autoRefresh;
    public final Set<String> testDevices = new HashSet<>();
    public Set<String> keywords = new HashSet<>();

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setGender(VponAdRequest.Gender gender) {
        this.gender = gender;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void addTestDevices(Set<String> devices) {
        // Test devices accumulate: each call adds to the existing set, duplicates collapse, and a
        // null set is ignored.
        if (devices != null) testDevices.addAll(devices);
    }

    public void setKeywords(Set<String> keywords) {
        // Unlike addTestDevices, this replaces the set outright and accepts null, which leaves
        // keywords null.
        this.keywords = keywords;
    }
}
