package app.core;

import tracking.Analytics;

/**
 * Manages Pro upgrade.
 */
public class ProUpgrade {

  private final UpgradeListener listener;

  public ProUpgrade(UpgradeListener listener) {
    this.listener = listener;
  }

  /**
   * Returns {@code true} if user already upgraded.
   */
  public boolean isPro() {
    return AppController.instance.storage.isGift();
  }

  /**
   * Upgrades to PRO version.
   */
  public void upgrade() {
    // This returns early when already Pro, so the listener and the analytics event fire only on
    // the first upgrade.
    if (isPro()) return;

    AppController.instance.storage.setGift(true);
    listener.onUpgraded(true);
    Analytics.logEvent("upgrade_pro");
  }

  public interface UpgradeListener {
    void onUpgraded(boolean success);
  }
}
