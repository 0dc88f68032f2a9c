/*
 * Fills a sticky-header list of tafsir rows, grouped under one header per surah. Each row shows a
 * verse in Arabic type, its surah and verse label, its tafsir and a bookmark icon. Surah names,
 * bookmarks, verse lines and translations come from a QuranDBHandler created along with the
 * adapter. Each row's menu button builds a popup that toggles the bookmark, plays or downloads
 * audio, and shares the verse. Bookmark changes call notifyDataSetChanged so getView redraws the
 * icons, and text sizes come from float dimens applied through base class helpers.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.ui.activities.TafsirActivity;
import com.dalvavik.qurantestbed.util.BaseArrayAdapter;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.TypeFaceProvider;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter for tafsir rows with sticky surah headers; the host is the reader (QuranActivity)
 * or the tafsir screen (TafsirActivity), and the popup's audio and share actions go to that host.
 */
public class TafsirAdapter extends BaseArrayAdapter implements View.OnTouchListener, StickyListHeadersAdapter {

    private Context mContext;
    private int resourceID;
    private List<TafsirModel> tafsirModelList;
    private LayoutInflater inflater;
    /**
     * Read once in the constructor, so changing the preference later affects only adapters built
     * afterwards.
     */
    private boolean isInNightMode;
    private QuranDBHandler dbHandler;
    private float largePercent;
    private float layoutPercent;


    public TafsirAdapter(Context context, int resource, List<TafsirModel> objects) {
        super(context, resource, objects);
        mContext = context;
        resourceID = resource;
        tafsirModelList = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        isInNightMode = prefs.getBoolean("key_darkmode", false);
        // Opened with version 1 and no custom name or factory. Every surah name, bookmark and
        // translation lookup in this adapter goes through it.
        dbHandler = new QuranDBHandler(context, null, null, 1);
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(R.dimen.translation_normal_text, typedValue, true);
        largePercent = typedValue.getFloat();

        TypedValue layoutHeight = new TypedValue();
        context.getResources().getValue(R.dimen.dynamic_header_height, layoutHeight, true);
        layoutPercent = layoutHeight.getFloat();
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A header view is inflated only when there is no view to reuse, and its holder is stored
        // as the view's tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            if (isInNightMode) {
                convertView = inflater.inflate(R.layout.header_tafsir_dark, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.header_tafsir_light, parent, false);
            }
            holder.headerRL = convertView.findViewById(R.id.headerRL);
            holder.tvHeader2 = convertView.findViewById(R.id.tvHeader2);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header label comes from the row's verse id, so any row of a surah gives that surah's
        // name.
        String surahName = dbHandler.retrieveSurahName(mContext, tafsirModelList.get(position).getaID());
        holder.tvHeader2.setText(surahName);
        changeTextSize(mContext, largePercent, holder.tvHeader2);
        changeMinimumHeight(mContext, layoutPercent, holder.headerRL);
        // Elevation is given in pixels, so 6 is not scaled for screen density.
        ViewCompat.setElevation(holder.headerRL, 6);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same surah number share one header, and a new header starts
        // when this id changes.
        return tafsirModelList.get(position).getSurah();
    }

    /**
     * The suppression covers MenuBuilder and MenuPopupHelper, which are restricted support library
     * classes used below.
     */
    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            if (isInNightMode) {
                // Inflated without a parent, so the layout params declared on the row's root are
                // not applied.
                convertView = inflater.inflate(R.layout.row_tafsir_dark, null);
            } else {
                convertView = inflater.inflate(R.layout.row_tafsir_light, null);
            }
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up on every call, even for recycled rows, so the holder saves only the
        // allocation.
        holder.ayatTextView = convertView.findViewById(R.id.ayatTextView);
        holder.tvAyatNo = convertView.findViewById(R.id.tvAyatNo);
        holder.tafsirLayout = convertView.findViewById(R.id.tafsirLayout);
        holder.bookmarkIV = convertView.findViewById(R.id.bookmarkIV);
        holder.justTV = convertView.findViewById(R.id.justTV);
        holder.tafsirTVJuz = convertView.findViewById(R.id.tafsirTVJuz);


        // Bookmark state is queried from the database each time a row binds.
        if (dbHandler.isBookmarked(mContext, tafsirModelList.get(position).getaID())) {
            showView(mContext, holder.bookmarkIV);
        } else {
            hideView(mContext, false, holder.bookmarkIV);
        }
        if (tafsirModelList.get(position).getAyat().startsWith("\ufcbf")) {
            holder.tafsirTVJuz.setVisibility(View.INVISIBLE);
        } else {
            holder.tafsirTVJuz.setVisibility(View.INVISIBLE);
        }
        // The Arabic verse uses the font named "me_quran2" from TypeFaceProvider.
        holder.ayatTextView.setTypeface(TypeFaceProvider.getTypeFaceTtf(mContext, "me_quran2"));
        String tvString = dbHandler.retrieveSurahName(mContext, tafsirModelList.get(position)
                .getaID()) + " : " + String.valueOf(tafsirModelList.get(position).getAyatNo());
        holder.tvAyatNo.setText(tvString);
        holder.ayatTextView.setText(tafsirModelList.get(position).getAyat());
        holder.justTV.setText(tafsirModelList.get(position).getTafsir());
        // Both factors are read again on each bind. bigPercent sizes the verse label and
        // smallPercent sizes the tafsir.
        TypedValue typedValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.big_text, typedValue, true);
        float bigPercent = typedValue.getFloat();

        TypedValue typedValue2 = new TypedValue();
        mContext.getResources().getValue(R.dimen.translation_normal_text, typedValue2, true);
        float smallPercent = typedValue2.getFloat();
        changeTextSize(mContext, bigPercent, holder.tvAyatNo);
        changeTextSize(mContext, smallPercent, holder.justTV);
        final Button btn = convertView.findViewById(R.id.popButton);
        // The popup and its listener are rebuilt on each tap, so they reflect the bookmark and
        // audio state at that moment.
        btn.setOnClickListener(menuClickView -> {
            PopupMenu popupMenu = new PopupMenu(mContext, btn, Gravity.CENTER);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup2, popupMenu.getMenu());
            // Exactly one of tOne (add) and tFour (remove) is shown: a bookmarked verse offers
            // removal and any other verse offers adding.
            if (dbHandler.isBookmarked(mContext, tafsirModelList.get(position).getaID())) {
                popupMenu.getMenu().findItem(R.id.tOne).setVisible(false);
                popupMenu.getMenu().findItem(R.id.tFour).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.tOne).setVisible(true);
                popupMenu.getMenu().findItem(R.id.tFour).setVisible(false);
            }
            // Any host other than QuranActivity is treated as TafsirActivity, and a different host
            // makes the casts below throw.
            final QuranActivity reader = mContext instanceof QuranActivity ? (QuranActivity) mContext : null;
            // The reader checks audio for the page its pager is showing, while the tafsir screen
            // checks audio for this row's verse id.
            final boolean isAudioAvailable = reader != null ? reader.isAudioForPageFullyAvailable(reader.quranPager.getCurrentItem())
                    : ((TafsirActivity) mContext).isDirFullyAvailable(tafsirModelList.get(position).getaID());
            if (isAudioAvailable) {
                popupMenu.getMenu().findItem(R.id.tTwo).setTitle("Play");
            } else {
                popupMenu.getMenu().findItem(R.id.tTwo).setTitle("Download");
            }

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                // On the tafsir screen the tapped verse is stored on the activity before any
                // action is taken.
                if (reader == null) {
                    ((TafsirActivity) mContext).selectedVerse = tafsirModelList.get(position);
                }
                switch (menuItem.getItemId()) {
                    case R.id.tOne:
                        dbHandler.addBookmark(mContext, tafsirModelList.get(position).getaID());
                        // Redraws the rows so the bookmark icon and the next popup reflect the
                        // change.
                        notifyDataSetChanged();
                        break;
                    case R.id.tTwo:
                        if (reader != null) {
                            // In the reader the row acts as the verse menu's Play or Download.
                            reader.playedVerse = dbHandler.retrieveLines(tafsirModelList.get(position).getaID()).get(0);
                            if (isAudioAvailable) {
                                reader.playAudio(reader.playedVerse.get_AID());
                            } else if (QuranApplication.ISDOWNLOADSERVICERUNNING) {
                                MultiText.showToast(mContext, R.string.download_running);
                            } else {
                                reader.downloadAudioFiles(reader.playedVerse.get_AID());
                            }
                        } else if (isAudioAvailable) {
                            // Plays the verse's audio and records its id as the tafsir screen's
                            // current verse.
                            Log.d("ADAPTER", "isAudioForPageFullyAvailable returns TRUE");
                            ((TafsirActivity) mContext).playAudio(tafsirModelList.get(position).getaID());
                            ((TafsirActivity) mContext).currentAID = tafsirModelList.get(position).getaID();
                        } else {
                            if (QuranApplication.ISDOWNLOADSERVICERUNNING) {
                                Toast.makeText(mContext, "Download service is running", Toast.LENGTH_SHORT).show();
                            } else {
                                // The surah number and verse id are stored on the activity before
                                // its download starts.
                                Log.d("ADAPTER", "isAudioForPageFullyAvailable returns FALSE");
                                ((TafsirActivity) mContext).requestedSurahIndex = tafsirModelList.get(position).getSurah();
                                ((TafsirActivity) mContext).initialVerseID = tafsirModelList.get(position).getaID();
                                ((TafsirActivity) mContext).downloadAudioFiles(tafsirModelList.get(position).getaID());
                            }
                        }
                        break;
                    case R.id.tThree:
                        // The reader looks the surah name up by verse id, while the tafsir screen
                        // maps it from the surah number.
                        String surahName = reader != null ? dbHandler.retrieveSurahName(mContext, tafsirModelList.get(position).getaID())
                                : ((TafsirActivity) mContext).getSurahName(tafsirModelList.get(position).getSurah());
                        // The shared text is the verse's translation followed by "(name:verse)",
                        // for example the translation and then "(name:7)" for verse 7.
                        String shareString = dbHandler.getTranslation(tafsirModelList.get(position).getaID()) + " " + "(" + surahName + ":" + tafsirModelList.get(position).getAyatNo() + ")";
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Quran");
                        i.putExtra(Intent.EXTRA_TEXT, shareString);
                        // createChooser makes the system show an app picker every time.
                        mContext.startActivity(Intent.createChooser(i, "Share using..."));
                        break;
                    case R.id.tFour:
                        dbHandler.deleteBookmarkRow(mContext, tafsirModelList.get(position).getaID());
                        notifyDataSetChanged();
                        break;
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            });

            // The helper wraps the same menu, anchored to the tapped button, so that item icons
            // can be forced to show.
            MenuPopupHelper menuHelper = new MenuPopupHelper(mContext, (MenuBuilder) popupMenu.getMenu(), menuClickView);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        });
        return convertView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are never consumed.
        return false;
    }

    private static class ViewHolder {

        TextView ayatTextView, tvAyatNo, tafsirTVJuz;
        ImageView bookmarkIV;
        TextView justTV;
        RelativeLayout tafsirLayout;
        Button popButton;
    }

    private static class HeaderViewHolder {
        TextView tvHeader2;
        RelativeLayout headerRL;

    }
}
