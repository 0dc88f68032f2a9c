/*
 * Shows one Quran page image and turns touches on it into actions on a verse. loadImages fits the
 * page to the screen and sets x_scale and y_scale, which convert the line boxes stored for the
 * page into view coordinates. Once Glide reports the image ready, the page's bookmark marks are
 * drawn. onTouch tests the touch against those boxes and stores the touched verse's lines and the
 * activity's isAccurate flag; onLongClick then highlights that verse and opens a popup menu on a
 * temporary anchor view. The menu's actions and the dismiss listeners share state with
 * QuranActivity, such as playedVerse, nonPlayedVerse, dbHandler and the static night and portrait
 * flags.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.util.BaseFragment;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.ObservableScrollView;
import com.dalvavik.qurantestbed.util.ScrollViewListener;
import com.dalvavik.qurantestbed.util.TouchImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class QuranPageFragment extends BaseFragment
        implements View.OnTouchListener, ScrollViewListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener
{
    /**
     * Last touch point in the image view's coordinates, set by onTouch and read by onLongClick to
     * place the menu anchor.
     */
    private float coordinateX;
    private float coordinateY;
    /**
     * screenCoordinateY holds either the latest scroll offset from onScrollChanged or the latest y
     * seen by the content view's touch listener; in landscape, onLongClick subtracts it from the
     * touch y.
     */
    private float screenCoordinateX;
    private float screenCoordinateY;
    /**
     * Bounds of the line box being tested in onTouch, already divided by the scales into view
     * coordinates.
     */
    private double testX1, testX2, testY1, testY2;
    /**
     * Both come from the fragment arguments; position is the 0-based page index used for the line
     * and bookmark queries and for the night-mode page choice.
     */
    private int imageResourceId, position;
    /**
     * Size of the coordinate space the stored line boxes use; dividing it by the displayed page
     * size gives x_scale and y_scale.
     */
    private static final int
            imageWidth = 1280,
            imageHeight = 2071;
    /**
     * ratio is about imageWidth / imageHeight (1280 / 2071 ≈ 0.61806), and ratio2 is its inverse
     * (2071 / 1280 ≈ 1.61797).
     */
    private static final double
            ratio = 0.61806,
            ratio2 = 1.61797;

    /**
     * 4x5 color matrix that maps each RGB channel to 255 minus its value and keeps alpha, giving
     * the inverted page used in night mode.
     */
    private static final float NEGATIVE[] = {
            -1.0f,      0,      0,      0, 255,
            0,      -1.0f,      0,      0, 255,
            0,          0,      -1.0f,  0, 255,
            0,          0,          0,  1.0f, 0 };

    private TouchImageView quranPageImageView;
    private ObservableScrollView quranScrollView;

    /**
     * Stored box units per displayed pixel, set in loadImages. For example, x_scale 2.0 puts a box
     * edge stored at 400 at x 200 in the view.
     */
    public double x_scale;
    public double y_scale;
    /**
     * Line boxes for this page, from showRecordsPerPage(position), scanned in order by onTouch;
     * set to null in onDetach.
     */
    List<QuranModel> quranModelList = new ArrayList<>();
    private ProgressBar progressBar2;
    SlidingUpPanelLayout umanoPanel;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int touchedLineIndex=0;
    PopupMenu popup;
    MenuPopupHelper menuHelper;
    View anchor;
    // Takes the menu's anchor away and leaves the highlight as it is
    PopupWindow.OnDismissListener keepHighlightDismissListener = () -> {
        ((ViewGroup) anchor.getParent()).removeView(anchor);
    };
    /**
     * All line boxes of the verse last hit in onTouch; every menu action takes element 0 as the
     * verse.
     */
    List<QuranModel> selectedLines;
    /**
     * Clears the highlight when the menu closes, then puts back the playing verse's highlight if
     * audio is still playing.
     */
    PopupWindow.OnDismissListener onDismissListener = () -> {
        // Zero parameters clear the highlight rectangles; drawing and invalidating make the
        // cleared state show at once.
        quranPageImageView.canvasParameter(0,0,0,0,0);
        quranPageImageView.draw(new Canvas());
        quranPageImageView.invalidate();
        // Only a verse that QuranActivity still marks as played, with the player running, is
        // highlighted again.
        if(getActivity()!=null && ((QuranActivity) getActivity()).playedVerse!=null && QuranApplication.quranMP!=null && QuranApplication.quranMP.isPlaying()) {
            highlightSelection(getActivity(), ((QuranActivity) getActivity()).playedVerse.get_AID(), x_scale, y_scale);
        }
    };

    /**
     * Glide callbacks for the page image: failures are logged and reported, and success finishes
     * the page setup.
     */
    RequestListener glideListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            // Failures without an exception are not reported; otherwise the message goes to the
            // log and to the tracker as a fatal exception.
            if(e!=null) {
                Log.d("GLIDE", e.getMessage());
                if(getActivity()!=null) {
                    ((QuranActivity) getActivity()).mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription("Glide: " + e.getMessage())
                            .setFatal(true)
                            .build());
                }
            }
            // Returning false lets Glide go on with its own failure handling for the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Bookmarks are drawn only here, after the image is ready, so they appear on a loaded
            // page. Returning false lets Glide set the image into the view itself.
            progressBar2.setVisibility(View.GONE);
            touchView();
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            // When the arguments or the activity are missing, the NullPointerException goes to the
            // catch block, which opens MainActivity with CLEAR_TOP.
            imageResourceId = getArguments().getInt("IMAGE_ID");
            position = getArguments().getInt("INDEX");
            prefs = getActivity().getSharedPreferences("QURAN",Context.MODE_PRIVATE);
            editor = getActivity().getSharedPreferences("QURAN",Context.MODE_PRIVATE).edit();
            // Loads the line boxes that onTouch hit-tests; the activity must be a QuranActivity.
            quranModelList = ((QuranActivity)getActivity()).dbHandler.showRecordsPerPage(position);
        }
        catch (NullPointerException e)
        {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Night mode picks a different layout, and onViewCreated also inverts the page with
        // NEGATIVE.
        if(QuranActivity.isInNightMode) {
            return inflater.inflate(R.layout.fragment_quran_page_dark, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_quran_page_light, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quranPageImageView = view.findViewById(R.id.quranPageImageView);
        quranScrollView = view.findViewById(R.id.quranScrollView);
        umanoPanel =((QuranActivity)getActivity()).umanoOne;
        progressBar2 = view.findViewById(R.id.progressBar2);
        setUserVisibleHint(true);
        // The filter is built every time but applied only in night mode.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(NEGATIVE);
        quranPageImageView.setTouchListener(this);
        quranPageImageView.setOnLongClickListener(this);
        if(QuranActivity.isInNightMode) {
            if(quranPageImageView!=null)
                quranPageImageView.setColorFilter(filter);
        }
        // In landscape the activity's top panel is hidden, which matches loadImages not
        // subtracting a top offset in landscape.
        if(!QuranActivity.isInPortraitMode)
        {
            ((QuranActivity) getActivity()).topQuranLayout.setVisibility(View.GONE);
        }
        quranScrollView.setScrollViewListener(this);
        // Runs after the views are found, because loadImages needs progressBar2 and the image
        // view, and it sets the scales that onTouch relies on.
        loadImages();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Clears any highlight and closes an open verse menu when the configuration changes.
        quranPageImageView.canvasParameter(0,0,0,0,0);
        quranPageImageView.draw(new Canvas());
        if(popup!=null)
        {
            popup.dismiss();
            menuHelper.dismiss();
        }
    }

    /**
     * Hit-tests each touch against the page's line boxes; it always returns true, so the touch is
     * consumed here.
     */
    @Override public boolean onTouch(View v, MotionEvent event)
    {
        if(v!=null)
        {
            // Hide the soft keyboard
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMgr)
                  inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Any touch on the page collapses the sliding panel first.
        umanoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        coordinateX = event.getX();
        coordinateY = event.getY();
        Log.i("SIZE","quranScrollView.getMeasuredWidth: "+quranScrollView.getMeasuredWidth());
        Log.i("SIZE","quranScrollView.getMeasuredHeight: "+quranScrollView.getMeasuredHeight());
        Log.i("SIZE","quranPageImageView.getMeasuredWidth: "+quranPageImageView.getMeasuredWidth());
        Log.i("SIZE","quranPageImageView.getMeasuredHeight: "+quranPageImageView.getMeasuredHeight());
        Log.i("SCALE","onTouch x_scale: "+x_scale);
        Log.i("SCALE","onTouch y_scale: "+y_scale);
        // With an empty list the loop does not run, so isAccurate and selectedLines keep their
        // previous values.
        int size = quranModelList.size();
        for (int i = 0; i < size; i++)
        {
            // Box edges are stored in imageWidth by imageHeight units; dividing by the scale gives
            // view pixels. For example, x_scale 2.0 and X1 400 give testX1 200.
            testX1=quranModelList.get(i).get_X1()/x_scale;
            testX2=quranModelList.get(i).get_X2()/x_scale;
            testY1=quranModelList.get(i).get_Y1()/y_scale;
            testY2=quranModelList.get(i).get_Y2()/y_scale;

            // Bounds are inclusive, and the first box in list order that holds the point wins.
            if(coordinateX>=testX1 && coordinateX<=testX2 && coordinateY>=testY1 && coordinateY<=testY2)
            {
                ((QuranActivity)getActivity()).isAccurate = true;
                touchedLineIndex=i;
                // A hit selects every line of that verse, not just the touched box, so a verse
                // spread over several lines is highlighted whole.
                selectedLines = ((QuranActivity) getActivity()).dbHandler.retrieveLines(quranModelList.get(i).get_AID());
                return true;
            }
            else if(i == size - 1) // no box holds the point
            {
                try {
                    // The highlight is kept while audio plays so the playing verse stays marked.
                    if(QuranApplication.quranMP == null || !QuranApplication.quranMP.isPlaying())
                    {
                        quranPageImageView.canvasParameter(0, 0, 0, 0, 0);
                        quranPageImageView.draw(new Canvas());
                    }
                }catch (NullPointerException e){}

                ((QuranActivity) getActivity()).isPanelOpened = false;
                ((QuranActivity) getActivity()).isAccurate = false;
                Log.d("TOUCH","isAccurate:false");
                quranPageImageView.invalidate();
                //reset the bookmarks after touched
                loadBookmarks(position);
            }
        }
        return true;
    }

    /**
     * Converts dp to pixels with rounding: at density 1.5, 25 dp gives 37.5 + 0.5, cast to 38. If
     * the metrics lookup throws NullPointerException, density stays 0 and the result is 0.
     */
    public int getPx(Context context, int dimensionDp)
    {
        float density = 0;
        try
        {
            density = context.getResources().getDisplayMetrics().density;
        }
        catch (NullPointerException e)
        {
            Log.e("ERROR",e.getMessage());
        }
        float f = dimensionDp * density;
        int px = (int) (f + 0.5f);
        return px;
    }

    /**
     * Replaces any highlight with the lines of ayahID, scaled by the given factors; context must
     * be a QuranActivity.
     */
    public void highlightSelection(Context context, String ayahID, double x_scale, double y_scale)
    {
        List<QuranModel> quranModelSelected = ((QuranActivity)context).dbHandler.retrieveLines(ayahID);
        if(quranPageImageView==null)
        {
            Log.d("FRAGMENT","ImageView is null");
        }
        else
        {
            Log.d("FRAGMENT","ImageView is NOT null");
            // Clears the old rectangles before setting the new list, so only this verse stays
            // marked.
            quranPageImageView.canvasParameter(0,0,0,0,0);
            quranPageImageView.draw(new Canvas());
            quranPageImageView.canvasParameter(quranModelSelected,x_scale,y_scale);
            quranPageImageView.draw(new Canvas());
            quranPageImageView.postInvalidate();
        }
    }

    public void loadImages()
    {
        // The progress bar stays visible until glideListener hides it.
        progressBar2.setVisibility(View.VISIBLE);
        if(QuranActivity.isInPortraitMode) {
            // getDimension gives pixels; dividing by density gives dp, and getPx turns it back
            // into whole pixels, doubled. For example, 50 dp at density 2 gives 100, 50, 100 and
            // then 200.
            int TopPx = getPx(getActivity(), (int)(getResources().getDimension(R.dimen.quran_top_panel_height)/getResources().getDisplayMetrics().density))*2;
            Log.i("DIMEN","After offset: "+TopPx);
            int height = ((QuranActivity)getActivity()).deviceHeight;
            double devWidth = ((QuranActivity)getActivity()).deviceWidth;
            double devHeight = ((QuranActivity)getActivity()).deviceHeight-TopPx;
            // For example, 1080 by 1920 with TopPx 200 gives 1080 / 1720 ≈ 0.628.
            double deviceRatio = devWidth/devHeight;
            Log.i("SCALE","loadImages x_scale: "+x_scale);
            Log.i("SCALE","loadImages y_scale: "+y_scale);
            double pageWidth;
            double pageHeight;
            // Fit the page to the width or to the height left below the top panel
            if(deviceRatio<ratio)
            {
                Log.i("RATIO","deviceRatio < ratio");
                pageWidth = ((QuranActivity)getActivity()).deviceWidth;
                pageHeight = (int)(pageWidth/ratio);
            }
            else
            {
                Log.i("RATIO","deviceRatio > ratio");
                pageHeight = ((QuranActivity)getActivity()).deviceHeight-TopPx;
                pageWidth = (int)(ratio*pageHeight);
            }
            // Both scales use the truncated page size that Glide is asked to decode, so the box
            // positions match the drawn image.
            x_scale = imageWidth / pageWidth;
            y_scale = imageHeight / pageHeight;
            if(QuranActivity.isInNightMode) {
                try
                {
                    // In night mode, pages 0 and 1 load the drawables p1_d and p2_d instead of
                    // imageResourceId; a NullPointerException here is ignored.
                    switch (position) {
                        case 0:
                            glideLoadImage(R.drawable.p1_d, (int)pageWidth, (int)pageHeight);
                            break;
                        case 1:
                            glideLoadImage(R.drawable.p2_d, (int)pageWidth, (int)pageHeight);
                            break;
                        default:
                            glideLoadImage(imageResourceId, (int)pageWidth, (int)pageHeight);
                    }
                } catch (NullPointerException e) {
                }
            } else {
                glideLoadImage(imageResourceId, (int)pageWidth, (int)pageHeight);
            }
        } else {
            // Landscape takes the page width from the activity's deviceHeight and sets the height
            // by ratio2, keeping the page's aspect. For example, 1080 gives a height of about
            // 1747.4.
            double width = ((QuranActivity)getActivity()).deviceHeight;
            double height = width*ratio2;
            x_scale =  imageWidth / width;
            y_scale =  imageHeight / height;
            Log.d("DIMEN","LANDSCAPE ratio2: " + ratio2);
            Log.d("DIMEN","LANDSCAPE height: " + height);
            Log.d("DIMEN","LANDSCAPE width: " + width);
            if(QuranActivity.isInNightMode) {
                switch (position) {
                    case 0: glideLoadImage(R.drawable.p1_d, (int)width, (int)height); break;
                    case 1: glideLoadImage(R.drawable.p2_d, (int)width, (int)height); break;
                    default: glideLoadImage(imageResourceId, (int)width, (int)height);
                }
            } else {
                glideLoadImage(imageResourceId, (int)width, (int)height);
            }
        }
    }

    private void glideLoadImage(int imageResId, int width, int height)
    {
        // override makes Glide decode at the computed page size, and skipMemoryCache keeps each
        // decoded page out of the memory cache.
        RequestOptions requestOptions = new RequestOptions().override(width, height).skipMemoryCache(true);
        // Binding to the fragment ties the request to its lifecycle; glideListener runs when the
        // load ends.
        Glide.with(QuranPageFragment.this)
                .load(imageResId)
                .apply(requestOptions)
                .listener(glideListener)
                .into(quranPageImageView);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
    {
        // Keeps the vertical scroll offset for the landscape anchor position in onLongClick.
        screenCoordinateY = y;
    }

    /**
     * Draws this page's bookmark marks on the scroll view with the current scales; a
     * NullPointerException, as after onDetach, is logged and skipped.
     */
    public void loadBookmarks(int pageIndex)
    {
        Log.d("FRAGMENT","Index:"+pageIndex);
        try
        {
            // The query takes pageIndex + 1, so page index 0 asks for the bookmarks of page 1.
            List<QuranModel> bookmarks = ((QuranActivity) getActivity()).dbHandler.retrieveBookmarkPerPage(pageIndex + 1);
            Log.d("FRAGMENT","bookmarkSize: "+bookmarks.size());
            // Only when there are at least two bookmarks are the first two logged.
            if(bookmarks.size()>1)
            {
                Log.d("FRAGMENT","bookmark0: "+bookmarks.get(0).get_AID() + "(" + bookmarks.get(0).get_X1() + ")");
                Log.d("FRAGMENT","bookmark1: "+bookmarks.get(1).get_AID()  + "(" +  bookmarks.get(1).get_X1() + ")");
            }
            Log.d("FRAGMENT","x_scale: "+x_scale);
            Log.d("FRAGMENT","y_scale: "+y_scale);
            quranScrollView.canvasParameter(bookmarks, x_scale, y_scale);
            quranScrollView.draw(new Canvas());
            quranScrollView.invalidate();
        } catch (NullPointerException e) {
            Log.e("ERROR",e.getMessage());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the view and helper references; after this, a method that uses them without a null
        // check throws NullPointerException.
        quranScrollView = null;
        progressBar2 = null;
        quranPageImageView = null;
        umanoPanel = null;
        quranModelList = null;
        prefs = null;
        editor = null;
        popup = null;
        menuHelper = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Opens the verse menu only when the touch before this long click hit a line box, as recorded
     * in isAccurate.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onLongClick(View v)
    {
        if(getActivity()!=null && ((QuranActivity) getActivity()).isAccurate)
        {
            Log.i("SCALE","onLongClick x_scale: "+x_scale);
            Log.i("SCALE","onLongClick y_scale: "+y_scale);
            // Highlights all lines of the selected verse before the menu appears.
            quranPageImageView.canvasParameter(selectedLines,x_scale,y_scale);
            quranPageImageView.draw(new Canvas());
            quranPageImageView.postInvalidate();
            ViewGroup contextView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // Invisible 1x1 view used as the anchor of the popup menu
            anchor = new View(getActivity());
            anchor.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            anchor.setBackgroundColor(Color.TRANSPARENT);

            // Each touch on the content view records its position for the landscape anchor;
            // returning false lets the touch carry on to other handlers.
            contextView.setOnTouchListener((view, motionEvent) -> {
                screenCoordinateX=motionEvent.getX();
                screenCoordinateY=motionEvent.getY();
                return false;
            });
            // The anchor is removed again by keepHighlightDismissListener when the menu closes.
            contextView.addView(anchor);

            // Portrait places the anchor just right of and below the touch; landscape subtracts
            // screenCoordinateY from the touch y.
            if(QuranActivity.isInPortraitMode)
            {
                anchor.setX(coordinateX+10);
                anchor.setY(coordinateY+40);
            }
            else
            {
                anchor.setX(coordinateX+10);
                anchor.setY((coordinateY-screenCoordinateY));
            }

            popup = new PopupMenu(getActivity(),anchor , Gravity.CENTER);
            // Inflate the menu from xml
            if(QuranActivity.isInNightMode)
                popup.getMenuInflater().inflate(R.menu.menu_verse_context_dark, popup.getMenu());
            else
                popup.getMenuInflater().inflate(R.menu.menu_verse_context_light, popup.getMenu());
            // A bookmarked verse shows the remove item (five) and hides the add item (one);
            // otherwise the reverse.
            if(((QuranActivity)getActivity()).dbHandler.isBookmarked(getActivity(),selectedLines.get(0).get_AID()))
            {
                popup.getMenu().findItem(R.id.one).setVisible(false);
                popup.getMenu().findItem(R.id.five).setVisible(true);
            }
            else
            {
                popup.getMenu().findItem(R.id.one).setVisible(true);
                popup.getMenu().findItem(R.id.five).setVisible(false);
            }

            // Item two reads as download when the current page's audio is not fully available, and
            // as play otherwise; downloadAndPlay makes the same check.
            if(!((QuranActivity) getActivity()).isAudioForPageFullyAvailable(((QuranActivity) getActivity()).quranPager.getCurrentItem()))
            {
                String play = MultiText.getString(getActivity(), R.string.popupDownload);
                popup.getMenu().findItem(R.id.two).setTitle(play);

            }
            else
            {
                String play = MultiText.getString(getActivity(), R.string.popupPlay);
                popup.getMenu().findItem(R.id.two).setTitle(play);
            }

            // Titles come from MultiText, so the menu text follows its language choice rather than
            // only the menu XML.
            String bookmarkTitle = MultiText.getString(getActivity(), R.string.popupBookmark);
            String translateTitle = MultiText.getString(getActivity(), R.string.popupTranslate);
            String shareTitle = MultiText.getString(getActivity(), R.string.popupShare);
            String removeTitle = MultiText.getString(getActivity(), R.string.popupRemove);
            String introTitle = MultiText.getString(getActivity(), R.string.popupIntro);

            popup.getMenu().findItem(R.id.one).setTitle(bookmarkTitle);
            popup.getMenu().findItem(R.id.three).setTitle(translateTitle);
            popup.getMenu().findItem(R.id.four).setTitle(shareTitle);
            // Item three is given the translate string.
            popup.getMenu().findItem(R.id.five).setTitle(removeTitle);
            popup.getMenu().findItem(R.id.six).setTitle(introTitle);

            popup.setOnMenuItemClickListener(this);


            // MenuPopupHelper is used so icons can be forced on; it is a restricted support API,
            // hence the SuppressLint.
            menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popup.getMenu(), anchor);
            menuHelper.setForceShowIcon(true);

            try
            {
                // The menu is shown only for verse ids that start with "q".
                if(selectedLines.get(0).get_AID().startsWith("q"))
                    menuHelper.show();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            // The dismiss listener is set after show, so it applies to the popup already open. It
            // also takes the anchor away again.
            menuHelper.setOnDismissListener(() -> {
                // Removes the anchor first, then clears the highlight and restores the playing
                // verse's highlight if audio plays.
                keepHighlightDismissListener.onDismiss();
                onDismissListener.onDismiss();
            });
        }
        // Always returns true, so the long click is consumed even when no menu opens.
        return true;
    }

    /**
     * Saves the activity's nonPlayedVerse as a bookmark, redraws the page's bookmark marks, clears
     * the highlight and refreshes the tafsir list.
     */
    private void addBookmark(QuranModel addedRecord)
    {
        ((QuranActivity)getActivity()).dbHandler.addBookmark(getActivity(),((QuranActivity) getActivity()).nonPlayedVerse);
        loadBookmarks(position);
        quranPageImageView.canvasParameter(0,0,0,0,0);
        quranPageImageView.draw(new Canvas());
        quranPageImageView.invalidate();
        ((QuranActivity) getActivity()).tafsirListView.invalidateViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called from glideListener once the image is ready.
     */
    private void touchView()
    {
        loadBookmarks(position);
    }

    /**
     * Needs a long click to have built the menu first; before that, or after onDetach, menuHelper
     * and popup are null.
     */
    @SuppressLint("RestrictedApi")
    public void hidePopup()
    {
        menuHelper.dismiss();
        popup.dismiss();
    }

    /**
     * The first line of the selection stands for the verse and becomes the activity's
     * nonPlayedVerse before it is stored.
     */
    private void addToBookmark()
    {
        ((QuranActivity) getActivity()).nonPlayedVerse = selectedLines.get(0);
        addBookmark(((QuranActivity) getActivity()).nonPlayedVerse);
        ((QuranActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Bookmark").build());

    }

    /**
     * Deletes the bookmark by the verse id and redraws the bookmark marks; a tracker event records
     * the removal.
     */
    private void removeFromBookmark()
    {
        ((QuranActivity) getActivity()).nonPlayedVerse = selectedLines.get(0);
        ((QuranActivity)getActivity()).dbHandler.deleteBookmarkRow(getActivity(),((QuranActivity) getActivity()).nonPlayedVerse.get_AID());
        loadBookmarks(position);
        quranPageImageView.invalidate();
        ((QuranActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Remove Bookmark").build());
    }

    /**
     * Setting playedVerse here is what lets onDismissListener re-highlight this verse while its
     * audio plays.
     */
    private void downloadAndPlay()
    {
        ((QuranActivity) getActivity()).playedVerse = selectedLines.get(0);
        if(((QuranActivity) getActivity()).isAudioForPageFullyAvailable(((QuranActivity) getActivity()).quranPager.getCurrentItem())) {
            Log.d("FRAGMENT", "isAudioForPageFullyAvailable returns TRUE");
            ((QuranActivity) getActivity()).playAudio(((QuranActivity) getActivity()).playedVerse.get_AID());
            ((QuranActivity) getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Play")
                    .build());
        } else {
            // Only one download runs at a time: while the service flag is set, a toast is shown
            // and nothing starts.
            if(QuranApplication.ISDOWNLOADSERVICERUNNING)
            {
                MultiText.showToast(getActivity(),R.string.download_running);
            }
            else
            {
                Log.d("FRAGMENT", "isAudioForPageFullyAvailable returns FALSE");
                ((QuranActivity) getActivity()).downloadAudioFiles(((QuranActivity) getActivity()).playedVerse.get_AID());
                ((QuranActivity) getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Download")
                        .build());
            }
        }
    }

    /**
     * Opens the tafsir view for the selected verse through the activity.
     */
    private void viewVerseTranslation()
    {
        ((QuranActivity) getActivity()).nonPlayedVerse = selectedLines.get(0);
        ((QuranActivity) getActivity()).showTafsir(((QuranActivity) getActivity()).nonPlayedVerse.get_AID());
        ((QuranActivity) getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Translation")
                .build());
    }

    /**
     * Shares the verse translation as plain text in the form "translation (surah name:verse
     * number)", followed by a localized line and a download link, through a chooser.
     */
    private void shareTranslation()
    {
        ((QuranActivity) getActivity()).nonPlayedVerse = selectedLines.get(0);
        String surahName = ((QuranActivity) getActivity()).dbHandler.retrieveSurahName(getActivity(), ((QuranActivity) getActivity()).nonPlayedVerse.get_AID());
        String verse = ((QuranActivity) getActivity()).dbHandler.getTranslation(((QuranActivity) getActivity()).nonPlayedVerse.get_AID())+" ("+surahName+":"+((QuranActivity) getActivity()).nonPlayedVerse.get_ayatNo()+")";
        String shareBody = verse+"\n\n"+MultiText.getString(getActivity(),R.string.get_smart_quran)+"\nappsite.example/download.html";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Quran");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share using..."));
        ((QuranActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());

    }

    /**
     * Opens the introduction dialog for the selected verse's surah, then clears the highlight.
     */
    private void viewMuqaddimah()
    {
        ((QuranActivity) getActivity()).nonPlayedVerse = selectedLines.get(0);
        // The surah index is turned into a string and parsed back for showIntroDialog; stringName
        // built from it is only logged.
        String surahIndex = String.valueOf(((QuranActivity) getActivity()).dbHandler.retrieveSurahIndex(((QuranActivity) getActivity()).nonPlayedVerse.get_AID()));
        String lang = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("key_language", "BM");
        String stringName = "mukadimah"+surahIndex+"_"+lang.toLowerCase();
        Log.d("QURAN","stringName: "+stringName);

        ((QuranActivity)getActivity()).showIntroDialog(Integer.parseInt(surahIndex));

        quranPageImageView.canvasParameter(0,0,0,0,0);
        quranPageImageView.draw(new Canvas());
        quranPageImageView.invalidate();

        ((QuranActivity) getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Introduction")
                .build());
    }

    /**
     * Runs the chosen menu action on the selected verse.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // After an item is chosen, closing the menu only removes the anchor, so the highlight is
        // not cleared or restored by onDismissListener.
        menuHelper.setOnDismissListener(keepHighlightDismissListener);
        switch (menuItem.getItemId())
        {
            case R.id.one:
                addToBookmark();
                break;
            case R.id.two:
                downloadAndPlay();
                break;
            case R.id.three:
                viewVerseTranslation();
                break;
            case R.id.four:
                shareTranslation();
                break;
            case R.id.five:
                removeFromBookmark();
                break;
            case R.id.six:
                viewMuqaddimah();
                break;
            default: break;
        }
        // Returns false, leaving the item click unconsumed for the popup's own handling.
        return false;
    }
}
