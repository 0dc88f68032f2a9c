/*
 * Reverses the page order only when RTL was chosen before setAdapter, by wrapping the caller's
 * adapter in ReversedAdapter. Every position that crosses the public boundary goes through flip,
 * which maps between the caller's logical index and ViewPager's on-screen index: the current item,
 * setCurrentItem and the page listener callbacks. flip is its own inverse; with 5 pages it maps
 * 0↔4, 1↔3 and 2↔2. In LTR, or with no adapter, every position passes through unchanged.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that can page right to left: with RTL set, page 1 is the rightmost page and swiping
 * right moves forward. Callers only see logical positions (0 = page 1) in getCurrentItem,
 * setCurrentItem, the page listeners and the adapter; only the on-screen order is reversed.
 */
public class MyViewPager extends ViewPager {

    /**
     * Read by setAdapter to decide whether to wrap, and by every flip afterwards. If it changes
     * after setAdapter, positions would be flipped over an adapter that was never reversed, or the
     * reverse.
     */
    private boolean isRtl;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* Call before setAdapter */
    public void setmLayoutDirection(int layoutDirection) {
        isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    /* Logical position <-> on-screen position */
    private int flip(int position) {
        // This is the wrapped ReversedAdapter when RTL is set, but its count equals the inner
        // adapter's, so either count gives the same mirror.
        PagerAdapter adapter = super.getAdapter();
        return isRtl && adapter != null ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Only a non-null adapter is wrapped; setting null still clears the pager as usual.
        super.setAdapter(isRtl && adapter != null ? new ReversedAdapter(adapter) : adapter);
        if (isRtl && adapter != null) {
            // ViewPager starts at on-screen index 0, which in RTL is the last logical page. This
            // jumps, without animation, to flip(0), where logical page 1 sits; with 604 pages that
            // is on-screen 603.
            super.setCurrentItem(flip(0), false);
        }
    }

    @Override
    public int getCurrentItem() {
        // ViewPager keeps on-screen indexes internally, so the value is mapped back; with 10
        // pages, on-screen 7 is reported as logical 2.
        return flip(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(flip(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(flip(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the left page of the two in view and how far the view has
                // moved toward the right page. In RTL the right page has the lower logical index,
                // so the callback is turned around to name that lower page, with the remaining
                // fraction. With 10 pages, on-screen 3 at 0.25 lies between logical 6 and 5, and
                // is reported as page 5 at 0.75. At offset 0 the pager rests exactly on page
                // flip(position).
                if (isRtl && positionOffset > 0) {
                    listener.onPageScrolled(flip(position) - 1, 1 - positionOffset, positionOffsetPixels);
                } else {
                    listener.onPageScrolled(flip(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection needs only the index mapped; the scroll state has no position, so it
                // passes through as is.
                listener.onPageSelected(flip(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Presents the wrapped adapter's pages in reverse order to the ViewPager.
     */
    private static class ReversedAdapter extends PagerAdapter {
        /**
         * Owns the real pages; instantiateItem returns its objects unchanged, so isViewFromObject,
         * destroyItem and state saving can all defer to it.
         */
        private final PagerAdapter inner;

        ReversedAdapter(PagerAdapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's data changes to this wrapper, whose observers include
            // the ViewPager. Without it, notifyDataSetChanged on the caller's adapter would never
            // reach the pager.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int flip(int position) {
            // Uses the inner count, which always equals getCount here; with 3 pages, position 0
            // maps to 2.
            return inner.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            inner.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The pager asks for on-screen position p and receives the inner adapter's page at the
            // mirrored index.
            return inner.instantiateItem(container, flip(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.destroyItem(container, flip(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = inner.getItemPosition(object);
            // POSITION_UNCHANGED and POSITION_NONE are negative, so they pass through untouched;
            // only real indexes are mirrored. With 5 pages, an inner 1 becomes 3.
            return position >= 0 ? flip(position) : position;
        }

        @Override
        public Parcelable saveState() {
            // The saved state belongs to the inner adapter and uses its own indexes, so it is
            // stored and restored without flipping.
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }
}
