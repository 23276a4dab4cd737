// Stand-in for the device maker's system service that answers the "android.intent.action.readcounter" bind
// (not in any registry). The device's counters are kept here: the host (a test) sets them with setCounter;
// refreshCounters takes a snapshot of them, which readCounter then answers from, as the real service reads
// the counters from the device on refresh. An unknown counter reads 0.
package com.honeywell.tools.honsystemservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class SystemOperationService extends Service {
    private static final Map<Integer, Integer> dispositivo = new HashMap<>();
    private final Map<Integer, Integer> leidos = new HashMap<>();

    public static synchronized void setCounter(int counterId, int value) {
        dispositivo.put(counterId, value);
    }

    private final ISystemOperation.Stub binder = new ISystemOperation.Stub() {
        @Override
        public void refreshCounters() {
            synchronized (SystemOperationService.class) {
                leidos.clear();
                leidos.putAll(dispositivo);
            }
        }

        @Override
        public int readCounter(int counterId) {
            synchronized (SystemOperationService.class) {
                Integer valor = leidos.get(counterId);
                return valor != null ? valor : 0;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
