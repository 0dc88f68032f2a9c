/*
 * Base RecyclerView adapter whose own adapter methods are empty stubs; subclasses supply holders,
 * binding and the item count, and call the protected helpers to style and size their views. Almost
 * every sizing helper uses the same rule. It takes a percentage, multiplies it by the screen width
 * in portrait or the screen height otherwise, and truncates the result to pixels. It then applies
 * that value to every view in a varargs array. An empty array does nothing. The layout helpers
 * cast each view's current LayoutParams to one specific parent type, so every view passed in must
 * sit in that kind of parent. The rest of the class covers visibility, text shadows and a bitmap
 * drop shadow.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.dalvavik.qurantestbed.R;

public class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {


    /**
     * Returns null, so a subclass must override this before the adapter is attached to a
     * RecyclerView.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }


    @Override
    public int getItemCount() {
        // Reports zero items until a subclass overrides it.
        return 0;
    }

    /**
     * color is a resource id: text views resolve it to a color value, while every other view gets
     * it as a background resource.
     */
    protected void changeColor(Context context, int color, View... views) {
        for (int i = 0, n = views.length; i < n; i++) {
            // TextView is tested first, so any TextView subclass takes the text-color path. The
            // RelativeLayout, LinearLayout, ScrollView and fallback branches all do the same
            // thing.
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

    }

    /**
     * Sets text size as a percentage of the reference screen dimension, and only when size is at
     * most 10; larger values leave the views unchanged.
     */
    protected void changeTextSize(Context context, double size, TextView... views) {
        if (size <= 10) {
            int deviceWidth;
            int length = views.length;
            // The reference is widthPixels in portrait and heightPixels in landscape or an
            // undefined orientation.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            }

            // Example: 1080 px reference and size 5 gives 1080 × 0.05 = 54.0 px.
            double widthValue = deviceWidth * (size / 100) ;
            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" + deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" + widthValue);

            for (int i = 0; i < length; i++) {
                // The value is raw pixels and is not scaled by font density.
                views[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) widthValue);
            }
        }
    }

    /**
     * Sets an exact layout height, not a minimum, equal to size percent of the reference
     * dimension. Views must have RelativeLayout parents. The new params keep only the old width,
     * so margins and relative rules are dropped.
     */
    protected void changeMinimumHeight(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        // The cast truncates: 2.5% of 1080 = 27.0 → 27, and 2.55% gives 27.54 → 27.
        int height = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            RelativeLayout.LayoutParams originalParams = (RelativeLayout.LayoutParams) views[i].getLayoutParams();
            views[i].setLayoutParams(new RelativeLayout.LayoutParams(originalParams.width, height));
            views[i].invalidate();
        }
    }

    /**
     * Same height rule for children of a LinearLayout; the rebuilt params drop margins, weight and
     * gravity.
     */
    protected void changeLinearParentMinimumHeight(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int height = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams originalParams = (LinearLayout.LayoutParams) views[i].getLayoutParams();
            views[i].setLayoutParams(new LinearLayout.LayoutParams(originalParams.width, height));
            views[i].invalidate();
        }
    }

    /**
     * Same height rule for children of a ConstraintLayout; the rebuilt params keep width only, so
     * every constraint is dropped.
     */
    protected void changeConstraintParentMinimumHeight(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int height = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            ConstraintLayout.LayoutParams originalParams = (ConstraintLayout.LayoutParams) views[i].getLayoutParams();
            views[i].setLayoutParams(new ConstraintLayout.LayoutParams(originalParams.width, height));
            views[i].invalidate();
        }
    }

    /**
     * Same height rule for RecyclerView item views, for example a holder's root view.
     */
    protected void changeRecylerMinimumHeight(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int height = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            RecyclerView.LayoutParams originalParams = (RecyclerView.LayoutParams) views[i].getLayoutParams();
            views[i].setLayoutParams(new RecyclerView.LayoutParams(originalParams.width, height));
            views[i].invalidate();
        }
    }

    /**
     * Identical to changeMinimumHeight: a RelativeLayout child gets a fixed percentage height.
     */
    protected void changeRelativeMinimumHeight(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int height = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            RelativeLayout.LayoutParams originalParams = (RelativeLayout.LayoutParams) views[i].getLayoutParams();
            views[i].setLayoutParams(new RelativeLayout.LayoutParams(originalParams.width, height));
            views[i].invalidate();
        }
    }

    /**
     * Sets a percentage width while keeping the old height and margins for RelativeLayout
     * children. Any rules the view had are replaced by the fixed set added below.
     */
    protected void changeWidth(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int width = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            RelativeLayout.LayoutParams originalParams = (RelativeLayout.LayoutParams) views[i].getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    width, originalParams.height);
            // These rules place the view right of tvHizb and below centerPoint, centered
            // vertically. Those ids must be siblings in the same RelativeLayout for the placement
            // to apply.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvHizb);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.centerPoint);
            layoutParams.setMargins(
                    originalParams.leftMargin,
                    originalParams.topMargin,
                    originalParams.rightMargin,
                    originalParams.bottomMargin);
            views[i].setLayoutParams(layoutParams);
            views[i].invalidate();
        }
    }

    /**
     * Like changeWidth, but the only rule added is alignment to the parent's right edge.
     */
    protected void changeWidth2(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int width = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            RelativeLayout.LayoutParams originalParams = (RelativeLayout.LayoutParams) views[i].getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    width, originalParams.height);
            // Any earlier rules are dropped because the params object is new.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.setMargins(
                    originalParams.leftMargin,
                    originalParams.topMargin,
                    originalParams.rightMargin,
                    originalParams.bottomMargin);
            views[i].setLayoutParams(layoutParams);
            views[i].invalidate();
        }
    }

    /**
     * Sets a percentage width for LinearLayout children, keeping only the old height; margins,
     * weight and gravity are dropped.
     */
    protected void changeLinearParentWidth2(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int width = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams originalParams = (LinearLayout.LayoutParams) views[i].getLayoutParams();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, originalParams.height);

            views[i].setLayoutParams(layoutParams);
            views[i].invalidate();
        }
    }

    /**
     * Sets a percentage width for ConstraintLayout children, keeping only the old height, so all
     * constraints are lost.
     */
    protected void changeConstraintParentWidth2(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int width = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            ConstraintLayout.LayoutParams originalParams = (ConstraintLayout.LayoutParams) views[i].getLayoutParams();
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    width, originalParams.height);
            views[i].setLayoutParams(layoutParams);
            views[i].invalidate();
        }
    }

    /**
     * Same behavior as changeLinearParentMinimumHeight.
     */
    protected void changeLayoutHeight(Context context, double size, View... views) {

        int deviceWidth;
        int length = views.length;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int height = (int) ft;
        Log.d("SIZE", "BaseArrayAdapter height:" + ft);
        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams originalParams=(LinearLayout.LayoutParams)  views[i].getLayoutParams();
            views[i].setLayoutParams(new LinearLayout.LayoutParams(
                    originalParams.width, height));
            views[i].invalidate();
        }
    }

    /**
     * DocumentView overload: the guard here allows sizes up to 100, unlike the limit of 10 in the
     * TextView version. It passes the same unit argument 0 to the library's layout params.
     */
    protected void changeTextSize(Context context, double size, DocumentView... views) {
        if(size <= 100) {

            int length = views.length;
            int deviceWidth;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
            }

            double widthValue = deviceWidth * (size / 100);
            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" + deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" + widthValue);

            for (int i = 0; i < length; i++) {
                views[i].getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) widthValue);
            }
        }
    }

    /**
     * isGone true uses GONE, which frees the view's layout space; false uses INVISIBLE, which
     * keeps the space.
     */
    protected void hideView(Context context, boolean isGone, View... views) {
        int length = views.length;
        if (length > 0) {
            for (int i = 0; i < views.length; i++) {
                if (isGone) {
                    views[i].setVisibility(View.GONE);

                } else {
                    views[i].setVisibility(View.INVISIBLE);

                }

            }
        }
    }

    /**
     * Sets every view back to VISIBLE, undoing either state set by hideView.
     */
    protected void showView(Context context, View... views) {
        int length = views.length;
        if (length > 0) {
            for (int i = 0; i < views.length; i++) {
                views[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setShadowLayer takes blur radius, x offset, y offset and color; this one uses a 1.5 px blur
     * offset 1.5 px right and down.
     */
    protected void applyTextShadow(Context context, TextView... views) {
        int length = views.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                views[i].setShadowLayer(1.5f, 1.5f, 1.5f, ContextCompat.getColor(context, R.color.semiDarkGray));
            }
        }
    }

    /**
     * A slightly tighter shadow (1.3 radius, 1.2 offsets) in black; applyWhiteTextShadow uses the
     * same geometry in semiWhite.
     */
    protected void applyBlackTextShadow(Context context, TextView... views) {
        int length = views.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                views[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(context, R.color.black));
            }
        }
    }

    protected void applyWhiteTextShadow(Context context, TextView... views) {
        int length = views.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                views[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(context, R.color.semiWhite));
            }
        }
    }

    /**
     * Returns a new width×height ARGB bitmap with icon drawn on top of a blurred, colored
     * silhouette offset by dxShadow horizontally and dyShadow vertically. The input icon is not
     * modified.
     */
    protected Bitmap imgshadow(Bitmap icon, int height, int width, int colorShadow, int blur, float dxShadow, float dyShadow) {
        Bitmap mbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Matrix m = new Matrix();
        // CENTER scaling keeps the icon's aspect ratio and fits it into a box reduced by the
        // offsets, which leaves room for the shifted copy. Example: 100×100 output with offsets 4
        // gives a 96×96 box.
        m.setRectToRect(new RectF(0, 0, icon.getWidth(), icon.getHeight()),
                new RectF(0, 0, width - dxShadow, height - dyShadow),
                Matrix.ScaleToFit.CENTER);

        // m2 is the same fit moved by (dxShadow, dyShadow); m is reused later to draw the icon
        // itself.
        Matrix m2 = new Matrix(m);
        m2.postTranslate(dxShadow, dyShadow);

        Canvas mCanvas = new Canvas(mbitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCanvas.drawBitmap(icon, m, paint);
        // With SRC_OUT the shifted draw keeps only the parts that fall outside the first draw, so
        // the alpha mask holds just the offset rim of the silhouette.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mCanvas.drawBitmap(icon, m2, paint);

        //Applying shadow
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
        // reset clears the SRC_OUT mode before the paint is reused for drawing the shadow.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(colorShadow);
        paint.setMaskFilter(blurMaskFilter);
        paint.setFilterBitmap(true);
        Bitmap bmWithBorder = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmWithBorder);
        // An ALPHA_8 bitmap is drawn with the paint's color, so the mask comes out as a
        // colorShadow shape, softened by the blur filter.
        canvas.drawBitmap(mbitmap, 0.0F, 0.0F, paint);
        // The icon is drawn last with the unshifted matrix so it sits above its shadow.
        canvas.drawBitmap(icon, m, null);
        // The mask bitmap is only used inside this method, so it is recycled before returning.
        mbitmap.recycle();

        return bmWithBorder;
    }

    /**
     * Adds 2 to the percentage before scaling. Example: size 3 with a 1080 px reference gives 5%
     * of 1080 = 54 px.
     */
    protected int percentagePadding(Context context, double size) {
        size += 2;
        int deviceWidth;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = context.getResources().getDisplayMetrics().heightPixels;
        }
        double ft;
        ft = size / 100;
        ft *= deviceWidth;
        int padding = (int) ft;

        return padding;
    }


}
