package com.garrevo.minigif.bean;

import androidx.documentfile.provider.DocumentFile;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import app.core.AppController;
import app.util.FileIoUtil;
import app.util.SdkLevel;

public class GifFileBean implements Parcelable {

    private String name;
    private String path;

    private int width = -1;
    private int height = -1;

    private DocumentFile gif;

    private Uri contentUri;

    private Uri previewUri;

    private long modified;

    private File file;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
        this.file = null;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setPreviewUri(Uri previewUri) {
        this.previewUri = previewUri;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setGif(DocumentFile gif) {
        this.gif = gif;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public Uri getPreviewUri() {
        return previewUri;
    }

    public long getModified() {
        return modified;
    }

    public DocumentFile getGif() {
        return gif;
    }

    public File getFile() {
        if (file == null) {
            file = new File(path);
        }
        return file;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        if (name == null) {
            if (hasGif()) {
                name = gif.getName();
            }
            if (name == null && hasPath()) {
                name = getFile().getName();
            }
        }
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        if (gif != null) {
            return gif.getUri();
        } else if (contentUri != null) {
            return contentUri;
        }
        return Uri.fromFile(getFile());
    }

    public int getWidth() {
        return width;
    }

    public boolean hasGif() {
        return gif != null;
    }

    public boolean isAvailable() {
        if (gif != null) {
            return true;
        } else if (contentUri != null) {
            return true;
        } else if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return getFile().exists();
        }
    }

    public boolean hasPath() {
        return !TextUtils.isEmpty(path);
    }

    public boolean hasSize() {
        return height != -1 && width != -1;
    }

    public long getSize() {
        if (hasGif()) {
            return gif.length();
        } else if (hasPath()) {
            return getFile().length();
        }
        return -1;
    }

    public boolean delete() {
        if (hasGif()) {
            return gif.delete();
        } else if (hasPath()) {
            return getFile().delete();
        }
        return false;
    }

    public boolean exists(ContentResolver resolver) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            ret = getFile().exists();
        }
        if (!ret && gif != null) {
            ret = FileIoUtil.isReadable(resolver, gif);
        }
        if (!ret && contentUri != null) {
            ret = FileIoUtil.canOpenUri(resolver, contentUri);
        }
        return ret;
    }

    public GifFileBean() {}

    private GifFileBean(Parcel in) {
        name = in.readString();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        if (SdkLevel.isAndroid10OrNewer()) {
            this.contentUri = in.readParcelable(Uri.CREATOR.getClass().getClassLoader());
        }
        previewUri = in.readParcelable(Uri.CREATOR.getClass().getClassLoader());
        Uri gifUri = in.readParcelable(Uri.CREATOR.getClass().getClassLoader());
        if (gifUri != null) {
            gif = DocumentFile.fromSingleUri(AppController.instance.getAppContext(), gifUri);
        }
        modified = in.readLong();
    }

    public static final Creator<GifFileBean> CREATOR = new Creator<GifFileBean>() {
        public GifFileBean createFromParcel(Parcel in) {
            return new GifFileBean(in);
        }

        public GifFileBean[] newArray(int size) {
            return new GifFileBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        if (SdkLevel.isAndroid10OrNewer()) {
            dest.writeParcelable(contentUri, flags);
        }
        dest.writeParcelable(previewUri, flags);
        dest.writeParcelable(gif != null ? gif.getUri() : null, flags);
        dest.writeLong(modified);
    }
}
