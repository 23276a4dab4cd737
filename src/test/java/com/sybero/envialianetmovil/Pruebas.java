package com.sybero.envialianetmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Apoyo común de las pruebas: servidor de pruebas con datos nuevos, entrada como repartidor o como
 * usuario de oficina a través de la pantalla de login, y espera a que terminen las tareas en segundo
 * plano. Cada entrada deja a cero el estado estático que la aplicación guarda entre pantallas.
 */
public class Pruebas {

    /** Tiempo máximo que espera esperar() a que la aplicación quede en reposo. */
    private static final long ESPERA_MAXIMA_MS = 60000;

    private static standin.ServidorSoap servidor;

    /** Arranca el servidor de pruebas con los datos iniciales y limpia el estado estático de la app. */
    public static standin.ServidorSoap servidor() {
        // Lo que una prueba anterior dejó en marcha termina antes de recargar los datos del servidor
        esperar();
        reiniciarEstado();
        servidor = standin.ServidorSoap.arrancar();
        return servidor;
    }

    /** El servidor arrancado por la última llamada a servidor(), entrarRepartidor() o entrarUsuario(). */
    public static standin.ServidorSoap servidorActual() {
        return servidor;
    }

    /** Servidor nuevo y pantalla de login abierta, sin datos escritos. */
    public static LoginActivity abrirLogin() {
        servidor();
        // El usuario ya concedió los permisos que pide la aplicación
        for (String[] permiso : Constantes.PERMISOS) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso[0]);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        esperar();
        return login;
    }

    /** Entra como el repartidor R01 de la agencia 000001 y devuelve la pantalla principal ya sincronizada. */
    public static MainActivity entrarRepartidor() {
        LoginActivity login = abrirLogin();
        ((CheckBox) login.findViewById(R.id.cb_login_usuario)).setChecked(false);
        escribir(login, R.id.et_login_agencia, "000001");
        escribir(login, R.id.et_login_usuario, "R01");
        escribir(login, R.id.et_login_clave, "1234");
        return pulsarEntrar(login);
    }

    /** Entra como el usuario de oficina "oficina" y devuelve la pantalla principal ya sincronizada. */
    public static MainActivity entrarUsuario() {
        LoginActivity login = abrirLogin();
        ((CheckBox) login.findViewById(R.id.cb_login_usuario)).setChecked(true);
        escribir(login, R.id.et_login_usuario, "oficina");
        escribir(login, R.id.et_login_clave, "1234");
        return pulsarEntrar(login);
    }

    /** Pulsa Entrar, espera al login y a la primera sincronización y abre la pantalla principal. */
    public static MainActivity pulsarEntrar(LoginActivity login) {
        login.findViewById(R.id.btn_login_entrar).performClick();
        esperar();
        return abrirPrincipal(login);
    }

    /** Abre la pantalla principal que ha pedido el login tras entrar, y espera a que arranque. */
    public static MainActivity abrirPrincipal(LoginActivity login) {
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertNotNull("El login no abrió ninguna pantalla. Aviso: " + ultimoAviso(), siguiente);
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        esperar();
        return main;
    }

    /** Escribe un texto en el campo indicado, como lo haría el usuario. */
    public static void escribir(Activity activity, int id, String texto) {
        EditText campo = activity.findViewById(id);
        campo.requestFocus();
        campo.setText(texto);
    }

    /** Texto visible de un TextView de la pantalla. */
    public static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Texto del último aviso (toast) mostrado, o "" si no hay ninguno. */
    public static String ultimoAviso() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(R.id.tv_toast_mensaje);
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    /** true si la vista está visible en pantalla. */
    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Instala una aplicación de cámara que atiende ACTION_IMAGE_CAPTURE. */
    public static void instalarCamara() {
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "camara";
        camara.activityInfo.name = "Camara";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }

    /**
     * Ejecuta lo pendiente en el hilo principal y espera a que las AsyncTask y los hilos de la
     * aplicación (Services usa Threads) terminen, hasta que no quede nada, con un límite de tiempo.
     * No adelanta el reloj: lo programado con retraso (sincronización automática, GPS) no se ejecuta.
     */
    public static void esperar() {
        long limite = System.currentTimeMillis() + ESPERA_MAXIMA_MS;
        int enReposo = 0;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!hayTareasPendientes() && !hayHilosTrabajando() && shadowOf(Looper.getMainLooper()).isIdle()) {
                // Tres comprobaciones seguidas: una tarea puede estar publicando su resultado.
                if (++enReposo >= 3) {
                    return;
                }
            } else {
                enReposo = 0;
            }
            dormir(5);
        }
        System.err.println("Pruebas.esperar: la aplicación sigue trabajando tras " + ESPERA_MAXIMA_MS + " ms");
    }

    /**
     * Una AsyncTask lanzada que aún no corre en ningún hilo (en cola, o su hilo no ha arrancado) no
     * se ve en las pilas: execute() la deja como activa en SERIAL_EXECUTOR hasta que termina, y
     * executeOnExecutor(THREAD_POOL_EXECUTOR) la cuenta en el pool.
     */
    private static boolean hayTareasPendientes() {
        try {
            Object serie = AsyncTask.SERIAL_EXECUTOR;
            Field activa = serie.getClass().getDeclaredField("mActive");
            activa.setAccessible(true);
            synchronized (serie) {
                if (activa.get(serie) != null) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se puede leer la cola de AsyncTask", e);
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private static boolean hayHilosTrabajando() {
        for (Map.Entry<Thread, StackTraceElement[]> hilo : Thread.getAllStackTraces().entrySet()) {
            Thread t = hilo.getKey();
            if (t == Thread.currentThread() || !t.isAlive()) {
                continue;
            }
            // Un hilo de la aplicación o del pool recién arrancado aún no tiene pila
            if (hilo.getValue().length == 0 && (t.getName().startsWith("Thread-") || t.getName().startsWith("AsyncTask #"))) {
                return true;
            }
            for (StackTraceElement marco : hilo.getValue()) {
                String clase = marco.getClassName();
                if (clase.startsWith("com.sybero.envialianetmovil.") || clase.startsWith("android.os.AsyncTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * La aplicación guarda en estáticos el servicio de hilos, la base de datos y la sincronización,
     * la última pantalla y la configuración; Robolectric los conserva de una prueba a otra.
     */
    private static void reiniciarEstado() {
        // Los temporizadores de la sesión anterior (GPS, sincronización automática) se paran como al cerrar la sesión
        Services anterior = (Services) leer(Services.class, "service");
        if (anterior != null) {
            anterior.finish();
        }
        Services.removeInstance();
        PDACliente.finish();
        DinaActivity.dinaActivityStatic = null;
        DinaActivity.setDinaClass(null);
        Constantes.AVISA_SINC_PEND = false;
        Constantes.TRAZAS_REALIZADA = false;
        anular(Configuracion.class, "instance");
        anular(com.sybero.envialianetmovil.listeners.CoordenadasListener.class, "coordenadasListener");
        anular(com.google.firebase.messaging.FirebaseMessaging.class, "instance");
        // Sin los receptores que registraron las pantallas de pruebas anteriores
        anular(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        // FileProvider guarda las carpetas de la primera prueba que lo usó; cada prueba tiene las suyas
        poner(androidx.core.content.FileProvider.class, "sCache", new HashMap<>());
    }

    private static void anular(Class<?> clase, String campo) {
        poner(clase, campo, null);
    }

    private static void poner(Class<?> clase, String campo, Object valor) {
        try {
            campo(clase, campo).set(null, valor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se puede reiniciar " + clase.getSimpleName() + "." + campo, e);
        }
    }

    private static Object leer(Class<?> clase, String campo) {
        try {
            return campo(clase, campo).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se puede leer " + clase.getSimpleName() + "." + campo, e);
        }
    }

    private static Field campo(Class<?> clase, String campo) throws NoSuchFieldException {
        Field f = clase.getDeclaredField(campo);
        f.setAccessible(true);
        return f;
    }
}
