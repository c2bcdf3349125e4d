/*
 * Tests CompartirAhorroActivity, which is reached from the dialog shown after a coupon is applied.
 * It reuses PruebaCupon's helpers to open promotion 106 at branch 6, generate its code, finish it
 * with an amount of "300" and tap the share row in the "promocion" dialog. From there the tests
 * check the savings shown on screen, the image share intent that is sent when storage permission
 * is granted, the return to MainActivity, and the early finish when permission is refused.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompartirAhorroActivityTest extends PruebaCupon {

    /** Aplica $300 del café gratis (promoción 106) y toca "Compartir mi ahorro" en PromocionAplicadaDialog. */
    private CompartirAhorroActivity compartirDesdeElCupon() throws Exception {
        iniciarSesion(BETO, CONTRASENIA);
        GenerarCodigoActivity cupon = abrir(106, 6);
        codigo(cupon);
        finalizar(cupon, "300");
        esperar(() -> dialogo(cupon, "promocion") != null);
        tocar(vistaDelDialogo(cupon, "promocion", R.id.linLayCompartir));

        Intent intent = shadowOf(cupon).getNextStartedActivity();
        assertEquals(CompartirAhorroActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(cupon.isFinishing());
        assertEquals(106, intent.getIntExtra("idPromocion", 0));
        assertEquals(6, intent.getIntExtra("idPromocionesSucursales", 0));
        return Robolectric.buildActivity(CompartirAhorroActivity.class, intent).setup().get();
    }

    @Test
    public void muestraElAhorroLoComparteComoImagenYFinalizarVuelveAlInicio() throws Exception {
        CompartirAhorroActivity actividad = compartirDesdeElCupon();
        // The amount entered as "300" is shown as "$300.00", next to the establishment, category
        // and promotion texts.
        assertTrue(Arranque.textos(actividad.getWindow().getDecorView())
                .containsAll(List.of("$300.00", "La Casa de Toño", "Café", "Café de olla gratis con tu desayuno")));

        // Granting the storage permission before the tap lets the share go straight to an
        // ACTION_SEND intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tocar(actividad.findViewById(R.id.linLayCompartirCompartirAhorro));
        Intent enviar = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("image/*", enviar.getType());
        Uri captura = enviar.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must point to a file that decodes as a bitmap. Its name must match a
        // date_time.jpeg pattern, and the path is used as the failure message.
        assertNotNull(BitmapFactory.decodeFile(captura.getPath()));
        assertTrue(captura.getPath(), captura.getLastPathSegment().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));

        // Finishing the screen starts MainActivity and closes the share screen.
        tocar(actividad.findViewById(R.id.btnFinalizarCompartirAhorroAct));
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void sinPermisoDeAlmacenamientoSeCierraSinCompartir() throws Exception {
        CompartirAhorroActivity actividad = compartirDesdeElCupon();
        shadowOf(actividad).clearNextStartedActivities();

        tocar(actividad.findViewById(R.id.linLayCompartirCompartirAhorro));
        // Without the grant, the tap requests permissions with request code 1200. The test then
        // reports both results as denied.
        assertEquals(1200, shadowOf(actividad).getLastRequestedPermission().requestCode);
        actividad.onRequestPermissionsResult(1200, shadowOf(actividad).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(actividad.isFinishing());
        // The only intent started is the permission request itself, so no share intent follows and
        // the activity closes.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(actividad).getNextStartedActivity().getAction());
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }
}
