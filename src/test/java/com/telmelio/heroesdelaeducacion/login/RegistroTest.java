/*
 * Exercises sign-up under Robolectric. A folio typed into TarjetaActivity is validated against the
 * test server, and only an accepted folio starts RegistrarUsuarioConClienteActivity with the folio
 * and a client id as extras. The helpers drive the screens the way a user would: validarFolio
 * enters a folio, buscarCodigoPostal searches in the postal-code dialog, llenar fills the whole
 * form and dialogo reads a dialog's texts. Each test then checks the dialogs, toasts and started
 * intents, along with the request bodies the server recorded under route keys such as "POST
 * api/app/nuevousuario". Server replies arrive after the click that triggers them, so every step
 * that depends on a reply first waits through esperar before it reads views or fragments.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.login.activarMembresia.RegistrarUsuarioConClienteActivity;
import com.telmelio.heroesdelaeducacion.services.ApiClient;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistroTest extends PruebaBase {

    /**
     * Builds a fresh, fully set-up TarjetaActivity, types the folio and presses continue.
     * Validation finishes asynchronously, so callers must wait for a dialog or a started activity
     * before they assert anything.
     */
    private TarjetaActivity validarFolio(String folio) {
        TarjetaActivity actividad = Robolectric.buildActivity(TarjetaActivity.class).setup().get();
        ((EditText) actividad.findViewById(R.id.eTTarjeta)).setText(folio);
        actividad.findViewById(R.id.btnContinuar).performClick();
        return actividad;
    }

    /**
     * The fragment is looked up only after esperar sees it attached; without that wait the cast
     * chain would dereference a null fragment. The result is every text in the dialog window as
     * collected by Arranque.textos, so callers test membership with contains.
     */
    private List<String> dialogo(FragmentActivity actividad, String etiqueta) throws InterruptedException {
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
        return Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    /** Abre el diálogo del código postal, busca el código y devuelve la vista del diálogo con su respuesta. */
    private View buscarCodigoPostal(RegistrarUsuarioConClienteActivity actividad, String codigo) throws InterruptedException {
        // The click shows the postal-code dialog as a fragment tagged "4", and idling the main
        // looper runs that pending transaction so findFragmentByTag can see it.
        actividad.findViewById(R.id.linLayCodigoPostal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View vista = ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("4")).getView();
        ((EditText) vista.findViewById(R.id.editText)).setText(codigo);
        vista.findViewById(R.id.btnBuscar).performClick();
        // A search ends either with an adapter on the results list or with the no-results label
        // shown. Waiting for either outcome lets the same helper serve both "06700", which has
        // results, and "99999", which has none.
        esperar(() -> ((ListView) vista.findViewById(R.id.listView)).getAdapter() != null
                || vista.findViewById(R.id.tVSinResultados).isShown());
        return vista;
    }

    /** Llena el formulario como el usuario: lada, fecha en el selector, género, código postal del diálogo, términos. */
    private void llenar(RegistrarUsuarioConClienteActivity actividad, String correo) throws InterruptedException {
        // The fields are touched only once the loading overlay is no longer shown.
        esperar(() -> !actividad.findViewById(R.id.viewLoading).isShown());
        ((EditText) actividad.findViewById(R.id.eTNombre)).setText("Lucía");
        ((EditText) actividad.findViewById(R.id.eTApellidoPaterno)).setText("Herrera");
        ((EditText) actividad.findViewById(R.id.eTCorreo)).setText(correo);
        ((EditText) actividad.findViewById(R.id.eTContra)).setText("Nuevo2024!");
        ((EditText) actividad.findViewById(R.id.eTNumCel)).setText("5512345699");
        actividad.findViewById(R.id.linLayFechaNac).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1990, 4, 17) is 17 May 1990. The test later
        // reads it back as "17/5/1990" on screen and as "1990-05-17" in the request body.
        selector.updateDate(1990, 4, 17);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        actividad.findViewById(R.id.cVGeneroF).performClick();
        ListView lista = buscarCodigoPostal(actividad, "06700").findViewById(R.id.listView);
        // Picks the first result for "06700"; the test expects this row to become CodigoPostal_Id
        // 2 and the label "06700 Cuauhtémoc - Ciudad de México - México".
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        actividad.findViewById(R.id.cBTerminosYCondiciones).performClick();
    }

    @Test
    public void conUnFolioDelCliente96SeRegistraYVuelveAlInicioSinEntrar() throws Exception {
        // Starts from the login screen's register link, so the whole chain from login to folio to
        // form is covered.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tVRegistrarmeLoginFra).performClick();
        // The intent recorded by LoginActivity's shadow is passed to buildActivity, so
        // TarjetaActivity runs with exactly the extras login gave it.
        TarjetaActivity tarjeta = Robolectric.buildActivity(TarjetaActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) tarjeta.findViewById(R.id.eTTarjeta)).setText("96-1001");
        tarjeta.findViewById(R.id.btnContinuar).performClick();
        // Folio validation goes through the server, so the registration intent exists only after
        // the reply.
        esperar(() -> shadowOf(tarjeta).peekNextStartedActivity() != null);
        Intent registro = shadowOf(tarjeta).getNextStartedActivity();
        assertEquals("96-1001", registro.getStringExtra("Tarjeta"));
        // The registration intent must carry both the folio as typed and client id 96, which later
        // reach the request body unchanged.
        assertEquals(96, registro.getIntExtra("Cliente_Id", 0));

        RegistrarUsuarioConClienteActivity actividad = Robolectric.buildActivity(RegistrarUsuarioConClienteActivity.class, registro).setup().get();
        llenar(actividad, "lucia@ejemplo.com");
        assertEquals("17/5/1990", ((TextView) actividad.findViewById(R.id.tVFechaNac)).getText().toString());
        assertEquals("06700 Cuauhtémoc - Ciudad de México - México", ((TextView) actividad.findViewById(R.id.tVCodigoPostal)).getText().toString());
        actividad.findViewById(R.id.btnSiguiente).performClick();

        // Submitting the filled form ends in the "registroCompleto" dialog, and the first
        // nuevousuario request holds the fields below.
        assertTrue(dialogo(actividad, "registroCompleto").contains("Registro completo"));
        JSONObject enviado = new JSONObject(servidor.recibidas("POST api/app/nuevousuario").get(0));
        assertEquals("96-1001", enviado.getString("Tarjeta"));
        assertEquals(96, enviado.getInt("Cliente_Id"));
        // The phone typed as "5512345699" is sent as "+525512345699", so a "+52" prefix is added
        // before sending.
        assertEquals("+525512345699", enviado.getString("Telefono"));
        assertEquals("1990-05-17", enviado.getString("FechaNacimiento"));
        // Genero_Id 2 is the value sent after cVGeneroF was clicked in llenar.
        assertEquals(2, enviado.getInt("Genero_Id"));
        assertEquals(2, enviado.getInt("CodigoPostal_Id"));

        ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("registroCompleto")).getView()
                .findViewById(R.id.btnPrimario).performClick();
        // Pressing the dialog's primary button must both start an intent and finish the
        // registration screen.
        Intent inicio = shadowOf(actividad).getNextStartedActivity();
        assertTrue(actividad.isFinishing());
        // The returned intent is replayed into a new LoginActivity, and idling the looper lets it
        // apply the intent's data before the checks.
        LoginActivity formulario = Robolectric.buildActivity(LoginActivity.class, inicio).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lucia@ejemplo.com", ((EditText) formulario.findViewById(R.id.eTCorreoLoginFra)).getText().toString());
        // The new user's e-mail is pre-filled, but no login request is sent and no further screen
        // opens, so the user is not signed in automatically.
        assertTrue(servidor.recibidas("POST login").isEmpty());
        assertNull(shadowOf(formulario).peekNextStartedActivity());
    }

    @Test
    public void soloUnFolioDelCliente96AbreElRegistro() throws Exception {
        // An unknown folio and a folio the server rejects for this company each show their own
        // "advertencia" text instead of opening the form.
        assertTrue(dialogo(validarFolio("12345"), "advertencia").contains("El folio 12345 no existe."));
        assertTrue(dialogo(validarFolio("50-2001"), "advertencia").contains("El folio ingresado es incorrecto, valida con tu empresa"));

        // A folio without the "96-" prefix is still accepted, and the registration intent carries
        // client id 96.
        TarjetaActivity repetido = validarFolio("3001");
        esperar(() -> shadowOf(repetido).peekNextStartedActivity() != null);
        assertEquals(96, shadowOf(repetido).getNextStartedActivity().getIntExtra("Cliente_Id", 0));
    }

    @Test
    public void elFormularioAvisaLoQueFaltaYRevisaLaContraseniaMientrasSeEscribe() throws Exception {
        // The intent is built by hand with the extras TarjetaActivity would send, which skips the
        // folio step.
        Intent registro = new Intent().putExtra("Tarjeta", "96-1002").putExtra("Cliente_Id", 96);
        RegistrarUsuarioConClienteActivity actividad = Robolectric.buildActivity(RegistrarUsuarioConClienteActivity.class, registro).setup().get();
        EditText contrasenia = actividad.findViewById(R.id.eTContra);

        // An empty submit flags every missing input at once. The gender message goes to
        // tv_msj_edad, while the other inputs get errors set on their own views.
        actividad.findViewById(R.id.btnSiguiente).performClick();
        assertEquals("Selecciona tu género para registrarte", ((TextView) actividad.findViewById(R.id.tv_msj_edad)).getText().toString());
        assertEquals("Necesitas aceptar los términos y condiciones", ((TextView) actividad.findViewById(R.id.cBTerminosYCondiciones)).getError().toString());
        assertEquals("Ingresa tus datos", ((EditText) actividad.findViewById(R.id.eTNombre)).getError().toString());
        assertEquals("Ingresa los datos", ((EditText) actividad.findViewById(R.id.eTCorreo)).getError().toString());
        assertEquals("Ingresa tus datos", contrasenia.getError().toString());
        assertEquals("Ingresa tu teléfono", ((EditText) actividad.findViewById(R.id.eTNumCel)).getError().toString());

        actividad.findViewById(R.id.cVGeneroM).performClick();
        actividad.findViewById(R.id.linLayFechaNac).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With a gender now chosen, a birth date of 1 January 2010 replaces the gender message
        // with the age message on the same label.
        selector.updateDate(2010, 0, 1);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        actividad.findViewById(R.id.btnSiguiente).performClick();
        assertEquals("Necesitas tener una edad mayor para registrarte", ((TextView) actividad.findViewById(R.id.tv_msj_edad)).getText().toString());

        // The password is checked on each text change, not only on submit: "abc" gets the
        // minimum-length error, and "Heroes_2024" clears it.
        contrasenia.setText("abc");
        assertTrue(contrasenia.getError().toString().startsWith("✖Contiene mínimo 8 caracteres"));
        contrasenia.setText("Heroes_2024");
        assertNull(contrasenia.getError());
        // None of the failed submits above may have reached the server.
        assertTrue(servidor.recibidas("POST api/app/nuevousuario").isEmpty());

        // The terms link opens the URL stored in urlTerminosYCondiciones with an ACTION_VIEW
        // intent.
        actividad.findViewById(R.id.tVTerminosYCondiciones).performClick();
        Intent terminos = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terminos.getAction());
        assertEquals(actividad.getString(R.string.urlTerminosYCondiciones), terminos.getDataString());
    }

    @Test
    public void unCodigoPostalSinResultadosYUnCorreoYaRegistradoSeAvisan() throws Exception {
        Intent registro = new Intent().putExtra("Tarjeta", "96-1002").putExtra("Cliente_Id", 96);
        RegistrarUsuarioConClienteActivity actividad = Robolectric.buildActivity(RegistrarUsuarioConClienteActivity.class, registro).setup().get();
        // The no-results path is taken first, and its cancel button closes the dialog; llenar then
        // opens the dialog again for "06700".
        View vista = buscarCodigoPostal(actividad, "99999");
        assertTrue(vista.findViewById(R.id.tVSinResultados).isShown());
        vista.findViewById(R.id.tVCancelar).performClick();

        llenar(actividad, "ana@ejemplo.com");
        actividad.findViewById(R.id.btnSiguiente).performClick();

        assertTrue(dialogo(actividad, "advertencia").contains("Ya existe una cuenta con el correo ana@ejemplo.com."));
        assertTrue(actividad.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * The test replaces the static ApiClient.retrofit with a client whose interceptor redirects
     * only requests whose path ends in GetCodigosPaises, so every other route still reaches the
     * normal handlers.
     */
    @Test
    public void siLasLadasNoLleganElFormularioSeLiberaYNoSeEnvia() throws Exception {
        // El servidor contesta 404 a GetCodigosPaises
        ApiClient.retrofit = ApiClient.getApiClient().newBuilder().client(new OkHttpClient.Builder().addInterceptor(cadena ->
                cadena.proceed(cadena.request().url().encodedPath().endsWith("GetCodigosPaises")
                        ? cadena.request().newBuilder().url(servidor.url() + "noExiste").build() : cadena.request())).build()).build();
        Intent registro = new Intent().putExtra("Tarjeta", "96-1002").putExtra("Cliente_Id", 96);
        RegistrarUsuarioConClienteActivity actividad = Robolectric.buildActivity(RegistrarUsuarioConClienteActivity.class, registro).setup().get();

        // Filling still works without the country codes, because llenar never selects a lada
        // itself.
        llenar(actividad, "lucia@ejemplo.com");
        actividad.findViewById(R.id.btnSiguiente).performClick();

        // The submit stops with a toast, and no nuevousuario request is sent.
        assertEquals("No se pudo cargar la lista de ladas", ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.recibidas("POST api/app/nuevousuario").isEmpty());
    }
}
