package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for AndroidSwipeLayout's RecyclerView adapter base
 * (com.daimajia.swipe.adapters.RecyclerSwipeAdapter), which no registry here serves. Subclasses
 * name the SwipeLayout of a row by id and register each bound row with {@link #mItemManger}, which
 * keeps at most one row open and carries the open state over recycled views.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Field name spelled as in the library, which the app's adapters use. */
    protected final ItemManager mItemManger = new ItemManager();

    /** Id of the SwipeLayout inside the row at {@code position}. */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Remembers which position is open. Opening one row closes the others; binding a recycled row
     * opens or closes it to match its new position.
     */
    public class ItemManager {
        private final Map<SwipeLayout, Integer> mPositions = new WeakHashMap<>();
        private int mOpenPosition = RecyclerView.NO_POSITION;

        /** {@code view} is the row or the SwipeLayout itself (findViewById finds a view by its own id too). */
        public void bindView(View view, int position) {
            final SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (!mPositions.containsKey(layout)) {
                layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout opened) {
                        mOpenPosition = mPositions.get(opened);
                        for (SwipeLayout other : mPositions.keySet().toArray(new SwipeLayout[0])) {
                            if (other != opened) {
                                other.close();
                            }
                        }
                    }

                    @Override
                    public void onClose(SwipeLayout closed) {
                        if (mPositions.get(closed) == mOpenPosition) {
                            mOpenPosition = RecyclerView.NO_POSITION;
                        }
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                });
            }
            mPositions.put(layout, position);
            if (position == mOpenPosition) {
                layout.open();
            } else {
                layout.close();
            }
        }
    }
}
