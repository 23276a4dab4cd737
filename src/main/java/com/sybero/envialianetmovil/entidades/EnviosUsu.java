package com.sybero.envialianetmovil.entidades;

/**
 * Envíos del usuario (login de usuario). La tabla ENVIOS_USU tiene las mismas columnas que ENVIOS.
 */
public class EnviosUsu extends Envios {

    /**
     * ENVIOS_USU has the same columns as ENVIOS, so only the table name changes.
     */
    public static final String TABLE = "ENVIOS_USU";

    /**
     * Returns a String with the name of the table in the database
     * @return String name of the table in the database
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
