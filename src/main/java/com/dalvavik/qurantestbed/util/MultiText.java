/*
 * Resolves localized resources by appending the lowercased language code from default
 * SharedPreferences ("key_language", default "BM") to a base resource name, and shows tooltips and
 * toasts according to other preference keys. All methods share one static SharedPreferences
 * instance, created lazily by whichever method runs first.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.v7.widget.TooltipCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavik.qurantestbed.R;

public class MultiText {

    private static SharedPreferences preferences;

    /**
     * The base name is the text of string resource pegan itself: if that text is "title_" and the
     * language is "EN", it looks up string "title_en". getIdentifier returns 0 when no such
     * resource exists, and getString(0) then throws Resources.NotFoundException.
     */
    public static String getString(Context context, int pegan) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String packageName = context.getPackageName();
        String bahasa = preferences.getString("key_language", "BM");
        String tempString = context.getString(pegan) + bahasa.toLowerCase();
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(tempString, "string", packageName);
        return context.getResources().getString(identifier);
    }

    /**
     * Builds the name the same way, but from the literal pegan, and resolves it as an array
     * resource: "surah_" with "BM" looks up array "surah_bm".
     */
    public static String[] getArray(Context context, String pegan) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String packageName = context.getPackageName();
        String bahasa = preferences.getString("key_language", "BM");
        String tempString = pegan + bahasa.toLowerCase();
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(tempString, "array", packageName);
        return context.getResources().getStringArray(identifier);
    }

    public static String getStringResourceByName(Context context, String aString, boolean addLang) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String packageName = context.getPackageName();
        String resourceLang;

        // With addLang false, aString is used as the exact resource name.
        if (addLang) {
            resourceLang = aString + preferences.getString("key_language", "BM").toLowerCase();
        }
        else {
            resourceLang = aString;
        }
        int resourceId = context.getResources().getIdentifier(resourceLang, "string", packageName);
        return context.getString(resourceId);
    }

    public static void showTooltip(Context context, View view, int pegan) {
        String tipText = MultiText.getString(context, pegan); //getString not showTooltip String
        showTooltip(context, view, tipText);
    }

    public static void showTooltip(Context context, View view, String s) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // The tooltip is set only when "key_tips" is on; otherwise any tooltip already on the view
        // is left in place.
        boolean tips = preferences.getBoolean("key_tips", false);
        if (tips) {
            TooltipCompat.setTooltipText(view, s);
        }
    }

    public static void showToast(Context context, int pegan) {
        String mesej = MultiText.getString(context, pegan);
        showToast(context, mesej);
    }

    public static void showToast(Context context, String mesej) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Both branches tint the toast background colorPrimary and colour the message white, so
        // "key_darkmode" does not change the result.
        boolean isDarkMode = preferences.getBoolean("key_darkmode", false);
        Toast toast = Toast.makeText(context, mesej, Toast.LENGTH_SHORT);
        View view = toast.getView();
        TextView msgTextView = view.findViewById(android.R.id.message);

        if (isDarkMode) {
            view.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            msgTextView.setTextColor(context.getResources().getColor(R.color.white));
        }
        else {
            view.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            msgTextView.setTextColor(context.getResources().getColor(R.color.white));
        }
        toast.show();
    }
}
