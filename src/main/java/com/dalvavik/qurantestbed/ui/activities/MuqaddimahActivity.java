/*
 * Shows the introduction text for one surah in a WebView, coloured to match the dark-mode
 * preference. onCreate reads the surah number from the launching intent and asks MultiText for the
 * text stored under a name built from that number. It then picks a dark or light layout, binds the
 * views and sets the toolbar title. Finally it wraps the text in a small HTML page with matching
 * text and background colours and loads it. Pressing back clears the held view references and
 * finishes the activity.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.TransitionInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.VersionCheck;

public class MuqaddimahActivity extends AppCompatActivity {


    private AppBarLayout muqaddimahABLl;
    LinearLayout muqaddimahLL;

    WebView dialogWV;
    View nullView;

    int surahNo;

    boolean isInNightMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isInNightMode = preferences.getBoolean("key_darkmode",false);

        Bundle data = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null when there are
        // none; a missing "SURAH" key reads as 0.
        surahNo = data.getInt("SURAH");
        // Builds the resource name from the surah number, e.g. surah 2 gives "mukadimah2_".
        String introNamePrefix = "mukadimah" + surahNo + "_" ;

        String mukadimah = MultiText.getStringResourceByName(this,introNamePrefix,true);

        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        if(isInNightMode)
            setContentView(R.layout.activity_muqaddimah_dark);
        else
            setContentView(R.layout.activity_muqaddimah_light);

               // Excluding the status bar and the app bar from the fade keeps them fixed while the
               // content fades in and out.
               if ( VersionCheck.isLollipopOrAbove() ) {
                   Fade fade = new Fade();
                   fade.excludeTarget(android.R.id.statusBarBackground, true);
                   fade.excludeTarget(R.id.muqaddimahABL, true);

                   getWindow().setEnterTransition(fade);
                   getWindow().setExitTransition(fade);
               }

        getIntent();



        dialogWV = (WebView) findViewById(R.id.dialogWV);
        muqaddimahABLl = (AppBarLayout) findViewById(R.id.muqaddimahABL);
        muqaddimahLL = (LinearLayout) findViewById(R.id.muqaddimahLL);

        Toolbar muqaddimahTB = (Toolbar) findViewById(R.id.muqaddimahTB);
        setSupportActionBar(muqaddimahTB);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(MultiText.getString(this, R.string.popupIntro));

        if (VersionCheck.isKitKatOrAbove()) {
            TransitionInflater transInflater = TransitionInflater.from(this);
            transInflater.inflateTransition(R.transition.shared_element_transition_1);

            VersionCheck.isLollipopOrAbove();
        }

        String txtColor;
        String bgColor;
        // The CSS colours follow the same preference as the layout, so the WebView body matches
        // the surrounding theme.
        if(isInNightMode){ //check for night mode
            bgColor = "#000";
            txtColor = "#fff";
        }
        else{
            bgColor = "#fff";
            txtColor = "#000";
        }

        String mimeType = "text/html";
        String encoding = "UTF-8";


        // With night mode off this produces a page whose body style is "color: #000;
        // background-color:#fff" around the fetched text.
        String customHtml = "<html><head><style type=\"text/css\">body{text-align: justify;"
                + "color: " + txtColor + "; background-color:" + bgColor + ";}"
                + "</style></head>"
                +   "<body>"
                +    mukadimah
                +   "</body></html>";

        // The text is inserted as HTML with no escaping, so markup in the resource is rendered
        // rather than shown literally.
        // With a base URL the data is not parsed as a URL, so the '#' of the colours and
        // non-ASCII text reach the page as they are.
        dialogWV.loadDataWithBaseURL(null, customHtml, mimeType, encoding, null);
    }

    @Override
    public void onBackPressed(){
        muqaddimahABLl = null;
        dialogWV = null;
        nullView = null;
        finish();
    }



}
