// Stand-in for the device's media store (authority "media"), which Robolectric does not have.
// It keeps the images table in SQLite and the files under the shared storage folder, and answers
// the inserts, updates, queries, deletes and file opens that the app makes.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** The action of the stand-in's delete confirmation. */
    public static final String ACTION_CONFIRM_DELETE = "mediastore.action.CONFIRM_DELETE";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database, so they last only as long as this provider instance,
        // unlike the device's persistent store.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0,"
                + " _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    /** content://media/VOLUME/images/media[/ID] */
    private static boolean isImages(Uri uri) {
        // Only images/media uris are served; other tables the device provider has give null or 0
        // here.
        List<String> path = uri.getPathSegments();
        return path.size() >= 3 && "images".equals(path.get(1)) && "media".equals(path.get(2));
    }

    private static String idOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() >= 4 ? path.get(3) : null;
    }

    private static String where(Uri uri, String selection) {
        String id = idOf(uri);
        if (id == null) return selection;
        String byId = "_id = " + Long.parseLong(id);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isImages(uri)) return null;
        return db.query("images", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isImages(uri)) return null;
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data == null) {
            String relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (relative == null) relative = Environment.DIRECTORY_PICTURES;
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            String mime = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            if (name == null) name = String.valueOf(System.currentTimeMillis());
            // Only a gif gets its extension fixed; the device provider makes the extension match
            // any mime type.
            if ("image/gif".equals(mime) && !name.endsWith(".gif")) name += ".gif";
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
            File file = new File(new File(root, relative), name);
            file.getParentFile().mkdirs();
            data = file.getPath();
            row.put(MediaStore.MediaColumns.DATA, data);
        } else if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(data).getName());
        }
        long now = System.currentTimeMillis() / 1000;
        row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, new File(data).exists() ? new File(data).lastModified() / 1000 : now);
        }
        // Size is read from the file at insert only, 0 if it does not exist yet; update never
        // refreshes it, unlike the device, which rescans the written file.
        row.put(MediaStore.MediaColumns.SIZE, new File(data).length());
        long id = db.insert("images", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isImages(uri)) return 0;
        return db.update("images", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isImages(uri)) return 0;
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                if (data != null) new File(data).delete();
            }
        }
        return db.delete("images", where(uri, selection), selectionArgs);
    }

    /**
     * A delete request: the device would ask the user to confirm. Here it hands back the request
     * as a pending intent for the caller to launch, with the uris in its clip data.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return null;
        Intent confirm = new Intent(ACTION_CONFIRM_DELETE);
        confirm.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, confirm, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        if (!isImages(uri)) return null;
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        if (isImages(uri) && idOf(uri) != null) {
            try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor.moveToFirst()) data = cursor.getString(0);
            }
        }
        if (data == null) throw new FileNotFoundException(uri.toString());
        File file = new File(data);
        int openMode = ParcelFileDescriptor.parseMode(mode);
        if ((openMode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0) {
            file.getParentFile().mkdirs();
            openMode |= ParcelFileDescriptor.MODE_CREATE;
        }
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, openMode);
        return descriptor;
    }
}
