/*
 * Robolectric tests for AjustesActivity that seed SharedPreferences, build the activity, click its
 * rows and check which activity is started next and which preference files are left. The helpers
 * read preference files from the application, open the "salir" confirmation dialog and return the
 * class name of the next started intent. The logout test opens that dialog twice: it cancels the
 * first time and confirms the second. Every navigation ends by checking the started class and, for
 * returns and logout, that the activity is finishing.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.miInformacion.MiInformacionActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.notificaciones.NotificacionesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AjustesActivityTest extends PruebaBase {

    /**
     * Opens the same named files the activity uses, through the Robolectric application, so a test
     * can seed them before setup and inspect them afterwards.
     */
    private static SharedPreferences preferencias(String archivo) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(archivo, Context.MODE_PRIVATE);
    }

    /** Toca "Cerrar sesión" y devuelve la vista del diálogo de confirmación. */
    private static View pedirCerrarSesion(AjustesActivity actividad) {
        actividad.findViewById(R.id.linLayCerrarSesion).performClick();
        // DialogFragment.show commits its transaction asynchronously, so without idling the main
        // looper findFragmentByTag("salir") would still return null here.
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view lets callers look up btnPrimario, btnSecundario and the dialog texts.
        return ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("salir")).getDialog().getWindow().getDecorView();
    }

    private static String siguientePantalla(AjustesActivity actividad) {
        // getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
        // return successive starts; with nothing started it returns null and getComponent throws.
        return shadowOf(actividad).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cerrarSesionPreguntaYConSiBorraLaSesionYAbreElLogin() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // The tab and filtro files are seeded so the test can prove logout clears more than the
        // session files.
        preferencias("tabMainActivity").edit().putInt("tab", 3).commit();
        preferencias("filtro").edit().putString("latitud", "19.4342").commit();
        AjustesActivity actividad = Robolectric.buildActivity(AjustesActivity.class).setup().get();

        View dialogo = pedirCerrarSesion(actividad);
        assertTrue(Arranque.textos(dialogo).contains("¿Deseas salir de tu cuenta?"));
        // The secondary button keeps the session: "usuario" still has entries and the activity
        // stays open.
        dialogo.findViewById(R.id.btnSecundario).performClick();
        assertFalse(preferencias("usuario").getAll().isEmpty());
        assertFalse(actividad.isFinishing());

        pedirCerrarSesion(actividad).findViewById(R.id.btnPrimario).performClick();
        // After confirming, all four files must be empty; the file name is the assertion message
        // so a failure names the file left behind.
        for (String archivo : new String[]{"inicioSesion", "usuario", "filtro", "tabMainActivity"})
            assertTrue(archivo, preferencias(archivo).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), siguientePantalla(actividad));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void losMetodosDePagoSeOcultanAlInvitadoYSegunElCodigoDeMembresia() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // codigoTipoMembresia, tipoUsuario, usuarioInvitado y lo que se espera de la fila
        Object[][] casos = {{"E", "T", false, View.GONE}, {"F", "T", false, View.VISIBLE}, {"F", "C", false, View.GONE},
                {"F", "T", true, View.GONE}};
        // Each case rewrites three keys in "usuario" and builds a fresh activity, since visibility
        // is decided during setup; for example {"F","T",false} shows the row, while switching
        // tipoUsuario to "C" or usuarioInvitado to true hides it.
        for (Object[] caso : casos) {
            preferencias("usuario").edit().putString("codigoTipoMembresia", (String) caso[0]).putString("tipoUsuario", (String) caso[1])
                    .putBoolean("usuarioInvitado", (Boolean) caso[2]).commit();
            AjustesActivity actividad = Robolectric.buildActivity(AjustesActivity.class).setup().get();
            // Arrays.toString(caso) as the message identifies which case failed.
            assertEquals(Arrays.toString(caso), caso[3], actividad.findViewById(R.id.linLayMetodosPago).getVisibility());
        }
    }

    @Test
    public void susFilasAbrenSusPantallasYCadaRegresoVuelveAMainActivity() {
        AjustesActivity actividad = Robolectric.buildActivity(AjustesActivity.class).setup().get();
        actividad.findViewById(R.id.linLayNotificaciones).performClick();
        assertEquals(NotificacionesActivity.class.getName(), siguientePantalla(actividad));
        actividad.findViewById(R.id.linLayMiInfo).performClick();
        // This call returns the second intent because the first was already consumed by the
        // previous assertion.
        assertEquals(MiInformacionActivity.class.getName(), siguientePantalla(actividad));

        // 0 stands for the system back press instead of a view id; each path uses a new activity
        // because the previous one is finishing.
        for (int regreso : new int[]{R.id.iVVolver, R.id.linLayBack, 0}) {
            AjustesActivity otra = Robolectric.buildActivity(AjustesActivity.class).setup().get();
            if (regreso == 0)
                otra.onBackPressed();
            else
                otra.findViewById(regreso).performClick();
            assertEquals(MainActivity.class.getName(), siguientePantalla(otra));
            assertTrue(otra.isFinishing());
        }
    }
}
