/*
 * Lists every frame of a GIF in a grid so the user can keep or drop frames, either by tapping them
 * or by an interval that keeps every n-th frame. On apply it returns the dropped indexes and a
 * merge-delays flag to a SelectionListener. setGif copies the source's data into a new decoder and
 * calls loadFrames. loadFrames builds one FrameItem per frame, sets up the interval controls, and
 * starts a background task that writes each frame as a PNG into the cache and hands its bitmap to
 * every registered grid holder. Every selection change ends in updateSummary, which recomputes
 * each frame's shown duration and the header text from the selection, the merge flag and the
 * playback speed. Hiding the page cancels the save task.
 */
package com.garrevo.minigif.page.makeminigif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import app.core.AppController;

import app.support.AsyncTask2;
import app.support.ExecutorScheduler;
import app.support.ViewWrapper;

import editor.PageFactory;

import app.gif.GifDecoder;
import app.gif.GifDecoderImpl;

import java.io.File;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;

import res.AppStringIds;
import res.Dimens;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import storage.DirUtils;
import storage.FileOps;
import tools.KeyboardUtils;

import app.util.GifMediaHelper;
import app.util.KeyBuilder;
import app.util.SdkLevel;

import ui.gifpanel.InsetsDispatcher;
import ui.gifpanel.WindowInsetsHandler;

public class FramesPage extends BottomPanel {
    public interface SelectionListener {
        /**
         * removedIndexes holds the Integer indexes of frames that are not selected, in ascending
         * order.
         */
        void onSelectionChanged(List removedIndexes, boolean mergeDelays);
    }

    /**
     * frameDuration is the decoder's delay for the frame. duration is what the grid shows after
     * merging and speed are applied. key names the frame's cache file, and path is set only once
     * its PNG is saved.
     */
    private static class FrameItem {
        boolean selected = false;
        int frameDuration;
        int duration;
        int index;
        String key;
        String path;
    }

    private FrameAdapter frameAdapter;
    private GifDecoder gifDecoder;
    private FrameSaveTask saveTask;
    private int gifWidth;
    private int gifHeight;
    /**
     * True while the typed interval input replaces the seek bar.
     */
    private boolean editMode;

    private final List frames = new ArrayList();
    private final SelectionListener selectionListener;
    private final ExecutorScheduler taskQueue = new ExecutorScheduler();
    /**
     * Each FrameHolder adds itself when it is created; the save task passes every saved frame to
     * all of them, and each holder keeps only its own frame.
     */
    private final List frameListeners = new ArrayList();
    /**
     * Largest interval the typed input accepts; loadFrames sets it.
     */
    private int maxInterval = 1;

    private final GridView frameGrid;
    private final TextView durationText;
    private final TextView intervalText;
    private final EditText intervalInput;

    private final View bottomPanel;
    private final SeekBar intervalSeek;
    private final View editPanel;
    private final View backButton;
    private final View applyButton;

    private final ImageView editButton;
    private final TextView mergeToggle;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(backButton)) {
                hide();
                return;
            }
            // The panel hides first, then the dropped indexes and the merge toggle state are
            // reported.
            if (v.equals(applyButton)) {
                hide();
                List list = droppedIndexes();
                selectionListener.onSelectionChanged(list, mergeToggle.isSelected());
                return;
            }
            if (v.equals(editButton)) {
                // Confirming in edit mode parses the typed text. Text that does not parse leaves
                // 0, which fails the range check, so a tip shows and edit mode stays on. A valid
                // value is applied and mirrored on the seek bar.
                if (editMode) {
                    int interval = 0;
                    try {
                        interval = Integer.parseInt(intervalInput.getText().toString());
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                    if (interval < 1 || interval > maxInterval) {
                        Context context = host.getActivity();
                        Toast.makeText(context, context.getString(AppStringIds.input_range_tip, "1 ~ " + maxInterval), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        setInterval(interval, true);
                        setSeekProgress(interval);
                    }
                }
                // Reached when entering edit mode, or when leaving it after a valid value.
                setEditMode(!editMode);
                return;
            }
            if (v.equals(mergeToggle)) {
                setMergeDelays(!mergeToggle.isSelected());
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While dragging, only the label follows the thumb; the selection is rewritten
                    // when the drag stops. Progress set from code is ignored here, so
                    // setSeekProgress does not apply the interval a second time.
                    if (fromUser) {
                        setInterval(progress, false);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setInterval(seekBar.getProgress(), true);
                }
            };

    public FramesPage(PanelListener panelListener, View content, PageFactory pageFactory,
        SelectionListener selectionListener, InsetsDispatcher insetsDispatcher) {
        super(content, pageFactory, panelListener, insetsDispatcher);
        this.selectionListener = selectionListener;

        frameGrid = (GridView) findChildView(ViewIds.grid_frames);

        bottomPanel = findChildView(ViewIds.layout_frame_panel);
        intervalSeek = (SeekBar) findChildView(ViewIds.seek_interval);
        durationText = (TextView) findChildView(ViewIds.tv_total_duration);
        intervalText = (TextView) findChildView(ViewIds.tv_interval);
        editPanel = findChildView(ViewIds.layout_bottom_bar);
        backButton = findChildView(ViewIds.btn_back);
        applyButton = findChildView(ViewIds.btn_apply);
        intervalInput = (EditText) findChildView(ViewIds.et_interval);
        editButton = (ImageView) findChildView(ViewIds.iv_edit_interval);
        mergeToggle = (TextView) findChildView(ViewIds.tv_merge_delay);
        applyButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        mergeToggle.setOnClickListener(clickListener);
        intervalSeek.setOnSeekBarChangeListener(seekListener);
        // Starts in seek bar mode, which also hides the keyboard.
        setEditMode(false);
        insetsDispatcher.addListener(new WindowInsetsHandler(findChildView(ViewIds.layout_bottom_bar),
            (v, insets) -> applyInsets(v, insets)));
    }

    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int padding = view.getResources().getDimensionPixelSize(Dimens.panel_padding);
        view.setPadding(systemBars.left, padding, systemBars.right, systemBars.bottom + padding);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Example: delays 100, 100 and 100 ms with frames kept, dropped, kept. With merging on, the
     * durations become 100, 0 and 200, and the total is 300. With merging off, they become 100, 0
     * and 100, and the total is 200. Each duration and the total are then divided by speed, so a
     * speed of 2 halves them. With merging on, delays of dropped frames after the last kept frame
     * count in the total but go to no frame.
     */
    private void updateSummary() {
        float speed = host.getOptions().getSpeed();
        int size = frames.size();
        boolean mergeDelays = mergeToggle.isSelected();
        int totalDuration = 0;
        int selectedCount = 0;
        int carriedDuration = 0;
        for (int i = 0; i < size; i++) {
            FrameItem frame = (FrameItem) frames.get(i);
            boolean selected = frame.selected;
            if (selected) {
                selectedCount++;
            }
            if (mergeDelays) {
                // delays of dropped frames are added to the next kept frame
                int frameDuration = frame.frameDuration;
                totalDuration += frameDuration;
                carriedDuration += frameDuration;
                if (selected) {
                    frame.duration = carriedDuration;
                    carriedDuration = 0;
                } else {
                    frame.duration = 0;
                }
            } else if (selected) {
                int frameDuration = frame.frameDuration;
                totalDuration += frameDuration;
                frame.duration = frameDuration;
            } else {
                frame.duration = 0;
            }
            // The integer cast truncates, so 125 ms at speed 2 shows as 62 ms.
            frame.duration = (int) (frame.duration / speed);
        }
        setHint(host.getActivity().getString(AppStringIds.selected_frames, String.valueOf(selectedCount))
                + ", " + formatDuration((int) (totalDuration / speed)));
        // Null until loadFrames creates the adapter, since setInterval reaches here earlier.
        BaseAdapter adapter = frameAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The key combines the GIF path and size with the frame index, so frames of different GIFs get
     * different keys.
     */
    private String frameKey(int frameIdx) {
        return KeyBuilder.DEFAULT.buildKey(host.getGifBean().getPath(), gifWidth, gifHeight) + "#" + frameIdx;
    }

    private List droppedIndexes() {
        List indexes = new ArrayList();
        int size = frames.size();
        for (int i = 0; i < size; i++) {
            FrameItem frame = (FrameItem) frames.get(i);
            if (!frame.selected) {
                indexes.add(frame.index);
            }
        }
        return indexes;
    }

    /**
     * One item per frame, all kept. maxInterval is frameCount - 1 but at least 1, and the seek bar
     * stops at 32. For example, 50 frames allow a typed 49. setMergeDelays runs last so the summary
     * is built once the adapter exists.
     */
    private void loadFrames() {
        int frameCount = gifDecoder.getFrameCount();
        for (int i = 0; i < frameCount; i++) {
            FrameItem frame = new FrameItem();
            frame.index = i;
            frame.selected = true;
            frame.frameDuration = gifDecoder.getDelay(i);
            frame.duration = frame.frameDuration;
            frame.key = frameKey(i);
            frames.add(frame);
        }
        maxInterval = Math.max(frameCount - 1, 1);
        intervalSeek.setMax(Math.min(maxInterval, 32));
        // Every frame starts selected, so interval 1 keeps them all and only fills the label and
        // summary.
        intervalSeek.setProgress(1);
        setInterval(1, true);
        intervalInput.setHint("1 ~ " + maxInterval);

        saveTask = new FrameSaveTask();
        // The task gets its own list, but it holds the same FrameItem objects, so paths it sets
        // are seen by the grid.
        saveTask.setInput(new ArrayList(frames));
        taskQueue.submit(saveTask);
        frameAdapter = new FrameAdapter();
        frameGrid.setAdapter(frameAdapter);
        setMergeDelays(false);
    }

    private class FrameSaveTask extends AsyncTask2 {
        @Override
        protected Object doInBackground(Object params) {
            return saveFrames((List) params);
        }

        @Override
        protected void onProgressUpdate(Object progress) {
            super.onProgressUpdate(progress);
            // Each progress value is a frame paired with its decoded bitmap, and it goes to every
            // registered holder.
            Object[] values = (Object[]) progress;
            FrameItem frame = (FrameItem) values[0];
            Bitmap bitmap = (Bitmap) values[1];
            Iterator it = frameListeners.iterator();
            while (it.hasNext()) {
                FrameImageListener listener = (FrameImageListener) it.next();
                listener.onFrameImage(frame, bitmap);
            }
        }

        // decodes every frame into the cache folder and publishes each saved bitmap
        protected Void saveFrames(List frames) {
            if (isCancelled()) {
                return null;
            }
            GifDecoder decoder = gifDecoder;
            int frameCount = decoder.getFrameCount();
            File dir = new File(AppController.instance.getAppContext().getCacheDir(), "frames");
            // Files of an earlier GIF are removed before the new frames are written.
            if (dir.exists()) {
                FileOps.deleteRecursively(dir);
            }
            dir.mkdirs();
            try {
                // Rewinds so the first advance lands on frame 0. An out-of-memory error here is
                // only logged, and the loop still runs.
                decoder.resetFrameIndex();
            } catch (OutOfMemoryError e) {
                Logger2.logException(e);
            }
            for (int i = 0; i < frameCount; i++) {
                decoder.advance();
                int frameNumber = decoder.getCurrentFrameIndex();
                // The item is looked up by the decoder's current index rather than by i.
                FrameItem frame = (FrameItem) frames.get(frameNumber);
                String prevName = DirUtils.toFileName(frame.key);
                // Falls back to a timestamp name when the key gives an empty file name; the frame
                // number prefix below keeps such names apart.
                if (TextUtils.isEmpty(prevName)) {
                    prevName = String.valueOf(System.currentTimeMillis());
                }
                String currName = frameNumber + "_" + prevName;
                Bitmap bitmap = null;
                try {
                    bitmap = decoder.getNextFrame();
                } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException e) {
                    Logger2.logException(e);
                }
                File framePath = new File(dir, currName);
                // A frame that fails to decode or save gets no path and is not published.
                if (bitmap != null && FileOps.saveBitmap(framePath, bitmap, Bitmap.CompressFormat.PNG)) {
                    frame.path = framePath.getPath();
                    Object[] progress = new Object[]{frame, bitmap};
                    publishProgress(progress);
                }
                // Cancellation is checked after each frame, so onHidden stops the loop at the next
                // frame boundary.
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

    }

    public interface FrameImageListener {
        void onFrameImage(FrameItem frameItem, Bitmap bitmap);
    }

    /**
     * Rows are recycled with their holder kept in the view tag. Binding passes no bitmap, so the
     * image comes from the frame's saved path.
     */
    private class FrameAdapter extends BaseAdapter {
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return frames.get(i);
        }

        @Override
        public int getCount() {
            return frames.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new FrameHolder(parent);
                view = holder.getView();
            } else {
                holder = (FrameHolder) view.getTag();
            }
            holder.bind((FrameItem) frames.get(position), null);
            return view;
        }
    }

    /**
     * A holder stays in frameListeners after it is created; when recycled, it rebinds to another
     * frame, and image updates follow the new frame.
     */
    private class FrameHolder extends ViewWrapper implements View.OnClickListener, FrameImageListener {
        private FrameItem frame;
        private final ImageView frameImage;
        private final ImageView checkMark;
        private final TextView indexText;
        private final TextView durationLabel;
        private final View dimOverlay;

        public FrameHolder(ViewGroup parent) {
            setView(host.getActivity().getLayoutInflater()
                    .inflate(LayoutIds.item_frame, parent, false));
            getView().setTag(this);
            frameListeners.add(this);
            frameImage = (ImageView) findChildView(ViewIds.iv_frame);
            checkMark = (ImageView) findChildView(ViewIds.iv_check);
            indexText = (TextView) findChildView(ViewIds.tv_index);
            durationLabel = (TextView) findChildView(ViewIds.tv_frame_duration);
            dimOverlay = findChildView(ViewIds.view_mask);
            getView().setOnClickListener(this);
        }

        /**
         * A bitmap from the save task is set directly, and the image is then also loaded from the
         * saved path.
         */
        public void bind(FrameItem frameItem, Bitmap bitmap) {
            frame = frameItem;
            indexText.setText(String.valueOf(frameItem.index));
            durationLabel.setText(formatDuration(frame.duration));
            setChecked(frame.selected);
            if (bitmap != null) {
                frameImage.setImageBitmap(bitmap);
            }
            GifMediaHelper.displayGifPath(host.getActivity(), frame.path, frameImage);
        }

        @Override
        public void onClick(View v) {
            // The flip is tried first and undone if it fails the check. With 5 frames and 3
            // dropped, dropping one more gives 4, which is at least 4, so it is reverted and the
            // tip shows.
            boolean selected = frame.selected;
            frame.selected = !selected;
            // at least two frames have to stay
            if (droppedIndexes().size() >= frames.size() - 1) {
                frame.selected = selected;
                Toast.makeText(host.getActivity(), AppStringIds.min_frames_tip, Toast.LENGTH_LONG).show();
            } else {
                updateSummary();
            }
        }

        @Override
        public void onFrameImage(FrameItem frameItem, Bitmap bitmap) {
            if (frame != null && frameItem != null) {
                if (frame == frameItem || frame.key.equals(frameItem.key)) {
                    bind(frame, bitmap);
                }
            }
        }

        /**
         * Dropped frames are dimmed by the overlay, and the check mark shows the selected state.
         */
        private void setChecked(boolean checked) {
            checkMark.setSelected(checked);
            if (checked) {
                dimOverlay.setVisibility(View.INVISIBLE);
            } else {
                dimOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps whole milliseconds and prints seconds as a float, so 1500 ms prints as "1.5s".
     */
    private String formatDuration(long durationMs) {
        return String.valueOf(((int) ((durationMs / 1000.0f) * 1000.0f)) / 1000.0f) + "s";
    }

    /**
     * In edit mode the bottom bar is hidden, so the panel takes the bar's bottom padding, which
     * includes the system inset. Leaving edit mode clears focus and hides the keyboard.
     */
    private void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        int padding = bottomPanel.getResources().getDimensionPixelSize(Dimens.panel_padding);
        if (isEditMode) {
            bottomPanel.setPadding(padding, padding, padding, editPanel.getPaddingBottom());
            intervalInput.setVisibility(View.VISIBLE);
            editButton.setImageResource(DrawableIds.ic_done);
            intervalText.setVisibility(View.GONE);
            editPanel.setVisibility(View.GONE);
            intervalSeek.setVisibility(View.GONE);
            mergeToggle.setVisibility(View.GONE);
            intervalInput.requestFocus();
            return;
        }
        bottomPanel.setPadding(padding, padding, padding, padding);
        intervalInput.setVisibility(View.GONE);
        editButton.setImageResource(DrawableIds.ic_edit);
        intervalText.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.VISIBLE);
        intervalSeek.setVisibility(View.VISIBLE);
        mergeToggle.setVisibility(View.VISIBLE);
        intervalInput.clearFocus();
        KeyboardUtils.hideKeyboard(host.getActivity());
    }

    /**
     * Values below 2, including 0 from the seek bar, mean 1. When apply is set, the kept frames
     * are those whose index is a multiple of interval. For example, an interval of 3 over 7 frames
     * keeps 0, 3 and 6.
     */
    private void setInterval(int interval, boolean apply) {
        if (interval < 2) {
            interval = 1;
        }
        intervalText.setText(String.valueOf(interval));
        if (apply) {
            // Overwrites any frames tapped by hand before.
            for (FrameItem frameItem : (List<FrameItem>) frames) {
                frameItem.selected = frameItem.index % interval == 0;
            }
            updateSummary();
        }
    }

    private void setMergeDelays(boolean mergeDelays) {
        mergeToggle.setSelected(mergeDelays);
        updateSummary();
    }

    /**
     * The seek bar stops at 32, so a typed 40 leaves the thumb at 32 while the label shows 40. The
     * move is animated on API 24 and later.
     */
    private void setSeekProgress(int i) {
        int min = Math.min(i, intervalSeek.getMax());
        if (SdkLevel.isSdkAtLeast(Build.VERSION_CODES.N)) {
            intervalSeek.setProgress(min, true);
        } else {
            intervalSeek.setProgress(min);
        }
    }

    @Override
    public void onHidden() {
        // Frames saved before cancelling keep their paths.
        super.onHidden();
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    @Override
    public void show() {
        super.show();
        // Recomputes durations so they use the current speed option.
        updateSummary();
    }

    /**
     * Does nothing while the activity is finishing or when source is null. The source's data is
     * read into a new decoder, so this page advances its own frame index. Read errors are only
     * logged, and loadFrames then uses whatever frame count the decoder reports.
     */
    public void setGif(GifDecoder source) {
        if (host.getActivity().isFinishing()) {
            return;
        }
        if (source == null) {
            return;
        }
        gifWidth = source.getWidth();
        gifHeight = source.getHeight();
        GifDecoderImpl decoderImpl = new GifDecoderImpl();
        gifDecoder = decoderImpl;
        try {
            decoderImpl.read(source.getData());
        } catch (OutOfMemoryError | BufferUnderflowException e) {
            Logger2.logException(e);
        }
        loadFrames();
    }
}
