package com.dalvavik.qurantestbed.util;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.FrameLayout;

import com.dalvavik.qurantestbed.ui.adapters.MainBookmarkRVAdapter;

/**
 * This RecyclerItemTouchHelper is to cater for the swiping (ie. "delete")
 * bookmark activity from our menu displaying all available bookmarks
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    /**
     * Constructor to get the necessary parameters for the "drag" and "swipe" functionalities, and intialising our listener
     * @param dragDirs
     * @param swipeDirs
     * @param listener
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * This method is to cater for whatever view that has been selected when we're
     * on the mode of "swipping our item".
     * @param viewHolder
     * @param actionState
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // The view holder is null when a swipe or drag ends, so only a real selection is passed
        // on.
        if (viewHolder != null) {

            // ie. the front view here is being swiped
            final FrameLayout foregroundView = ((MainBookmarkRVAdapter.BookmarkViewHolder) viewHolder).bookmarkFront;
            getDefaultUIUtil().onSelected(foregroundView);
        }

    }

    /**
     * Clearing out "changed" view
     * @param recyclerView
     * @param viewHolder
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Every callback casts to BookmarkViewHolder, so this helper works only with that adapter.
        final FrameLayout foregroundView = ((MainBookmarkRVAdapter.BookmarkViewHolder) viewHolder).bookmarkFront;
        getDefaultUIUtil().clearView(foregroundView);
    }

    /**
     * This is called while the user is swiping the item; only the front view is moved
     * @param c
     * @param recyclerView
     * @param viewHolder
     * @param dX
     * @param dY
     * @param actionState
     * @param isCurrentlyActive
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        final FrameLayout foregroundView = ((MainBookmarkRVAdapter.BookmarkViewHolder) viewHolder).bookmarkFront;
        // Passing the front view instead of the whole item makes the default drawing translate
        // just that layer by dX.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final FrameLayout foregroundView = ((MainBookmarkRVAdapter.BookmarkViewHolder) viewHolder).bookmarkFront;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Callback overriding, in this case the onMove() method
     * @param recyclerView
     * @param viewHolder
     * @param target
     * @return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true reports every drag as accepted without moving any data.
        return true;
    }

    /**
     * Passes the swipe on to our listener, together with the adapter position
     * @param viewHolder
     * @param direction
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is read at swipe time and may be NO_POSITION if the item was
        // already removed.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
