/*
 * Tests email-and-password login through LoginActivity against the server started in PruebaBase. A
 * correct password opens MainActivity, finishes the login screen and stores the session. A wrong
 * one shows the server's message in an "advertencia" dialog. The session is split over the
 * "usuario" and "inicioSesion" preference files, which must hold the same refresh token.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;

import org.junit.Test;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IniciarSesionTest extends PruebaBase {

    @Test
    public void conCorreoYContraseniaAbreMainActivityYGuardaLaSesion() throws Exception {
        LoginActivity actividad = ingresar("ana@ejemplo.com", "Heroes2024!");

        // The login answer arrives asynchronously, so the test waits for the started intent before
        // taking it.
        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(actividad.isFinishing());

        SharedPreferences usuario = actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        assertFalse(usuario.getString("accessToken", "").isEmpty());
        assertTrue(usuario.getBoolean("activo", false));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertFalse(usuario.getBoolean("usuarioInvitado", true));
        SharedPreferences inicioSesion = actividad.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
        assertEquals("ana@ejemplo.com", inicioSesion.getString("correoElectronico", ""));
        // The "-" default differs from the "" default on the other side, so two missing keys
        // cannot pass as equal.
        assertEquals(usuario.getString("refreshToken", ""), inicioSesion.getString("refreshToken", "-"));
    }

    @Test
    public void unaContraseniaEquivocadaMuestraElErrorDelServidor() throws Exception {
        LoginActivity actividad = ingresar("ana@ejemplo.com", "otra");

        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("advertencia") != null);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("advertencia");
        assertTrue(Arranque.textos(dialogo.getDialog().getWindow().getDecorView())
                .contains("El usuario o la contraseña son incorrectos."));
        // A failed login starts no activity.
        assertEquals(null, shadowOf(actividad).peekNextStartedActivity());
    }
}
