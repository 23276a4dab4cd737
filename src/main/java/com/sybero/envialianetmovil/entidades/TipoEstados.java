/*
 * Maps TIPO_ESTADOS rows, each a code and a description identified by U_GUID, through the Entidad
 * hooks. Those hooks give the three column values, the same three names as a field list, a where
 * clause on U_GUID and the table name. getDescripcion works apart from any instance: it opens the
 * shared database adapter, reads the description for a code, and tries to close the adapter in
 * finally.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

public class TipoEstados extends Entidad{

    /**
     * Table and column names shared by the hooks and used again by getDescripcion when reading the
     * V_DES column.
     */
    public static final String TABLE = "TIPO_ESTADOS";
    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";

    private String vCod,vDes;

    public TipoEstados(){

    }

    /**
     * @return the vCod
     */
    public String getvCod() {
        return vCod;
    }
    /**
     * @param vCod the vCod to set
     */
    public void setvCod(String vCod) {
        this.vCod = vCod;
    }
    /**
     * @return the vDes
     */
    public String getvDes() {
        return vDes;
    }
    /**
     * @param vDes the vDes to set
     */
    public void setvDes(String vDes) {
        this.vDes = vDes;
    }

    /**
     * Puts the code, the description and the inherited GUID under their column names; it holds the
     * same three names that getAbstractFields lists.
     */
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(TipoEstados.V_COD, this.getvCod());
        values.put(TipoEstados.V_DES, this.getvDes());
        values.put(U_GUID, this.getuGuid());
        return values;
    }

    protected String[] getAbstractFields() {
        return new String [] {
            TipoEstados.V_COD,TipoEstados.V_DES,U_GUID
        };
    }

    /**
     * Compares U_GUID with LIKE and no added wildcards, so it matches an equal GUID, ignoring
     * ASCII case in SQLite. A % or _ in the GUID acts as a wildcard, and a null GUID becomes the
     * text null.
     */
    protected String getAbstractWhere() {
        return U_GUID + " like '" + this.getuGuid() + "'";
    }
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Returns V_DES of the first row whose V_COD matches, or an empty string when nothing matches
     * or any step throws; the exception is logged, not rethrown. LIKE makes % and _ in vCod
     * wildcards, and String.valueOf turns a null code into the text null.
     */
    public static String getDescripcion(String vCod, Context context)
    {
        String descripcion="";
        try
        {
            // The adapter is opened before querying and closed in finally, whether the lookup
            // succeeds or fails.
            PDACliente.getInstanceDBAdapter(context).open(false);
            // Single quotes are doubled so the code cannot break out of the SQL literal
            Cursor c = PDACliente.getInstanceDBAdapter(context).query("Select V_DES from TIPO_ESTADOS where V_COD like '"+String.valueOf(vCod).replace("'", "''")+"'");
            // A new cursor sits before its first row, so moveToFirst is needed before reading;
            // only the first match is used when several rows match.
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                descripcion = c.getString(c.getColumnIndex(TipoEstados.V_DES));
            }else{
                descripcion="";
            }

        }catch (Exception e){
            DinaLog.logError("No se ha podido obtener la descripcion del tipo de estado.", e);
        }finally{
            // Closing has its own try, so a failure there is logged with an empty message instead
            // of escaping, and descripcion keeps the value set above.
            try
            {
                PDACliente.getInstanceDBAdapter(context).close();
            }catch (Exception e){
                DinaLog.logError("", e);
            }
        }
        return descripcion;
    }

}
