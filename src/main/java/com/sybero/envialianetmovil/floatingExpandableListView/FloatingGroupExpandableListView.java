/*
 * Keeps the header of the group being read pinned at the top of an expandable list. Each
 * dispatchDraw finds the group of the first visible row. If that group is expanded and its header
 * is not fully in view, it asks the wrapper adapter for the group view, measures it and draws it
 * at the top. When the next group's header comes within that height, the pinned header is shifted
 * up so the next one pushes it out. The listener then receives how many pixels it was pushed.
 */
package com.sybero.envialianetmovil.floatingExpandableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView que deja fija arriba la cabecera del grupo que se esta viendo mientras se
 * desplazan sus hijos; la cabecera siguiente la empuja hacia arriba al llegar.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public interface OnScrollFloatingGroupListener {
        void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
    }

    /**
     * Set only through this setAdapter overload; without it nothing floats.
     */
    private WrapperExpandableListAdapter mAdapter;
    private OnScrollFloatingGroupListener mOnScrollFloatingGroupListener;
    /**
     * Reused as convertView on each draw, and dropped when the adapter changes.
     */
    private View mFloatingGroupView;

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        mFloatingGroupView = null;
    }

    public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
        mOnScrollFloatingGroupListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int primera = getFirstVisiblePosition();
        // The group is -1 when the first row is neither a group nor a child, for example a list
        // header.
        int grupo = getPackedPositionGroup(getExpandableListPosition(primera));
        // Sin grupo o con la cabecera del grupo entera a la vista no hace falta flotar
        if (grupo < 0 || !isGroupExpanded(grupo)
                || (getPackedPositionType(getExpandableListPosition(primera)) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }

        mFloatingGroupView = mAdapter.getGroupView(grupo, true, mFloatingGroupView, this);
        // measure needs LayoutParams, which a view built without a parent may lack.
        if (mFloatingGroupView.getLayoutParams() == null) {
            mFloatingGroupView.setLayoutParams(generateDefaultLayoutParams());
        }
        int ancho = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is the list's inner width; the height is left unspecified so the header takes
        // its natural height.
        mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(ancho, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int alto = mFloatingGroupView.getMeasuredHeight();
        mFloatingGroupView.layout(0, 0, ancho, alto);

        // La cabecera del grupo siguiente empuja la flotante
        int arriba = getPaddingTop();
        View vistaSiguiente = grupo + 1 < mAdapter.getGroupCount()
                ? getChildAt(getFlatListPosition(getPackedPositionForGroup(grupo + 1)) - primera) : null;
        // With a header 60 tall, padding 0 and the next header at top 40, arriba becomes -20.
        if (vistaSiguiente != null && vistaSiguiente.getTop() < arriba + alto) {
            arriba = vistaSiguiente.getTop() - alto;
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), arriba);
        mFloatingGroupView.draw(canvas);
        canvas.restore();

        if (mOnScrollFloatingGroupListener != null) {
            // For the example above this passes 20, and 0 while the header is not pushed.
            mOnScrollFloatingGroupListener.onScrollFloatingGroupListener(mFloatingGroupView, getPaddingTop() - arriba);
        }
    }

}
