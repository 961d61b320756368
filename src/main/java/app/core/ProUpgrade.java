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
    return AppController.instance.prefs.isGift();
  }

  /**
   * Upgrades to PRO version.
   */
  public void upgrade() {
    // This returns early when already Pro, so the listener and the analytics event fire only on
    // the first upgrade. The preferences are saved, so Pro stays after a restart.
    if (isPro()) return;

    AppController.instance.prefs.setGift(true);
    AppController.instance.scheduleRefresh();
    listener.onUpgraded(true);
    Analytics.logEvent("upgrade_pro");
  }

  public interface UpgradeListener {
    void onUpgraded(boolean success);
  }
}
