/*
 * Draws a map marker bubble into a new Bitmap. makeIcon builds one line with the order, or four
 * lines when expanded, and measures them to size the bitmap. It then fills a rounded rectangle and
 * a downward tip in the colour set by setColor and writes the lines in black or white, depending
 * on how bright that colour is. The density read at construction scales the text size, margin and
 * tip, and the colour is kept between calls until changed.
 */
package com.sybero.envialianetmovil.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Genera el icono de un marcador del mapa de planificacion: un bocadillo del color indicado con
 * el orden del servicio y, si esta expandido, su codigo, hora, direccion y nombre.
 */
public class IconGenerator {

    /**
     * Screen density factor, so sizes given in dp become pixels.
     */
    private final float densidad;
    private int color = Color.WHITE;

    public IconGenerator(Context context) {
        densidad = context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Bitmap makeIcon(String orden, String codigo, String fecha, String direccion, String nombre, boolean expandido) {
        List<String> lineas = new ArrayList<String>();
        if (expandido) {
            lineas.add(texto(orden) + " - " + texto(codigo));
            lineas.add(texto(fecha));
            lineas.add(texto(direccion));
            lineas.add(texto(nombre));
        } else {
            lineas.add(texto(orden));
        }

        Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTexto.setTextSize(13 * densidad);
        // Texto oscuro sobre fondos claros y blanco sobre oscuros
        double luminancia = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // The 0.299/0.587/0.114 weights give pure red about 76, so its text is white, and white
        // 255, so its text is black.
        paintTexto.setColor(luminancia > 160 ? Color.BLACK : Color.WHITE);

        float margen = 6 * densidad;
        float pico = 8 * densidad;
        float altoLinea = paintTexto.getFontSpacing();
        float ancho = 0;
        // Each line is measured with the typeface it is drawn with, the first in bold, so the
        // widest line fits.
        for (int i = 0; i < lineas.size(); i++) {
            paintTexto.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            ancho = Math.max(ancho, paintTexto.measureText(lineas.get(i)));
        }
        // With density 2 and a widest line of 100 px, margin 12 and tip 16 give a width of
        // ceil(100 + 24) = 124. One line with 30 px spacing gives a bubble of 54 and a bitmap
        // height of 70.
        int anchoIcono = (int) Math.ceil(ancho + 2 * margen);
        float altoBocadillo = altoLinea * lineas.size() + 2 * margen;
        int altoIcono = (int) Math.ceil(altoBocadillo + pico);

        Bitmap bitmap = Bitmap.createBitmap(anchoIcono, altoIcono, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paintFondo = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFondo.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, anchoIcono, altoBocadillo), margen, margen, paintFondo);
        // Pico del bocadillo, que señala la posicion en el mapa
        Path path = new Path();
        path.moveTo(anchoIcono / 2f - pico, altoBocadillo);
        path.lineTo(anchoIcono / 2f + pico, altoBocadillo);
        path.lineTo(anchoIcono / 2f, altoIcono);
        path.close();
        canvas.drawPath(path, paintFondo);

        // ascent() is negative, so the first baseline lies one margin plus the ascent below the
        // top.
        float y = margen - paintTexto.ascent();
        for (int i = 0; i < lineas.size(); i++) {
            paintTexto.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(lineas.get(i), margen, y, paintTexto);
            y += altoLinea;
        }
        return bitmap;
    }

    private static String texto(String s) {
        return s == null ? "" : s;
    }

}
