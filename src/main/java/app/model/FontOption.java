/*
 * Immutable pairing of a Typeface with a name: both are set once in the constructor and only read
 * afterwards.
 */
package app.model;

import android.graphics.Typeface;

public class FontOption {

    private final Typeface typeface;
    private final String name;

    public FontOption(Typeface typeface, String name) {
        this.typeface = typeface;
        this.name = name;
    }


    public Typeface getTypeface() {
        return typeface;
    }


    public String getName() {
        return name;
    }

}
