/* Stand-in for Google Mobile Ads, an ad service not rebuilt here: a banner that never has an ad and stays empty. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // no ad to show: the banner stays empty
    }
}
