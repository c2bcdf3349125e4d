/*
 * Tests password recovery from the login screen. The forgot-password link finishes LoginActivity
 * and opens RecuperarCuentaActivity, which checks the email on the device before posting to the
 * restore endpoint. On success a "hecho" dialog confirms the send, and its primary button returns
 * to login. Logging in with the temporary password the server mailed, read back with
 * servidor.ultimoCorreo, leads to CambiarContraseniaActivity rather than MainActivity.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion.CambiarContraseniaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecuperarCuentaTest extends PruebaBase {

    private RecuperarCuentaActivity abrirDesdeElInicio() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link finishes LoginActivity at once, and the recovery screen is built from the
        // intent it recorded.
        login.findViewById(R.id.tVOlvideMiContraLoginFra).performClick();
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(RecuperarCuentaActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void laContraseniaTemporalQueLlegaAlCorreoLlevaAlCambioDeContrasenia() throws Exception {
        RecuperarCuentaActivity actividad = abrirDesdeElInicio();
        ((EditText) actividad.findViewById(R.id.eTCorreoRecuperarCuentaAct)).setText("beto@ejemplo.com");
        actividad.findViewById(R.id.btnEnviarRecuperarCuentaAct).performClick();

        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("hecho") != null);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("hecho");
        List<String> textos = Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
        assertTrue(textos.contains("Enviado"));
        assertTrue(textos.contains("Te enviamos una contraseña temporal a beto@ejemplo.com."));
        // btnPrimario is looked up in the fragment's view, because the button belongs to the
        // confirmation dialog's layout and not to the activity's.
        dialogo.getView().findViewById(R.id.btnPrimario).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());

        // The temporary password is accepted as a login but routed to the password change screen.
        LoginActivity login = ingresar("beto@ejemplo.com", servidor.ultimoCorreo("beto@ejemplo.com"));
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CambiarContraseniaActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unCorreoVacioOMalEscritoNoSeEnviaYLaFlechaVuelve() {
        RecuperarCuentaActivity actividad = abrirDesdeElInicio();
        EditText correo = actividad.findViewById(R.id.eTCorreoRecuperarCuentaAct);

        actividad.findViewById(R.id.btnEnviarRecuperarCuentaAct).performClick();
        // The checks run in order on each click. An empty field gets "Ingresa los datos". An
        // address with nothing after the domain's name, such as "beto@ejemplo", gets the
        // invalid-email error. Neither case reaches the restore endpoint.
        assertEquals("Ingresa los datos", correo.getError().toString());
        correo.setText("beto@ejemplo");
        actividad.findViewById(R.id.btnEnviarRecuperarCuentaAct).performClick();
        assertEquals("El correo electrónico no es valido", correo.getError().toString());
        assertTrue(servidor.recibidas("POST api/app/restablecerpass").isEmpty());

        // The back arrow explicitly starts LoginActivity and finishes this screen, instead of
        // relying on the back stack, since LoginActivity was already finished.
        actividad.findViewById(R.id.iVVolerRecuperarCuentaAct).performClick();
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }
}
