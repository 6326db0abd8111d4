// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK).
// This is a stand-in written for this build: callbacks of a shown full-screen ad. The stand-in
// ad service never loads a full-screen ad, so they are never called.
package com.google.android.gms.ads;

/**
 * The SDK class also has show, failed-to-show, impression and click callbacks.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
