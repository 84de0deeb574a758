/*
 * Holds a vendor key, a parameter string and a list of resource URLs, set once in the constructor
 * and returned by getters.
 */
package pelvarix;

import java.util.List;

/**
 * A measurement vendor's verification script of an ad: the vendor, its parameters and the
 * script's addresses.
 */
public class VerificationResource {
    private final String vendorKey;
    private final String verificationParameters;
    private final List<String> resourceUrls;

    public VerificationResource(String vendorKey, String verificationParameters, List<String> resourceUrls) {
        this.vendorKey = vendorKey;
        this.verificationParameters = verificationParameters;
        // The list is kept as the same reference the caller passed, so later changes to it by the
        // caller show through getResourceUrls.
        this.resourceUrls = resourceUrls;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }

    public List<String> getResourceUrls() {
        return resourceUrls;
    }
}
