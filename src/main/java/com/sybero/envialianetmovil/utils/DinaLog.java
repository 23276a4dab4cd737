/*
 * Sends app messages to logcat and appends them to one text file per day, and copies a database
 * file into a backup folder. Every public log method ends in log(), which does nothing while the
 * static flag boLogActivado is false; the flag starts false, and setLogActivo switches it for the
 * whole process. Messages below Constantes.NIVEL_LOG are dropped from both outputs. Each entry
 * opens, appends to and closes the file, so no handle stays open between calls.
 */
package com.sybero.envialianetmovil.utils;

import android.os.Environment;
import android.util.Log;

import com.sybero.envialianetmovil.DinaActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DinaLog {

	/**
	 * Used as the logcat tag, at the start of every file line, and inside the daily file name.
	 */
	public static final String TAG = "AlinaMovil";
	
	/**
	 * Levels rise from 0 to 3, so log() can drop anything below Constantes.NIVEL_LOG with one >=
	 * test; getLevel turns them back into names, and any other number becomes VERBOSE.
	 */
	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;

    private static boolean boLogActivado;

    /**
     * Applies to every later call in the process; false stops both logcat and file output.
     */
    public static void setLogActivo(boolean boActivar) {
        boLogActivado = boActivar;
    }

    public static void logError(String strMsg) {
		log(ERROR, strMsg, null);
	}

    public static void logDebug(String strMsg) {
        log(DEBUG, strMsg, null);
    }

    public static void logInfo(String strMsg) {
        log(INFO, strMsg, null);
    }

    public static void logWarning(String strMsg) {
        log(WARN, strMsg, null);
    }
	
	/**
	 * The throwable reaches logcat with its stack trace only at ERROR; at every level the file
	 * gets just its toString(), on a new line after the message.
	 */
	public static void logError(String strMsg, Throwable throwable) {
		log(ERROR, strMsg, throwable);
	}
	
	public static void logDebug(String strMsg, Throwable throwable) {
		log(DEBUG, strMsg, throwable);
	}
	
	public static void logInfo(String strMsg, Throwable throwable) {
		log(INFO, strMsg, throwable);
	}
	
	public static void logWarning(String strMsg, Throwable throwable) {
		log(WARN, strMsg, throwable);
	}
	
	private static void log(final int iNivel, String strMsg, Throwable throwable) {

        if (boLogActivado) {
            boolean boError = false;
            String strCadena = "";

            // With NIVEL_LOG at 1, a DEBUG call (0) fails every test here and is neither printed
            // nor written, while INFO (1), WARN and ERROR pass.
            if ((iNivel == DEBUG) && (iNivel >= Constantes.NIVEL_LOG))
                Log.d(TAG, strMsg);
            else if ((iNivel == INFO) && (iNivel >= Constantes.NIVEL_LOG))
                Log.i(TAG, strMsg);
            else if ((iNivel == WARN) && (iNivel >= Constantes.NIVEL_LOG))
                Log.w(TAG, strMsg);
            else if ((iNivel == ERROR) && (iNivel >= Constantes.NIVEL_LOG)) {
                Log.e(TAG, strMsg);
                Log.e(TAG, "", throwable);
                // Marks an ERROR so that, when appending to an existing file, a blank line goes
                // before the entry to set it apart.
                boError = true;
            }

            if (iNivel >= Constantes.NIVEL_LOG) {
                File directorioLog = getDirLog();
                directorioLog.mkdirs();

                String strExtension = "log";
                // One file per day: the date in dd_MM_yyyy form plus _AlinaMovil.log; new
                // formatters on each call mean no SimpleDateFormat is shared.
                String strFecha = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
                String strNombreArchivo = strFecha + "_" + TAG + "." + strExtension;
                File archivo = new File(directorioLog, strNombreArchivo);

                SimpleDateFormat dFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String strFechaHora = dFormatter.format(new Date());

                // An existing file is appended to; otherwise the file is created first, and its
                // first entry gets no leading blank line, even for ERROR.
                boolean boExiste = archivo.exists();
                if (boExiste) {
                    try {
                        if (boError)
                            strCadena += "\n";

                        strCadena += TAG + " " + strFechaHora + " || " + getLevel(iNivel) + " --> " + strMsg;

                        if (throwable != null)
                            strCadena += "\n" + throwable;

                        BufferedWriter bwArchivo = new BufferedWriter(new FileWriter(archivo, true));
                        bwArchivo.append(strCadena);
                        bwArchivo.newLine();
                        bwArchivo.close();
                    } catch (IOException e) {
                        Log.e(TAG, "No se ha podido escribir en el log", throwable);
                    }
                } else {
                    try {
                        // createNewFile returns false if the file appeared after the exists()
                        // check, and this entry is then not written.
                        boExiste = archivo.createNewFile();
                        if (boExiste) {
                            try {
                                strCadena += TAG + " " + strFechaHora + " || " + getLevel(iNivel) + " --> " + strMsg;

                                if (throwable != null)
                                    strCadena += "\n" + throwable;

                                BufferedWriter bwArchivo = new BufferedWriter(new FileWriter(archivo, true));
                                bwArchivo.append(strCadena);
                                bwArchivo.newLine();
                                bwArchivo.close();
                            } catch (IOException e) {
                                Log.e(TAG, "No se ha podido crear el log", throwable);
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "No se ha podido escribir en el log", e);
                    }
                }
            }
        }
    }

    /**
     * Copies the database file strDB from the app's databases folder to the backup folder under
     * the same name. A missing source copies nothing, and exceptions are only logged.
     */
    public static void hacerBackUp(String strDB) {
        try {
            File archivoOrigen = getDirCurrentDB(strDB);
            File carpetaDestino = getDirBackUp();
            carpetaDestino.mkdirs();
            File archivoDestino = new File(carpetaDestino, strDB);

            if (archivoOrigen.exists()) {
                FileChannel src = new FileInputStream(archivoOrigen).getChannel();
                // FileOutputStream truncates an existing backup before transferFrom copies
                // src.size() bytes from position 0.
                FileChannel dst = new FileOutputStream(archivoDestino).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
        } catch (Exception e) {
            DinaLog.logError("No se ha podido hacer la copia de seguridad", e);
        }
    }

    public static File getDirLog() {
        return new File(DinaActivity.getDirExternal(Constantes.NOMBRE_DIRECTORIO_MIREPARTO), Constantes.NOMBRE_CARPETA_LOG);
    }

    public static File getDirCurrentDB(String strBD) {
        File data = Environment.getDataDirectory();
        String currentDBPath = Constantes.DIRECTORIO_DATABASE + strBD;
        return new File(data, currentDBPath);
    }

    public static File getDirBackUp() {
        return new File(DinaActivity.getDirExternal(Constantes.NOMBRE_DIRECTORIO_MIREPARTO), Constantes.NOMBRE_CARPETA_BACK_UP);
    }

    private static String getLevel(int iNivel) {
        String strNivel = "";

        if (iNivel == DEBUG)
            strNivel = "DEBUG";
        else if (iNivel == INFO)
            strNivel = "INFO";
        else if (iNivel == WARN)
            strNivel = "WARN";
        else if (iNivel == ERROR)
            strNivel = "ERROR";
        else
            strNivel = "VERBOSE";

        return strNivel;
    }
}
