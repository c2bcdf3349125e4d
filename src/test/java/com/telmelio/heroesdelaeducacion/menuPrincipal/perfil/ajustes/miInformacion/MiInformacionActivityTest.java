/*
 * Robolectric tests for MiInformacionActivity that log in, wait for the genders loaded from the
 * server, switch sections into edit mode and check both the screen and the multipart EditUser
 * requests the server records. abrir chains login, activity setup and a wait on the gender
 * buttons; parte reads one field from the last recorded request; textosDelDialogo and hayDialogo
 * find dialog fragments by tag. A section enters edit mode on the first click of its edit/save
 * text and saves on the next click, which is why tests click the same view twice. The server's
 * replies (a 400 for a taken email, a 401 for an expired token) drive the error and logout paths.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.miInformacion;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ContactanosActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion.CambiarContraseniaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiInformacionActivityTest extends PruebaBase {

    /** Inicia sesión, abre Mi información y espera los géneros de GET Genero. */
    private MiInformacionActivity abrir(String correo) throws InterruptedException {
        iniciarSesion(correo, "Heroes2024!");
        MiInformacionActivity actividad = Robolectric.buildActivity(MiInformacionActivity.class).setup().get();
        // Setup returns before the gender request finishes; waiting for exactly two radio buttons
        // ensures rGGeneros is filled before tests read the checked gender.
        esperar(() -> ((RadioGroup) actividad.findViewById(R.id.rGGeneros)).getChildCount() == 2);
        return actividad;
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static List<String> textosDelDialogo(Activity actividad, String etiqueta) {
        // The argument must be a MiInformacionActivity or the cast throws, and the tagged fragment
        // must already be committed or dialogo is null.
        DialogFragment dialogo = (DialogFragment) ((MiInformacionActivity) actividad).getSupportFragmentManager().findFragmentByTag(etiqueta);
        return Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    private boolean hayDialogo(MiInformacionActivity actividad, String etiqueta) {
        // True once the fragment is committed, so callers poll it with esperar instead of
        // asserting immediately after an asynchronous save.
        return actividad.getSupportFragmentManager().findFragmentByTag(etiqueta) != null;
    }

    /** El valor de una parte de texto del último EditUser multipart que recibió el servidor. */
    private String parte(String nombre) {
        // Takes only the latest EditUser body and throws if none was received.
        List<String> envios = servidor.recibidas("POST api/app/edituser");
        String cuerpo = envios.get(envios.size() - 1);
        // Finds the field's header, skips the blank line (four characters of CRLFCRLF) and reads
        // up to the next CRLF followed by the boundary dashes; for a body containing
        // name="Telefono" then a blank line, "+525598765432" and CRLF--, it returns
        // "+525598765432".
        int inicio = cuerpo.indexOf("\r\n\r\n", cuerpo.indexOf("name=\"" + nombre + "\"")) + 4;
        return cuerpo.substring(inicio, cuerpo.indexOf("\r\n--", inicio));
    }

    private static int icono(Activity actividad, int id) {
        // getCreatedFromResId gives the drawable's resource id so icons can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) actividad.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editarYGuardarEnviaEditUserYGuardaLosNuevosDatos() throws Exception {
        MiInformacionActivity actividad = abrir("ana@ejemplo.com");
        RadioGroup generos = actividad.findViewById(R.id.rGGeneros);
        assertEquals("Femenino", ((RadioButton) generos.findViewById(generos.getCheckedRadioButtonId())).getText().toString());
        assertEquals("1985/04/12", texto(actividad, R.id.tVFechaDeNacimiento));
        assertEquals("+52", texto(actividad, R.id.eTCodigoTelefono));
        // Before edit mode the gender card is disabled, so the view starts read-only.
        assertFalse(actividad.findViewById(R.id.cVGeneroM).isEnabled());

        actividad.findViewById(R.id.tVEditarGuardarInfoPersonal).performClick();
        assertEquals("Guardar", texto(actividad, R.id.tVEditarGuardarInfoPersonal));
        // One click on the personal edit text enables the date, gender, photo and password
        // controls.
        for (int id : new int[]{R.id.linLayFechaNacimiento, R.id.cVGeneroM, R.id.linLayFoto, R.id.iVEditarContrasenia})
            assertTrue(actividad.findViewById(id).isEnabled());
        actividad.findViewById(R.id.cVGeneroM).performClick();
        actividad.findViewById(R.id.linLayFechaNacimiento).performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May: the label shows 20/05/1986 and the
        // request carries 1986-05-20.
        calendario.updateDate(1986, 4, 20);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the positive button before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/05/1986", texto(actividad, R.id.tVFechaDeNacimiento));
        // The contact section is also put in edit mode; its number is sent joined to the "+52"
        // code, "+52" + "5598765432" = "+525598765432".
        actividad.findViewById(R.id.tVEditarGuardarInfoContacto).performClick();
        ((EditText) actividad.findViewById(R.id.eTNumeroTelefono)).setText("5598765432");

        // The second click on the personal save text sends EditUser; the checks below show the
        // gender, date and phone all arrive in that request and are written to "usuario".
        actividad.findViewById(R.id.tVEditarGuardarInfoPersonal).performClick();
        esperar(() -> hayDialogo(actividad, "hecho"));
        assertTrue(textosDelDialogo(actividad, "hecho").contains("Se han actualizado tus datos."));
        assertEquals("1", parte("Genero_id"));
        assertEquals("1986-05-20", parte("FechaNacimiento"));
        assertEquals("+525598765432", parte("Telefono"));
        SharedPreferences usuario = actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // The name, which cannot be edited here, keeps its stored value.
        assertEquals("Ana", usuario.getString("nombre", ""));
        assertEquals(1, usuario.getInt("idGenero", 0));
        assertEquals("1986-05-20", usuario.getString("fechaNacimiento", ""));
        assertEquals("+525598765432", usuario.getString("telefono", ""));
    }

    @Test
    public void lasSeccionesSeAbrenYSeCierran() throws Exception {
        MiInformacionActivity actividad = abrir("ana@ejemplo.com");
        int[][] secciones = {{R.id.tVMsjPersonal, R.id.iVAbrirPersonal, R.id.viewPersonal},
                {R.id.tVMsjContacto, R.id.iVAbrirContacto, R.id.viewContacto},
                {R.id.tVMsjDireccion, R.id.iVAbrirDireccion, R.id.linLayViewDireccion}};
        for (int[] seccion : secciones) {
            View contenido = actividad.findViewById(seccion[2]);
            // The starting visibility is read, not assumed, so the checks hold whichever way a
            // section starts: the label toggles the content and the arrow shows chevron_right when
            // closed and chevron_down when open, and the arrow toggles it back.
            boolean abierta = contenido.getVisibility() == View.VISIBLE;
            actividad.findViewById(seccion[0]).performClick();
            assertEquals(abierta ? View.GONE : View.VISIBLE, contenido.getVisibility());
            assertEquals(abierta ? R.drawable.ic_chevron_right : R.drawable.ic_chevron_down, icono(actividad, seccion[1]));
            actividad.findViewById(seccion[1]).performClick();
            assertEquals(abierta ? View.VISIBLE : View.GONE, contenido.getVisibility());
        }
    }

    @Test
    public void unTelefonoIncompletoNoSeEnviaYPideVerificar() throws Exception {
        MiInformacionActivity actividad = abrir("ana@ejemplo.com");
        actividad.findViewById(R.id.tVEditarGuardarInfoContacto).performClick();
        EditText numero = actividad.findViewById(R.id.eTNumeroTelefono);
        numero.setText("");

        // Saving with an empty number keeps the section in edit mode: error on the field, label
        // still "Guardar", field enabled, a warning dialog and no EditUser request.
        actividad.findViewById(R.id.tVEditarGuardarInfoContacto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ingresa el teléfono", numero.getError().toString());
        assertEquals("Guardar", texto(actividad, R.id.tVEditarGuardarInfoContacto));
        assertTrue(numero.isEnabled());
        assertTrue(textosDelDialogo(actividad, "mensajeDialog").contains("Favor de verificar tus datos."));
        assertTrue(servidor.recibidas("POST api/app/edituser").isEmpty());
    }

    @Test
    public void unaFotoElegidaSeVeAunqueNoHubieraFotoYSeEnviaAlGuardar() throws Exception {
        // This account has no photo, so iVFoto starts hidden.
        MiInformacionActivity actividad = abrir("sindireccion@ejemplo.com");
        ImageView foto = actividad.findViewById(R.id.iVFoto);
        assertEquals(View.GONE, foto.getVisibility());
        actividad.findViewById(R.id.tVEditarGuardarInfoPersonal).performClick();

        // Sin permiso lo pide (1000) y no abre nada; concedido, hay que tocar otra vez.
        actividad.findViewById(R.id.linLayFoto).performClick();
        assertEquals(1000, shadowOf(actividad).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        actividad.findViewById(R.id.linLayFoto).performClick();
        // The started intent is a chooser wrapping an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        Intent selector = shadowOf(actividad).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File imagen = new File(actividad.getFilesDir(), "elegida.png");
        // A real 7x5 PNG is written so the returned Uri can be decoded; Robolectric describes the
        // resulting bitmap as "Bitmap for " plus the Uri, which proves the image came from that
        // file.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", imagen);
        // receiveResult delivers the result as if the picker had returned this file.
        shadowOf(actividad).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagen)));

        assertEquals(View.VISIBLE, foto.getVisibility());
        assertEquals(View.GONE, actividad.findViewById(R.id.iVFotoDefault).getVisibility());
        assertTrue(shadowOf(((BitmapDrawable) foto.getDrawable()).getBitmap()).getDescription().startsWith("Bitmap for " + Uri.fromFile(imagen)));
        actividad.findViewById(R.id.tVEditarGuardarInfoPersonal).performClick();
        esperar(() -> hayDialogo(actividad, "hecho"));
        // A "Foto" part with a filename shows the image is sent as a file part.
        assertTrue(servidor.recibidas("POST api/app/edituser").get(0).contains("name=\"Foto\"; filename="));
        // Al volver a abrir la pantalla se ve la foto guardada.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MiInformacionActivity.class).setup().get().findViewById(R.id.iVFoto).getVisibility());
    }

    @Test
    public void unGuardadoRechazadoMuestraElErrorYConLaSesionCaducadaNoEnviaNada() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // La sesión guarda un correo que ya es de otra cuenta: EditUser responde 400.
        RuntimeEnvironment.getApplication().getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit().putString("correoElectronico", "beto@ejemplo.com").commit();
        // The activity is built after the session email is replaced, so the save uses that email.
        MiInformacionActivity actividad = Robolectric.buildActivity(MiInformacionActivity.class).setup().get();
        View guardar = actividad.findViewById(R.id.tVEditarGuardarInfoPersonal);
        // First click enters edit mode, second sends the request that the server rejects.
        guardar.performClick();
        guardar.performClick();
        esperar(() -> hayDialogo(actividad, "mensajeDialog"));
        assertTrue(textosDelDialogo(actividad, "mensajeDialog").contains("El correo beto@ejemplo.com ya pertenece a otra cuenta."));

        // Con la sesión caducada GetPerfil responde 401: no se envía EditUser y vuelve al inicio de sesión.
        actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putString("accessToken", "caducado").commit();
        // Again enter edit mode and save, now with the expired token.
        guardar.performClick();
        guardar.performClick();
        esperar(actividad::isFinishing);
        // The count stays at one, so the second save sent no EditUser before returning to login.
        assertEquals(1, servidor.recibidas("POST api/app/edituser").size());
        assertEquals(LoginActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enEdicionElLapizAbreLaContraseniaYTocarElNombrePideContactar() throws Exception {
        MiInformacionActivity actividad = abrir("ana@ejemplo.com");
        actividad.findViewById(R.id.tVEditarGuardarInfoPersonal).performClick();

        // In edit mode the pencil opens CambiarContraseniaActivity.
        actividad.findViewById(R.id.iVEditarContrasenia).performClick();
        assertEquals(CambiarContraseniaActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());

        // Un toque (bajar y subir el dedo) sobre la etiqueta "Nombre", a través de la ventana.
        int[] posicion = new int[2];
        // The touch goes through the window's decor view at 5 pixels inside linLayNombres, so it
        // reaches whichever view handles touches there instead of calling a click listener
        // directly.
        actividad.findViewById(R.id.linLayNombres).getLocationInWindow(posicion);
        long ahora = SystemClock.uptimeMillis();
        for (int accion : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            actividad.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, accion, posicion[0] + 5, posicion[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Counting fragments tagged "contactar" checks that the down and up events opened exactly
        // one dialog.
        int dialogos = 0;
        for (Fragment f : actividad.getSupportFragmentManager().getFragments())
            if ("contactar".equals(f.getTag())) dialogos++;
        assertEquals(1, dialogos);
        assertTrue(textosDelDialogo(actividad, "contactar").contains("No es posible editar tu nombre"));
        ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("contactar")).getDialog().findViewById(R.id.btnPrimario).performClick();
        assertEquals(ContactanosActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        // The primary button opens ContactanosActivity and finishes this screen.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void laDireccionConOtroCodigoPostalSeGuardaConSusIds() throws Exception {
        MiInformacionActivity actividad = abrir("ana@ejemplo.com");
        // The municipality is filled asynchronously; waiting for it ensures the address fields are
        // loaded before they are read.
        esperar(() -> texto(actividad, R.id.eTMunicipio).equals("Benito Juárez"));
        actividad.findViewById(R.id.tVMsjDireccion).performClick();
        assertEquals("03100", texto(actividad, R.id.tVCodigoPostal));
        assertEquals("México", texto(actividad, R.id.eTPais));
        assertEquals("Ciudad de México", texto(actividad, R.id.eTEstado));

        // tVEditar is the address section's edit/save toggle; in edit mode the postal code row is
        // enabled.
        actividad.findViewById(R.id.tVEditar).performClick();
        assertTrue(actividad.findViewById(R.id.linLayCodigoPostal).isEnabled());
        actividad.findViewById(R.id.linLayCodigoPostal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The postal code search dialog is tagged "3".
        View dialogo = ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("3")).getDialog().getWindow().getDecorView();
        ((EditText) dialogo.findViewById(R.id.editText)).setText("06700");
        dialogo.findViewById(R.id.btnBuscar).performClick();
        ListView resultados = dialogo.findViewById(R.id.listView);
        esperar(() -> resultados.getAdapter() != null);
        // Clicking the first result's row sets the postal code and municipality from the search
        // result.
        resultados.performItemClick(resultados.getAdapter().getView(0, null, resultados), 0, 0);
        assertEquals("06700", texto(actividad, R.id.tVCodigoPostal));
        assertEquals("Cuauhtémoc", texto(actividad, R.id.eTMunicipio));

        actividad.findViewById(R.id.tVEditar).performClick();
        esperar(() -> hayDialogo(actividad, "alerta"));
        assertTrue(textosDelDialogo(actividad, "alerta").contains("Se han actualizado tus datos."));
        // The ids sent come from the selected result: CodigoPostal_Id 2, Municipio_Id 1, Estado_Id
        // 9 and Pais_Id 142.
        assertEquals("2", parte("CodigoPostal_Id"));
        assertEquals("1", parte("Municipio_Id"));
        assertEquals("9", parte("Estado_Id"));
        assertEquals("142", parte("Pais_Id"));
        // With no photo chosen the request has no Foto part.
        assertFalse(servidor.recibidas("POST api/app/edituser").get(0).contains("name=\"Foto\""));
    }

    @Test
    public void sinDireccionGuardarPideVerificarLosDatos() throws Exception {
        MiInformacionActivity actividad = abrir("sindireccion@ejemplo.com");
        View editar = actividad.findViewById(R.id.tVEditar);
        // The test waits until tVEditar has a click listener so the clicks below reach it.
        esperar(editar::hasOnClickListeners);
        actividad.findViewById(R.id.tVMsjDireccion).performClick();

        // Enter edit mode and save without an address: a warning dialog, the label stays "Guardar"
        // and no EditUser is sent.
        editar.performClick();
        editar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textosDelDialogo(actividad, "advertencia").contains("Favor de verificar tus datos"));
        assertEquals("Guardar", texto(actividad, R.id.tVEditar));
        assertTrue(servidor.recibidas("POST api/app/edituser").isEmpty());
    }
}
