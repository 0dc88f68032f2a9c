/*
 * Shows the list of surahs in a RecyclerView, alternating even and odd row layouts in light or
 * dark variants chosen by the "key_darkmode" preference read once in the constructor.
 * getItemViewType maps each position's parity and the theme flag to one of four view types, and
 * onCreateViewHolder inflates the matching layout. MainSurahViewHolder caches the row views and
 * shows or hides the page group by the activity's portrait flag. onBindViewHolder fills the texts
 * and wires two clicks that both cast the context to MainActivity: the info button logs an
 * analytics event and opens the introduction screen with a shared-element transition, and the row
 * saves the list's first visible position before opening the Quran at the surah's starting page.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SurahModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.fragments.SurahListFragment;
import com.dalvavik.qurantestbed.util.MultiText;

import java.util.List;

public class MainSurahRVAdapter extends BaseRVAdapter<MainSurahRVAdapter.MainSurahViewHolder> {
    /**
     * Four view types, combining parity (even or odd position) with theme (light or dark);
     * getItemViewType only returns these four values.
     */
    private static final int ITEM_TYPE_EVEN_LIGHT = 0;
    private static final int ITEM_TYPE_ODD_LIGHT = 1;
    private static final int ITEM_TYPE_EVEN_DARK = 2;
    private static final int ITEM_TYPE_ODD_DARK = 3;
    private boolean isInNightMode;
    private SurahListFragment mFragment;
    private List<SurahModel> mList;
    private Context mContext;
    private String langID;
    private float largePercent, smallPercent, evenLargerPercent;
    private float layoutPercent;
    private int padding;

    public MainSurahRVAdapter(Context context, SurahListFragment fragment, int layoutID, List<SurahModel> surahModels) {
        this.mContext = context;
        this.mList = surahModels;
        this.mFragment = fragment;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        isInNightMode = prefs.getBoolean("key_darkmode", false);
        langID = prefs.getString("key_language", "BM").toLowerCase();

        TypedValue tempValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.bigger_text, tempValue, true);
        largePercent = tempValue.getFloat();

        TypedValue tempValue2 = new TypedValue();
        mContext.getResources().getValue(R.dimen.ui_normal_text, tempValue2, true);
        smallPercent = tempValue2.getFloat();

        TypedValue tempValue3 = new TypedValue();
        mContext.getResources().getValue(R.dimen.dynamic_row_height, tempValue3, true);
        layoutPercent = tempValue3.getFloat();

        // Derived from largePercent by the base adapter's percentagePadding, so this line must
        // stay after largePercent is read.
        padding = percentagePadding(mContext, largePercent);

        TypedValue tempValue4 = new TypedValue();
        mContext.getResources().getValue(R.dimen.even_bigger_text, tempValue4, true);
        evenLargerPercent = tempValue4.getFloat();

        // Stable ids pair with getItemId returning the position; RecyclerView.Adapter throws
        // IllegalStateException if this is called after observers are registered, so it belongs in
        // the constructor.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public MainSurahViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Log.i("VIEW", "viewType: " + viewType);

        switch (viewType) {
            case ITEM_TYPE_EVEN_LIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_surah_even_light, parent, false);
                break;
            case ITEM_TYPE_ODD_LIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_surah_odd_light, parent, false);
                break;
            case ITEM_TYPE_EVEN_DARK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_surah_even_dark, parent, false);
                break;
            case ITEM_TYPE_ODD_DARK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_surah_odd_dark, parent, false);
                break;
            // Reached only for a viewType outside 0 to 3, which getItemViewType never returns.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_surah_even_light, parent, false);
                break;
        }

        return new MainSurahViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainSurahViewHolder holder, int position) {
        final SurahModel surah = mList.get(position);
        // Position 0 shows "1. ", with a trailing space before the name.
        final String number = String.valueOf(position + 1) + ". ";
        // Two lines of text: the location, then the verse total followed by the localized word for
        // verses, for example the location, a newline, then "7 " and that word.
        final String surahLocation = surah.getLocation() + "\n" + surah.getVerseTotal() + " " + MultiText.getString(mContext, R.string.multiple_ayat);
        final String surahJuz = "" + surah.getStartingPage();
        // The surahNames array is indexed by list position, so it must have at least as many
        // entries as mList, in the same order, or this throws ArrayIndexOutOfBoundsException.
        final String surahText = mContext.getResources().getStringArray(R.array.surahNames)[position];

        holder.surahTV.setText(surahText);

        holder.tvNumber.setText(number);
        holder.tvSurah.setText(surah.getSurahName());
        holder.tvJuz.setText(surahJuz);
        holder.tvLocation.setText(surahLocation);

        // Each tap sends an analytics event with category "Action" and action "Introduction"
        // through MainActivity's tracker before opening the introduction screen.
        holder.infoIB1.setOnClickListener(l -> {
            ((MainActivity) mContext).mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Introduction")
                    .build());

            // surahNo is 1-based, so position 1 with langID "bm" builds the name "mukadimah2_bm".
            final int surahNo = position + 1;
            final String stringName = "mukadimah" + String.valueOf(surahNo) + "_" + langID;
            Log.d("QURAN", "stringName: " + stringName);
            // getIdentifier returns 0 when no string resource has that name.
            final int stringID = mContext.getResources().getIdentifier(stringName, "string", mContext.getPackageName());

            // setTransitionName exists only from API 21, so older devices skip naming the shared
            // element.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.infoIB1.setTransitionName("info_transition");
            }

            ((MainActivity) mContext).goToMuqaddimahActivity(surahNo, holder.infoIB1);
        });

        // Saving the first visible position under "key_surah" lets the list be restored later;
        // apply() writes asynchronously, and the cast requires surahRV to use a
        // LinearLayoutManager.
        holder.surahLayout.setOnClickListener(l -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putInt("key_surah", ((LinearLayoutManager) mFragment.surahRV.getLayoutManager()).findFirstVisibleItemPosition());
            editor.apply();
            ((MainActivity) mContext).goToQuranActivity(surah.getStartingPage());
        });

        // Tooltips are attached again on every bind, so recycled rows always carry them.
        MultiText.showTooltip(mContext, holder.infoIB1, R.string.popupIntro);
        MultiText.showTooltip(mContext, holder.surahLayout, R.string.gotosurah);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    class MainSurahViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        TextView tvSurah;
        TextView tvJuz;
        TextView tvLocation;
        ImageButton infoIB1;
        ViewGroup surahLayout;
        TextView surahTV;
        Group groupPage;

        MainSurahViewHolder(View view) {
            super(view);

            tvNumber = view.findViewById(R.id.tvNumber);
            tvSurah = view.findViewById(R.id.tvSurah);
            tvJuz = view.findViewById(R.id.tvJuz);
            tvLocation = view.findViewById(R.id.tvLocation);
            infoIB1 = view.findViewById(R.id.infoIB1);
            surahLayout = view.findViewById(R.id.surahLayout);
            surahTV = view.findViewById(R.id.surahTV);
            groupPage = view.findViewById(R.id.groupPage);

            // Visibility is decided once when the holder is created, from the static
            // MainActivity.isInPortraitMode, so a holder keeps it until the list inflates new
            // rows.
            if (MainActivity.isInPortraitMode) {
                groupPage.setVisibility(View.GONE);
            } else {
                groupPage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 in light mode gives ITEM_TYPE_EVEN_LIGHT (0); position 3 in night mode gives
        // ITEM_TYPE_ODD_DARK (3).
        if (position % 2 == 0) {
            if (isInNightMode) {
                return ITEM_TYPE_EVEN_DARK;
            } else {
                return ITEM_TYPE_EVEN_LIGHT;
            }
        } else {
            if (isInNightMode) {
                return ITEM_TYPE_ODD_DARK;
            } else {
                return ITEM_TYPE_ODD_LIGHT;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching the stable-id setting made in the constructor.
        return position;
    }
}
