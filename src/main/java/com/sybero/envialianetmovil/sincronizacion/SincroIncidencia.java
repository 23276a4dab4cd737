/*
 * Holds a file name, an observation and an image, and trims the name and observation when they are
 * read; it builds no XML and reads no database itself, since its three sync methods return null.
 */
package com.sybero.envialianetmovil.sincronizacion;

import java.util.List;

public class SincroIncidencia extends TipoSincro {

    public static final String T_IMAGEN = "T_IMAGEN";

    private String vNomFic;
    private String vObs;
    private String tImagen;

    public SincroIncidencia() {
    }

    public String getvNomFic() {
        // A name longer than 30 characters is cut to 29 and stored back, so a 31-character name
        // becomes 29 while one of exactly 30 is kept whole.
        if ((vNomFic != null) && (vNomFic.length() > 0x1E)) {
            vNomFic = vNomFic.substring(0, 29);
        }

        return vNomFic;
    }

    public void setvNomFic(String vNomFic2) {
        vNomFic = vNomFic2;
    }

    public String getvObs() {
        // Same rule for observations: above 250 characters the text is cut to 249 and saved in the
        // field.
        if ((vObs != null) && (vObs.length() > 0xFA)) {
            vObs = vObs.substring(0, 249);
        }

        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String gettImagen() {
        return tImagen;
    }

    public void settImagen(String tImagen) {
        this.tImagen = tImagen;
    }

    @Override
    protected String abstractGetSincro() {
        return null;
    }

    @Override
    protected String abstractGetXml() {
        return null;
    }

    @Override
    protected List<String> abstractGetNodos() {
        return null;
    }

}
