/*
 * Entity for REP_MENSAJES rows: message text, read flag, creation date-time string and guid. Its
 * overrides give Entidad the values, columns, table name and a U_GUID-based where clause.
 * getWhereDelete builds a SQL condition that selects messages dated before today.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

import com.sybero.envialianetmovil.utils.Funciones;

public class RepMensajes extends Entidad {

   public final static String TABLE = "REP_MENSAJES";
   public final static String V_MENSAJE = "V_MENSAJE";
   public final static String B_LEIDO = "B_LEIDO";
   public final static String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";

   /*Atributos*/
   private String vMensaje;
   private boolean bLeido;
   /**
    * Kept as text. getWhereDelete assumes it begins with a MM/dd/yyyy date.
    */
   private String dFecHoraAlta;

   /**
     * Constructor vacio.
     */
    public RepMensajes(){
        // Leaves dFecHoraAlta null, so such a row is stored with a null date unless the date is
        // set first.
        super();
        this.vMensaje = "";
        this.bLeido = false;
    }

    public RepMensajes( String pUGuid ,String pvMensaje, boolean pLeido, String pFecHoraAlta) {
        super();
        this.vMensaje = pvMensaje;
        this.bLeido = pLeido;
        this.dFecHoraAlta = pFecHoraAlta;
        this.uGuid = pUGuid;
    }

    public String getvMensaje() {
        return this.vMensaje;
    }

    public void setvMensaje(String vMensaje) {
        this.vMensaje = vMensaje;
    }

    public boolean isbLeido() {
        return this.bLeido;
    }

    public void setbLeido(boolean bLeido) {
        this.bLeido = bLeido;
    }

    public String getdFecHoraAlta() {
        return this.dFecHoraAlta;
    }

    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();

        values.put(V_MENSAJE, this.getvMensaje());
        values.put(B_LEIDO, this.isbLeido());
        values.put(D_FEC_HORA_ALTA, this.getdFecHoraAlta());
        values.put(U_GUID, this.getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{ V_MENSAJE, B_LEIDO, D_FEC_HORA_ALTA, U_GUID };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // Matches the row by guid with LIKE, with the guid unescaped inside the quotes.
        return U_GUID + " like '" + this.getuGuid() + "'";
    }

    /**
     * substr takes characters 7–10 (year), 1–2 (month) and 4–5 (day). Both sides are eight
     * fixed-width digits, so the text comparison orders them like dates. Rows from today compare
     * equal, not less, so they are kept.
     */
    public static String getWhereDelete(){
        // Purge condition for rows whose D_FEC_HORA_ALTA date, read as MM/dd/yyyy and reordered to
        // yyyyMMdd, sorts before today. The comparison depends on stored values using that
        // same pattern.
        return  "substr(" + D_FEC_HORA_ALTA + ",7,4) || substr(" + D_FEC_HORA_ALTA + ",1,2) || substr(" + D_FEC_HORA_ALTA + ",4,2) < '" + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "'";
    }
}
