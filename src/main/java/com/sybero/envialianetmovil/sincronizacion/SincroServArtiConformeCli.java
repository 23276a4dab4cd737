/*
 * Exports every row of the SincServArtiConformeCli table as a SINC_SERV_ARTI_CONFORME_CLI XML
 * element carrying a service code, an article code, a unit quantity and the row GUID.
 * abstractGetSincro joins all elements into one string, and abstractGetNodos returns one element
 * per list entry. Each fills the fields from the current cursor row before calling getFormatXml.
 * The adapter is opened at the start of each method and closed before it returns.
 */
package com.sybero.envialianetmovil.sincronizacion;

import android.database.Cursor;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.SincServArtiConformeCli;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroServArtiConformeCli extends TipoSincro {

    public static final String NODE = "SINC_SERV_ARTI_CONFORME_CLI";

    private String vCodServ;
    private String vCodArti;
    /**
     * Read with Cursor.getFloat and written with Java's float-to-string conversion, so a quantity
     * of 2 appears as 2.0.
     */
    private float fUnidades;
    /**
     * Only its table name, column list and U_GUID column name are used.
     */
    private SincServArtiConformeCli entidad;

    public String getvCodServ() {
        return vCodServ;
    }

    public void setvCodServ(String vCodServ) {
        this.vCodServ = vCodServ;
    }

    public String getvCodArti() {
        return vCodArti;
    }

    public void setvCodArti(String vCodArti) {
        this.vCodArti = vCodArti;
    }

    public float getfUnidades() {
        return fUnidades;
    }

    public void setfUnidades(float fUnidades) {
        this.fUnidades = fUnidades;
    }

    public SincroServArtiConformeCli(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincServArtiConformeCli();
    }

    @Override
    protected String abstractGetSincro() {
        dbAdapter.openForThread(false);
        String s = "";
        // Selects distinct rows with no filter. The two codes are copied as read, without passing
        // through reemplazarCaracteresXml.
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        // On a null or empty cursor the loop is skipped and the empty string is returned.
        if (c != null && c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setvCodServ(c.getString(c.getColumnIndex("V_COD_SERV")));
                setvCodArti(c.getString(c.getColumnIndex("V_COD_ARTI")));
                setfUnidades(c.getFloat(c.getColumnIndex("F_UNIDADES")));
                setuGuid(c.getString(c.getColumnIndex(SincServArtiConformeCli.U_GUID)));
                s += getFormatXml();
            }
        }
        c.close();
        dbAdapter.close();
        return s;
    }

    @Override
    protected String abstractGetXml(){
        // For example, V_COD_SERV S1, V_COD_ARTI A7 and 1.5 units give V_COD_SERV='S1'
        // V_COD_ARTI='A7' F_UNIDADES='1.5'/> after the GUID attribute. The GUID is passed to
        // reemplazarCadenas with the brace patterns and an empty replacement.
        return  "<" + NODE
                + " " + SincServArtiConformeCli.U_GUID +"='" + Funciones.reemplazarCadenas(new String[] {"\\{", "\\}"}, "", getuGuid())+ "'"
                + " " + "V_COD_SERV" +"='" + getvCodServ()+ "'"
                + " " + "V_COD_ARTI" + "='" + getvCodArti()+ "'"
                + " " + "F_UNIDADES" + "='" + getfUnidades() + "'" + "/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Uses the same query and mapping as abstractGetSincro, collecting one element per row in
        // cursor order.
        List<String> list = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(),
                null, null, null, null, null, null);

        if (c != null && c.getCount() > 0)  {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                setvCodServ(c.getString(c.getColumnIndex("V_COD_SERV")));
                setvCodArti(c.getString(c.getColumnIndex("V_COD_ARTI")));
                setfUnidades(c.getFloat(c.getColumnIndex("F_UNIDADES")));
                setuGuid(c.getString(c.getColumnIndex(SincServArtiConformeCli.U_GUID)));
                list.add(getFormatXml());
            }
        }
        c.close();
        dbAdapter.close();
        return  list;
    }
}
