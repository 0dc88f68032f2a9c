/*
 * Restyles and resizes views at runtime through protected helpers for adapter subclasses to call.
 * Sizes are given as a percentage of one screen dimension: the display width in pixels in
 * portrait, the display height in landscape. Color helpers take color resource ids and choose text
 * color or background by the view's class. Layout helpers rebuild each view's params and need the
 * existing params to already be the matching RelativeLayout or LinearLayout type. imgshadow stands
 * apart and returns a new bitmap carrying a blurred drop shadow.
 */
package com.dalvavik.qurantestbed.util;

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
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.dalvavik.qurantestbed.R;

import java.util.List;

/**
 * There are no fields, so the helpers share no state; a later layout helper on the same view
 * replaces the params an earlier one set.
 */
public class BaseArrayAdapter extends ArrayAdapter {
	/**
	 * The list goes straight to ArrayAdapter, which uses resource as the row layout for its
	 * default view creation.
	 */
	public BaseArrayAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
		super(context, resource, objects);
	}

	//inject desired color at runtime
	protected void changeColor(Context context,int color,View... views){
		// The id in color is used two ways: resolved with ContextCompat.getColor for text, or
		// given to setBackgroundResource for everything else. TextView is tested first, so a
		// TextView gets a text color and never a background. The container branches and the final
		// else all set the background, so any other View type is handled too.
		for(int i=0,mLen=views.length;i<mLen;i++){
			if(views[i] instanceof TextView){
				((TextView) views[i]).setTextColor(ContextCompat.getColor(context,color));
			}else if(views[i] instanceof DocumentView){
			 	((DocumentView) views[i]).getDocumentLayoutParams().setTextColor(ContextCompat.getColor(context,color));
			}else if(views[i] instanceof RelativeLayout){
				views[i].setBackgroundResource(color);
			}else if(views[i] instanceof LinearLayout){
				views[i].setBackgroundResource(color);
			}else if(views[i] instanceof ScrollView){
				views[i].setBackgroundResource(color);
			}
			else{
				views[i].setBackgroundResource(color);
			}
		}
	}

	//inject desired text size at runtime to desired TextViews
	protected void changeTextSize(Context context,double size, TextView... views){
		// Only sizes of 10 or less are applied; a larger value returns without touching the views.
		// Example: 4 in portrait on a 1080-pixel-wide display gives 4/100*1080 = 43.2, set as raw
		// pixels with no scaled-density adjustment.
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
		// Sets a fixed layout height, not a minimum, of height percent of the screen dimension
		// cast to int, e.g. 12 on a 720-pixel width gives 86. The parent must be a RelativeLayout
		// or the cast throws ClassCastException. Only the old width carries over; rules and
		// margins are dropped.
		int mLen = view.length;
		int deviceWidth = 0;
		if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deviceWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		}else{
			deviceWidth = ctx.getResources().getDisplayMetrics().heightPixels;
		}
		height = (height/100)* deviceWidth;
		Log.d("SIZE", "BaseArrayAdapter height:" + height);
		for(int i=0;i<mLen;i++){
			RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams) view[i].getLayoutParams();
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(prevParams.width, (int) height);
			view[i].setLayoutParams(lParams);
			view[i].invalidate();
		}
	}

	//set desired width to desired Views at runtime
	protected void changeWidth(Context ctx,double width, View... view){
		// Width becomes a screen percentage, while the old height and margins are kept. Fixed
		// rules place the view right of tvHizb, below centerPoint and centered vertically; those
		// ids must be siblings in the same RelativeLayout for the rules to resolve. Any other rule
		// from the old params is lost.
		int mLen = view.length;
		int deviceWidth = 0;
		if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deviceWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		}else{
			deviceWidth = ctx.getResources().getDisplayMetrics().heightPixels;
		}
		width = (width/100)* deviceWidth;
		Log.d("SIZE", "BaseArrayAdapter height:" + width);
		for(int i=0;i<mLen;i++){
			RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams) view[i].getLayoutParams();
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) width, prevParams.height);
			lParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvHizb);
			lParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			lParams.addRule(RelativeLayout.BELOW,R.id.centerPoint);
			lParams.setMargins(prevParams.leftMargin,prevParams.topMargin,prevParams.rightMargin,prevParams.bottomMargin);
			view[i].setLayoutParams(lParams);
			view[i].invalidate();
		}
	}

	/**
	 * Same width calculation as changeWidth, but the only rule added is ALIGN_PARENT_RIGHT,
	 * pinning the view to its parent's right edge; old height and margins are kept.
	 */
	protected void changeWidth2(Context ctx,double width, View... view){
		int mLen = view.length;
		int deviceWidth = 0;
		if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deviceWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		}else{
			deviceWidth = ctx.getResources().getDisplayMetrics().heightPixels;
		}
		width = (width/100)* deviceWidth;
		Log.d("SIZE", "BaseArrayAdapter height:" + width);
		for(int i=0;i<mLen;i++){
			RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams) view[i].getLayoutParams();
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) width, prevParams.height);
			lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			lParams.setMargins(prevParams.leftMargin,prevParams.topMargin,prevParams.rightMargin,prevParams.bottomMargin);
			view[i].setLayoutParams(lParams);
			view[i].invalidate();
		}
	}

	/**
	 * LinearLayout counterpart of changeMinimumHeight: the parent must be a LinearLayout, and only
	 * the old width survives, so weight, gravity and margins reset to defaults.
	 */
	protected void changeLayoutHeight(Context ctx,double height, View... view){
		int mLen = view.length;
		int deviceWidth = 0;
		if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deviceWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		}else{
			deviceWidth = ctx.getResources().getDisplayMetrics().heightPixels;
		}
		height = (height/100)* deviceWidth;
		Log.d("SIZE", "BaseArrayAdapter height:" + height);
		for(int i=0;i<mLen;i++){
			LinearLayout.LayoutParams prevParams = (LinearLayout.LayoutParams) view[i].getLayoutParams();
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(prevParams.width, (int) height);
			view[i].setLayoutParams(lParams);
			view[i].invalidate();
		}
	}

	//inject desired text size at runtime to desired DocumentViews
	protected void changeTextSize(Context context,double size, DocumentView... views){
		// DocumentView sizes accept up to 100 percent, unlike the TextView overload's limit of 10,
		// e.g. 5 on a 1080-pixel width gives 54 raw pixels set on the document's layout params.
		if(size<=100) {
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
				views[i].getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
			}
		}
	}

	/**
	 * When isGoneMode is true, GONE also frees the view's layout space; when false, INVISIBLE
	 * keeps the space blank.
	 */
	protected void hideView(Context context,boolean isGoneMode,View... view){
		int mLen = view.length;
		if(mLen>0){
			for(int i=0;i<mLen;i++){
				if(isGoneMode){
					view[i].setVisibility(View.GONE);
				}else {
					view[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	protected void showView(Context context,View... view){
		int mLen = view.length;
		if(mLen>0){
			for(int i=0;i<mLen;i++){
				view[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each shadow helper calls setShadowLayer(radius, dx, dy, color); here that is a 1.5-pixel
	 * blur, offset 1.5 right and down, in the semiDarkGray color resource.
	 */
	protected void applyTextShadow(Context context,TextView... view){
		int mLen = view.length;
		if(mLen>0){
			for(int i=0;i<mLen;i++){
				view[i].setShadowLayer(1.5f, 1.5f, 1.5f, ContextCompat.getColor(context,R.color.semiDarkGray));
			}
		}
	}

	/**
	 * The shadow is tighter than applyTextShadow's: radius 1.3 and offset 1.2 each way, in black.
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
	 * Same geometry as applyBlackTextShadow, with the semiWhite color resource.
	 */
	protected void applyWhiteTextShadow(Context context,TextView... view){
		int mLen = view.length;
		if(mLen>0){
			for(int i=0;i<mLen;i++){
				view[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(context,R.color.semiWhite));
			}
		}
	}

	/**
	 * This draws the bitmap's offset silhouette as a blurred shadow, then draws the bitmap on top;
	 * width and height give the output size.
	 */
	protected Bitmap imgshadow(Bitmap b, int height, int width,
								  int shadowColor, int blur, float dx,float dy) {

		// Argument order puts height before width. ALPHA_8 holds only coverage, so the shadow's
		// color comes later from the paint.
		final Bitmap shadow = Bitmap.createBitmap(width,
				height, Bitmap.Config.ALPHA_8);
		Matrix m = new Matrix();
		// m scales b to fit, keeping aspect ratio and centered, inside the output shrunk by dx and
		// dy so the shifted copy still fits. Example: b 100x100, output 110x110, dx=dy=10 gives a
		// 100x100 target at scale 1, and sm shifts it 10 pixels.
		m.setRectToRect(
				new RectF(0, 0, b.getWidth(), b.getHeight()),
				new RectF(0, 0, shadow.getWidth() - dx, shadow
						.getHeight() - dy),
				Matrix.ScaleToFit.CENTER);

		final Matrix sm = new Matrix(m);

		sm.postTranslate(dx, dy);

		final Canvas c = new Canvas(shadow);
		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		c.drawBitmap(b, m, p);

		// SRC_OUT keeps the new source only where the destination is empty and clears the rest.
		// After the second draw, the mask holds the shifted silhouette minus the area the
		// unshifted image covers.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

		c.drawBitmap(b, sm, p);

		final BlurMaskFilter blurFilter = new BlurMaskFilter(blur,
				BlurMaskFilter.Blur.NORMAL);

		// reset drops the SRC_OUT mode before the paint is reused; with the blur filter and color,
		// drawing the alpha-only mask tints it.
		p.reset();
		p.setAntiAlias(true);
		p.setColor(shadowColor);
		p.setMaskFilter(blurFilter);
		p.setFilterBitmap(true);
		final Bitmap b2 = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		final Canvas c2 = new Canvas(b2);
		c2.drawBitmap(shadow, 0, 0, p);

		// The unshifted image is drawn last with the same matrix m, so it sits over the shadow; a
		// null paint draws it unfiltered.
		c2.drawBitmap(b, m, null);

		// Only the temporary mask is recycled; b stays usable and the caller owns the returned b2.
		shadow.recycle();

		return b2;

	}

	//calculate the equal padding value for safe spacing
	protected int percentagePadding(Context ctx,double padding){
		// Two percent is added before conversion, so padding 3 in portrait on a 1080-pixel width
		// gives (5/100)*1080 = 54 pixels, with any fraction truncated by the int cast.
		padding = (padding+2);
		int deviceWidth = 0;
		if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deviceWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		}else{
			deviceWidth = ctx.getResources().getDisplayMetrics().heightPixels;
		}
		padding = (padding/100)* deviceWidth;
		return (int) padding;
	}
}
