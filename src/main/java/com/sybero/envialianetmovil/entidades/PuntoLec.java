/*
 * Entity for rows of the PUNTO_LECT table. Its overrides give the Entidad superclass the column
 * values, column list, table name and a U_GUID-based where clause. Two static helpers query the
 * table through PDACliente's shared database adapter, opening it before the query and closing it
 * afterwards. Both filter on active, not admin-only, mobility points: isExistePuntoLect checks
 * whether a code exists, and getPuntosLectura lists code and description, optionally filtered by
 * type.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.util.ArrayList;

public class PuntoLec extends Entidad {

    
    /**
     * The constants below are both the SQL column names in the static queries and the
     * ContentValues keys.
     */
    public static final String TABLE = "PUNTO_LECT";
    public final static String V_COD = "V_COD";
    public final static String V_DES = "V_DES";
    public final static String B_ACTIVO = "B_ACTIVO";
    public final static String B_TRACKING = "B_TRACKING";
    public final static String B_SOLO_ADMIN = "B_SOLO_ADMIN";
    public final static String B_MOVILIDAD = "B_MOVILIDAD";
    public final static String V_TIPO = "V_TIPO";

    private String vCod;
    private String vDes;
    private boolean bActivo;
    private boolean bTracking;
    private boolean bSoloAdmin;
    private boolean bMovilidad;
    private String vTipo;

    public String getvCod() {
        return vCod;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public String getvDes() {
        return vDes;
    }

    public void setvDes(String vDes) {
        this.vDes = vDes;
    }

    public boolean isbActivo() {
        return bActivo;
    }

    public void setbActivo(boolean bActivo) {
        this.bActivo = bActivo;
    }

    public boolean isbTracking() {
        return bTracking;
    }

    public void setbTracking(boolean bTracking) {
        this.bTracking = bTracking;
    }

    public boolean isbSoloAdmin() {
        return bSoloAdmin;
    }

    public void setbSoloAdmin(boolean bSoloAdmin) {
        this.bSoloAdmin = bSoloAdmin;
    }

    public boolean isbMovilidad() {
        return bMovilidad;
    }

    public void setbMovilidad(boolean bMovilidad) {
        this.bMovilidad = bMovilidad;
    }

    public String getvTipo() {
        return vTipo;
    }

    public void setvTipo(String vTipo) {
        this.vTipo = vTipo;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // The booleans go into ContentValues as Boolean values, and uGuid comes from the Entidad
        // superclass.
        ContentValues values = new ContentValues();
        values.put(V_COD , this.getvCod());
        values.put(V_DES , this.getvDes());
        values.put(B_ACTIVO, this.isbActivo());
        values.put(B_TRACKING, this.isbTracking());
        values.put(B_SOLO_ADMIN, this.isbSoloAdmin());
        values.put(B_MOVILIDAD, this.isbMovilidad());
        values.put(V_TIPO, this.getvTipo());
        values.put(U_GUID , this.getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Lists the same eight columns that getAbstractValues fills.
        return new String[]{ V_COD,  V_DES, B_ACTIVO, B_TRACKING, B_SOLO_ADMIN, B_MOVILIDAD, V_TIPO, U_GUID };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // The guid is placed inside the LIKE pattern as is, so a % or _ in it would act as a
        // wildcard. In SQLite, LIKE also ignores case for ASCII letters.
        return U_GUID + " like '" + this.getuGuid() + "'";
    }

    /**
     * Returns true when at least one active, non-admin-only, mobility row has a V_COD matching
     * punto. It returns false when nothing matches, when the cursor is null, or when any exception
     * is thrown and logged. Because LIKE ignores ASCII case in SQLite, punto "a1" matches a stored
     * "A1".
     */
    public static boolean isExistePuntoLect( Context context, String punto ) {
        Cursor puntoLecturaCursor = null;
        boolean bExiste = false;
        try {
            PDACliente.getInstanceDBAdapter( context ).open(false);
            // sqlEscapeString quotes the value and doubles any quotes inside it. A % or _ in punto
            // still acts as a LIKE wildcard.
            puntoLecturaCursor = PDACliente.getInstanceDBAdapter( context ).query( "Select " + PuntoLec.V_COD + " from " + PuntoLec.TABLE + " where " + PuntoLec.B_ACTIVO + " = 1 and " + PuntoLec.B_SOLO_ADMIN + " = 0 and " + PuntoLec.B_MOVILIDAD + " = 1 " + " and " +
                    PuntoLec.V_COD + " like " + DatabaseUtils.sqlEscapeString( punto ) + " " );

            if( puntoLecturaCursor != null ){
                if( puntoLecturaCursor.getCount() > 0 ){
                    bExiste = true;
                }
                puntoLecturaCursor.close();
            }
        } catch( Exception ex ) {
            DinaLog.logError( "No se ha podido obtener la descripcion del punto de lectura.", ex );
        } finally {
            try {
                // Runs in finally, so the adapter is closed on both success and failure. A failure
                // while closing is logged and swallowed, so the method still returns its result.
                PDACliente.getInstanceDBAdapter( context ).close();
            } catch (Exception ex) {
                DinaLog.logError("", ex);
            }
        }
        return bExiste;
    }

    /**
     * vTipo must not be null because equals is called on it. An empty string drops the type
     * filter. Each returned item has only vCod and vDes set, ordered by V_COD ascending, and an
     * empty list means no rows matched. Unlike isExistePuntoLect, exceptions from open or query
     * reach the caller.
     */
    public static ArrayList<PuntoLec> getPuntosLectura( Context context, String vTipo ){
        ArrayList<PuntoLec> listaPuntos = new ArrayList<PuntoLec>();
        Cursor puntosLectCursor = null;
        String where = "";
        // For vTipo "X" the clause ends with V_TIPO = 'X'. For "" only the three flag conditions
        // remain.
        if( !vTipo.equals( "" ) )
            where = " where " + PuntoLec.B_ACTIVO + " = 1 and " + PuntoLec.B_SOLO_ADMIN + " = 0 and " + PuntoLec.B_MOVILIDAD + " = 1 " + " and " +
                    PuntoLec.V_TIPO + " = " + DatabaseUtils.sqlEscapeString( vTipo ) + " ";
        else
            where = " where " + PuntoLec.B_ACTIVO + " = 1 and " + PuntoLec.B_SOLO_ADMIN + " = 0 and " + PuntoLec.B_MOVILIDAD + " = 1 ";
        PDACliente.getInstanceDBAdapter( context ).open( false );
        puntosLectCursor = PDACliente.getInstanceDBAdapter( context ).query( "Select " + PuntoLec.V_COD + ", "+ PuntoLec.V_DES  + " from " + PuntoLec.TABLE + where + " order by "
                + PuntoLec.V_COD + " asc " );
        if( puntosLectCursor != null ){
            if( puntosLectCursor.getCount() > 0 ){
                // Positions on the first row, then the loop reads rows until the cursor moves past
                // the last one.
                puntosLectCursor.moveToFirst();
                while ( !puntosLectCursor.isAfterLast()) {
                    PuntoLec puntoLectura = new PuntoLec();
                    // Looks columns up by name, and the SELECT returns only V_COD and V_DES.
                    puntoLectura.setvCod( puntosLectCursor.getString( puntosLectCursor.getColumnIndex( PuntoLec.V_COD ) ) );
                    puntoLectura.setvDes( puntosLectCursor.getString( puntosLectCursor.getColumnIndex( PuntoLec.V_DES ) ) );
                    listaPuntos.add( puntoLectura );
                    puntosLectCursor.moveToNext();
                }
            }
            puntosLectCursor.close();
        }
        // Closes the shared adapter after the cursor has been closed.
        PDACliente.getInstanceDBAdapter( context ).close();
        return listaPuntos;
    }

}
