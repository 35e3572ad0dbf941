/*
 * Builds a Typeface from a font file in the app's assets; the constant holds one such asset path.
 */
package de.melsatro.rateyourday;

import android.content.Context;
import android.graphics.Typeface;

public class Font
{
    public static final String FONT_HELEVE_CURSIVE   = "fonts/helve_cursive.ttf";

    public static Typeface getFont(Context context, String font)
    {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
