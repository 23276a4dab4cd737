/*
 * Shows a list in the spinner with the currently selected entry left out, while getItemInDataset
 * still reads the full, unshifted list.
 */
package com.sybero.envialianetmovil.utils.rtspinner;

import android.content.Context;

import java.util.List;

// Spinner Adapter
public class  RTSpinnerAdapter<T> extends RTSpinnerBaseAdapter<Object> {

    private final List<T> mItems;

    public RTSpinnerAdapter(final Context context, final List<T> items) {
        super(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size() - 1;
    }

    @Override
    public T getItemInDataset(int position) {
        return mItems.get(position);
    }

    @Override
    public T getItem(int position) {
        // Positions from the selected index onward read one further; with items A, B, C and index
        // 1 selected, position 1 returns C.
        return (position >= mSelectedIndex ? mItems.get(position + 1) : mItems.get(position));

    }
}
