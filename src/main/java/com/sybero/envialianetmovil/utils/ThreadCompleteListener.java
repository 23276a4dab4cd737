package com.sybero.envialianetmovil.utils;

/**
 * Gestor de la finalizacion de hebras
 */
public interface ThreadCompleteListener {

    /**
     * Lanzado cuando se completa una hebra
     *
     * @param thread Hebra que se ha completado
     */
    void notifyOfThreadComplete(final Thread thread);
}
