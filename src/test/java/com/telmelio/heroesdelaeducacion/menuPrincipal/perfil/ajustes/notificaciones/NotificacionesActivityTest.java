/*
 * Robolectric tests for the push-notification switch. Each test signs in, builds
 * NotificacionesActivity and clicks the swActivadas switch. It then checks three things together:
 * the "notificacionesPush" flag in the "usuario" preferences, the bell icon resource, and the JSON
 * bodies the test server logged for "POST api/app/notificaciones". Turning the switch off goes
 * through a confirmation dialog tagged "dialog"; turning it on does not. The tests wait for the
 * switch to become enabled again to know that a request has finished.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.notificaciones;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificacionesActivityTest extends PruebaBase {

    /**
     * Drains the main looper first so the transaction that shows the dialog is committed before
     * the lookup. Without the idle, findFragmentByTag can still return null. It also returns null
     * when no fragment carries the tag "dialog".
     */
    private static DialogFragment dialogo(NotificacionesActivity actividad) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Reads, through the Robolectric shadow, the resource id the bell's drawable was created from,
     * so icons are compared as R.drawable ids.
     */
    private static int campana(NotificacionesActivity actividad) {
        return shadowOf(((ImageView) actividad.findViewById(R.id.iVNotificacion)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void apagarPreguntaYAceptarEnviaFalseYEncenderEnviaTrue() throws Exception {
        // Ana's account starts with push on, as the first two assertions show.
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        NotificacionesActivity actividad = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        Switch interruptor = actividad.findViewById(R.id.swActivadas);
        SharedPreferences usuario = actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        assertTrue(interruptor.isChecked());
        assertEquals(R.drawable.ic_bell, campana(actividad));

        // Turning off does not send right away; it first shows the "¿Estás seguro?" confirmation.
        interruptor.performClick();
        DialogFragment pregunta = dialogo(actividad);
        assertTrue(Arranque.textos(pregunta.getDialog().getWindow().getDecorView()).contains("¿Estás seguro?"));
        // btnPrimario confirms; the next test uses btnSecundario to cancel.
        pregunta.getDialog().findViewById(R.id.btnPrimario).performClick();
        esperar(interruptor::isEnabled);
        // The default of true makes this fail when the key was never written, not only when it
        // holds true.
        assertFalse(usuario.getBoolean("notificacionesPush", true));
        assertEquals(R.drawable.ic_bell_off, campana(actividad));

        // Turning back on needs no dialog: the wait follows the click directly.
        interruptor.performClick();
        esperar(interruptor::isEnabled);
        // The default of false makes this prove that true was actually stored.
        assertTrue(usuario.getBoolean("notificacionesPush", false));
        assertEquals(R.drawable.ic_bell, campana(actividad));
        // The log keeps every body in order, so this pins both the count of requests (two) and
        // their order.
        assertEquals(Arrays.asList("{\"push\":false}", "{\"push\":true}"), servidor.recibidas("POST api/app/notificaciones"));
    }

    @Test
    public void cancelarOAtrasEnLaPreguntaDejanElInterruptorEncendidoYUsable() throws Exception {
        // Cancelling through the button and through back must each leave the setting on and the
        // switch usable again.
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        NotificacionesActivity actividad = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        Switch interruptor = actividad.findViewById(R.id.swActivadas);

        interruptor.performClick();
        // btnSecundario is the dialog's cancel button.
        dialogo(actividad).getDialog().findViewById(R.id.btnSecundario).performClick();
        esperar(interruptor::isEnabled);
        assertTrue(interruptor.isChecked());

        interruptor.performClick();
        // A back press on the dialog window itself must act like cancel.
        dialogo(actividad).getDialog().onBackPressed();
        esperar(interruptor::isEnabled);
        assertTrue(interruptor.isChecked());
        assertTrue(actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("notificacionesPush", false));
        // Each cancel still posts {"push":true}, so two identical bodies appear even though the
        // setting never changed.
        assertEquals(Arrays.asList("{\"push\":true}", "{\"push\":true}"), servidor.recibidas("POST api/app/notificaciones"));

        // The header's back area finishes the activity.
        actividad.findViewById(R.id.linLayBackEncabezado).performClick();
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void conLaSesionCaducadaNoGuardaNadaYVuelveAlLogin() throws Exception {
        // This account starts with push off, as the unchecked switch below shows.
        iniciarSesion("sindireccion@ejemplo.com", "Heroes2024!");
        SharedPreferences usuario = RuntimeEnvironment.getApplication().getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // The token is overwritten before the activity is built, so the request sent on the first
        // click uses the expired value "caducado".
        usuario.edit().putString("accessToken", "caducado").commit();
        NotificacionesActivity actividad = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        Switch interruptor = actividad.findViewById(R.id.swActivadas);
        assertFalse(interruptor.isChecked());

        interruptor.performClick();
        // On the expired path the activity finishes, so the test waits for that instead of for the
        // switch.
        esperar(actividad::isFinishing);
        // With a default of true, this passes only if a stored false survived, meaning the
        // attempted change to true was not saved.
        assertFalse(usuario.getBoolean("notificacionesPush", true));
        Intent login = shadowOf(actividad).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity receives the "tokenCaducado" extra telling it why it was opened.
        assertTrue(login.getBooleanExtra("tokenCaducado", false));
    }
}
