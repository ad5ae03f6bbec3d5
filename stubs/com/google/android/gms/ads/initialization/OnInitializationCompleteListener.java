/*
 * Stand-in for the Google Mobile Ads SDK: no ad network is reachable here, so every ad request
 * fails with a no-fill error, delivered on the main looper after the call returns.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
