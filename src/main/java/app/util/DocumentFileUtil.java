package app.util;

import androidx.documentfile.provider.DocumentFile;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import app.model.ShareTarget;
import java.io.File;
import logging.Logger2;

/**
 * A Utility class for interacting with documents.
 */
public abstract class DocumentFileUtil {

  public static String getFileNameFromUri(Uri uri) {
    // Take the part after the last slash of the decoded Uri as the file name.
    String uriString = uri.toString();
    // Only encoded slashes are decoded. For example, "…/primary%3ADCIM%2Fa.gif" gives "a.gif", and
    // a Uri with no slash gives "".
    uriString = uriString.replaceAll("%2F", "/");
    String filePath = "";
    int index = uriString.lastIndexOf("/");
    if (index != -1) {
      filePath = uriString.substring(index + 1);
    }
    return filePath;
  }

  /* Return the file system path of the item's document Uri, or null if it can't be resolved. */
  public static String getPathFromDocumentUri(Context context, DocumentFile video) {
    if (Logger2.isEnabled()) {
      Logger2.log("DocumentFileUtil", "uri %s", video.getUri());
    }
    String storageName = getStorageName(video);
    Logger2.log("DocumentFileUtil", "storageName %s", storageName);
    String pathFromStorage = getDocumentPath(video);
    Logger2.log("DocumentFileUtil", "pathFromStorage %s", pathFromStorage);

    // For "raw" and "file" storage names the remainder already is the file path.
    if ("raw".equalsIgnoreCase(storageName) || "file".equalsIgnoreCase(storageName)) {
      return pathFromStorage;
    }

    // Only continue when the storage manager is available, the SDK is new enough
    // and both the storage name and the path could be read from the Uri.
    StorageManager storageManager = getStorageManager(context);
    // StorageVolume.getDirectory below needs Android 11 (API 30).
    if (storageManager == null
        || !SdkLevel.isAndroid11OrNewer()
        || TextUtils.isEmpty(storageName)
        || TextUtils.isEmpty(pathFromStorage)) {
      return null;
    }

    String outputFilePath = null;
    for (StorageVolume volume : storageManager.getStorageVolumes()) {
      // The volume is matched by UUID, ignoring case. The first match ends the loop even if it has
      // no directory, which then falls through to the primary check.
      if (storageName.equalsIgnoreCase(volume.getUuid())) {
        File volumePath = volume.getDirectory();
        if (volumePath != null) {
          outputFilePath = new File(volumePath, pathFromStorage).getPath();
        }
        break;
      }
    }

    // If no path was found and the storage name contains the word "primary",
    // then get the path from the primary storage volume.
    if (outputFilePath == null && storageName.contains("primary")) {
      File volumePath = storageManager.getPrimaryStorageVolume().getDirectory();
      if (volumePath != null) {
        outputFilePath = new File(volumePath, pathFromStorage).getPath();
      }
    }
    return outputFilePath;
  }

  /** Generates the document path for a given media item by extracting it from the Uri. */
  private static String getDocumentPath(DocumentFile video) {
    Uri uri = video.getUri();
    String lastPathSegment = uri.getLastPathSegment();
    Logger2.log("DocumentFileUtil", "lastPathSegment %s", lastPathSegment);
    String pathFromStorage =
        lastPathSegment != null && !TextUtils.isEmpty(lastPathSegment)
            ? extractDocumentFromUri(lastPathSegment)
            : null;
    // This never returns null: it gives "" when the segment is missing or has no colon.
    return pathFromStorage == null ? "" : pathFromStorage;
  }

  private static String extractDocumentFromUri(String lastPathSegment) {
    String pathFromStorage = null;
    int slashIndex = lastPathSegment.indexOf(":");
    if (slashIndex != -1) {
      pathFromStorage = lastPathSegment.substring(slashIndex + 1);
    }
    return pathFromStorage;
  }

  private static StorageManager getStorageManager(Context context) {
    return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
  }

  private static String getStorageName(DocumentFile video) {
    String storageName = null;
    Uri uri = video.getUri();
    String lastPathSegment = uri.getLastPathSegment();
    if (lastPathSegment != null && !TextUtils.isEmpty(lastPathSegment)) {
      storageName = extractStorageNameFromUri(lastPathSegment);
    }
    return storageName == null ? "" : storageName;
  }

  private static String extractStorageNameFromUri(String lastPathSegment) {
    // Without a colon, the whole segment is taken as the storage name.
    String storageName = lastPathSegment;
    int colonIndex = lastPathSegment.indexOf(":");
    if (colonIndex != -1) {
      storageName = lastPathSegment.substring(0, colonIndex);
    }
    return storageName;
  }

  public static boolean isDownloadsDocument(DocumentFile uriFile) {
    if (uriFile == null) {
      return false;
    }
    Uri uri = uriFile.getUri();
    // This is true only for the downloads provider authority. A null item gives false.
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  public static void revokeUriPermission(Context context, Uri inputUri) {
    if (inputUri != null) {
      context.revokeUriPermission(
          inputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
  }

  public static void persistReadWritePermission(Context context, ShareTarget shareTarget) {
    // Persistable permissions exist from API 19, and the target must also report itself ready.
    if (SdkLevel.isKitKatOrNewer() && shareTarget.isReady()) {
      context
          .getContentResolver()
          .takePersistableUriPermission(
              shareTarget.getUri(),
              Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
  }

  public static void persistReadPermission(Context context, Uri uri) {
    context
        .getContentResolver()
        .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
  }
}
