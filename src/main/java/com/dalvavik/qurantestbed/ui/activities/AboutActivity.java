/*
 * Shows the about screen: a title and a justified-text detail body, both filled from string
 * resources through MultiText and then resized relative to the screen. onCreate reads the
 * bigger_text dimension as a plain float. It hands that number to the changeTextSize overload that
 * matches each view's type, which turns it into a pixel size taken as a percentage of the device
 * width.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.util.MultiText;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView titleTV = (TextView) findViewById(R.id.aboutTitleTV);
        DocumentView aboutDetailDV = (DocumentView) findViewById(R.id.aboutDetailDV);

        String title = MultiText.getString(AboutActivity.this, R.string.about_title);
        String detail = MultiText.getString(AboutActivity.this, R.string.about_detail);
        titleTV.setText(title);
        aboutDetailDV.setText(detail);

        // The dimension is read as a raw float, not converted to pixels, so its number is used
        // directly as the percentage passed to changeTextSize.
        TypedValue biggerSize = new TypedValue();
        getResources().getValue(R.dimen.bigger_text, biggerSize, true);
        float larger = biggerSize.getFloat();

        TypedValue normalSize = new TypedValue();
        getResources().getValue(R.dimen.ui_normal_text, normalSize, true);
        float normal = normalSize.getFloat();

        double factor = (double) larger;

        changeTextSize(this, factor, titleTV);
        changeTextSize(this, factor, aboutDetailDV);
    }

    /**
     * Sets every given TextView to percent of the portrait screen width, in pixels, so text scales
     * with the screen; a percent above 10 leaves the views unchanged. For example, percent 5 on a
     * 1080-pixel-wide screen gives 0.05 × 1080 = 54 px.
     */
    protected void changeTextSize(Context context, double percent, TextView... textView) {
        if (percent <= 10) {
            int numOfTextView = textView.length;

            int deviceWidth;
            // In portrait the width is the short edge; otherwise the height is used, so the size
            // comes from the same screen edge in both orientations.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            }

            double sizeDeci = percent/100;
            double size = sizeDeci * deviceWidth;

            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" + deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" + size);

            for (int i=0; i<numOfTextView; i++) {
                textView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size); //note: complex unit must be in pixel
            }
        }
    }

    /**
     * Same calculation for DocumentView, but it accepts a percent up to 100 and sets the size
     * through the view's layout params instead of on the view itself.
     */
    protected void changeTextSize(Context context, double percent, DocumentView... textView) {
        if (percent <= 100) {
            int numOfTextView = textView.length;

            int deviceWidth;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            }

            double sizeDeci = percent/100;
            double size = sizeDeci * deviceWidth;

            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" + deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" + size);

            for (int i=0; i<numOfTextView; i++) {
                textView[i].getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size); //note: complex unit must be in pixel
            }
        }
    }


}
