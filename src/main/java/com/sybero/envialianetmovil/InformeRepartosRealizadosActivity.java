package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.HojasTrabajoAdapter;
import com.sybero.envialianetmovil.dragndroplist.DragSortListView;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.layouts.RejillaInformeRepartosRealizados;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Informe de los envíos, recogidas y servicios urbanos realizados: la rejilla
 * RejillaInformeRepartosRealizados con su menú contextual (filtrar, ordenar, qué mostrar y
 * preferencias de filtrado), la lista de hojas de trabajo para acotarlo y la leyenda de colores.
 */
public class InformeRepartosRealizadosActivity extends DinaActivity {

    private RejillaInformeRepartosRealizados rejilla;
    private DragSortListView mListViewHojasTrabajo;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    // Leyendas que necesitan las filas mostradas; la rejilla las marca al crear cada fila
    private boolean boVerLeyPuntConv, boVerLeyPrio, boVerLeyDirMod, boVerLeyHoraConc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de informe de repartos realizados...");

        setTitle(R.string.informes_titulo_realizados);
        setContentView(R.layout.activity_informe_repartos_realizados);

        rejilla = findViewById(R.id.rejilla_informe_repartos_realizados);
        rejilla.setTituloVentana(getTitle().toString());
        registerForContextMenu(rejilla);
        findViewById(R.id.bt_informe_opciones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                openContextMenu(rejilla);
            }
        });

        cargaHojasTrabajo();

        // La primera carga recoge las hojas de trabajo de las filas y las pasa a actualizaHojasTrabajo
        rejilla.ver();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    new NotificacionesUtils(getDinaActivity()).muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(),
                            notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de informe de repartos realizados.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }

    /**
     * Al volver del detalle de un envío, recogida o servicio urbano se recargan los datos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constantes.RESULT_INFORMES_REALIZADOS) {
            recargar();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        rejilla.verSeleccionadoAntes();
        menu.setHeaderTitle(rejilla.getTituloMenu());
        getMenuInflater().inflate(R.menu.menu_informe_repartos, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        rejilla.onContextItemSelected(item);
        switch (item.getItemId()) {
            case R.id.cm_filtrar:
                rejilla.verCapaFiltros();
                return true;
            case R.id.cm_ordenar:
                rejilla.verCapaOrdenacion();
                return true;
            case R.id.cm_todos:
                muestra(true, true, true);
                rejilla.verTodos();
                rejilla.ver();
                return true;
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

    private void muestra(boolean boEnvios, boolean boRecogidas, boolean boUrbanos) {
        rejilla.setBoMostrarEnvios(boEnvios);
        rejilla.setBoMostrarRecogidas(boRecogidas);
        rejilla.setBoMostrarUrbanos(boUrbanos);
    }

    /**
     * Lista plegable de hojas de trabajo; se rellena cuando la rejilla llama a actualizaHojasTrabajo.
     */
    private void cargaHojasTrabajo() {
        mListViewHojasTrabajo = findViewById(R.id.list_hojas_trabajo);
        mListViewHojasTrabajo.setBoScrollView(true);

        Typeface tfGotham = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        final TextView tv = findViewById(R.id.tv_hojas_trabajo);
        tv.setTypeface(tfGotham);
        tv.setText(R.string.sin_hojas_trabajo);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListViewHojasTrabajo.getVisibility() == View.VISIBLE) {
                    mListViewHojasTrabajo.setVisibility(View.GONE);
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_more), null);
                } else {
                    mListViewHojasTrabajo.setVisibility(View.VISIBLE);
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_less), null);
                }
            }
        });
    }

    public void actualizaHojasTrabajo(ArrayList<HojasTrabajo> listHojasTrabajo) {
        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.hojas_trabajo), String.valueOf(listHojasTrabajo.size())));
        mListViewHojasTrabajo.setAdapter(new HojasTrabajoAdapter(this, listHojasTrabajo));
    }

    /**
     * Marca o desmarca la hoja de trabajo de la posición indicada y vuelve a cargar la rejilla.
     */
    public void checkedHojaTrabajo(boolean isChecked, int position) {
        rejilla.getListHojasTrabajo().get(position).setChecked(isChecked);
        recargar();
    }

    /**
     * Quita las filas y vuelve a cargarlas, manteniendo el filtro y el orden en uso.
     */
    private void recargar() {
        rejilla.removeViews();
        rejilla.cargarDatos();
    }

    /**
     * Muestra solo las leyendas de los colores usados por las filas cargadas.
     */
    public void cargaLeyenda() {
        findViewById(R.id.tv_ley_punto_conv).setVisibility(boVerLeyPuntConv ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ley_prioritario).setVisibility(boVerLeyPrio ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ley_dir_mod).setVisibility(boVerLeyDirMod ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ley_hora_conc).setVisibility(boVerLeyHoraConc ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_leyenda).setVisibility(boVerLeyPuntConv || boVerLeyPrio || boVerLeyDirMod || boVerLeyHoraConc ? View.VISIBLE : View.GONE);
    }

    public void setBoVerLeyPuntConv(boolean boVerLeyPuntConv) {
        this.boVerLeyPuntConv = boVerLeyPuntConv;
    }

    public void setBoVerLeyPrio(boolean boVerLeyPrio) {
        this.boVerLeyPrio = boVerLeyPrio;
    }

    public void setBoVerLeyDirMod(boolean boVerLeyDirMod) {
        this.boVerLeyDirMod = boVerLeyDirMod;
    }

    public void setBoVerLeyHoraConc(boolean boVerLeyHoraConc) {
        this.boVerLeyHoraConc = boVerLeyHoraConc;
    }
}
