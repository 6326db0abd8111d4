package app.util;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Process-wide ad instances. AdHelper.attachAdView gives the two banners a scrolling wrapper.
 */
public abstract class AdHolder {
    public static AdView bannerAdSecondary;
    public static AdView bannerAdPrimary;
    public static NativeAd nativeAd;
}
