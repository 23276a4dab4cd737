/*
 * Manual launcher run as a JUnit method under Robolectric: it opens the login screen and prints
 * its visible text to standard output. When the usuario system property is set, it fills the form
 * from system properties, presses enter and prints the main screen if the login started another
 * activity. imprime(Activity) starts at the window's decor view and hands it to the recursive
 * imprime(View), which prints one line per visible label, field or checkbox.
 */
package com.sybero.envialianetmovil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Arranque manual (no es una prueba; surefire no lo ejecuta salvo con -Dtest=ArrancarLogin): arranca
 * el servidor de pruebas, abre LoginActivity en Robolectric e imprime lo que muestra la pantalla.
 * Con -Dusuario=... -Dclave=... (y -Dagencia=... para un repartidor) entra y muestra la pantalla
 * principal.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrancarLogin {

    @Test
    public void arrancar() {
        LoginActivity login = Pruebas.abrirLogin();
        imprime(login);

        String usuario = System.getProperty("usuario");
        // Without -Dusuario the launcher stops after printing the login screen.
        if (usuario != null) {
            // An empty agencia ticks the user checkbox and chooses office login, while any agencia
            // leaves it unticked for courier login.
            String agencia = System.getProperty("agencia", "");
            ((CheckBox) login.findViewById(R.id.cb_login_usuario)).setChecked(agencia.isEmpty());
            Pruebas.escribir(login, R.id.et_login_agencia, agencia);
            Pruebas.escribir(login, R.id.et_login_usuario, usuario);
            Pruebas.escribir(login, R.id.et_login_clave, System.getProperty("clave", ""));
            login.findViewById(R.id.btn_login_entrar).performClick();
            Pruebas.esperar();
            System.out.println("Aviso: " + Pruebas.ultimoAviso());
            // Only a login that queued a next activity leads to the main screen; peek leaves that
            // intent in place for Pruebas.abrirPrincipal.
            if (shadowOf(login).peekNextStartedActivity() != null) {
                imprime(Pruebas.abrirPrincipal(login));
            }
        }
    }

    private static void imprime(Activity activity) {
        System.out.println("===== " + activity.getClass().getSimpleName() + " =====");
        imprime(activity.getWindow().getDecorView());
    }

    private static void imprime(View vista) {
        // A hidden or gone view is skipped together with its whole subtree, because the return
        // comes before the child loop.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView tv = (TextView) vista;
            // CheckBox and EditText both extend TextView, so the kind is chosen here, with
            // EditText tested first.
            String tipo = vista instanceof EditText ? "campo" : vista instanceof CheckBox ? "casilla" : "texto";
            String valor = vista instanceof CheckBox ? (((CheckBox) vista).isChecked() ? "[x] " : "[ ] ") : "";
            // Password fields print one asterisk per character, so a clave of "1234" prints as
            // "****".
            String texto = tv.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? tv.getText().toString().replaceAll(".", "*") : tv.getText().toString();
            // Empty labels are left out, but empty fields still print so that a blank input shows
            // up.
            if (texto.length() > 0 || vista instanceof EditText) {
                System.out.println(tipo + ": " + valor + texto);
            }
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                imprime(grupo.getChildAt(i));
            }
        }
    }
}
