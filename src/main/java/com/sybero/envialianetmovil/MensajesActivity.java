/*
 * Shows the driver's message grid and opens EnviarMensajesActivity to write a message, either
 * blank or pre-filled with a predefined text. The grid reloads with rejilla.ver() after a
 * RESULT_OK return from that screen, or when an "actualizar_mensajes" broadcast carries
 * refresh=true. Two receivers live from onResume to onPause: a global one for the refresh
 * broadcast and a local one that shows push notifications in-app. Predefined texts are read again
 * from MSG_PRED each time their button is pressed.
 */
package com.sybero.envialianetmovil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.MsgPred;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.layouts.RejillaMensajes;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;

/**
 * Chat del repartidor con la central: la rejilla RejillaMensajes (al mostrarse marca como leídos los
 * mensajes recibidos), ordenarla desde su menú contextual, y escribir un mensaje nuevo, libre o
 * a partir de uno predefinido (MSG_PRED), en EnviarMensajesActivity. Mientras está en primer plano, las
 * notificaciones de mensaje nuevo le llegan con el broadcast "actualizar_mensajes" y la lista se recarga.
 */
public class MensajesActivity extends DinaActivity {

    /**
     * The grid is also the view the context menu is registered on, and it handles that menu's
     * items.
     */
    private RejillaMensajes rejilla;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * System receiver for "actualizar_mensajes", as opposed to the local push receiver above it.
     */
    private BroadcastReceiver actualizarMensajesReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de mensajes...");

        setTitle(R.string.informes_titulo_mensajes);
        setContentView(R.layout.activity_mensajes);

        rejilla = findViewById(R.id.rejilla_mensajes);
        rejilla.setTituloVentana(getTitle().toString());
        // Registering the grid lets both a long press and openContextMenu show the sort menu.
        registerForContextMenu(rejilla);

        findViewById(R.id.bt_mensajes_opciones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // The options button opens the same context menu as a long press on the grid.
                openContextMenu(rejilla);
            }
        });
        findViewById(R.id.bt_mensajes_nuevo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                nuevoMensaje(null);
            }
        });
        findViewById(R.id.bt_mensajes_predefinidos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                eligeMensajePredefinido();
            }
        });

        // Mensaje nuevo recibido mientras la pantalla está en primer plano (Notificaciones, servicios push)
        actualizarMensajesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
                // Only broadcasts with refresh=true reload the grid; without the extra it defaults
                // to false and nothing happens.
                if (intent.getBooleanExtra("refresh", false)) {
                    rejilla.ver();
                }
            }
        };

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                // The push extras are copied into a Notificacion and shown over this screen.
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

        // Action "REP" means the screen was opened from a notification, which is then processed.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }

        DinaLog.logInfo("Hecho, abierta la actividad de mensajes.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcast del sistema (Context.sendBroadcast), no local
        registerReceiver(actualizarMensajesReceiver, new IntentFilter("actualizar_mensajes"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause() {
        // Must stay paired with the register calls in onResume, because unregisterReceiver throws
        // for a receiver that is not registered.
        unregisterReceiver(actualizarMensajesReceiver);
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            // Handles a notification Intent delivered to an instance that is already running.
            new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }

    /**
     * Abre la pantalla de escribir mensaje, con el texto indicado ya escrito si no es null.
     */
    private void nuevoMensaje(String texto) {
        Intent intent = new Intent(this, EnviarMensajesActivity.class);
        // With null the extra is left out, so the editor opens empty.
        if (texto != null) {
            intent.putExtra("texto", texto);
        }
        // onActivityResult recognises the return by this request code.
        startActivityForResult(intent, Constantes.RESULT_MENSAJES);
    }

    /**
     * Lista de los mensajes predefinidos; el elegido se abre para enviarlo.
     */
    private void eligeMensajePredefinido() {
        final ArrayList<String> mensajes = new ArrayList<>();
        // Reads only the description column, ordered by code, so the dialog lists texts in code
        // order.
        Cursor c = PDACliente.getInstanceDBAdapter(this).open(false).query("Select " + MsgPred.V_DES + " from " + MsgPred.TABLE + " order by " + MsgPred.V_COD);
        // A null cursor leaves the list empty, and the dialog then opens with no items.
        if (c != null) {
            while (c.moveToNext()) {
                mensajes.add(c.getString(0));
            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(this).close();

        new AlertDialog.Builder(this)
                .setTitle(R.string.informes_mensajes_predefinidos)
                .setItems(mensajes.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped item, and it matches the order of
                        // mensajes because the array was built from it.
                        nuevoMensaje(mensajes.get(which));
                    }
                })
                .show();
    }

    /**
     * Un mensaje escrito queda pendiente de enviar en SINC_MENSAJES y se muestra en la lista.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constantes.RESULT_MENSAJES && resultCode == RESULT_OK) {
            // Only a RESULT_OK return reloads the grid, so a cancelled editor leaves the list as
            // it was.
            rejilla.ver();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The grid's selection state is updated before its menu title is read.
        rejilla.verSeleccionadoAntes();
        menu.setHeaderTitle(rejilla.getTituloMenu());
        getMenuInflater().inflate(R.menu.menu_mensajes, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The grid handles every item first; only the sort item is consumed here, and the others
        // go on to the superclass.
        rejilla.onContextItemSelected(item);
        if (item.getItemId() == R.id.cm_ordenar) {
            rejilla.verCapaOrdenacion();
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
