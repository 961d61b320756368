/*
 * Builds the style choices from two parallel resource arrays, pairing each label with the style
 * value at the same index.
 */
package presets;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import app.R;

/**
 * The text's style (a Typeface style), with the label the user picks it by.
 */
public class TextStyleOption {

    public final String label;
    public final int value;

    public TextStyleOption(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public static List<TextStyleOption> createAll(Context context) {
        Resources resources = context.getResources();
        String[] labels = resources.getStringArray(R.array.text_style_labels);
        int[] values = resources.getIntArray(R.array.text_style_values);
        List<TextStyleOption> options = new ArrayList<>();
        // The loop follows the labels, so a shorter values array throws
        // ArrayIndexOutOfBoundsException and extra values are ignored.
        for (int i = 0; i < labels.length; i++) options.add(new TextStyleOption(labels[i], values[i]));
        return options;
    }
}
