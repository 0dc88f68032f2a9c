/*
 * Feeds a sticky-header list in which each Juz is a section with one header and no footer, and its
 * JuzModel entries are the rows. A dark or light layout is picked from the "key_darkmode"
 * preference, which is read once in the constructor. Item binding picks a pie drawable by rubu,
 * loads it through the caller's Glide RequestManager, and shows the hizb label only for rubu 1.
 * Tapping a row or a header asks the hosting MainActivity to open a starting page. Helper methods
 * convert percentages into pixel sizes, measured against the screen width in portrait or the
 * height in landscape, and apply colours, sizes and shadows to views.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.bumptech.glide.RequestManager;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.Juz;
import com.dalvavik.qurantestbed.model.JuzModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.VersionCheck;

import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class MainJuzRVAdapter extends SectioningAdapter {
    private Context mContext;
    private List<Juz> juzList;
    /**
     * Raw floats read from dimen resources in the constructor with TypedValue.getFloat, not
     * converted into pixel dimensions.
     */
    private float headerHeight, rowHeight, snippetWidth, normalTextSize, biggerTextSize, translationTextSize;
    /**
     * Supplied by the caller, so image loads follow whatever lifecycle that RequestManager is
     * bound to.
     */
    private final RequestManager glide;

    private boolean isInNightMode;

    public MainJuzRVAdapter(Context mContext, RequestManager glide, List<Juz> juzList){
        this.mContext = mContext;
        this.juzList = juzList;
        this.glide = glide;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Fixed for the adapter's lifetime; the inflate methods below read it.
        isInNightMode = prefs.getBoolean("key_darkmode", false);

        TypedValue typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.translation_normal_text, typedValue, true);
        translationTextSize = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.dynamic_header_height, typedValue, true);
        headerHeight = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.bigger_text, typedValue, true);
        biggerTextSize = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.ui_normal_text, typedValue, true);
        normalTextSize = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.dynamic_row_height, typedValue, true);
        rowHeight = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.dynamic_snippet_width, typedValue, true);
        snippetWidth = typedValue.getFloat();
    }

    @Override
    public int getNumberOfSections() {
        // One section per Juz, so the list must be non-null before the adapter is queried.
        return juzList.size();
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // A blank placeholder with full width and wrap-content height, returned as the ghost
        // header view holder that the sectioning adapter asks for.
        final View ghostView = new View(parent.getContext());
        ghostView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(ghostView);
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Row count of a section is the size of that Juz's model list.
        return juzList.get(sectionIndex).getJuzModel().size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header and none gets a footer, so onBindHeaderViewHolder runs once
        // per Juz.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getSectionHeaderUserType(int sectionIndex) {
        return super.getSectionHeaderUserType(sectionIndex);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View itemView;

        if(isInNightMode) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_juz_dark, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_juz_light, parent, false);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View headerView;

        if(isInNightMode) {
            headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_test_juz_dark, parent, false);
        } else {
            headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_test_juz_light, parent, false);
        }
        return new HeaderViewHolder(headerView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        MainJuzRVAdapter.ItemViewHolder itemHolder = (MainJuzRVAdapter.ItemViewHolder) viewHolder;
        // The section index selects the Juz and the item index selects the row within its model
        // list.
        JuzModel juzModel = juzList.get(sectionIndex).getJuzModel().get(itemIndex);

        // Rubu 1 loads pie4 and shows the image and the hizb label. Rubu 2, 3 and 4 load pie1,
        // pie2 and pie3 and hide the label. Any other value matches no case, so the recycled
        // holder keeps its previous image and visibility.
        switch (juzModel.getRubu()) {
            case 1:
                if(isInNightMode) {
                    glide.load(R.drawable.pie4).into(itemHolder.hizbIV);
                } else {
                    glide.load(R.drawable.pie4).into(itemHolder.hizbIV);
                }
                itemHolder.hizbIV.setVisibility(View.VISIBLE);
                itemHolder.tvHizb.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(isInNightMode) {
                    glide.load(R.drawable.pie1).into(itemHolder.hizbIV);
                } else {
                    glide.load(R.drawable.pie1).into(itemHolder.hizbIV);
                }
                itemHolder.tvHizb.setVisibility(View.GONE);
                break;
            case 3:
                if(isInNightMode) {
                    glide.load(R.drawable.pie2).into(itemHolder.hizbIV);
                } else {
                    glide.load(R.drawable.pie2).into(itemHolder.hizbIV);
                }
                itemHolder.tvHizb.setVisibility(View.GONE);
                break;
            case 4:
                if(isInNightMode) {
                    glide.load(R.drawable.pie3).into(itemHolder.hizbIV);
                } else {
                    glide.load(R.drawable.pie3).into(itemHolder.hizbIV);
                }
                itemHolder.tvHizb.setVisibility(View.GONE);
                break;
        }
        // Set for every row, even when the label was hidden above.
        itemHolder.tvHizb.setText("" + juzModel.getHizb());
        itemHolder.tvQuran.setText(juzModel.getQuranText());
        // Shows the surah name and verse separated by " : ", for example a surah name followed by
        // " : 5".
        itemHolder.tvJuzSurah.setText(juzModel.getSurahName() + " : " + juzModel.getVerse());
        itemHolder.tvJuzPage.setText(String.valueOf(juzModel.getStartingPage()));

        itemHolder.juzLayout.setOnClickListener(v -> ((MainActivity) mContext).goToQuranActivity(juzModel.getStartingPage()));

        // Built from the localized gotojuz string, for example "<gotojuz> 2 Hizb 3 Rubu 1" for Juz
        // 2, Hizb 3, Rubu 1; "Hizb" and "Rubu" are literal text.
        String text = MultiText.getString(mContext, R.string.gotojuz) + " " + juzModel.getJuzNo() + " Hizb " + juzModel.getHizb() + " Rubu " + juzModel.getRubu();
        MultiText.showTooltip(mContext, itemHolder.juzLayout, text);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        MainJuzRVAdapter.HeaderViewHolder headerHolder = (MainJuzRVAdapter.HeaderViewHolder) viewHolder;
        Juz juz = juzList.get(sectionIndex);
        // Elevation 20 is applied through ViewCompat and then again directly on Lollipop and
        // above.
        ViewCompat.setElevation(headerHolder.headerLayout, 20);

        if (VersionCheck.isLollipopOrAbove()) {
            headerHolder.headerLayout.setElevation(20);
        }

        // The language is read from preferences on every header bind; both branches produce "Juz",
        // so the header reads, for example, "Juz 3".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String langid = prefs.getString("key_language", "BM");
        String page = MultiText.getString(mContext, R.string.page);

        String juzText;
        if(langid.equalsIgnoreCase("BM")) {
            juzText = "Juz";
        } else {
            juzText = "Juz";
        }

        String number = juzText + " " + juz.getJuzNo();

        // tvHeader2 shows the localized page label, while tvHeader1 shows the Juz number.
        headerHolder.tvHeader2.setText(page);
        headerHolder.tvHeader1.setText(number);

        // Opens the starting page of the section's first row, so every section must hold at least
        // one JuzModel; an empty one throws when its header is tapped.
        headerHolder.headerLayout.setOnClickListener(view -> ((MainActivity) mContext).goToQuranActivity(juz.getJuzModel().get(0).getStartingPage()));
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView tvJuzSurah, tvJuzPage, tvQuran, tvHizb;
        ConstraintLayout juzLayout;
        RelativeLayout hizbRL;
        ImageView hizbIV;

        ItemViewHolder(View itemView){
            super(itemView);
            tvJuzSurah = itemView.findViewById(R.id.tvJuzSurah);
            tvJuzPage = itemView.findViewById(R.id.tvJuzPage);
            tvQuran = itemView.findViewById(R.id.tvQuran);
            tvHizb = itemView.findViewById(R.id.tvHizb);
            juzLayout = itemView.findViewById(R.id.juzLayout);

            hizbRL = itemView.findViewById(R.id.hizbRL);
            hizbIV = itemView.findViewById(R.id.hizbIV);

            // Raises the hizb container above the row with elevation 10.
            ViewCompat.setElevation(hizbRL, 10);
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView tvHeader1, tvHeader2;
        ConstraintLayout headerLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader1 = itemView.findViewById(R.id.tvHeader1);
            tvHeader2 = itemView.findViewById(R.id.tvHeader2);
            headerLayout = itemView.findViewById(R.id.headerLayout);
        }
    }

    /**
     * TextView and DocumentView views get the resource resolved as a colour for their text, so the
     * id must name a colour for them. Every other view, whatever its type, gets the same id as its
     * background resource.
     */
    protected void changeColor(Context mContext, int imageResource, View... view) {
        int vlen = view.length;

        for(int i = 0; i < vlen; i++) {
            if(view[i] instanceof TextView) {
                ((TextView)view[i]).setTextColor(ContextCompat.getColor(mContext, imageResource));
            } else if(view[i] instanceof DocumentView) {
                ((DocumentView)view[i]).getDocumentLayoutParams().setTextColor(ContextCompat.getColor(mContext, imageResource));
            } else if(view[i] instanceof RelativeLayout) {
                view[i].setBackgroundResource(imageResource);
            } else if(view[i] instanceof LinearLayout) {
                view[i].setBackgroundResource(imageResource);
            } else if(view[i] instanceof ScrollView) {
                view[i].setBackgroundResource(imageResource);
            } else {
                view[i].setBackgroundResource(imageResource);
            }
        }
    }

    // Sizes are percentages of the screen width in portrait, or the height in landscape
    protected void changeTextSize(Context mContext, double size, TextView... view) {
        // Sizes above 10 are ignored and leave the text size unchanged. For example, size 4 in
        // portrait on a 1080-pixel-wide screen gives 0.04 × 1080 = 43.2 px.
        if(size <= 10) {
            int vlen = view.length;

            double size1;
            int deviceWidth = 0;

            if(mContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = mContext.getResources().getDisplayMetrics().heightPixels;
            }
            size1 = (size / 100) * (double) deviceWidth;

            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" +deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" +size1);

            for(int i = 0; i < vlen; i++) {
                // The size is applied in raw pixels, so the user's font-scale setting does not
                // change it.
                view[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size1);
            }
        }
    }

    /**
     * Sets each view's layout height, not a minimum, to the given percentage of the screen width
     * in portrait or height in landscape. Each view's params must be RelativeLayout.LayoutParams,
     * or the cast throws. The new params keep only the old width, so rules and margins are
     * dropped.
     */
    protected void changeMinimumHeight(Context mContext, double height, View ... view) {
        int vlen = view.length;
        double size1;
        int deviceWidth = 0;

        if(mContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
            deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        // For example, height 10 in landscape on a 720-pixel-high screen gives 72 px.
        size1 = (height / 100) * (double) deviceWidth;

        Log.d("SIZE", "BaseArrayAdapter height:" +size1);
        for(int i = 0; i < vlen; i++) {
            RelativeLayout.LayoutParams rlp= (RelativeLayout.LayoutParams) view[i].getLayoutParams();
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                    rlp.width, (int) size1
            );
            view[i].setLayoutParams(rparams);
            view[i].invalidate();
        }
    }

    /**
     * Sets each view's width to the given percentage of the screen width in portrait or height in
     * landscape, keeping the old height and margins. It then adds fixed rules: right of tvHizb,
     * vertically centred, and below centerPoint. Any other rules from the old params are replaced.
     */
    private void changeWidth(Context mContext, double width, View ... view) {
        int vlen = view.length;
        double size1;
        int deviceWidth = 0;

        if(mContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
            deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        } else {
            deviceWidth = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        size1 = (width / 100) * (double) deviceWidth;

        Log.d("SIZE", "BaseArrayAdapter height:" +size1);
        for(int i = 0; i < vlen; i++) {
            RelativeLayout.LayoutParams rlp= (RelativeLayout.LayoutParams) view[i].getLayoutParams();
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                    (int)size1, rlp.height
            );
            rparams.addRule(RelativeLayout.RIGHT_OF, R.id.tvHizb);
            rparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rparams.addRule(RelativeLayout.BELOW, R.id.centerPoint);
            rparams.setMargins(rlp.leftMargin, rlp.topMargin, rlp.rightMargin, rlp.bottomMargin);
            view[i].setLayoutParams(rparams);
            view[i].invalidate();
        }
    }

    /**
     * The DocumentView overload accepts sizes up to 100 instead of 10, and uses the same
     * percentage-to-pixel conversion.
     */
    protected void changeTextSize(Context mContext, double size, DocumentView... view) {
        if(size <= 100) {
            int vlen = view.length;

            double size1;
            int deviceWidth = 0;

            if(mContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            } else {
                deviceWidth = mContext.getResources().getDisplayMetrics().heightPixels;
            }
            size1 = (size / 100) * (double) deviceWidth;

            Log.d("SIZE", "BaseArrayAdapter deviceWidth:" +deviceWidth);
            Log.d("SIZE", "BaseArrayAdapter size:" +size1);

            for(int i = 0; i < vlen; i++) {
                view[i].getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size1);
            }
        }
    }

    /**
     * Draws a black shadow with radius 1.3 px and an offset of 1.2 px right and down under each
     * given text view; passing no views does nothing.
     */
    protected void applyBlackTextShadow(Context mContext, TextView... view) {
        int vlen = view.length;

        if(vlen > 0) {
            for(int i = 0; i < vlen; i++) {
                view[i].setShadowLayer(1.3f, 1.2f, 1.2f, ContextCompat.getColor(mContext, R.color.black));
            }
        }
    }
}
