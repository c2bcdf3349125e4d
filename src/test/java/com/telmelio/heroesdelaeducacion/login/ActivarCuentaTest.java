/*
 * Tests the activation screen reached when an account whose email is not yet verified logs in. The
 * tests cover resending the code, activating with the mailed code, rejecting an empty or wrong
 * code, and backing out. abrir logs in through PruebaBase.ingresar, waits for LoginActivity to
 * start the next screen, and builds ActivarCuentaActivity from that very intent.
 * servidor.ultimoCorreo reads back the last code the server mailed to an address, which ties the
 * activation step to the resend before it.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Context;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivarCuentaTest extends PruebaBase {

    /** Entra con la cuenta de correo sin validar y abre la pantalla a la que lleva el inicio de sesión. */
    private ActivarCuentaActivity abrir() throws InterruptedException {
        LoginActivity login = ingresar("pendiente@ejemplo.com", "Heroes2024!");
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent LoginActivity actually sent, so the activation
        // screen starts exactly as the login launched it.
        return Robolectric.buildActivity(ActivarCuentaActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private List<String> dialogo(ActivarCuentaActivity actividad, String etiqueta) throws InterruptedException {
        // Each dialog is added only once the server answers, so its tag is polled before the texts
        // are read from the dialog's own window.
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
        return Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    @Test
    public void conElCodigoReenviadoAlCorreoSeActivaLaCuentaYAbreMainActivity() throws Exception {
        ActivarCuentaActivity actividad = abrir();

        actividad.findViewById(R.id.tVReenviarCorreoActivarCuentaAct).performClick();
        List<String> hecho = dialogo(actividad, "hecho");
        assertTrue(hecho.contains("¡Hecho!"));
        assertTrue(hecho.contains("Te enviamos un nuevo código de activación a pendiente@ejemplo.com."));

        ((EditText) actividad.findViewById(R.id.eTCodigoActivarCuentaAct)).setText(servidor.ultimoCorreo("pendiente@ejemplo.com"));
        // The code typed just before this click is the one the resend mailed, read back from the
        // server. The activation therefore only works if the resend step ran first.
        actividad.findViewById(R.id.btnAceptarActivarCuentaAct).performClick();

        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        // Besides opening MainActivity, a successful activation writes "activo" as true in the
        // "usuario" preferences. The default false makes a missing key fail.
        assertTrue(actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("activo", false));
    }

    @Test
    public void sinCodigoSeAvisaYUnCodigoEquivocadoMuestraElErrorDelServidor() throws Exception {
        ActivarCuentaActivity actividad = abrir();
        EditText codigo = actividad.findViewById(R.id.eTCodigoActivarCuentaAct);

        actividad.findViewById(R.id.btnAceptarActivarCuentaAct).performClick();
        // An empty code is caught on the device with an error on the field; no request is awaited.
        assertEquals("Ingresa tu código de activación", codigo.getError().toString());

        codigo.setText("000000");
        actividad.findViewById(R.id.btnAceptarActivarCuentaAct).performClick();
        // A wrong code does reach the server: its message comes back in the "advertencia" dialog,
        // and no screen is started.
        assertTrue(dialogo(actividad, "advertencia").contains("El código de activación es incorrecto."));
        assertNull(shadowOf(actividad).peekNextStartedActivity());
    }

    @Test
    public void atrasBorraLaSesionYVuelveAlInicio() throws Exception {
        ActivarCuentaActivity actividad = abrir();

        // Back empties both session preference files, starts LoginActivity, and finishes this
        // screen, all before the asserts with no waiting.
        actividad.onBackPressed();

        assertTrue(actividad.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }
}
