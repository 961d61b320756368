/*
 * Robolectric tests for the GIF editor: each test opens MakeMiniGifActivity on a generated GIF,
 * drives the frames, crop and settings panels through their views, and checks the EditorOptions
 * held by the activity's presenter. The open helper returns that options object itself, so later
 * assertions read whatever the panels have written into it. Native graphics mode is used so
 * decoding, cropping and font loading run on real bitmaps. The last test follows the editor into
 * DoneActivity and decodes the compressed output to confirm the panels' choices reached the
 * compression.
 */
package com.garrevo.minigif.page.makeminigif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.CropImageView;
import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.done.DoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.R;
import app.model.EditorOptions;
import app.core.AppController;
import app.core.AppTestBase;
import app.core.TestGifs;
import app.gif.GifDecoderImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTestBase {

    /**
     * Supplies the cache and files directories, strings and the shadow that records started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MakeMiniGifActivity activity;
    private org.robolectric.android.controller.ActivityController<MakeMiniGifActivity> controller;

    /** Opens the editor as the viewer does, on a GIF of the given frames, and waits for them. */
    private EditorOptions open(int frames, int width, int height) throws Exception {
        awaitReady();
        GifFileBean bean = new GifFileBean();
        bean.setPath(TestGifs.make(new File(app.getCacheDir(), "edit.gif"), frames, width, height).getPath());
        MakeMiniGifActivity.start(app, bean);
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(MakeMiniGifActivity.class, started).setup();
        activity = controller.get();
        GridView grid = activity.findViewById(R.id.grid_frames);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == frames);
        MakeMiniGifPage page = (MakeMiniGifPage) getField(MakeMiniGifActivity.class, activity, "presenter");
        return page.getOptions();
    }

    /**
     * Up to 500 polls of 10 ms sleep and 50 ms looper time each, then asserts, so a condition that
     * never holds fails the test.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches within a panel, since ids such as btn_apply and save_button occur in more than one
     * panel.
     */
    private <T extends View> T in(int panel, int id) {
        return activity.findViewById(panel).findViewById(id);
    }

    /**
     * setProgress alone reports the change as not from the user, so the listener is called by hand
     * with fromUser true and then told tracking stopped, which is where a panel may commit the
     * value.
     */
    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Builds a fresh cell from the adapter with no view to reuse, so it shows the adapter's state
     * at the moment of the call.
     */
    private View frameCell(int index) {
        GridView grid = activity.findViewById(R.id.grid_frames);
        return grid.getAdapter().getView(index, null, grid);
    }

    private String frameDuration(int index) {
        return ((TextView) frameCell(index).findViewById(R.id.tv_frame_duration)).getText().toString();
    }

    /** Every frame shown; every N-th kept; the interval range; two frames stay; merge; apply; a rotation keeps the editor. */
    @Test
    public void framesPanelKeepsEveryNthAndHandsOnTheDroppedFrames() throws Exception {
        EditorOptions options = open(6, 40, 30);
        activity.findViewById(R.id.tool_frames).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frames_panel).getVisibility());
        assertEquals(6, ((GridView) activity.findViewById(R.id.grid_frames)).getAdapter().getCount());

        // Interval 2 keeps 3 of the 6 frames.
        slide(in(R.id.frames_panel, R.id.seek_interval), 2);
        assertTrue(((TextView) in(R.id.frames_panel, R.id.panel_hint)).getText().toString().startsWith("3 frames kept"));

        in(R.id.frames_panel, R.id.iv_edit_interval).performClick();
        ((EditText) in(R.id.frames_panel, R.id.et_interval)).setText("6");
        // Six is outside the accepted range, whose tip gives 1 ~ 5 for a six-frame GIF; five then
        // leaves frames 0 and 5.
        in(R.id.frames_panel, R.id.iv_edit_interval).performClick();
        assertEquals(app.getString(R.string.input_range_tip, "1 ~ 5"), ShadowToast.getTextOfLatestToast());
        ((EditText) in(R.id.frames_panel, R.id.et_interval)).setText("5");
        in(R.id.frames_panel, R.id.iv_edit_interval).performClick();
        assertTrue(((TextView) in(R.id.frames_panel, R.id.panel_hint)).getText().toString().startsWith("2 frames kept"));

        // With only two frames kept, unchecking frame 0 is refused with the minimum-frames tip and
        // the frame stays selected.
        frameCell(0).performClick();
        assertEquals(app.getString(R.string.min_frames_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(frameCell(0).findViewById(R.id.iv_check).isSelected());

        assertEquals("0.1s", frameDuration(5));
        in(R.id.frames_panel, R.id.tv_merge_delay).performClick();
        // Frame 5 goes from 0.1s to 0.5s, matching its own 0.1s plus the four removed frames 1 to
        // 4 at 0.1s each.
        assertEquals("0.5s", frameDuration(5));

        in(R.id.frames_panel, R.id.btn_apply).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.frames_panel).getVisibility());
        // Apply hands on frames 1 to 4 as removed, the ones dropped by interval 5.
        assertEquals(Arrays.asList(1, 2, 3, 4), options.getRemovedFrames());
        assertTrue(options.shouldMergeDelays());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the landscape change shows the editor was not recreated, and the
        // grid still holds all six frames.
        assertTrue(controller.get() == activity && !activity.isFinishing());
        assertEquals(6, ((GridView) activity.findViewById(R.id.grid_frames)).getAdapter().getCount());
    }

    /** A GIF whose data breaks off after its header reads as failed, and the editor keeps running. */
    @Test
    public void brokenGifReadsAsAFailedRead() throws Exception {
        awaitReady();
        GifFileBean bean = new GifFileBean();
        // Files.write returns the path, whose string becomes the bean's path.
        bean.setPath(Files.write(new File(app.getCacheDir(), "broken.gif").toPath(), "GIF89a\0".getBytes()).toString());
        MakeMiniGifActivity.start(app, bean);
        activity = Robolectric.buildActivity(MakeMiniGifActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditorOptions options = ((MakeMiniGifPage) getField(MakeMiniGifActivity.class, activity, "presenter")).getOptions();
        // gifInfo is set once the read ends, so its presence marks the failed read as finished.
        waitFor(() -> options.getGifInfo() != null);
        assertFalse(options.getGifInfo().isValid() || activity.isFinishing());
    }

    /** A typed size gives a centred crop; apply hands it on; an empty crop shows the tip. */
    @Test
    public void cropPanelTakesATypedSizeAsACentredCrop() throws Exception {
        EditorOptions options = open(3, 40, 32);
        activity.findViewById(R.id.tool_crop).performClick();
        CropImageView crop = in(R.id.crop_panel, R.id.crop_image_view);
        // The crop view gets a drawable so a crop can be applied; the empty case later sets it to
        // null.
        crop.setImageDrawable(new ColorDrawable(0xFF00FF00));

        in(R.id.crop_panel, R.id.tv_crop_size).performClick();
        ((EditText) activity.findViewById(R.id.widthInput)).setText("20");
        ((EditText) activity.findViewById(R.id.heightInput)).setText("16");
        // The typed size comes from a dialog, so its fields are found on the activity rather than
        // inside the crop panel.
        activity.findViewById(R.id.confirmButton).performClick();
        assertEquals("20 × 16", ((TextView) in(R.id.crop_panel, R.id.tv_crop_size)).getText().toString());

        in(R.id.crop_panel, R.id.btn_apply).performClick();
        assertTrue(options.isCropped());
        // On the 40 × 32 image, 20 × 16 is half in each direction; centred it starts at (40 − 20)
        // / 2 / 40 = 0.25 and (32 − 16) / 2 / 32 = 0.25, ending at 0.75.
        assertEquals(new RectF(0.25f, 0.25f, 0.75f, 0.75f), options.getCropRect());

        activity.findViewById(R.id.tool_crop).performClick();
        crop.setImageDrawable(null);
        in(R.id.crop_panel, R.id.btn_apply).performClick();
        // With no image, apply shows the empty-crop tip.
        assertEquals(app.getString(R.string.crop_empty_tip), ShadowToast.getTextOfLatestToast());
    }

    /** The sliders set speed, quality and colours; releasing quality shows gifsicle's one-frame preview. */
    @Test
    public void settingsSlidersSetOptionsAndShowAPreview() throws Exception {
        EditorOptions options = open(4, 40, 30);
        activity.findViewById(R.id.tool_settings).performClick();

        // Each slider writes one option: 100 on this one gives speed 1.5, 30 gives colour ratio
        // 0.3, 40 gives quality 0.5.
        slide(in(R.id.settings_panel, R.id.scale_seek_bar), 100);
        assertEquals(1.5f, options.getSpeed(), 0.001f);
        slide(in(R.id.settings_panel, R.id.opacity_seek_bar), 30);
        assertEquals(0.3f, options.getColorRatio(), 0.001f);
        slide(in(R.id.settings_panel, R.id.alpha_seek_bar), 40);
        assertEquals(0.5f, options.getQuality(), 0.001f);

        // Releasing the quality slider writes a one-frame preview to this cache path and shows it
        // once ready.
        File preview = new File(new File(app.getCacheDir(), "preview_c_q"), "frame_cq.gif");
        ImageView previewImage = in(R.id.settings_panel, R.id.preview_image);
        waitFor(() -> previewImage.getVisibility() == View.VISIBLE);
        GifDecoderImpl decoder = new GifDecoderImpl();
        // The preview is asserted to decode with status 0 and exactly one frame.
        assertEquals(0, decoder.read(Files.readAllBytes(preview.toPath())));
        assertEquals(1, decoder.getFrameCount());
    }

    /** Text, size, shadow, colour, fonts (built-in and from a file), position and style reach the options. */
    @Test
    public void textSettingsReachTheOptions() throws Exception {
        EditorOptions options = open(3, 40, 30);
        activity.findViewById(R.id.tool_settings).performClick();

        ((CheckBox) in(R.id.settings_panel, R.id.flip_checkbox)).performClick();
        assertTrue(options.isTextEnabled());
        assertEquals(View.VISIBLE, in(R.id.settings_panel, R.id.toggle_section_header).getVisibility());
        // A slider value of 12000 ends as text size 128.
        slide(in(R.id.settings_panel, R.id.size_seek_bar), 12000);
        assertEquals(128, options.getTextSize());
        ((CheckBox) in(R.id.settings_panel, R.id.show_hints_checkbox)).performClick();
        assertFalse(options.hasTextShadow());
        // The colour callback is called directly rather than through a picker dialog.
        activity.onColorSelected(0, 0xFFFF0000);
        assertEquals(0xFFFF0000, options.getTextColor());

        in(R.id.settings_panel, R.id.size_button).performClick();
        // Item 0 of the size dialog sets gravity 48, and item 2 of the speed dialog sets italic.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        assertEquals(48, options.getTextGravity());
        in(R.id.settings_panel, R.id.speed_button).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        assertEquals(Typeface.ITALIC, options.getTextStyle());

        in(R.id.settings_panel, R.id.font_button).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = fonts.findViewById(R.id.recyclerView);
        // The font list is driven through its adapter: a holder is built and bound to position 1,
        // and clicking it chooses a built-in typeface.
        RecyclerView.ViewHolder lofty = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(lofty, 1);
        lofty.itemView.performClick();
        Typeface builtIn = options.getTypeface();
        assertNotSame(Typeface.DEFAULT, builtIn);

        in(R.id.settings_panel, R.id.font_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult picker = null;
        // Up to five queued intents are checked for the open-document picker.
        for (int i = 0; i < 5 && picker == null; i++) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && Intent.ACTION_OPEN_DOCUMENT.equals(next.intent.getAction())) picker = next;
        }
        assertNotNull(picker);
        File fontFile = new File(app.getCacheDir(), "MyFont.ttf");
        // A bold font file from the host machine stands in as the user's font file.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf").toPath(), fontFile.toPath());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fontFile)));
        File copied = new File(new File(app.getFilesDir(), "fonts"), "MyFont.ttf");
        // Loading the picked font replaces the built-in typeface and copies the file under
        // files/fonts with its name.
        waitFor(() -> options.getTypeface() != builtIn);
        assertTrue(copied.length() > 0);
    }

    /**
     * Idles first so the dialog's list has laid out its rows, clicks the row at that position and
     * confirms with the positive button.
     */
    private static void pick(AlertDialog dialog, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "make" opens the Done screen, whose compression uses the panels' options. */
    @Test
    public void makeOpensDoneAndCompressesWithTheEditorsOptions() throws Exception {
        EditorOptions options = open(6, 40, 40);
        activity.findViewById(R.id.tool_frames).performClick();
        // Interval 2 keeps 3 of the 6 frames, which the decoded output checks below.
        slide(in(R.id.frames_panel, R.id.seek_interval), 2);
        in(R.id.frames_panel, R.id.btn_apply).performClick();
        activity.findViewById(R.id.tool_crop).performClick();
        ((CropImageView) in(R.id.crop_panel, R.id.crop_image_view)).setCroppedRectF(new RectF(0f, 0f, 0.5f, 0.5f));
        ((CropImageView) in(R.id.crop_panel, R.id.crop_image_view)).setImageDrawable(new ColorDrawable(0xFF00FF00));
        // Crop 0 to 0.5 of the 40 × 40 GIF gives the 20 × 20 output asserted below.
        in(R.id.crop_panel, R.id.btn_apply).performClick();
        activity.findViewById(R.id.tool_settings).performClick();
        ((CheckBox) in(R.id.settings_panel, R.id.flip_checkbox)).performClick();
        ((EditText) in(R.id.settings_panel, R.id.text_input)).setText("Hi");

        // This save button starts the Done screen and stores the typed text as the title.
        in(R.id.settings_panel, R.id.save_button).performClick();
        assertEquals("Hi", options.getTitle());
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        // The Done page compresses by itself here, since no test listener is added, and the wait
        // ends when its success panel shows.
        DoneActivity doneActivity = Robolectric.buildActivity(DoneActivity.class, done).setup().get();
        waitFor(() -> doneActivity.findViewById(R.id.success_panel).getVisibility() == View.VISIBLE);

        File output = new File(app.getFilesDir(), "minigif.mini");
        GifDecoderImpl decoder = new GifDecoderImpl();
        // Decoding the written file checks 3 frames at 20 × 20, tying the frames and crop panels
        // to the result.
        assertEquals(0, decoder.read(Files.readAllBytes(output.toPath())));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(20, decoder.getWidth());
        assertEquals(20, decoder.getHeight());
    }
}
