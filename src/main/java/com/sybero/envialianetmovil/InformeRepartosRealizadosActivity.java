/*
 * Supplies the realizados report's log name, title, layout, grid id and request code to
 * InformeRepartosActivity, and answers the grid's context menu itself: each known item becomes a
 * call on the grid, and any other item goes to the base activity.
 */
package com.sybero.envialianetmovil;

import android.view.MenuItem;

import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.layouts.RejillaInformeRepartosRealizados;
import com.sybero.envialianetmovil.utils.Constantes;

import java.util.ArrayList;

/**
 * Informe de los envíos, recogidas y servicios urbanos realizados: la rejilla
 * RejillaInformeRepartosRealizados con su menú contextual (filtrar, ordenar, qué mostrar y
 * preferencias de filtrado), la lista de hojas de trabajo para acotarlo y la leyenda de colores
 * (comunes en InformeRepartosActivity).
 */
public class InformeRepartosRealizadosActivity extends InformeRepartosActivity<RejillaInformeRepartosRealizados> {

    public InformeRepartosRealizadosActivity() {
        super("realizados", R.string.informes_titulo_realizados, R.layout.activity_informe_repartos_realizados,
                R.id.rejilla_informe_repartos_realizados, Constantes.RESULT_INFORMES_REALIZADOS);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The grid sees every selected item first; its return value is ignored here, and the
        // switch below decides what counts as handled.
        rejilla.onContextItemSelected(item);
        switch (item.getItemId()) {
            case R.id.cm_filtrar:
                rejilla.verCapaFiltros();
                return true;
            case R.id.cm_ordenar:
                rejilla.verCapaOrdenacion();
                return true;
            // Shows all three kinds: the flags are set first, then verTodos runs, then ver redraws
            // with them.
            case R.id.cm_todos:
                muestra(true, true, true);
                rejilla.verTodos();
                rejilla.ver();
                return true;
            // Only envíos: recogidas and urbanos are switched off; no menu item here shows urbanos
            // alone.
            case R.id.cm_solo_envios:
                muestra(true, false, false);
                rejilla.ver();
                return true;
            case R.id.cm_solo_recogidas:
                muestra(false, true, false);
                rejilla.ver();
                return true;
            case R.id.cm_guardar_pref_filtrado:
                rejilla.guardarPrefFiltrado();
                return true;
            case R.id.cm_borrar_pref_filtrado:
                rejilla.borrarPrefFiltrado();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Only sets the three visibility flags on the grid; callers run ver afterwards to redraw with
     * them.
     */
    private void muestra(boolean boEnvios, boolean boRecogidas, boolean boUrbanos) {
        rejilla.setBoMostrarEnvios(boEnvios);
        rejilla.setBoMostrarRecogidas(boRecogidas);
        rejilla.setBoMostrarUrbanos(boUrbanos);
    }

    @Override
    protected ArrayList<HojasTrabajo> getListHojasTrabajo() {
        return rejilla.getListHojasTrabajo();
    }
}
