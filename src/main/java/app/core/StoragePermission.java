/*
 * Tracks storage permission by caching three nullable states: read, write and combined grant. Each
 * is filled from the system on its first check, and after that it changes only through the setters
 * here. On Android 11 and newer the combined state follows READ_EXTERNAL_STORAGE; otherwise it
 * follows WRITE_EXTERNAL_STORAGE. requestWritePermission asks for the matching permission. The
 * system then answers through onRequestPermissionsResult, which updates the caches by request code
 * and notifies the listener.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.SdkLevel;

/**
 * 管理存储权限的授予问题，有些Android版本需要写权限，有些版本需要读权限
 */

public class StoragePermission {

  public interface PermissionListener {
    /**
     * 写权限的授予状态发生变化时调用
     *
     * @param granted 是否已被授予
     */
    void onWriteChanged(boolean granted);

    /**
     * 存储授权状态发生变化时调用
     *
     * @param granted 是否已被授予
     */
    void onGrantChanged(boolean granted);
  }

  /**
   * 授权状态或写权限发生变化时通知
   */
  private PermissionListener listener;

  /**
   * 缓存的WRITE权限授予状态
   */
  private Boolean writeGranted = null;
  /**
   * 缓存的READ权限授予状态
   */
  private Boolean readGranted = null;
  /**
   * 缓存的存储授权状态
   */
  private Boolean granted = null;

  StoragePermission() {
  }

  private boolean hasReadPermission(Context context) {
    if (readGranted == null) {
      readGranted = ContextCompat.checkSelfPermission(context,
        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    return readGranted;
  }

  private void requestReadPermission(Activity activity, int reCode) {
    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, reCode);
  }

  /**
   * Compares against the combined state, so nothing happens and no callback fires unless the value
   * changes. On Android 11 and newer the read cache is updated without onWriteChanged.
   */
  private void setGranted(Context context, boolean value) {
    if (isWriteGranted(context) != value) {
      granted = value;
      if (SdkLevel.isAndroid11OrNewer()) {
        setReadGranted(context, value);
      } else {
        setWriteGranted(context, value);
      }
      listener.onGrantChanged(value);
    }
  }

  /** 只用于Android 11及以上了，用于尝试表明已被授予读取权限 */
  private void setReadGranted(Context context, boolean value) {
    // This path has no listener callback.
    if (hasReadPermission(context) != value) {
      readGranted = value;
    }
  }

  private void setWriteGranted(Context context, boolean value) {
    if (hasWritePermission(context) != value) {
      writeGranted = value;
      listener.onWriteChanged(value);
    }
  }

  /** 是否已获得存储权限，Android 11及以上检查读权限，否则检查写权限 */
  public boolean isWriteGranted(Context context) {
    if (granted == null) {
      if (SdkLevel.isAndroid11OrNewer()) {
        granted = hasReadPermission(context);
      } else {
        granted = hasWritePermission(context);
      }
    }
    return granted;
  }

  public boolean hasWritePermission(Context context) {
    if (writeGranted == null) {
      writeGranted = (ContextCompat.checkSelfPermission(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED);
    }
    return writeGranted;
  }

  /**
   * The Android 9 and 10 codes update only the write cache and fire onWriteChanged. The combined
   * state is not touched, so isWriteGranted keeps any value it already cached. REQ_CODE updates
   * the combined state. Only the first result is checked; denials and unknown codes leave every
   * cache unchanged.
   */
  public void onRequestPermissionsResult(Activity activity, int requestCode,
                                         String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQ_FOR_ANDROID_9:
      case REQ_FOR_ANDROID_10:
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWriteGranted(activity, true);
          }
        }
        break;
      case REQ_CODE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setGranted(activity, true);
        }
        break;
    }
  }

  /**
   * 请求存储权限，Android 11及以上请求读权限，否则请求写权限
   */
  public void requestWritePermission(Activity activity, int reCode) {
    if (SdkLevel.isAndroid11OrNewer()) {
      requestReadPermission(activity, reCode);
    } else {
      requestWritePermissionLegacy(activity, reCode);
    }
  }

  /**
   * 请求使用写权限
   */
  public void requestWritePermissionLegacy(Activity activity, int reCode) {
    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, reCode);
  }

  /** 代表请求授予写权限 */
  static final int REQ_FOR_ANDROID_10 = 1;
  static final int REQ_FOR_ANDROID_9 = 2;
  /** 代表请求存储授权 */
  static final int REQ_CODE = 11;

  /**
   * Must be set before any grant result arrives, because both setters call the listener without a
   * null check.
   */
  void setListener(PermissionListener listener) {
    this.listener = listener;
  }
}
