/*
 * Tests the promotion code screen under Robolectric against a local test server. Each test logs in
 * and opens the screen with a promotion id and a branch-promotion id as intent extras. It waits
 * for the code through the shared helpers, then drives taps and long presses. It checks views,
 * dialogs found by fragment tag, the clipboard, started intents and the JSON bodies the server
 * recorded. The first group covers generating and showing the code, and the second covers sending
 * the amount saved, where a warning dialog may stand between the tap on finish and the request.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.EstablecimientoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GenerarCodigoActivityTest extends PruebaCupon {

    /**
     * The casts expect an ImageView holding a BitmapDrawable, so any other view or drawable fails
     * the test with a ClassCastException rather than an assertion.
     */
    private static Bitmap imagen(View vista) {
        return ((BitmapDrawable) ((ImageView) vista).getDrawable()).getBitmap();
    }

    /**
     * Reads texts starting at the window's decor view, so assertions match anything on screen
     * rather than one container.
     */
    private List<String> textos(Activity actividad) {
        return Arranque.textos(actividad.getWindow().getDecorView());
    }

    // 1. Generar el código

    @Test
    public void generaElCodigoConLaTarjetaDeMembresiaYLosDosCodigosEnQRDialog() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        // In this pair the screen ends up showing the membership card and both code formats behind
        // buttons.
        GenerarCodigoActivity actividad = abrir(106, 6);

        // Blocks until the code label and the finish button are shown, so every check below runs
        // after the generate request was answered.
        String codigo = codigo(actividad);
        ViewGroup tarjeta = actividad.findViewById(R.id.linLayTarjetaMembresia);
        ImageView logo = actividad.findViewById(R.id.iVSucursarlGenerarCodigoAct);
        // Picasso entrega sus imágenes en lotes cada 200 ms del reloj del teléfono.
        esperar(() -> {
            // Advancing the main looper's clock 200 ms on each check lets delayed image deliveries
            // run; without it the images could never arrive and the condition would stay false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The logo must be set and no longer built from the placeholder pin resource, so this
            // waits for the downloaded branch logo and not the default shown while loading.
            return tarjeta.getChildCount() > 0 && logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo_pin;
        });
        assertTrue(textos(actividad).containsAll(List.of("La Casa de Toño", "Centro", "Café Café de olla gratis con tu desayuno")));
        assertTrue(Arranque.textos(tarjeta).containsAll(List.of("Alberto Martínez Soto", "96-0002")));
        assertEquals("$250.00", ((EditText) actividad.findViewById(R.id.eTDineroAhorradoGenerarCodigoAct)).getHint().toString());
        // With the membership card shown, the toggle between coupon and card stays hidden.
        assertEquals(View.GONE, actividad.findViewById(R.id.tv_ver_cupon).getVisibility());
        // Reads the first recorded generate-coupon body; its Promocion_Id must equal the 106
        // extra, proving the screen forwards the intent value.
        assertEquals(106, new JsonParser().parse(servidor.recibidas("POST api/app/generacupon").get(0)).getAsJsonObject().get("Promocion_Id").getAsInt());

        // The barcode button opens a dialog tagged qrDialog.
        tocar(actividad.findViewById(R.id.iVGenerarBarCode));
        assertTrue(dialogo(actividad, "qrDialog").contains("Escanea el código para canjear la promoción. Puedes dejar presionado para copiar el texto del código."));
        Bitmap barras = imagen(vistaDelDialogo(actividad, "qrDialog", R.id.iVQrDialogQr));
        // A barcode is wider than tall, while the QR below is square, so the aspect ratio alone
        // tells the two formats apart.
        assertTrue(barras.getWidth() > barras.getHeight());
        // Closed before the QR button is tapped, since both formats are shown in a dialog under
        // the same tag.
        tocar(vistaDelDialogo(actividad, "qrDialog", R.id.iVCancelarDialogQr));
        tocar(actividad.findViewById(R.id.iVGenerarQr));
        Bitmap qr = imagen(vistaDelDialogo(actividad, "qrDialog", R.id.iVQrDialogQr));
        assertEquals(qr.getWidth(), qr.getHeight());
        // A long press on the dialog image copies the code; the clipboard's first item must equal
        // the code read from the screen label.
        tocarLargo(vistaDelDialogo(actividad, "qrDialog", R.id.iVQrDialogQr));
        assertEquals(codigo, ((ClipboardManager) actividad.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // The restrictions row opens its own dialog tagged restriccionDialog with the promotion's
        // terms.
        tocar(actividad.findViewById(R.id.linLayRestricciones));
        assertTrue(dialogo(actividad, "restriccionDialog").contains("Válido presentando tu membresía vigente. No acumulable con otras promociones."));
    }

    @Test
    public void unSoloCodigoSeMuestraEnLineaYUnToqueLargoLoCopia() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        // With this pair a single code format is shown inline and the QR button is hidden.
        GenerarCodigoActivity actividad = abrir(101, 1);
        String codigo = codigo(actividad);

        ImageView enLinea = actividad.findViewById(R.id.iVCodigoMostrado);
        assertEquals(View.VISIBLE, enLinea.getVisibility());
        assertEquals(View.GONE, actividad.findViewById(R.id.iVGenerarQr).getVisibility());
        // A square inline image is the QR form.
        assertEquals(imagen(enLinea).getWidth(), imagen(enLinea).getHeight());

        // Here the long press is on the code label, not the image; it both copies and shows a
        // toast.
        tocarLargo(actividad.findViewById(R.id.tVCodigoDeCuponGenerarCodigoAct));
        assertEquals("Código copiado", ShadowToast.getTextOfLatestToast());
        assertEquals(codigo, ((ClipboardManager) actividad.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Tapping the inline image opens a dialog tagged "dialog"; only its presence is checked.
        tocar(enLinea);
        assertTrue(dialogo(actividad, "dialog") != null);
    }

    @Test
    public void unCuponAlternaConLaTarjetaYSuNombreAbreElEstablecimientoConLaUbicacionDelUsuario() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        // Coordinates are stored as strings in the "usuario" preferences before the screen opens;
        // commit writes them synchronously so they are present when the screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit()
                .putString("latitud", "19.4326").putString("longitud", "-99.1332").commit();
        GenerarCodigoActivity actividad = abrir(105, 5);
        // The returned code is unused; the call only waits for loading to finish.
        codigo(actividad);
        TextView verCupon = actividad.findViewById(R.id.tv_ver_cupon);
        // cupon holds the coupon card and tarjeta the membership card; the assertions expect only
        // one of them visible at a time.
        ViewGroup cupon = actividad.findViewById(R.id.linlay_cupon), tarjeta = actividad.findViewById(R.id.linLayTarjetaMembresia);
        assertTrue(Arranque.textos(cupon).containsAll(List.of("La Casa de Toño", "$50", "$50 de descuento en consumo mínimo de $300")));
        assertEquals(View.GONE, tarjeta.getVisibility());

        // The first tap switches to the card: the label becomes "Ver cupón" and the coupon
        // container is emptied, not just hidden.
        tocar(verCupon);
        assertEquals("Ver cupón", verCupon.getText().toString());
        assertEquals(0, cupon.getChildCount());
        assertEquals(View.VISIBLE, tarjeta.getVisibility());
        // The second tap rebuilds the coupon and the label returns to "Ver tarjeta".
        tocar(verCupon);
        assertEquals("Ver tarjeta", verCupon.getText().toString());
        assertEquals(View.GONE, tarjeta.getVisibility());

        // The branch name inside the rebuilt coupon opens the establishment profile with branch id
        // 1 and the stored coordinates, which arrive as doubles parsed from the stored strings and
        // are compared within 1e-9.
        tocar(cupon.findViewById(R.id.tVNombreSucursalItemBusEs2));
        Intent perfil = shadowOf(actividad).getNextStartedActivity();
        assertEquals(EstablecimientoActivity.class.getName(), perfil.getComponent().getClassName());
        assertEquals(1, perfil.getIntExtra("idEstablecimiento", 0));
        assertEquals(19.4326, perfil.getExtras().getDouble("latitudUsuario", 0), 1e-9);
        assertEquals(-99.1332, perfil.getExtras().getDouble("longitudUsuario", 0), 1e-9);
    }

    @Test
    public void unCuponYaAplicadoAvisaYCierra() throws Exception {
        // A different account, for which the server answers that the coupon for promotion 101 was
        // already applied.
        iniciarSesion("ana@ejemplo.com", CONTRASENIA);
        GenerarCodigoActivity actividad = abrir(101, 1);

        // The warning appears only after the server answers, so it is awaited before being read.
        esperar(() -> dialogo(actividad, "advertencia") != null);
        assertTrue(dialogo(actividad, "advertencia").contains("El cupón ya ha sido aplicado anteriormente"));
        // The primary button of this warning also finishes the screen.
        tocar(vistaDelDialogo(actividad, "advertencia", R.id.btnPrimario));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void unErrorDeGeneraCuponMuestraSuErrorYCierra() throws Exception {
        // An account without membership; the generate request fails and the server's message is
        // shown as is.
        iniciarSesion("invitado@ejemplo.com", "Invitado2024!");
        GenerarCodigoActivity actividad = abrir(106, 6);

        esperar(() -> dialogo(actividad, "advertencia") != null);
        assertTrue(dialogo(actividad, "advertencia").contains("Necesitas una membresía vigente para usar esta promoción."));
        tocar(vistaDelDialogo(actividad, "advertencia", R.id.btnPrimario));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void trasCerrarElErrorDeGeneraCuponProblemaConLaPromocionNoHaceNada() throws Exception {
        iniciarSesion("invitado@ejemplo.com", "Invitado2024!");
        GenerarCodigoActivity actividad = abrir(106, 6);
        esperar(() -> dialogo(actividad, "advertencia") != null);

        ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("advertencia")).getDialog().onBackPressed();
        // Clears intents queued so far, so the null check below sees only what the tap starts.
        shadowOf(actividad).clearNextStartedActivities();
        // Without a generated code the problem-report link must start no activity.
        tocar(actividad.findViewById(R.id.tVProblemaConLaPromocion));
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void sinLaPromocionLaFlechaCierraLaPantalla() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        // Ids 999 match no promotion: the screen asks for the promotion once and never requests a
        // code.
        GenerarCodigoActivity actividad = abrir(999, 999);

        // Waits for the lookup to be recorded first; checking that no generate call was made any
        // earlier could pass only because nothing had been sent yet.
        esperar(() -> servidor.recibidas("POST api/app/getpromocion").size() == 1);
        assertTrue(servidor.recibidas("POST api/app/generacupon").isEmpty());
        tocar(actividad.findViewById(R.id.iVVolverGenerarCodigoAct));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void alRecrearLaPantallaConQRDialogAbiertoSeCierraElDialogoYNoLaApp() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        // The controller is kept so the activity can be recreated; pantalla.get() returns the new
        // instance after recreate.
        ActivityController<GenerarCodigoActivity> pantalla = controlador(106, 6);
        codigo(pantalla.get());
        tocar(pantalla.get().findViewById(R.id.iVGenerarBarCode));
        assertTrue(dialogo(pantalla.get(), "qrDialog") != null);

        // recreate destroys and rebuilds the activity as on a configuration change; the new
        // instance must load its code again without crashing and without the old dialog.
        pantalla.recreate();
        codigo(pantalla.get());
        assertNull(pantalla.get().getSupportFragmentManager().findFragmentByTag("qrDialog"));
    }

    // 2. Aplicar el ahorro

    private JsonObject aplicada(int i) {
        // Parses the i-th recorded apply-promotion body as a JSON object; index 0 is the first
        // apply request.
        return new JsonParser().parse(servidor.recibidas("POST api/app/aplicarpromocion").get(i)).getAsJsonObject();
    }

    @Test
    public void finalizarAplicaElAhorroYContinuarVuelveAlInicio() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity actividad = abrir(106, 6);
        // Kept to compare with the CodigoPromocion field sent.
        String codigo = codigo(actividad);

        // An amount of 300 raises no range warning, so the request goes straight out and the
        // success dialog tagged promocion follows.
        finalizar(actividad, "300");
        esperar(() -> dialogo(actividad, "promocion") != null);
        assertTrue(dialogo(actividad, "promocion").contains("¡Promoción aplicada!"));
        JsonObject enviada = aplicada(0);
        assertEquals(codigo, enviada.get("CodigoPromocion").getAsString());
        // Ahorro is sent as a number: the text "300" arrives as 300.0.
        assertEquals(300.0, enviada.get("Ahorro").getAsDouble(), 0);
        // The body carries the branch-promotion id 6, not the promotion id 106.
        assertEquals(6, enviada.get("PromocionesSucursal_Id").getAsInt());

        // Continue opens the main screen and finishes this one.
        tocar(vistaDelDialogo(actividad, "promocion", R.id.cVContinuar));
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void sinMontoPideCuantoSeAhorro() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity actividad = abrir(106, 6);
        codigo(actividad);

        // An empty amount is stopped on the device with a warning and nothing is sent.
        finalizar(actividad, "");
        assertTrue(dialogo(actividad, "advertencia").contains("Compártenos cuánto te ahorraste y sigue disfrutando"));
        assertTrue(servidor.recibidas("POST api/app/aplicarpromocion").isEmpty());
    }

    @Test
    public void bajoElMinimoAvisaUnaSolaVezYEditarNoEnviaNada() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity actividad = abrir(106, 6);
        codigo(actividad);

        // 50 is below the promotion's minimum, so a warning asks whether to continue.
        finalizar(actividad, "50");
        assertTrue(dialogo(actividad, "advertencia").contains("El monto ingresado es menor al mínimo establecido. ¿Deseas continuar?"));
        // The secondary button closes the warning without sending.
        tocar(vistaDelDialogo(actividad, "advertencia", R.id.btnSecundario));
        assertNull(dialogo(actividad, "advertencia"));
        assertTrue(servidor.recibidas("POST api/app/aplicarpromocion").isEmpty());

        // The same amount again skips the warning and is sent, so the below-minimum warning shows
        // once per screen rather than on every tap.
        finalizar(actividad, "50");
        esperar(() -> dialogo(actividad, "promocion") != null);
        assertEquals(50.0, aplicada(0).get("Ahorro").getAsDouble(), 0);
    }

    @Test
    public void unPuntoSoloCuentaComoCeroBajoElMinimo() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity actividad = abrir(106, 6);
        codigo(actividad);

        // A lone "." is treated as zero and gets the below-minimum warning instead of being
        // rejected as empty or failing to parse.
        finalizar(actividad, ".");
        assertTrue(dialogo(actividad, "advertencia").contains("El monto ingresado es menor al mínimo establecido. ¿Deseas continuar?"));
    }

    @Test
    public void sobreElLimiteAvisaYAceptarAplica() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity actividad = abrir(106, 6);
        codigo(actividad);

        // 5000 exceeds the maximum; accepting with the primary button sends the amount unchanged.
        finalizar(actividad, "5000");
        assertTrue(dialogo(actividad, "advertencia").contains("El monto ingresado excede el máximo establecido. ¿Deseas continuar?"));
        tocar(vistaDelDialogo(actividad, "advertencia", R.id.btnPrimario));
        esperar(() -> dialogo(actividad, "promocion") != null);
        assertEquals(5000.0, aplicada(0).get("Ahorro").getAsDouble(), 0);
    }

    @Test
    public void unCuponAplicadoEnOtraPantallaMuestraElErrorDelServidor() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity primera = abrir(106, 6);
        String codigo = codigo(primera);
        // A second screen for the same pair gets the same code from the server, so the code
        // follows the user and promotion, not the screen instance.
        GenerarCodigoActivity segunda = abrir(106, 6);
        assertEquals(codigo, codigo(segunda));
        finalizar(primera, "300");
        esperar(() -> dialogo(primera, "promocion") != null);

        // The second apply of a code already used shows the server's error; no success dialog
        // appears and, unlike generate errors, the screen stays open.
        finalizar(segunda, "300");
        esperar(() -> dialogo(segunda, "advertencia") != null);
        assertTrue(dialogo(segunda, "advertencia").contains("El cupón ya fue aplicado."));
        assertNull(dialogo(segunda, "promocion"));
        assertFalse(segunda.isFinishing());
    }
}
