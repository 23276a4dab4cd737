package com.sybero.envialianetmovil;

import android.view.MenuItem;

import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.layouts.RejillaInformeRepartosIncidencias;
import com.sybero.envialianetmovil.utils.Constantes;

import java.util.ArrayList;

/**
 * Informe de los envíos, recogidas y servicios urbanos con incidencia: la rejilla
 * RejillaInformeRepartosIncidencias, que atiende ella misma su menú contextual (filtrar, ordenar, qué
 * mostrar y preferencias de filtrado), la lista de hojas de trabajo para acotarlo y la leyenda de
 * colores (comunes en InformeRepartosActivity).
 */
public class InformeRepartosIncidenciasActivity extends InformeRepartosActivity<RejillaInformeRepartosIncidencias> {

    public InformeRepartosIncidenciasActivity() {
        // The request code passed here is the one onActivityResult compares before reloading.
        super("con incidencias", R.string.informes_titulo_incidencias, R.layout.activity_informe_repartos_incidencias,
                R.id.rejilla_informe_repartos_incidencias, Constantes.RESULT_INFORMES_INCIDENCIAS);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The rejilla handles its own items. When it returns false, the item goes to the default
        // handling.
        return rejilla.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    protected ArrayList<HojasTrabajo> getListHojasTrabajo() {
        return rejilla.getListHojasTrabajo();
    }
}
