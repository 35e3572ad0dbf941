/*
 * Stacks two drawables into a new LayerDrawable, drawing d2 over d1 within the same bounds, and
 * returns it for use as one drawable.
 */
package de.melsatro.rateyourday.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class DrawableUtil {
    public static Drawable merge(Drawable d1, Drawable d2) {
        Drawable[] layers = new Drawable[2];
        layers[0] = d1;
        layers[1] = d2;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }
}
