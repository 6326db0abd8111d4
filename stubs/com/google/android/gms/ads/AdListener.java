// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK).
// This is a stand-in written for this build: callbacks of banner and native ad loads. With the
// stand-in ad service only onAdFailedToLoad (no fill) is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
