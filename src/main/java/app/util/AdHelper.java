package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.actions.AdEligibility;
import attrs.FeatureFlags;
import app.billing.RemoveAdsPolicy;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

/**
 * Ad gating state is static and kept for the whole process. The network, emulator and installer
 * results are each computed once and never refreshed.
 */
public abstract class AdHelper {
    private static long lastCheckTime = 0;
    private static boolean adsAllowed = false;
    private static Boolean networkCache = null;
    private static Boolean emulatorCache = null;
    private static boolean installerChecked = false;
    private static boolean installedFromStore = false;

    /**
     * Checks run from cheapest to costliest, and the first failing one denies ads.
     */
    public static boolean isAdAllowed(Context context) {
        if(!RemoveAdsPolicy.shouldShowAds(context, FeatureFlags.flagThird)){
            return false;
        }
        if(isRestrictedMobileCountry(context)){
            return false;
        }
        if(!isInstalledFromStore(context)){
            return false;
        }
        if(isEmulator(context)){
            return false;
        }
        if(isRestrictedTimeZone(context)){
            return false;
        }
        if(hasRestrictedLocale(context)){
            return false;
        }
        if(hasVpnNetwork(context)){
            return false;
        }
        return true;
    }

    /**
     * The two cheap checks, the flag and eligibility, run on every call, while the full
     * isAdAllowed result is reused for up to 5000 ms.
     */
    public static boolean canShowAds(Context context){
        if(context == null){
            return false;
        }
        if(!FeatureFlags.flagThird){
            return false;
        }
        if(!AdEligibility.isEligible(context)){
            return false;
        }
        long now = System.currentTimeMillis();
        // the full eligibility check is re-evaluated at most every 5 seconds
        if(now - lastCheckTime > 5000l){
            adsAllowed = isAdAllowed(context);
            lastCheckTime = now;
        }
        return adsAllowed;
    }

    private static boolean isRestrictedMobileCountry(Context context){
        Configuration configuration = context.getResources().getConfiguration();
        int mcc = configuration.mcc;
        // Compares against a fixed set of mobile country codes from the current configuration. A
        // value of 0, meaning no SIM, never matches.
        return mcc == 432 || mcc == 417;
    }

    private static boolean isRestrictedLocale(Locale locale){
        if(locale == null){
            return false;
        }
        // A match on either the language or the country is enough.
        return "fa".equalsIgnoreCase(locale.getLanguage()) || "IR".equalsIgnoreCase(locale.getCountry()) || "SY".equalsIgnoreCase(locale.getCountry());
    }

    private static NativeAdView inflateNativeAdView(Context context, int layoutResId, boolean showIcon) {
        NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(context).inflate(layoutResId, null);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.mp_tv_ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.mp_tv_ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.mp_tv_ad_call_to_action));
        if (showIcon) {
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.mp_iv_avatar));
        } else if (nativeAdView.findViewById(R.id.mp_fl_icon_container) != null) {
            // Hides the icon frame when no icon is wanted.
            nativeAdView.findViewById(R.id.mp_fl_icon_container).setVisibility(View.GONE);
        }
        nativeAdView.findViewById(R.id.mp_tv_ad_label);
        return nativeAdView;
    }

    public static void attachAdView(Context context, ViewGroup parent, AdView createBanner) {
        if(parent != null) {
            attachAdView(context, parent, createBanner, null);
        }
    }

    /**
     * Any exception from view manipulation is caught and logged, so an ad failure never crashes
     * the caller.
     */
    public static void attachAdView(Context context, ViewGroup parent, AdView createBanner, View.OnClickListener listener) {
        try {
            if(createBanner != null) {
                if (!canShowAds(context)){
                    parent.setVisibility(View.GONE);
                }else{
                    if(createBanner.getParent() != null){
                        // The banner is already in this parent, so there is nothing to do.
                        if(createBanner.getParent() == parent){
                            return;
                        }
                        // The shared banners in AdHolder are placed three levels deep (ScrollView,
                        // then LinearLayout, then banner), so a match on the great-grandparent
                        // means they are already attached here.
                        boolean virtualBanner = (createBanner == AdHolder.bannerAdSecondary) || (createBanner == AdHolder.bannerAdPrimary);
                        if(
                                virtualBanner
                                        && createBanner.getParent() != null
                                        && createBanner.getParent().getParent()!=null
                                        && createBanner.getParent().getParent().getParent()==parent
                        ){
                            return;
                        }
                        ((ViewGroup)createBanner.getParent()).removeAllViews();
                    }
                    parent.setVisibility(View.VISIBLE);
                    parent.removeAllViews();
                    if(createBanner == AdHolder.bannerAdSecondary || createBanner == AdHolder.bannerAdPrimary){
                        ScrollView scrollWrapper = new ScrollView(parent.getContext());
                        LinearLayout contentWrapper = new LinearLayout(parent.getContext());
                        contentWrapper.addView(createBanner);
                        scrollWrapper.addView(contentWrapper);
                        parent.setPadding(8, 8, 8, 8);
                        parent.setBackgroundResource(R.drawable.shape_bg_ads);
                        parent.addView(scrollWrapper);
                    }else{
                        parent.addView(createBanner);
                    }
                }
            } else {
                parent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder request = new AdRequest.Builder();
        if(FeatureFlags.flagFirst){
        }
        return request.build();
    }

    public static AdView createBannerAd(Context context, String adUnitId, AdListener adListener) {
        // Test builds swap in the test unit id from resources.
        String defaultId = FeatureFlags.flagFourth ? context.getString(R.string.mp_banner_test_id) : adUnitId;
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(defaultId);
        if(adListener != null) {
            adView.setAdListener(adListener);
        }
        // The banner starts hidden, and the caller's listener is expected to reveal it.
        adView.setVisibility(View.GONE);
        buildAdRequest(context);
        return adView;
    }

    public static AdView createLargeBannerAd(Context context, String adUnitId, AdListener adListener) {
        String defaultId = FeatureFlags.flagFourth ? context.getString(R.string.mp_banner_test_id) : adUnitId;
        AdView adView = new AdView(context.getApplicationContext());
        if(MainHomeActivity.isLargeScreen){
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }else {
            adView.setAdSize(AdSize.LARGE_BANNER);
        }
        adView.setAdUnitId(defaultId);
        adView.setVisibility(View.GONE);
        buildAdRequest(context);
        if(adListener != null) {
            adView.setAdListener(adListener);
        }
        return adView;
    }

    private static boolean isEmulator(Context context){
        if(emulatorCache != null){
            return emulatorCache;
        }
        if (
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                        || Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.HARDWARE.contains("goldfish")
                        || Build.HARDWARE.contains("ranchu")
                        || Build.HARDWARE.contains("vbox86")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || Build.MODEL.toLowerCase().contains("droid4x")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || Build.PRODUCT.contains("sdk_google")
                        || Build.PRODUCT.contains("google_sdk")
                        || Build.PRODUCT.equalsIgnoreCase("sdk")
                        || Build.PRODUCT.contains("sdk_x86")
                        || Build.PRODUCT.contains("sdk_gphone64_arm64")
                        || Build.PRODUCT.contains("vbox86p")
                        || Build.PRODUCT.contains("emulator")
                        || Build.PRODUCT.contains("simulator")
                        || Build.HOST.equalsIgnoreCase("Build2")
        ) {
            emulatorCache = true;
        }else{
            emulatorCache = false;
        }
        return emulatorCache;
    }

    /**
     * Returns true only when the recorded installer is the Play Store package. A null installer
     * counts as not from the store.
     */
    private static boolean isInstalledFromStore(Context context){
        try{
            if(installerChecked){
                return installedFromStore;
            }
            final PackageManager packageManager = context.getPackageManager();
            final String installer = packageManager.getInstallerPackageName("music.mp3.player.musicplayer");
            installerChecked = true;
            if(installer == null){
                installedFromStore = false;
            }else {
                installedFromStore = installer.equals("com.android.vending");
            }
            return installedFromStore;
        }catch (Exception ex){
            Log.d("musicAds", "check install from google error: "+ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Checks the default locale first, then every configured system locale, using the full list on
     * API 24 and later.
     */
    private static boolean hasRestrictedLocale(Context context){
        if(isRestrictedLocale(Locale.getDefault())){
            return true;
        }
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                android.os.LocaleList locales = null;
                try{
                    locales = Resources.getSystem().getConfiguration().getLocales();
                }catch (Exception sy){
                    locales = context.getResources().getConfiguration().getLocales();
                }
                if(locales != null){
                    for(int i=0; i < locales.size(); i++){
                        if(isRestrictedLocale(locales.get(i))){
                            return true;
                        }
                    }
                }
            }else{
                if(isRestrictedLocale(context.getResources().getConfiguration().locale)){
                    return true;
                }
            }
        }catch (Exception ex){
        }
        return false;
    }

    private static boolean isRestrictedTimeZone(Context context){
        TimeZone timeZone = TimeZone.getDefault();
        if(timeZone == null){
            return false;
        }
        // The value 12600000 ms is 3.5 hours, matching the +3:30 offset.
        if(timeZone.getRawOffset() == 12600000l){
            return true;
        }
        //+3:30
        String zoneId = timeZone.getID();
        if(zoneId != null){
            zoneId = zoneId.toLowerCase();
            if(
                    zoneId.contains("tehran") || zoneId.contains("damascus") || zoneId.contains("iran") && !zoneId.contains("tirane")
            ){
                return true;
            }
        }
        return false;
    }

    /**
     * The result is cached on first call, so a VPN connected later is not seen.
     */
    private static boolean hasVpnNetwork(Context context){
        if(networkCache != null){
            return networkCache;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        boolean vpnFound = false;
        for(int i=0; i < networks.length; i++){
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(networks[i]);
            if(capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)){
                vpnFound = true;
                break;
            }
        }
        networkCache = vpnFound;
        return vpnFound;
    }

    /**
     * Assumes the headline, body and CTA views were registered by inflateNativeAdView. The icon
     * view is registered only when an icon is shown.
     */
    private static void bindNativeAd(NativeAdView nativeAdView, NativeAd nativeAd) {
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeAdView.getIconView() == null) {
            return;
        }
        NativeAd.Image icon = nativeAd.getIcon();
        // Falls back to the first ad image when there is no icon, and hides the icon frame when
        // there is neither.
        if (icon == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images == null || images.size() <= 0) {
                View iconFrame = nativeAdView.findViewById(R.id.mp_fl_icon_container_ads_bot);
                if (iconFrame != null) {
                    iconFrame.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
        }
    }

    public static NativeAdView createNativeAdView(Context context, NativeAd nativeAd, int layoutResId, ViewGroup parent) {
        return createNativeAdViewStyled(context, nativeAd, layoutResId, parent, true);
    }

    /**
     * Returns null when ads are not allowed or no ad is loaded. The parent is cleared only when an
     * ad view is actually added.
     */
    public static NativeAdView createNativeAdViewStyled(Context context, NativeAd nativeAd, int layoutResId, ViewGroup parent, boolean showIcon) {
        if(canShowAds(context)) {
            if (nativeAd == null) {
                return null;
            }
            NativeAdView nativeAdView = inflateNativeAdView(context, layoutResId, showIcon);
            parent.removeAllViews();
            parent.addView(nativeAdView);
            bindNativeAd(nativeAdView, nativeAd);
            return nativeAdView;
        }
        return null;
    }
}
