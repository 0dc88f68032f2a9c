/*
 * Shows SettingsFragment in the activity's content area and picks a dark or light settings theme
 * from the dark-mode preference. Pressing back opens MainActivity anew and finishes this activity.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.ui.fragments.SettingsFragment;

public class SettingsActivity extends AppCompatActivity{

    SharedPreferences preferences;

    static{
        // Runs once when the class loads and turns on vector drawables from resources for the
        // whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isInNightMode = preferences.getBoolean("key_darkmode",false);
        // The theme is set before the window and the fragment's views are made from it
        if(isInNightMode)
            setTheme(R.style.SettingsDarkStyle);
        else
            setTheme(R.style.SettingsLightStyle);
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new SettingsFragment()).commit();
    }

    @Override
    public void onBackPressed(){
        // Back starts a new MainActivity and closes this one, instead of simply returning to
        // whatever opened settings.
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }
}
