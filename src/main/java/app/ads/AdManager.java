/*
 * Loads and caches banner and native ads per placement string, and supplies ad unit ids for the
 * app-open, interstitial and rewarded formats. Public load calls made before the SDK is
 * initialized are queued as Runnables, and the consent listener's first status callback
 * initializes MobileAds and replays them. Each load passes gates for Pro status, initialization,
 * consent, a request already in flight and an ad already cached. The finished ad is then stored in
 * bannerAds and reported through the AdLoadListener. Callers probe hasReadyAd, which evicts
 * expired ads, and remove the ad with takeAd.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adinfo.AdInfoFormatter;
import app.core.AppController;
import app.core.AppEventAdapter;
import config.DebugConfig;
import logging.Logger2;

public class AdManager {

    private static final String TAG = "AdManager";

    private final Context context;

    private final AppOpenManager appOpenManager;

    /**
     * SDK listeners call this without a null check, so setCallback has to run before any load can
     * finish.
     */
    private AdLoadListener callback;

    /**
     * Maps a placement string to the finished LoadedAd waiting for takeAd; the raw Map means
     * values are cast on the way out.
     */
    private Map bannerAds = new HashMap();

    /**
     * Holds true for a placement while its request is in flight; it is set after a load starts and
     * reset to false by every success and failure listener, so one placement never has two
     * requests at once.
     */
    private Map loadedStates = new HashMap();

    private boolean initialized = false;

    private boolean canRequestAds = false;

    /**
     * Runnables queued by loadBanner and loadNative before initialization; runPendingActions runs
     * them once, because initialize returns early after its first call.
     */
    private List pendingActions = new ArrayList();

    /**
     * Tracks consent state; registered with AppController in the constructor, and the only caller
     * of initialize.
     */
    private final AppEventAdapter consentListener = new AppEventAdapter() {
        @Override
        public void onReadyChanged(boolean canRequestAds) {
            super.onReadyChanged(canRequestAds);
            Logger2.log(TAG, "onCanRequestingAdsChanged: " + canRequestAds);
            AdManager.this.canRequestAds = canRequestAds;
        }

        @Override
        public void onStatusChanged(boolean requestingAds, boolean formAvailable, boolean error) {
            // Worked cases: an error with a form available gives false, an error without a form
            // gives true, no error with a form copies requestingAds, and no error without a form
            // gives true.
            if (error) AdManager.this.canRequestAds = !formAvailable;
            else if (formAvailable) AdManager.this.canRequestAds = requestingAds;
            else AdManager.this.canRequestAds = true;
            // Runs on every status change, but initialize acts only once; queued loads replay here
            // using the canRequestAds value just set above.
            initialize();
            if (Logger2.isEnabled()) {
                Logger2.log(TAG,"onConsentFormChecked: consent %1s, form %2s, error %3s ", requestingAds, formAvailable, error);
                Logger2.log(TAG, "Requesting: " + AdManager.this.canRequestAds);
            }
        }
    };

    public AdManager(Context context) {
        this.context = context;
        appOpenManager = new AppOpenManager(context);
        AppController.instance.addListener(consentListener);
    }

    private void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set after this SDK call and before runPendingActions, so the replayed loads
        // pass their own initialized gate.
        MobileAds.initialize(context);
        initialized = true;
        Logger2.log(TAG, "initialize");
        runPendingActions();
    }

    /**
     * Ads stay off until the controller is initialized and while the user has Pro.
     */
    static boolean canShowAds() {
        // Static so AppOpenManager, InterstitialManager and ViewAd can apply the same gate without
        // an AdManager instance.
        AppController appController = AppController.instance;
        return appController.isInitialized() && !appController.proUpgrade.isPro();
    }

    /**
     * True only for a stored Boolean true; a missing key or a null value means no request is in
     * flight.
     */
    private boolean isLoaded(String placement) {
        if (!loadedStates.containsKey(placement)) {
            return false;
        }
        Boolean value = (Boolean) loadedStates.get(placement);
        return value != null && value;
    }

    private boolean isTestMode() {
        return DebugConfig.isDebug();
    }

    /**
     * Called only from queued Runnables and goes straight to the gated loader, so a queued load
     * still checks consent and Pro status when it finally runs.
     */
    private void runBannerLoad(Context context, String placement, int height) {
        loadMediumBanner(context, placement, height);
    }

    private void runNativeLoad(String placement) {
        loadNativeBanner(placement);
    }

    private void onNativeAdLoaded(String placement, NativeAd ad) {
        if (Logger2.isEnabled()) {
            Logger2.log(TAG, "loadNativeBanner - > onUnifiedNativeAdLoaded: " + AdInfoFormatter.format(ad) + ", " + placement);
        }
        // Clears the in-flight mark before storing, so the placement can request again once takeAd
        // or expiry empties its slot.
        setLoaded(placement, false);
        // markLoaded stamps the load time that isExpired measures from.
        LoadedAd loadedAd = new NativeAdItem(ad);
        loadedAd.markLoaded();
        bannerAds.put(placement, loadedAd);
        callback.onAdLoaded(placement, loadedAd);
    }

    /**
     * Returns silently when ads are off for Pro, the SDK is not initialized, consent blocks
     * requests, a request is in flight, or a fresh ad is already cached for the placement.
     */
    private void loadMediumBanner(Context context, String placement, int height) {
        if (!canShowAds()) return;
        if (!initialized) return;
        if (!canRequestAds) return;
        if (isLoaded(placement)) return;
        if (hasReadyAd(placement)) return;

        // The AdView is built on the manager's own context; the parameter context only feeds the
        // screen metrics used for sizing.
        AdView adView = new AdView(this.context);
        adView.setAdSize(createAdSize(context, placement, height));
        adView.setAdUnitId(getBannerUnitId(placement));

        // Wrapping the view lets load() add the collapsible extras to the request, and lets the ad
        // be cached and released as a LoadedAd.
        CollapsibleBannerAd ad = new CollapsibleBannerAd(adView);
        ad.setCollapsible(true);

        // On success the wrapper is stored and reported; on failure only the in-flight mark is
        // cleared, leaving the slot empty for a later retry.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                if (Logger2.isEnabled()) {
                    Logger2.log(TAG, "loadMediumBanner - > onAdFailedToLoad: " + error.getMessage() + ", " + placement);
                }
                AdManager.this.setLoaded(placement, false);
                AdManager.this.callback.onLoadFailed(placement);
            }

            @Override
            public void onAdLoaded() {
                Logger2.log(TAG, "loadMediumBanner - > onAdLoaded, " + placement);
                AdManager.this.setLoaded(placement, false);
                ad.markLoaded();
                AdManager.this.bannerAds.put(placement, ad);
                AdManager.this.callback.onAdLoaded(placement, ad);
            }
        });
        // ad.load() applies its own canShowAds and loading-flag guards before sending the request.
        ad.load();
        // Marked in flight after the request starts; repeated loadBanner calls then return at the
        // isLoaded check until one of the listeners above clears it.
        setLoaded(placement, true);
    }

    /**
     * Uses the same gates as the banner path in a different order; a native load has no size, only
     * a unit id chosen by placement.
     */
    private void loadNativeBanner(String placement) {
        if (!initialized) return;
        if (!canShowAds()) return;
        if (!canRequestAds) return;
        if (isLoaded(placement)) return;
        if (hasReadyAd(placement)) return;

        // Video in native ads starts muted.
        VideoOptions configuration = new VideoOptions.Builder()
                .setStartMuted(true).build();

        NativeAdOptions options = new NativeAdOptions.Builder()
                .setVideoOptions(configuration)
                .build();

        // The AdLoader is built and fired inline without keeping a reference; success goes to
        // onNativeAdLoaded, and failure clears the in-flight mark and notifies the callback.
        new AdLoader.Builder(this.context, getNativeUnitId(placement))
                .forNativeAd(ad -> AdManager.this.onNativeAdLoaded(placement, ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        if (Logger2.isEnabled()) {
                            Logger2.log(TAG, "loadNativeBanner - > onAdFailedToLoad: " + error.getMessage() + ", " + placement);
                        }
                        AdManager.this.setLoaded(placement, false);
                        AdManager.this.callback.onLoadFailed(placement);
                    }
                })
                .withNativeAdOptions(options)
                .build()
                .loadAd(new AdRequest.Builder().build());
        setLoaded(placement, true);
    }

    /**
     * Runs queued actions in the order they were added.
     */
    private void runPendingActions() {
        Logger2.log(TAG, "performActions: " + pendingActions.size());
        for (Runnable action : (List<Runnable>) pendingActions) {
            action.run();
        }
    }

    private void setLoaded(String placement, boolean loaded) {
        loadedStates.put(placement, loaded);
    }

    /**
     * Maps the four known native placements to their unit ids; any other placement gets the same
     * id as "done_page".
     */
    private String getNativeUnitId(String placement) {
        if ("file_list".equals(placement)) return getFileListNativeId();
        if ("gallery_grid".equals(placement)) return getGalleryNativeId();
        if ("viewer".equals(placement)) return getViewerInterstitialId();
        if ("done_page".equals(placement)) return getDoneInterstitialId();
        return getDoneInterstitialId();
    }

    /**
     * Two named banner placements get their own ids, and every other placement uses the default
     * banner id.
     */
    private String getBannerUnitId(String placement) {
        if ("viewer_banner".equals(placement)) return getViewerBannerId();
        if ("done_page_banner".equals(placement)) return getDoneBannerId();
        return getDefaultBannerId();
    }

    /**
     * Converts pixels to dp, subtracts the reserved dp and clamps at zero; for example, 2400 px at
     * density 3.0 with 100 reserved gives 800 - 100 = 700.
     */
    public static int getAvailableHeight(Context context, int reservedDpHeight) {
        Resources resources = context.getResources();
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        float density = resources.getDisplayMetrics().density;
        int availableHeight = (int) ((heightPixels / density) - reservedDpHeight);
        return availableHeight < 0 ? 0 : availableHeight;
    }

    /**
     * Same conversion on the width: 1080 px at density 2.75 with 32 reserved gives 392.7 - 32 =
     * 360.7, truncated to 360.
     */
    public static int getAvailableWidth(Context context, int reservedDpHeight) {
        Resources resources = context.getResources();
        int widthPixels = resources.getDisplayMetrics().widthPixels;
        float density = resources.getDisplayMetrics().density;
        int availableWidth = (int) ((widthPixels / density) - reservedDpHeight);
        return availableWidth < 0 ? 0 : availableWidth;
    }

    private AdSize createAdSize(Context context, String placement, int height) {
        // Leaves 32 dp of horizontal room outside the banner width.
        int reservedPixels = 32;
        int width = getAvailableWidth(context, reservedPixels);
        AdSize adSize;
        // A positive height requests an inline adaptive banner with that maximum height; zero or a
        // negative height picks an anchored adaptive size for the current orientation.
        if (height > 0) adSize = AdSize.getInlineAdaptiveBannerAdSize(width, height);
        else adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
        // Falls back to the standard fixed banner when the SDK cannot compute an adaptive size.
        if (adSize == AdSize.INVALID) adSize = AdSize.BANNER;
        return adSize;
    }

    private String getDoneBannerId() {
        // In debug builds every id getter returns a fixed SDK test unit id instead of the
        // configured one.
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/6300978111";
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    private String getDefaultBannerId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/6300978111";
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    private String getFileListNativeId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/2247696110";
        return "YOUR_FILE_LIST_NATIVE_AD_UNIT_ID";
    }

    private String getGalleryNativeId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/2247696110";
        return "YOUR_GALLERY_NATIVE_AD_UNIT_ID";
    }

    private String getViewerInterstitialId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/1044960115";
        return "YOUR_VIEWER_NATIVE_AD_UNIT_ID";
    }

    private String getDoneInterstitialId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/1044960115";
        return "YOUR_DONE_PAGE_NATIVE_AD_UNIT_ID";
    }

    private String getViewerBannerId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/2014213617";
        return "YOUR_VIEWER_BANNER_AD_UNIT_ID";
    }

    /**
     * Has a side effect: an expired ad is removed from the cache and released, so a later takeAd
     * or load sees an empty slot.
     */
    public boolean hasReadyAd(String placement) {
        LoadedAd ad = (LoadedAd) bannerAds.get(placement);
        // EmptyAd.EMPTY stands in for a missing entry; it never expires, so the check below falls
        // through and the method returns false.
        ad = ad == null ? EmptyAd.EMPTY : ad;
        if (ad.isExpired()) {
            bannerAds.remove(placement);
            ad.release();
            ad = EmptyAd.EMPTY;
        }
        return ad != EmptyAd.EMPTY;
    }

    /**
     * AppOpenManager and InterstitialManager require this before they request any full-screen ad.
     */
    public boolean isAdsReady() {
        return initialized && canRequestAds;
    }

    /**
     * Before initialization the call is queued with its arguments captured; after it, the gated
     * loader runs right away.
     */
    public void loadBanner(Context context, String placement, int height) {
        if (!initialized) {
            pendingActions.add((Runnable) () -> AdManager.this.runBannerLoad(context, placement, height));
            return;
        }
        loadMediumBanner(context, placement, height);
    }

    public void loadNative(String placement) {
        if (!initialized) {
            pendingActions.add((Runnable) () -> {
                AdManager.this.runNativeLoad(placement);
            });
            return;
        }
        loadNativeBanner(placement);
    }

    public void setCallback(AdLoadListener callback) {
        this.callback = callback;
    }

    /**
     * After this the manager holds no reference to the returned ad, so releasing it falls to the
     * caller; EmptyAd.EMPTY comes back when nothing fresh is cached.
     */
    public LoadedAd takeAd(String placement) {
        LoadedAd result = EmptyAd.EMPTY;
        if (hasReadyAd(placement)) {
            result = (LoadedAd) bannerAds.remove(placement);
        }
        return result;
    }

    public AppOpenManager getAppOpenManager() {
        return this.appOpenManager;
    }

    /**
     * Package-private; AppOpenManager reads it when loading.
     */
    String getAppOpenId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/3419835294";
        return "YOUR_APP_OPEN_AD_UNIT_ID";
    }

    /**
     * InterstitialManager reads it when loading.
     */
    String getInterstitialId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/1033173712";
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    public String getRewardedId() {
        if (this.isTestMode()) return "ca-app-pub-3940256099942544/5354046379";
        return "YOUR_REWARDED_AD_UNIT_ID";
    }
}
