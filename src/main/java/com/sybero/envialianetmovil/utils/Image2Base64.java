package com.sybero.envialianetmovil.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Conversión de imágenes a base64 y al revés, para subirlas en el xml de sincronización.
 */
public class Image2Base64 {

	/**
	 * Comprime el bitmap en jpeg y lo pasa a base64.
	 */
	public static String bitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail, at the largest size. JPEG has no alpha channel, so
		// any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// NO_WRAP gives one line with no line breaks, so the text can go into the xml as it is.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static String encodeTobase64(File dir, String nombreFichero) {
		return encodeTobase64(new File(dir, nombreFichero));
	}

	/**
	 * Contenido del fichero en base64. Devuelve "" si el fichero no existe o no se puede leer.
	 */
	public static String encodeTobase64(File fichero) {
		if (fichero == null || !fichero.isFile()) {
			return "";
		}
		try {
			FileInputStream fis = new FileInputStream(fichero);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int leidos;
				// Copies the whole file in 8 KB blocks until read returns -1.
				while ((leidos = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, leidos);
				}
				return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			} finally {
				// Closes the stream even when a read fails; the outer catch then logs the error
				// and returns "".
				fis.close();
			}
		} catch (Exception e) {
			DinaLog.logError("No se ha podido codificar el fichero " + fichero.getAbsolutePath() + ".", e);
			return "";
		}
	}

	public static Bitmap stringBase64ToBitmap(String imagen) {
		// DEFAULT also accepts wrapped input. Text that is not base64 throws
		// IllegalArgumentException, and bytes that are not an image make decodeByteArray return
		// null.
		byte[] datos = Base64.decode(imagen, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(datos, 0, datos.length);
	}
}
