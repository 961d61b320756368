/*
 * Spends, adds and tops up coins held in the AppPrefs cache of AppController.instance. Changes
 * stay in memory until AppPrefs.save runs.
 */
package app.core;

import android.content.Context;

/**
 * Manages coins.
 */

public class CoinWallet {

  private Context context;

  public CoinWallet(Context context) {
    this.context = context;
  }

  public boolean useCoin() {
    if (isCoinsEmpty()) return false;

    int coins = getCoins();
    coins--;
    coins = Math.max(coins, 0);
    AppController.instance.prefs.setCoins(coins);

    return true;
  }

  public int getCoins() {
    return AppController.instance.prefs.getCoins();
  }

  public boolean isPro() {
    return AppController.instance.proUpgrade.isPro();
  }

  public boolean isCoinsEmpty() {
    return getCoins() <= 0;
  }

  public void addCoins(int count) {
    // A count of zero or less is replaced by 3, so addCoins(0) adds 3 coins.
    if (count <= 0) count = 3;
    int coins = getCoins();
    coins += count;
    AppController.instance.prefs.setCoins(coins);
  }

  /**
   * Only an empty balance is raised, and only to 1.
   */
  public void ensureCoins() {
    int coins = getCoins();
    if (coins > 0) return;
    coins += 1;
    AppController.instance.prefs.setCoins(coins);
  }
}
