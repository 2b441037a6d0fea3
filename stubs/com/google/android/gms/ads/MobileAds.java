// Stand-in for the Google Mobile Ads SDK (not served by the registry; there is no ad account).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
