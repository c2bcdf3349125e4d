/*
 * Follows a fresh install. Clearing "primeraVezIniciaApp" undoes the flag set by PruebaBase; in
 * JUnit 4 a subclass's @Before runs after the superclass's, which is why this clear takes effect.
 * With the launcher intent, LoginActivity then finishes and opens
 * MenuNuevoUsuarioRegistroActivity. Each test presses one of the menu's two buttons.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Context;
import android.content.Intent;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrimerInicioTest extends PruebaBase {

    private MenuNuevoUsuarioRegistroActivity menu;

    /** La app recién instalada: se abre la pantalla de inicio del manifiesto. */
    @Before
    public void abrirLaAppPorPrimeraVez() {
        Context contexto = RuntimeEnvironment.getApplication();
        contexto.getSharedPreferences("primeraVezIniciaApp", Context.MODE_PRIVATE).edit().clear().commit();
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lanzador).setup().get();

        // With the flag cleared, LoginActivity starts the menu and finishes during its own setup,
        // before any click.
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuNuevoUsuarioRegistroActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(login.isFinishing());
        menu = Robolectric.buildActivity(MenuNuevoUsuarioRegistroActivity.class, siguiente).setup().get();
    }

    @Test
    public void yaTengoCuentaLlevaAlFormularioDeInicioYElMenuNoVuelveASalir() {
        menu.findViewById(R.id.btnYaTengoCuenta).performClick();

        Intent siguiente = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, siguiente).setup().get();
        // After the menu has been passed, a new LoginActivity stays open and shows its form
        // instead of sending the user back to the menu.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btnIngresarLoginFra).isShown());
    }

    @Test
    public void nuevoUsuarioLlevaALaTarjeta() {
        menu.findViewById(R.id.btnNuevoUsuario).performClick();

        assertEquals(TarjetaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Choosing new user also stores the flag as false. The default true makes a missing key
        // fail.
        assertFalse(menu.getSharedPreferences("primeraVezIniciaApp", Context.MODE_PRIVATE).getBoolean("isPrimeraVez", true));
    }
}
