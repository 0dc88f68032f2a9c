/*
 * Builds the settings screen from R.xml.preferences, sets each shown title and summary from text
 * fetched through MultiText, and wires clicks that open the about screen or an email chooser.
 * onCreate looks up each preference by its KEY_ constant, labels it and installs listeners. The
 * tab and recent lists show their current choice as the summary by turning the stored string value
 * into an entry index. While resumed, the fragment listens to the shared preferences and, when the
 * language key changes, relabels the same preferences in place without being recreated.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.ui.activities.AboutActivity;
import com.dalvavik.qurantestbed.ui.activities.CreditsActivity;
import com.dalvavik.qurantestbed.ui.activities.DevTestActivity;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.TimePreference;

/**
 * Acts as its own SharedPreferences listener; the registration in onResume and the removal in
 * onPause must stay paired so the listener is only active while the screen is resumed.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Chooser title for the feedback email. It is a field rather than a local so the click
     * listener reads it at click time and picks up the value refreshed in
     * onSharedPreferenceChanged.
     */
    String emailMessage;
    /**
     * Each KEY_ constant must match a key in R.xml.preferences, because findPreference returns
     * null for an unknown key and the casts and calls below would then fail.
     */
    public static final String KEY_LANGUAGE = "key_language";
    public static final String KEY_DARKMODE = "key_darkmode";
    public static final String KEY_NOTI = "key_noti";
    public static final String KEY_TIME = "key_time";
    public static final String KEY_ABOUT = "key_about";
    public static final String KEY_CREDITS = "key_credits";
    public static final String KEY_FEEDBACK = "key_feedback";
    public static final String KEY_RECENT = "key_recent";
    public static final String KEY_TAB = "key_tab";
    public static final String KEY_SCREENON = "key_screenon";
    public static final String KEY_TOOLTIPS = "key_tips";

    public static final String KEY_TEST = "key_testmode";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since the lookups below only find preferences
        // that this inflation added.
        addPreferencesFromResource(R.xml.preferences);

        final ListPreference language = (ListPreference) findPreference(KEY_LANGUAGE);
        final ListPreference tab = (ListPreference) findPreference(KEY_TAB);
        final ListPreference recent = (ListPreference) findPreference(KEY_RECENT);
        final CheckBoxPreference darkMode = (CheckBoxPreference) findPreference(KEY_DARKMODE);
        final CheckBoxPreference noti = (CheckBoxPreference) findPreference(KEY_NOTI);
        final CheckBoxPreference screenOn = (CheckBoxPreference) findPreference(KEY_SCREENON);
        final CheckBoxPreference tooltips = (CheckBoxPreference) findPreference(KEY_TOOLTIPS);
        final Preference about = findPreference(KEY_ABOUT);
        final Preference testMode = findPreference(KEY_TEST);
        final Preference feedback = findPreference(KEY_FEEDBACK);
        Preference credits = findPreference(KEY_CREDITS);
        final TimePreference time = (TimePreference) findPreference(KEY_TIME);

        // Takes the test mode and credits entries off the visible screen so they are not shown.
        final PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        preferenceScreen.removePreference(testMode);
        preferenceScreen.removePreference(credits);

        // A CheckBoxPreference toggles itself before this listener runs, so isChecked already
        // holds the new state and the time picker is enabled exactly when notifications are on.
        // Returning false leaves the click unconsumed.
        noti.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                if (noti.isChecked())
                    time.setEnabled(true);
                else
                    time.setEnabled(false);
                return false;
            }
        });

        // Labels come from MultiText rather than the XML, so these same lookups are repeated in
        // onSharedPreferenceChanged when the language changes.
        final String languageTitle = MultiText.getString(getActivity(), R.string.language_title);
        final String languageSum = MultiText.getString(getActivity(), R.string.language_sum);
        final String modeTitle = MultiText.getString(getActivity(), R.string.mode_title);
        final String modeSum = MultiText.getString(getActivity(), R.string.mode_sum);
        final String tabSettingsTitle = MultiText.getString(getActivity(), R.string.tab_settings_title);
        final String screenOnTitle = MultiText.getString(getActivity(), R.string.screenon_title);
        final String screenOnSum = MultiText.getString(getActivity(), R.string.screenon_sum);
        final String tooltipsTitle = MultiText.getString(getActivity(), R.string.tooltips_title);
        final String tooltipsSum = MultiText.getString(getActivity(), R.string.tooltips_sum);
        final String tabRecentTitle = MultiText.getString(getActivity(), R.string.tab_recent_title);
        final String aboutTitle = MultiText.getString(getActivity(), R.string.about_title);
        final String aboutSum = MultiText.getString(getActivity(), R.string.about_sum);
        final String notiTitle = MultiText.getString(getActivity(), R.string.noti_title);
        final String notiSum = MultiText.getString(getActivity(), R.string.noti_sum);
        final String feedbackTitle = MultiText.getString(getActivity(), R.string.feedback_title);
        final String feedbackSum = MultiText.getString(getActivity(), R.string.feedback_sum);
        final String timeTitle = MultiText.getString(getActivity(), R.string.time_title);
        MultiText.getString(getActivity(), R.string.credits_title);
        emailMessage = MultiText.getString(getActivity(), R.string.sendMail);

        // Tab names are fetched as an array by the "app_tab_" prefix and replace the list's
        // entries, so every stored tab value must be a valid index into this array.
        final String[] tabList = MultiText.getArray(getActivity(), "app_tab_");

        language.setTitle(languageTitle);
        language.setSummary(languageSum);
        language.setDialogTitle(languageTitle);

        tab.setTitle(tabSettingsTitle);
        tab.setDialogTitle(tabSettingsTitle);
        tab.setEntries(tabList);
        // The stored tab value is a digit string used directly as an entry index; for example, a
        // value of "1" shows the second tab name. A non-numeric or out-of-range value throws here.
        tab.setSummary(tab.getEntries()[Integer.parseInt(tab.getValue())]);

        darkMode.setTitle(modeTitle);
        darkMode.setSummary(modeSum);

        recent.setTitle(tabRecentTitle);
        recent.setDialogTitle(tabRecentTitle);
        // Recent values are offset by three from their entry positions: a stored "5" gives index
        // 2, the third entry. A stored value below 3 would give a negative index.
        int index = Integer.parseInt(recent.getValue());
        recent.setSummary(recent.getEntries()[index-3]);

        about.setTitle(aboutTitle);
        about.setSummary(aboutSum);
        noti.setTitle(notiTitle);
        noti.setSummary(notiSum);

        screenOn.setTitle(screenOnTitle);
        screenOn.setSummary(screenOnSum);
        tooltips.setTitle(tooltipsTitle);
        tooltips.setSummary(tooltipsSum);

        feedback.setTitle(feedbackTitle);
        feedback.setSummary(feedbackSum);
        time.setTitle(timeTitle);

        //Custom fields onClick listeners
        tab.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // newValue is the value about to be saved, not yet the stored one, so the summary
                // is computed from it. Returning true lets the change be persisted.
                tab.setSummary(tab.getEntries()[Integer.parseInt(newValue.toString())]);
                return true;
            }
        });

        recent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Uses the same offset of three as onCreate; for example, choosing value "4" shows
                // entry 1.
                int index = Integer.parseInt(newValue.toString());
                recent.setSummary(recent.getEntries()[index-3]);

                return true;
            }
        });

        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return false;
            }
        });

        credits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(getActivity(), CreditsActivity.class));
                return false;
            }
        });

        testMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(getActivity(), DevTestActivity.class));
                return false;
            }
        });

        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference arg0)
            {
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
                // email. The recipient and subject travel as extras, and the chooser title is the
                // localized emailMessage.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@mail.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Smart Quran Feedback");
                startActivity(Intent.createChooser(emailIntent, emailMessage));
                return false;
            }
        });

        // The click listener only reacts to later clicks, so the time picker's starting state is
        // synced here from the saved checkbox value.
        time.setEnabled(noti.isChecked());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        //Refresh the localized titles and summaries when the language changes
        CheckBoxPreference notiPref = (CheckBoxPreference) findPreference(KEY_NOTI);
        CheckBoxPreference screenonPref = (CheckBoxPreference) findPreference(KEY_SCREENON);
        CheckBoxPreference darkPref = (CheckBoxPreference) findPreference(KEY_DARKMODE);
        CheckBoxPreference tooltipsPref = (CheckBoxPreference) findPreference(KEY_TOOLTIPS);
        TimePreference timePref = (TimePreference) findPreference(KEY_TIME);

        if (s.equals(KEY_LANGUAGE))
        {
            ListPreference listPref = (ListPreference) findPreference(s);
            ListPreference tabPref = (ListPreference) findPreference(KEY_TAB);
            ListPreference recentPref = (ListPreference) findPreference(KEY_RECENT);
            Preference aboutPref = findPreference(KEY_ABOUT);
            Preference feedbackPref = findPreference(KEY_FEEDBACK);
            findPreference(KEY_CREDITS);

            // Fetches each string again and reapplies it to the same preferences onCreate
            // labelled, also updating emailMessage for the next feedback click.
            final String languageTitle = MultiText.getString(getActivity(), R.string.language_title);
            final String languageSum = MultiText.getString(getActivity(), R.string.language_sum);
            final String modeTitle = MultiText.getString(getActivity(), R.string.mode_title);
            final String modeSum = MultiText.getString(getActivity(), R.string.mode_sum);
            final String tabSettingsTitle = MultiText.getString(getActivity(), R.string.tab_settings_title);
            final String screenOnTitle = MultiText.getString(getActivity(), R.string.screenon_title);
            final String screenOnSum = MultiText.getString(getActivity(), R.string.screenon_sum);
            final String tooltipsTitle = MultiText.getString(getActivity(), R.string.tooltips_title);
            final String tooltipsSum = MultiText.getString(getActivity(), R.string.tooltips_sum);
            final String tabRecentTitle = MultiText.getString(getActivity(), R.string.tab_recent_title);
            final String aboutTitle = MultiText.getString(getActivity(), R.string.about_title);
            final String aboutSum = MultiText.getString(getActivity(), R.string.about_sum);
            final String notiTitle = MultiText.getString(getActivity(), R.string.noti_title);
            final String notiSum = MultiText.getString(getActivity(), R.string.noti_sum);
            final String feedbackTitle = MultiText.getString(getActivity(), R.string.feedback_title);
            final String feedbackSum = MultiText.getString(getActivity(), R.string.feedback_sum);
            final String timeTitle = MultiText.getString(getActivity(), R.string.time_title);
            MultiText.getString(getActivity(), R.string.credits_title);
            emailMessage = MultiText.getString(getActivity(), R.string.sendMail);

            final String[] tabList = MultiText.getArray(getActivity(), "app_tab_");

            listPref.setTitle(languageTitle);
            listPref.setSummary(languageSum);
            listPref.setDialogTitle(languageTitle);


            darkPref.setTitle(modeTitle);
            darkPref.setSummary(modeSum);

            tabPref.setTitle(tabSettingsTitle);
            tabPref.setDialogTitle(tabSettingsTitle);
            // The tab entries are replaced before the summary is read, so the summary indexes the
            // freshly fetched names.
            tabPref.setEntries(tabList);
            tabPref.setSummary(tabPref.getEntries()[Integer.parseInt(tabPref.getValue())]);

            aboutPref.setTitle(aboutTitle);
            aboutPref.setSummary(aboutSum);

            recentPref.setTitle(tabRecentTitle);
            recentPref.setDialogTitle(tabRecentTitle);

            notiPref.setTitle(notiTitle);
            notiPref.setSummary(notiSum);

            screenonPref.setTitle(screenOnTitle);
            screenonPref.setSummary(screenOnSum);
            tooltipsPref.setTitle(tooltipsTitle);
            tooltipsPref.setSummary(tooltipsSum);

            feedbackPref.setTitle(feedbackTitle);
            feedbackPref.setSummary(feedbackSum);
            timePref.setTitle(timeTitle);
        }

    }

    @Override
    public void onResume()
    {
        // The listener is only registered while the fragment is resumed and is removed in onPause,
        // so a language change made while the screen is paused does not relabel it.
        super.onResume();
        //Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        //Unregister the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
