/*
 * Lets the user add a delivery address to an existing service. On accept, the form fields are
 * stored as a row in SINC_NUEVO_SERV_URB. If that insert works, the service's I_TOTAL is
 * incremented, a new I_ID and the updated I_TOTAL are read back, and a matching row is written to
 * SERV_URB. A manual sync then runs and the screen closes with RESULT_OK. The service code comes
 * once from the launching intent's "servicio" extra. While the screen is resumed, a local
 * broadcast receiver shows push notifications, and intents with action "REP" go to the
 * notification helper both at creation and on onNewIntent.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincNuevoServUrb;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class NuevaDireccionActivity extends DinaActivity
{
    private EditText et_cpostal_nueva_direccion;
    private EditText et_empresa_nueva_direccion;
    private EditText et_poblacion_nueva_direccion;
    private EditText et_direccion_nueva_direccion;
    private EditText et_pers_contacto_nueva_direccion;
    private EditText et_telefono_nueva_direccion;
    private EditText et_tipo_via_nueva_direccion;
    private EditText et_numero_nueva_direccion;
    private EditText et_piso_nueva_direccion;
    private EditText et_kms_nueva_direccion;
    private EditText et_obs_nueva_direccion;

    /**
     * Read once in setupView from the launching intent; used in the title, in both inserted rows
     * and in the SERV_URB update and lookups.
     */
    private String servicio;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts are
     * handled only while this screen is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupView();

        // Copies the title, message, image URL, date and link extras of a
        // "push_notificacion_repartidor" broadcast into a Notificacion and shows it;
        // getConfiguracion runs for every broadcast before the action is checked, and any other
        // action is only logged.
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

                getConfiguracion();

                if("push_notificacion_repartidor".equals(intent.getAction()))
                {
                    Notificacion notificacion = new Notificacion();
                    notificacion.setTitulo(intent.getStringExtra("titulo"));
                    notificacion.setMensaje(intent.getStringExtra("mensaje"));
                    notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
                    notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
                    notificacion.setEnlace(intent.getStringExtra("enlace"));

                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
                    notificacionesUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(),
                            notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                }
                else
                {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // The null checks let launches with no action pass through; only an intent whose action is
        // exactly "REP" is handed to compruebaNotificacion.
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP"))
        {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
            notificacionesUtils.compruebaNotificacion(getIntent(), getDinaActivity());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // register the push notification receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        // clear the notification area when the app is opened
        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    protected void onPause()
    {
        // Must unregister the same receiver instance that onResume registered, so each
        // resume/pause pair leaves no extra registration behind.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Requires the launching intent to carry extras with a "servicio" entry, because getExtras()
     * is dereferenced directly; runs from onCreate before the receiver is built.
     */
    public void setupView()
    {
        setContentView(R.layout.activity_nueva_direccion);

        servicio = getIntent().getExtras().getString("servicio");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Nueva dirección para "+servicio);
        et_cpostal_nueva_direccion = findViewById(R.id.et_cpostal_nueva_direccion);

        et_empresa_nueva_direccion = findViewById(R.id.et_empresa_nueva_direccion);
        et_poblacion_nueva_direccion = findViewById(R.id.et_poblacion_nueva_direccion);
        et_direccion_nueva_direccion = findViewById(R.id.et_direccion_nueva_direccion);

        et_pers_contacto_nueva_direccion = findViewById(R.id.et_pers_contacto_nueva_direccion);
        et_telefono_nueva_direccion = findViewById(R.id.et_telefono_nueva_direccion);
        et_tipo_via_nueva_direccion = findViewById(R.id.et_tipo_via_nueva_direccion);
        et_numero_nueva_direccion = findViewById(R.id.et_numero_nueva_direccion);
        et_piso_nueva_direccion = findViewById(R.id.et_piso_nueva_direccion);
        et_kms_nueva_direccion = findViewById(R.id.et_kms_nueva_direccion);
        et_obs_nueva_direccion = findViewById(R.id.et_obs_nueva_direccion);

        // Every field gets the same filter set from Funciones.getFiltroKeyboard(), fetched
        // separately for each field.
        et_cpostal_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_empresa_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_poblacion_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_direccion_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_pers_contacto_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_telefono_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_tipo_via_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_numero_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_piso_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_kms_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
        et_obs_nueva_direccion.setFilters(Funciones.getFiltroKeyboard());
    }

    /**
     * Uses one ContentValues for both inserts. The order is: insert the sync row, increment
     * I_TOTAL, reopen the adapter, read the new I_ID and I_TOTAL, close, insert into SERV_URB,
     * sync, then finish. The SERV_URB steps run only if the first insert did not return -1.
     */
    public void aceptaNuevaEntrega(View view)
    {
        // The same upper-case UUID identifies the new address in both tables; SERV_URB gets it
        // wrapped in braces.
        String UUIDNuevaDireccion =  UUID.randomUUID().toString().toUpperCase(Locale.getDefault());

        // Opened with true for the insert and update; it is later closed and reopened with false
        // before the two reads.
        PDACliente.getInstanceDBAdapter(this).open(true);

        // Configuracion
        Configuracion configuracion = new Configuracion(this);

        // Cabecera entrega
        ContentValues cv = new ContentValues();
        cv.put(SincNuevoServUrb.U_GUID, UUIDNuevaDireccion);
        // Device time shifted by the configured app-to-server difference in milliseconds; for
        // example, 10:00:00 on the device with a difference of 90000 gives 10:01:30 in the stored
        // string.
        cv.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis() +
                    configuracion.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
        cv.put("V_COD_AGE", configuracion.getAgencia());
        cv.put("V_COD_REP_ALTA", configuracion.getCodUsu());
        cv.put("V_COD_SERV", servicio);

        // Text fields pass through getFormatString, while the kilometres field is converted with
        // stringToFloat.
        cv.put("V_CP", Funciones.getFormatString(et_cpostal_nueva_direccion.getText().toString()));
        cv.put("V_DIR", Funciones.getFormatString(et_direccion_nueva_direccion.getText().toString()));
        cv.put("V_EMPRESA", Funciones.getFormatString(et_empresa_nueva_direccion.getText().toString()));
        cv.put("V_PERS_CONTACTO", Funciones.getFormatString(et_pers_contacto_nueva_direccion.getText().toString()));
        cv.put("V_POB", Funciones.getFormatString(et_poblacion_nueva_direccion.getText().toString()));
        cv.put("V_TLF", Funciones.getFormatString(et_telefono_nueva_direccion.getText().toString()));

        cv.put("V_TIPO_VIA", Funciones.getFormatString(et_tipo_via_nueva_direccion.getText().toString()));
        cv.put("V_NUM", Funciones.getFormatString(et_numero_nueva_direccion.getText().toString()));
        cv.put("V_PISO", Funciones.getFormatString(et_piso_nueva_direccion.getText().toString()));

        cv.put("F_KMS", Funciones.stringToFloat(et_kms_nueva_direccion.getText().toString()));
        cv.put("V_OBS", Funciones.getFormatString(et_obs_nueva_direccion.getText().toString()));

        // Only -1 is treated as failure; any other result goes on to the SERV_URB steps.
        long result = PDACliente.getInstanceDBAdapter(this).insert("SINC_NUEVO_SERV_URB", null, cv);

        // Alta en SINC_NUEVO_SERV_URB correcta
        if(result != -1)
        {
            // Escape quotes so the service code can be embedded in the SQL literals
            String servicioSql = servicio == null ? null : servicio.replace("'", "''");

            // Runs before the new SERV_URB row is inserted, so the I_TOTAL read below already
            // counts this address; for example, a service with total 3 reads back 4.
            PDACliente.getInstanceDBAdapter(this).execSQL("update SERV_URB " +
                "set I_TOTAL = (I_TOTAL + 1) where V_COD_SERV = '" + servicioSql + "'");

            // The write connection is closed and reopened with open(false) before the two queries
            // run.
            PDACliente.getInstanceDBAdapter(this).close();
            PDACliente.getInstanceDBAdapter(this).open(false);

            // Nuevo id
            Cursor cursorIId = PDACliente.getInstanceDBAdapter(this).query(
                "select (MAX(I_ID) + 1) as I_ID " +
                "from SERV_URB SU " +
                "where SU.V_COD_SERV = '"+servicioSql+"'");

            // Stays 0 if the cursor has no row or if MAX found no rows for this service, which
            // makes the sum NULL.
            int I_ID = 0;
            cursorIId.moveToFirst();
            // Keeps the value of the last row read; for example, with MAX(I_ID) = 7 the new I_ID
            // is 8.
            while(!cursorIId.isAfterLast())
            {
                I_ID = cursorIId.getInt(cursorIId.getColumnIndex("I_ID"));
                cursorIId.moveToNext();
            }
            cursorIId.close();

            Cursor cursorITotal = PDACliente.getInstanceDBAdapter(this).query(
                "select I_TOTAL as I_TOTAL " +
                "from SERV_URB SU " +
                "where SU.V_COD_SERV = '"+servicioSql+"'");

            // If several SERV_URB rows share the service code, the value from the last row read
            // wins; with no rows it stays 0.
            int I_TOTAL = 0;
            cursorITotal.moveToFirst();
            while(!cursorITotal.isAfterLast())
            {
                I_TOTAL = cursorITotal.getInt(cursorITotal.getColumnIndex("I_TOTAL"));
                cursorITotal.moveToNext();
            }
            cursorITotal.close();

            PDACliente.getInstanceDBAdapter(this).close();

            // SERV_URB (LOCAL)
            cv.remove("V_COD_REP_ALTA");
            // The ContentValues from the sync insert is reused: V_COD_REP_ALTA has been dropped,
            // and the GUID is put under ServUrbanos.U_GUID as "{" + guid + "}".
            cv.put(ServUrbanos.U_GUID, "{".concat(UUIDNuevaDireccion).concat("}"));
            cv.put("I_ID", I_ID);
            cv.put("I_TOTAL", I_TOTAL);
            // The new row is marked accepted by and assigned to the current user, with empty
            // incident and recipient text.
            cv.put("B_ACEPTADO_REP", true);
            cv.put("V_COD_REP", configuracion.getCodUsu());
            cv.put("V_OBS_INCI", "");
            cv.put("V_NOM_ENTR", "");

            // Grabar en servUrbanos.
            PDACliente.getInstanceDBAdapter(this).insert("SERV_URB", null, cv);

            // A sync exception is only logged; the SERV_URB row is already stored locally and the
            // screen still closes with RESULT_OK.
            try
            {
                Services.getInstance(getDinaActivity().getBaseContext(),getDinaActivity()).
                        sincronizaManual(false);
            }
            catch (Exception ex)
            {
                DinaLog.logError("Error al sincronizar una nueva direccion. ", ex);
            }

            // RESULT_OK is set only on this branch; on failure the activity stays open and shows
            // an error toast.
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            // Reached when the SINC_NUEVO_SERV_URB insert returns -1; SERV_URB is not touched on
            // this path.
            DinaLog.logError("No se ha podido crear el sevicio urbano V_COD_SERV|I_ID.");
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getApplicationContext()), "No se ha podido crear la nueva dirección");
        }
    }

    /**
     * Handles "REP" intents delivered to a running instance the same way onCreate does.
     * getIntent() is not replaced here, so servicio keeps the value from the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP"))
        {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
            notificacionesUtils.compruebaNotificacion(intent, getDinaActivity());
        }
    }
}
