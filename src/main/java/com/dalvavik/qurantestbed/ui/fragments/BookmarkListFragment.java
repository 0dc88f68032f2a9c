/*
 * Shows two lists from the local database on one screen, recent entries and bookmarked verses,
 * each in its own RecyclerView with a placeholder text shown when that list is empty.
 * onViewCreated loads both lists on the main thread and wires up the adapters. After that,
 * onResume starts a GetData background task whenever MainActivity's hasChanged flag is set; the
 * task swaps in fresh lists and adapters and clears the flag. Swiping a bookmark row left deletes
 * it from the database and from bookmarkModelList, which the bookmark adapter also reads, so the
 * list and the adapter must change together.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.model.RecentModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.adapters.MainBookmarkRVAdapter;
import com.dalvavik.qurantestbed.ui.adapters.MainRecentRVAdapter;
import com.dalvavik.qurantestbed.util.BaseFragment;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.RecyclerItemTouchHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class BookmarkListFragment extends BaseFragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener{

    /**
     * Read once in onCreate from the key_darkmode preference. It picks the dark or light layout
     * and is passed to the adapters built in onViewCreated.
     */
    private boolean isInNightMode;
    /**
     * Created in onCreate and set to null in onDetach, so it is usable only between those
     * callbacks; GetData reaches it through the fragment.
     */
    public QuranDBHandler dbHandler;

    private RecyclerView recentRV, bookmarkRV;
    private List<RecentModel> recentModelList;
    /**
     * Public and handed to the bookmark adapter. deleteItem removes from it in place and then
     * notifies that adapter, so both must stay in step.
     */
    public List<QuranModel> bookmarkModelList;

    /**
     * Holds the latest load started by getDataTask so that a newer load or onDestroyView can
     * cancel it.
     */
    GetData task;
    MainBookmarkRVAdapter bookmarkAdapter;
    public MainBookmarkRVAdapter getBookmarkAdapter() {
        return bookmarkAdapter;
    }
    public void setBookmarkAdapter(MainBookmarkRVAdapter bookmarkAdapter) {
        this.bookmarkAdapter = bookmarkAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any view exists because onViewCreated queries it straight away.
        dbHandler = new QuranDBHandler(getActivity(), null, null, 1);
        isInNightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_darkmode", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag from onCreate chooses between two whole layouts, so both must define every view
        // ID that onViewCreated looks up.
        if (isInNightMode) {
            return inflater.inflate(R.layout.fragment_test_bookmark_dark, container,false);
        } else {
            return inflater.inflate(R.layout.fragment_test_bookmark_light, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String language = preferences.getString("key_language", "BM").toLowerCase();

        // GET LISTS OF RECENT & BOOKMARK HERE
        recentModelList = dbHandler.getAllRecent();
        bookmarkModelList = dbHandler.retrieveBookmark();

        LinearLayout recentHeaderLayout = view.findViewById(R.id.recentHeaderLL);
        LinearLayout bookmarkHeaderLayout = view.findViewById(R.id.bookmarkHeaderLL);
        TextView recentHeaderText = view.findViewById(R.id.recentHeaderTV);
        TextView recentPlaceholderText = view.findViewById(R.id.recentPlaceholderTV);
        TextView bookmarkHeaderText = view.findViewById(R.id.bookmarkHeaderTV);
        TextView bookmarkPlaceholderText = view.findViewById(R.id.bookmarkPlaceholderTV);

        recentRV = view.findViewById(R.id.recentRV);
        bookmarkRV = view.findViewById(R.id.bookmarkRV);

        recentRV.setNestedScrollingEnabled(false);
        bookmarkRV.setNestedScrollingEnabled(false);

        // Only the placeholder is toggled here and the RecyclerView stays visible even when empty.
        // showNoBookmarkText, by contrast, also hides the list.
        if(bookmarkModelList.size() > 0) {
            hideViews(bookmarkPlaceholderText);
        } else {
            showViews(bookmarkPlaceholderText);
        }

        if(recentModelList.size() > 0) {
            hideViews(recentPlaceholderText);
        } else {
            showViews(recentPlaceholderText);
        }

        TypedValue textSizeTyped = new TypedValue();
        getActivity().getResources().getValue(R.dimen.translation_normal_text,textSizeTyped, true);
        float textSizeValue = textSizeTyped.getFloat();

        String recentHeader = MultiText.getString(getActivity(), R.string.recent_header);
        String recentMessage = MultiText.getString(getActivity(), R.string.recent_message);
        String bookmarkHeader = MultiText.getString(getActivity(), R.string.bookmark_header);
        String bookmarkMessage1 = MultiText.getString(getActivity(), R.string.bookmark_message1);
        String bookmarkMessage2 = MultiText.getString(getActivity(), R.string.bookmark_message2);

        recentHeaderText.setText(recentHeader);
        recentPlaceholderText.setText(recentMessage);
        bookmarkHeaderText.setText(bookmarkHeader);
        bookmarkPlaceholderText.setText(bookmarkMessage2);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        recentRV.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recentRV.getContext(), DividerItemDecoration.VERTICAL);
        recentRV.addItemDecoration(dividerItemDecoration);
        recentRV.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity().getApplicationContext());
        bookmarkRV.setLayoutManager(manager2);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(bookmarkRV.getContext(), DividerItemDecoration.VERTICAL);
        bookmarkRV.addItemDecoration(dividerItemDecoration2);
        bookmarkRV.setItemAnimator(new DefaultItemAnimator());

        TypedValue heightTyped = new TypedValue();
        getActivity().getResources().getValue(R.dimen.dynamic_header_height, heightTyped, true);
        float heightValue = heightTyped.getFloat();

        recentHeaderText.setGravity(Gravity.CENTER_VERTICAL);
        bookmarkHeaderText.setGravity(Gravity.CENTER_VERTICAL);

        // Both adapters get this fragment and the lists fetched above. The bookmark adapter is
        // kept in a field so deleteItem and onSwiped can notify it later.
        MainRecentRVAdapter recentAdapter = new MainRecentRVAdapter(getActivity(), isInNightMode, this, recentModelList);
        bookmarkAdapter = new MainBookmarkRVAdapter(getActivity(), isInNightMode, this, bookmarkModelList);
        recentRV.setAdapter(recentAdapter);
        bookmarkRV.setAdapter(bookmarkAdapter);

        // Swipe-to-delete on bookmarks
        ItemTouchHelper.SimpleCallback itemTouchHelperCb = new RecyclerItemTouchHelper
                (0, ItemTouchHelper.LEFT, this);
        // The callback is built with no drag direction, ItemTouchHelper.LEFT and this fragment as
        // its listener; onSwiped below carries out the delete.
        new ItemTouchHelper(itemTouchHelperCb).attachToRecyclerView(bookmarkRV);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("STATE", "BookmarkListFragment onResume()");

        try {
            // Reloads only while MainActivity.hasChanged is true. The finished load sets it back
            // to false, so a later resume with no new change runs no query. A null activity lands
            // in the catch and is logged instead of reloading.
            if(((MainActivity)getActivity()).hasChanged) {
                getDataTask();
            }
        } catch (NullPointerException e) {
            Log.e("ERROR", e.getMessage());
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would otherwise reach the views and the detached fields
        if(task != null){
            task.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        recentModelList = null;
        bookmarkModelList = null;

        recentRV = null;
        bookmarkRV = null;
        bookmarkAdapter = null;
        dbHandler = null;

    }

    /**
     * Cancels any running load first; once cancelled, an AsyncTask skips onPostExecute, so an
     * older result cannot overwrite a newer one. Each call starts one fresh GetData.
     */
    public void getDataTask() {
        if(task != null){
            task.cancel(true);
        }
        task = new GetData(this);
        task.execute();
    }

    /**
     * Reaches the fragment only through a WeakReference so a pending load does not keep it
     * reachable. Results wait in the task's own fields between the background step and the
     * main-thread step.
     */
    private static class GetData extends AsyncTask<String,Void,Void>
    {
        WeakReference<BookmarkListFragment> reference;
        List<RecentModel> recentModels;
        List<QuranModel> bookmarkModels;

        GetData(BookmarkListFragment f){
            reference = new WeakReference<>(f);
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Runs off the main thread, so the lists are kept here. The fragment's list fields and
            // adapters keep the previous lists until onPostExecute replaces them together.
            BookmarkListFragment fragment = reference.get();
            recentModels = fragment.dbHandler.getAllRecent();
            bookmarkModels = fragment.dbHandler.retrieveBookmark();
            // These log lines run each query a second time just to report the sizes.
            Log.d("FRAGMENT","DB bookmark size: "+fragment.dbHandler.retrieveBookmark().size());
            Log.d("FRAGMENT","DB recent size: "+ fragment.dbHandler.getAllRecent().size());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            BookmarkListFragment fragment = reference.get();
            // The lists are replaced and new adapters are built over them, so the bookmarkAdapter
            // field is built from the same bookmarkModelList that deleteItem later edits.
            fragment.recentModelList = recentModels;
            fragment.bookmarkModelList = bookmarkModels;
            MainRecentRVAdapter recentAdapter = new MainRecentRVAdapter(fragment.getActivity(), fragment, fragment.recentModelList);
            fragment.setBookmarkAdapter(new MainBookmarkRVAdapter(fragment.getActivity(), fragment, fragment.bookmarkModelList));
            fragment.recentRV.setAdapter(recentAdapter);
            fragment.bookmarkRV.setAdapter(fragment.getBookmarkAdapter());

            ((MainActivity) fragment.getActivity()).hasChanged = false;

            // Unlike onViewCreated, this path also hides or shows the bookmark RecyclerView
            // itself. The recent placeholder is toggled separately below.
            if(fragment.bookmarkModelList.size() > 0) {
                fragment.hideNoBookmarkText();
            } else {
                fragment.showNoBookmarkText();
            }
            View recentPlaceholder = fragment.getView().findViewById(R.id.recentPlaceholderTV);
            recentPlaceholder.setVisibility(fragment.recentModelList.size() > 0 ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * The item must be in bookmarkModelList, matched by equals; otherwise indexOf gives -1 and
     * remove throws. Example: removing position 2 of 5 rows leaves 4, notifies the removal at 2,
     * then marks a range of 4 items from position 2 as changed so later rows rebind.
     */
    public void deleteItem(QuranModel quranModel) {

        final int position = bookmarkModelList.indexOf(quranModel);
        bookmarkModelList.remove(position);

        getBookmarkAdapter().notifyItemRemoved(position);
        getBookmarkAdapter().notifyItemRangeChanged(position, bookmarkModelList.size());
        showNoBookmarkTextIfEmpty();

    }

    public void showNoBookmarkTextIfEmpty() {

        if(bookmarkModelList.size() == 0) {
            showNoBookmarkText();
        }

    }

    /**
     * Needs a live view because getView() is dereferenced. The text is shown and the bookmark list
     * is hidden together.
     */
    public void showNoBookmarkText() {
        TextView tv = getView().findViewById(R.id.bookmarkPlaceholderTV);
        showViews(tv);
        hideViews(bookmarkRV);

    }

    public void hideNoBookmarkText() {
        TextView tv = getView().findViewById(R.id.bookmarkPlaceholderTV);
        hideViews(tv);
        showViews(bookmarkRV);

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof MainBookmarkRVAdapter.BookmarkViewHolder) {
            bookmarkModelList.get(viewHolder.getAdapterPosition()).get_AID();
            final QuranModel deletedItem = bookmarkModelList.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            dbHandler.deleteBookmarkRow(getActivity(), deletedItem.get_AID());

            deleteItem(deletedItem);
        }
    }
}
