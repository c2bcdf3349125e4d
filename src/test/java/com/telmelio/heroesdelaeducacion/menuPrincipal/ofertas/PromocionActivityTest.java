/*
 * Tests the promotion detail screen, PromocionActivity, under Robolectric against the shared test
 * server. detalleDeLaPrimeraFila logs in, grants location, opens the offers list with a filter,
 * delivers a phone location and captures the intent started by tapping the first row's image;
 * abrir then builds the activity from that intent. The screen fills its texts from the intent and
 * the server, and shows the distance once a phone location reaches it, keeping its loading view up
 * until then. Other tests cover favorites, directions, code generation, the links to the
 * establishment, missing permission and how location updates stop when the screen goes away.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion.GenerarCodigoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromocionActivityTest extends PruebaOfertas {

    /**
     * Terms text the server returns for this promotion; tests wait for it to know that
     * GetPromocion has answered.
     */
    private static final String TERMINOS = "Válido presentando tu membresía vigente. No acumulable con otras promociones.";

    @Test
    public void abreDesdeLaImagenDeUnaFilaConSusTextosTerminosYDistancia() throws Exception {
        PromocionActivity detalle = abrir(detalleDeLaPrimeraFila(CASA_DE_TONIO));

        List<String> textos = Arranque.textos(detalle.getWindow().getDecorView());
        assertTrue(textos.containsAll(List.of("La Casa de Toño", "10%", "10% de descuento en tu consumo")));
        assertTrue(textos.stream().anyMatch(t -> t.matches("\\d+ días")));
        assertTrue(texto(detalle, R.id.tVDireccionEstablecimientoAct).startsWith("Av. 5 de Mayo 32"));
        esperar(() -> texto(detalle, R.id.tVTerminosPromocionesAct).equals(TERMINOS));
        // Opening the detail records a view of promotion 101.
        assertEquals(101, ultima("POST api/app/promocionvista").get("Promocion_Id").getAsInt());
        // The loading view stays up until a location reaches this screen itself, even though one
        // was already delivered to MainActivity.
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.viewLoading).getVisibility());

        ubicar(detalle, CAFE_DEL_MAESTRO);
        esperar(() -> detalle.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        // The distance is shown in metres with two decimals; between these two places it has four
        // integer digits.
        assertTrue(texto(detalle, R.id.tVDistanciaPromocionesAct).matches("\\d{4}\\.\\d\\d mtrs\\."));
    }

    @Test
    public void elCorazonSigueLaRespuestaYGuardaElIdDelFavoritoNuevo() throws Exception {
        PromocionActivity detalle = abrir(detalleDeLaPrimeraFila(CAFE_DEL_MAESTRO));
        ImageView corazon = detalle.findViewById(R.id.iVFavoritoPromocionesAct);
        // The heart gets its click listener only after the promotion loads, so a tap before that
        // would do nothing.
        esperar(corazon::hasOnClickListeners);

        corazon.performClick();
        esperar(() -> icono(corazon) == R.drawable.ic_favorites_selected);
        // The first tap adds a favorite and sends id 0; the second sends the id the server
        // returned, with activo false.
        assertEquals(0, ultima("POST api/app/favoritoact").get("id_Favorito").getAsInt());
        corazon.performClick();
        esperar(() -> icono(corazon) == R.drawable.ic_favorites_unselected);
        JsonObject baja = ultima("POST api/app/favoritoact");
        assertNotEquals(0, baja.get("id_Favorito").getAsInt());
        assertEquals(false, baja.get("activo").getAsBoolean());
    }

    @Test
    public void comoLlegarOfreceLasAppsDeMapasYAGoogleMapsLeDaLaRuta() throws Exception {
        PromocionActivity detalle = abrir(detalleDeLaPrimeraFila(CASA_DE_TONIO));
        esperar(() -> texto(detalle, R.id.tVTerminosPromocionesAct).equals(TERMINOS));
        ubicar(detalle, CAFE_DEL_MAESTRO);
        esperar(() -> detalle.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        // Clears the intents started so far, so getNextStartedActivity sees only those from the
        // directions flow.
        shadowOf(detalle).clearNextStartedActivities();

        detalle.findViewById(R.id.tRGeolocalizacionPromocionesAct).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(detalle).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, selector.intent.getAction());
        Intent geo = selector.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A geo URI with six decimals per coordinate, for La Casa de Toño's position.
        assertEquals("geo:19.434200,-99.138600", geo.getDataString());

        Intent mapas = new Intent(geo).setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Picking Google Maps from the chooser makes the screen start a directions URL, with the
        // comma encoded as %2C.
        shadowOf(detalle).receiveResult(selector.intent, Activity.RESULT_OK, mapas);
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=19.4342%2C-99.1386",
                shadowOf(detalle).getNextStartedActivity().getDataString());
        Intent otra = new Intent(geo).setClassName("org.ejemplo.mapas", "org.ejemplo.mapas.Mapa");
        shadowOf(detalle).receiveResult(selector.intent, Activity.RESULT_OK, otra);
        // Any other map app receives the picked intent unchanged.
        assertEquals(otra, shadowOf(detalle).getNextStartedActivity());
    }

    @Test
    public void generarCodigoPideConfirmacionYAbreGenerarCodigo() throws Exception {
        PromocionActivity detalle = abrir(detalleDeLaPrimeraFila(CASA_DE_TONIO));

        detalle.findViewById(R.id.btnGenerarCodigoPromocionesAct).performClick();
        esperar(() -> dialogo(detalle.getSupportFragmentManager(), "dialog") != null);
        assertTrue(dialogo(detalle.getSupportFragmentManager(), "dialog").contains("¿Estás listo para usar este cupón?"));
        // boton picks the dialog button by its text, so the test does not depend on which of the
        // two buttons holds Aceptar.
        boton((DialogFragment) detalle.getSupportFragmentManager().findFragmentByTag("dialog"), "Aceptar").performClick();

        Intent generar = iniciada(detalle, GenerarCodigoActivity.class);
        assertEquals(101, generar.getIntExtra("idPromocion", 0));
        // The extras name the promotion (101) and its branch link (1).
        assertEquals(1, generar.getIntExtra("idPromocionesSucursal", 0));
    }

    @Test
    public void elLogoYMasInformacionAbrenElPerfilDelEstablecimiento() throws Exception {
        PromocionActivity detalle = abrir(detalleDeLaPrimeraFila(CASA_DE_TONIO));

        detalle.findViewById(R.id.linLayMasInformacion).performClick();
        Intent perfil = iniciada(detalle, EstablecimientoActivity.class);
        assertEquals(1, perfil.getIntExtra("idEstablecimiento", 0));
        // The profile receives the phone location delivered in detalleDeLaPrimeraFila, 19.4342 for
        // La Casa de Toño.
        assertEquals(19.4342, perfil.getDoubleExtra("latitudUsuario", 0), 0);
        detalle.findViewById(R.id.iVPrincipalPromocionesAct).performClick();
        assertEquals(1, iniciada(detalle, EstablecimientoActivity.class).getIntExtra("idEstablecimiento", 0));
    }

    @Test
    public void sinPermisoDeUbicacionLoPideYAlConcederloMuestraLaDistancia() throws Exception {
        Intent intent = detalleDeLaPrimeraFila(CASA_DE_TONIO);
        // Denies the permission after detalleDeLaPrimeraFila granted it, so only the detail screen
        // runs without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PromocionActivity detalle = abrir(intent);
        esperar(() -> dialogo(detalle.getSupportFragmentManager(), "funcionalidadLimitadaDialog") != null);

        DialogFragment aviso = (DialogFragment) detalle.getSupportFragmentManager().findFragmentByTag("funcionalidadLimitadaDialog");
        aviso.getView().findViewById(R.id.btnConfiguracionDialogFuncionalidadLimitada).performClick();
        // Robolectric records the permission request but does not answer it; the test grants the
        // permission and calls onRequestPermissionsResult itself with the same request code.
        ShadowActivity.PermissionsRequest pedido = shadowOf(detalle).getLastRequestedPermission();
        concederUbicacion();
        detalle.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ubicar(detalle, CAFE_DEL_MAESTRO);
        esperar(() -> detalle.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertTrue(texto(detalle, R.id.tVDistanciaPromocionesAct).endsWith(" mtrs."));
    }

    @Test
    public void sinPermisoOSinLaPromocionNoSeQuedaCargando() throws Exception {
        Intent intent = detalleDeLaPrimeraFila(CASA_DE_TONIO);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PromocionActivity detalle = abrir(intent);
        esperar(() -> dialogo(detalle.getSupportFragmentManager(), "funcionalidadLimitadaDialog") != null);
        // Without permission, the loading view is hidden instead of waiting for a location that
        // cannot arrive.
        assertEquals(View.GONE, detalle.findViewById(R.id.viewLoading).getVisibility());

        concederUbicacion();
        // 999 matches no promotion on the server, and the screen must still leave its loading
        // state.
        PromocionActivity desconocida = abrir(new Intent(intent).putExtra("idPromocion", 999).putExtra("idPromocionesSucursales", 0));
        esperar(() -> desconocida.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    }

    @Test
    public void alVolverDejaDeEscucharLaUbicacion() throws Exception {
        Intent intent = detalleDeLaPrimeraFila(CASA_DE_TONIO);
        // Keeps the controller so the lifecycle can be driven after finishing, since finishing
        // alone does not run onPause, onStop or onDestroy here.
        ActivityController<PromocionActivity> controlador = Robolectric.buildActivity(PromocionActivity.class, intent).setup();
        PromocionActivity detalle = controlador.get();
        LocationManager ubicacion = (LocationManager) detalle.getSystemService(Context.LOCATION_SERVICE);
        esperar(() -> shadowOf(ubicacion).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof PromocionActivity.Localizacion));

        detalle.findViewById(R.id.linLayBack).performClick();
        assertTrue(detalle.isFinishing());
        // Destroying the activity removes its Localizacion listener.
        controlador.pause().stop().destroy();
        assertFalse(shadowOf(ubicacion).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof PromocionActivity.Localizacion));

        // Otra vez, pero se va antes de la respuesta de GetPromocion.
        Robolectric.buildActivity(PromocionActivity.class, intent).create().destroy();
        // The first activity made one GetPromocion request and this short-lived one made a second,
        // so two recorded requests mean it reached the server.
        esperar(() -> servidor.recibidas("POST api/app/getpromocion").size() == 2);
        // Gives the server's answer time to arrive after the activity was destroyed; idling the
        // main looper then runs whatever that answer posted, which must not register a listener.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(ubicacion).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof PromocionActivity.Localizacion));
    }

    /** Con permiso y una ubicación del teléfono, toca la imagen de la primera fila de ofertas: el intent del detalle. */
    private Intent detalleDeLaPrimeraFila(double[] lugar) throws InterruptedException {
        // Logs in and grants location before opening the offers list, so both the list and the
        // later detail have the permission.
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        concederUbicacion();
        filtro(lugar);
        MainActivity principal = abrirOfertas();
        ubicar(principal, lugar);
        // The "usuario" preferences hold "0" as latitude until a location is stored, so the tap
        // waits for a stored latitude.
        esperar(() -> !principal.getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("latitud", "0").equals("0"));
        lista(principal).getChildAt(0).findViewById(R.id.iVImgSecundariaItemBusEs2).performClick();
        return iniciada(principal, PromocionActivity.class);
    }

    private static PromocionActivity abrir(Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so the screen is ready
        // for clicks.
        return Robolectric.buildActivity(PromocionActivity.class, intent).setup().get();
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static int icono(ImageView imagen) {
        return shadowOf(imagen.getDrawable()).getCreatedFromResId();
    }

    private static View boton(DialogFragment dialogo, String texto) {
        // Looks only at btnPrimario and btnSecundario, and fails the test when neither shows the
        // text.
        for (int id : new int[]{R.id.btnPrimario, R.id.btnSecundario})
            if (((TextView) dialogo.getDialog().findViewById(id)).getText().toString().equals(texto))
                return dialogo.getDialog().findViewById(id);
        throw new AssertionError("no está el botón " + texto);
    }
}
