package com.sybero.envialianetmovil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Vibrate;

/**
 * Aplicación: al arrancar activa el log según la configuración guardada y prepara la vibración;
 * guarda la actividad que está en primer plano.
 */
public class EnvialianetApplication extends Application {

    private static Activity currentActivity;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored as the Application itself, so it lives as long as the process; getContext returns
        // null only if called before this runs.
        context = this;

        // Set first, so that whatever logs afterwards already follows the saved setting.
        DinaLog.setLogActivo(new Configuracion(this).isLogActivado());
        Vibrate.createInstance((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only if the paused activity is still the stored one, so a pause arriving
                // after another activity has resumed does not erase that newer activity.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Contexto de la aplicación, para lo que se hace sin ninguna actividad abierta.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Actividad en primer plano, o null si no hay ninguna.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
