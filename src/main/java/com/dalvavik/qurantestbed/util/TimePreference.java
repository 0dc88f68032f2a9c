package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.dalvavik.qurantestbed.R;

import java.util.Calendar;
import java.util.Date;

/**
 * This TimePreference class has been written to help us out with the saving up of the "reminder" time
 * to be used subsequently within our Notification
 */
public class TimePreference extends DialogPreference {

    /**
     * Defaults to 15:00 until a persisted or default value is loaded.
     */
    private int lastHour = 15;
    private int lastMinute = 0;
    private TimePicker picker = null;

    private Context mContext;

    /**
     * Constructor setup
     * @param ctxt Context
     * @param attrs Set the attributes needed
     */
    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        mContext = ctxt;

        // set the buttonText
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    /**
     * Expects "H:M" text; a value without a colon throws when the minute is read.
     */
    public static int getHour(String time) {
        String[] pieces=time.split(":");

        return(Integer.parseInt(pieces[0]));
    }

    public static int getMinute(String time) {
        String[] pieces=time.split(":");

        return(Integer.parseInt(pieces[1]));
    }

    /**
     * The framework calls this method to create the dialog's view. Return a TimePicker object.
     * @return
     */
    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        return(picker);
    }

    /**
     * The framework calls this method to bind data or state to the dialog view we created with onCreateDialogView(). Set the "time value" in our timepicker.
     * @param view
     */
    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);

        setTitle(MultiText.getString(getContext(), R.string.time_title));

        picker.setCurrentHour(lastHour);
        picker.setCurrentMinute(lastMinute);
    }

    /**
     * After being displayed to the user, the framework calls this method so I can update our persisted value with the new values.
     * @param positiveResult true when the positive button was pressed
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);
        if (positiveResult) {

            lastHour = picker.getCurrentHour();
            lastMinute = picker.getCurrentMinute();

            // Minutes are not padded, so 9:05 is saved as "9:5", which still parses back.
            String time = String.valueOf(lastHour) + ":" + String.valueOf(lastMinute);

            // Built on today's date, so the saved millisecond value may already be in the past.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
            calendar.clear(Calendar.SECOND);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            long d = calendar.getTimeInMillis();
            // Saved under a separate key as a timestamp, alongside the "H:M" string persisted
            // below.
            preferences.edit().putLong("key_time2", d).apply();

            // The string is persisted only if the change listener accepts it; the timestamp above
            // is already saved either way.
            if (callChangeListener(time)) {
                persistString(time);
            }
        }

        // Refreshes the shown summary from lastHour and lastMinute.
        setSummary(getSummary());
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        return typedArray.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        String time = null;

        if (restoreValue) {

            if (defaultValue == null) {
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            // Without a restore this needs a non-null default, or toString throws.
            time = defaultValue.toString();
        }

        lastHour = getHour(time);
        lastMinute = getMinute(time);

        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {

        Calendar cal = Calendar.getInstance();
        // Passes the field constants, not their values, as year, month and day; only hour and
        // minute are used by the format.
        cal.set(cal.YEAR, cal.MONTH, cal.DATE, lastHour, lastMinute);

        return DateFormat.getTimeFormat(getContext()).format(new Date(cal.getTimeInMillis()));
    }
}
