/*
 * Reorders the rows of a list by long-press and drag. A press on a row, seen in
 * onInterceptTouchEvent, records the start height and row, and then posts iniciaArrastre after the
 * long-press timeout. Moving past the touch slop, or lifting first, removes that callback. When
 * the callback runs, it copies the row into a bitmap, dims the real row and claims the gesture.
 * From then on, onTouchEvent tracks the row under the finger and dispatchDraw paints the copy
 * there. On ACTION_UP, finArrastre restores the rows and reports the move to DropListener;
 * ACTION_CANCEL restores without reporting.
 */
package com.sybero.envialianetmovil.dragndroplist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lista cuyas filas se arrastran a otro sitio: se mantiene pulsada una fila, se mueve y al soltarla
 * se avisa al DropListener con la posicion de origen y la de destino (el que lo usa mueve la fila
 * en su adaptador).
 */
public class DragSortListView extends ListView {

    /**
     * Positions exclude header views, because finArrastre subtracts getHeaderViewsCount. It is
     * only called when a drag ends with ACTION_UP on a different row.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    // Dentro de un ScrollView la lista se mide entera y no desplaza por si misma
    private boolean boScrollView = false;
    private DropListener dropListener;

    /**
     * Pixels the finger may travel before the press counts as a scroll, which cancels the pending
     * drag.
     */
    private final int touchSlop;
    /**
     * Both positions include header views; posHasta keeps the last valid row under the finger.
     */
    private int posDesde = INVALID_POSITION;
    private int posHasta = INVALID_POSITION;
    private boolean boArrastrando = false;
    /**
     * desplazamientoFila is the finger's distance below the row top at drag start. With the finger
     * at 150 and the row top at 120 it is 30, so at finger 400 the copy is drawn at 370.
     */
    private float yInicio, yActual, desplazamientoFila;
    private Bitmap bitmapFila;
    private final Paint paintFila = new Paint();

    /**
     * The row may have scrolled off before the timeout, in which case getChildAt gives null and no
     * drag starts.
     */
    private final Runnable iniciaArrastre = new Runnable() {
        @Override
        public void run() {
            View fila = getChildAt(posDesde - getFirstVisiblePosition());
            if (fila == null) {
                return;
            }
            boArrastrando = true;
            posHasta = posDesde;
            desplazamientoFila = yInicio - fila.getTop();
            // Bitmap.createBitmap rejects zero sizes, so a row not yet laid out still gets a 1x1
            // bitmap.
            bitmapFila = Bitmap.createBitmap(Math.max(fila.getWidth(), 1), Math.max(fila.getHeight(), 1), Bitmap.Config.ARGB_8888);
            fila.draw(new Canvas(bitmapFila));
            fila.setAlpha(0.3f);
            if (getParent() != null) {
                // Keeps an enclosing scroll container from taking the MOVE events while dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Alpha 180 of 255 makes the floating copy translucent.
        paintFila.setAlpha(180);
    }

    public void setBoScrollView(boolean boScrollView) {
        this.boScrollView = boScrollView;
        // Layout must run again because onMeasure depends on this flag.
        requestLayout();
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (boScrollView) {
            // The largest size that fits in the 30 size bits of a MeasureSpec, so with AT_MOST the
            // list measures all its rows as tall as they need.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yInicio = ev.getY();
                yActual = yInicio;
                posDesde = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Sin DropListener la lista no se reordena
                if (posDesde != INVALID_POSITION && dropListener != null) {
                    postDelayed(iniciaArrastre, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the pending drag is cancelled; the scroll itself is left to ListView.
                if (!boArrastrando && Math.abs(ev.getY() - yInicio) > touchSlop) {
                    removeCallbacks(iniciaArrastre);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!boArrastrando) {
                    removeCallbacks(iniciaArrastre);
                }
                break;
        }
        // Once dragging, returning true sends the following events to onTouchEvent instead of the
        // touched child.
        return boArrastrando || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same cancellation as in onInterceptTouchEvent, for events that reach here without a
        // child consuming them.
        if (!boArrastrando) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - yInicio) > touchSlop) {
                removeCallbacks(iniciaArrastre);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(iniciaArrastre);
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                yActual = ev.getY();
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Between rows or past the end there is no position, so the previous target is
                // kept.
                if (pos != INVALID_POSITION) {
                    posHasta = pos;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finArrastre(ev.getActionMasked() == MotionEvent.ACTION_UP);
                // La lista da por cancelado su propio gesto
                MotionEvent cancelar = MotionEvent.obtain(ev);
                cancelar.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancelar);
                cancelar.recycle();
                break;
        }
        return true;
    }

    /**
     * Every visible child is reset, since the dimmed row can be any child by now.
     */
    private void finArrastre(boolean boSoltar) {
        boArrastrando = false;
        bitmapFila = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
        if (boSoltar && dropListener != null && posHasta != INVALID_POSITION && posHasta != posDesde) {
            // With one header, a drag from position 3 to 5 calls drop(2, 4).
            dropListener.drop(posDesde - getHeaderViewsCount(), posHasta - getHeaderViewsCount());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // La fila arrastrada se dibuja bajo el dedo
        if (boArrastrando && bitmapFila != null) {
            // Drawn at x 0, with its top at yActual minus desplazamientoFila.
            canvas.drawBitmap(bitmapFila, 0, yActual - desplazamientoFila, paintFila);
        }
    }

}
