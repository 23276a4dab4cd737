/*
 * Static helpers over the Android API. The error and info messages each inflate their own layout
 * and hand it to muestraToast, which sets the text, puts the view into the caller's Toast and
 * shows it. The other methods wrap ContextCompat lookups, decode an image file scaled down in two
 * passes, and read device data, which they pass through Funciones.isNull with "" as the fallback.
 */
package com.sybero.envialianetmovil.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sybero.envialianetmovil.R;

/**
 * Funciones que usan clases de Android: avisos, recursos, imágenes y datos del dispositivo.
 */
public class FuncionesAndroid {

	/**
	 * Short-duration shortcut. One Toast can be reused for both styles, because each call replaces
	 * its view and duration.
	 */
	public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje) {
		mostrarMensajeError(inflater, toast, mensaje, Toast.LENGTH_SHORT);
	}

	/**
	 * Muestra el aviso de error (rojo) con la duración indicada.
	 */
	public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje, int duracion) {
		muestraToast(inflater.inflate(R.layout.toast_mensaje_error, null), toast, mensaje, duracion);
	}

	public static void mostrarMensaje(LayoutInflater inflater, Toast toast, String mensaje) {
		mostrarMensaje(inflater, toast, mensaje, Toast.LENGTH_SHORT);
	}

	/**
	 * Muestra el aviso informativo (azul) con la duración indicada.
	 */
	public static void mostrarMensaje(LayoutInflater inflater, Toast toast, String mensaje, int duracion) {
		muestraToast(inflater.inflate(R.layout.toast_mensaje, null), toast, mensaje, duracion);
	}

	/**
	 * The inflated layout must contain tv_toast_mensaje as a TextView, or the cast and setText
	 * fail.
	 */
	private static void muestraToast(View vista, Toast toast, String mensaje, int duracion) {
		((TextView) vista.findViewById(R.id.tv_toast_mensaje)).setText(mensaje);
		toast.setView(vista);
		toast.setDuration(duracion);
		toast.show();
	}

	public static int getColor(Context c, int id) {
		return ContextCompat.getColor(c, id);
	}

	public static Drawable getDrawable(Context c, int id) {
		return ContextCompat.getDrawable(c, id);
	}

	/**
	 * Carga la imagen del fichero reducida al tamaño pedido, como
	 * FotosIncidenciasActivity.decodeSampledBitmapFromUri. Con (-1, -1) se carga entera.
	 */
	public static Bitmap getBitmapDesdeUrl(String rutaArchivo, int ancho, int alto) {
		// The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight and
		// allocates no pixels.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(rutaArchivo, options);

		int inSampleSize = 1;
		// Scales only when both requested sizes are positive and the image exceeds one of them, so
		// with (-1, -1) the factor stays 1. The ratio comes from the shorter side: a 4000x3000
		// photo asked at 800x600 gives round(3000 / 600) = 5.
		if (ancho > 0 && alto > 0 && (options.outHeight > alto || options.outWidth > ancho)) {
			if (options.outWidth > options.outHeight) {
				inSampleSize = Math.round((float) options.outHeight / (float) alto);
			} else {
				inSampleSize = Math.round((float) options.outWidth / (float) ancho);
			}
		}
		options.inSampleSize = inSampleSize;
		// Must be turned off so the second pass decodes the pixels with the computed factor.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(rutaArchivo, options);
	}

	public static String getMarcaDispositivo() {
		return Funciones.isNull(Build.MANUFACTURER, "");
	}

	public static String getModeloDispositivo() {
		return Funciones.isNull(Build.MODEL, "");
	}

	/**
	 * Número de serie; sin permiso para leerlo (Android 10 o superior) se usa ANDROID_ID.
	 */
	public static String getSerialDispositivo(Context c) {
		String serial = null;
		try {
			// This call may throw without permission. The exception is only logged, so the
			// fallback below still runs.
			serial = Build.getSerial();
		} catch (Exception e) {
			DinaLog.logDebug("No se puede leer el número de serie del dispositivo.");
		}
		// Also falls back when the serial is empty or equals Build.UNKNOWN.
		if (serial == null || serial.equals("") || serial.equals(Build.UNKNOWN)) {
			serial = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return Funciones.isNull(serial, "");
	}

	public static String getVersionAndroidDispositivo() {
		return Funciones.isNull(Build.VERSION.RELEASE, "");
	}
}
