/*
 * Robolectric tests of MainActivity; each calls iniciarSesion for the same test user before
 * building the activity. They check that each bottom tab swaps the fragment in fraLayMainActivity,
 * adjusts the toolbar, and is stored and restored. They check that a granted location fix is
 * written to the "usuario" prefs, and that without permission the limited-functionality dialog
 * requests it with code 2000 and reopens MainActivity once it is granted. They also check that the
 * app chosen for directions gets a Google Maps route to the tapped pin, or the returned intent as
 * is, and that location listeners are removed on destroy.
 */
package com.telmelio.heroesdelaeducacion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.telmelio.heroesdelaeducacion.menuPrincipal.favoritos.FavoritosFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.HomeFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.MiCuentaFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.pin.MapaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import anfitrion.Arranque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends PruebaBase {

    /**
     * Filled asynchronously by getMapAsync in the directions test, and polled through esperar
     * until the markers are on it.
     */
    private MapboxMap mapa;

    /**
     * Signs in first, then builds the activity; setup runs create, start, resume and visible.
     */
    private MainActivity abrir() throws Exception {
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the tab's view as a user tap would. Idling the main looper lets the fragment
     * transaction run before the container is read.
     */
    private Fragment pestania(MainActivity actividad, int posicion) {
        MainActivity.tabLayout.getTabAt(posicion).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return actividad.getSupportFragmentManager().findFragmentById(R.id.fraLayMainActivity);
    }

    /** Las pantallas que la app pidió abrir hasta ahora se dan por vistas. */
    private void olvidarIniciadas() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @Test
    public void cadaPestaniaPoneSuFragmentoYSuBarraYLaUltimaSeReabre() throws Exception {
        MainActivity actividad = abrir();
        assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.fraLayMainActivity) instanceof MapaFragment);
        assertEquals("Buscar Pin's", MainActivity.eTBusqueda.getHint().toString());

        // Besides being in the container, the fragment must also be registered under the tag
        // "HomeFragment".
        assertTrue(pestania(actividad, 1) instanceof HomeFragment);
        assertTrue(actividad.getSupportFragmentManager().findFragmentByTag("HomeFragment").isAdded());
        assertEquals("Buscar Ofertas", MainActivity.eTBusqueda.getHint().toString());
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.iVBackOrSettMainAct).getVisibility());

        assertTrue(pestania(actividad, 2) instanceof FavoritosFragment);
        assertEquals("Favoritos", ((TextView) actividad.findViewById(R.id.tVTituloMainActivity)).getText().toString());
        assertEquals(View.GONE, MainActivity.eTBusqueda.getVisibility());
        // Beto no tiene favoritos: se espera el aviso antes de cambiar de pestaña.
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("advertencia") != null);

        assertTrue(pestania(actividad, 3) instanceof MiCuentaFragment);
        assertEquals(View.GONE, actividad.findViewById(R.id.relativeLayout_toolbBar).getVisibility());
        // Selecting tab 3 must leave 3 in the "tabMainActivity" prefs. The -1 default makes a
        // missing write fail the check.
        assertEquals(3, actividad.getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).getInt("tab", -1));

        // A second activity built from scratch must open on the stored tab, both in its container
        // and in the static TabLayout, which now belongs to this new activity.
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(otra.getSupportFragmentManager().findFragmentById(R.id.fraLayMainActivity) instanceof MiCuentaFragment);
        assertEquals(3, MainActivity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void conPermisoGuardaCadaUbicacionEnUsuario() throws Exception {
        // The permission is granted before the activity is built, so it starts with location
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity actividad = abrir();
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(19.4326);
        fijo.setLongitude(-99.1332);
        shadowOf((LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        shadowOf(Looper.getMainLooper()).idle();

        // The simulated fix must reach the "usuario" prefs as plain decimal text, 19.4326 and
        // -99.1332. No limited-functionality dialog may be shown when the permission exists.
        assertEquals("19.4326", actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("latitud", ""));
        assertEquals("-99.1332", actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("longitud", ""));
        assertNull(actividad.getSupportFragmentManager().findFragmentByTag("funcionalidadLimitadaDialog"));
    }

    @Test
    public void sinPermisoConfiguracionLoPideYAlConcederloMainActivitySeReabre() throws Exception {
        // No permission is granted here, so opening the activity must show the dialog tagged
        // funcionalidadLimitadaDialog.
        MainActivity actividad = abrir();
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("funcionalidadLimitadaDialog");
        assertTrue(Arranque.textos(dialogo.getDialog().getWindow().getDecorView()).contains("Funcionalidad limitada"));

        dialogo.getDialog().findViewById(R.id.btnConfiguracionDialogFuncionalidadLimitada).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(actividad).getLastRequestedPermission();
        // The request must use code 2000 and ask only for fine location.
        assertEquals(2000, pedido.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);

        // Intents started so far are drained, so the next started activity read below is the one
        // caused by the grant.
        olvidarIniciadas();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission and then delivering the result by hand must start a new
        // MainActivity and finish the current one.
        actividad.onRequestPermissionsResult(2000, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void laAppElegidaParaLlegarAbreGoogleMapsConLaRutaAlUltimoPinOLaOtraApp() throws Exception {
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create runs before the fix is simulated, so the location is already there when
        // start and resume run.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity actividad = controlador.get();
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(19.36);
        fijo.setLongitude(-99.165);
        shadowOf((LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        controlador.start().resume().visible();
        MapaFragment fragmento = (MapaFragment) actividad.getSupportFragmentManager().findFragmentByTag("MapaFragment");
        ((MapView) fragmento.getView().findViewById(R.id.mapView)).getMapAsync(m -> mapa = m);
        // Waits until the map holds more than one marker and exactly one marker per entry of
        // MapaFragment.listPromociones, so index 1 exists.
        esperar(() -> mapa != null && MapaFragment.listPromociones != null && mapa.getMarkers().size() > 1
                && mapa.getMarkers().size() == MapaFragment.listPromociones.size());
        Marker pin = mapa.getMarkers().get(1);
        // The clicked pin's coordinates are the destination the route below must carry.
        mapa.clickEnMarker(pin);
        olvidarIniciadas();

        // A result carrying the Google Maps component, as the app picker returns it.
        Intent googleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:19.4,-99.1"))
                .setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        actividad.onActivityResult(MainActivity.REQUEST_CODE_MY_PICK, Activity.RESULT_OK, googleMaps);
        Uri ruta = shadowOf(actividad).getNextStartedActivity().getData();
        // The started intent must be the directions URL with api set to 1 and destination set to
        // the clicked pin's latitude, a comma, then its longitude.
        assertEquals("https://www.google.com/maps/dir/", ruta.buildUpon().clearQuery().toString());
        assertEquals("1", ruta.getQueryParameter("api"));
        assertEquals(pin.getPosition().getLatitude() + "," + pin.getPosition().getLongitude(), ruta.getQueryParameter("destination"));

        // Any other package must be started with the returned intent; filterEquals compares
        // action, data, type, component and categories.
        Intent otraApp = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:19.4,-99.1")).setClassName("com.waze", "com.waze.FreeMapAppActivity");
        actividad.onActivityResult(MainActivity.REQUEST_CODE_MY_PICK, Activity.RESULT_OK, otraApp);
        assertTrue(otraApp.filterEquals(shadowOf(actividad).getNextStartedActivity()));
    }

    @Test
    public void alCerrarseDejaDeRecibirUbicaciones() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        // setup runs create through visible, so a location listener must be registered by then.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLocationManager ubicaciones = shadowOf((LocationManager) controlador.get().getSystemService(Context.LOCATION_SERVICE));
        assertFalse(ubicaciones.getLocationUpdateListeners().isEmpty());

        // After pause, stop and destroy, no location listener may remain.
        controlador.pause().stop().destroy();

        assertTrue(ubicaciones.getLocationUpdateListeners().isEmpty());
    }
}
