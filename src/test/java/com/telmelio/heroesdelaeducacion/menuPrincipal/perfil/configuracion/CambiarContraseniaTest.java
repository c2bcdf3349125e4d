/*
 * Tests for the change-password screen. They cover both ways in: right after logging in with a
 * temporary password, and from a normal session. They also cover client-side validation and back
 * navigation. The cambiar helper fills both fields and presses the button. aceptarHecho waits for
 * the success dialog tagged "hecho", checks its text and confirms it. The tests then inspect the
 * first body posted to "POST api/app/cambiopassword", the "inicioSesion" and "usuario"
 * preferences, and which activity was started next.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion;

import android.content.Context;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CambiarContraseniaTest extends PruebaBase {

    /** Escribe la nueva contraseña en los dos campos y toca "Cambiar contraseña". */
    private void cambiar(CambiarContraseniaActivity actividad, String nueva, String repetida) {
        ((EditText) actividad.findViewById(R.id.etContraseniaNuevaCambiarContraAct)).setText(nueva);
        ((EditText) actividad.findViewById(R.id.eTRepiteContraNueva)).setText(repetida);
        // Pressing the button validates first; only input that passes reaches the server, as
        // lasReglasYLaDiferenciaSeAvisanSinEnviar checks.
        actividad.findViewById(R.id.btnCambiarContraseniaAct).performClick();
    }

    /** Espera el diálogo "¡Hecho!", revisa el texto del servidor y toca Aceptar. */
    private void aceptarHecho(CambiarContraseniaActivity actividad) throws InterruptedException {
        // The dialog exists only after the server replies, so the test polls for the tag; a direct
        // lookup could return null and fail at getDialog().
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("hecho") != null);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("hecho");
        assertTrue(Arranque.textos(dialogo.getDialog().getWindow().getDecorView())
                .contains("Tu contraseña se actualizó correctamente."));
        dialogo.getView().findViewById(R.id.btnPrimario).performClick();
    }

    @Test
    public void unaContraseniaTemporalSeCambiaYLlevaAMainActivity() throws Exception {
        // Logging in with a temporary password makes LoginActivity start the change-password
        // screen; the test waits for that intent to appear.
        LoginActivity login = ingresar("temporal@ejemplo.com", "Temp1234#");
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The screen is built from the exact intent login started, so it sees whatever extras
        // login put on it.
        CambiarContraseniaActivity actividad = Robolectric.buildActivity(CambiarContraseniaActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The temporary-password notice must be showing on this path.
        assertTrue(actividad.findViewById(R.id.tVMensajeContraTemporal).isShown());

        cambiar(actividad, "Nueva2024!", "Nueva2024!");
        aceptarHecho(actividad);

        // The current password sent is the temporary one typed at login; index 0 is the first and
        // only change request.
        assertEquals("Temp1234#", new JSONObject(servidor.recibidas("POST api/app/cambiopassword").get(0)).getString("passwordActual"));
        // The saved login password is replaced by the new one, "Nueva2024!".
        assertEquals("Nueva2024!", actividad.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).getString("contrasenia", ""));
        // The default of true means this passes only if false was actually stored.
        assertFalse(actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("isContraseniaTemporal", true));
        // After a temporary change the flow continues to MainActivity and closes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void despuesDeUnInicioNormalSeMandaLaContraseniaConLaQueSeEntro() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        CambiarContraseniaActivity actividad = Robolectric.buildActivity(CambiarContraseniaActivity.class).setup().get();
        // Clears anything started during setup so the null check at the end sees only what the
        // change itself started.
        shadowOf(actividad).clearNextStartedActivities();

        cambiar(actividad, "Otra2024!", "Otra2024!");
        aceptarHecho(actividad);

        assertEquals("Heroes2024!", new JSONObject(servidor.recibidas("POST api/app/cambiopassword").get(0)).getString("passwordActual"));
        // After a normal change the screen only closes and opens nothing else.
        assertNull(shadowOf(actividad).peekNextStartedActivity());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void lasReglasYLaDiferenciaSeAvisanSinEnviar() {
        // No login happens here; the test relies on validation stopping before any request.
        CambiarContraseniaActivity actividad = Robolectric.buildActivity(CambiarContraseniaActivity.class).setup().get();
        EditText nueva = actividad.findViewById(R.id.etContraseniaNuevaCambiarContraAct);
        EditText repetida = actividad.findViewById(R.id.eTRepiteContraNueva);

        nueva.setText("abc");
        // Live feedback lists every unmet rule on its own line with a cross. "abc" is 3 characters
        // with no digit, no uppercase letter and no symbol, so it fails all four.
        assertEquals("✖Contiene mínimo 8 caracteres\n✖Contiene al menos un número\n"
                + "✖Contiene al menos una letra mayúscula\n✖Contiene al menos un símbolo", nueva.getError().toString());
        // "Nueva_2024" has 10 characters, digits, an uppercase N, and an underscore that counts as
        // a symbol, so the error clears.
        nueva.setText("Nueva_2024");
        assertNull(nueva.getError());

        cambiar(actividad, "abcdefgh", "abcdefgh");
        // On submit only one message is shown. "abcdefgh" lacks a digit, an uppercase letter and a
        // symbol, yet only the symbol message appears.
        assertEquals("Debe contener al menos un símbolo", nueva.getError().toString());
        cambiar(actividad, "Nueva2024!", "Nueva2024?");
        // Both entries are valid but differ in the last character, so the mismatch is reported on
        // the repeated field.
        assertEquals("La contraseña repetida no coincide", repetida.getError().toString());
        // None of the three attempts above posted anything.
        assertTrue(servidor.recibidas("POST api/app/cambiopassword").isEmpty());
    }

    @Test
    public void conContraseniaTemporalAtrasNoSaleYLaFlechaVuelveAlInicio() {
        // Setting the flag directly opens the screen in temporary mode without logging in.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit()
                .putBoolean("isContraseniaTemporal", true).commit();
        CambiarContraseniaActivity actividad = Robolectric.buildActivity(CambiarContraseniaActivity.class).setup().get();

        // Back is ignored, so the mandatory change cannot be skipped.
        actividad.onBackPressed();
        assertFalse(actividad.isFinishing());

        // The arrow instead goes to LoginActivity and closes this screen.
        actividad.findViewById(R.id.iVVolverCambiarContraAct).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }
}
