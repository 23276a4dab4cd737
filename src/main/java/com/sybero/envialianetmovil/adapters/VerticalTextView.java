/*
 * Draws a TextView's text turned a quarter turn counter-clockwise, so it reads from bottom to top.
 * It swaps width and height when measuring, then rotates the canvas before drawing the text
 * layout.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * TextView que dibuja el texto girado 90 grados (de abajo arriba).
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Se mide con ancho y alto intercambiados
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // After the swap, the text length becomes the view's height, giving a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Moving to the bottom-left corner and then rotating by -90 makes the text's x axis point
        // upward inside the view.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        if (getLayout() != null) {
            getLayout().draw(canvas);
        }
        canvas.restore();
    }

}
