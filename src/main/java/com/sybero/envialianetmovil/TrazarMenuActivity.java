/*
 * Builds the traceability menu and wires each option row to open the traceability screen with a
 * trace type, or the warehouse-control screen. Arrivals and departures first read their
 * reading-point code from the saved configuration. They continue only when PuntoLec confirms that
 * code exists, and otherwise show an error message. Customer and distribution pass an empty code.
 * Each handler writes the code to the shared strPuntoLect field before calling abrirTrazabilidad,
 * which copies it into the intent, so that write must come first. Departures and warehouse control
 * are shown only for a user login, and warehouse control also needs a distribution access flag
 * other than "S".
 */
package com.sybero.envialianetmovil;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;

public class TrazarMenuActivity extends DinaActivity {

    /**
     * Read in onCreate and again inside the click handlers, so the arrival and departure points
     * are looked up when tapped, not when the screen is created.
     */
    private Configuracion cfg;
    /**
     * Reading-point code passed to the next screen under "puntoLect"; each click handler sets it
     * just before abrirTrazabilidad reads it.
     */
    private String strPuntoLect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de menu trazabilidad...");
        setContentView(R.layout.activity_traza_menu);

        // Created before any listener or visibility check below, since all of them read from it.
        cfg = new Configuracion(getBaseContext());

        // Loaded once here and applied to every menu label below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
        ((TextView) findViewById(R.id.tv_menu_trazar_llegadas)).setTypeface(tf);
        findViewById(R.id.ll_menu_trazar_llegadas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strPuntoLect = cfg.getPuntoLecLlegada();
                // A code that is absent from the known reading points blocks the trace screen and
                // shows the arrival error message instead.
                if (PuntoLec.isExistePuntoLect(getBaseContext(), strPuntoLect)) {
                    abrirTrazabilidad(Constantes.TIPO_TRAZA.LLEGADAS);
                } else {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No encontrado el punto de lectura de llegada");
                }
            }
        });

        ((TextView) findViewById(R.id.tv_menu_trazar_clientes)).setTypeface(tf);
        findViewById(R.id.ll_menu_trazar_clientes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so that a code left by an earlier arrivals or departures tap is not sent
                // with the customer trace.
                strPuntoLect = "";
                abrirTrazabilidad(Constantes.TIPO_TRAZA.CLIENTE);
            }
        });

        ((TextView) findViewById(R.id.tv_menu_trazar_distribucion)).setTypeface(tf);
        findViewById(R.id.ll_menu_trazar_distribucion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared for the same reason as the customer option.
                strPuntoLect = "";
                abrirTrazabilidad(Constantes.TIPO_TRAZA.DISTRIBUCION);
            }
        });

        // Salidas solo con login de usuario
        if (cfg.isLoginUsuario()) {
            findViewById(R.id.ll_salidas).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_menu_trazar_salidas)).setTypeface(tf);
            findViewById(R.id.ll_menu_trazar_salidas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same check as arrivals, but using the departure reading point.
                    strPuntoLect = cfg.getPuntoLecSalida();
                    if (PuntoLec.isExistePuntoLect(getBaseContext(), strPuntoLect)) {
                        abrirTrazabilidad(Constantes.TIPO_TRAZA.SALIDAS);
                    } else {
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No encontrado el punto de lectura de salida");
                    }
                }
            });
        } else {
            // Without a user login the departures entry is hidden and has no listener, so it
            // cannot be tapped.
            findViewById(R.id.ll_salidas).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.ll_llegadas).getLayoutParams();
            // With departures hidden, the arrivals entry gets weight 1.0; setting the params again
            // makes the view lay out with the new weight.
            params.weight = 1.0f;
            findViewById(R.id.ll_llegadas).setLayoutParams(params);
        }

        // Control de almacén cuando el usuario no tiene acceso a Distribución
        if (cfg.isLoginUsuario() && !cfg.getAccesoUsuDistribucion().equals("S")) {
            ((TextView) findViewById(R.id.tv_menu_trazar_almacen)).setTypeface(tf);
            // Shown only for a logged-in user whose distribution access flag is anything other
            // than "S"; every other case hides it below.
            findViewById(R.id.ll_control_almacen).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_menu_trazar_almacen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getBaseContext(), ControlAlmacenActivity.class);
                    // Uses RESULT_CONTROL_ALMACEN, which is distinct from the RESULT_TRAZABILIDAD
                    // code used by the trace options.
                    startActivityForResult(i, Constantes.RESULT_CONTROL_ALMACEN);
                }
            });
        } else {
            findViewById(R.id.ll_control_almacen).setVisibility(View.GONE);
        }

        DinaLog.logInfo("Hecho, abierta la actividad de menu trazabilidad.");
    }

    /**
     * Opens TrazabilidadActivity with the current strPuntoLect under "puntoLect" and the trace
     * type under "tipoTraza". The enum goes in as a Serializable extra, as Java enums are
     * Serializable.
     */
    private void abrirTrazabilidad(Constantes.TIPO_TRAZA tipoTraza) {
        Intent intent = new Intent(getBaseContext(), TrazabilidadActivity.class);
        intent.putExtra("puntoLect", strPuntoLect);
        intent.putExtra("tipoTraza", tipoTraza);
        startActivityForResult(intent, Constantes.RESULT_TRAZABILIDAD);
    }
}
