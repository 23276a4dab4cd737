/*
 * Holds one Vibrator in a static instance. createInstance always replaces it, while getInstance
 * only creates it when none exists and returns nothing. execute vibrates for
 * Constantes.TIEMPO_DURACION_VIBRACION milliseconds, and does nothing until an instance with a
 * non-null vibrator is set.
 */
package com.sybero.envialianetmovil.utils;

import android.os.Vibrator;

public class Vibrate {

    private static Vibrate vibrate;
    private Vibrator vibrator;

    private Vibrate(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public static void createInstance(Vibrator vibrador) {
        vibrate = new Vibrate(vibrador);
    }

    public static void getInstance(Vibrator vibrador) {

        if (vibrate == null) {
            vibrate = new Vibrate(vibrador);
        }
    }

    public static void execute() {

        if (vibrate != null && vibrate.getVibrator() != null) {
            vibrate.getVibrator().vibrate(Constantes.TIEMPO_DURACION_VIBRACION);
        }
    }
}
