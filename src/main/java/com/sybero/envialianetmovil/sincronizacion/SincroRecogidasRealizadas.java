/*
 * Exports every row of the SincRecogidasRealizadas table as a SINC_RECOGIDAS_REALIZADAS XML
 * element with name, DNI, observations, package count, delay flag, weight and date.
 * abstractGetSincro concatenates the elements into one string, and abstractGetNodos returns them
 * one per list item. Both fill this object's fields from the current row and only then call
 * getFormatXml. Because abstractGetXml reads those shared fields, the whole mapping must finish
 * before rendering on every row.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroRecogidasRealizadas extends TipoSincro {

    public static final String NODE = "SINC_RECOGIDAS_REALIZADAS";
    private String vNom;
    private String vDni;
    private String vObs;
    /**
     * Holds the package count, parsed from the I_BUL text.
     */
    private int iBul;
    private boolean bRetraso;
    /**
     * Rendered with Java's float-to-string conversion, so 12.5f appears as 12.5 and 3f as 3.0.
     */
    private float fPeso;
    private SincRecogidasRealizadas entidad;

    public SincroRecogidasRealizadas(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincRecogidasRealizadas();
    }

    public String getvNom() {
        return vNom;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public String getvDni() {
        return vDni;
    }

    public void setvDni(String vDni) {
        this.vDni = vDni;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public int getiBul() {
        return iBul;
    }

    public void setiBul(int iBul) {
        this.iBul = iBul;
    }

    public boolean isbRetraso() {
        return bRetraso;
    }

    public void setbRetraso(boolean bRetraso) {
        this.bRetraso = bRetraso;
    }

    public float getfPeso() {
        return fPeso;
    }

    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }

    @Override
    protected String abstractGetSincro() {
        // Opens the adapter for this call and closes it before returning. With no rows the result
        // is the empty string.
        dbAdapter.openForThread(false);
        String s = "";
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuid(c.getString(c.getColumnIndex(SincRecogidasRealizadas.U_GUID)));
                // The text columns V_DNI, V_NOM and V_OBS pass through
                // Funciones.reemplazarCaracteresXml before they are stored.
                setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
                setvObs(Funciones.reemplazarCaracteresXml(c.getString((c.getColumnIndex("V_OBS")))));
                // I_BUL is read as text, passed through reemplazarCaracteresXml, and then turned
                // into an int by Funciones.stringToInt.
                setiBul(Funciones.stringToInt(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("I_BUL")))));
                setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                // F_PESO is read directly as a float from the cursor, unlike I_BUL, which is
                // parsed from text.
                setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
                s += getFormatXml();
            }
        }
        c.close();
        dbAdapter.close();
        return s;
    }

    @Override
    protected String abstractGetXml(){
        // For example, with iBul 2, bRetraso false and fPeso 12.5f, the element contains I_BUL='2'
        // B_RETRASO='false' F_PESO='12.5'. The GUID goes through reemplazarCadenas with the brace
        // patterns and an empty replacement.
        return  "<" + NODE
                + " " + SincRecogidasRealizadas.U_GUID +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuid())+ "'"
                + " " + "V_NOM" + "='" + getvNom() + "'"
                + " " + "V_DNI" +"='" + getvDni() + "'"
                + " " + "V_OBS" + "='" + getvObs() + "'"
                + " " + "I_BUL" + "='" + getiBul() + "'"
                + " " + "D_FEC" + "='" + getdFec() + "'"
                + " " + "B_RETRASO" + "='" + isbRetraso() + "'"
                + " " + "F_PESO" + "='" + getfPeso() + "'" + " />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Uses the same query and mapping as abstractGetSincro, with each row's element as its own
        // list entry in cursor order.
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setdFec(c.getString(c.getColumnIndex("D_FEC")));
                setuGuid(c.getString(c.getColumnIndex(SincRecogidasRealizadas.U_GUID)));
                setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
                setvObs(Funciones.reemplazarCaracteresXml(c.getString((c.getColumnIndex("V_OBS")))));
                setiBul(Funciones.stringToInt(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("I_BUL")))));
                setbRetraso(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETRASO"))));
                setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
                list.add(getFormatXml());
            }
        }
        c.close();
        dbAdapter.close();
        return  list;
    }
}
