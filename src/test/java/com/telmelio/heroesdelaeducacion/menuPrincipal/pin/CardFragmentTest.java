/*
 * Tests for the promotion cards in the map carousel. Each test signs in and opens MainActivity on
 * the map, with or without a granted permission and a simulated GPS location. It waits until card
 * 1 has a view and every promotion has a pin, then clicks parts of a card. Results are checked
 * through the next started intent, dialogs found by tag, and the "POST api/app/favoritoact" bodies
 * logged by the test server. abrirMapa sets the shared actividad field that every helper reads, so
 * it must run first in each test.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.pin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.EstablecimientoActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.PromocionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardFragmentTest extends PruebaBase {

    /** Dónde está el teléfono: junto a la Librería El Pizarrón, cuyas promociones 138 (cupón libre) y 139 (permanente) son las tarjetas 0 y 1. */
    private static final double LATITUD = 19.36, LONGITUD = -99.165;

    /**
     * Set by abrirMapa; null until then, so the helpers would throw if called earlier.
     */
    private MainActivity actividad;

    /** Inicia sesión, abre el mapa (con la ubicación del teléfono si se da) y espera las tarjetas y sus pines. */
    private void abrirMapa(String correo, String contrasenia, boolean conUbicacion) throws Exception {
        iniciarSesion(correo, contrasenia);
        if (conUbicacion) {
            // The permission is granted before the activity is built, so the map code sees it from
            // the start.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Only create() runs here, so the simulated location is in place before start, resume and
        // visible run.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).create();
        actividad = controlador.get();
        if (conUbicacion) {
            Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
            ubicacion.setLatitude(LATITUD);
            ubicacion.setLongitude(LONGITUD);
            shadowOf((LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ubicacion);
        }
        // Without the location branch the map starts with no phone position, which the last test
        // relies on.
        controlador.start().resume().visible();
        // Picasso entrega los logos de los pines en lotes cada 200 ms del reloj del teléfono.
        esperar(() -> {
            // Each poll advances the main looper's clock by 200 ms so the batched logo deliveries
            // fire; without moving time forward the pins never complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Card 1 is required because the tests click both card 0 and card 1; the marker count
            // must equal the list size, so a partly loaded map keeps waiting.
            return tarjeta(1) != null && MapaFragment.mapboxMap.getMarkers().size() == MapaFragment.listPromociones.size();
        });
        // Drops activities started during setup so each test's getNextStartedActivity sees only
        // what its click started.
        shadowOf(actividad).clearNextStartedActivities();
    }

    /**
     * Returns the first card at that position that has a view, skipping pages whose view is gone.
     * Returns null when none exists, for example before the pager has laid out.
     */
    private CardFragment tarjeta(int posicion) {
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            // Cards are matched by their "position" argument, not by their order in the fragment
            // manager.
            if (f instanceof CardFragment && f.getArguments().getInt("position") == posicion && f.getView() != null) {
                return (CardFragment) f;
            }
        }
        return null;
    }

    /**
     * Resource id of the heart icon's drawable; it throws if tarjeta returns null.
     */
    private int corazon(int posicion) {
        return shadowOf(((ImageView) tarjeta(posicion).getView().findViewById(R.id.iVFavoritoCarruselMapItem)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The index counts favorite requests in order: 0 for the first click, 1 for the second.
     */
    private JsonObject favoritoAct(int indice) {
        List<String> cuerpos = servidor.recibidas("POST api/app/favoritoact");
        return new JsonParser().parse(cuerpos.get(indice)).getAsJsonObject();
    }

    @Test
    public void elCorazonMarcaYDesmarcaElFavorito() throws Exception {
        abrirMapa("ana@ejemplo.com", "Heroes2024!", true);
        assertEquals(R.drawable.ic_favorites_unselected, corazon(0));

        tarjeta(0).getView().findViewById(R.id.iVFavoritoCarruselMapItem).performClick();
        esperar(() -> corazon(0) == R.drawable.ic_favorites_selected);
        // Card 0 belongs to establishment 8.
        assertEquals(8, favoritoAct(0).get("Establecimiento_Id").getAsInt());
        assertTrue(favoritoAct(0).get("activo").getAsBoolean());

        tarjeta(0).getView().findViewById(R.id.iVFavoritoCarruselMapItem).performClick();
        esperar(() -> corazon(0) == R.drawable.ic_favorites_unselected);
        // The second click sends activo false for the same card.
        assertEquals(false, favoritoAct(1).get("activo").getAsBoolean());
    }

    @Test
    public void laImagenPrincipalAbreElEstablecimientoDesdeLaUbicacionDelUsuario() throws Exception {
        abrirMapa("ana@ejemplo.com", "Heroes2024!", true);

        tarjeta(0).getView().findViewById(R.id.iVPrincipalCarruselMapItem).performClick();

        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(EstablecimientoActivity.class.getName(), siguiente.getComponent().getClassName());
        // Establishment 8 is the same establishment the favorite test sends for card 0.
        assertEquals(8, siguiente.getIntExtra("idEstablecimiento", 0));
        // A delta of 0 requires the coordinates to arrive exactly as simulated, 19.36 and -99.165.
        assertEquals(LATITUD, siguiente.getExtras().getDouble("latitudUsuario"), 0);
        assertEquals(LONGITUD, siguiente.getExtras().getDouble("longitudUsuario"), 0);
    }

    @Test
    public void laImagenSecundariaAbreLaPromocionYUnaPermanenteSeMuestraComoTal() throws Exception {
        abrirMapa("ana@ejemplo.com", "Heroes2024!", true);

        tarjeta(1).getView().findViewById(R.id.iVImgSecundariaCarruselMapItem).performClick();

        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(PromocionActivity.class.getName(), siguiente.getComponent().getClassName());
        // Card 1 is promotion 139, the permanent one.
        assertEquals(139, siguiente.getIntExtra("idPromocion", 0));
        PromocionActivity promocion = Robolectric.buildActivity(PromocionActivity.class, siguiente).setup().get();
        // Building PromocionActivity from the captured intent shows "Permanente" in place of a
        // remaining time.
        assertEquals("Permanente", ((TextView) promocion.findViewById(R.id.tVTiempoRestantePromocionesAct)).getText().toString());
    }

    @Test
    public void unInvitadoSoloAbreLosCuponesLibres() throws Exception {
        abrirMapa("invitado@ejemplo.com", "Invitado2024!", true);

        // For a guest, card 1, which is not a free coupon, must not open anything.
        tarjeta(1).getView().findViewById(R.id.iVPrincipalCarruselMapItem).performClick();
        // Drains the looper so the "advertencia" dialog's transaction is committed before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment aviso = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("advertencia");
        assertTrue(Arranque.textos(aviso.getDialog().getWindow().getDecorView()).contains("Acceso limitado"));
        // Nothing was started, so the warning replaced navigation.
        assertNull(shadowOf(actividad).getNextStartedActivity());

        // Card 0, the free coupon, still opens its establishment for a guest.
        tarjeta(0).getView().findViewById(R.id.iVPrincipalCarruselMapItem).performClick();
        assertEquals(EstablecimientoActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinUbicacionLasImagenesAvisanDeLaFuncionalidadLimitada() throws Exception {
        // Without a location, clicking either image must warn instead of navigating.
        abrirMapa("ana@ejemplo.com", "Heroes2024!", false);

        tarjeta(0).getView().findViewById(R.id.iVImgSecundariaCarruselMapItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // This dialog lives in the card's child fragment manager, not the activity's.
        assertNotNull(tarjeta(0).getChildFragmentManager().findFragmentByTag("funcionalidadLimitadaDialog"));
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }
}
