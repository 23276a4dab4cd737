/*
 * Keeps two process-wide, lazily created instances: a DBAdapter for the database named by
 * Configuracion, and a Sincronizacion built on that same adapter. finish() clears both so the next
 * getter call creates new ones.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.content.Context;

import com.sybero.envialianetmovil.adapters.DBAdapter;
import com.sybero.envialianetmovil.entidades.ResumenTrazas;
import com.sybero.envialianetmovil.sincronizacion.Sincronizacion;
import com.sybero.envialianetmovil.utils.Configuracion;

public class PDACliente
{
    private static Sincronizacion sincronizacion = null;
    private static DBAdapter dbAdapter = null;

    /**
     * The context and activity are used only when the instance is created; later calls return the
     * existing one and ignore the arguments.
     */
    public static Sincronizacion getInstanceSincronizacion(Context context, Activity activity)
    {
        if(sincronizacion == null)
        {
            sincronizacion = new Sincronizacion(context, getInstanceDBAdapter(context), activity);
        }

        return sincronizacion;
    }

    /**
     * Returns null until one of the Sincronizacion getters has run, or after finish().
     */
    public static ResumenTrazas getResumenTrazas()
    {
        if(sincronizacion != null)
        {
            return sincronizacion.getResumenTrazas();
        }
        else
        {
            return null;
        }
    }

    public static DBAdapter getInstanceDBAdapter(Context context)
    {
        if(dbAdapter == null)
        {
            Configuracion configuracion = new Configuracion(context);
            dbAdapter = new DBAdapter(context, configuracion.getNombreBd());
        }

        return dbAdapter;
    }


    /**
     * Returns the same shared adapter as getInstanceDBAdapter; no separate instance is kept.
     */
    public static DBAdapter getInstanceDBAdapterPosicionesGPS(Context context)
    {

        if(dbAdapter == null)
        {
            Configuracion configuracion = new Configuracion(context);
            dbAdapter = new DBAdapter(context, configuracion.getNombreBd());
        }

        return dbAdapter;
    }


    /**
     * Shares its field with getInstanceSincronizacion, so whichever getter runs first creates the
     * instance both return.
     */
    public static Sincronizacion getInstanceSincronizacionAutomatica(Context context, Activity activity)
    {
        if(sincronizacion == null)
        {
            sincronizacion = new Sincronizacion(context, getInstanceDBAdapter(context), activity);
        }

        return sincronizacion;
    }


    public static void finish()
    {
        sincronizacion = null;
        dbAdapter = null;
    }
}
