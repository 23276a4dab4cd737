package com.sybero.envialianetmovil.firma;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sybero.envialianetmovil.firma.brush.Coordenadas;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel de firma: dibuja los trazos y guarda sus puntos. Cada trazo son los puntos de
 * ACTION_DOWN y ACTION_MOVE seguidos de la marca (-1, -1) al levantar el lapiz.
 */
public class SignatureView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * Points in view pixels, historical samples included, with (-1, -1) after each stroke. Only
     * reset empties it.
     */
    private final List<Coordenadas> coordenadas = new ArrayList<Coordenadas>();

    private boolean boFirmaRealizada = false;
    private int ultimaAccion = -1;

    // Ultimo evento procesado: las pantallas pasan el toque a mano y devuelven false, asi que el
    // mismo evento llega dos veces y la segunda se descarta
    private long ultimoTiempo = -1;
    private float ultimoX, ultimoY;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int accion = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        // Same action, time and position means the same event arrived a second time. It is
        // accepted without adding points.
        if (accion == ultimaAccion && event.getEventTime() == ultimoTiempo && x == ultimoX && y == ultimoY) {
            return true;
        }
        ultimaAccion = accion;
        ultimoTiempo = event.getEventTime();
        ultimoX = x;
        ultimoY = y;

        switch (accion) {
            case MotionEvent.ACTION_DOWN:
                // Dentro de un ScrollView el trazo no debe desplazar la pantalla
                if (getParent() != null) {
                    // Stops a scrolling parent from intercepting the rest of the stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.moveTo(x, y);
                coordenadas.add(new Coordenadas(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                // Samples batched since the previous move are added too, so fast strokes keep
                // their shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    coordenadas.add(new Coordenadas(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                path.lineTo(x, y);
                coordenadas.add(new Coordenadas(x, y));
                // Only a move marks the signature as made; a single tap draws nothing.
                boFirmaRealizada = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no points yet adds no marker at the start of the list.
                if (!coordenadas.isEmpty()) {
                    coordenadas.add(new Coordenadas(-1, -1));
                }
                break;
            default:
                // Other actions, such as a second finger, are refused and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Borra el dibujo y los puntos.
     */
    public void reset() {
        path.reset();
        coordenadas.clear();
        boFirmaRealizada = false;
        ultimaAccion = -1;
        ultimoTiempo = -1;
        invalidate();
    }

    /**
     * Returns the live list, not a copy, so later strokes and reset change it.
     */
    public List<Coordenadas> getCoordenadas() {
        return coordenadas;
    }

    public boolean isFirmaRealizada() {
        return boFirmaRealizada;
    }

    public void setFirmaRealizada(boolean boFirmaRealizada) {
        this.boFirmaRealizada = boFirmaRealizada;
    }

    /**
     * True only while the last handled action was a lift; a cancel does not count.
     */
    public boolean isEventActionUp() {
        return ultimaAccion == MotionEvent.ACTION_UP;
    }

    /**
     * Imagen de la vista tal como se ve, fondo incluido.
     */
    public static Bitmap getBitmapFromView(View v) {
        // createBitmap rejects zero sizes, so a view that is not laid out gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Copia opaca sobre fondo blanco, para exportarla sin transparencias.
     */
    public static Bitmap createBitmapPng(Bitmap b) {
        // Transparent areas of the source end up white in the copy.
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(b, 0, 0, null);
        return bitmap;
    }

}
