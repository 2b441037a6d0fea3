// Stand-in for the Google Mobile Ads SDK (not served by the registry; there is no ad account).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
