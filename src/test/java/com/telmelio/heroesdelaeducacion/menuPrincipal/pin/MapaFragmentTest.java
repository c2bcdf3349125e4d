/*
 * Tests for the map tab. abrirMapa signs in as Ana, simulates the phone at LATITUD, LONGITUD,
 * opens MainActivity and waits until every promotion has a pin. It sets the shared fields
 * actividad, mapaFragment and mapa. The helpers then read MapaFragment's static list, pager, icon
 * arrays, route layer and buttons, along with MainActivity's static search box and tabs.
 * Assertions compare the last body posted to "POST api/app/getpromociones", pin icons, the card
 * pager, the camera target, category menu backgrounds, route drawing and the start and cancel
 * buttons. A test that changes category or location waits for the first promotion to change and
 * then waits for the pins again before asserting.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.pin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.HomeFragment;
import com.telmelio.heroesdelaeducacion.models.Promociones;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapaFragmentTest extends PruebaBase {

    /** Dónde está el teléfono: junto a la Librería El Pizarrón (19.35, -99.162). */
    private static final double LATITUD = 19.36, LONGITUD = -99.165;

    /**
     * Set by abrirMapa; every helper reads it through the fragment manager.
     */
    private MainActivity actividad;
    private MapaFragment mapaFragment;
    /**
     * Filled asynchronously by getMapAsync, so it stays null until the looper runs; esperarPines
     * checks for that.
     */
    private MapboxMap mapa;

    /** Inicia sesión como Ana, abre MainActivity (pestaña 0) con el teléfono en LATITUD, LONGITUD y espera los pines. */
    private void abrirMapa() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).create();
        actividad = controlador.get();
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(LATITUD);
        ubicacion.setLongitude(LONGITUD);
        shadowOf((LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ubicacion);
        controlador.start().resume().visible();
        // The map fragment is found by its "MapaFragment" tag.
        mapaFragment = (MapaFragment) actividad.getSupportFragmentManager().findFragmentByTag("MapaFragment");
        ((MapView) mapaFragment.getView().findViewById(R.id.mapView)).getMapAsync(m -> mapa = m);
        esperarPines();
    }

    /** Espera a que cada promoción de la lista tenga su pin: Picasso entrega sus logos en lotes cada 200 ms del reloj del teléfono. */
    private void esperarPines() throws InterruptedException {
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Needs the map, a non-empty list and one marker per promotion; a search returning no
            // promotions would never satisfy this and the wait would not succeed.
            return mapa != null && promociones() != null && !promociones().isEmpty() && mapa.getMarkers().size() == promociones().size();
        });
    }

    /** El último cuerpo de GetPromociones que recibió el servidor. */
    private JsonObject ultimaBusqueda() {
        List<String> cuerpos = servidor.recibidas("POST api/app/getpromociones");
        // Takes only the most recent body; earlier searches are ignored, and an empty log throws.
        return new JsonParser().parse(cuerpos.get(cuerpos.size() - 1)).getAsJsonObject();
    }

    private static List<Promociones> promociones() {
        return MapaFragment.listPromociones;
    }

    private LinearLayout menu() {
        return mapaFragment.getView().findViewById(R.id.linLayMenuHorizontal);
    }

    private Marker pinDe(int posicion) {
        for (Marker pin : mapa.getMarkers()) {
            // Pins are matched by a title equal to the promotion id as text, for example id 139
            // matches title "139".
            if (pin.getTitle().equals(String.valueOf(promociones().get(posicion).getIdPromocion()))) {
                return pin;
            }
        }
        throw new AssertionError("sin pin para la promoción " + posicion);
    }

    /** Solo el pin de la promoción elegida lleva el icono grande; cada pin lleva el logo de su promoción. */
    private void assertSoloElegido(int elegida) {
        for (int k = 0; k < promociones().size(); k++) {
            // assertSame compares icon identity, so each pin must hold the exact object from
            // iconsSelected or iconsNormal at its index, not an equal copy.
            assertSame("pin de la promoción " + k, k == elegida ? MapaFragment.iconsSelected[k] : MapaFragment.iconsNormal[k], pinDe(k).getIcon());
        }
    }

    /** La tarjeta de la posición dada que se creó al último (la del mapa que se ve). */
    private CardFragment tarjeta(int posicion) {
        // Keeps the last match in fragment-manager order, the card from the map currently shown,
        // because cards from an earlier map can still be listed.
        CardFragment tarjeta = null;
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardFragment && f.getArguments().getInt("position") == posicion) {
                tarjeta = (CardFragment) f;
            }
        }
        return tarjeta;
    }

    /** Toca "Cómo llegar" en la primera tarjeta y espera la ruta dibujada. */
    private void pedirRuta() throws InterruptedException {
        tarjeta(0).getView().findViewById(R.id.btnItemCarruselMapa).performClick();
        // Waits for both a route layer and a drawn route, since the layer can exist before the
        // directions response arrives.
        esperar(() -> MapaFragment.navigationMapRoute != null && MapaFragment.navigationMapRoute.getRutaDibujada() != null);
    }

    private static int fondo(View vista) {
        return shadowOf(vista.getBackground()).getCreatedFromResId();
    }

    @Test
    public void alAbrirMuestraUnPinYUnaTarjetaPorPromocionYEligeLaMasCercana() throws Exception {
        abrirMapa();

        // The first search uses the phone's position because no location is saved under "filtro".
        assertEquals(LATITUD, ultimaBusqueda().get("Latitud").getAsDouble(), 0);
        assertEquals(LONGITUD, ultimaBusqueda().get("Longitud").getAsDouble(), 0);
        // Giro_Id 0 is sent when no category is chosen; the my-location test below sees the same
        // value after a reset.
        assertEquals(0, ultimaBusqueda().get("Giro_Id").getAsInt());
        assertEquals(20, promociones().size());
        assertEquals("Librería El Pizarrón", promociones().get(0).getEstablecimiento());
        assertEquals(20, MapaFragment.viewPager.getAdapter().getCount());
        assertTrue(Arranque.textos(MapaFragment.viewPager).contains("15% de descuento en libros"));
        assertSoloElegido(0);
        // The camera targets the nearest promotion, the bookstore at 19.35, -99.162, not the
        // phone's position.
        assertEquals(new LatLng(19.35, -99.162), mapa.getCameraPosition().target);
    }

    @Test
    public void conUnaUbicacionElegidaBuscaAlli() throws Exception {
        // Coordinates saved as strings in "filtro" take the place of the phone's position in the
        // search.
        RuntimeEnvironment.getApplication().getSharedPreferences("filtro", Context.MODE_PRIVATE).edit()
                .putString("latitud", "19.44").putString("longitud", "-99.145").commit();

        abrirMapa();

        assertEquals(19.44, ultimaBusqueda().get("Latitud").getAsDouble(), 0);
        assertEquals(-99.145, ultimaBusqueda().get("Longitud").getAsDouble(), 0);
        assertEquals("Óptica Visión Clara", promociones().get(0).getEstablecimiento());
    }

    @Test
    public void unaCategoriaCargaSusPromocionesYQuedaMarcada() throws Exception {
        abrirMapa();
        assertEquals(Arrays.asList("Restaurantes", "Entretenimiento", "Salud y belleza", "Educación", "Online",
                "Refiere y gana", "Más adelanto", "Seguros"), Arranque.textos(menu()));

        // Menu index 1, "Entretenimiento", loads Giro_Id 3. Indexes do not match ids: index 0
        // gives 2 and index 2 gives 4 in the tests below.
        menu().getChildAt(1).performClick();

        // The list is replaced only when the response arrives, so the test waits on the first
        // item's category before waiting for pins.
        esperar(() -> promociones().get(0).getIdGiro() == 3);
        esperarPines();
        assertEquals(3, ultimaBusqueda().get("Giro_Id").getAsInt());
        assertEquals(4, promociones().size());
        // The chosen item gets the round border, and the others keep the shadow border.
        assertEquals(R.drawable.background_border_round, fondo(menu().getChildAt(1)));
        assertEquals(R.drawable.background_border_shadow, fondo(menu().getChildAt(0)));
        // The search hint follows the chosen category's name.
        assertEquals("Buscar Entretenimiento", MainActivity.eTBusqueda.getHint().toString());
    }

    @Test
    public void refiereYGanaNoHaceNadaYOnlineAbreLasOfertasEnLinea() throws Exception {
        abrirMapa();
        // The count is taken before the clicks so equality shows "Refiere y gana" sent no search.
        int busquedas = servidor.recibidas("POST api/app/getpromociones").size();

        // Index 5 is "Refiere y gana"; it stays unselected.
        menu().getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(busquedas, servidor.recibidas("POST api/app/getpromociones").size());
        assertEquals(R.drawable.background_border_shadow, fondo(menu().getChildAt(5)));

        // Index 4, "Online", switches to HomeFragment instead of searching on the map.
        menu().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pestania = actividad.getSupportFragmentManager().findFragmentById(R.id.fraLayMainActivity);
        assertTrue(pestania instanceof HomeFragment);
        // HomeFragment receives "buscarGiroOnline" so it searches online offers.
        assertTrue(pestania.getArguments().getBoolean("buscarGiroOnline"));
        assertEquals("Buscar Online", MainActivity.eTBusqueda.getHint().toString());
    }

    @Test
    public void moverElMapaOfreceBuscarEnEstaAreaYMiUbicacionVuelveAlUsuarioConTodasLasCategorias() throws Exception {
        abrirMapa();
        menu().getChildAt(2).performClick();
        esperar(() -> promociones().get(0).getIdGiro() == 4);
        esperarPines();
        View buscarAqui = mapaFragment.getView().findViewById(R.id.btnBuscarEnEstaAreaMapaFra);
        // Hidden until the user moves the map.
        assertEquals(View.GONE, buscarAqui.getVisibility());

        // A gesture move to the optician's area is what reveals the button.
        mapa.moverConGesto(new LatLng(19.44, -99.145));
        assertEquals(View.VISIBLE, buscarAqui.getVisibility());
        // Searching this area uses the new centre and keeps the chosen category, then hides the
        // button again.
        buscarAqui.performClick();
        esperar(() -> "Óptica Visión Clara".equals(promociones().get(0).getEstablecimiento()));
        esperarPines();
        assertEquals(View.GONE, buscarAqui.getVisibility());
        assertEquals(19.44, ultimaBusqueda().get("Latitud").getAsDouble(), 0);
        // Category 4, Salud y belleza, is still sent with the new area.
        assertEquals(4, ultimaBusqueda().get("Giro_Id").getAsInt());

        // My location resets both place and category.
        MapaFragment.btnMiUbicacion.performClick();
        // The camera goes 0.003 south of the user: 19.36 - 0.003 = 19.357.
        assertEquals(new LatLng(LATITUD - 0.003, LONGITUD), mapa.getCameraPosition().target);
        esperar(() -> "Librería El Pizarrón".equals(promociones().get(0).getEstablecimiento()));
        esperarPines();
        assertEquals(LATITUD, ultimaBusqueda().get("Latitud").getAsDouble(), 0);
        // Giro_Id returns to 0, and all menu items drop back to the shadow background.
        assertEquals(0, ultimaBusqueda().get("Giro_Id").getAsInt());
        for (int i = 0; i < menu().getChildCount(); i++) {
            assertEquals(R.drawable.background_border_shadow, fondo(menu().getChildAt(i)));
        }
    }

    @Test
    public void tocarUnPinEligeSuTarjetaYLaCamaraVaAEl() throws Exception {
        abrirMapa();

        // Tapping pin 2 selects its card, expands the bottom sheet and moves the camera.
        mapa.clickEnMarker(pinDe(2));

        assertEquals(2, MapaFragment.viewPager.getCurrentItem());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(mapaFragment.getView().findViewById(R.id.linLayBottomSheet)).getState());
        // The target sits 0.0008 south of the pin; a pin at 19.35 would give 19.3492.
        assertEquals(new LatLng(promociones().get(2).getLatitud() - 0.0008, promociones().get(2).getLongitud()),
                mapa.getCameraPosition().target);
        assertSoloElegido(2);
    }

    @Test
    public void trasCambiarDeCategoriaLaTarjetaNuevaDevuelveAlPrimerPinSuIconoNormal() throws Exception {
        abrirMapa();
        // Card 3 is chosen before changing to category index 0, which has Giro_Id 2.
        MapaFragment.viewPager.setCurrentItem(3);
        menu().getChildAt(0).performClick();
        esperar(() -> promociones().get(0).getIdGiro() == 2);
        esperarPines();

        // In the new list pin 0 starts selected; moving to card 1 must give pin 0 back its normal
        // icon.
        MapaFragment.viewPager.setCurrentItem(1);

        assertSoloElegido(1);
    }

    @Test
    public void unaCategoriaConMenosResultadosQueLaTarjetaActualCambiaPinesYTarjetas() throws Exception {
        abrirMapa();
        // Card 13 exists in the 20-item list but is past the end of the smaller category loaded
        // next.
        MapaFragment.viewPager.setCurrentItem(13);

        // Index 2 has Giro_Id 4.
        menu().getChildAt(2).performClick();

        esperar(() -> promociones().get(0).getIdGiro() == 4);
        esperarPines();
        assertEquals(4, ultimaBusqueda().get("Giro_Id").getAsInt());
        // The pager's count follows the new list size, and its first establishment is shown.
        assertEquals(promociones().size(), MapaFragment.viewPager.getAdapter().getCount());
        assertTrue(Arranque.textos(MapaFragment.viewPager).contains(promociones().get(0).getEstablecimiento()));
    }

    @Test
    public void laRutaVaDelUsuarioALaPromocionIniciarAbreElSelectorDeMapasYCancelarLaQuita() throws Exception {
        abrirMapa();
        // Picks the last card at position 0, the same rule tarjeta() uses.
        CardFragment tarjeta = null;
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardFragment && f.getArguments().getInt("position") == 0) {
                tarjeta = (CardFragment) f;
            }
        }

        tarjeta.getView().findViewById(R.id.btnItemCarruselMapa).performClick();

        esperar(() -> MapaFragment.navigationMapRoute != null && MapaFragment.navigationMapRoute.getRutaDibujada() != null);
        DirectionsRoute ruta = MapaFragment.navigationMapRoute.getRutaDibujada();
        // The route geometry is decoded as a polyline with precision 6.
        List<Point> puntos = LineString.fromPolyline(ruta.geometry(), 6).coordinates();
        // Point.fromLngLat takes longitude first. The route runs from the phone's position to the
        // bookstore.
        assertEquals(Point.fromLngLat(LONGITUD, LATITUD), puntos.get(0));
        assertEquals(Point.fromLngLat(-99.162, 19.35), puntos.get(puntos.size() - 1));
        assertEquals(View.VISIBLE, MapaFragment.btnIniciarNavegacion.getVisibility());
        assertEquals(View.VISIBLE, MapaFragment.btnCancelar.getVisibility());

        shadowOf(actividad).clearNextStartedActivities();
        // Starting navigation opens a chooser wrapping a geo intent for the destination.
        MapaFragment.btnIniciarNavegacion.performClick();
        ShadowActivity.IntentForResult selector = shadowOf(actividad).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, selector.intent.getAction());
        Intent geo = selector.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The geo URI carries the destination with six decimal places.
        assertEquals("geo:19.350000,-99.162000", geo.getDataString());
        shadowOf(actividad).clearNextStartedActivities();
        // Choosing Google Maps in the chooser makes the code open a directions URL instead; the
        // comma is encoded as %2C.
        shadowOf(actividad).receiveResult(selector.intent, Activity.RESULT_OK,
                new Intent(geo).setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=19.35%2C-99.162",
                shadowOf(actividad).getNextStartedActivity().getDataString());

        // Cancel clears the drawn route and hides both buttons.
        MapaFragment.btnCancelar.performClick();
        assertNull(MapaFragment.navigationMapRoute.getRutaDibujada());
        assertEquals(View.GONE, MapaFragment.btnIniciarNavegacion.getVisibility());
        assertEquals(View.GONE, MapaFragment.btnCancelar.getVisibility());
    }

    @Test
    public void laBusquedaDeTextoCorreEnElMapaConLaCategoriaElegida() throws Exception {
        abrirMapa();
        menu().getChildAt(2).performClick();
        esperar(() -> promociones().get(0).getIdGiro() == 4);
        esperarPines();

        // The box is clicked and the looper drained before typing, and DONE triggers the search.
        MainActivity.eTBusqueda.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.eTBusqueda.setText("gratis");
        MainActivity.eTBusqueda.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // "gratis" within category 4 returns a single promotion.
        esperar(() -> promociones().size() == 1);
        esperarPines();
        assertEquals("gratis", ultimaBusqueda().get("Nombre").getAsString());
        assertEquals(4, ultimaBusqueda().get("Giro_Id").getAsInt());
        assertEquals("Examen de la vista gratis", promociones().get(0).getPromocion());
        assertEquals(1, MapaFragment.viewPager.getAdapter().getCount());
    }

    @Test
    public void alVolverAlMapaLaRutaSeDibujaConUnaCapaDelMapaNuevo() throws Exception {
        abrirMapa();
        pedirRuta();
        NavigationMapRoute capaDelMapaAnterior = MapaFragment.navigationMapRoute;

        // Switching to tab 2 and back to 0 rebuilds the map fragment.
        MainActivity.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        mapaFragment = (MapaFragment) actividad.getSupportFragmentManager().findFragmentByTag("MapaFragment");
        // mapa is cleared so esperarPines waits for the new map, not the old one.
        mapa = null;
        ((MapView) mapaFragment.getView().findViewById(R.id.mapView)).getMapAsync(m -> mapa = m);
        esperarPines();
        pedirRuta();

        // The second route must use a layer built for the new map.
        assertNotSame(capaDelMapaAnterior, MapaFragment.navigationMapRoute);
    }

    @Test
    public void buscarTextoSinPromocionesCargadasNoCierraLaApp() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // Sin conexión no llega ninguna respuesta; la lista queda como en una app recién abierta.
        servidor.detener();
        // A null list matches a freshly opened app.
        MapaFragment.listPromociones = null;
        Robolectric.buildActivity(MainActivity.class).setup();

        MainActivity.eTBusqueda.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.eTBusqueda.setText("gratis");
        MainActivity.eTBusqueda.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The search leaves the overlay hidden; reaching this line shows the search did not throw
        // with a null list.
        assertEquals(View.GONE, MainActivity.fraLaySobrepuesto.getVisibility());
    }
}
