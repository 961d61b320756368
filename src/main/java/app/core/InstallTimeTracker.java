/*
 * Reads the app's first install time from PackageManager once and caches it. init() triggers that
 * first read.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.util.Date;

import logging.Logger2;

public class InstallTimeTracker {
  private static final String TAG = "s";

  private Context context;
  /**
   * -1 means not read yet. A failed lookup caches 0, so it is not retried.
   */
  private volatile long installTime = -1;
  private Boolean tuUser = null;

  public InstallTimeTracker(Context context) {
    this.context = context;
  }

  private long readFirstInstallTime() {
    PackageManager manager = context.getPackageManager();
    long firstInstallTime = 0;
    try {
      firstInstallTime = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).firstInstallTime;
    } catch (PackageManager.NameNotFoundException e) {
      Logger2.logException(e);
    }

    return firstInstallTime;
  }

  private String formatDate(Date date) {
    return DateFormat.format("MM/dd/yyyy hh:mm:ss", date).toString();
  }

  public long getFirstInstallTime() {
    if (installTime == -1) {
      installTime = readFirstInstallTime();
      if (Logger2.isEnabled()) {
        Logger2.log(TAG, "App firstInstallTime: %s", formatDate(new Date(installTime)));
      }
    }

    return installTime;
  }

  /**
   * Always stores and returns false, replacing any earlier value of the field.
   */
  public Boolean getTuUser() {
    tuUser = false;
    Logger2.log(TAG, "TU User: %s", tuUser);
    return tuUser;
  }

  void init() {
    getFirstInstallTime();
  }
}
