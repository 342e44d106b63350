/*
 * Returns a rounded-rectangle drawable with radius px on every corner, filled with a color int the
 * caller has already resolved, not a resource id.
 */
package com.syrinor.vpndoor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorUtils {

    public static Drawable curveColorFulButtons(int color, int px, Context ctx){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{px,px,px,px,px,px,px,px});
        drawable.setColor(color);
        return drawable;
    }

}
