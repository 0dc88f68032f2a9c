/*
 * Supplies a sticky-header list of tafsir, where each entry of tafsirList is one section with a
 * header row and one item row per verse. The header shows the surah name, and each item shows the
 * verse text, its reference, its commentary and a bookmark icon. Night mode and the current page's
 * bookmarks are read once in the constructor, and every bind then uses those cached values. Text
 * sizes, header height and width are percentages of a screen side. That side is the display width
 * in portrait and the height in landscape. The context must be a QuranActivity, because its
 * dbHandler and quranPager are reached through casts.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.model.Tafsir;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.util.TypeFaceProvider;

import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class TafsirRVAdapter extends SectioningAdapter {

    /**
     * Used for resources, preferences and fonts, and cast to QuranActivity for database and pager
     * access.
     */
    private Context mContext;

    /**
     * One Tafsir per section. Its models are indexed by item position, and its verse total gives
     * the section's item count.
     */
    private List<Tafsir> tafsirList;
    /**
     * Bookmarks of the page that was showing when the adapter was built. The list is not reloaded
     * on later binds.
     */
    private List<QuranModel> bookmarkModels;
    /**
     * Read once from the "key_darkmode" preference, defaulting to false, so a change needs a new
     * adapter to take effect.
     */
    private boolean isInNightMode;
    /**
     * Percent of the screen side used for the header text size, read from a float dimen resource.
     */
    float largePercent;
    /**
     * Percent of the screen side used for the header's height.
     */
    float layoutPercent;

    public TafsirRVAdapter(Context c, List tList) {
        mContext = c;
        tafsirList = tList;

        isInNightMode = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("key_darkmode", false);
        // The pager index plus one is passed as the page number, so pager index 0 requests page
        // 1's bookmarks.
        bookmarkModels = ((QuranActivity) mContext).dbHandler.retrieveBookmarkPerPage(((QuranActivity) mContext).quranPager.getCurrentItem() + 1);

        TypedValue typedValue6 = new TypedValue();
        // Passing true resolves references, and getFloat only works if the dimen is declared as a
        // float value.
        mContext.getResources().getValue(R.dimen.translation_normal_text, typedValue6, true);
        largePercent = typedValue6.getFloat();
        TypedValue typeLayoutValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.dynamic_header_height, typeLayoutValue, true);
        layoutPercent = typeLayoutValue.getFloat();

    }

    @Override
    public ItemTafsirHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tafsir_light, parent, false);
        return new ItemTafsirHolder(view);
    }

    @Override
    public HeaderTafsirHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_tafsir_light, parent, false);
        return new HeaderTafsirHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        ItemTafsirHolder holder = (ItemTafsirHolder) viewHolder;

        // With no bookmarks the loop below is skipped and bookmarkIV keeps its current visibility.
        int total = bookmarkModels.size();

        if (total > 0) {

            Log.d("TOTAL", "bookmarkModels.size(): " + total);
            for (int i = 0; i < total; i++) {

                // IDs are matched ignoring case. The first match shows the icon and stops the
                // loop, and each earlier mismatch sets it INVISIBLE.
                if (tafsirList.get(sectionIndex).getTafsirModels().get(itemIndex).getaID().equalsIgnoreCase(bookmarkModels.get(i).get_AID())) {

                    holder.bookmarkIV.setVisibility(View.VISIBLE);
                    break;
                } else {
                    hideView(mContext, false, holder.bookmarkIV);
                }
            }
        }

        holder.ayatTextView.setTypeface(TypeFaceProvider.getTypeFaceTtf(mContext, "me_quran2"));
        // The surah name is looked up per bind from the verse's aID and prefixed to the verse
        // number, as in "name : 5".
        String surahName = ((QuranActivity) mContext).dbHandler.retrieveSurahName(mContext, tafsirList.get(sectionIndex).getTafsirModels().get(itemIndex).getaID());
        holder.tvAyatNo.setText(surahName + " : " + tafsirList.get(sectionIndex).getTafsirModels().get(itemIndex).getAyatNo());
        holder.ayatTextView.setText(tafsirList.get(sectionIndex).getTafsirModels().get(itemIndex).getAyat());
        holder.justTV.setText(tafsirList.get(sectionIndex).getTafsirModels().get(itemIndex).getTafsir());

        // Both sizes are re-read from float dimens on every bind. They are percentages that
        // changeTextSize turns into pixels.
        TypedValue typedValue8 = new TypedValue();
        mContext.getResources().getValue(R.dimen.big_text, typedValue8, true);
        float big = typedValue8.getFloat();

        TypedValue typedValue7 = new TypedValue();
        mContext.getResources().getValue(R.dimen.translation_normal_text, typedValue7, true);
        float translation = typedValue7.getFloat();

        changeTextSize(mContext, big, holder.tvAyatNo);
        changeTextSize(mContext, translation, holder.justTV);

        // In both modes both index branches apply the same background drawable.
        if (isInNightMode) {

            if (itemIndex % 2 == 0) {

                changeColor(mContext, R.drawable.item_background_dark_alt, holder.tafsirLayout);
            } else {

                changeColor(mContext, R.drawable.item_background_dark_alt, holder.tafsirLayout);
            }

            changeColor(mContext, R.color.white, holder.ayatTextView, holder.tvAyatNo);
            holder.justTV.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            // The ayat text gets a white colour but no shadow. Only the reference and the
            // commentary receive the black shadow.
            applyBlackTextShadow(mContext, holder.tvAyatNo, holder.justTV);


        } else {
            if (itemIndex % 2 == 0) {
                changeColor(mContext, R.drawable.item_background3, holder.tafsirLayout);
            } else {
                changeColor(mContext, R.drawable.item_background3, holder.tafsirLayout);
            }

            changeColor(mContext, R.color.black, holder.ayatTextView, holder.tvAyatNo);
            holder.justTV.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            applyWhiteTextShadow(mContext, holder.tvAyatNo);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        HeaderTafsirHolder holder = (HeaderTafsirHolder) viewHolder;

        // The header takes its surah from the first model, so every section needs at least one
        // model.
        String surahName = ((QuranActivity) mContext).dbHandler.retrieveSurahName(mContext, tafsirList.get(sectionIndex).getTafsirModels().get(0).getaID());
        holder.tvHeader2.setText(surahName);
        changeTextSize(mContext, largePercent, holder.tvHeader2);
        changeMinimumHeight(mContext, layoutPercent, holder.headerRL);
        // Elevation is given in pixels and keeps the sticky header drawn above the rows that
        // scroll beneath it.
        ViewCompat.setElevation(holder.headerRL, 6);

        holder.tvHeader2.setTypeface(TypeFaceProvider.getTypeFace(mContext, "exo_bold"));

        if (isInNightMode) {

            changeColor(mContext, R.color.white, holder.tvHeader2);
            holder.headerRL.setBackgroundResource(R.drawable.gradient_dark_3);
            applyBlackTextShadow(mContext, holder.tvHeader2);
        } else {
            changeColor(mContext, R.color.black, holder.tvHeader2);
            holder.headerRL.setBackgroundResource(R.drawable.gradient_light_2);
            applyWhiteTextShadow(mContext, holder.tvHeader2);
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets exactly one header and no footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfSections() {
        Log.i("SIZE", "tafsirList.size: " + tafsirList.size());
        return tafsirList.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        Log.i("SIZE", "tafsirList.get(" + sectionIndex + ").getVerseTotalInPage: " + tafsirList.get(sectionIndex).getVerseTotalInPage());
        // The item count comes from getVerseTotalInPage, not the model list size, so it must not
        // exceed the number of models, since binding indexes that list.
        return tafsirList.get(sectionIndex).getVerseTotalInPage();
    }

    class HeaderTafsirHolder extends HeaderViewHolder {
        TextView tvHeader2;
        RelativeLayout headerRL;

        public HeaderTafsirHolder(View itemView) {
            super(itemView);
            headerRL = (RelativeLayout) itemView.findViewById(R.id.headerRL);
            tvHeader2 = (TextView) itemView.findViewById(R.id.tvHeader2);
        }
    }

    /**
     * popButton is declared but is never looked up in the constructor.
     */
    class ItemTafsirHolder extends ItemViewHolder {

        TextView tvAyatNo;
        TextView ayatTextView;
        TextView justTV;
        RelativeLayout tafsirLayout;
        ImageView bookmarkIV;
        Button popButton;

        public ItemTafsirHolder(View itemView) {
            super(itemView);

            ayatTextView = (TextView) itemView.findViewById(R.id.ayatTextView);
            tvAyatNo = (TextView) itemView.findViewById(R.id.tvAyatNo);
            tafsirLayout = (RelativeLayout) itemView.findViewById(R.id.tafsirLayout);
            bookmarkIV = (ImageView) itemView.findViewById(R.id.bookmarkIV);

            justTV = (TextView) itemView.findViewById(R.id.justTV);
        }
    }

    /**
     * TextViews take the id as a colour resource for their text. Every other view takes it as a
     * background resource, so the same id can be a colour or a drawable depending on the view.
     */
    protected void changeColor(Context context, int bkgndColor, View... v) {

        int size = v.length;

        for (int j = 0; j < size; j++) {
            if (v[j] instanceof TextView) {


                ((TextView) v[j]).setTextColor(ContextCompat.getColor(context, bkgndColor));
            } else {
                if (v[j] instanceof RelativeLayout) {
                    v[j].setBackgroundResource(bkgndColor);
                } else if (v[j] instanceof LinearLayout) {
                    v[j].setBackgroundResource(bkgndColor);
                } else if (v[j] instanceof ScrollView) {
                    v[j].setBackgroundResource(bkgndColor);
                } else {
                    v[j].setBackgroundResource(bkgndColor);
                }

            }
        }
    }

    // Sizes the text as a percentage of the screen's short side.
    protected void changeTextSize(Context context, double newSize, TextView... v) {

        // Values above 10 are ignored, leaving the text size unchanged. For example, 4 on a 1080
        // px portrait width gives 0.04 × 1080 = 43.2 px.
        if (newSize <= 10) {
            int size = v.length;

            int deviceSize;
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                deviceSize = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceSize = context.getResources().getDisplayMetrics().heightPixels;
            }
            double percent = newSize / 100;
            double textSize = percent * deviceSize;

            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" + deviceSize);
            Log.d("SIZE", "BaseArrayAdapter size:" + textSize);

            for (int j = 0; j < size; j++) {
                // The size is set in raw pixels, so the user's font scale setting does not change
                // it.
                v[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
            }
        }

    }

    /**
     * Sets a view's height to a percentage of the screen side. For example, 12 on a width of 1080
     * gives 129.6, stored as 129 px.
     */
    protected void changeMinimumHeight(Context context, double heightPercent, View... v) {

        int size = v.length;

        int deviceSize;
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            deviceSize = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceSize = context.getResources().getDisplayMetrics().heightPixels;
        }

        double percent = heightPercent / 100;
        double height = percent * deviceSize;

        Log.d("SIZE", "BaseArrayAdapter height:" + height);

        for (int i = 0; i < size; i++) {

            // The view's parent must be a RelativeLayout, or this cast throws ClassCastException.
            RelativeLayout.LayoutParams initialParam = (RelativeLayout.LayoutParams) v[i].getLayoutParams();
            // The new params copy only the width. Rules and margins from the old params are not
            // carried over.
            v[i].setLayoutParams(new RelativeLayout.LayoutParams(initialParam.width, (int) height));
            v[i].invalidate();
        }


    }

    /**
     * Sets the width as a percentage of the screen side, while keeping the old height and margins.
     */
    protected void changeWidth(Context context, double widthPercent, View... v) {

        int size = v.length;

        int deviceSize;
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            deviceSize = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceSize = context.getResources().getDisplayMetrics().heightPixels;
        }

        double percent = widthPercent / 100;
        double width = percent * deviceSize;

        for (int i = 0; i < size; i++) {

            RelativeLayout.LayoutParams initialParam = (RelativeLayout.LayoutParams) v[i].getLayoutParams();
            RelativeLayout.LayoutParams param;
            param = new RelativeLayout.LayoutParams((int) width, initialParam.height);
            // The rules place the view to the right of tvHizb, below centerPoint and centred
            // vertically. Those ids must be siblings in the same RelativeLayout for the rules to
            // take effect.
            param.addRule(RelativeLayout.RIGHT_OF, R.id.tvHizb);
            param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.BELOW, R.id.centerPoint);
            param.setMargins(initialParam.leftMargin, initialParam.topMargin, initialParam.rightMargin, initialParam.bottomMargin);
            v[i].setLayoutParams(param);
            v[i].invalidate();
        }
    }

    private void applyBlackTextShadow(Context context, TextView... view) {
        int size = view.length;

        if (size > 0) {

            for (int j = 0; j < size; j++) {
                // A 1.3 px blur offset 1.2 px right and down, so light text stays readable on dark
                // backgrounds.
                view[j].setShadowLayer(1.3F, 1.2F, 1.2F, ContextCompat.getColor(context, R.color.black));
            }
        }
    }

    private void applyWhiteTextShadow(Context context, TextView... view) {
        int size = view.length;
        if (size > 0) {

            for (int j = 0; j < size; j++) {
                // Same geometry as the black shadow, but using semiWhite for dark text on light
                // backgrounds.
                view[j].setShadowLayer(1.3F, 1.2F, 1.2F, ContextCompat.getColor(context, R.color.semiWhite));
            }
        }
    }

    /**
     * The context argument is not used. isGone true removes the views from layout, while false
     * hides them but keeps their space.
     */
    private void hideView(Context context, boolean isGone, View... view) {

        int size = view.length;
        if (size > 0) {

            for (int j = 0; j < size; j++) {
                if (isGone) {

                    view[j].setVisibility(View.GONE);
                } else {
                    view[j].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
