/*
 * Builds the position choices from two parallel resource arrays, pairing each label with the
 * gravity value at the same index.
 */
package presets;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import app.R;

/**
 * Where the text goes on the GIF: its gravity, with the label the user picks it by.
 */
public class TextPositionOption {

    public final String label;
    public final int value;

    public TextPositionOption(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public static List<TextPositionOption> createAll(Context context) {
        Resources resources = context.getResources();
        String[] labels = resources.getStringArray(R.array.text_position_labels);
        int[] values = resources.getIntArray(R.array.text_position_values);
        List<TextPositionOption> options = new ArrayList<>();
        // The loop follows the labels, so the values array must be at least as long: extra values
        // are ignored, and a shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < labels.length; i++) options.add(new TextPositionOption(labels[i], values[i]));
        return options;
    }
}
