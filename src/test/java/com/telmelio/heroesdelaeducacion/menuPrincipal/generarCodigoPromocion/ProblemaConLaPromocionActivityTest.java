/*
 * Tests the problem-report screen reached from the coupon screen. It opens with the promotion id,
 * branch-promotion id and code as extras. The user can attach a ticket photo through a simulated
 * camera, fill in phone and message, and send an incident to the test server. Checks cover
 * validation on the device, confirmation when no photo is attached, the camera permission request,
 * the server's error text and the success dialog. The camera helper writes a real JPEG to the path
 * the screen asked for, so the uploaded file can be compared byte for byte with what the server
 * stored.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ContactanosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProblemaConLaPromocionActivityTest extends PruebaCupon {

    /**
     * Route key under which the server records incident requests.
     */
    private static final String INCIDENTE = "POST api/app/addincidente";

    /** La pantalla con los extras que le pone GenerarCodigoActivity. */
    private ProblemaConLaPromocionActivity abrirConCodigo(String codigo) {
        // Builds the same three extras the coupon screen puts on its intent, so the screen can be
        // tested without going through it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemaConLaPromocionActivity.class);
        intent.putExtra("idPromocion", 106);
        intent.putExtra("idPromocionesSucursal", 6);
        intent.putExtra("CodigoPromocion", codigo);
        // setup runs the lifecycle through resume, so views exist when the activity is returned.
        return Robolectric.buildActivity(ProblemaConLaPromocionActivity.class, intent).setup().get();
    }

    private static void escribir(Activity actividad, String telefono, String mensaje) {
        ((EditText) actividad.findViewById(R.id.eTTelefonoProblemaConLaPromoAct)).setText(telefono);
        ((EditText) actividad.findViewById(R.id.eTMensajeProblemaConLaPromoAct)).setText(mensaje);
    }

    /** Toca la fila de la foto; la cámara recibe el intent y contesta con resultado. Devuelve el archivo que pidió la pantalla. */
    private File camara(ProblemaConLaPromocionActivity actividad, int resultado) throws Exception {
        // Camera permission is granted first so the tap starts the capture intent instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tocar(actividad.findViewById(R.id.linLayFotoTicketProblemaConLaPromoAct));
        // The capture must be started for a result; the target file comes from EXTRA_OUTPUT, where
        // a camera app writes the photo.
        Intent captura = shadowOf(actividad).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.getAction());
        // Uses the Uri's path directly as a file path, which requires a file-style Uri.
        File foto = new File(((Uri) captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A file is written only for RESULT_OK; on cancel the path stays empty, as after a real
        // cancelled capture.
        if (resultado == Activity.RESULT_OK) {
            // The requested directory may not exist yet.
            foto.getParentFile().mkdirs();
            // A 30 by 60 gray bitmap stored as JPEG at quality 90: small but a valid image for
            // upload.
            Bitmap ticket = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
            ticket.eraseColor(Color.GRAY);
            try (FileOutputStream salida = new FileOutputStream(foto)) {
                ticket.compress(Bitmap.CompressFormat.JPEG, 90, salida);
            }
        }
        // Delivers the result to the screen with null data, since the photo itself is in the
        // output file.
        shadowOf(actividad).receiveResult(captura, resultado, null);
        return foto;
    }

    private List<String> hecho(ProblemaConLaPromocionActivity actividad) throws InterruptedException {
        // The success dialog appears only after the server answers.
        esperar(() -> dialogo(actividad, "hecho") != null);
        return dialogo(actividad, "hecho");
    }

    @Test
    public void desdeElCuponReportaElProblemaConLaFotoDelTicket() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity cupon = abrir(106, 6);
        String codigo = codigo(cupon);
        // Uses the intent the coupon screen actually starts, so the report screen gets the real
        // extras.
        tocar(cupon.findViewById(R.id.tVProblemaConLaPromocion));
        Intent intent = shadowOf(cupon).getNextStartedActivity();
        assertEquals(codigo, intent.getStringExtra("CodigoPromocion"));
        ProblemaConLaPromocionActivity actividad = Robolectric.buildActivity(ProblemaConLaPromocionActivity.class, intent).setup().get();

        File foto = camara(actividad, Activity.RESULT_OK);
        // A preview becomes visible once a photo was captured.
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.iVSuperPrueba).getVisibility());
        escribir(actividad, "5512345602", "No aceptaron el cupón en caja");
        tocar(actividad.findViewById(R.id.btnEnviarProblemaConLaPromoAct));

        // The folio number in the text comes from the server's answer.
        assertTrue(hecho(actividad).containsAll(List.of("¡Hecho!", "Recibimos tu reporte con el folio 1. Te contactaremos pronto.")));
        String enviado = servidor.recibidas(INCIDENTE).get(0);
        // The body must carry the code, the problem text the screen adds without typing, and the
        // typed message.
        assertTrue(enviado.contains(codigo) && enviado.contains("No me hicieron válido el descuento") && enviado.contains("No aceptaron el cupón en caja"));
        // Downloads the ticket stored by the server and compares it with the local file, so the
        // upload must arrive unaltered.
        try (InputStream ticket = new URL(servidor.url() + "img/ticket_1.jpg").openStream()) {
            assertArrayEquals(Files.readAllBytes(foto.toPath()), ticket.readAllBytes());
        }
        // The primary button opens the main screen and finishes this one.
        tocar(vistaDelDialogo(actividad, "hecho", R.id.btnPrimario));
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void sinTelefonoNiMensajeNoEnviaNada() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        ProblemaConLaPromocionActivity actividad = abrirConCodigo("HEC5R1P7W2");
        // Remembers the latest dialog before tapping; an unchanged value afterwards shows that
        // sending opened none.
        Dialog anterior = ShadowDialog.getLatestDialog();

        tocar(actividad.findViewById(R.id.btnEnviarProblemaConLaPromoAct));
        // Both fields get their error in one pass; validation does not stop at the first empty
        // field.
        assertEquals("Ingresa el teléfono", ((EditText) actividad.findViewById(R.id.eTTelefonoProblemaConLaPromoAct)).getError().toString());
        assertEquals("Describe el problema", ((EditText) actividad.findViewById(R.id.eTMensajeProblemaConLaPromoAct)).getError().toString());
        assertEquals(anterior, ShadowDialog.getLatestDialog());
        assertTrue(servidor.recibidas(INCIDENTE).isEmpty());
    }

    @Test
    public void conLaCamaraCanceladaPideConfirmarYEnviaSinFoto() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        ProblemaConLaPromocionActivity actividad = abrirConCodigo("HEC5R1P7W2");
        // A cancelled capture leaves no photo attached.
        camara(actividad, Activity.RESULT_CANCELED);
        escribir(actividad, "5512345602", "No aceptaron el cupón");

        tocar(actividad.findViewById(R.id.btnEnviarProblemaConLaPromoAct));
        // Sending without a photo opens a plain AlertDialog rather than a tagged fragment, so it
        // is found through ShadowDialog.
        Dialog confirmacion = ShadowDialog.getLatestDialog();
        assertTrue(Arranque.textos(confirmacion.getWindow().getDecorView()).contains("¿Seguro que deseas continuar sin adjuntar la foto del ticket?"));
        assertTrue(servidor.recibidas(INCIDENTE).isEmpty());
        // The positive button confirms and sends without the photo.
        tocar(((AlertDialog) confirmacion).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(hecho(actividad).contains("¡Hecho!"));
        // The multipart body has no part named Ticket.
        assertFalse(servidor.recibidas(INCIDENTE).get(0).contains("name=\"Ticket\""));
    }

    @Test
    public void conPermisoDeAlmacenamientoPeroSinElDeCamaraPideElDeCamara() {
        // No login is needed, since nothing is sent.
        ProblemaConLaPromocionActivity actividad = abrirConCodigo("HEC5R1P7W2");
        // Storage is granted but camera is not; tapping the photo row must request camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tocar(actividad.findViewById(R.id.linLayFotoTicketProblemaConLaPromoAct));
        // Several permissions may be requested together; only camera's presence is checked.
        assertTrue(List.of(shadowOf(actividad).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void unErrorDelServidorSeMuestraYContactanosAbreContactanos() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        ProblemaConLaPromocionActivity actividad = abrirConCodigo("HEC5R1P7W2");
        camara(actividad, Activity.RESULT_OK);
        // Single spaces pass the empty checks on the device, so the request is sent and the
        // server's rejection drives the error path.
        escribir(actividad, " ", " ");

        tocar(actividad.findViewById(R.id.btnEnviarProblemaConLaPromoAct));
        esperar(() -> dialogo(actividad, "advertencia") != null);
        assertTrue(dialogo(actividad, "advertencia").contains("El teléfono de contacto y el mensaje son obligatorios."));
        // The loading overlay is hidden again after the error.
        assertEquals(View.GONE, actividad.findViewById(R.id.viewLoading).getVisibility());

        tocar(vistaDelDialogo(actividad, "advertencia", R.id.btnPrimario));
        // The contact link opens the contact screen and finishes this one.
        tocar(actividad.findViewById(R.id.tVMsjContactanos));
        assertEquals(ContactanosActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }
}
