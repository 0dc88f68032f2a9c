package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads fonts from assets/fonts once and keeps them, since every list row asks for its font.
 */
public class TypeFaceProvider {

    private static final Hashtable<String, Typeface> fonts = new Hashtable<>();

    /* assets/fonts/<name>.otf */
    public static Typeface getTypeFace(Context context, String name) {
        return load(context, "fonts/" + name + ".otf");
    }

    /* assets/fonts/<name>.ttf */
    public static Typeface getTypeFaceTtf(Context context, String name) {
        return load(context, "fonts/" + name + ".ttf");
    }

    private static Typeface load(Context context, String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            fonts.put(path, typeface);
        }
        return typeface;
    }
}
