/*
 * Builds process-detail records for the running app: one from a given name, pid and importance, a
 * list covering each running process that shares the app's uid, and one for the current process.
 * getCurrentProcessDetails calls getSameUidProcesses and, when no entry carries this pid, falls
 * back to buildDetailsWithDefaults with a name read from the platform. Every record goes through
 * the same builder chain, and the class keeps no state beyond the single instance.
 */
package app.session;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import z2.F_2;

public final class ProcessDetailsProvider {

  /**
   * The only instance, since the constructor is private.
   */
  public static final ProcessDetailsProvider instance = new ProcessDetailsProvider();

  // Bits 2, 4 and 8 of defaultsMask replace pid, importance and the default flag with their defaults.
  public static F_2.e_2.d_2.a_2.c_2 buildDetailsWithDefaults(ProcessDetailsProvider provider, String processName,
      int pid, int importance, boolean isDefaultProcess, int defaultsMask, Object marker) {

    // Bit value 1 is never tested. For example, mask 12 (4 | 8) keeps the given pid but sets
    // importance to 0 and the flag to false.
    if ((defaultsMask & 2) != 0) {
      pid = 0;
    }
    if ((defaultsMask & 4) != 0) {
      importance = 0;
    }
    if ((defaultsMask & 8) != 0) {
      isDefaultProcess = false;
    }
    return provider.buildDetails(processName, pid, importance, isDefaultProcess);
  }

  private ProcessDetailsProvider() {
  }

  /**
   * Returns the current process name from the platform, or an empty string where the API level
   * offers no call for it.
   */
  private final String currentProcessName() {

    // API 33 and up: Process.myProcessName is passed to R3.l_2.d and then returned.
    if (Build.VERSION.SDK_INT >= 33) {
      String myProcessName = android.os.Process.myProcessName();
      R3.l_2.d(myProcessName, "{\n      Process.myProcessName()\n    }");
      return myProcessName;
    }

    // API 28 to 32: Application.getProcessName may return null, which becomes an empty string.
    // Levels below 28 also end with an empty string.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String name = Application.getProcessName();
      return name == null ? "" : name;
    }
    return "";
  }

  public final F_2.e_2.d_2.a_2.c_2 createDetails(String processName, int pid, int importance) {

    R3.l_2.e(processName, "processName");
    // Mask 8 forces the default-process flag to false, so the false passed here is kept. Pid and
    // importance go through unchanged.
    return buildDetailsWithDefaults(this, processName, pid, importance, false, 8, null);
  }

  public final F_2.e_2.d_2.a_2.c_2 buildDetails(String processName, int pid, int importance,
      boolean isDefaultProcess) {

    R3.l_2.e(processName, "processName");
    // Passes name, pid, importance and flag through the builder calls e, d, c and b in that order,
    // then finishes with a().
    F_2.e_2.d_2.a_2.c_2 details = F_2.e_2.d_2.a_2.c_2.a().e(processName).d(pid)
        .c(importance).b(isDefaultProcess).a();
    R3.l_2.d(details, "builder()\n      .setProc\u2026ltProcess)\n      .build()");
    return details;
  }

  public final List<F_2.e_2.d_2.a_2.c_2> getSameUidProcesses(Context context) {

    R3.l_2.e(context, "context");
    // The app's uid and its own process name are read once and drive the filter and the flag for
    // every entry below.
    int uid = context.getApplicationInfo().uid;
    String ownProcessName = context.getApplicationInfo().processName;

    // "activity" is the value of Context.ACTIVITY_SERVICE. A service of any other type is handled
    // like a missing one.
    Object systemService = context.getSystemService("activity");
    ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;

    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null
        ? activityManager.getRunningAppProcesses()
        : null;

    // With no manager, or no list from it, the value from G3.l_2.d() is walked instead of null.
    if (runningAppProcesses == null) {
      runningAppProcesses = G3.l_2.d();
    }

    Iterable nonNullProcesses = (Iterable) G3.l_2.n(runningAppProcesses);

    List sameUidProcesses = new ArrayList<>();

    // Keeps only processes whose uid equals the app's uid, dropping those of other apps.
    for (Object process : nonNullProcesses) {
      if (((ActivityManager.RunningAppProcessInfo) process).uid == uid) {
        sameUidProcesses.add(process);
      }
    }

    List<F_2.e_2.d_2.a_2.c_2> detailsList = new ArrayList<>(G3.l_2.j(sameUidProcesses, 10));
    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : (List<ActivityManager.RunningAppProcessInfo>) sameUidProcesses) {

      // Each kept process becomes one record. Its flag is R3.l_2.a applied to that process name
      // and the app's own process name.
      F_2.e_2.d_2.a_2.c_2 details = F_2.e_2.d_2.a_2.c_2.a()
          .e(runningAppProcessInfo.processName)
          .d(runningAppProcessInfo.pid)
          .c(runningAppProcessInfo.importance)
          .b(R3.l_2.a(runningAppProcessInfo.processName, ownProcessName))
          .a();
      detailsList.add(details);
    }

    return detailsList;
  }

  public final F_2.e_2.d_2.a_2.c_2 getCurrentProcessDetails(Context context) {

    R3.l_2.e(context, "context");
    // The pid of the calling process, matched against c() of each same-uid record.
    int myPid = android.os.Process.myPid();

    Iterable sameUidProcesses = getSameUidProcesses(context);
    Object match = null;

    // The first record whose c() equals the pid wins, and later ones are ignored.
    for (Object candidate : sameUidProcesses) {
      if (((F_2.e_2.d_2.a_2.c_2) candidate).c() == myPid) {
        match = candidate;
        break;
      }
    }

    F_2.e_2.d_2.a_2.c_2 details = (F_2.e_2.d_2.a_2.c_2) match;
    // With no match, builds a record from the platform name and this pid. Mask 12 sets importance
    // to 0 and the flag to false.
    return details == null ? buildDetailsWithDefaults(this, currentProcessName(), myPid, 0, false, 12, null)
        : details;
  }

}
