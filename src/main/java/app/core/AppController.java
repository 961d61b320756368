/*
 * Central singleton that wires the app's services together and fans their callbacks out to
 * registered listeners. ensureStarted runs its body only while appContext is unset. It calls init,
 * which builds the session, install-time, upgrade, wallet, ad, prefs and permission objects and
 * hooks four forwarding listeners into them. It then starts GifDecoderImpl and queues
 * startInitialization on a single-thread executor. That background step prepares install time,
 * prefs and the GIF optimizer, then hands ensureInitialized to post, which sets initialized and
 * calls notifyReady once.
 */
package app.core;

import android.content.Context;

import app.ads.AdLoadListener;
import app.ads.AdManager;
import app.ads.LoadedAd;
import app.bus.BusManager;
import app.gif.GifDecoderImpl;
import app.network.NetworkListener;
import app.session.SessionTracker;

import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppController extends BusManager {

    /** Set once startup has finished. */
    private boolean initialized = false;
    public final ObjectCache cache = new ObjectCache();

    /**
     * A single worker runs startInitialization and refreshStorage in the order they were
     * submitted. scheduleRefresh queues work only once initialized is set, and that flag is set
     * only after startInitialization has posted its last step. So a refresh never runs before
     * prefs.preload has returned.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Eagerly built shared object; ensureStarted always initializes this instance, whichever
     * object it is called on, although its guard reads the receiver's appContext.
     */
    public static final AppController instance = new AppController();

    public SessionTracker sessionTracker;

    public InstallTimeTracker installTimeTracker;

    public ProUpgrade proUpgrade;

    public CoinWallet coinWallet;

    public AdManager adManager;

    public AppPrefs prefs;

    public StoragePermission storagePermission;

    /**
     * Seeded with the current time in milliseconds, so sequences differ between runs.
     */
    public Random random = new Random(System.currentTimeMillis());

    public GifOptimizer gifOptimizer = new GifOptimizer();

    /** Forwards ad load events to every registered listener. */
    private final AdLoadListener adLoadListener = new AdLoadListener() {

        @Override
        public void onAdLoaded(String id, LoadedAd sdkAd) {
            // The listener list comes back raw; the cast requires every registered listener to be
            // an AppEventAdapter, and each one receives the event in list order.
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onAdLoaded(id, sdkAd);
        }

        @Override
        public void onLoadFailed(String id) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onLoadFailed(id);
        }
    };

    /** Forwards network events to every registered listener. */
    public final NetworkListener networkListener = new NetworkListener() {

        @Override
        public void onStatusChanged(boolean first, boolean second, boolean third) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onStatusChanged(first, second, third);
        }

        @Override
        public void onAvailabilityChanged(boolean available) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onAvailabilityChanged(available);
        }

        @Override
        public void onReadyChanged(boolean ready) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onReadyChanged(ready);
        }
    };

    /** Forwards storage permission changes to every registered listener. */
    private final StoragePermission.PermissionListener permissionListener = new StoragePermission.PermissionListener() {

        @Override
        public void onWriteChanged(boolean ready) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onWriteChanged(ready);
        }

        @Override
        public void onGrantChanged(boolean ready) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onGrantChanged(ready);
        }
    };

    /** Forwards Pro status changes to every registered listener. */
    private final ProUpgrade.UpgradeListener upgradeListener = new ProUpgrade.UpgradeListener() {

        @Override
        public void onUpgraded(boolean forever) {
            for (AppEventAdapter o : (List<AppEventAdapter>) getListeners()) o.onUpgraded(forever);
        }
    };

    /** Marks startup as finished and calls notifyReady() only the first time. */
    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            notifyReady();
        }
    }

    private void startInitialization() {
        installTimeTracker.init();
        prefs.preload();
        gifOptimizer.init(appContext);
        // Comes last, so notifyReady is reached only after the three setup calls above have
        // returned on the worker thread.
        post(this::ensureInitialized);
    }

    private void refreshStorage() {
        prefs.save();
    }

    @Override
    public void init(Context bootContext) {
        super.init(bootContext);

        sessionTracker = new SessionTracker(getAppContext());
        installTimeTracker = new InstallTimeTracker(getAppContext());
        proUpgrade = new ProUpgrade(upgradeListener);
        coinWallet = new CoinWallet(getAppContext());
        adManager = new AdManager(getAppContext());
        adManager.setCallback(adLoadListener);
        // Unlike its neighbours, prefs is built from the bootContext argument rather than from
        // getAppContext().
        prefs = new AppPrefs(bootContext);
        storagePermission = new StoragePermission();
        storagePermission.setListener(permissionListener);
    }

    public void handleTrim(int trimLevel) {
        // trimLevel is not consulted; every trim level frees GIF decoder memory exactly as
        // releaseResources does.
        GifDecoderImpl.releaseMemory();
    }

    public void releaseResources() {
        GifDecoderImpl.releaseMemory();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void scheduleRefresh() {
        // Calls made before startup finishes are dropped, not deferred.
        if (!initialized) return;
        executor.execute(this::refreshStorage);
    }

    void scheduleInitialization() {
        executor.execute(this::startInitialization);
    }

    public void ensureStarted(Context context) {
        // This early return turns repeat calls into no-ops once appContext is set;
        // GifDecoderImpl.init then reads appContext after instance.init has run.
        if (appContext != null) return;
        instance.init(context);
        GifDecoderImpl.init(appContext);
        instance.scheduleInitialization();
    }

}
