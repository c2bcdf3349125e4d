package com.telmelio.heroesdelaeducacion.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;

import com.facebook.CustomTabMainActivity;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * El SDK de Facebook corre de verdad; sus servidores no se alcanzan desde aquí, así que la prueba contesta lo que
 * contestarían la página de inicio de sesión (la redirección con el token) y el Graph (/me).
 */
@Config(shadows = IniciarSesionConFacebookTest.SombraGraphRequest.class, instrumentedPackages = "com.facebook")
public class IniciarSesionConFacebookTest extends PruebaBase {

    /** Guarda las peticiones al Graph en lugar de mandarlas a Facebook. */
    @Implements(GraphRequest.class)
    public static class SombraGraphRequest {
        static final List<GraphRequest> enviadas = new ArrayList<>();
        @RealObject
        private GraphRequest real;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            enviadas.add(real);
            return null;
        }
    }

    @Test
    public void conFacebookPideCorreoEIdAlGraphYEntraConEllos() throws Exception {
        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class).setup().get();
        actividad.findViewById(R.id.btnIngresarFBLoginFra).performClick();

        // El SDK abre su FacebookActivity; en un teléfono sin la app de Facebook, esta abre el navegador.
        IntentForResult pedido = shadowOf(actividad).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<FacebookActivity> controlador = Robolectric.buildActivity(FacebookActivity.class, pedido.intent);
        shadowOf(controlador.get()).setCallingActivity(actividad.getComponentName());
        FacebookActivity facebook = controlador.setup().get();
        IntentForResult navegador = shadowOf(facebook).getNextStartedActivityForResult();
        Bundle oauth = navegador.intent.getBundleExtra(CustomTabMainActivity.EXTRA_PARAMS);
        assertEquals(actividad.getString(R.string.facebook_app_id), oauth.getString("client_id"));
        assertEquals("public_profile,email", oauth.getString("scope"));

        // Facebook redirige con el token; la firma lleva el id del usuario de Facebook.
        String firmado = Base64.encodeToString("{\"user_id\":\"1020304050\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String redireccion = oauth.getString("redirect_uri") + "#access_token=EAAprueba&expires_in=5183999"
                + "&granted_scopes=public_profile%2Cemail&denied_scopes=&signed_request=firma." + firmado
                + "&state=" + Uri.encode(oauth.getString("state"));
        shadowOf(facebook).receiveResult(navegador.intent, Activity.RESULT_OK,
                new Intent().putExtra(CustomTabMainActivity.EXTRA_URL, redireccion));
        shadowOf(actividad).receiveResult(pedido.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        shadowOf(actividad).clearNextStartedActivities(); // las pantallas de Facebook ya se atendieron

        // La app pide al Graph /me con id y email, y el Graph contesta.
        GraphRequest me = SombraGraphRequest.enviadas.stream()
                .filter(g -> "id,email".equals(g.getParameters().getString("fields"))).findFirst().get();
        assertEquals("me", me.getGraphPath());
        JSONObject perfil = new JSONObject().put("id", "1020304050").put("email", "facebook@ejemplo.com");
        me.getCallback().onCompleted(new GraphResponse(me, null, perfil.toString(), perfil));

        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        Uri login = Uri.parse("?" + servidor.recibidas("POST login").get(0));
        assertEquals("password", login.getQueryParameter("grant_type"));
        assertEquals("facebook@ejemplo.com", login.getQueryParameter("username"));
        assertEquals("1020304050", login.getQueryParameter("password"));
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        // Se guarda el correo con el que se entró, no el del campo (vacío): el próximo arranque puede renovar la sesión.
        assertEquals("", ((EditText) actividad.findViewById(R.id.eTCorreoLoginFra)).getText().toString());
        assertEquals("facebook@ejemplo.com", actividad.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE)
                .getString("correoElectronico", ""));
    }
}
