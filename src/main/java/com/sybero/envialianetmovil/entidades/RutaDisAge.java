/*
 * Maps a row of RUTAS_DIS_AGE, an agency's distribution route, to an entity that the Entidad base
 * persists through the table, value, field and where hooks. The static lookup getRutaDisAgencia
 * picks the route for an agency, postal code and service type. It joins this table with the
 * postal-code ranges in RutaDisAgeCp, which are required, and the service types in
 * RutaDisAgeTipoServ, which are optional. It opens the shared PDACliente database adapter before
 * querying and closes it in a finally block.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;

public class RutaDisAge extends Entidad {
    public static final String TABLE = "RUTAS_DIS_AGE";

    public static final String V_COD_AGE = "V_COD_AGE";
    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";
    public static final String V_DES_2 = "V_DES_2";
    public static final String V_COD_GRUPO_RUTA_DIS = "V_COD_GRUPO_RUTA_DIS";
    public static final String V_DES_GRUPO_RUTA_DIS = "V_DES_GRUPO_RUTA_DIS";
    public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";
    public static final String B_ZONA_UBIC_ALM = "B_ZONA_UBIC_ALM";

    private String vCodAge;
    private String vCod;
    private String vDes;
    private String VDes2;
    private String vCodGrupoRutaDis;
    private String vDesGrupoRutaDis;
    private String vCodPunLec;
    /**
     * Persisted under B_ZONA_UBIC_ALM. The route lookup only accepts rows where this column equals
     * 0, so routes flagged true are never returned by it.
     */
    private boolean bZonaUbicAlm;

    public String getvCodAge() {
        return vCodAge;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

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

    public String getVDes2() {
        return VDes2;
    }

    public void setVDes2(String VDes2) {
        this.VDes2 = VDes2;
    }

    public String getvCodGrupoRutaDis() {
        return vCodGrupoRutaDis;
    }

    public void setvCodGrupoRutaDis(String vCodGrupoRutaDis) {
        this.vCodGrupoRutaDis = vCodGrupoRutaDis;
    }

    public String getvDesGrupoRutaDis() {
        return vDesGrupoRutaDis;
    }

    public void setvDesGrupoRutaDis(String vDesGrupoRutaDis) {
        this.vDesGrupoRutaDis = vDesGrupoRutaDis;
    }

    public String getvCodPunLec() {
        return vCodPunLec;
    }

    public void setvCodPunLec(String vCodPunLec) {
        this.vCodPunLec = vCodPunLec;
    }

    public boolean isbZonaUbicAlm() {
        return bZonaUbicAlm;
    }

    public void setbZonaUbicAlm(boolean bZonaUbicAlm) {
        this.bZonaUbicAlm = bZonaUbicAlm;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD_AGE, this.getvCodAge());
        values.put(V_COD, this.getvCod());
        values.put(V_DES, this.getvDes());
        values.put(V_DES_2, this.getVDes2());
        values.put(V_COD_GRUPO_RUTA_DIS, this.getvCodGrupoRutaDis());
        values.put(V_DES_GRUPO_RUTA_DIS, this.getvDesGrupoRutaDis());
        values.put(V_COD_PUN_LEC, this.getvCodPunLec());
        // The boolean is passed to ContentValues as a Boolean. The lookup's "= 0" filter expects a
        // false value stored here to compare equal to 0.
        values.put(B_ZONA_UBIC_ALM, this.isbZonaUbicAlm());
        values.put(U_GUID, this.getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Lists the same columns, in the same order, as the keys put in getAbstractValues.
        return new String[]{V_COD_AGE, V_COD, V_DES, V_DES_2, V_COD_GRUPO_RUTA_DIS, V_DES_GRUPO_RUTA_DIS,
                V_COD_PUN_LEC, B_ZONA_UBIC_ALM, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Rows are identified by U_GUID alone. When the GUID contains no wildcard characters, like
        // behaves as an equality match.
        return U_GUID + " like '" + this.getuGuid() + "'";
    }


    /**
     * Returns the best matching route, or null when no row matches or the query fails. Exceptions
     * are logged, not thrown. Only six columns are read back, so vCodAge, bZonaUbicAlm and uGuid
     * keep their default values on the returned object.
     */
    public static RutaDisAge getRutaDisAgencia(Context context, String codAgencia, String codCp, String codTipoServ)
    {
        RutaDisAge rda = null;

        try {
            // Opens the adapter before the query. The finally block below closes it on every path,
            // even when this open call itself fails.
            PDACliente.getInstanceDBAdapter(context).open(false);

            // The inner join keeps only routes that have a postal-code range containing codCp. The
            // range check compares text, so '28001' falls between '28000' and '28999'. With the
            // left join, a route that has no service-type row, or an empty one, matches any
            // codTipoServ, while a route with other types only is excluded. Ordering the service
            // type descending puts a specific match before empty or NULL ones, and limit 1 keeps
            // that row. For example, if route A has type X and route B has none, asking for X
            // returns A.
            String sql = "select RD."+V_COD+", RD."+V_DES+", RD."+V_DES_2+", RD."+V_COD_GRUPO_RUTA_DIS+
                    ", RD."+V_DES_GRUPO_RUTA_DIS+", RD."+V_COD_PUN_LEC+" from "+RutaDisAge.TABLE+ " RD"
                    + " left join " + RutaDisAgeTipoServ.TABLE + " RDTS"
                    + "   on RDTS." + RutaDisAgeTipoServ.V_COD_RUT_DIS + " = RD." + V_COD
                    + " inner join " + RutaDisAgeCp.TABLE + " RDCP"
                    + "   on RDCP." + RutaDisAgeCp.V_COD_RUT_DIS + " = RD." + V_COD
                    + " where RD." + V_COD_AGE + " = " + DatabaseUtils.sqlEscapeString(codAgencia) + " and (RDCP."+RutaDisAgeCp.V_CP_INI+" <= "+DatabaseUtils.sqlEscapeString(codCp)
                    + " and RDCP."+RutaDisAgeCp.V_CP_FIN+" >= "+DatabaseUtils.sqlEscapeString(codCp)+")"
                    + "and (ifNull(RDTS." + RutaDisAgeTipoServ.V_COD_TIPO_SERV + ",'') = " + DatabaseUtils.sqlEscapeString(codTipoServ) + " "
                    + "or ifNull(RDTS." + RutaDisAgeTipoServ.V_COD_TIPO_SERV + ",'') = '') "
                    + "and RD." + RutaDisAge.B_ZONA_UBIC_ALM + " = 0 order by RDTS." + RutaDisAgeTipoServ.V_COD_TIPO_SERV + " desc limit 1";

            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
            if(cursor != null){
                // The query returns at most one row, so only the first row is read.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rda = new RutaDisAge();
                    rda.setvCod(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD)), ""));
                    rda.setvDes(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES)),""));
                    rda.setVDes2(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_2)),""));
                    rda.setvCodGrupoRutaDis(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_GRUPO_RUTA_DIS)),""));
                    rda.setvDesGrupoRutaDis(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_DES_GRUPO_RUTA_DIS)),""));
                    rda.setvCodPunLec(Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD_PUN_LEC)),""));
                }
                cursor.close();
            }

        } catch (Exception ex) {
            // Errors are logged, and the method then returns whatever rda holds, which is null if
            // no row was read.
            DinaLog.logError("No se ha podido obtener la ruta de distribución", ex);
        } finally {
            try {
                // The close step has its own try, so a failure there is logged and never replaces
                // the return value.
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                DinaLog.logError("", e);
            }
        }

        return rda;
    }
}
