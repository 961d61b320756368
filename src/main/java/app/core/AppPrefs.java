/*
 * Keeps four app preference values (GIF folder path, gift flag, charge count, coins) in volatile
 * fields, read lazily from SharedPreferences on the first get. A null path or gift, or a charge
 * count or coin count of -1, means "not loaded yet". Setters change only the in-memory copy, and
 * nothing reaches storage until save() writes all four back. preload() fills the cache early, and
 * save() is what persists the values.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import prefs.PrefsHelper;

/**
 * Returns memory cached app preferences values.
 */

public class AppPrefs {

  private volatile String gifFolderPath = null;
  private volatile Boolean gift = null;
  private volatile long chargeCount = -1;
  private volatile int coins = -1;

  private PrefsHelper prefsHelper;

  AppPrefs(Context context) {
    prefsHelper = new PrefsHelper(context);
  }

  private SharedPreferences getPrefs() {
    return prefsHelper.getPreferences();
  }

  // Gets memory cached values

  public long getChargeCount() {
    if (chargeCount == -1) chargeCount = getPrefs().getLong("key_intad_charge_count", 0);
    return chargeCount;
  }

  public String getGifFolderPath() {
    if (gifFolderPath == null) {
      gifFolderPath = getPrefs().getString("key_latest_gif_folder_path", "");
    }
    return gifFolderPath;
  }

  /**
   * A negative coin count, whether stored or set through setCoins, comes back as 0 and the cache
   * is overwritten with 0.
   */
  public int getCoins() {
    if (coins == -1) {
      coins = getPrefs().getInt("key_coins", 0);
    }
    if(coins < 0){
      coins = 0;
    }
    return coins;
  }

  public boolean isGift() {
    if (gift == null) {
      gift = getPrefs().getBoolean("key_gift", false);
    }
    return gift;
  }

  // Lifecycle handling

  /**
   * Loads preferences from file system and cache it.
   */
  void preload() {
    getGifFolderPath();
    isGift();
    getChargeCount();
    getCoins();
  }

  /**
   * Saves memory cached values to file system.
   */
  void save() {
    SharedPreferences prefs = prefsHelper.getPreferences();
    SharedPreferences.Editor editor = prefs.edit();

    // An empty or null path is not written, so the stored path keeps its previous value.
    String gifFolderPath = getGifFolderPath();
    if (!TextUtils.isEmpty(gifFolderPath)) {
      editor.putString("key_latest_gif_folder_path", gifFolderPath);
    }

    editor.putBoolean("key_gift", isGift());
    editor.putLong("key_intad_charge_count", getChargeCount());
    editor.putInt("key_coins", getCoins());
    // commit() writes synchronously on the calling thread.
    editor.commit();
  }

  public void setChargeCount(long count) {
    chargeCount = count;
  }

  public void setGifFolderPath(String path) {
    gifFolderPath = path;
  }

  public void setGift(boolean state) {
    gift = state;
  }

  public void setCoins(int coins) {
    this.coins = coins;
  }
}
