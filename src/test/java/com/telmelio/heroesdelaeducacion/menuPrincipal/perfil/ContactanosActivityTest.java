/*
 * Robolectric tests for the contact actions on ContactanosActivity and
 * GarantiaDeSatisfaccionActivity. The WhatsApp and email controls should start ACTION_VIEW and
 * ACTION_SENDTO intents, long presses should copy the phone number or email with a toast, and
 * missing apps should produce an error toast. Whether WhatsApp is present is simulated by
 * installing a package in the shadow package manager. Started intents are read one at a time from
 * the activity shadow's queue, and toasts through ShadowToast.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactanosActivityTest extends PruebaBase {

    /** Deja "instalada" la app con ese paquete en el teléfono. */
    private static void instalar(String paquete) {
        // A PackageInfo with only its package name is enough for the shadow package manager to
        // list that package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = paquete;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void conWhatsappAbreElChatYElCorreoAbreUnMensajeNuevo() {
        instalar("com.whatsapp");
        ContactanosActivity actividad = Robolectric.buildActivity(ContactanosActivity.class).setup().get();

        actividad.findViewById(R.id.btnWhatsapp).performClick();
        Intent chat = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The phone number goes into the URL as written, spaces included, and the assertion
        // matches that exact string.
        assertEquals("https://api.whatsapp.com/send?phone=+52 55 5555 0100", chat.getDataString());

        actividad.findViewById(R.id.btnEmail).performClick();
        Intent correo = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:contacto@empresa.example", correo.getDataString());
    }

    @Test
    public void sinWhatsappAvisaYConWhatsappBusinessAbreElChat() {
        // No package is installed in this test, so the first WhatsApp click should show a toast
        // and start nothing.
        ContactanosActivity actividad = Robolectric.buildActivity(ContactanosActivity.class).setup().get();

        actividad.findViewById(R.id.btnWhatsapp).performClick();
        assertEquals("WhatsApp no está instalado en tu teléfono", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(actividad).getNextStartedActivity());

        // Installing only the business package is enough for the same button to open the chat with
        // the same URL.
        instalar("com.whatsapp.w4b");
        actividad.findViewById(R.id.btnWhatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+52 55 5555 0100", shadowOf(actividad).getNextStartedActivity().getDataString());
    }

    @Test
    public void sinAppDeCorreoMuestraElError() {
        // With checkActivities(true), Robolectric makes starting an intent that no activity
        // resolves fail. No mail app is registered here, so the toast is expected to carry text
        // mentioning the SENDTO action.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ContactanosActivity actividad = Robolectric.buildActivity(ContactanosActivity.class).setup().get();

        actividad.findViewById(R.id.btnEmail).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Intent.ACTION_SENDTO));
    }

    @Test
    public void unaPulsacionLargaCopiaElTelefonoOElCorreo() {
        ContactanosActivity actividad = Robolectric.buildActivity(ContactanosActivity.class).setup().get();
        ClipboardManager portapapeles = (ClipboardManager) actividad.getSystemService(Context.CLIPBOARD_SERVICE);

        // Each long press replaces the clipboard's primary clip, so the second check sees only the
        // email.
        actividad.findViewById(R.id.linLayTelefono).performLongClick();
        assertEquals("+52 55 5555 0100", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Se ha copiado el teléfono", ShadowToast.getTextOfLatestToast());

        actividad.findViewById(R.id.linLayEmail).performLongClick();
        assertEquals("contacto@empresa.example", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Se ha copiado el email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laGarantiaDeSatisfaccionEnlazaWhatsappYCorreoYLaFlechaCierra() {
        GarantiaDeSatisfaccionActivity actividad = Robolectric.buildActivity(GarantiaDeSatisfaccionActivity.class).setup().get();

        // The guarantee screen uses its own number format without spaces, and performs the same
        // missing-WhatsApp check before installing the package.
        actividad.findViewById(R.id.tVDescripcionWhatsappGarantiaSatisAct).performClick();
        assertEquals("WhatsApp no está instalado en tu teléfono", ShadowToast.getTextOfLatestToast());
        instalar("com.whatsapp");
        actividad.findViewById(R.id.tVDescripcionWhatsappGarantiaSatisAct).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+52 5555550100", shadowOf(actividad).getNextStartedActivity().getDataString());

        actividad.findViewById(R.id.tVDescripcionCorreoGarantiaSatisAct).performClick();
        Intent correo = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:callcenter@empresa.example", correo.getDataString());

        // The back arrow only finishes the activity; no new intent is checked.
        actividad.findViewById(R.id.iVVolverGarantiaSatiAct).performClick();
        assertTrue(actividad.isFinishing());
    }
}
