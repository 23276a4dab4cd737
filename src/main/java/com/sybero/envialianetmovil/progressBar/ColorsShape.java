package com.sybero.envialianetmovil.progressBar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A Shape that draws a horizontal bar made of one colored segment per entry in mColors.
 */
public class ColorsShape extends Shape {
	private float mStrokeWidth;
	/**
	 * Colores para dibujar el ProgressBar.
	 */
	private int[] mColors;

	/**
	 * Constructor con parametros para el progressBar personalizado.
	 * 
	 * @param width
	 *            Tamaño etiqueta CodBas.
	 * @param colors
	 *            Colores a representar en el ProgressBar.
	 */
	public ColorsShape(float width, int[] colors) {
		this.mStrokeWidth = width;
		this.mColors = colors;
	}

	/**
	 * Obtiene el ancho de la etiqueta del CodBas.
	 * 
	 * @return Ancho de la etiqueta.
	 */
	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	/**
	 * Sets the width (thickness) of the etiqueta CodBas.
	 * 
	 * @param width
	 *            New width of the etiqueta in pixels.
	 */
	public void setStrokeWidth(float width) {
		this.mStrokeWidth = width;
	}

	/**
	 * Obtiene los colores del ProgressBar.
	 * 
	 * @return Colores del ProgressBar.
	 */
	public int[] getColors() {
		return mColors;
	}

	/**
	 * Sets the colors of the etiqueta CodBas.
	 * 
	 * @param colors
	 *            New colors for the etiqueta.
	 */
	public void setColors(int[] colors) {
		this.mColors = colors;
	}

	/**
	 * Draws the Etiqueta as one horizontal segment of equal length per color,
	 * centered vertically in the shape.
	 * 
	 * @param canvas
	 *            Canvas object of the shape.
	 * @param paint
	 *            Paint object of the shape.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Each color gets an equal fraction of the width; with 4 colors and a width of 200, the
		// segments are 0-50, 50-100, 100-150 and 150-200. An empty array makes the fraction
		// infinite, so nothing sensible is drawn.
		float length = 1.0f / mColors.length;

		// The stroke width sets the thickness of every segment, because each line is drawn at half
		// the height and runs horizontally.
		paint.setStrokeWidth(mStrokeWidth);

		int i = 0;
		for (int color : mColors) {
			paint.setColor(color);
			canvas.drawLine(i * length * getWidth(),
					getHeight() / 2, (i + 1) * length
							* getWidth(), getHeight() / 2,
					paint);
			i++;
		}
	}
}
