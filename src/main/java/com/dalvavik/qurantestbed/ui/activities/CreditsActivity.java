/*
 * Shows the credits screen, with a title in the language chosen in the default shared preferences
 * and an English HTML credits body in a WebView, both coloured for light or dark mode. The
 * dark-mode flag drives both the native views' colours and the CSS colours wrapped around the
 * HTML, so the two must stay in step.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;

public class CreditsActivity extends AppCompatActivity {

    // Activity lifecycle methods

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        ScrollView scrollView = (ScrollView) findViewById(R.id.creditsSV);
        TextView creditsTV = (TextView) findViewById(R.id.creditsTV);
        WebView creditsWV = (WebView) findViewById(R.id.creditsWV);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences fall back to "BM" and light mode; any language other than "BM",
        // compared ignoring case, gets the English title.
        String selectedLang = sharedPreferences.getString("key_language","BM");
        boolean darkMode = sharedPreferences.getBoolean("key_darkmode", false);

        String backgroundColor = "";
        String textColor = "";

        if (selectedLang.equalsIgnoreCase("BM")) {
            creditsTV.setText(getString(R.string.credits_title_bm));
        } else {
            creditsTV.setText(getString(R.string.credits_title_en));
        }

        if (darkMode) {
            creditsTV.setTextColor(ContextCompat.getColor(CreditsActivity.this, R.color.white));
            applyBlackTextShadow(CreditsActivity.this, creditsTV);
            scrollView.setBackgroundResource(R.color.almostBlack);
            creditsWV.setBackgroundResource(R.color.almostBlack);

            // These CSS colours are written into the page's body style because the WebView renders
            // its own content and does not pick up the view's background or text colour.
            backgroundColor = "#3f3f40";
            textColor = "#fff";
        } else {
            creditsTV.setTextColor(ContextCompat.getColor(CreditsActivity.this, R.color.black));
            scrollView.setBackgroundResource(R.color.almostWhite);
            creditsWV.setBackgroundResource(R.color.almostWhite);

            backgroundColor = "#e7e7e7";
            textColor = "#000";
        }

        String creditsOri_EN = getString(R.string.credits_en);
        // The credits string is placed inside a full HTML page whose inline style applies the
        // chosen colours; the charset in the MIME type matches the UTF-8 encoding argument.
        String creditsMod_EN = "<html><head><style type=\"text/css\">body{color: "+ textColor +"; background-color:" + backgroundColor + ";}</style></head><body>" + creditsOri_EN + "</body></html>";
        String mimeType = "text/html; charset=utf-8";
        String encoding = "UTF-8";
        // With a base URL the data is not parsed as a URL, so the '#' of the colours does not cut
        // the page short.
        creditsWV.loadDataWithBaseURL(null, creditsMod_EN, mimeType, encoding, null);

    }


    /**
     * Gives each TextView a black shadow with radius 1.3, offset 1.2 px right and down; it is
     * called only in dark mode, to set off the white title.
     */
    protected void applyBlackTextShadow(Context context, TextView... textView) {
        int numOfTextView = textView.length;
        if (numOfTextView > 0) {
            for (int i = 0; i < numOfTextView; i++) {
                textView[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(context, R.color.black));
            }
        }
    }
}
