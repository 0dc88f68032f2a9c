/*
 * Gives fragments runtime styling helpers like the adapter base: color by resource id, text size
 * and height as a percentage of the screen, visibility and text shadows. Percent values use the
 * display width in portrait and the display height in landscape. There are no fields, and each
 * helper changes only the views passed to it.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.dalvavik.qurantestbed.R;

/**
 * Adds no lifecycle overrides to Fragment; it only holds protected helpers.
 */
public class BaseFragment extends Fragment {
    //inject desired color at runtime
    protected void changeColor(Context context,int color,View... views){
        // A bad id makes either lookup throw Resources.NotFoundException, and a null entry throws
        // NullPointerException. Either is caught and logged, which ends the loop, so views after
        // the failing one keep their old colors.
        try {
            for (int i = 0, mLen = views.length; i < mLen; i++) {
                if (views[i] instanceof TextView) {
                    ((TextView) views[i]).setTextColor(ContextCompat.getColor(context, color));
                } else if (views[i] instanceof DocumentView) {
                    ((DocumentView) views[i]).getDocumentLayoutParams().setTextColor(ContextCompat.getColor(context, color));
                } else if (views[i] instanceof RelativeLayout) {
                    views[i].setBackgroundResource(color);
                } else if (views[i] instanceof LinearLayout) {
                    views[i].setBackgroundResource(color);
                } else if (views[i] instanceof ScrollView) {
                    views[i].setBackgroundResource(color);
                } else {
                    views[i].setBackgroundResource(color);
                }
            }
        }catch (NullPointerException |Resources.NotFoundException e){
            Log.d("EXCEPTION",e.getMessage());
        }
    }

    //hide Views at parameter
    protected void hideViews(View... views){
        // GONE removes each view from layout as well as hiding it.
        for(View view:views)
            view.setVisibility(View.GONE);
    }

    //show View at parameter
    protected void showViews(View... views){
        // Reverses hideViews by setting each view VISIBLE.
        for(View view:views)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as the adapter version: sizes above 10 are ignored, otherwise e.g. 3 on a
     * 720-pixel portrait width gives 21.6 raw pixels.
     */
    protected void changeTextSize(Context context,double size, TextView... views){
        if(size<=10) {
            int mLen = views.length;
            int deviceWidth = 0;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            }
            size = (size / 100) * deviceWidth;
            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" + deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" + size);
            for (int i = 0; i < mLen; i++) {
                views[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
            }
        }
    }

    //set desired minimum height to desired Views at runtime
    protected void changeMinimumHeight(Context ctx,double height, View... view){
        // Unlike the adapter version, this expects LinearLayout params, so each parent must be a
        // LinearLayout. The new params keep only the old width and set a fixed height, e.g. 10 on
        // 1080 gives 108 pixels.
        int mLen = view.length;
        int deviceWidth = 0;
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        }else{
            deviceWidth = ctx.getResources().getDisplayMetrics().heightPixels;
        }
        height = (height/100)* deviceWidth;
        Log.d("SIZE","BaseArrayAdapter height:"+height);
        for(int i=0;i<mLen;i++){
            LinearLayout.LayoutParams prevParams = (LinearLayout.LayoutParams) view[i].getLayoutParams();
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(prevParams.width, (int) height);
            view[i].setLayoutParams(lParams);
            view[i].invalidate();
        }
    }


    /**
     * Radius 1.3, offset 1.2 right and down, in black.
     */
    protected void applyBlackTextShadow(Context context,TextView... view){
        int mLen = view.length;
        if(mLen>0){
            for(int i=0;i<mLen;i++){
                view[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(context,R.color.black));
            }
        }
    }

    /**
     * Same shadow geometry with the semiWhite color resource.
     */
    protected void applyWhiteTextShadow(Context context,TextView... view){
        int mLen = view.length;
        if(mLen>0){
            for(int i=0;i<mLen;i++){
                view[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(context,R.color.semiWhite));
            }
        }
    }
}
