/*
 * Moves bytes between local files, content Uris and in-memory arrays. copyUriToFile and
 * copyFileToUriWithMode open a source and a target and hand both to copyStream, which buffers,
 * flushes and closes every stream it was given. Reads go through readAllBytes, which drains a
 * stream to its end. Failures are logged with Logger2 and turned into a false or null result
 * rather than thrown, so callers must check the return value.
 */
package app.util;

import storage.FileOps;
import androidx.documentfile.provider.DocumentFile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging.Logger2;

public abstract class FileIoUtil {

  /**
   * Null is skipped and a failing close is only logged, so this can run in finally blocks without
   * replacing the result already computed.
   */
  static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        Logger2.logException(e);
      }
    }
  }

  /**
   * Returns false without touching anything if either stream is null. Otherwise both streams are
   * closed on every path, so callers give up ownership of whatever they pass in.
   */
  private static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
    if (inputStream != null && outputStream != null) {
      BufferedInputStream reader = null;
      BufferedOutputStream writer = null;
      boolean result = true;

      try {
        reader = new BufferedInputStream(inputStream);
        writer = new BufferedOutputStream(outputStream);
        // Copies in 1024-byte chunks. The last read may return fewer bytes, which is why only
        // count bytes are written.
        byte[] buffer = new byte[1024];
        int count;

        while ((count = reader.read(buffer)) != -1) {
          writer.write(buffer, 0, count);
        }
        // Flushed here, so a failed last write gives false.
        writer.flush();
      } catch (IOException e) {
        Logger2.logException(e);
        result = false;
      } finally {
        closeQuietly(reader);
        closeQuietly(inputStream);
        closeQuietly(writer);
        closeQuietly(outputStream);
      }

      return result;
    } else {
      return false;
    }
  }

  /**
   * Always resets, so any files left in the folder from a previous run are deleted first.
   */
  public static File getCacheDirectory(Context context, String folderName) {
    return prepareCacheDirectory(context, folderName, true);
  }

  /**
   * With reset false, existing contents are kept. mkdirs creates missing parents and leaves an
   * existing directory as it is.
   */
  public static File prepareCacheDirectory(Context context, String folderName, boolean reset) {
    File cacheRootDir = new File(context.getCacheDir(), folderName);
    if (reset) {
      FileOps.deleteRecursively(cacheRootDir);
    }
    cacheRootDir.mkdirs();
    return cacheRootDir;
  }

  /**
   * Removes any file or directory already at that name but does not create a new one; the caller
   * writes to the returned path.
   */
  public static File getCleanFile(File parent, String name) {
    File file = new File(parent, name);
    FileOps.deleteRecursively(file);
    return file;
  }

  /**
   * Returns null when the file is missing or unreadable, or when reading throws even an Error,
   * such as running out of memory on a very large file.
   */
  public static byte[] readFileBytes(String filePath) {
    byte[] data = null;
    FileInputStream animationStream = null;

    try {
      animationStream = new FileInputStream(filePath);
      data = readAllBytes(animationStream);
    } catch (Exception e) {
      Logger2.logException(e);
    } catch (Error e) {
      Logger2.logException(e);
    } finally {
      closeQuietly(animationStream);
    }

    return data;
  }

  /**
   * Asks the resolver which stream types match configMimeType and opens the first one as a typed
   * descriptor. If no type matches or no descriptor comes back, it throws FileNotFoundException.
   */
  private static InputStream openUriInputStream(Context context, Uri uri, String configMimeType)
      throws IOException {
    ContentResolver cr = context.getContentResolver();
    String[] mimeTypes = cr.getStreamTypes(uri, configMimeType);
    if (mimeTypes != null && mimeTypes.length >= 1) {
      AssetFileDescriptor fileDescriptor = cr.openTypedAssetFileDescriptor(uri, mimeTypes[0], null);
      if (fileDescriptor == null) {
        throw new FileNotFoundException();
      } else {
        return fileDescriptor.createInputStream();
      }
    } else {
      throw new FileNotFoundException();
    }
  }

  /**
   * The stream is left open; each caller closes it in its own finally block. Any failure yields
   * null rather than a partial array.
   */
  private static byte[] readAllBytes(InputStream inputStream) {
    byte[] data = null;

    try {
      // Read to the end: available() may count only part of the stream.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int count;
      while ((count = inputStream.read(chunk)) != -1) {
        buffer.write(chunk, 0, count);
      }
      data = buffer.toByteArray();
    } catch (Exception e) {
      Logger2.logException(e);
    } catch (Error e) {
      Logger2.logException(e);
    }

    return data;
  }

  public static boolean isReadable(ContentResolver resolver, DocumentFile media) {
    return media.canRead() && canOpenUri(resolver, media.getUri());
  }

  /**
   * Only FileNotFoundException marks the Uri as unopenable; any other IOException, such as one
   * from close, still returns true.
   */
  public static boolean canOpenUri(ContentResolver resolver, Uri uri) {
    boolean canOpenUri = true;

    try {
      ParcelFileDescriptor inputPFD = resolver.openFileDescriptor(uri, "r");
      if (inputPFD != null) {
        inputPFD.close();
      }
    } catch (FileNotFoundException e) {
      Logger2.logException(e);
      canOpenUri = false;
    } catch (IOException e) {
      Logger2.logException(e);
    }

    return canOpenUri;
  }

  /**
   * Below Android N, or for a Uri that isn't a document Uri, the answer is false. If the query
   * fails or returns no row, flags stays 0 and the result is also false.
   */
  private static boolean isVirtualDocument(Context context, Uri uri) {
    if (!SdkLevel.isSdkAtLeast(Build.VERSION_CODES.N)) {
      return false;
    } else if (!DocumentsContract.isDocumentUri(context, uri)) {
      return false;
    } else {
      Cursor cursor = null;
      int flags = 0;

      try {
        cursor =
            context
                .getContentResolver()
                .query(uri, new String[] {DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          flags = cursor.getInt(0);
        }
      } catch (Exception e) {
        Logger2.logException(e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }
  }

  /**
   * Virtual documents go through openUriInputStream with configMimeType. Other Uris use
   * openInputStream, where a security or state exception just leaves the result false.
   */
  public static boolean copyUriToFile(Context context, Uri uri, File outFile, String configMimeType) {
    boolean isSuccess = false;
    InputStream inputStream = null;

    try {
      if (isVirtualDocument(context, uri)) {
        inputStream = openUriInputStream(context, uri, configMimeType);
      } else {
        try {
          inputStream = context.getContentResolver().openInputStream(uri);
        } catch (IllegalStateException | SecurityException e) {
          Logger2.logException(e);
          inputStream = null;
        }
      }

      if (inputStream != null) {
        // Append false truncates outFile, so a shorter source never leaves stale bytes from an
        // earlier copy.
        isSuccess = copyStream(inputStream, new FileOutputStream(outFile, false));
      }
    } catch (IOException e) {
      Logger2.logException(e);
    } finally {
      closeQuietly(inputStream);
    }

    return isSuccess;
  }

  public static boolean copyFileToUri(Context context, File inFile, Uri outUri) {
    return copyFileToUriWithMode(context, inFile, outUri, "w");
  }

  /**
   * The mode string goes straight to openFileDescriptor; copyFileToUri passes "w". A null input
   * file or Uri returns false without opening anything.
   */
  public static boolean copyFileToUriWithMode(
      Context context, File inFile, Uri outUri, String mode) {
    boolean isSuccess = false;
    if (inFile != null && outUri != null) {
      OutputStream outputStream = null;
      FileInputStream inputStream = null;

      try {
        inputStream = new FileInputStream(inFile);
        // A null descriptor leaves the result false.
        ParcelFileDescriptor outputDescriptor = context.getContentResolver().openFileDescriptor(outUri, mode);
        if (outputDescriptor != null) {
          outputStream = new FileOutputStream(outputDescriptor.getFileDescriptor());
          isSuccess = copyStream(inputStream, outputStream);
          // The descriptor is closed only after copyStream has closed the FileOutputStream built
          // on its file descriptor.
          closeQuietly(outputDescriptor);
        }
      } catch (FileNotFoundException e) {
        Logger2.logException(e);
      } finally {
        closeQuietly(inputStream);
      }

      return isSuccess;
    } else {
      return false;
    }
  }

  /**
   * Returns null for a null context, a missing Uri or a denied permission. If openInputStream
   * returns null, readAllBytes fails on it and also yields null.
   */
  public static byte[] readUriBytes(Context context, Uri uri) {
    byte[] data = null;
    if (context == null) {
      return null;
    } else {
      InputStream animationStream = null;

      try {
        animationStream = context.getContentResolver().openInputStream(uri);
        data = readAllBytes(animationStream);
      } catch (FileNotFoundException e) {
        Logger2.logException(e);
      } catch (SecurityException e) {
        Logger2.logException(e);
      } finally {
        closeQuietly(animationStream);
      }

      return data;
    }
  }

}
