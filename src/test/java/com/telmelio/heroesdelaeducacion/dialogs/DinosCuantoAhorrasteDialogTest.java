/*
 * Tests the pending-promotion dialog that MainActivity shows under the "aplicarPromocion" tag
 * after a login through PruebaBase. Each test logs in, builds MainActivity, waits for the dialog,
 * and acts on it. It then checks what the dialog shows or what the server recorded under the
 * apply-promotion key. The server's data decides the case: the first test account has a promotion
 * pending and the second has none. In the refusal test, two activities on the same session compete
 * for one promotion.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.services.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import anfitrion.Arranque;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DinosCuantoAhorrasteDialogTest extends PruebaBase {

    /**
     * This is the key under which servidor.recibidas returns the request bodies recorded for the
     * apply-promotion endpoint, in arrival order.
     */
    private static final String APLICAR = "POST api/app/aplicarpromocion";

    /** Abre MainActivity y espera el diálogo de la promoción pendiente. */
    private DialogFragment abrirDialogo(MainActivity actividad) throws Exception {
        // The dialog is added only after MainActivity's request for the pending promotion is
        // answered, so a lookup right after setup can be null; esperar polls until the tag
        // appears.
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("aplicarPromocion") != null);
        return (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("aplicarPromocion");
    }

    private List<String> textos(DialogFragment dialogo) {
        // A DialogFragment's dialog lives in its own window, so its texts are read from that
        // window's decor view and not from the activity's.
        return Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    @Test
    public void conUnaPromocionPendienteContinuarEnviaElAhorroYCierra() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        DialogFragment dialogo = abrirDialogo(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The place, the description and the bracketed amount shown here come from the promotion
        // the server holds for this account.
        assertTrue(textos(dialogo).containsAll(List.of("La Casa de Toño", "2x1 2x1 en aguas frescas", "[$250.00]")));

        ((EditText) dialogo.getDialog().findViewById(R.id.eTAhorro)).setText("180.50");
        dialogo.getDialog().findViewById(R.id.btnContinuar).performClick();

        // A successful send closes the dialog, so getDialog becomes null. Exactly one body must
        // then carry the promotion code and the typed amount, with "180.50" serialized as 180.5.
        esperar(() -> dialogo.getDialog() == null);
        assertEquals(1, servidor.recibidas(APLICAR).size());
        String cuerpo = servidor.recibidas(APLICAR).get(0);
        assertTrue(cuerpo, cuerpo.contains("\"CodigoPromocion\":\"HEC5R1P7W2\"") && cuerpo.contains("\"Ahorro\":180.5"));
    }

    @Test
    public void elMontoAvisaBajoElMinimoYSobreElLimite() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        DialogFragment dialogo = abrirDialogo(Robolectric.buildActivity(MainActivity.class).setup().get());
        EditText monto = dialogo.getDialog().findViewById(R.id.eTAhorro);
        TextView mensaje = dialogo.getDialog().findViewById(R.id.tVMensaje);

        // The message changes within each setText, so no waiting is needed. 99 is below the
        // minimum. "1,000", comma included, is within range, while 1000.01 already exceeds the
        // maximum. Clearing the field hides the message.
        monto.setText("99");
        assertEquals("El monto ingresado es menor al mínimo establecido. ¿Deseas continuar?", mensaje.getText().toString());
        assertEquals(View.VISIBLE, mensaje.getVisibility());
        monto.setText("1,000");
        assertEquals(View.GONE, mensaje.getVisibility());
        monto.setText("1000.01");
        assertEquals("El monto ingresado excede el máximo establecido. ¿Deseas continuar?", mensaje.getText().toString());
        assertEquals(View.VISIBLE, mensaje.getVisibility());
        monto.setText("");
        assertEquals(View.GONE, mensaje.getVisibility());
    }

    @Test
    public void unPuntoSoloAvisaYSeEnviaComoCero() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        DialogFragment dialogo = abrirDialogo(Robolectric.buildActivity(MainActivity.class).setup().get());

        ((EditText) dialogo.getDialog().findViewById(R.id.eTAhorro)).setText(".");
        // A lone "." still shows the warning but is not blocked: Continuar sends it, and the body
        // carries 0.
        assertEquals(View.VISIBLE, dialogo.getDialog().findViewById(R.id.tVMensaje).getVisibility());
        dialogo.getDialog().findViewById(R.id.btnContinuar).performClick();

        esperar(() -> dialogo.getDialog() == null);
        String cuerpo = servidor.recibidas(APLICAR).get(0);
        assertTrue(cuerpo, cuerpo.contains("\"Ahorro\":0"));
    }

    @Test
    public void siElServidorRechazaMuestraSuErrMensajeYElDialogoSigue() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // La app abierta dos veces: el cupón se aplica en la primera antes que en la segunda.
        DialogFragment primero = abrirDialogo(Robolectric.buildActivity(MainActivity.class).setup().get());
        // This second MainActivity on the same session gets its own dialog for the same promotion.
        // Once the first dialog applies the promotion, the server refuses the second send.
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment segundo = abrirDialogo(actividad);
        primero.getDialog().findViewById(R.id.btnContinuar).performClick();
        esperar(() -> primero.getDialog() == null);

        segundo.getDialog().findViewById(R.id.btnContinuar).performClick();

        // The refusal arrives as a separate "advertencia" dialog carrying the server's text, while
        // the promotion dialog stays showing.
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("advertencia") != null);
        DialogFragment error = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("advertencia");
        assertTrue(textos(error).contains("El cupón ya fue aplicado."));
        assertTrue(segundo.getDialog().isShowing());
    }

    @Test
    public void omitirCierraSinEnviarNada() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        DialogFragment dialogo = abrirDialogo(Robolectric.buildActivity(MainActivity.class).setup().get());

        // Omitir closes the dialog, and the apply endpoint records no request at all.
        dialogo.getDialog().findViewById(R.id.tVOmitir).performClick();

        esperar(() -> dialogo.getDialog() == null);
        assertTrue(servidor.recibidas(APLICAR).isEmpty());
    }

    @Test
    public void sinPromocionesPendientesNoSeMuestra() throws Exception {
        // The second test account has no pending promotion on the server.
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Con la petición hecha y ninguna en curso, su respuesta ya está en el hilo principal.
        OkHttpClient cliente = (OkHttpClient) ApiClient.retrofit.callFactory();
        esperar(() -> !servidor.recibidas("GET api/app/promocionnoaplicada").isEmpty()
                && cliente.dispatcher().runningCallsCount() == 0);
        // Because the response has already been delivered and the final idle in esperar has run
        // the queued callback, a null lookup here means the dialog was never added.
        assertNull(actividad.getSupportFragmentManager().findFragmentByTag("aplicarPromocion"));
    }
}
