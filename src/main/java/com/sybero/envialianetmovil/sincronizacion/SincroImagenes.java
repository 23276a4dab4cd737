/*
 * Groups twelve image-related synchronizers that share one DBAdapter and merges their output into
 * a single image payload. abstractGetSincro calls each child's getSincro in a fixed order and
 * wraps the joined text in one SINC_IMAGENES element. abstractGetNodos concatenates each child's
 * node list in the same order without adding any wrapper. Because children run one after another,
 * the order of the calls in those methods is the order of the nodes sent. The node path can change
 * stored data, since the document-photo child deletes rows whose image file is not found.
 */
package com.sybero.envialianetmovil.sincronizacion;

import com.sybero.envialianetmovil.adapters.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class SincroImagenes extends TipoSincro {

    /**
     * Children created in the constructor; each can be swapped through its setter, and the
     * replacement is what both merge methods then call.
     */
    private SincroEnvIncidencia incidenciasEnvios;
    private SincroRecIncidencia incidenciasRecogidas;
    private SincroDocCap docCaps;
    private SincroComprobantes comprobantes;
    private SincroDocCapRec docCapsRec;
    private SincroFirmas firmas;
    private SincroFirmasRec firmasRec;
    private SincroFirmasServUrb firmasServUrb;
    private SincroFirmasServicios firmasServicios;
    private SincroFormServCompRAES formServCompRAES;
    private SincroGestionDocFotos gestionDocFotos;
    private SincroGestionDocFirmas gestionDocFirmas;

    /**
     * Every child receives the same adapter object; the children that open and close it do so one
     * after another as they are called.
     */
    public SincroImagenes(DBAdapter dbAdapter2) {
        dbAdapter = dbAdapter2;
        incidenciasEnvios = new SincroEnvIncidencia(dbAdapter2);
        incidenciasRecogidas = new SincroRecIncidencia(dbAdapter2);
        docCaps = new SincroDocCap(dbAdapter2);
        comprobantes = new SincroComprobantes(dbAdapter2);
        docCapsRec = new SincroDocCapRec(dbAdapter2);
        firmas = new SincroFirmas(dbAdapter2);
        firmasRec = new SincroFirmasRec(dbAdapter2);
        firmasServUrb = new SincroFirmasServUrb(dbAdapter2);
        firmasServicios = new SincroFirmasServicios(dbAdapter2);
        formServCompRAES = new SincroFormServCompRAES(dbAdapter2);
        gestionDocFotos = new SincroGestionDocFotos(dbAdapter2);
        gestionDocFirmas = new SincroGestionDocFirmas(dbAdapter2);
    }

    public SincroFirmas getFirmas() {
        return firmas;
    }

    public void setFirmas(SincroFirmas firmas) {
        this.firmas = firmas;
    }

    public SincroEnvIncidencia getIncidenciasEnvios() {
        return incidenciasEnvios;
    }

    public void setIncidenciasEnvios(SincroEnvIncidencia incidenciasEnvios) {
        this.incidenciasEnvios = incidenciasEnvios;
    }

    public SincroRecIncidencia getIncidenciasRecogidas() {
        return incidenciasRecogidas;
    }

    public void setIncidenciasRecogidas(SincroRecIncidencia incidenciasRecogidas) {
        this.incidenciasRecogidas = incidenciasRecogidas;
    }

    public SincroDocCap getDocCaps() {
        return docCaps;
    }

    public void setDocCaps(SincroDocCap docCaps) {
        this.docCaps = docCaps;
    }

    public SincroDocCapRec getDocCapsRec() {
        return docCapsRec;
    }

    public void setDocCapsRec(SincroDocCapRec docCapsRec) {
        this.docCapsRec = docCapsRec;
    }

    public SincroComprobantes getComprobantes() {
        return comprobantes;
    }

    public void setComprobantes(SincroComprobantes comprobantes) {
        this.comprobantes = comprobantes;
    }

    public SincroFirmasRec getFirmasRec() {
        return firmasRec;
    }

    public void setFirmasRec(SincroFirmasRec firmasRec) {
        this.firmasRec = firmasRec;
    }

    public SincroFirmasServUrb getFirmasServUrb() {
        return firmasServUrb;
    }

    public void setFirmasServUrb(SincroFirmasServUrb firmasServUrb) {
        this.firmasServUrb = firmasServUrb;
    }

    public SincroFirmasServicios getFirmasServicios() {
        return firmasServicios;
    }

    public void setFirmasServicios(SincroFirmasServicios firmasServicios) {
        this.firmasServicios = firmasServicios;
    }

    public SincroFormServCompRAES getFormServCompRAES() {
        return formServCompRAES;
    }

    public void setFormServCompRAES(SincroFormServCompRAES formServCompRAES) {
        this.formServCompRAES = formServCompRAES;
    }

    public SincroGestionDocFotos getGestionDocFotos() {
        return gestionDocFotos;
    }

    public void setGestionDocFotos(SincroGestionDocFotos gestionDocFotos) {
        this.gestionDocFotos = gestionDocFotos;
    }

    public SincroGestionDocFirmas getGestionDocFirmas() {
        return gestionDocFirmas;
    }

    public void setGestionDocFirmas(SincroGestionDocFirmas gestionDocFirmas) {
        this.gestionDocFirmas = gestionDocFirmas;
    }

    protected String abstractGetSincro() {
        String cadena = "";

        // One wrapper holds all children's nodes; e.g. if only the last two children return A and
        // B the result is <SINC_IMAGENES>AB</SINC_IMAGENES>, and with no data at all it is the
        // empty wrapper.
        cadena += "<" + "SINC_IMAGENES" + ">";

        cadena += incidenciasEnvios.getSincro();
        cadena += incidenciasRecogidas.getSincro();
        cadena += docCaps.getSincro();
        cadena += comprobantes.getSincro();
        cadena += docCapsRec.getSincro();
        cadena += firmas.getSincro();
        cadena += firmasRec.getSincro();
        cadena += firmasServUrb.getSincro();
        cadena += firmasServicios.getSincro();
        cadena += formServCompRAES.getSincro();
        cadena += gestionDocFotos.getSincro();
        cadena += gestionDocFirmas.getSincro();

        cadena += "</" + "SINC_IMAGENES" + ">";

        return cadena;
    }

    /**
     * Returns empty text because this composite has no node of its own; its content comes only
     * from the children.
     */
    protected String abstractGetXml() {
        return "";
    }

    protected List<String> abstractGetNodos() {
        List<String> cadenas = new ArrayList<String>();
        // No wrapper is added here; each child decides its own entry format, as the document-photo
        // child wraps every entry in SINC_IMAGENES itself.
        cadenas.addAll(incidenciasEnvios.getNodos());
        cadenas.addAll(incidenciasRecogidas.getNodos());
        cadenas.addAll(docCaps.getNodos());
        cadenas.addAll(comprobantes.getNodos());
        cadenas.addAll(docCapsRec.getNodos());
        cadenas.addAll(firmas.getNodos());
        cadenas.addAll(firmasRec.getNodos());
        cadenas.addAll(firmasServUrb.getNodos());
        cadenas.addAll(firmasServicios.getNodos());
        cadenas.addAll(formServCompRAES.getNodos());
        // This call can delete rows from SINC_GESTION_DOC_FOTOS for photos that are not found on
        // storage.
        cadenas.addAll(gestionDocFotos.getNodos());
        cadenas.addAll(gestionDocFirmas.getNodos());
        return cadenas;
    }

}
