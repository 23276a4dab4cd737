package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.HojasTrabajoAdapter;
import com.sybero.envialianetmovil.dragndroplist.DragSortListView;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.layouts.Rejilla;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parte común de los informes de repartos realizados y con incidencias: la rejilla del informe con su
 * menú contextual, la lista de hojas de trabajo para acotarlo, la leyenda de colores que la rejilla
 * marca al crear cada fila y la recarga al volver del detalle. Cada informe da su título, layout,
 * rejilla y código de vuelta.
 */
public abstract class InformeRepartosActivity<T extends Rejilla> extends DinaActivity {

    /**
     * Assigned in onCreate from idRejilla. The subclasses' onContextItemSelected and
     * getListHojasTrabajo use it, so it is null before onCreate.
     */
    protected T rejilla;
    private DragSortListView mListViewHojasTrabajo;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    // Leyendas que necesitan las filas mostradas; la rejilla las marca al crear cada fila
    private boolean boVerLeyPuntConv, boVerLeyPrio, boVerLeyDirMod, boVerLeyHoraConc;

    // Lo que distingue a cada informe
    private final String strInforme;
    /**
     * onActivityResult reloads only when the returned request code equals iRequestCode.
     */
    private final int idTitulo, idLayout, idRejilla, iRequestCode;

    /**
     * @param strInforme   qué informe es, para el log ("realizados", "con incidencias")
     * @param iRequestCode código con el que la rejilla abre el detalle de una fila
     */
    protected InformeRepartosActivity(String strInforme, int idTitulo, int idLayout, int idRejilla, int iRequestCode) {
        this.strInforme = strInforme;
        this.idTitulo = idTitulo;
        this.idLayout = idLayout;
        this.idRejilla = idRejilla;
        this.iRequestCode = iRequestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de informe de repartos " + strInforme + "...");

        setTitle(idTitulo);
        setContentView(idLayout);

        rejilla = findViewById(idRejilla);
        rejilla.setTituloVentana(getTitle().toString());
        registerForContextMenu(rejilla);
        findViewById(R.id.bt_informe_opciones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // Opening the menu from code still goes through onCreateContextMenu, with rejilla
                // as the view.
                openContextMenu(rejilla);
            }
        });

        // Must run before rejilla.ver(). actualizaHojasTrabajo sets the adapter on
        // mListViewHojasTrabajo, which is null until this call.
        cargaHojasTrabajo();

        // La primera carga recoge las hojas de trabajo de las filas y las pasa a actualizaHojasTrabajo
        rejilla.ver();

        // Created once here. It is registered in onResume and unregistered in onPause, so only an
        // activity in the foreground shows push notifications.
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

        // An activity opened from a notification carries the action "REP". Both null checks come
        // first so equals() never runs on a null action.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de informe de repartos " + strInforme + ".");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LocalBroadcastManager.getInstance returns the same process-wide manager whichever
        // context it gets. The receiver registered here is therefore the one onPause removes.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        // Runs on every return to the foreground, not only on first creation.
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
        // When the activity is reused, a new notification intent arrives here instead of onCreate,
        // and getIntent() still returns the old one.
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
        // Other request codes are ignored. resultCode is not checked, so the reload also happens
        // when the detail is cancelled.
        if (requestCode == iRequestCode) {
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

    /**
     * Lista plegable de hojas de trabajo; se rellena cuando la rejilla llama a actualizaHojasTrabajo.
     */
    private void cargaHojasTrabajo() {
        mListViewHojasTrabajo = findViewById(R.id.list_hojas_trabajo);
        mListViewHojasTrabajo.setBoScrollView(true);

        Typeface tfGotham = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        final TextView tv = findViewById(R.id.tv_hojas_trabajo);
        tv.setTypeface(tfGotham);
        // Placeholder text until actualizaHojasTrabajo replaces it with the count.
        tv.setText(R.string.sin_hojas_trabajo);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the list. The arrow shows expand_more while the list is hidden and
                // expand_less while it is shown.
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

    /**
     * Called by the rejilla after loading its rows; listHojasTrabajo must not be null. The count
     * is passed as a String, so R.string.hojas_trabajo needs a %s placeholder; a %d would throw
     * IllegalFormatConversionException. Each call builds a new adapter.
     */
    public void actualizaHojasTrabajo(ArrayList<HojasTrabajo> listHojasTrabajo) {
        ((TextView) findViewById(R.id.tv_hojas_trabajo)).setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.hojas_trabajo), String.valueOf(listHojasTrabajo.size())));
        mListViewHojasTrabajo.setAdapter(new HojasTrabajoAdapter(this, listHojasTrabajo));
    }

    /**
     * Marca o desmarca la hoja de trabajo de la posición indicada y vuelve a cargar la rejilla.
     */
    public void checkedHojaTrabajo(boolean isChecked, int position) {
        // position indexes the rejilla's list, the same list the adapter was built from. The
        // reload then applies the new selection with the current filter and order.
        getListHojasTrabajo().get(position).setChecked(isChecked);
        recargar();
    }

    /**
     * Hojas de trabajo que la rejilla ha recogido de sus filas.
     */
    protected abstract ArrayList<HojasTrabajo> getListHojasTrabajo();

    /**
     * Quita las filas y vuelve a cargarlas, manteniendo el filtro y el orden en uso.
     */
    private void recargar() {
        // Rows are removed before cargarDatos loads them again.
        rejilla.removeViews();
        rejilla.cargarDatos();
    }

    /**
     * Muestra solo las leyendas de los colores usados por las filas cargadas.
     */
    public void cargaLeyenda() {
        // Reads the flags as the rejilla last set them; this method never resets them.
        findViewById(R.id.tv_ley_punto_conv).setVisibility(boVerLeyPuntConv ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ley_prioritario).setVisibility(boVerLeyPrio ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ley_dir_mod).setVisibility(boVerLeyDirMod ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ley_hora_conc).setVisibility(boVerLeyHoraConc ? View.VISIBLE : View.GONE);
        // The legend container is hidden when no flag is set, so an empty legend takes no space.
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
