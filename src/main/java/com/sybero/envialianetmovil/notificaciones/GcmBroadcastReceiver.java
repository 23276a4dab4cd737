package com.sybero.envialianetmovil.notificaciones;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Recibe los mensajes de GCM y se los pasa a GcmIntentService, manteniendo el dispositivo
 * despierto hasta que el servicio llama a completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component makes the intent reach only this app's GcmIntentService.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports RESULT_OK to the sender of the ordered broadcast once the service has been
        // started.
        setResultCode(Activity.RESULT_OK);
    }
}
