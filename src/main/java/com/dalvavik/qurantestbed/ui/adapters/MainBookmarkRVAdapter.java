/*
 * Binds bookmark models to RecyclerView rows, using a dark or light row layout chosen once from a
 * night-mode flag fixed at construction. Each bound row shows a 1-based index, the description,
 * the page and the date. Tapping the row asks the hosting MainActivity to open that page. Tapping
 * the image button first deletes the stored bookmark through the fragment's dbHandler and then
 * removes it from the fragment's list. Both constructors read the same three float resources and
 * the language preference; they differ only in where the night-mode flag comes from.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.fragments.BookmarkListFragment;
import com.dalvavik.qurantestbed.util.MultiText;

import java.util.List;

public class MainBookmarkRVAdapter extends BaseRVAdapter<MainBookmarkRVAdapter.BookmarkViewHolder> {

    private Context mContext;
    private BookmarkListFragment fragment;
    /**
     * Raw floats read from dimen resources with TypedValue.getFloat; layoutPercent is later
     * truncated to int and used as the button's minimum size in pixels.
     */
    private float largePercent, smallPercent, layoutPercent;
    private int padding;
    private List<QuranModel> bookmarkModels;
    private String langID;
    private boolean isInNightMode = false;

    public MainBookmarkRVAdapter(Context mContext, BookmarkListFragment fragment, List<QuranModel> bookmarkModels) {
        this.mContext = mContext;
        this.fragment = fragment;
        this.bookmarkModels = bookmarkModels;

        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so a dimen that refers to another resource is followed to its final
        // value before the float is read.
        this.mContext.getResources().getValue(R.dimen.bigger_text, typedValue, true);
        largePercent = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.ui_normal_text, typedValue, true);
        smallPercent = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.dynamic_row_height, typedValue, true);
        layoutPercent = typedValue.getFloat();
        // Derived only from largePercent, through percentagePadding inherited from BaseRVAdapter.
        padding = percentagePadding(this.mContext, largePercent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // Lowercased, so the default "BM" is stored as "bm".
        langID = prefs.getString("key_language", "BM").toLowerCase();
        // Read only here, so a later change to the preference does not affect this adapter; a new
        // adapter is needed for that.
        isInNightMode = prefs.getBoolean("key_darkmode", false);
    }

    /**
     * Same setup as the first constructor, except the caller supplies the night-mode flag instead
     * of the "key_darkmode" preference; the language is still read from preferences.
     */
    public MainBookmarkRVAdapter(Context mContext, boolean isInNightMode, BookmarkListFragment fragment, List<QuranModel> bookmarkModels) {
        this.mContext = mContext;
        this.fragment = fragment;
        this.bookmarkModels = bookmarkModels;

        TypedValue typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.bigger_text, typedValue, true);
        largePercent = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.ui_normal_text, typedValue, true);
        smallPercent = typedValue.getFloat();

        typedValue = new TypedValue();
        this.mContext.getResources().getValue(R.dimen.dynamic_row_height, typedValue, true);
        layoutPercent = typedValue.getFloat();
        padding = percentagePadding(this.mContext, largePercent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        langID = prefs.getString("key_language", "BM").toLowerCase();
        this.isInNightMode = isInNightMode;
    }

    @Override
    @NonNull
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The flag never changes after construction, so every row of one adapter uses the same
        // layout.
        if(isInNightMode) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_bookmark_dark, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_bookmark_light, parent, false);
        }

        return new BookmarkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final QuranModel quranModel = bookmarkModels.get(position);

        // Numbering follows the list position, not the stored bookmark: position 0 shows "1.", and
        // numbers shift after a deletion.
        String number = String.valueOf(position + 1) + ".";
        // String concatenation turns a null date into the text "null" rather than throwing.
        String page = "" + quranModel.get_page();
        String date = "" + quranModel.getDate();
        String remove = MultiText.getString(mContext, R.string.delete);

        holder.tvBookNumber.setText(number);
        holder.tvBookID.setText(quranModel.get_desc());
        holder.tvBookPage.setText(page);
        holder.bookmarkDateTv2.setText(date);
        holder.deleteTV.setText(remove);

        // The context must be a MainActivity, or this cast throws when the row is tapped.
        holder.bookmarkLayout.setOnClickListener(view -> ((MainActivity) mContext).goToQuranActivity(quranModel.get_page()));
        // The database row is deleted by AID before the fragment drops the model from its list.
        holder.bookmarkIB1.setOnClickListener(view -> {
            fragment.dbHandler.deleteBookmarkRow(mContext, quranModel.get_AID());
            fragment.deleteItem(quranModel);
        });

        // For example, the localized "open" string followed by a space and the bookmark's
        // description.
        String goText = MultiText.getString(mContext, R.string.open) + " " + quranModel.get_desc();
        MultiText.showTooltip(mContext, holder.bookmarkLayout, goText);
        MultiText.showTooltip(mContext, holder.bookmarkIB1, R.string.popupRemove);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return (bookmarkModels != null) ? bookmarkModels.size() : 0;
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so ids move when items are removed and are not tied to a
        // particular bookmark.
        return position;
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder{
        TextView tvBookNumber, tvBookID, tvBookPage, deleteTV, bookmarkDateTv2;
        ConstraintLayout bookmarkLayout;
        public FrameLayout bookmarkFront;
        ImageButton bookmarkIB1;
        RelativeLayout deleteRL;

        BookmarkViewHolder(View itemView){
            super(itemView);
            tvBookNumber = itemView.findViewById(R.id.tvBookNumber);
            tvBookID = itemView.findViewById(R.id.tvBookID);
            tvBookPage = itemView.findViewById(R.id.tvBookPage);
            bookmarkDateTv2 = itemView.findViewById(R.id.bookmarkDateTv2);
            bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            bookmarkIB1 = itemView.findViewById(R.id.bookmarkIB1);
            deleteTV = itemView.findViewById(R.id.deleteTV);
            bookmarkFront = itemView.findViewById(R.id.bookmarkFront);
            deleteRL = itemView.findViewById(R.id.deleteRL);

            // The button's minimum width and height in pixels come from layoutPercent with the
            // fraction dropped: 12.7 gives 12.
            bookmarkIB1.setMinimumHeight((int) layoutPercent);
            bookmarkIB1.setMinimumWidth((int) layoutPercent);
        }
    }
}
