/*
 * Runs the gif viewer screen. onCreate inflates the layout, wires clicks and window insets, and
 * fills a ViewPager2 whose PageAdapter keeps a list of ViewerPage entries: one per gif read from
 * the app cache, plus ad pages inserted later. The first ad comes from a timer. After that, a
 * banner is requested when the user pages beyond the spacing computed in onPageSelected, and a
 * failed requested load is retried once with the other placement. updatePage keeps the counter,
 * title, size, dimensions and control visibility matched to the selected page.
 */
package com.garrevo.minigif.page.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.makeminigif.MakeMiniGifActivity;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdLifecycleRegistry;
import app.ads.EmptyAd;
import app.ads.LoadedAd;
import controller.ActivityController;
import app.core.AppController;
import app.core.AppEventAdapter;
import app.bus.BusEvent;
import res.AppStringIds;
import res.Dimens;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import app.support.BackPressedListener;
import app.support.BaseActivity;
import ui.gifpanel.FileNamePanel;
import ui.gifpanel.ImageHolder;
import ui.gifpanel.InsetsDispatcher;
import ui.gifpanel.WindowInsetsHandler;
import app.util.FileSizeFormatter;
import app.util.GifMediaHelper;

class ViewerController extends ActivityController implements ViewerControls, BackPressedListener {

    private final ViewerActionListener actions = new ViewerActionsImpl(this);
    private final FileSizeFormatter sizeFormatter = new FileSizeFormatter();
    /**
     * Counts the ads this screen has added, and canShowBanner stops new ads once the count reaches
     * 3. onCreate also registers it with the activity's dispatcher.
     */
    private final AdLifecycleRegistry adRegistry = new AdLifecycleRegistry();
    private final ActivityHolder activityHolder;

    /**
     * Stores the last scroll state passed to onPageScrollStateChanged, not a page position.
     */
    private int currentPage = 0;
    private boolean temporary = false;
    /**
     * Pager position of the most recently inserted ad page, or -1 before any; both onPageSelected
     * and addStatePage measure ad spacing from it.
     */
    private int currentIndex = -1;
    /**
     * True while a requested ad load is outstanding; onLoadFailed only falls back to the other
     * placement while it is set.
     */
    private boolean bannerPending = false;

    private ImageHolder imageHolder;
    private FileNamePanel fileNamePanel;
    private ViewPager2 pager;
    /**
     * Kept so onDestroy can remove exactly this callback from the pager.
     */
    private Runnable autoBanner;
    private TextView pageCounter;
    private TextView sizeView;
    private TextView dimensionView;
    private View infoButton;
    private View exportButton;
    private View saveButton;
    private PageAdapter pageAdapter;

    /**
     * Matches the clicked view by identity. Every action on the current page is skipped for ad
     * pages, which carry no bean.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(imageHolder.imageView)) {
                finishViewer();

            } else if (v.equals(imageHolder.closeView)) {
                ViewerPage file = pageAdapter.getPage(pager.getCurrentItem());
                if (!file.isAd())
                    MakeMiniGifActivity.start(activityHolder.getActivity(), file.getBean());

            } else if (v.equals(infoButton)) {
                ViewerPage file = pageAdapter.getPage(pager.getCurrentItem());
                if (!file.isAd())
                    actions.showDetails(file.getBean());

            } else if (v.equals(exportButton)) {
                ViewerPage file = pageAdapter.getPage(pager.getCurrentItem());
                if (!file.isAd())
                    actions.exportGif(activityHolder.getActivity(), file.getBean());

            } else if (v.equals(saveButton)) {
                ViewerPage file = pageAdapter.getPage(pager.getCurrentItem());
                if (!file.isAd())
                    actions.saveGif(activityHolder.getActivity(), file.getBean());

            } else if (v.equals(pageCounter)) {
                // Jumps between the two ends: on page 0 of 10 it goes to page 9, and from any
                // other page it goes back to 0.
                if (pager.getCurrentItem() == 0)
                    pager.setCurrentItem(pageAdapter.getItemCount() - 1, true);
                else
                    pager.setCurrentItem(0, true);

            } else if (v.equals(fileNamePanel.firstActionView) || v.equals(fileNamePanel.getView())) {
                // Only the panel views registered in showControls get past the earlier branches,
                // so fileNamePanel is non-null by the time this branch is tested.
                actions.hideControls();

            } else if (v.equals(fileNamePanel.secondActionView)) {
                actions.hideControls();
                ViewerPage file = pageAdapter.getPage(pager.getCurrentItem());
                if (!file.isAd())
                    actions.shareGif(activityHolder.getActivity(), file.getBean());
            }
        }
    };
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            updatePage(position);
            // Example: with 2 ads the spacing is max(13, 8) = 13, so if the last ad page sits at
            // 5, selecting position 19 or later requests a banner. Each such selection requests
            // again until a new ad page moves currentIndex. While currentIndex is -1, paging
            // requests nothing.
            int spacing = Math.max(13, adRegistry.getAdCount() * 4);
            if (currentIndex != -1 && (position - currentIndex) > spacing) {
                requestBanner();
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            super.onPageScrollStateChanged(position);
            currentPage = position;
        }
    };

    private boolean canShowBanner() {
        // Caps this screen at 3 ads; every load and show path checks this first.
        return adRegistry.getAdCount() < 3;
    }

    private final AppEventAdapter eventListener = new AppEventAdapter() {

        @Override
        public void onAdLoaded(String placement, LoadedAd ad) {
            // The loaded ad is taken again through showAdPlacement by placement name; the ad
            // object passed in is not used.
            bannerPending = false;
            showAdPlacement(placement);
        }

        @Override
        public void onLoadFailed(String placement) {
            // Fallback swaps placements once: a failed banner starts a native viewer load, and a
            // failed viewer load starts a banner. bannerPending is cleared first, so a failure of
            // the fallback itself is ignored.
            if (bannerPending) {
                if ("viewer".equals(placement)) {
                    bannerPending = false;
                    loadBannerAd();
                } else if ("viewer_banner".equals(placement)) {
                    bannerPending = false;
                    loadViewerAd();
                }
            }
        }

        @Override
        public void onEvent(BusEvent event) {
            if (event.type == 6) {
                finishViewer();
            }
        }
    };

    /**
     * The activity is kept in activityHolder for the clicks, ad loads and finish calls below.
     */
    ViewerController(BaseActivity activity) {
        super(activity);
        activityHolder = new ActivityHolder(activity);
    }

    private void finishViewer() {
        activityHolder.getActivity().finish();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.setContentView(LayoutIds.VIEWER);
        setView(activity.findViewById(ViewIds.ROOT));
        imageHolder = new ImageHolder(findChildView(ViewIds.IMAGE_HOLDER));
        pager = (ViewPager2) findChildView(ViewIds.PAGER);
        pageCounter = (TextView) findChildView(ViewIds.PAGE_COUNTER);
        sizeView = (TextView) findChildView(ViewIds.SIZE_TEXT);
        dimensionView = (TextView) findChildView(ViewIds.DATE_TEXT);
        infoButton = findChildView(ViewIds.INFO_BUTTON);
        exportButton = findChildView(ViewIds.EXPORT_BUTTON);
        saveButton = findChildView(ViewIds.SAVE_BUTTON);

        // closeView starts visible with the CLOSE icon; setControlsVisibility later hides it on ad
        // pages.
        imageHolder.closeView.setVisibility(View.VISIBLE);
        imageHolder.closeView.setImageResource(DrawableIds.CLOSE);
        imageHolder.imageView.setOnClickListener(clickListener);
        imageHolder.closeView.setOnClickListener(clickListener);
        pageCounter.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        exportButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        pager.registerOnPageChangeCallback(pageChangeListener);
        InsetsDispatcher dispatcher = new InsetsDispatcher(findChildView(ViewIds.ROOT));
        dispatcher.addListener(imageHolder.insetsListener);
        View statusPadView = findChildView(ViewIds.INSETS_VIEW);
        // The status pad view gets its height and padding from applyInsets each time insets are
        // dispatched.
        dispatcher.addListener(new WindowInsetsHandler(statusPadView, (view, insets) -> applyInsets(view, insets)));
        // The held activity is the BaseActivity passed to the constructor, so this cast holds, and
        // it also serves as the FragmentActivity the adapter needs.
        BaseActivity base = (BaseActivity) activityHolder.getActivity();
        base.getDispatcher().addListeners(adRegistry);
        pageAdapter = new PageAdapter(base);
        // The adapter is set before loadPages fills it, and the pager exists before
        // scheduleAutoBanner posts on it.
        pager.setAdapter(pageAdapter);
        loadPages();
        scheduleAutoBanner();
        AppController.instance.addListener(eventListener);
    }

    /**
     * The first ad comes on a timer. It waits 4 s when adManager has a viewer or viewer_banner
     * ad, which is then shown directly. Otherwise it waits 2 s and then makes a fresh banner
     * request.
     */
    private void scheduleAutoBanner() {
        AppController app = AppController.instance;
        boolean hasInline = app.adManager.hasReadyAd("viewer")
                || app.adManager.hasReadyAd("viewer_banner");
        long delay = hasInline ? 4000 : 2000;
        // Posting on the pager runs the callback on the main thread. onDestroy removes it.
        autoBanner = () -> onAutoBannerDue(hasInline);
        pager.postDelayed(autoBanner, delay);
    }

    /**
     * hasInline was captured when the timer was set, so this only re-checks which placement is
     * ready, preferring viewer_banner. If neither is still ready, showAdPlacement falls back to
     * file_list or shows nothing.
     */
    private void onAutoBannerDue(boolean hasInline) {
        if (hasInline) {
            AppController app = AppController.instance;
            if (app.adManager.hasReadyAd("viewer_banner")) {
                showAdPlacement("viewer_banner");
            } else {
                showAdPlacement("viewer");
            }
        } else {
            requestBanner();
        }
    }

    /**
     * Example: a toolbar height of 168 px and a top inset of 72 px give the pad view a height of
     * 240 px, while the side and bottom insets become padding. Returning CONSUMED reports every
     * inset as used.
     */
    private static WindowInsetsCompat applyInsets(View statusPadView, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int toolbarHeight = statusPadView.getResources().getDimensionPixelSize(Dimens.TOOLBAR_HEIGHT);
        ViewGroup.LayoutParams params = statusPadView.getLayoutParams();
        params.height = toolbarHeight + systemBars.top;
        statusPadView.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Reads the three cache entries that ViewerActivity.start stored. A missing temporary flag
     * counts as false, and a temporary viewer hides the info button.
     */
    private void loadPages() {
        AppController app = AppController.instance;
        ArrayList<GifFileBean> beans = (ArrayList<GifFileBean>) app.cache.take("play_image_files");
        GifFileBean current = (GifFileBean) app.cache.take("play_image_current");
        Boolean temp = (Boolean) app.cache.take("play_image_temporary");
        temporary = temp == null ? false : temp;
        if (temporary)
            infoButton.setVisibility(View.INVISIBLE);
        pageAdapter.addBeans(beans);
        // A null or empty file list leaves the adapter empty and closes the viewer at once.
        if (pageAdapter.getItemCount() > 0) {
            // Labels are filled for page 0 first, so they are set even when the current file is
            // not found.
            updatePage(0);
            int index = pageAdapter.indexOfBean(current);
            // indexOfBean returns -1 for a null or unknown file, and the pager then stays on page
            // 0.
            if (index != -1)
                pager.setCurrentItem(index, false);
        } else {
            finishViewer();
        }
    }

    private void requestBanner() {
        // Marks the request as pending so that a failed banner falls back to a native viewer load.
        bannerPending = true;
        loadBannerAd();
    }

    private void loadBannerAd() {
        if (canShowBanner()) {
            Activity activity = activityHolder.getActivity();
            AppController.instance.adManager.loadBanner(activity, "viewer_banner", -1);
        }
    }

    private void loadViewerAd() {
        if (canShowBanner()) {
            AppController.instance.adManager.loadNative("viewer");
        }
    }

    private void setControlsVisibility(int visibility) {
        // A temporary viewer keeps the info button hidden whatever visibility is asked for.
        if (temporary)
            infoButton.setVisibility(View.INVISIBLE);
        else
            infoButton.setVisibility(visibility);
        exportButton.setVisibility(visibility);
        saveButton.setVisibility(visibility);
        dimensionView.setVisibility(visibility);
        sizeView.setVisibility(visibility);
        imageHolder.closeView.setVisibility(visibility);
    }

    /**
     * Takes a loaded ad for the named placement and falls back to the file_list placement when
     * that gives nothing or the name is unknown. The ad is then inserted as a page after the
     * current one.
     */
    private void showAdPlacement(String placement) {
        if (!canShowBanner()) return;
        LoadedAd adState = EmptyAd.EMPTY;
        if ("viewer_banner".equals(placement)) {
            adState = AppController.instance.adManager.takeAd("viewer_banner");
        } else if ("viewer".equals(placement)) {
            adState = AppController.instance.adManager.takeAd("viewer");
        }
        // fall back to the file list placement
        if (adState == EmptyAd.EMPTY)
            adState = AppController.instance.adManager.takeAd("file_list");
        if (adState != EmptyAd.EMPTY) {
            adRegistry.addAd(adState);
            int index = pageAdapter.addStatePage(adState);
            // addStatePage returns -1 when this ad object is already in a page, and currentIndex
            // then keeps the previous ad position.
            if (index != -1)
                currentIndex = index;
            // Refreshes the counter, since the total page count has changed.
            updatePage(pager.getCurrentItem());
        }
    }

    private void updatePage(int position) {
        // An out-of-range position, such as -1 or the item count, falls back to 0.
        if (pageAdapter.getItemCount() == 0) return;
        if (position < 0 || position >= pageAdapter.getItemCount())
            position = 0;

        // The counter is one-based: position 4 of 10 pages shows "5/10".
        int displayed = position + 1;
        pageCounter.setText(displayed + "/" + pageAdapter.getItemCount());

        ViewerPage file = pageAdapter.getPage(position);
        if (file.isAd()) {
            setControlsVisibility(View.INVISIBLE);
        } else {
            setControlsVisibility(View.VISIBLE);
            GifFileBean bean = file.getBean();
            // Called before the width and height are read from the bean.
            GifMediaHelper.loadImageSize(activityHolder.getActivity(), bean);
            String dimensions = GifMediaHelper.formatDimensions(bean.getWidth(), bean.getHeight());

            dimensionView.setText(dimensions);

            sizeView.setText(sizeFormatter.formatSize(bean.getSize()));
        }

        imageHolder.titleView.setText(pageAdapter.getTitle(position));
    }

    @Override
    public void onDestroy(Activity activity) {
        // Removing the listener and the timer keeps ad events and the auto-banner callback from
        // reaching a finished screen.
        super.onDestroy(activity);
        AppController.instance.removeListener(eventListener);
        pager.removeCallbacks(autoBanner);
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Returns true only when back was used to hide a visible panel; false leaves back handling
        // to the caller.
        if (fileNamePanel != null && fileNamePanel.isShown()) {
            fileNamePanel.hide();
            return true;
        }
        return false;
    }

    @Override
    public void hideControls() {
        fileNamePanel.hide();
    }

    @Override
    public void showControls(GifFileBean bean) {
        // The panel is inflated from its ViewStub on first use and kept, since a ViewStub can be
        // inflated only once; later calls just rebind the file.
        if (fileNamePanel == null) {
            ViewStub fileNamePanelStub = (ViewStub) findChildView(ViewIds.PANEL_STUB);
            fileNamePanel = new FileNamePanel(fileNamePanelStub.inflate());
            fileNamePanel.getView().setOnClickListener(clickListener);
            fileNamePanel.firstActionView.setOnClickListener(clickListener);
            fileNamePanel.secondActionView.setOnClickListener(clickListener);
        }
        fileNamePanel.bindFile(bean);
    }

    @Override
    public void removeGif(GifFileBean bean) {
        // A bean that is not in the list is ignored. Removing the last page closes the viewer;
        // otherwise the labels are refreshed for the page that is now current.
        int index = pageAdapter.indexOfBean(bean);
        if (index != -1) {
            ViewerPage page = pageAdapter.pages.remove(index);
            if (page != null) {
                pageAdapter.notifyItemRemoved(index);
            }
            if (pageAdapter.getItemCount() == 0) {
                finishViewer();
            } else {
                updatePage(pager.getCurrentItem());
            }
        }
    }

    /**
     * Overrides getItemId and containsItem with ViewerPage ids, so FragmentStateAdapter keeps each
     * fragment tied to its page when ad pages are inserted or gifs are removed.
     */
    private class PageAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

        private final List<ViewerPage> pages = new ArrayList<>();

        PageAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            ViewerPage page = pages.get(position);
            PageFragment pageFrag;
            if (page.isAd()) {
                pageFrag = new AdPageFragment();
            } else {
                pageFrag = new ImagePageFragment();
            }
            // The page is set on the fragment instance, not put in its arguments.
            pageFrag.setPage(page);
            return pageFrag;
        }

        private ViewerPage createPage(int type) {
            return new ViewerPage(type);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        private String getTitle(int position) {
            ViewerPage page = pages.get(position);
            // Ad pages have no bean, so they take the NO_NAME string as their title.
            if (page.isAd())
                return activityHolder.getActivity().getString(AppStringIds.NO_NAME);
            else
                return page.getBean().getName();
        }

        @Override
        public long getItemId(int position) {
            return pages.get(position).getId();
        }

        @Override
        public boolean containsItem(long itemId) {
            for (ViewerPage page : pages) {
                if (page.getId() == itemId)
                    return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return pages.get(position).getType();
        }

        private ViewerPage getPage(int position) {
            return pages.get(position);
        }

        /**
         * Compares by identity, so the same LoadedAd object is never inserted twice.
         */
        private boolean containsState(LoadedAd state) {
            for (ViewerPage page : pages) {
                if (page.isAd() && page.getState() == state)
                    return true;
            }
            return false;
        }

        private void addBeans(List<GifFileBean> beans) {
            if (beans != null) {
                for (GifFileBean bean : beans) {
                    ViewerPage page = createPage(0);
                    page.setBean(bean);
                    pages.add(page);
                }
                // The range starts at 0, matching the single call from loadPages on an empty list.
                if (!pages.isEmpty())
                    notifyItemRangeInserted(0, pages.size());
            }
        }

        private int indexOfBean(GifFileBean file) {
            if (file == null) return -1;
            int index = -1;
            for (int i = 0; i < pages.size(); i++) {
                ViewerPage page = pages.get(i);
                // Returns the first gif page that isSameGif matches; ad pages are skipped.
                if (!page.isAd() && GifMediaHelper.isSameGif(page.getBean(), file)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        private int addStatePage(LoadedAd state) {
            if (containsState(state))
                return -1;

            // Type 1 marks an ad page.
            ViewerPage page = createPage(1);
            page.setState(state);

            int cur = pager.getCurrentItem() + 1; // insert after current item
            // keep at least 13 pages after the previous ad page
            if (currentIndex != -1 && (cur - currentIndex) < 13) {
                // Example: current item 3 with the last ad at 5 gives cur 4, which is pushed to
                // 18. With only 10 pages, the page is appended instead and cur becomes 10.
                cur = currentIndex + 13;
            }
            if (cur < pages.size()) {
                pages.add(cur, page);
            } else {
                pages.add(page);
                cur = pages.size() - 1;
            }
            // Returns the index where the page actually landed, which showAdPlacement stores as
            // currentIndex.
            notifyItemInserted(cur);
            return cur;
        }
    }
}
