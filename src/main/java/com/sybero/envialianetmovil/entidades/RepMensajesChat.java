/*
 * Entity for REP_MENSAJES_CHAT rows: message text, read flag, creation date-time string, guid and
 * a V_SENT marker. It supplies Entidad's persistence hooks the same way as RepMensajes.
 * getWhereDelete selects chat rows dated before today.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

import com.sybero.envialianetmovil.utils.Funciones;

public class RepMensajesChat extends Entidad {

   public final static String TABLE = "REP_MENSAJES_CHAT";
   public final static String V_MENSAJE = "V_MENSAJE";
   public final static String B_LEIDO = "B_LEIDO";
   public final static String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
   public final static String V_SENT = "V_SENT";
   /**
    * String codes defined for V_SENT. The setter accepts any string, so vSent is not limited to
    * these two values.
    */
   public static final String ENVIADO = "2";
   public static final String RECIBIDO = "3";

   /*Atributos*/
   private String vMensaje;
   private boolean bLeido;
   private String dFecHoraAlta;
   private String vSent;

   /**
     * Constructor vacio.
     */
    public RepMensajesChat(){
        // Leaves dFecHoraAlta and vSent null until they are set.
        super();
        this.vMensaje = "";
        this.bLeido = false;
    }

    /**
     * The guid comes first in the argument list, ahead of the message fields.
     */
    public RepMensajesChat( String pUGuid , String pvMensaje, boolean pLeido, String pFecHoraAlta, String pSent ) {
        super();
        this.vMensaje = pvMensaje;
        this.bLeido = pLeido;
        this.dFecHoraAlta = pFecHoraAlta;
        this.uGuid = pUGuid;
        this.vSent = pSent;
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

    public String getvSent() {
        return vSent;
    }

    public void setvSent(String vSent) {
        this.vSent = vSent;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();

        // The five keys match the five columns listed by getAbstractFields.
        values.put(V_MENSAJE, this.getvMensaje());
        values.put(B_LEIDO, this.isbLeido());
        values.put(D_FEC_HORA_ALTA, this.getdFecHoraAlta());
        values.put(U_GUID, this.getuGuid());
        values.put(V_SENT, this.getvSent());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{ V_MENSAJE, B_LEIDO, D_FEC_HORA_ALTA, U_GUID, V_SENT };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '" + this.getuGuid() + "'";
    }

    /**
     * Reads year, month and day from characters 7–10, 1–2 and 4–5. A message created today is kept
     * because the comparison is strictly less-than.
     */
    public static String getWhereDelete(){
        // Deletes rows dated before today by rearranging D_FEC_HORA_ALTA (stored as MM/dd/yyyy)
        // into yyyyMMdd and comparing it against today in that pattern.
        return  "substr(" + D_FEC_HORA_ALTA + ",7,4) || substr(" + D_FEC_HORA_ALTA + ",1,2) || substr(" + D_FEC_HORA_ALTA + ",4,2) < '"
                + Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "'";
    }
}
