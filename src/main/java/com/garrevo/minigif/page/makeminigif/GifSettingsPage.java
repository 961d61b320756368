package com.garrevo.minigif.page.makeminigif;

import app.ads.RewardedAdCallback;
import app.core.AppController;
import app.core.FontLoader;
import app.model.EditorOptions;
import app.model.FontOption;
import app.util.ActivityUtils;
import app.util.FileIoUtil;
import app.util.GifMediaHelper;
import app.util.RangeProgress;
import app.support.BaseActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import res.AppStringIds;
import res.Dimens;
import res.ViewIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

import editor.PageFactory;

import presets.SizeOption;
import presets.SpeedOption;

import ui.gifpanel.DialogFactory;
import ui.gifpanel.GifSelectDialog;
import ui.gifpanel.InsetsDispatcher;
import ui.gifpanel.WindowInsetsHandler;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import logging.Logger2;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Bottom panel for GIF settings. Seek bars, checkboxes and dialogs write straight into
 * host.getOptions(), and a preview is re-encoded on one background thread when opacity or alpha is
 * released.
 */
public class GifSettingsPage extends BottomPanel implements ColorPickerDialogListener, FontLoader.FontLoaderListener {
    /**
     * Callbacks from the GIF settings page to the host editor.
     */
    interface Callbacks {
        /** Called after the settings have been saved. */
        void onDone();

        /** Called from the add action of the font dialog. */
        void onCancel();

        /** Called from the reset button (false) or the locked grid checkbox (true). */
        void onSelectionChanged(boolean confirmed);
    }

    private final Callbacks callbacks;

    private final TextView scaleValueText, alphaValueText, opacityValueText;
    private final SeekBar scaleSeekBar, alphaSeekBar, opacitySeekBar;
    private final ImageView previewImage;
    private final CheckBox checkboxA, checkboxB, checkboxC;
    private final View saveButton, sectionA, sectionB, sectionC;
    private final TextView resetButton, sizeButton, speedButton;
    private final View colorButton, colorResetButton, fontButton;
    private final EditText textInput;
    private GifSelectDialog fontPicker;
    private final View sectionD;
    private final SeekBar sizeSeekBar;
    private final TextView sizeValueText;
    private final List sizeOptions;
    private final List speedOptions;

    private final RangeProgress scaleRange = new RangeProgress(50, 200);
    private final RangeProgress alphaRange = new RangeProgress(10, 100);
    private final RangeProgress opacityRange = new RangeProgress(0, 100);
    private final RangeProgress sizeRange = new RangeProgress(800, 51200);
    private final NumberFormat decimalFormat = NumberFormat.getInstance();

    /**
     * A single thread, so preparePreview always finishes before any encodeFrames queued after it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Written on the executor thread and read on the UI thread, hence volatile.
     */
    private volatile File previewFile;
    /**
     * True only when the convert step reported success; encodeFrames checks it again before
     * running.
     */
    private volatile boolean previewReady;
    private SizeOption pendingSizeOption;
    private SpeedOption pendingSpeedOption;


    private final GifSelectDialog.Listener fontCallback = new GifSelectDialog.Listener() {

        @Override
        public void onAdd() {
            callbacks.onCancel();
        }

        @Override
        public void onFontSelected(Typeface typeface) {
            applyTypeface(typeface);
            // Dismiss and clear the dialog so the next font button tap builds a fresh one.
            if (null != fontPicker) {
                fontPicker.dismiss();
                fontPicker = null;
            }
        }
    };

    GifSettingsPage(PanelListener listener, View container,
                    PageFactory fm, Callbacks callbacks, InsetsDispatcher tabSwitcher) {
        super(container, fm, listener, tabSwitcher);
        this.callbacks = callbacks;
        decimalFormat.setMaximumFractionDigits(1);
        sizeOptions = SizeOption.createAll(fm.getActivity());
        speedOptions = SpeedOption.createAll(fm.getActivity());
        saveButton = findChildView(ViewIds.save_button);
        scaleValueText = (TextView) findChildView(ViewIds.scale_value);
        scaleSeekBar = (SeekBar) findChildView(ViewIds.scale_seek_bar);
        alphaValueText = (TextView) findChildView(ViewIds.alpha_value);
        alphaSeekBar = (SeekBar) findChildView(ViewIds.alpha_seek_bar);
        opacityValueText = (TextView) findChildView(ViewIds.opacity_value);
        opacitySeekBar = (SeekBar) findChildView(ViewIds.opacity_seek_bar);
        previewImage = (ImageView) findChildView(ViewIds.preview_image);
        checkboxA = (CheckBox) findChildView(ViewIds.flip_checkbox);
        checkboxB = (CheckBox) findChildView(ViewIds.show_hints_checkbox);
        checkboxC = (CheckBox) findChildView(ViewIds.grid_checkbox);
        resetButton = (TextView) findChildView(ViewIds.reset_button);
        sectionA = findChildView(ViewIds.toggle_section_header);
        sectionB = findChildView(ViewIds.toggle_section_body);
        textInput = (EditText) findChildView(ViewIds.text_input);
        sectionC = findChildView(ViewIds.toggle_section_footer);
        sectionD = findChildView(ViewIds.toggle_section);
        sizeValueText = (TextView) findChildView(ViewIds.size_value);
        sizeSeekBar = (SeekBar) findChildView(ViewIds.size_seek_bar);
        // The listener fields are already set here, because field initializers run before the
        // constructor body.
        SeekBar.OnSeekBarChangeListener seekBarListener = this.seekBarListener;
        CompoundButton.OnCheckedChangeListener checkedListener = this.checkedListener;
        sizeButton = (TextView) findChildView(ViewIds.size_button);
        CheckBox checkbox = checkboxC;
        speedButton = (TextView) findChildView(ViewIds.speed_button);
        final CompoundButton checkboxB = this.checkboxB;
        colorButton = findChildView(ViewIds.color_button);
        CheckBox checkboxA = this.checkboxA;
        colorResetButton = findChildView(ViewIds.color_reset_button);
        RangeProgress sizeRange = this.sizeRange;
        fontButton = findChildView(ViewIds.font_button);
        saveButton.setOnClickListener(this.clickListener);
        sizeButton.setOnClickListener(this.clickListener);
        speedButton.setOnClickListener(this.clickListener);
        colorButton.setOnClickListener(this.clickListener);
        colorResetButton.setOnClickListener(this.clickListener);
        fontButton.setOnClickListener(this.clickListener);
        resetButton.setOnClickListener(this.clickListener);
        scaleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        setHintRes(AppStringIds.settings_hint);
        sizeButton.setText(currentSizeOption().label);
        speedButton.setText(currentSpeedOption().label);
        // setMax must come before setProgress, or progress is clamped to the old maximum.
        // setProgress fires onProgressChanged with fromUser false, which fills the value text
        // without writing back to the options.
        scaleSeekBar.setMax(this.scaleRange.getRange());
        scaleSeekBar.setProgress(scaleToProgress(host.getOptions().getSpeed()));
        alphaSeekBar.setMax(this.alphaRange.getRange());
        alphaSeekBar.setProgress(alphaToProgress(host.getOptions().getQuality()));
        opacitySeekBar.setMax(this.opacityRange.getRange());
        opacitySeekBar.setProgress(opacityToProgress(host.getOptions().getColorRatio()));
        sizeSeekBar.setMax(sizeRange.getRange());
        sizeSeekBar.setProgress(sizeToProgress(host.getOptions().getTextSize()));
        // The flip checkbox listener is attached only below, so panel visibility has to be set
        // directly here.
        setPanelsVisible(host.getOptions().isTextEnabled());
        checkboxA.setChecked(host.getOptions().isTextEnabled());
        checkboxB.setChecked(host.getOptions().hasTextShadow());
        final boolean ready = host.getOptions().hasWatermark();
        // The grid checkbox shows the inverse of isReady.
        checkbox.setChecked(!ready);
        // Listeners are attached after the initial setChecked calls so that loading state does not
        // write back into the options.
        checkboxA.setOnCheckedChangeListener(checkedListener);
        checkboxB.setOnCheckedChangeListener(checkedListener);
        checkbox.setOnCheckedChangeListener(checkedListener);
        // Without gifsicle there can be no preview, so its views are hidden and updatePreview
        // returns early.
        if (!AppController.instance.gifOptimizer.isAvailable()) {
            findChildView(ViewIds.preview_header).setVisibility(View.GONE);
            findChildView(ViewIds.preview_container).setVisibility(View.GONE);
            findChildView(ViewIds.preview_footer).setVisibility(View.GONE);
        }
        resetButton.setVisibility(View.GONE);
        checkbox.setVisibility(View.GONE);
        tabSwitcher.addListener(new WindowInsetsHandler(findChildView(ViewIds.panel_content), (v, insets) -> applyWindowInsets(v, insets)));
        host.getLoader().ensureDefaultFonts();
    }

    private float currentOpacity() {
        return 1f * opacityRange.getProgressFraction();
    }


    private float currentAlpha() {
        return 1f * alphaRange.getProgressFraction();
    }

    /**
     * Zoom is twice the scale fraction, rounded to one decimal through decimalFormat: a fraction
     * of 0.617 gives 1.234, shown and stored as 1.2. NumberFormat uses the default locale, and
     * parses the text back in it. If parsing fails, the unrounded value is returned.
     */
    private float currentScale() {
        final float value = 2f * scaleRange.getProgressFraction();
        final String text = decimalFormat.format(value);
        float parsed = value;
        try {
            parsed = decimalFormat.parse(text).floatValue();
        } catch (ParseException e) {
            Logger2.logException(e);
        }
        return parsed;
    }

    /**
     * Falls back to the third entry when no option matches the stored quality, so sizeOptions
     * needs at least three items. speedOptions follows the same rule below.
     */
    private SizeOption currentSizeOption() {
        final EditorOptions options = host.getOptions();
        for (SizeOption option : (List<SizeOption>) sizeOptions) {
            if (option.value == options.getTextGravity()) {
                return option;
            }
        }
        return (SizeOption) sizeOptions.get(2);
    }

    /**
     * Inverse of sizeToProgress, truncated to int: a fraction of 0.5 gives 256.
     */
    private int currentSizeProgress() {
        return (int) (512 * sizeRange.getProgressFraction());
    }

    private SpeedOption currentSpeedOption() {
        final EditorOptions options = host.getOptions();
        for (SpeedOption option : (List<SpeedOption>) speedOptions) {
            if (option.value == options.getTextStyle()) {
                return option;
            }
        }
        return (SpeedOption) speedOptions.get(2);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title is stored before onDone, so the host sees it when handling the callback.
            if (v.equals(saveButton)) {
                ActivityUtils.finishWithResult(host.getActivity());
                hide();
                final Editable text = textInput.getText();
                if (null != text) {
                    host.getOptions().setTitle(text.toString());
                }
                callbacks.onDone();
            } else if (v.equals(sizeButton)) {
                showSizeDialog();
            } else if (v.equals(speedButton)) {
                showSpeedDialog();
            } else if (v.equals(colorButton) || v.equals(colorResetButton)) {
                openColorPicker();
            } else if (v.equals(fontButton)) {
                fontPicker = DialogFactory.createGifDialog(host, fontCallback);
            } else if (v.equals(resetButton)) {
                callbacks.onSelectionChanged(false);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only opacity and alpha re-encode the preview, and only on release, not on every
            // progress step.
            if (seekBar.equals(opacitySeekBar) || seekBar.equals(alphaSeekBar)) {
                updatePreview();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.equals(scaleSeekBar)) {
                scaleRange.setProgressOffset(progress);
                final float scale = currentScale();
                scaleValueText.setText(String.valueOf(scale));
                if (fromUser) {
                    host.getOptions().setSpeed(scale);
                }
            } else if (seekBar.equals(alphaSeekBar)) {
                alphaRange.setProgressOffset(progress);
                final float alpha = currentAlpha();
                // Shown as a whole percent, truncated: 0.456 shows "45".
                alphaValueText.setText(String.valueOf((int) (alpha * 100)));
                if (fromUser) {
                    host.getOptions().setQuality(alpha);
                }
            } else if (seekBar.equals(opacitySeekBar)) {
                opacityRange.setProgressOffset(progress);
                final float opacity = currentOpacity();
                opacityValueText.setText(String.valueOf((int) (opacity * 100)));
                if (fromUser) {
                    host.getOptions().setColorRatio(opacity);
                }
            } else if (seekBar.equals(sizeSeekBar)) {
                sizeRange.setProgressOffset(progress);
                final int size = currentSizeProgress();
                sizeValueText.setText(String.valueOf(size));
                if (fromUser) {
                    host.getOptions().setTextSize(size);
                }
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.equals(checkboxA)) {
                host.getOptions().setTextEnabled(isChecked);
                setPanelsVisible(isChecked);
            } else if (buttonView.equals(checkboxB)) {
                host.getOptions().setTextShadow(isChecked);
            } else if (buttonView.equals(checkboxC)) {
                // Checking without Pro is undone and handed to the host. The
                // setChecked(false) call re-enters this listener with false, which sets the grid
                // visible.
                if (isChecked && !AppController.instance.coinWallet.isPro()) {
                    buttonView.setChecked(false);
                    callbacks.onSelectionChanged(true);
                    return;
                }
                host.getOptions().setWatermarkVisible(!isChecked);
            }
        }
    };

    /**
     * Each ad outcome can change the coins and the watermark state, so the grid label is
     * refreshed, but only while the panel is showing.
     */
    final RewardedAdCallback mediaListener = new RewardedAdCallback() {

        @Override
        public void onAdFailedToShow(AdError adError) {
            super.onAdFailedToShow(adError);
            if (isShowing()) {
                refreshCheckboxLabel();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (isShowing()) {
                refreshCheckboxLabel();
            }
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            if (isShowing()) {
                refreshCheckboxLabel();
            }
        }

        @Override
        public void onUserEarnedReward(RewardItem r) {
            super.onUserEarnedReward(r);
            if (isShowing()) {
                refreshCheckboxLabel();
            }
        }
    };

    @Override
    public void onDialogDismissed(int precent) {
    }

    @Override
    public void onColorSelected(int id, int value) {
        colorButton.setBackgroundColor(value);
        // The picked colour value is stored through setSelectedIndex, the same value
        // openColorPicker seeds the dialog with.
        host.getOptions().setTextColor(value);
    }

    @Override
    public void show() {
        // Options can change while the panel is hidden, so the grid label and size text are
        // rebuilt on every show.
        super.show();
        refreshCheckboxLabel();
        refreshSizeText();
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onFontAdded(FontOption font) {
        applyTypeface(font.getTypeface());
    }

    private int opacityToProgress(float opacity) {
        final float ratio = opacity / 1f;
        opacityRange.setFraction(ratio);
        return opacityRange.getProgress();
    }

    private int alphaToProgress(float alpha) {
        final float ratio = alpha / 1f;
        alphaRange.setFraction(ratio);
        return alphaRange.getProgress();
    }

    /**
     * Inverse of currentScale: a zoom of 1.0 sets the fraction to 0.5.
     */
    private int scaleToProgress(float scale) {
        final float ratio = scale / 2f;
        scaleRange.setFraction(ratio);
        return scaleRange.getProgress();
    }

    /**
     * Dpi is mapped over 0 to 512: a dpi of 256 sets the fraction to 0.5.
     */
    private int sizeToProgress(int size) {
        final float ratio = (float) size / 512f;
        sizeRange.setFraction(ratio);
        return sizeRange.getProgress();
    }

    private void setPanelsVisible(final boolean visible) {
        if (visible) {
            sectionC.setVisibility(View.VISIBLE);
            sectionD.setVisibility(View.VISIBLE);
            sectionA.setVisibility(View.VISIBLE);
            sectionB.setVisibility(View.VISIBLE);
        } else {
            sectionC.setVisibility(View.GONE);
            sectionD.setVisibility(View.GONE);
            sectionA.setVisibility(View.GONE);
            sectionB.setVisibility(View.GONE);
        }
    }

    private void showPreviewImage(File file) {
        if (null != file) {
            previewImage.setVisibility(View.VISIBLE);
            GifMediaHelper.displayGifPath(host.getActivity(), file.getPath(), previewImage, true);
        }
    }

    private void openColorPicker() {
        final int selectedIndex = host.getOptions().getTextColor();
        final BaseActivity activity = host.getActivity();
        ColorPickerDialog.newBuilder().setDialogTitle(AppStringIds.color_picker_title).setColor(selectedIndex).setShowAlphaSlider(true).show(activity);
    }

    private void showSizeDialog() {
        final BaseActivity activity = host.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppStringIds.size_dialog_title);
        final String[] labels = new String[sizeOptions.size()];
        // If no option matches the stored quality, the first row is checked.
        int checked = 0;
        for (int i = 0; i < sizeOptions.size(); i++) {
            final SizeOption option = (SizeOption) sizeOptions.get(i);
            labels[i] = option.label;
            if (option.value == host.getOptions().getTextGravity()) {
                checked = i;
            }
        }
        // Cleared so that pressing OK without touching the list leaves the quality unchanged.
        pendingSizeOption = null;
        builder.setSingleChoiceItems(labels, checked, this::onSizeSelected);
        builder.setPositiveButton(AppStringIds.ok, this::onSizeConfirmed);
        builder.setNegativeButton(AppStringIds.cancel, null);
        builder.create().show();
    }

    private void onSizeSelected(DialogInterface dialog, int which) {
        pendingSizeOption = (SizeOption) sizeOptions.get(which);
    }

    private void onSizeConfirmed(DialogInterface d, int which) {
        if (null != pendingSizeOption) {
            sizeButton.setText(pendingSizeOption.label);
            host.getOptions().setTextGravity(pendingSizeOption.value);
        }
    }

    private void showSpeedDialog() {
        final BaseActivity activity = host.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppStringIds.speed_dialog_title);
        final String[] labels = new String[speedOptions.size()];
        int checked = 0;
        for (int i = 0; i < speedOptions.size(); i++) {
            final SpeedOption option = (SpeedOption) speedOptions.get(i);
            labels[i] = option.label;
            if (option.value == host.getOptions().getTextStyle()) {
                checked = i;
            }
        }
        // Cleared so that pressing OK without touching the list leaves the sample size unchanged.
        pendingSpeedOption = null;
        builder.setSingleChoiceItems(labels, checked, this::onSpeedSelected);
        builder.setPositiveButton(AppStringIds.ok, this::onSpeedConfirmed);
        builder.setNegativeButton(AppStringIds.cancel, null);
        builder.create().show();
    }

    private void onSpeedSelected(DialogInterface dialog, int which) {
        pendingSpeedOption = (SpeedOption) speedOptions.get(which);
    }

    private void onSpeedConfirmed(DialogInterface d, int which) {
        if (null != pendingSpeedOption) {
            speedButton.setText(pendingSpeedOption.label);
            host.getOptions().setTextStyle(pendingSpeedOption.value);
        }
    }

    private void refreshPreview() {
        // ui
        if (previewReady) {
            // The options are read on the UI thread and then handed to the encoder thread.
            final EditorOptions options = host.getOptions();
            executor.execute(() -> {
                encodeFrames(options);
            });
        }
    }

    private void refreshSizeText() {
        sizeButton.setText(currentSizeOption().label);
    }

    private void refreshCheckboxLabel() {
        final boolean ready = host.getOptions().hasWatermark();
        // setChecked goes through checkedListener, so this can write setGridVisible or trigger the
        // locked path.
        checkboxC.setChecked(!ready);
        String text = host.getActivity().getString(AppStringIds.grid_checkbox_label);
        // The label carries the coins left in brackets.
        text += " (" + AppController.instance.coinWallet.getCoins() + ")";
        checkboxC.setText(text);
    }

    private void updatePreview() {
        if (!AppController.instance.gifOptimizer.isAvailable()) {
            return;
        }

        final Context context = host.getActivity().getApplicationContext();
        // Preparation runs only while previewFile is null. Afterwards only re-encoding is queued.
        if (null == previewFile) {
            executor.execute(() -> {
                preparePreview(context);
            });
        } else {
            // have frame;
            refreshPreview();
        }
    }

    private void applyTypeface(Typeface typeface) {
        if (null != textInput) {
            textInput.setTypeface(typeface);
        }
        final EditorOptions options = host.getOptions();
        options.setTypeface(typeface);
    }

    private void preparePreview(Context context) {
        if (null == previewFile) {
            final File cacheDirectory = FileIoUtil.getCacheDirectory(context, "preview_c_q");
            final File source = FileIoUtil.getCleanFile(cacheDirectory, "src.gif");
            // previewFile is assigned before the copy and convert, so later updatePreview calls go
            // straight to refreshPreview.
            previewFile = FileIoUtil.getCleanFile(cacheDirectory, "frame.gif");
            final boolean copied = GifMediaHelper.matchesGifFile(context, host.getGifBean(), source);
            if (copied) {
                previewReady = AppController.instance.gifOptimizer.extractFrame(source, previewFile, 0);
            }
            // A failed copy or convert is tried again on the next updatePreview.
            if (!previewReady) {
                previewFile = null;
            }
        }
        // refreshPreview reads UI state and queues more work, so it is posted back to the main
        // thread.
        AppController.instance.post(() -> {
            refreshPreview();
        });
    }

    private void encodeFrames(EditorOptions options) {
        if (previewReady && null != previewFile) {
            // have frame;
            final File output = new File(previewFile.getParent(), "frame_cq.gif");
            final AppController instance = AppController.instance;
            final boolean done = instance.gifOptimizer.lossyCompress(previewFile, output, options);
            if (done) {
                // Shown on the main thread, and only when reencode reports success.
                instance.post(() -> {
                    onFrameReady(output);
                });
            }
        }
    }

    private void onFrameReady(File output) {
        // ui
        showPreviewImage(output);
    }

    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // The sides and bottom follow the system bars and cutout. The top gets only the panel
        // padding, and the bottom adds that padding on top of the inset.
        final Insets types = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        final Resources resources = v.getResources();
        final int size = resources.getDimensionPixelSize(Dimens.panel_padding);
        v.setPadding(types.left, size, types.right, types.bottom + size);
        // Consumed so the panel's children do not apply the same insets again.
        return WindowInsetsCompat.CONSUMED;
    }
}
