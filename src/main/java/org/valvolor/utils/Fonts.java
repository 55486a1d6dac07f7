/*
 * Applies typefaces loaded from the app's assets/fonts folder to text views. The array and id
 * overloads all funnel into apply(Context, View, String), which loads the font and sets it with
 * normal style; createTypeFace only loads, and the Manrope setters hard-code one file each.
 */
package org.valvolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Fonts {

    public static void apply(final Context context, final View[] views, final String customFont) {
        for (View v : views) {
            apply(context, v, customFont);
        }
    }

    public static void apply(final Activity activity, final int[] ids, final String customFont) {
        for (int id : ids) {
            apply(activity, id, customFont);
        }
    }

    public static void apply(final Activity activity, final int id, final String customFont) {
        // findViewById may return null for an unknown id; null fails the instanceof checks below,
        // so nothing happens.
        View view = activity.findViewById(id);
        apply(activity, view, customFont);
    }

    // INFO: customFont is relative to the assets directory with subpath 'fonts/'
    public static void apply(final Context context, final View v, final String customFont) {
        // Views that are neither a TextView nor a Button are skipped silently rather than
        // rejected.
        if (!(v instanceof TextView) && !(v instanceof Button)) {
            return;
        }

        final AssetManager assets = context.getAssets();
        // Loads a new Typeface from the assets on every call; through the views overload, five
        // views load the same file five times.
        final Typeface typeFace = Typeface.createFromAsset(assets, "fonts/" + customFont);
        final int style = Typeface.NORMAL;
        // Button is a TextView subclass, so the cast covers both
        ((TextView)v).setTypeface(typeFace, style);
    }

    /**
     * Same fonts/ prefix as apply, so callers pass only the file name, such as "manrope-bold.otf".
     */
    public static Typeface createTypeFace(final Context context, final String font) {
        final AssetManager assets = context.getAssets();
        return Typeface.createFromAsset(assets, "fonts/" + font);
    }
    
    /**
     * Style 0 is Typeface.NORMAL; these five setters differ only in the file name and take a
     * TextView directly, so they need no type check.
     */
    public static void setFontManropeMedium(Context context, TextView textView) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets,"fonts/manrope-medium.otf");
        textView.setTypeface(typeface, 0);
    }

    public static void setFontManropeSemiBold(Context context, TextView textView) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets,"fonts/manrope-semibold.otf");
        textView.setTypeface(typeface, 0);
    }

    public static void setFontManropeBold(Context context, TextView textView) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets,"fonts/manrope-bold.otf");
        textView.setTypeface(typeface, 0);
    }

    public static void setFontManropeExtraBold(Context context, TextView textView) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets,"fonts/manrope-extrabold.otf");
        textView.setTypeface(typeface, 0);
    }

    public static void setFontManropeRegular(Context context, TextView textView) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets,"fonts/manrope-regular.otf");
        textView.setTypeface(typeface, 0);
    }
}
