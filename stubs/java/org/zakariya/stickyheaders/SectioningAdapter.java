/*
 * Stand-in for org.zakariya.stickyheaders' SectioningAdapter, which no registry here serves: a
 * RecyclerView adapter that lays each section out as its header row followed by its item rows.
 * Only the members this app uses; footers are not drawn.
 */
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays each section out as its header row followed by its item rows, with nothing pinned, unlike
 * the library, which keeps headers stuck at the top; nothing in this class calls
 * onCreateGhostHeaderViewHolder.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract boolean doesSectionHaveFooter(int sectionIndex);

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType);

    /* {section, index in section (-1 for the header)} of an adapter position */
    private int[] locate(int position) {
        for (int s = 0; s < getNumberOfSections(); s++) {
            if (doesSectionHaveHeader(s)) {
                if (position == 0) {
                    return new int[]{s, -1};
                }
                position--;
            }
            int items = getNumberOfItemsInSection(s);
            if (position < items) {
                return new int[]{s, position};
            }
            position -= items;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getNumberOfSections(); s++) {
            // Counts only header and item rows, since doesSectionHaveFooter is never read and no
            // ghost header rows are added, whereas the library adds a ghost row for each header
            // and a footer row where asked.
            count += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        }
        return count;
    }

    /* The row kind in the low byte, the user type above it */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? TYPE_HEADER | getSectionHeaderUserType(at[0]) << 8
                : TYPE_ITEM | getSectionItemUserType(at[0], at[1]) << 8;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType & 0xFF) == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType >> 8)
                : onCreateItemViewHolder(parent, viewType >> 8);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0], getSectionHeaderUserType(at[0]));
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1], getSectionItemUserType(at[0], at[1]));
        }
    }
}
