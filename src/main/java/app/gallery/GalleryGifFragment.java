/*
 * Shows GIFs in a grid: loadGifs lists them on a background task when onResume finds
 * refreshPending set, rebuilds items and selected, and appends the action cells when the platform
 * checks allow. Taps open the viewer or a picker, and picked URIs go through toggleSelection and
 * refreshList. A long press opens a preview panel whose delete button runs deleteItem. Scroll
 * stops and ad-loaded events splice native ads from the TIP_KEY slot into items, which
 * GalleryAdapter renders with one of three holder kinds. onViewCreated registers listeners and
 * result launchers, and onDestroyView undoes them.
 */
package app.gallery;

import app.ads.EmptyAd;
import app.ads.LoadedAd;
import app.ads.NativeAdHolder;
import app.ads.NativeAdItem;
import app.ads.NativeAdViewHolder2;
import app.ads.NativeAdViewHolderBuilder;
import app.core.AppController;
import app.core.AppEventAdapter;
import app.bus.BusEvent;
import app.model.FileAction;
import app.model.ShareTarget;
import app.util.ActivityUtils;
import app.util.DocumentFileUtil;
import app.util.FileSizeFormatter;
import app.util.GifMediaHelper;
import app.util.SdkLevel;
import logging.Logger2;
import ui.gifpanel.FileNamePanel;
import ui.gifpanel.LoadingPanel;
import res.AppStringIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import app.support.BackPressedListener;
import app.support.BaseActivity;
import app.support.BaseFragment;
import app.support.ViewWrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.viewer.ViewerActivity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 图集列表页。
public class GalleryGifFragment extends BaseFragment implements BackPressedListener {

    private static final String TAG = "GalleryGif";
    /**
     * Ad slot key used when this grid loads, checks for and takes native ads.
     */
    private static final String TIP_KEY = "gallery_grid";

    /**
     * Set in onAttach from getActivity(), and used as the context for pickers, toasts, views and
     * the dispatcher.
     */
    private BaseActivity host;
    private GridView gridView;

    /**
     * Null until the first loadGifs finishes, and replaced by a new adapter on each later load;
     * refreshList checks it before notifying.
     */
    private GalleryAdapter adapter;

    /**
     * Inflated from the preview stub on the first long press of a GIF cell and null before that,
     * which onBackPressed checks.
     */
    private FileNamePanel previewPanel;
    private LoadingPanel footerPanel;

    private final FileSizeFormatter sizeFormatter = new FileSizeFormatter();
    /**
     * Backing list of the grid in display order: GIF, ad and action entries, with openItem and
     * browseItem kept last by moveExtraItemsToEnd.
     */
    private final List<GalleryItem> items = new ArrayList<>();
    /**
     * GIF beans known to this grid: refilled by loadGifs, extended by toggleSelection, and
     * searched for duplicates when a single GIF is picked.
     */
    private final List<GifFileBean> selected = new ArrayList<>();
    /**
     * One shared action entry per picker kind: true opens the photo picker and false the document
     * picker. They are reused across loads so refreshList can remove and re-add the same
     * instances.
     */
    private final GalleryItem openItem = new GalleryItem(true);
    private final GalleryItem browseItem = new GalleryItem(false);
    /**
     * Single-thread executor for GIF size reads, created on demand by ensureExecutor and shut down
     * in onDestroyView.
     */
    private ExecutorService executor = null;

    /**
     * Stops loadGifs from starting a second listing while one is running; onPostExecute clears it.
     */
    private boolean loading = false;
    /**
     * Starts true so the first onResume call loads the list. Events 6 and 7 set it again.
     */
    private boolean refreshPending = true;
    /**
     * Ads already spliced into items. Its size raises the scroll threshold for the next request,
     * and each entry is released when the list is rebuilt or in onDestroyView.
     */
    private final List<LoadedAd> pendingLoads = new ArrayList<>();
    /**
     * Null until maybeShowTip first runs, then a random choice that holds for this fragment
     * instance and decides whether any ad is requested at all.
     */
    private Boolean tipEnabled = null;

    /**
     * Each launcher is registered in onViewCreated only when its platform check passes, so either
     * may stay null.
     */
    private ActivityResultLauncher openLauncher = null;
    private ActivityResultLauncher pickLauncher = null;

    /**
     * Creates the executor only on first use, so a view that never needs a size read starts no
     * thread; its single thread runs the reads one after another.
     */
    private ExecutorService ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private void openSystemPicker() {
        // Returns quietly before KitKat, while detached, or when no launcher was registered for
        // the browse path.
        if (!SdkLevel.isKitKatOrNewer() || !isAdded() || openLauncher == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        try {
            openLauncher.launch(intent);
        } catch (ActivityNotFoundException error) {
            // On a device with no document picker the exception is only logged.
            Logger2.logException(error);
        }
    }

    private void launchGifPicker() {
        ActivityResultContracts.PickVisualMedia.SingleMimeType mediaType = new ActivityResultContracts.PickVisualMedia.SingleMimeType("image/gif");
        // pickLauncher is registered only when hasStoragePermission is true, and the openItem cell
        // that leads here is added under the same check.
        pickLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(mediaType).build());
    }

    private boolean hasStoragePermission() {
        // True only on Android 13 or newer as SdkLevel reports; it gates both the photo picker
        // launcher and the openItem cell.
        return SdkLevel.isAndroid13OrNewer();
    }

    private boolean shouldShowBrowse() {
        // Gates both the browse action cell and the registration of openLauncher.
        return GifMediaHelper.supportsPersistedUris();
    }

    private void onPickedUris(List<Uri> uris) {
        if (!isAdded()) {
            return;
        }
        // An empty list is what the multi-select picker returns when nothing was picked.
        if (uris.isEmpty()) {
            Logger2.log(TAG, "No media selected");
            return;
        }
        Logger2.log(TAG, "Number of items selected: " + uris.size());
        // Duplicates are looked up in a snapshot of selected taken before the loop, so each URI in
        // this pick is checked against the state before the pick.
        List<GifFileBean> current = new ArrayList<>(selected);
        for (Uri uri : uris) {
            Logger2.log(TAG, "uri selected: " + uri);
            GifFileBean bean = GifMediaHelper.createBeanFromUri(host, uri);
            // Read permission is persisted only for a GIF that is newly added; one already present
            // is just moved to the end.
            if (bean!= null && toggleSelection(bean, current)) {
                DocumentFileUtil.persistReadPermission(host, uri);
            }
        }
        // Moves the action cells back behind the GIFs appended above and redraws.
        refreshList();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The viewer gets every GIF entry in grid order, skipping ads and action cells, and
            // starts at the tapped one; tapping an ad cell does nothing here.
            GalleryItem item = items.get(position);
            if (item.hasBean()) {
                ArrayList<GifFileBean> beans = new ArrayList<>();
                for (GalleryItem entry : items) {
                    if (entry.hasBean()) {
                        beans.add(entry.bean);
                    }
                }
                ViewerActivity.start(host, beans, item.bean);
            } else if (item.isActionItem()) {
                if (item.opensPhotoPicker()) {
                    launchGifPicker();
                } else {
                    openSystemPicker();
                }
            }
        }
    };

    /**
     * Returns showPreview's result, so only a long press on a GIF cell is consumed.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, position, id) -> onItemLongClick(parent, view, position, id);

    private boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        return showPreview(items.get(position));
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the panel background or its first button only closes the panel.
            if (v.equals(previewPanel.firstActionView) || v.equals(previewPanel.getView())) {
                previewPanel.hide();
            } else if (v.equals(previewPanel.secondActionView)) {
                previewPanel.hide();
                // showPreview set this tag to the long-pressed entry.
                GalleryItem entry = (GalleryItem) previewPanel.getView().getTag();
                deleteItem(entry);
            }
        }
    };

    // 滚动到一定位置时请求广告
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With 0, 1 or 2 ads already inserted, the first visible position must reach 13, 26 or
            // 39. From 3 ads on nothing is requested, since canShowTip also needs fewer than 3.
            int threshold = pendingLoads.size() * 8;
            if (pendingLoads.size() <= 2) {
                threshold = pendingLoads.size() * 13 + 13;
            }
            // No new request is made while an ad for this slot is ready and waiting to be taken.
            boolean canShowTip = pendingLoads.size() < 3 && firstVisibleItem >= threshold && !AppController.instance.adManager.hasReadyAd(TIP_KEY);
            if (canShowTip) {
                maybeShowTip();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Ads are spliced in only once scrolling has stopped; insertAd returns at once when no
            // ad is ready.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                insertAd();
            }
        }
    };

    private void maybeShowTip() {
        if (tipEnabled == null) {
            // The coin is tossed once per fragment instance; if it comes up false, this grid never
            // requests an ad.
            tipEnabled = AppController.instance.random.nextBoolean();
        }
        if (tipEnabled) {
            AppController.instance.adManager.loadNative(TIP_KEY);
        }
    }

    private void onGifPicked(ActivityResult result) {
        // Handles the single document returned by the ACTION_OPEN_DOCUMENT picker; a cancel or
        // missing data leaves the list as it is.
        if (!isAdded() || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        GifFileBean bean = GifMediaHelper.createBeanFromUri(getActivity(), uri);
        if (bean != null) {
            // Only a newly added GIF gets its grant persisted, and both the URI and the result
            // intent are passed on through ShareTarget.
            if (toggleSelection(bean, selected)) {
                ShareTarget key = new ShareTarget();
                key.setUri(uri);
                key.setIntent(data);

                DocumentFileUtil.persistReadWritePermission(getActivity(), key);
            }
            // Runs for new and existing GIFs alike, because an existing one was moved to the end
            // and the action cells must follow it.
            refreshList();
        }
    }

    /**
     * Builds the view for an ad entry. A native ad is bound to an inflated ad layout once, and its
     * stored view is returned afterward; any other ad kind gets the plain GIF layout.
     */
    private static View createFileView(GalleryItem item, LayoutInflater inflater, ViewGroup parent) {
        LoadedAd media = item.getAd();
        if (media instanceof NativeAdItem) {
            NativeAdHolder entry = (NativeAdItem) media;
            // Binding happens only on first use, so later calls for the same ad return the view it
            // already holds.
            if (entry.getAdView() == null) {
                View native_ad = inflater.inflate(LayoutIds.ad_item, parent, false);
                NativeAdViewHolderBuilder binder = new NativeAdViewHolderBuilder();
                binder.applyDefaultIds();
                entry.bindView(new NativeAdViewHolder2(native_ad, binder));
            }
            return ((NativeAdViewHolder2) entry.getAdView()).getView();
        }
        return inflater.inflate(LayoutIds.gif_item, parent, false);
    }

    /**
     * Takes one ready ad and puts it at the first index i where (i + 8) % 13 == 12, that is 4, 17,
     * 30 and so on, or at the end of the list. Indexes that already hold an ad are skipped.
     */
    private void insertAd() {
        LoadedAd item = AppController.instance.adManager.takeAd(TIP_KEY);
        // EmptyAd.EMPTY marks that no ad is ready, and it is compared by identity.
        if (item == EmptyAd.EMPTY) {
            return;
        }
        final int size = items.size();
        final int last = size - 1;
        for (int i = 0; i < size; i++) {
            // 在固定间隔及列表末尾插入广告
            GalleryItem entry = items.get(i);
            // With 10 items the loop reaches i = 4, a GIF, so the ad goes in at 4 and that GIF
            // moves to 5. With 3 items it reaches last = 2 first and appends. If index 4 already
            // held an ad in a 10-item list, the ad is appended after index 9.
            if ((i == last || (i + 8) % 13 == 12) && !entry.isAd()) {
                entry = new GalleryItem(item);
                if (i == last) {
                    items.add(entry);
                } else {
                    items.add(i, entry);
                }
                // Recording the ad raises the scroll threshold, and the ad is released on the next
                // reload or teardown.
                pendingLoads.add(item);
                break;
            }
        }
        // refreshList moves the action cells to the end, so an ad appended after them ends up
        // before them.
        refreshList();
    }

    private final AppEventAdapter eventListener = new AppEventAdapter() {
        @Override
        public void onEvent(BusEvent event) {
            int type = event.type;
            // deleteItem posts type 7 itself, so each delete also schedules a full reload on the
            // next onResume.
            if (type == 6 || type == 7) {
                refreshPending = true;
            }
        }

        @Override
        public void onAdLoaded(String source, LoadedAd item) {
            // Only ads for this grid's slot are inserted, and only while the fragment is attached.
            if (GalleryGifFragment.TIP_KEY.equals(source) && isAdded()) {
                insertAd();
            }
        }
    };

    // 已存在的GIF移到列表末尾，否则加入列表；新加入时返回true
    private boolean toggleSelection(GifFileBean bean, List<GifFileBean> bookmarked) {
        // findMatchingBean looks for an equal bean in the given list, and the grid entry is then
        // found by identity. A match with no grid entry is neither moved nor added again. A new
        // bean is always appended to selected, whichever list was searched.
        boolean adding = false;
        GalleryItem item = null;
        GifFileBean match = GifMediaHelper.findMatchingBean(bookmarked, bean);
        if (match != null) {
            for (GalleryItem entry : items) {
                if (entry.hasBean() && entry.bean == match) {
                    item = entry;
                    break;
                }
            }
            if (item != null) {
                items.remove(item);
            }
        } else {
            selected.add(bean);
            item = new GalleryItem(bean);
            adding = true;
        }
        if (item != null) {
            // Appending puts the GIF after the action cells until refreshList moves them back to
            // the end.
            items.add(item);
        }
        return adding;
    }

    private void deleteItem(GalleryItem item) {
        if (item == null || item.bean == null) {
            return;
        }
        // The entry leaves the grid at once; the file is then deleted on a background task and the
        // outcome is reported afterwards.
        items.remove(item);
        selected.remove(item.bean);
        adapter.notifyDataSetChanged();

        GifFileBean bean = item.bean;
        // The application context is taken here so the background deletion does not reference the
        // activity.
        Context context = host.getApplicationContext();
        new AsyncTask<Void, Void, FileAction>() {

            @Override
            protected FileAction doInBackground(Void... params) {
                return GifMediaHelper.deleteGif(context, bean);
            }

            @Override
            protected void onPostExecute(FileAction result) {
                super.onPostExecute(result);
                // Posted before the availability check, so listeners hear the result even after
                // the host activity is gone.
                AppController.instance.post(new BusEvent(7, result.bean));
                // Toast and follow-up are skipped once the host activity is unavailable.
                if (ActivityUtils.isUnavailable(host)) {
                    return;
                }
                if (result.confirmed) {
                    Toast.makeText(host, AppStringIds.deleted, Toast.LENGTH_SHORT).show();
                } else {
                    // A deletion that is not confirmed is passed on to result.perform with the
                    // host instead of showing the toast.
                    result.perform(host, 21);
                }
            }
        }.execute();
    }

    // 列表条目：GIF、广告或操作按钮
    private static class GalleryItem {
        /**
         * Each instance is one kind: a GIF (bean set), an ad (ad set) or an action button
         * (action true, with photoPicker choosing the GIF picker over the document picker).
         */
        final GifFileBean bean;
        final LoadedAd ad;
        final boolean action;
        final boolean photoPicker;

        GalleryItem(GifFileBean bean) {
            this.bean = bean;
            ad = null;
            action = false;
            photoPicker = false;
        }

        GalleryItem(LoadedAd ad) {
            bean = null;
            this.ad = ad;
            action = false;
            photoPicker = false;
        }

        GalleryItem(boolean photoPicker) {
            bean = null;
            ad = null;
            action = true;
            this.photoPicker = photoPicker;
        }

        LoadedAd getAd() {
            return ad;
        }

        public boolean isAd() {
            return ad != null;
        }

        public boolean opensPhotoPicker() {
            return photoPicker;
        }

        public boolean isActionItem() {
            return action;
        }

        public boolean hasBean() {
            return bean != null;
        }
    }

    /**
     * Adapter over items with three view types: 0 for GIFs (BaseAdapter's default), 1 for ads and
     * 2 for action cells.
     */
    private class GalleryAdapter extends BaseAdapter {

        /**
         * Taken when the adapter is built, which loadGifs does only while the fragment is
         * attached.
         */
        private final LayoutInflater inflater = host.getLayoutInflater();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever an ad or a pick moves entries.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            GalleryItem item = items.get(position);
            return item.isAd() ? 1 : item.isActionItem() ? 2 : super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // BaseAdapter reports 1 type, so this gives 3, matching the values 0, 1 and 2 from
            // getItemViewType.
            return super.getViewTypeCount() + 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemHolder item;
            GalleryItem entry = items.get(position);
            // A recycled view is reused only if it carries a holder tag, and ad entries never
            // reuse one.
            if (view == null || view.getTag() == null || entry.isAd()) {
                if (entry.isActionItem()) {
                    item = new ActionHolder(inflater, parent);
                } else if (entry.isAd()) {
                    // An ad cell always takes the view of its own entry's ad, as the inherited
                    // bind leaves the view unchanged.
                    item = new AdHolder(inflater, parent, entry);
                } else {
                    item = new GifHolder(inflater, parent);
                }
            } else {
                // GridView recycles views per view type, so the tagged holder is of the same kind
                // as this entry.
                item = (ItemHolder) view.getTag();
            }
            item.bind(position, entry);
            return item.getView();
        }
    }

    /**
     * Base holder whose bind does nothing; each subclass sets its view and its tag itself.
     */
    private abstract static class ItemHolder extends ViewWrapper {

        ItemHolder(LayoutInflater inflater, ViewGroup parent) {
            super();
        }

        void bind(int position, GalleryItem item) {
            // 可选的绑定
        }
    }

    private class GifHolder extends ItemHolder {

        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;

        /**
         * The entry last bound to this holder; updateTitle checks it after a background size read
         * so that a recycled cell does not get another GIF's dimensions.
         */
        GalleryItem item;

        GifHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            setView(inflater.inflate(LayoutIds.gif_item, parent, false));
            getView().setTag(this);

            thumbnail = (ImageView) findChildView(ViewIds.thumbnail);
            sizeText = (TextView) findChildView(ViewIds.size_text);
            nameText = (TextView) findChildView(ViewIds.name_text);
        }

        // 尺寸读取完成后，若条目仍绑定该GIF则更新文字
        private void updateTitle(GifFileBean newGif) {
            // Identity check: if the holder was rebound to a different GIF in the meantime,
            // nothing is written.
            if (newGif == item.bean) {
                nameText.setText(GifMediaHelper.formatDimensions(newGif.getWidth(), newGif.getHeight()));
            }
        }

        // 读取GIF尺寸，然后回到主线程更新
        private void prepareThumbnail(GifFileBean bean) {
            // Runs on the executor thread.
            GifMediaHelper.loadImageSize(GalleryGifFragment.this.getContext(), bean);
            AppController.instance.post(() -> updateTitle(bean));
        }

        private void loadThumbnailAsync(GifFileBean bean) {
            ensureExecutor().execute(() -> prepareThumbnail(bean));
        }

        @Override
        void bind(int position, GalleryItem entry) {
            item = entry;
            GifFileBean bean = item.bean;
            if (bean != null) {
                sizeText.setText(sizeFormatter.formatSize(bean.getSize()));
                GifMediaHelper.displayGif(host, bean, thumbnail);
                // Dimensions are read in the background only when the bean lacks them. The text
                // set below shows whatever the bean holds now, and updateTitle replaces it once
                // the read finishes.
                if (!bean.hasSize()) {
                    loadThumbnailAsync(bean);
                }
                nameText.setText(GifMediaHelper.formatDimensions(bean.getWidth(), bean.getHeight()));
            }
        }
    }

    /**
     * Its view comes from createFileView, which for a native ad returns the ad's own bound view.
     */
    private static class AdHolder extends ItemHolder {
        AdHolder(LayoutInflater inflater, ViewGroup parent, GalleryItem item) {
            super(inflater, parent);
            setView(createFileView(item, inflater, parent));
            getView().setTag(this);
        }
    }

    /**
     * Shows the icon and label of an action cell, chosen by opensPhotoPicker.
     */
    private static class ActionHolder extends ItemHolder {

        private final ImageView icon;
        private final TextView label;

        ActionHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            setView(inflater.inflate(LayoutIds.action_item, parent, false));
            getView().setTag(this);

            icon = (ImageView) findChildView(ViewIds.action_icon);
            label = (TextView) findChildView(ViewIds.action_label);
        }

        @Override
        void bind(int position, GalleryItem item) {
            super.bind(position, item);
            if (item.opensPhotoPicker()) {
                icon.setImageResource(DrawableIds.ic_pick_gif);
                label.setText(AppStringIds.pick_gif);
            } else {
                icon.setImageResource(DrawableIds.ic_browse_gif);
                label.setText(AppStringIds.browse_gif);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_gallery, container, false);
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Back closes an open preview and consumes the press; otherwise the press is left to the
        // host.
        if (previewPanel != null && previewPanel.isShown()) {
            previewPanel.hide();
            return true;
        }
        return false;
    }

    // 加载一系列列表
    private void loadGifs() {
        // Does nothing while detached or while a listing is already running; the footer panel
        // stays shown until the listing returns.
        if (!isAdded()) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        footerPanel.show();
        new AsyncTask<Context, Void, List<GifFileBean>>() {

            @Override
            protected List<GifFileBean> doInBackground(Context... contexts) {
                return GifMediaHelper.listGifs(contexts[0]);
            }

            @Override
            protected void onPostExecute(List<GifFileBean> list) {
                // loading is cleared before the attachment check, so a later load can start even
                // if this result is dropped.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                footerPanel.hide();
                // The whole list is rebuilt: earlier picks, ads and ordering are replaced by the
                // fresh listing, followed by the action cells that pass their checks.
                items.clear();
                selected.clear();
                selected.addAll(list);
                // 清除待加载的条目
                clearPendingLoads();
                for (GifFileBean bean : list) {
                    items.add(new GalleryItem(bean));
                }
                if (hasStoragePermission()) {
                    items.add(openItem);
                }
                if (shouldShowBrowse()) {
                    items.add(browseItem);
                }
                // A new adapter for each load resets the grid, and refreshList then notifies this
                // adapter.
                adapter = new GalleryAdapter();
                gridView.setAdapter(adapter);

                // Requests an ad for the fresh list, subject to the coin toss made once per
                // instance.
                maybeShowTip();
            }
        }.execute(host.getApplicationContext());
    }

    /**
     * Releases every inserted ad and forgets it, which also brings the scroll threshold back to
     * 13.
     */
    private void clearPendingLoads() {
        for (LoadedAd entry : pendingLoads) {
            entry.release();

        }
        pendingLoads.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes what onViewCreated added, so a recreated view does not get duplicate callbacks.
        host.getDispatcher().removeListeners(this);
        AppController.instance.removeListener(eventListener);
        clearPendingLoads();
        if (executor != null) {
            // Tasks already queued still run after shutdown; the field is set to null so that
            // ensureExecutor builds a new executor for the next view.
            executor.shutdown();
            executor = null;
        }
        // Cleared, so the rebuilt view registers them again.
        if (openLauncher != null) {
            openLauncher.unregister();
            openLauncher = null;
        }
        if (pickLauncher != null) {
            pickLauncher.unregister();
            pickLauncher = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes reload only if an event sets it
        // again.
        if (refreshPending) {
            refreshPending = false;
            loadGifs();
        }
    }

    private void registerPickerLauncher() {
        if (pickLauncher != null) {
            return;
        }
        // Registers only once; the contract allows up to 32 picks per launch and delivers the URI
        // list to onPickedUris.
        pickLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(32), uris -> onPickedUris(uris));
    }

    /**
     * Keeps the action cells last, openItem before browseItem, each under the same check that
     * added it. Removing and then adding works whether or not the entry is present.
     */
    private void moveExtraItemsToEnd() {
        if (hasStoragePermission()) {
            items.remove(openItem);
            items.add(openItem);
        }
        if (shouldShowBrowse()) {
            items.remove(browseItem);
            items.add(browseItem);
        }
    }

    /**
     * Called after every change to items; before the first load there is no adapter to notify.
     */
    private void refreshList() {
        moveExtraItemsToEnd();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host.getDispatcher().addListeners(this);
        AppController.instance.addListener(eventListener);

        gridView = (GridView) findChildView(ViewIds.grid_view);
        footerPanel = new LoadingPanel(findChildView(ViewIds.loading_panel));

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setOnScrollListener(scrollListener);

        // Launchers are registered here with their callbacks routed to onPickedUris and
        // onGifPicked, and each null check prevents a second registration.
        if (hasStoragePermission()) {
            registerPickerLauncher();
        }

        if (shouldShowBrowse() && openLauncher == null) {
            openLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onGifPicked(result));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needs a BaseActivity host; any other activity fails this cast.
        host = (BaseActivity) getActivity();
    }

    /**
     * Only GIF entries open the preview. On first use the panel is inflated from its stub and
     * wired to clickListener; it is then bound to the bean and tagged with the entry for a later
     * delete.
     */
    private boolean showPreview(GalleryItem item) {
        if (!item.hasBean()) {
            return false;
        }

        if (previewPanel == null) {
            ViewStub stub = (ViewStub) findChildView(ViewIds.preview_stub);
            previewPanel = new FileNamePanel(stub.inflate());
            previewPanel.getView().setOnClickListener(clickListener);

            previewPanel.firstActionView.setOnClickListener(clickListener);
            previewPanel.secondActionView.setOnClickListener(clickListener);
            ((TextView) previewPanel.secondActionView).setText(AppStringIds.delete);
        }

        GifFileBean bean = item.bean;
        if (bean != null) {
            previewPanel.bindFile(bean);
        }
        previewPanel.getView().setTag(item);
        return true;
    }

}
