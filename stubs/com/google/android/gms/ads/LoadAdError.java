// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK).
// This is a stand-in written for this build: the error handed to failed-load callbacks.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's, this stub has no AdError base and no getCode or getDomain.
 */
public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
