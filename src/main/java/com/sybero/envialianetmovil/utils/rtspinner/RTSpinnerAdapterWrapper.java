/*
 * Hides the selected entry just as the list-backed adapter does, but over any ListAdapter: the
 * count drops by one, and positions from mSelectedIndex onward read one item further in the
 * wrapped adapter.
 */
package com.sybero.envialianetmovil.utils.rtspinner;

import android.content.Context;
import android.widget.ListAdapter;

//Spinner Adapter Wrapper
public class RTSpinnerAdapterWrapper extends RTSpinnerBaseAdapter<Object> {

    // /////// Variables ////////
    private final ListAdapter mBaseAdapter;

    public RTSpinnerAdapterWrapper(Context context, ListAdapter baseAdapter) {
        super(context);
        mBaseAdapter = baseAdapter;
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter gives a count of -1.
        return mBaseAdapter.getCount() - 1;
    }

    @Override
    public Object getItem(int position) {
        return (position >= mSelectedIndex ? mBaseAdapter.getItem(position + 1) : mBaseAdapter.getItem(position));

    }

    @Override
    public Object getItemInDataset(int position) {
        // Unshifted, so a selected index can be looked up directly in the wrapped adapter.
        return mBaseAdapter.getItem(position);
    }
}
