// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK).
// This is a stand-in written for this build: the stand-in ad service never loads a native ad,
// so no instance is ever made by it; the type only carries the members the app reads.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The SDK's NativeAd also offers advertiser, price, rating, store and media getters.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract void destroy();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
