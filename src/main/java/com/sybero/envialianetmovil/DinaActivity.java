/*
 * Base screen that keeps a static reference to the latest created or resumed instance, so static
 * helpers can reach a live activity without being given one. onCreate stores the instance, a
 * Configuracion obtained with the application context, and the runtime subclass, and onResume
 * stores the instance again. getDirExternal, avisoEnviosDesasignados and
 * actualizaContadorMensajesSinLerr are static; getDirExternal and avisoEnviosDesasignados read
 * dinaActivityStatic, and getDirExternal falls back to the application context when it is null.
 * avisoEnviosDesasignados dereferences it directly, so it needs some subclass to have been created
 * first.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sybero.envialianetmovil.entidades.EnvDesasignados;
import com.sybero.envialianetmovil.entidades.RepMensajesChat;
import com.sybero.envialianetmovil.entidades.SincMensajesLeidos;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DinaActivity extends AppCompatActivity {

    /**
     * Shared by every subclass: each onCreate and onResume overwrites it, so it points at the
     * screen most recently brought to the foreground.
     */
    public static DinaActivity dinaActivityStatic;
    private DinaActivity dinaActivity;
    private Configuracion configuracion;
    /**
     * Set in onCreate from getClass(), so it holds the concrete subclass, not DinaActivity itself.
     */
    private static Class<?> dinaClass; //para poder saber en que clase se estuvo

    /**
     * @return the configuracion
     */
    public Configuracion getConfiguracion() {
        return configuracion;
    }

    /**
     * @param configuracion the configuracion to set
     */
    public void setConfiguracion(Configuracion configuracion) {
        this.configuracion = configuracion;
    }

    /**
     * @return the dinaActivity
     */
    public DinaActivity getDinaActivity() {
        return dinaActivity;
    }

    /**
     * @param dinaActivity the dinaActivity to set (also stored statically)
     */
    public void setDinaActivity(DinaActivity dinaActivity) {
        this.dinaActivity = dinaActivity;
        // Keeps the static reference in step with the instance field, so static helpers see the
        // same activity as the getter.
        dinaActivityStatic = dinaActivity;
    }

    public static Class<?> getDinaClass() {
        return dinaClass;
    }

    public static void setDinaClass(Class<?> dinaClass) {
        DinaActivity.dinaClass = dinaClass;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDinaActivity(this);
        setConfiguracion(Configuracion.getInstance(this.getApplicationContext()));
        setDinaClass(this.getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storing again on resume makes static helpers target this screen once it returns to the
        // front after another screen took the static slot.
        setDinaActivity(this);
    }

    /**
     * Before any DinaActivity has been created (a sync or push handled in the background), the
     * application's folder is used.
     */
    public static File getDirExternal(String tipoDir) {
        return (dinaActivityStatic != null ? dinaActivityStatic : EnvialianetApplication.getContext()).getExternalFilesDir(tipoDir);
    }

    /**
     * Reads the unassigned parcels through the static activity and does nothing when the list is
     * empty. Otherwise it posts a non-cancelable dialog to the UI thread. The stored records are
     * deleted only when the user taps Ok, so the same warning reappears until it is acknowledged.
     */
    public static void avisoEnviosDesasignados() {
        final StringBuilder strEnviosDesasignados = new StringBuilder();
        final ArrayList<EnvDesasignados> listaEnvDesasignados = EnvDesasignados.obtenerEnvDesasignados(dinaActivityStatic);
        if (listaEnvDesasignados.size() > 0) { //HAY BULTOS DESASIGNADOS
            for (EnvDesasignados envDesasignado : listaEnvDesasignados) {
                // Each parcel adds a line with the cargo agency, origin agency and albaran joined
                // without separators, then a space and the bulto. For example, values A, B, C and
                // D give "\nABC D".
                strEnviosDesasignados.append("\n"
                        .concat(envDesasignado.getvCodAgeCargo().concat(envDesasignado.getvCodAgeOri())
                                .concat(envDesasignado.getvAlbaran()).concat(" " + envDesasignado.getvBul())));
            }

            ((Activity) dinaActivityStatic).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(dinaActivityStatic)
                            .setIcon(R.drawable.aviso)
                            .setCancelable(false)
                            .setTitle(dinaActivityStatic.getResources().getString(R.string.recordatorio))
                            .setMessage(String.format(Locale.getDefault(), dinaActivityStatic.getResources().getString(R.string.aviso_bulto_desasignado), strEnviosDesasignados))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EnvDesasignados.borraEnvDesasignados(dinaActivityStatic);
                                }
                            }).show();
                }
            });

        }
    }

    /**
     * Returns without doing anything when isLoginUsuario is true, or when the caller is not
     * MainActivity, because only that screen shows the counter.
     */
    public static void actualizaContadorMensajesSinLerr(final Activity activity) {

        if (new Configuracion(activity).isLoginUsuario()) {
            return;
        }

        // Solo se actualiza el contador en la pantalla principal
        if (!(activity instanceof MainActivity)) {
            return;
        }

        final int intMensajesSinLeer;
        // Counts chat messages with V_SENT '3' and B_LEIDO 0 whose GUID is not yet in
        // SINC_MENSAJES_LEIDOS. Messages already marked read locally but not yet synced are
        // therefore excluded. Only the row count is used.
        String strSQL = "Select " + RepMensajesChat.U_GUID + ", V_MENSAJE, 0 as B_LEIDO, D_FEC_HORA_ALTA, V_SENT from REP_MENSAJES_CHAT M where M.V_SENT = '3' and M.B_LEIDO = 0 and not exists (Select " + SincMensajesLeidos.U_GUID + " from SINC_MENSAJES_LEIDOS S where S." + SincMensajesLeidos.U_GUID + " = M." + RepMensajesChat.U_GUID + ") ";

        Cursor myCursor = null;
        int aux = 0;
        try {
            myCursor = PDACliente.getInstanceDBAdapter(activity).query(strSQL);
            if (myCursor != null) {
                aux = myCursor.getCount();
                myCursor.close();
            }
        } catch (Exception ex) {
            DinaLog.logError("No se ha podido obtener los mensajes sin leer ", ex);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(activity).close();
                // The count is taken in finally, so a failed query still posts 0 to the screen
                // instead of leaving the counter unchanged. The adapter is closed before the UI
                // update is posted.
                intMensajesSinLeer = aux;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) activity).actualizaMensajesSinLeer(intMensajesSinLeer);
                    }
                });
            } catch (Exception ex2) {
                DinaLog.logError("", ex2);
            }
        }

    }

}
