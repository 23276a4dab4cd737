/*
 * Runs one automatic synchronisation as an AsyncTask. onPreExecute shows the progress bar on a
 * MainActivity. doInBackground runs the sync client from PDACliente with the first parameter and,
 * on success, stores the last-sync time. On an expired session it tries to reconnect; on other
 * errors it shows a message on the UI thread. onPostExecute, only if nothing was cancelled and the
 * activity is still alive, updates the pending-sync label and the last-sync text and hides the
 * progress bar. The cancelado flag and cfg are shared across these callbacks.
 */
package com.sybero.envialianetmovil.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.envialianetmovil.MainActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaException;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;

import java.util.Date;
import java.util.List;

public class SincronizacionAuto extends AsyncTask<String, Void, Void> {

    private Context context;
    private Activity activity;
    private Configuracion cfg;

    public SincronizacionAuto(Activity activity,
                              Context context) {
        this.activity = activity;
        this.context = context;
        // Each task builds its own Configuracion from the context; it supplies the session id, the
        // server time offset and the stored last-sync date.
        cfg = new Configuracion(context);
    }

    /**
     * Set only in finalize; doInBackground and onPostExecute both check it, alongside the
     * AsyncTask cancel state.
     */
    private boolean cancelado = false;

    @Override
    protected void onPreExecute() {
        DinaLog.logDebug("Mostrando la imagen de sincronizando...");
        // The progress bar is only looked up on a MainActivity, because R.id.pb is expected in
        // that layout.
        if (activity != null && activity instanceof MainActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.findViewById(R.id.pb).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // The checks run in order: AsyncTask cancellation, then a finishing activity, then the
        // manual flag. Only when all three pass does a sync run.
        if (this.isCancelled()) {
            DinaLog.logInfo("Se ha cancelado la sincronizacion automatica.");
        } else if (activity != null && activity.isFinishing()) {
            DinaLog.logInfo("Está finalizando la actividad...");
        } else {
            if ((!cancelado)) {
                DinaLog.logInfo(cfg.getSessionId() + " sincronizando automaticamente...");
                try {
                    // params[0] is read with no length check, so execute must be given at least
                    // one string. The date is only saved when the client's execute returns true.
                    if (PDACliente.getInstanceSincronizacionAutomatica(context, activity).execute(params[0])) {
                        // The saved time is device time plus cfg's app/server difference, so it
                        // matches the server clock. For example, a difference of 5000 ms stores a
                        // time 5 seconds ahead of the device clock, formatted as dd/MM/yyyy
                        // HH:mm:ss.
                        cfg.setFechaUltimaSincro(Funciones
                                .dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer())
                                        , "dd/MM/yyyy HH:mm:ss"));
                    }

                } catch (final DinaException e) {
                    // Only a message that equals this text exactly leads to a reconnect; every
                    // other DinaException goes to the general error branch.
                    if (e.getMessage().equals("La sesion ha expirado.")) {
                        try {
                            Services.getInstance(context, activity).reConectar();
                        } catch (DinaException e1) {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DinaLog.logInfo("No se ha podido realizar la reconexión.");
                                        // The shown text appends the message of the outer sync
                                        // exception e, captured as final, not that of e1.
                                        FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), 
							    new Toast(context), "No se ha podido realizar la reconexión. " + e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    } else {
                        // Errors are logged even when there is no activity, but the on-screen
                        // message needs a non-null activity.
                        DinaLog.logError("Se ha producido el siguiente error al sincronizar automaticamente: ", e);
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DinaLog.logInfo("No se ha podido sincronizar los datos.");
                                    FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), 
							new Toast(context), "No se ha podido sincronizar los datos. " + e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                } finally {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            } else {
                DinaLog.logInfo("Se ha cancelado la sincronizacion automatica manualmente.");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        DinaLog.logDebug("Terminamos la sincronizacion automatica mostrando los avisos que hayan. Cancelado = " + cancelado);
        // UI updates are skipped when the task was cancelled, the activity is finishing or there
        // is no activity, so the progress bar stays as it was in those cases.
        if (activity != null && !this.isCancelled() && !activity.isFinishing()) {
            if (!cancelado) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The boolean this returns is not used here.
                        if (Constantes.AVISA_SINC_PEND) {
                            isApplicationBroughtToBackground();
                        }

                        if (activity instanceof MainActivity) {
                        	//si hay notificaciones a volcar mostrar icono
                            if (Constantes.AVISA_SINC_PEND) {
                                // The pending-sync label's visibility follows
                                // Constantes.AVISA_SINC_PEND.
                                activity.findViewById(R.id.tv_sinc_pendiente).setVisibility(View.VISIBLE);
                            } else {
                                activity.findViewById(R.id.tv_sinc_pendiente).setVisibility(View.GONE);
                            }
                            ((TextView) activity.findViewById(R.id.tv_fecha_hora_ultima_sinc))
                                    .setText(context.getResources().getString(R.string.ultima_sincronizacion) + " "
                                            + cfg.getFechaUltimaSincro());
                            // This hides the bar that onPreExecute showed; it is only reached for
                            // a MainActivity.
                            activity.findViewById(R.id.pb).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true when the top activity of the most recent running task belongs to another
     * package, and false when the list is empty or the app itself is on top.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        DinaLog.logDebug("Finalizamos y cancelamos la sincronizacion automatica manualmente.");
        super.finalize();
        // The flag is set after super.finalize(), so it only affects code that still reads this
        // instance afterwards.
        cancelado = true;
    }
}
