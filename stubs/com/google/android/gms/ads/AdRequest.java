/*
 * Stand-in for the Google Mobile Ads SDK: no ad network is reachable here, so every ad request
 * fails with a no-fill error, delivered on the main looper after the call returns.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
