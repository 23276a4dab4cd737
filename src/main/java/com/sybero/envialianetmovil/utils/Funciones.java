package com.sybero.envialianetmovil.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.entidades.EnvImagenes;
import com.sybero.envialianetmovil.entidades.RepPlanRuta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Funciones de uso general: textos del xml de sincronización, conversiones, fechas, validaciones,
 * teclado, lector de códigos y ficheros.
 */
public class Funciones {

	/**
	 * Días que se conservan los ficheros residuales de imágenes y log.
	 */
	private static final int DIAS_CONSERVAR_ARCHIVOS = 15;

	/**
	 * Letras de control del DNI/NIF, indexadas por el resto de dividir entre 23.
	 */
	private static final String LETRAS_DNI = "TRWAGMYFPDXBNJZSQVHLCKE";

	/**
	 * Caracteres de puntuación admitidos por el filtro de teclado, además de letras, dígitos y
	 * espacios.
	 */
	private static final String CARACTERES_PERMITIDOS = ".,;:-_/()¿?¡!@#%&+*=ºª";

	//region Xml de sincronización

	/**
	 * Escapa un valor que va dentro de un atributo del xml de sincronización (V_NOM='...'). El
	 * & se sustituye el primero para no escapar dos veces las entidades. Un null devuelve "".
	 */
	public static String reemplazarCaracteresXml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Aplica cada patrón (expresión regular) sobre el texto, sustituyéndolo por el reemplazo.
	 * Ej.: {"\\{","\\}"} con "" convierte "{A1}" en "A1".
	 */
	public static String reemplazarCadenas(String[] patrones, String reemplazo, String texto) {
		if (texto == null) {
			return "";
		}
		for (String patron : patrones) {
			// Each pattern is a regular expression, so callers must escape metacharacters they
			// want taken literally.
			texto = texto.replaceAll(patron, reemplazo);
		}
		return texto;
	}
	//endregion

	//region Conversiones

	/**
	 * "True"/"true"/"1"/"S"/"SI" son verdadero; cualquier otro valor, null incluido, es falso.
	 */
	public static boolean stringToBoolean(String s) {
		if (s == null) {
			return false;
		}
		String valor = s.trim();
		// The value is trimmed first, so " 1 " is true; "0", "N" and "" are false.
		return valor.equalsIgnoreCase("true") || valor.equals("1") || valor.equalsIgnoreCase("S") || valor.equalsIgnoreCase("SI");
	}

	/**
	 * Un texto que no es un entero (vacío, null, "null") devuelve 0.
	 */
	public static int stringToInt(String s) {
		try {
			// A null input throws and lands in the catch, and so do decimals such as "1.5" and
			// values beyond the int range.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Admite la coma como separador decimal. Un texto no numérico devuelve 0.
	 */
	public static float stringToFloat(String s) {
		try {
			// "2,5" gives 2.5, but "1.234,5" has two points after the replace and gives 0.
			return Float.parseFloat(s.trim().replace(",", "."));
		} catch (Exception e) {
			return 0f;
		}
	}

	/**
	 * Versiones de fila (RV_VERSION_*). Nunca devuelve null: un texto vacío o no válido es 0.
	 */
	public static BigInteger stringToBigInteger(String s) {
		try {
			// A leading sign is accepted; decimals give zero.
			return new BigInteger(s.trim());
		} catch (Exception e) {
			return BigInteger.ZERO;
		}
	}

	public static String isNull(String valor, String porDefecto) {
		return valor == null ? porDefecto : valor;
	}

	public static String booleanToString(boolean b) {
		return b ? "Sí" : "No";
	}
	//endregion

	//region Fechas

	/**
	 * Una fecha null devuelve "".
	 */
	public static String dateToString(Date d, String pattern) {
		if (d == null) {
			return "";
		}
		// SimpleDateFormat is not thread-safe, so a new one is built on each call.
		return new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * Devuelve null si el texto es null o no tiene el formato indicado.
	 */
	public static Date stringToDate(String s, String pattern) {
		if (s == null) {
			return null;
		}
		try {
			// Parsing is lenient, so an out-of-range day rolls into the next month instead of
			// failing, and text after the pattern is ignored.
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Hoy a las 00:00:00 según el reloj del dispositivo.
	 */
	public static Date getFechaHoy() {
		return inicioDia(new Date());
	}

	/**
	 * Fecha y hora actuales como texto "dd/MM/yyyy HH:mm:ss".
	 */
	public static String getFechaHora() {
		return dateToString(new Date(), "dd/MM/yyyy HH:mm:ss");
	}

	/**
	 * Días naturales de desde a hasta. Si alguna fecha es null devuelve 0.
	 */
	public static int restarFechas(Date desde, Date hasta) {
		if (desde == null || hasta == null) {
			return 0;
		}
		// Both dates go to midnight, so the time of day doesn't count: 23:00 on one day to 01:00
		// on the next gives 1.
		long diferencia = inicioDia(hasta).getTime() - inicioDia(desde).getTime();
		// El redondeo absorbe la hora de diferencia de los cambios de horario.
		return (int) Math.round(diferencia / (24.0 * 60 * 60 * 1000));
	}

	/**
	 * Milisegundos que hay que sumar a la hora del dispositivo para obtener la del servidor.
	 */
	public static long restarFechasMiliSegundos(Date dispositivo, Date servidor) {
		// Positive when the server is ahead. A null argument throws.
		return servidor.getTime() - dispositivo.getTime();
	}

	private static Date inicioDia(Date fecha) {
		// Uses the device's default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	//endregion

	//region Formatos

	/**
	 * Normaliza un texto antes de grabarlo: null pasa a "" y se quitan los espacios de los extremos.
	 */
	public static String getFormatString(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Rellena con ceros a la izquierda: (2, 3) da "03".
	 */
	public static String completarCerosIzq(int longitud, int valor) {
		StringBuilder resultado = new StringBuilder(String.valueOf(valor));
		// A value as long as longitud or longer comes back unchanged, never cut.
		while (resultado.length() < longitud) {
			resultado.insert(0, "0");
		}
		return resultado.toString();
	}

	/**
	 * Rellena con espacios a la derecha hasta la longitud indicada.
	 */
	public static String completarEspaciosDrc(int longitud, String texto) {
		StringBuilder resultado = new StringBuilder(isNull(texto, ""));
		// Texts longer than longitud are not truncated.
		while (resultado.length() < longitud) {
			resultado.append(" ");
		}
		return resultado.toString();
	}

	/**
	 * Quita los ceros a la izquierda: "007" da "7" y "000" da "0".
	 */
	public static String eliminaCerosIzq(String s) {
		if (s == null) {
			return "";
		}
		String resultado = s.replaceFirst("^0+", "");
		// "0" is returned only when there was input; "" stays "".
		return resultado.equals("") && !s.equals("") ? "0" : resultado;
	}

	/**
	 * Los números enteros se muestran sin decimales: 12 da "12" y 2.5 da "2.5".
	 */
	public static String FloatToStr(float f) {
		// Compares the value with its truncated form, so 12.0 prints "12" and not "12.0".
		if (f == (long) f) {
			return String.valueOf((long) f);
		}
		return String.valueOf(f);
	}

	/**
	 * Une las partes no vacías de la dirección. Con limpiar, quita acentos y los caracteres que no
	 * son letras, dígitos o separadores (comillas, &lt;, &gt;, &amp;, º, ª...) y deja un solo espacio
	 * entre palabras.
	 */
	public static String limpiaDireccion(String direccion, String numero, String p3, String p4, boolean limpiar) {
		StringBuilder resultado = new StringBuilder();
		for (String parte : new String[]{direccion, numero, p3, p4}) {
			// Null and blank parts are skipped, so "null" and double spaces never appear.
			if (parte != null && !parte.trim().equals("")) {
				resultado.append(parte.trim()).append(" ");
			}
		}
		String texto = resultado.toString();
		if (limpiar) {
			// NFD splits accented letters into a base letter and a mark, and \p{M} removes the
			// marks: "Peñón" becomes "Penon".
			texto = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
			// Every other character becomes a space, and the last step collapses the spaces.
			texto = texto.replaceAll("[^A-Za-z0-9,./\\- ]", " ");
		}
		return texto.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Proporción del lado corto respecto al largo: 960x1280 da 0.75.
	 */
	public static double calculaProporcion(int ancho, int alto) {
		// Either orientation gives the same ratio; 0x0 gives NaN.
		return (double) Math.min(ancho, alto) / (double) Math.max(ancho, alto);
	}
	//endregion

	//region Validaciones

	/**
	 * DNI/NIF (8 dígitos y letra) o NIE (X, Y o Z, 7 dígitos y letra).
	 */
	public static boolean validaDni(String s) {
		if (s == null) {
			return false;
		}
		String dni = s.trim().toUpperCase().replace("-", "").replace(" ", "");
		// Dashes and spaces are removed first, so "12345678-Z" is accepted.
		if (!dni.matches("[XYZ0-9][0-9]{7}[A-Z]")) {
			return false;
		}
		// For a NIE, X, Y and Z become 0, 1 and 2 in front of the seven digits.
		String numero = "XYZ".indexOf(dni.charAt(0)) >= 0
				? String.valueOf("XYZ".indexOf(dni.charAt(0))) + dni.substring(1, 8)
				: dni.substring(0, 8);
		// Example: 12345678 % 23 = 14, and LETRAS_DNI.charAt(14) is 'Z', so "12345678Z" is valid.
		return LETRAS_DNI.charAt(Integer.parseInt(numero) % 23) == dni.charAt(8);
	}

	/**
	 * Teléfono español de 9 cifras, con +34 o 0034 opcional.
	 */
	public static boolean esTelefono(String s) {
		// The nine-digit number must start with 6, 7, 8 or 9; spaces or dashes inside it make the
		// match fail.
		return s != null && s.trim().matches("(\\+34|0034)?[6789][0-9]{8}");
	}
	//endregion

	//region Interfaz, teclado y lector

	/**
	 * Filtro para los campos de texto libre: deja letras (con acentos y ñ), dígitos, espacios,
	 * saltos de línea y la puntuación de CARACTERES_PERMITIDOS; quita el resto (emojis, comillas,
	 * &lt;, &gt;...), que no se pueden grabar o enviar.
	 */
	public static InputFilter[] getFiltroKeyboard() {
		InputFilter filtro = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder filtrado = new StringBuilder();
				boolean cambiado = false;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// isLetterOrDigit accepts accented letters, ñ and letters of other alphabets;
					// emoji are surrogate pairs and fail the test.
					if (Character.isLetterOrDigit(c) || c == ' ' || c == '\n' || CARACTERES_PERMITIDOS.indexOf(c) >= 0) {
						filtrado.append(c);
					} else {
						cambiado = true;
					}
				}
				// null deja el texto tal como se ha escrito.
				return cambiado ? filtrado.toString() : null;
			}
		};
		return new InputFilter[]{filtro};
	}

	/**
	 * Oculta el teclado, como EntregaRepartoActivity.hideSoftKeyboard.
	 */
	public static void ocultaTeclado(Activity a) {
		// Without a focused view there is no window token, and nothing is hidden.
		if (a.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Abre el lector de códigos de barras. El código leído vuelve en el extra "SCAN_RESULT" de
	 * onActivityResult con requestCode RESULT_SCAN (5).
	 */
	public static void scan(Activity a) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		a.startActivityForResult(intent, Constantes.RESULT_SCAN);
	}

	/**
	 * Abre el lector de la etiqueta del sello (sello irregular). Vuelve con requestCode
	 * RESULT_CAPTURAR_SELLO (511), el código en "SCAN_RESULT" y la foto en docCap/guid.jpeg.
	 */
	public static void createIntentScanIrregular(Activity a, String envio, String guid) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("envio", envio);
		intent.putExtra("guid", guid);
		a.startActivityForResult(intent, Constantes.RESULT_CAPTURAR_SELLO);
	}

	/**
	 * Pone a cero el contador de lecturas de trazabilidad.
	 */
	public static void borraNumLecturas(Context c) {
		new Configuracion(c).setTotalLecturasTrazabilidad(0);
	}
	//endregion

	//region Ficheros

	/**
	 * Graba la imagen en base64 como dir/nombre.jpg. Devuelve siempre el fichero; si no se ha
	 * podido grabar, no existe.
	 */
	public static File base64toImage(String base64, File dir, String nombre) {
		File fichero = new File(dir, nombre + Constantes.SUFIJO_JPG);
		try {
			// mkdirs also returns false when the folder already exists, so its result is ignored
			// and a failed write is caught instead.
			dir.mkdirs();
			escribeBase64(base64, fichero);
		} catch (Exception e) {
			DinaLog.logError("No se ha podido grabar la imagen " + fichero.getAbsolutePath() + ".", e);
			// Removes a partly written file so that it is not mistaken for a valid image.
			fichero.delete();
		}
		return fichero;
	}

	/**
	 * Graba el pdf en base64 en un fichero temporal de la carpeta de pdfs, que se vacía al volver
	 * del visor.
	 */
	public static File base64toPdf(String base64) throws IOException {
		File dir = EnvImagenes.getDirPDfs();
		dir.mkdirs();
		// createTempFile adds a unique part after "doc", so PDFs do not overwrite each other.
		File fichero = File.createTempFile("doc", Constantes.SUFIJO_PDF, dir);
		escribeBase64(base64, fichero);
		return fichero;
	}

	private static void escribeBase64(String base64, File fichero) throws IOException {
		// Decoding happens before the stream opens, so invalid base64 throws without creating or
		// truncating the file.
		byte[] datos = Base64.decode(base64, Base64.DEFAULT);
		FileOutputStream fos = new FileOutputStream(fichero);
		try {
			fos.write(datos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Borra los ficheros de la carpeta con más de DIAS_CONSERVAR_ARCHIVOS días. Los recientes se
	 * conservan porque pueden estar pendientes de subir.
	 */
	public static void borraArchivosResuadiales(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// Files last modified more than DIAS_CONSERVAR_ARCHIVOS days before now are deleted.
		long limite = System.currentTimeMillis() - DIAS_CONSERVAR_ARCHIVOS * 24L * 60 * 60 * 1000;
		File[] ficheros = dir.listFiles();
		// listFiles returns null on an I/O error, and then nothing is deleted.
		if (ficheros != null) {
			for (File fichero : ficheros) {
				// Subfolders are left alone.
				if (fichero.isFile() && fichero.lastModified() < limite) {
					fichero.delete();
				}
			}
		}
	}
	//endregion

	//region Reglas

	/**
	 * Indica si el servicio se realiza después de la hora de fin que le dio la planificación de
	 * ruta (REP_PLAN_RUTA.D_FEC_HORA_FIN, "MM/dd/yyyy HH:mm:ss"), según la hora del servidor.
	 * tipo: 0 envío (E), 1 recogida (R). Sin planificación devuelve false.
	 */
	public static boolean compruebaRetrasoPlanificacion(Context c, String guidServicio, int tipo) {
		boolean retraso = false;
		try {
			PDACliente.getInstanceDBAdapter(c).open(false);
			Cursor cursor = PDACliente.getInstanceDBAdapter(c).query(false, RepPlanRuta.TABLE, new String[]{RepPlanRuta.D_FEC_HORA_FIN},
					RepPlanRuta.U_GUID_SERV + " = ? and " + RepPlanRuta.V_TIPO_SERV + " = ?",
					new String[]{guidServicio, tipo == 0 ? "E" : "R"}, null, null, null, null);
			if (cursor != null) {
				// Only the first matching row is checked.
				if (cursor.moveToFirst()) {
					Date fin = stringToDate(cursor.getString(0), "MM/dd/yyyy HH:mm:ss");
					// Device time plus the stored offset gives an estimate of server time.
					long ahora = System.currentTimeMillis() + new Configuracion(c).getDiferenciaTiempoAppYServer();
					retraso = fin != null && ahora > fin.getTime();
				}
				cursor.close();
			}
		} catch (Exception e) {
			DinaLog.logError("Error comprobando el retraso de la planificación del servicio " + guidServicio + ".", e);
		} finally {
			// Runs even when the query throws, so the adapter opened above is always closed.
			PDACliente.getInstanceDBAdapter(c).close();
		}
		return retraso;
	}

	/**
	 * Verdadero si hoy todavía no ha terminado ninguna sincronización.
	 */
	public static boolean esPrimeraSincronizacionDia(Context c) {
		Configuracion cfg = new Configuracion(c);
		Date ultima = stringToDate(cfg.getFechaUltimaSincro(), "dd/MM/yyyy HH:mm:ss");
		Date ahora = new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer());
		// A missing or unparseable last sync date counts as the first sync. Days are compared in
		// the device's time zone.
		return ultima == null || restarFechas(ultima, ahora) != 0;
	}
	//endregion
}
