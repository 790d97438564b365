/* Stand-in for Google Mobile Ads, an ad service not rebuilt here: it never has an ad, so the app's no-ad paths run. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
