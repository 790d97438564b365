/* Stand-in for Google Mobile Ads, an ad service not rebuilt here: it never has an ad, so the app's no-ad paths run. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
