// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK).
// This is a stand-in written for this build: a FrameLayout that shows nothing;
// the stand-in ad service loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This stub ignores the size and unit id, which the SDK's AdView stores and reports back.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops the listener and removes any child views; the stand-in loads nothing. */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
