/*
 * Gives every bus, ad, upgrade, storage-permission and network callback an empty body, so a
 * subclass overrides only the events it cares about. AppController casts each registered listener
 * to this type and forwards every event from its services through the matching method here.
 */
package app.core;

import app.ads.AdLoadListener;
import app.ads.LoadedAd;
import app.bus.BusEvent;
import app.bus.BusListener;
import app.network.NetworkListener;

public abstract class AppEventAdapter implements BusListener, AdLoadListener,
        ProUpgrade.UpgradeListener, StoragePermission.PermissionListener, NetworkListener {

    @Override
    public void onReadyChanged(boolean ready) {
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
    }

    @Override
    public void onStatusChanged(boolean first, boolean second, boolean third) {
    }

    @Override
    public void onUpgraded(boolean forever) {
    }

    @Override
    public void onAdLoaded(String id, LoadedAd sdkAd) {
    }

    @Override
    public void onLoadFailed(String id) {
    }

    @Override
    public void onEvent(BusEvent busEvent) {
    }

    @Override
    public void onWriteChanged(boolean isStorageReady) {
    }

    @Override
    public void onGrantChanged(boolean isStorageReady) {
    }

    @Override
    public void onReady() {
    }
}
