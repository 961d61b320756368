/*
 * Browses device storage as a list of folders and GIF files, opens a viewer when a GIF is tapped,
 * and shows an ad slot when the list is short. navigateTo drives everything: it saves the scroll
 * position of the folder being left, updates the path and parent labels, lists the new folder
 * through fileFilter into a fresh FileListAdapter, and restores that folder's scroll position.
 * StorageRoot is a virtual File whose children are StorageDir volumes, so storage volumes can be
 * browsed like folders. GifFileBean objects are cached by path and shared by the adapter, the row
 * holders and the click listener. The open folder is saved to prefs in onDestroyView and restored
 * by initFileBrowser, which onViewCreated calls after finding the views.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ads.AdManager;
import app.ads.CollapsibleBannerAd;
import app.ads.EmptyAd;
import app.ads.LoadedAd;
import app.ads.NativeAdHolder;
import app.ads.NativeAdItem;
import app.ads.NativeAdViewHolder2;
import app.ads.NativeAdViewHolderBuilder;
import tracking.Analytics;
import app.core.AppController;
import app.core.AppEventAdapter;
import app.core.MiniGifManager;
import app.bus.BusEvent;
import app.util.FileSizeFormatter;
import app.util.GifMediaHelper;
import app.util.SdkLevel;
import logging.Logger2;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import app.support.BaseFragment;
import app.support.ViewWrapper;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.viewer.ViewerActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileGifFragment extends BaseFragment {
    private static final String TAG = "FileGifFragment";
    /**
     * Read once when the class loads; it is the path of the default internalRoot and the parent
     * checked by isVisibleFile.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Activity activity;
    private FrameLayout adContainer;
    private ListView listView;
    private TextView parentText;
    private TextView pathText;
    private FileListAdapter adapter;
    private StorageRoot storageRoot;
    private File currentDir;
    private final FileSizeFormatter sizeFormatter = new FileSizeFormatter();
    /**
     * True only after a navigation made by the user; onAdLoaded checks it so a late ad is placed
     * only after the user has moved between folders.
     */
    private boolean needsRefresh = false;
    /**
     * Maps a folder path to the first visible list position when that folder was left.
     */
    private final Map scrollPositions = new HashMap();
    /**
     * The folder where the parent link is hidden; initFileBrowser swaps in storageRoot when more
     * than one volume exists.
     */
    private File internalRoot = new StorageDir(null, "Internal", externalRoot);
    /**
     * Set by media events and consumed in onResume, which relists the current folder.
     */
    private boolean needsReload = false;
    /**
     * Path to GifFileBean, so repeated lookups for one path return the same bean object.
     */
    private final Map beanCache = new HashMap();
    /**
     * EmptyAd.EMPTY means no ad is held; it is compared by identity throughout.
     */
    private LoadedAd adState = EmptyAd.EMPTY;
    /**
     * Counts user navigations while an ad is shown; see loadAd for the rotation.
     */
    private int adCounter = 0;
    private final FileFilter fileFilter = file -> isVisibleFile(file);
    private final AppEventAdapter mediaListener = new AppEventAdapter() {
        @Override
        public void onEvent(BusEvent event) {
            int eventType = event.type;
            // For event types 6 or 7, Android 10 and newer marks a reload without reading the
            // payload; older versions cast the payload to GifFileBean and reload only when that
            // file's parent folder is currentDir.
            if (eventType == 6 || eventType == 7) {
                if (SdkLevel.isAndroid10OrNewer()) {
                    FileGifFragment.this.needsReload = true;
                } else {
                    GifFileBean bean = (GifFileBean) event.data;
                    if (bean.hasPath()) {
                        File file = bean.getFile();
                        if (file != null && FileGifFragment.this.currentDir != null && FileGifFragment.this.currentDir.getPath().equals(file.getParent())) {
                            FileGifFragment.this.needsReload = true;
                        }
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(String adName, LoadedAd ad) {
            // isAdded stops work after the fragment is detached.
            if (FileGifFragment.this.isAdded() && FileGifFragment.this.needsRefresh) {
                FileGifFragment.this.loadAd();
                FileGifFragment.this.updateAdVisibility();
            }
        }
    };
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Taps on folders navigate; taps on files send the viewer beans for fileItems only, in
            // adapter order, and each getBean call here also loads that file's image size.
            File file = (File) FileGifFragment.this.adapter.getItem(position);
            if (file.isDirectory()) {
                FileGifFragment.this.navigateTo(file, true);
                FileGifFragment.this.updateBannerAd();
                return;
            }
            GifFileBean selectedItem = FileGifFragment.this.getBean(file);
            ArrayList itemList = new ArrayList();
            Iterator iterator = FileGifFragment.this.adapter.fileItems.iterator();
            while (iterator.hasNext()) {
                itemList.add(FileGifFragment.this.getBean((File) iterator.next()));
            }
            ViewerActivity.start(FileGifFragment.this.activity, itemList, selectedItem);
        }
    };
    private final View.OnClickListener parentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // findRoot turns a raw parent path into its StorageDir volume when the parent is a
            // volume root, so the label and later navigation use the volume entry.
            if (v.equals(FileGifFragment.this.parentText)) {
                File parentDir = FileGifFragment.this.currentDir.getParentFile();
                if (parentDir != null) {
                    File target = FileGifFragment.this.storageRoot.findRoot(parentDir.getPath());
                    if (target == null) {
                        target = parentDir;
                    }
                    FileGifFragment.this.navigateTo(target, true);
                    FileGifFragment.this.updateBannerAd();
                }
            }
        }
    };

    private void updateAdVisibility() {
        FileListAdapter fileListAdapter = this.adapter;
        if (fileListAdapter == null) {
            return;
        }
        // The container shows only when the list has two or fewer entries and an ad is held; each
        // time it shows, the analytics event is logged again.
        if (fileListAdapter.getCount() <= 2 && this.adState != EmptyAd.EMPTY) {
            this.adContainer.setVisibility(View.VISIBLE);
            Analytics.logEvent("tab_file_ad_show");
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
    }

    private void updateBannerAd() {
        if (!isAdded()) {
            return;
        }
        FragmentActivity context = requireActivity();
        // When the list is short and no ad is held, both the native and banner slots are asked to
        // load; loadAd later collects them through takeAd.
        if (this.adapter.getCount() <= 2 && this.adState == EmptyAd.EMPTY) {
            AppController bus = AppController.instance;
            bus.adManager.loadNative("file_list");
            int adHeight = AdManager.getAvailableHeight(context, 210);
            bus.adManager.loadBanner(context, "file_list_banner", adHeight);
        }
    }

    /**
     * Throws instead of returning null when the fragment has no activity.
     */
    private Context getAppContext() {
        Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("activity == null");
        }
        return context.getApplicationContext();
    }

    private GifFileBean getBean(File file) {
        return getOrCreateBean(file, true);
    }

    /**
     * Looks the bean up by path or creates it. When update is true and the file is not a folder,
     * the image size is loaded again on every call, including for cached beans. setFiles passes
     * false, so listing a folder does not load sizes.
     */
    private GifFileBean getOrCreateBean(File file, boolean update) {
        GifFileBean bean = (GifFileBean) this.beanCache.get(file.getPath());
        if (bean == null) {
            bean = new GifFileBean();
            bean.setName(file.getName());
            bean.setPath(file.getPath());
            this.beanCache.put(file.getPath(), bean);
        }
        if (!file.isDirectory() && update) {
            GifMediaHelper.loadImageSize(getContext(), bean);
        }
        return bean;
    }

    /**
     * Needs the views found in onViewCreated. With more than one volume, the virtual root becomes
     * internalRoot, so the user can go above a volume to pick another; with one volume, browsing
     * stops at that volume.
     */
    private void initFileBrowser() {
        this.activity = getActivity();
        this.storageRoot = new StorageRoot(getAppContext());
        File[] listFiles = this.storageRoot.listFiles();
        if (listFiles != null && listFiles.length > 1) {
            this.internalRoot = this.storageRoot;
        }
        // The saved value is either a key from saveCurrentPath, such as "StorageDir#SD Card", or a
        // plain folder path.
        String startPath = AppController.instance.prefs.getGifFolderPath();
        File restoredDir = null;
        if (!TextUtils.isEmpty(startPath)) {
            if (this.storageRoot.getKey().equals(startPath)) {
                restoredDir = this.storageRoot;
            } else {
                File[] roots = this.storageRoot.listFiles();
                if (roots != null) {
                    for (File r : roots) {
                        StorageDir dir = (StorageDir) r;
                        if (dir.getKey().equals(startPath)) {
                            restoredDir = dir;
                        }
                    }
                }
            }
            if (restoredDir == null) {
                File file = new File(startPath);
                // A saved path that now names a regular file, or no longer exists, falls back to
                // internalRoot.
                if (file.isFile() || !file.exists()) {
                    file = this.internalRoot;
                }
                restoredDir = file;
            }
        } else {
            restoredDir = this.internalRoot;
        }
        // Forwards the start to whatever ad is held; on first creation this is EmptyAd.EMPTY.
        this.adState.onActivityStarted((FragmentActivity) this.activity);
        this.adContainer.setVisibility(View.GONE);
        // byUser is false, so no ad is taken and needsRefresh is cleared.
        navigateTo(restoredDir, false);
    }

    /**
     * Folders whose names start with a dot are hidden, but such files are still judged by
     * isGifFile. A folder named "storage" directly under externalRoot is hidden. Anything else
     * passes if it is a folder or a GIF.
     */
    private static boolean isVisibleFile(File file) {
        if (file.isDirectory() && file.getName().startsWith(".")) {
            return false;
        }
        File parent = file.getParentFile();
        String parentPath = parent != null ? parent.getAbsolutePath() : null;
        // For StorageDir volumes the parent is the virtual root, whose absolute path is "storage",
        // so this check never matches them.
        if (file.isDirectory() && "storage".equals(file.getName()) && externalRoot.equals(parentPath)) {
            return false;
        }
        return file.isDirectory() || GifMediaHelper.isGifFile(file);
    }

    /**
     * A null dir returns with nothing changed. The scroll position is stored before currentDir is
     * replaced, so it is keyed by the folder being left.
     */
    private void navigateTo(File dir, boolean byUser) {
        File currentPath;
        Integer scroll;
        if (dir == null) {
            return;
        }
        if (this.currentDir != null) {
            this.scrollPositions.put(this.currentDir.getPath(), Integer.valueOf(this.listView.getFirstVisiblePosition()));
        }
        this.currentDir = dir;
        this.pathText.setText(dir.getName());
        File parentDir = dir.getParentFile();
        // The parent link is hidden at internalRoot and wherever there is no parent, as with
        // StorageRoot, which reports a null parent.
        if (!this.internalRoot.getPath().equals(dir.getPath()) && parentDir != null) {
            this.parentText.setVisibility(View.VISIBLE);
            currentPath = this.storageRoot.findRoot(parentDir.getPath());
            if (currentPath == null) {
                currentPath = parentDir;
            }
            this.parentText.setText(currentPath.getName());
        } else {
            this.parentText.setVisibility(View.GONE);
        }
        // listFiles can return null for an unreadable folder, and setFiles treats that as empty.
        // For StorageRoot the overridden listFiles filters the volumes instead.
        File[] fileList = this.currentDir.listFiles(this.fileFilter);
        this.adapter = new FileListAdapter();
        this.adapter.setFiles(fileList);
        this.listView.setAdapter(this.adapter);
        // A folder not visited before opens at position 0.
        Integer defaultPos = (Integer) this.scrollPositions.get(this.currentDir.getPath());
        if (defaultPos == null) {
            scroll = 0;
        } else {
            scroll = defaultPos;
        }
        this.listView.setSelection(scroll.intValue());
        if (byUser) {
            loadAd();
            updateAdVisibility();
        }
        // Programmatic moves, such as the onResume reload, reset this to false.
        this.needsRefresh = byUser;
    }

    /**
     * While an ad is held, each call increments adCounter: the first two calls keep the ad (1, 2),
     * and the third (3 > 2) releases it, clears the container and requests new loads. With no ad
     * held, a native ad from "file_list" is tried first, then the "file_list_banner" slot.
     */
    private void loadAd() {
        if (this.adState != EmptyAd.EMPTY) {
            this.adCounter++;
            if (this.adCounter > 2) {
                this.adCounter = 0;
                this.adState.release();
                this.adState = EmptyAd.EMPTY;
                this.adContainer.removeAllViews();
                // Requests new loads at once when the list is still short.
                updateBannerAd();
                return;
            }
            return;
        }
        AdManager adMgr = AppController.instance.adManager;
        this.adState = adMgr.takeAd("file_list");
        if (this.adState instanceof NativeAdItem) {
            NativeAdHolder nativeItem = (NativeAdItem) this.adState;
            View itemView = this.activity.getLayoutInflater().inflate(LayoutIds.NATIVE_AD, this.adContainer, false);
            NativeAdViewHolderBuilder builder = new NativeAdViewHolderBuilder();
            builder.applyDefaultIds();
            NativeAdViewHolder2 holder = new NativeAdViewHolder2(itemView, builder);
            nativeItem.bindView(holder);
            this.adContainer.removeAllViews();
            this.adContainer.addView(holder.getView());
            return;
        }
        this.adState = adMgr.takeAd("file_list_banner");
        if (this.adState instanceof CollapsibleBannerAd) {
            View bannerView = ((CollapsibleBannerAd) this.adState).getView();
            // An Android view can have only one parent, so a banner still attached elsewhere is
            // not added; adState still keeps it.
            if (bannerView.getParent() != null) {
                return;
            }
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER_HORIZONTAL;
            this.adContainer.removeAllViews();
            this.adContainer.addView(bannerView, param);
        }
    }

    /**
     * Virtual folders are saved by key rather than path. StorageRoot's path "storage" is not a
     * real location, and a StorageDir key records its label, such as "StorageRoot#storage" or
     * "StorageDir#Internal".
     */
    private void saveCurrentPath() {
        if (this.currentDir == null) {
            return;
        }
        String savePath = this.currentDir.getPath();
        if (this.currentDir instanceof StorageRoot) {
            savePath = ((StorageRoot) this.currentDir).getKey();
        } else if (this.currentDir instanceof StorageDir) {
            savePath = ((StorageDir) this.currentDir).getKey();
        }
        AppController.instance.prefs.setGifFolderPath(savePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(TAG, "---onCreateView---");
        return inflater.inflate(LayoutIds.FILE_BROWSER, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log(TAG, "---onDestroy---");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.log(TAG, "---onDestroyView---");
        AppController bus = AppController.instance;
        // Pairs with addListener in onViewCreated; the folder is saved here so a recreated view
        // can restore it.
        bus.removeListener(this.mediaListener);
        this.adState.onActivityDestroyed(this.activity);
        saveCurrentPath();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.log(TAG, "---onDetach---");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log(TAG, "---onPause---");
        this.adState.onActivityPaused(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.log(TAG, "---onResume---");
        if (this.needsReload) {
            this.needsReload = false;
            // currentDir is passed again: navigateTo saves its scroll position and then restores
            // it, so the list is refreshed in place without rotating the ad.
            navigateTo(this.currentDir, false);
        }
        this.adState.onActivityResumed(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.log(TAG, "---onStart---");
        this.adState.onActivityStarted(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.log(TAG, "---onStop---");
        this.adState.onActivityStopped(this.activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.log(TAG, "---onViewCreated---");
        AppController bus = AppController.instance;
        // initFileBrowser runs last because it uses the views found here.
        bus.addListener(this.mediaListener);
        this.adContainer = (FrameLayout) findChildView(ViewIds.AD_CONTAINER);
        this.listView = (ListView) findChildView(ViewIds.LIST_VIEW);
        this.parentText = (TextView) findChildView(ViewIds.PARENT_TEXT);
        this.pathText = (TextView) findChildView(ViewIds.PATH_TEXT);
        TextView emptyView = (TextView) findChildView(ViewIds.EMPTY_VIEW);
        this.listView.setEmptyView(emptyView);
        this.parentText.setOnClickListener(this.parentClickListener);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.pathText.setSelected(true);
        initFileBrowser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.log(TAG, "---onAttach---");
        // Also assigned again in initFileBrowser.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log(TAG, "---onCreate---");
    }

    // Virtual root that lists the device's storage volumes as its children
    private static class StorageRoot extends File {
        /**
         * Maps each volume's absolute path to its StorageDir.
         */
        private final Map rootsByPath;
        private final File[] roots;

        StorageRoot(Context context) {
            // A relative "storage" path; the overrides below report the name and path "storage"
            // and no parent, making this the top of navigation.
            super("storage");
            this.rootsByPath = new HashMap();
            // Holds one app-specific files folder per volume; an entry can be null when its volume
            // is unavailable.
            File[] list = ContextCompat.getExternalFilesDirs(context, null);
            List array = new ArrayList();
            for (int i = 0; i < list.length; i++) {
                File dir = list[i];
                if (dir != null) {
                    Logger2.log(FileGifFragment.TAG, "Dir[" + i + "] : " + dir.getAbsolutePath());
                    // Walk up from Android/data/<package>/files to the volume root
                    for (int k = 0; k < 4 && (dir = dir.getParentFile()) != null; k++) {
                    }
                    // If the walk runs out of parents, dir is null and the entry is skipped.
                    if (dir != null) {
                        array.add(dir);
                    }
                }
            }
            // The primary external storage is removed wherever it appears and put back at index 0,
            // so it gets the "Internal" label; if no volume was found it is the only entry.
            File externalDir = Environment.getExternalStorageDirectory();
            if (array.size() > 0) {
                Iterator i2 = array.iterator();
                while (i2.hasNext()) {
                    if (externalDir.getPath().equals(((File) i2.next()).getPath())) {
                        i2.remove();
                    }
                }
                array.add(0, externalDir);
            } else {
                array.add(externalDir);
            }
            this.roots = new File[array.size()];
            int size = array.size();
            for (int i = 0; i < size; i++) {
                File volume = (File) array.get(i);
                // Index 0 is "Internal". With exactly two volumes the second is "SD Card"; with
                // three, they are "SD Card 1" and "SD Card 2".
                String label = i == 0 ? "Internal" : size == 2 ? "SD Card" : "SD Card " + i;
                this.roots[i] = new StorageDir(this, label, volume.getAbsolutePath());
            }
            for (File root : this.roots) {
                this.rootsByPath.put(root.getPath(), root);
            }
        }

        public String getKey() {
            return getClass().getSimpleName() + "#" + getName();
        }

        /**
         * Tries the exact path, then the same path with the leading separator removed or added, so
         * "/storage/X" and "storage/X" both match a volume stored as either.
         */
        File findRoot(String path) {
            File r = (File) this.rootsByPath.get(path);
            if (r == null) {
                String slash = File.separator;
                String key = path.startsWith(slash) ? path.replaceFirst(slash, "") : slash + path;
                return (File) this.rootsByPath.get(key);
            }
            return r;
        }

        @Override
        public String getAbsolutePath() {
            return "storage";
        }

        @Override
        public String getName() {
            return "storage";
        }

        @Override
        public String getParent() {
            return null;
        }

        @Override
        public String getPath() {
            return "storage";
        }

        @Override
        public File getParentFile() {
            return null;
        }

        @Override
        public File[] listFiles() {
            // Returns the volume array itself, unfiltered.
            return this.roots;
        }

        @Override
        public File[] listFiles(FileFilter filter) {
            // Each volume is a StorageDir whose parent is this root, so isVisibleFile tests it as
            // an ordinary folder.
            List acceptedFiles = new ArrayList();
            for (File file : this.roots) {
                if (filter.accept(file)) {
                    acceptedFiles.add(file);
                }
            }
            return (File[]) acceptedFiles.toArray(new File[0]);
        }
    }

    /**
     * A real folder with a display label and an optional StorageRoot parent, so going up from a
     * volume lands on the virtual root. With a null parent, as in the default internalRoot, parent
     * lookups fall back to File.
     */
    private static class StorageDir extends File {
        private final String label;
        private final StorageRoot root;

        StorageDir(StorageRoot parent, String label, String path) {
            super(path);
            this.label = label;
            this.root = parent;
        }

        public String getKey() {
            // getName returns the label, so the key names a volume by its label, such as
            // "StorageDir#SD Card 1", not by its path.
            return getClass().getSimpleName() + "#" + getName();
        }

        @Override
        public String getName() {
            // An empty or null label falls back to the real folder name.
            if (TextUtils.isEmpty(this.label)) {
                return super.getName();
            }
            return this.label;
        }

        @Override
        public String getParent() {
            return this.root == null ? super.getParent() : this.root.getPath();
        }

        @Override
        public File getParentFile() {
            return this.root == null ? super.getParentFile() : this.root;
        }
    }

    private class FileListAdapter extends BaseAdapter {
        /**
         * Folders sorted by DirectoryComparator come first, then files sorted by
         * FileAgeComparator. fileItems stays separate so the click listener can send the viewer
         * files only.
         */
        final List displayItems = new ArrayList();
        final List fileItems = new ArrayList();
        final List dirItems = new ArrayList();

        public void setFiles(File[] files) {
            this.displayItems.clear();
            this.fileItems.clear();
            this.dirItems.clear();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    this.dirItems.add(file);
                } else {
                    this.fileItems.add(file);
                    // Creates or reuses the cached bean without loading its size, then hands it to
                    // scanMediaFile.
                    MiniGifManager.scanMediaFile(FileGifFragment.this.activity, FileGifFragment.this.getOrCreateBean(file, false));
                }
            }
            Collections.sort(this.dirItems, DirectoryComparator.INSTANCE);
            this.displayItems.addAll(this.dirItems);
            Collections.sort(this.fileItems, FileAgeComparator.INSTANCE);
            this.displayItems.addAll(this.fileItems);
        }

        @Override
        public int getCount() {
            return this.displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemHolder holder;
            // The holder is stored as the row's tag in its constructor and read back when the row
            // is reused.
            if (convertView == null) {
                holder = new FileItemHolder(parent);
                convertView = holder.getView();
            } else {
                holder = (FileItemHolder) convertView.getTag();
            }
            File file = (File) getItem(position);
            holder.bind(file);
            return convertView;
        }
    }

    private class FileItemHolder extends ViewWrapper {
        GifFileBean bean = new GifFileBean();
        ImageView thumbView;
        TextView nameText;
        TextView sizeText;
        TextView dimensionText;

        FileItemHolder(ViewGroup parent) {
            setView(FileGifFragment.this.activity.getLayoutInflater().inflate(LayoutIds.FILE_ITEM, parent, false));
            getView().setTag(this);
            this.thumbView = (ImageView) findChildView(ViewIds.ICON);
            this.nameText = (TextView) findChildView(ViewIds.NAME_TEXT);
            this.sizeText = (TextView) findChildView(ViewIds.SIZE_TEXT);
            // This view, looked up by DATE_TEXT, shows the image width and height in bind.
            this.dimensionText = (TextView) findChildView(ViewIds.DATE_TEXT);
        }

        void bind(File file) {
            // Called with update true, so each bind reloads the file's image size before the
            // dimensions are shown.
            this.bean = FileGifFragment.this.getBean(file);
            this.nameText.setText(this.bean.getName());
            if (file.isDirectory()) {
                GifMediaHelper.displayGifResource(FileGifFragment.this.activity, DrawableIds.FOLDER, this.thumbView);
                // INVISIBLE keeps the row's layout space, unlike GONE.
                this.sizeText.setVisibility(View.INVISIBLE);
                this.dimensionText.setVisibility(View.INVISIBLE);
                return;
            }
            this.sizeText.setVisibility(View.VISIBLE);
            this.dimensionText.setVisibility(View.VISIBLE);
            GifMediaHelper.displayGif(FileGifFragment.this.activity, this.bean, this.thumbView);
            this.sizeText.setText(FileGifFragment.this.sizeFormatter.formatSize(file.length()));
            this.dimensionText.setText(GifMediaHelper.formatDimensions(this.bean.getWidth(), this.bean.getHeight()));
        }
    }
}
