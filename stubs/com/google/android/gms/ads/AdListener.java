// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK).
// This is a stand-in written for this build: callbacks of banner and native ad loads. The
// stand-in ad service loads nothing, so none of them is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
