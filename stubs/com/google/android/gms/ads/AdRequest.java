// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK).
// This is a stand-in written for this build: the stand-in ad service loads nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * The builder is ignored; the SDK's request carries keywords and extras set on its builder.
     */
    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
