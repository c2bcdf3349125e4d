/*
 * Checks how LoginActivity and MainActivity handle a session against the test server. A stored
 * refresh token is renewed on launch, a rejected token or a missing session leads back to login,
 * some accounts are routed to the password-change or account-activation screens, the eye icon
 * toggles password visibility, and FirebaseService is registered and keeps a push token. Login
 * bodies are form-encoded, so the tests prefix them with "?" and read the fields with
 * Uri.getQueryParameter.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.firebase.FirebaseService;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion.CambiarContraseniaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SesionTest extends PruebaBase {

    /**
     * Removes the next started intent from the shadow and returns its target class. It fails when
     * nothing has started yet, so callers wait with peekNextStartedActivity first.
     */
    private static String siguiente(Activity actividad) {
        return shadowOf(actividad).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unaSesionGuardadaSeRenuevaAlAbrirYVaAMainActivity() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");

        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class).setup().get();

        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), siguiente(actividad));
        // Index 1 is the second login request: index 0 is the sign-in made by iniciarSesion, and
        // index 1 is the renewal sent when LoginActivity opens.
        Uri renovacion = Uri.parse("?" + servidor.recibidas("POST login").get(1));
        assertEquals("refresh_token", renovacion.getQueryParameter("grant_type"));
        assertEquals("ana@ejemplo.com", renovacion.getQueryParameter("client_id"));
    }

    @Test
    public void sinSesionValidaSePideIniciarSesion() throws Exception {
        // Renovación rechazada por el servidor.
        RuntimeEnvironment.getApplication().getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit()
                .putString("correoElectronico", "ana@ejemplo.com").putString("refreshToken", "caducado").commit();
        // The stored token "caducado" is refused by the server. The screen shows "advertencia"
        // with a sign-in prompt and does not navigate anywhere.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        esperar(() -> login.getSupportFragmentManager().findFragmentByTag("advertencia") != null);
        DialogFragment dialogo = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("advertencia");
        assertTrue(Arranque.textos(dialogo.getDialog().getWindow().getDecorView()).contains("Inicie sesión nuevamente"));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // MainActivity sin sesión manda al inicio.
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).create().get();
        // Creating MainActivity without a session is already enough for it to start LoginActivity
        // and finish itself.
        assertEquals(LoginActivity.class.getName(), siguiente(principal));
        assertTrue(principal.isFinishing());
    }

    @Test
    public void unaContraseniaTemporalYUnCorreoSinValidarLlevanASuPantalla() throws Exception {
        // Signing in with a temporary password leads to CambiarContraseniaActivity instead of
        // MainActivity.
        LoginActivity temporal = ingresar("temporal@ejemplo.com", "Temp1234#");
        esperar(() -> shadowOf(temporal).peekNextStartedActivity() != null);
        assertEquals(CambiarContraseniaActivity.class.getName(), siguiente(temporal));

        // The session from the first sign-in is cleared, so the second sign-in starts from an
        // empty "inicioSesion" store.
        RuntimeEnvironment.getApplication().getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity pendiente = ingresar("pendiente@ejemplo.com", "Heroes2024!");
        esperar(() -> shadowOf(pendiente).peekNextStartedActivity() != null);
        // An account whose e-mail is not yet validated goes to ActivarCuentaActivity, and the
        // login screen finishes.
        assertEquals(ActivarCuentaActivity.class.getName(), siguiente(pendiente));
        assertTrue(pendiente.isFinishing());
    }

    @Test
    public void elOjoMuestraYOcultaLaContrasenia() {
        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText contrasenia = actividad.findViewById(R.id.eTContraLoginFra);
        ImageView ojo = actividad.findViewById(R.id.iVMostrarContraseniaLoginAct);

        // Each tap swaps the transformation method and the icon together: the first tap shows the
        // password with the active icon, and the second hides it again.
        ojo.performClick();
        assertTrue(contrasenia.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.ic_view_password_active, shadowOf(ojo.getDrawable()).getCreatedFromResId());

        ojo.performClick();
        assertTrue(contrasenia.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_view_password_unactive, shadowOf(ojo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void elServicioGuardaElTokenPushYSinTokenDeFirebaseNoSeMandaFtoken() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        // Asks the package manager which services in this package handle the Firebase messaging
        // action, which checks the manifest declaration without running Firebase.
        List<ResolveInfo> servicios = contexto.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(contexto.getPackageName()), 0);
        assertTrue(servicios.stream().anyMatch(s -> s.serviceInfo.name.equals(FirebaseService.class.getName())));
        // onNewToken stores the token where the static FirebaseService.getToken can read it.
        Robolectric.buildService(FirebaseService.class).create().get().onNewToken("token-nuevo");
        assertEquals("token-nuevo", FirebaseService.getToken());

        iniciarSesion("ana@ejemplo.com", "Heroes2024!");

        // FirebaseInstanceId reports no token here. Even though FirebaseService holds
        // "token-nuevo", the first login body has Plataforma=Android and no ftoken field.
        assertNull(FirebaseInstanceId.getInstance().getToken());
        Uri login = Uri.parse("?" + servidor.recibidas("POST login").get(0));
        assertEquals("Android", login.getQueryParameter("Plataforma"));
        assertFalse(login.getQueryParameterNames().contains("ftoken"));
    }
}
