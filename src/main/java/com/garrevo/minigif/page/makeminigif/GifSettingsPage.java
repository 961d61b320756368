/*
 * Runs the bottom panel where the user sets GIF speed, quality, colour count, caption text and
 * watermark, writing each change straight into host.getOptions(). The constructor seeds every seek
 * bar and checkbox from those options, and the order in which it attaches listeners decides
 * whether seeding writes back. The preview runs as a relay between threads: updatePreview queues
 * preparePreview on the executor, which extracts the first frame and posts refreshPreview to the
 * main thread. refreshPreview queues encodeFrames, which compresses that frame with the current
 * options and posts onFrameReady. The fields previewFile and previewReady are shared across these
 * hops. Dialogs for position and style keep the tapped row in pending fields until OK is pressed.
 */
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

import presets.TextPositionOption;
import presets.TextStyleOption;

import ui.gifpanel.DialogFactory;
import ui.gifpanel.FontSelectDialog;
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
 * host.getOptions(), and a preview is re-encoded on one background thread when colours or quality is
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
        void onAddFont();

        /** Called from the reset button (false) or the locked watermark checkbox (true). */
        void onRewardOrReset(boolean reward);
    }

    /**
     * Supplied by the host and used by four paths: the save button, the add action of the font
     * dialog, the reset button, and a locked watermark tap.
     */
    private final Callbacks callbacks;

    /**
     * Each value text mirrors the seek bar below it and is rewritten on every progress change,
     * including programmatic ones.
     */
    private final TextView speedValueText, qualityValueText, colorsValueText;
    private final SeekBar speedSeekBar, qualitySeekBar, colorsSeekBar;
    private final ImageView previewImage;
    private final CheckBox textCheckbox, shadowCheckbox, noWatermarkCheckbox;
    private final View saveButton, textSizeRow, textStyleRow, textColorRow;
    private final TextView resetButton, positionButton, styleButton;
    private final View colorButton, colorPickerButton, fontButton;
    private final EditText textInput;
    private FontSelectDialog fontDialog;
    private final View textDivider;
    private final SeekBar sizeSeekBar;
    private final TextView sizeValueText;
    /**
     * Raw lists built once in the constructor and cast to their option types wherever they are
     * read; their order is the order of the dialog rows.
     */
    private final List positionOptions;
    private final List styleOptions;

    /**
     * Each RangeProgress keeps state. setFraction or setProgressOffset writes it, and the current*
     * and *ToProgress helpers read it back, so a current* call reflects whatever progress was last
     * fed into that range.
     */
    private final RangeProgress speedRange = new RangeProgress(50, 200);
    private final RangeProgress qualityRange = new RangeProgress(10, 100);
    private final RangeProgress colorsRange = new RangeProgress(0, 100);
    private final RangeProgress sizeRange = new RangeProgress(800, 51200);
    /**
     * Limited to one fraction digit in the constructor and used only by currentSpeed for rounding.
     */
    private final NumberFormat decimalFormat = NumberFormat.getInstance();

    /**
     * Runs one task at a time in submission order, so preparePreview and encodeFrames never work
     * on the preview files at the same moment.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Written on the executor thread and read on the main thread by updatePreview and
     * refreshPreview, hence volatile.
     */
    private volatile File previewFile;
    private volatile boolean previewReady;
    /**
     * Holds the row tapped in the open position or style dialog until OK copies it into the
     * options.
     */
    private TextPositionOption pendingPositionOption;
    private TextStyleOption pendingStyleOption;


    /**
     * onFontSelected applies the font and then closes the dialog and drops the reference, so the
     * next font button tap builds a new dialog.
     */
    private final FontSelectDialog.Listener fontListener = new FontSelectDialog.Listener() {

        @Override
        public void onAdd() {
            callbacks.onAddFont();
        }

        @Override
        public void onFontSelected(Typeface typeface) {
            applyTypeface(typeface);
            if (null != fontDialog) {
                fontDialog.dismiss();
                fontDialog = null;
            }
        }
    };

    /**
     * The seek bar listener is attached before the progress values are set, so each setProgress
     * call triggers onProgressChanged with fromUser false. That fills the value texts without
     * writing back to options. The checkbox listeners are attached only after setChecked, so
     * seeding the checkboxes writes nothing.
     */
    GifSettingsPage(PanelListener listener, View container,
                    PageFactory pageFactory, Callbacks callbacks, InsetsDispatcher insetsDispatcher) {
        super(container, pageFactory, listener, insetsDispatcher);
        this.callbacks = callbacks;
        decimalFormat.setMaximumFractionDigits(1);
        positionOptions = TextPositionOption.createAll(pageFactory.getActivity());
        styleOptions = TextStyleOption.createAll(pageFactory.getActivity());
        saveButton = findChildView(ViewIds.save_button);
        speedValueText = (TextView) findChildView(ViewIds.scale_value);
        speedSeekBar = (SeekBar) findChildView(ViewIds.scale_seek_bar);
        qualityValueText = (TextView) findChildView(ViewIds.alpha_value);
        qualitySeekBar = (SeekBar) findChildView(ViewIds.alpha_seek_bar);
        colorsValueText = (TextView) findChildView(ViewIds.opacity_value);
        colorsSeekBar = (SeekBar) findChildView(ViewIds.opacity_seek_bar);
        previewImage = (ImageView) findChildView(ViewIds.preview_image);
        textCheckbox = (CheckBox) findChildView(ViewIds.flip_checkbox);
        shadowCheckbox = (CheckBox) findChildView(ViewIds.show_hints_checkbox);
        noWatermarkCheckbox = (CheckBox) findChildView(ViewIds.grid_checkbox);
        resetButton = (TextView) findChildView(ViewIds.reset_button);
        textSizeRow = findChildView(ViewIds.toggle_section_header);
        textStyleRow = findChildView(ViewIds.toggle_section_body);
        textInput = (EditText) findChildView(ViewIds.text_input);
        textColorRow = findChildView(ViewIds.toggle_section_footer);
        textDivider = findChildView(ViewIds.toggle_section);
        sizeValueText = (TextView) findChildView(ViewIds.size_value);
        sizeSeekBar = (SeekBar) findChildView(ViewIds.size_seek_bar);
        positionButton = (TextView) findChildView(ViewIds.size_button);
        styleButton = (TextView) findChildView(ViewIds.speed_button);
        colorButton = findChildView(ViewIds.color_button);
        colorPickerButton = findChildView(ViewIds.color_reset_button);
        fontButton = findChildView(ViewIds.font_button);
        // All buttons share one click listener that dispatches on view identity.
        saveButton.setOnClickListener(this.clickListener);
        positionButton.setOnClickListener(this.clickListener);
        styleButton.setOnClickListener(this.clickListener);
        colorButton.setOnClickListener(this.clickListener);
        colorPickerButton.setOnClickListener(this.clickListener);
        fontButton.setOnClickListener(this.clickListener);
        resetButton.setOnClickListener(this.clickListener);
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
        qualitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        colorsSeekBar.setOnSeekBarChangeListener(seekBarListener);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        setHintRes(AppStringIds.settings_hint);
        positionButton.setText(currentPositionOption().label);
        styleButton.setText(currentStyleOption().label);
        // Each max is set before its progress, because SeekBar clamps progress to the current max
        // and the default max is 100.
        speedSeekBar.setMax(this.speedRange.getRange());
        speedSeekBar.setProgress(speedToProgress(host.getOptions().getSpeed()));
        qualitySeekBar.setMax(this.qualityRange.getRange());
        qualitySeekBar.setProgress(qualityToProgress(host.getOptions().getQuality()));
        colorsSeekBar.setMax(this.colorsRange.getRange());
        colorsSeekBar.setProgress(colorRatioToProgress(host.getOptions().getColorRatio()));
        sizeSeekBar.setMax(sizeRange.getRange());
        sizeSeekBar.setProgress(sizeToProgress(host.getOptions().getTextSize()));
        // The text checkbox listener is attached only below, so panel visibility has to be set
        // directly here.
        setPanelsVisible(host.getOptions().isTextEnabled());
        textCheckbox.setChecked(host.getOptions().isTextEnabled());
        shadowCheckbox.setChecked(host.getOptions().hasTextShadow());
        // The watermark checkbox shows the inverse of hasWatermark.
        noWatermarkCheckbox.setChecked(!host.getOptions().hasWatermark());
        textCheckbox.setOnCheckedChangeListener(checkedListener);
        shadowCheckbox.setOnCheckedChangeListener(checkedListener);
        noWatermarkCheckbox.setOnCheckedChangeListener(checkedListener);
        // Without gifsicle there can be no preview, so its views are hidden and updatePreview
        // returns early.
        if (!AppController.instance.gifOptimizer.isAvailable()) {
            findChildView(ViewIds.preview_header).setVisibility(View.GONE);
            findChildView(ViewIds.preview_container).setVisibility(View.GONE);
            findChildView(ViewIds.preview_footer).setVisibility(View.GONE);
        }
        // The reset button and watermark checkbox are always hidden here, but
        // refreshWatermarkCheckbox still updates the checkbox state and label on every show.
        resetButton.setVisibility(View.GONE);
        noWatermarkCheckbox.setVisibility(View.GONE);
        // Pads the panel content for system bars and the display cutout through applyWindowInsets.
        insetsDispatcher.addListener(new WindowInsetsHandler(findChildView(ViewIds.panel_content), (v, insets) -> applyWindowInsets(v, insets)));
        host.getLoader().ensureDefaultFonts();
    }

    /**
     * Returns the fraction unchanged as a ratio from 0 to 1; the label shows it times 100.
     */
    private float currentColorRatio() {
        return 1f * colorsRange.getProgressFraction();
    }


    private float currentQuality() {
        return 1f * qualityRange.getProgressFraction();
    }

    /**
     * Speed is twice the seek bar fraction, rounded to one decimal through decimalFormat: a fraction
     * of 0.617 gives 1.234, shown and stored as 1.2. NumberFormat uses the default locale, and
     * parses the text back in it. If parsing fails, the unrounded value is returned.
     */
    private float currentSpeed() {
        final float value = 2f * speedRange.getProgressFraction();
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
     * Falls back to the third entry when no option matches the stored position, so positionOptions
     * needs at least three items. styleOptions follows the same rule below.
     */
    private TextPositionOption currentPositionOption() {
        final EditorOptions options = host.getOptions();
        for (TextPositionOption option : (List<TextPositionOption>) positionOptions) {
            if (option.value == options.getTextGravity()) {
                return option;
            }
        }
        return (TextPositionOption) positionOptions.get(2);
    }

    /**
     * Inverse of sizeToProgress: a fraction of 0.5 gives 256, and the value is truncated, so
     * 0.4999 gives 255.
     */
    private int currentSizeProgress() {
        return (int) (512 * sizeRange.getProgressFraction());
    }

    /**
     * Uses the same fallback to the third entry as currentPositionOption, so styleOptions needs at
     * least three items.
     */
    private TextStyleOption currentStyleOption() {
        final EditorOptions options = host.getOptions();
        for (TextStyleOption option : (List<TextStyleOption>) styleOptions) {
            if (option.value == options.getTextStyle()) {
                return option;
            }
        }
        return (TextStyleOption) styleOptions.get(2);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text input is copied to the title before onDone, so the host reads the new title
            // there; a null Editable leaves the title as it was.
            if (v.equals(saveButton)) {
                ActivityUtils.setResultOk(host.getActivity());
                hide();
                final Editable text = textInput.getText();
                if (null != text) {
                    host.getOptions().setTitle(text.toString());
                }
                callbacks.onDone();
            } else if (v.equals(positionButton)) {
                showPositionDialog();
            } else if (v.equals(styleButton)) {
                showStyleDialog();
            } else if (v.equals(colorButton) || v.equals(colorPickerButton)) {
                openColorPicker();
            } else if (v.equals(fontButton)) {
                // The returned dialog is kept so that onFontSelected can dismiss it.
                fontDialog = DialogFactory.createFontDialog(host, fontListener);
            } else if (v.equals(resetButton)) {
                callbacks.onRewardOrReset(false);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only colours and quality re-encode the preview, and only on release, not on every
            // progress step.
            if (seekBar.equals(colorsSeekBar) || seekBar.equals(qualitySeekBar)) {
                updatePreview();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each branch first feeds progress into its range, because the current* helper reads
            // the range state. Only user drags write to options; programmatic setProgress updates
            // just the label.
            if (seekBar.equals(speedSeekBar)) {
                speedRange.setProgressOffset(progress);
                final float speed = currentSpeed();
                speedValueText.setText(String.valueOf(speed));
                if (fromUser) {
                    host.getOptions().setSpeed(speed);
                }
            } else if (seekBar.equals(qualitySeekBar)) {
                qualityRange.setProgressOffset(progress);
                final float quality = currentQuality();
                // Shown as a whole percent by truncation: a quality of 0.756 displays as 75.
                qualityValueText.setText(String.valueOf((int) (quality * 100)));
                if (fromUser) {
                    host.getOptions().setQuality(quality);
                }
            } else if (seekBar.equals(colorsSeekBar)) {
                colorsRange.setProgressOffset(progress);
                final float colorRatio = currentColorRatio();
                colorsValueText.setText(String.valueOf((int) (colorRatio * 100)));
                if (fromUser) {
                    host.getOptions().setColorRatio(colorRatio);
                }
            } else if (seekBar.equals(sizeSeekBar)) {
                sizeRange.setProgressOffset(progress);
                // The label shows the same integer that is stored as the text size.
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
            // The four text rows follow this checkbox, in the same way the constructor sets them.
            if (buttonView.equals(textCheckbox)) {
                host.getOptions().setTextEnabled(isChecked);
                setPanelsVisible(isChecked);
            } else if (buttonView.equals(shadowCheckbox)) {
                host.getOptions().setTextShadow(isChecked);
            } else if (buttonView.equals(noWatermarkCheckbox)) {
                // Checking without Pro is undone and handed to the host. The
                // setChecked(false) call re-enters this listener with false, which sets the watermark
                // visible.
                if (isChecked && !AppController.instance.coinWallet.isPro()) {
                    buttonView.setChecked(false);
                    callbacks.onRewardOrReset(true);
                    return;
                }
                // The checkbox means "no watermark", so a checked box stores the watermark as
                // hidden.
                host.getOptions().setWatermarkVisible(!isChecked);
            }
        }
    };

    /**
     * Each ad outcome can change the coins and the watermark state, so the watermark label is
     * refreshed, but only while the panel is showing.
     */
    final RewardedAdCallback rewardListener = new RewardedAdCallback() {

        @Override
        public void onAdFailedToShow(AdError adError) {
            super.onAdFailedToShow(adError);
            if (isShowing()) {
                refreshWatermarkCheckbox();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (isShowing()) {
                refreshWatermarkCheckbox();
            }
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            if (isShowing()) {
                refreshWatermarkCheckbox();
            }
        }

        @Override
        public void onUserEarnedReward(RewardItem r) {
            super.onUserEarnedReward(r);
            if (isShowing()) {
                refreshWatermarkCheckbox();
            }
        }
    };

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * The id is ignored. The colour button shows the new colour at once, and the value may carry
     * alpha because the picker opens with its alpha slider on.
     */
    @Override
    public void onColorSelected(int id, int value) {
        colorButton.setBackgroundColor(value);
        // The picked colour value is stored through setTextColor, the same value
        // openColorPicker seeds the dialog with.
        host.getOptions().setTextColor(value);
    }

    @Override
    public void show() {
        // Options can change while the panel is hidden, so the watermark label and position text are
        // rebuilt on every show.
        super.show();
        refreshWatermarkCheckbox();
        refreshPositionText();
    }

    @Override
    public void onLoadFailed() {
    }

    /**
     * A newly added font is applied at once, as with a selection, but the font dialog is left open
     * and its reference kept.
     */
    @Override
    public void onFontAdded(FontOption font) {
        applyTypeface(font.getTypeface());
    }

    /**
     * The ratio maps directly onto the range, so 0.5 leaves colorsRange at its midpoint and
     * returns the matching progress. The range then holds this state until the next progress
     * change.
     */
    private int colorRatioToProgress(float colorRatio) {
        final float ratio = colorRatio / 1f;
        colorsRange.setFraction(ratio);
        return colorsRange.getProgress();
    }

    /**
     * Works the same way as colorRatioToProgress, on qualityRange.
     */
    private int qualityToProgress(float quality) {
        final float ratio = quality / 1f;
        qualityRange.setFraction(ratio);
        return qualityRange.getProgress();
    }

    /**
     * Inverse of currentSpeed: a speed of 1.0 sets the fraction to 0.5.
     */
    private int speedToProgress(float speed) {
        final float ratio = speed / 2f;
        speedRange.setFraction(ratio);
        return speedRange.getProgress();
    }

    /**
     * Text size is mapped over 0 to 512: a size of 256 sets the fraction to 0.5.
     */
    private int sizeToProgress(int size) {
        // Sizes above 512 give a fraction above 1; how RangeProgress handles that is left to that
        // class.
        final float ratio = (float) size / 512f;
        sizeRange.setFraction(ratio);
        return sizeRange.getProgress();
    }

    /**
     * Shows or hides the colour, divider, size and style rows together.
     */
    private void setPanelsVisible(final boolean visible) {
        if (visible) {
            textColorRow.setVisibility(View.VISIBLE);
            textDivider.setVisibility(View.VISIBLE);
            textSizeRow.setVisibility(View.VISIBLE);
            textStyleRow.setVisibility(View.VISIBLE);
        } else {
            textColorRow.setVisibility(View.GONE);
            textDivider.setVisibility(View.GONE);
            textSizeRow.setVisibility(View.GONE);
            textStyleRow.setVisibility(View.GONE);
        }
    }

    /**
     * A null file leaves the image untouched, and the view becomes visible only once a preview
     * file arrives.
     */
    private void showPreviewImage(File file) {
        if (null != file) {
            previewImage.setVisibility(View.VISIBLE);
            GifMediaHelper.displayGifPath(host.getActivity(), file.getPath(), previewImage, true);
        }
    }

    /**
     * The picker opens with the current text colour, the same value onColorSelected later stores.
     */
    private void openColorPicker() {
        final int textColor = host.getOptions().getTextColor();
        final BaseActivity activity = host.getActivity();
        ColorPickerDialog.newBuilder().setDialogTitle(AppStringIds.color_picker_title).setColor(textColor).setShowAlphaSlider(true).show(activity);
    }

    private void showPositionDialog() {
        final BaseActivity activity = host.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppStringIds.size_dialog_title);
        // Labels are built in list order, so the index the dialog reports maps straight back
        // through positionOptions.get.
        final String[] labels = new String[positionOptions.size()];
        // If no option matches the stored position, the first row is checked.
        int checked = 0;
        for (int i = 0; i < positionOptions.size(); i++) {
            final TextPositionOption option = (TextPositionOption) positionOptions.get(i);
            labels[i] = option.label;
            if (option.value == host.getOptions().getTextGravity()) {
                checked = i;
            }
        }
        // Cleared so that pressing OK without touching the list leaves the position unchanged.
        pendingPositionOption = null;
        builder.setSingleChoiceItems(labels, checked, this::onPositionSelected);
        builder.setPositiveButton(AppStringIds.ok, this::onPositionConfirmed);
        builder.setNegativeButton(AppStringIds.cancel, null);
        builder.create().show();
    }

    /**
     * Only records the tap; nothing is written until OK, and Cancel leaves the pending value
     * unused.
     */
    private void onPositionSelected(DialogInterface dialog, int which) {
        pendingPositionOption = (TextPositionOption) positionOptions.get(which);
    }

    /**
     * Updates the button label and the stored gravity together, and only when a row was tapped.
     */
    private void onPositionConfirmed(DialogInterface d, int which) {
        if (null != pendingPositionOption) {
            positionButton.setText(pendingPositionOption.label);
            host.getOptions().setTextGravity(pendingPositionOption.value);
        }
    }

    private void showStyleDialog() {
        final BaseActivity activity = host.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppStringIds.speed_dialog_title);
        // Mirrors showPositionDialog over styleOptions, including the first-row default when
        // nothing matches.
        final String[] labels = new String[styleOptions.size()];
        int checked = 0;
        for (int i = 0; i < styleOptions.size(); i++) {
            final TextStyleOption option = (TextStyleOption) styleOptions.get(i);
            labels[i] = option.label;
            if (option.value == host.getOptions().getTextStyle()) {
                checked = i;
            }
        }
        // Cleared so that pressing OK without touching the list leaves the style unchanged.
        pendingStyleOption = null;
        builder.setSingleChoiceItems(labels, checked, this::onStyleSelected);
        builder.setPositiveButton(AppStringIds.ok, this::onStyleConfirmed);
        builder.setNegativeButton(AppStringIds.cancel, null);
        builder.create().show();
    }

    private void onStyleSelected(DialogInterface dialog, int which) {
        pendingStyleOption = (TextStyleOption) styleOptions.get(which);
    }

    /**
     * Writes the style only when a row was tapped in this dialog.
     */
    private void onStyleConfirmed(DialogInterface d, int which) {
        if (null != pendingStyleOption) {
            styleButton.setText(pendingStyleOption.label);
            host.getOptions().setTextStyle(pendingStyleOption.value);
        }
    }

    /**
     * Runs on the main thread. It captures the options object now and encodes on the executor, and
     * does nothing until preparePreview has produced a frame.
     */
    private void refreshPreview() {
        // ui
        if (previewReady) {
            final EditorOptions options = host.getOptions();
            executor.execute(() -> {
                encodeFrames(options);
            });
        }
    }

    /**
     * Called from show so the label follows gravity changes made while the panel was hidden.
     */
    private void refreshPositionText() {
        positionButton.setText(currentPositionOption().label);
    }

    private void refreshWatermarkCheckbox() {
        // setChecked goes through checkedListener, so this can write setWatermarkVisible or trigger
        // the locked path.
        noWatermarkCheckbox.setChecked(!host.getOptions().hasWatermark());
        // The coin count is read fresh on each call, so after a reward the label shows, for
        // example, "label (3)".
        String text = host.getActivity().getString(AppStringIds.grid_checkbox_label);
        // The label carries the coins left in brackets.
        text += " (" + AppController.instance.coinWallet.getCoins() + ")";
        noWatermarkCheckbox.setText(text);
    }

    /**
     * On the first call, or after a failed preparation, the frame is built on the executor; once
     * previewFile exists, later calls go straight to encoding.
     */
    private void updatePreview() {
        if (!AppController.instance.gifOptimizer.isAvailable()) {
            return;
        }

        final Context context = host.getActivity().getApplicationContext();
        if (null == previewFile) {
            executor.execute(() -> {
                preparePreview(context);
            });
        } else {
            // have frame;
            refreshPreview();
        }
    }

    /**
     * The font goes both to the text input, so the user sees it, and to the options used for the
     * GIF.
     */
    private void applyTypeface(Typeface typeface) {
        if (null != textInput) {
            textInput.setTypeface(typeface);
        }
        final EditorOptions options = host.getOptions();
        options.setTypeface(typeface);
    }

    /**
     * Runs on the executor. It copies the host GIF to src.gif and extracts frame 0 into frame.gif
     * in a preview cache directory.
     */
    private void preparePreview(Context context) {
        if (null == previewFile) {
            final File cacheDirectory = FileIoUtil.getCacheDirectory(context, "preview_c_q");
            final File source = FileIoUtil.getCleanFile(cacheDirectory, "src.gif");
            // previewFile is set before extraction, so the main thread can see it non-null while
            // previewReady is still false; refreshPreview and encodeFrames check previewReady for
            // that reason.
            previewFile = FileIoUtil.getCleanFile(cacheDirectory, "frame.gif");
            final boolean copied = GifMediaHelper.copyGifToFile(context, host.getGifBean(), source);
            if (copied) {
                previewReady = AppController.instance.gifOptimizer.extractFrame(source, previewFile, 0);
            }
            // A failed copy or convert is tried again on the next updatePreview.
            if (!previewReady) {
                previewFile = null;
            }
        }
        // Posted whether or not preparation worked; refreshPreview does nothing when previewReady
        // is false.
        AppController.instance.post(() -> {
            refreshPreview();
        });
    }

    /**
     * Runs on the executor with the options captured on the main thread. Both flags are checked
     * again here because the task runs later than it was queued.
     */
    private void encodeFrames(EditorOptions options) {
        if (previewReady && null != previewFile) {
            // have frame;
            final File output = new File(previewFile.getParent(), "frame_cq.gif");
            final AppController instance = AppController.instance;
            final boolean done = instance.gifOptimizer.lossyCompress(previewFile, output, options);
            // A failed compression posts nothing, so the previous preview stays on screen.
            if (done) {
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

    /**
     * Left and right come from the system bars and cutout. Top is only the panel padding, and
     * bottom adds that padding to the inset: a bottom inset of 48 with padding 16 gives 64.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        final Insets types = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        final Resources resources = v.getResources();
        final int size = resources.getDimensionPixelSize(Dimens.panel_padding);
        v.setPadding(types.left, size, types.right, types.bottom + size);
        // Returning CONSUMED stops the insets from reaching the views inside this one.
        return WindowInsetsCompat.CONSUMED;
    }
}
