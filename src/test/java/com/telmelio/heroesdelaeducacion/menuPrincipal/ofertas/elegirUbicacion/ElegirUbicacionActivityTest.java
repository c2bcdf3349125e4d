/*
 * Robolectric tests for the location picker. Each test signs in through PruebaBase and opens
 * ElegirUbicacionActivity, either directly or with the intent that the main screen fires. It then
 * acts on the picker's saved-locations list, its "Cerca de mí" row or its country tab. Finally it
 * checks the "filtro" shared preferences, the next intent the app started and whether the activity
 * is finishing. The tests expect ana's account to return two saved locations and beto's to return
 * none. They also depend on the requests and responses handled by servidor from PruebaBase.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ElegirUbicacionActivityTest extends PruebaBase {

    /**
     * This is the preferences file the app keeps the chosen filter in. The tests read the
     * latitude, longitude, location name and country keys back from it.
     */
    private SharedPreferences filtro() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("filtro", Context.MODE_PRIVATE);
    }

    /** La siguiente pantalla que la app pidió abrir. */
    private Intent siguiente() {
        // getNextStartedActivity removes and returns the oldest intent the shadow application
        // recorded, so each call consumes one. It returns null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Drains every intent recorded so far, for example by setting up MainActivity. After this, the
     * next siguiente() returns only what the following action started.
     */
    private void olvidarIniciadas() {
        while (siguiente() != null) ;
    }

    /** Abre el selector como lo abre la app y espera las ubicaciones guardadas. */
    private ElegirUbicacionActivity abrir(Intent intent, int ubicaciones) throws Exception {
        // setup() takes the activity through create, start and resume with the given intent, the
        // way the app itself launches it.
        ElegirUbicacionActivity actividad = Robolectric.buildActivity(ElegirUbicacionActivity.class, intent).setup().get();
        ListView lista = actividad.findViewById(R.id.lVUbicacionesElegirUbicacion);
        // Waits for an adapter and exactly "ubicaciones" laid-out rows. With 0 it returns as soon
        // as the adapter is set and no row exists. getChildCount counts only rows on screen, so
        // this holds only while every row fits.
        esperar(() -> lista.getAdapter() != null && lista.getChildCount() == ubicaciones);
        return actividad;
    }

    /**
     * Reads the name TextView of each laid-out row, top to bottom. These are views, not adapter
     * items, so off-screen rows would be missed.
     */
    private List<String> nombres(ListView lista) {
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            nombres.add(((TextView) lista.getChildAt(i).findViewById(R.id.tVNombreUbicacionItemBusquedasRecientesUbi)).getText().toString());
        return nombres;
    }

    @Test
    public void laFilaDeUbicacionAbreElSelectorYUnaUbicacionGuardadaQuedaComoFiltro() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared before the click so that the intent checked next is the one the location row
        // started.
        olvidarIniciadas();
        principal.findViewById(R.id.linlayUbicacionMainAct).performClick();
        Intent intent = siguiente();
        assertEquals(ElegirUbicacionActivity.class.getName(), intent.getComponent().getClassName());

        ElegirUbicacionActivity actividad = abrir(intent, 2);
        ListView lista = actividad.findViewById(R.id.lVUbicacionesElegirUbicacion);
        assertEquals(List.of("Casa", "Escuela"), nombres(lista));
        // Position 1 is the second row, "Escuela", whose coordinates the following assertions
        // expect in the filter.
        lista.performItemClick(lista.getChildAt(1), 1, 0);

        // The coordinates are stored as strings in the preferences, while the returned intent
        // carries them as doubles.
        assertEquals("19.4326", filtro().getString("latitud", ""));
        assertEquals("-99.1332", filtro().getString("longitud", ""));
        assertEquals("Escuela", filtro().getString("nombreUbicacion", ""));
        Intent vuelta = siguiente();
        assertEquals(MainActivity.class.getName(), vuelta.getComponent().getClassName());
        assertEquals(19.4326, vuelta.getDoubleExtra("latitudFiltro", 0), 0);
        assertEquals(-99.1332, vuelta.getDoubleExtra("longitudFiltro", 0), 0);
        assertEquals("Escuela", vuelta.getStringExtra("nombreUbicacion"));
        assertTrue(vuelta.getBooleanExtra("cambiarPos", false));
        assertTrue(actividad.isFinishing());

        // Feeding the returned intent into a new MainActivity checks that the chosen name reaches
        // the static tVUbicacion label.
        Robolectric.buildActivity(MainActivity.class, vuelta).setup();
        assertEquals("Escuela", MainActivity.tVUbicacion.getText().toString());
    }

    @Test
    public void cercaDeMiQuitaLaUbicacionElegida() throws Exception {
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        // A chosen location is seeded so the test can check that "Cerca de mí" removes all three
        // keys, not just one.
        filtro().edit().putString("latitud", "19.4326").putString("longitud", "-99.1332").putString("nombreUbicacion", "Escuela").commit();
        // An empty intent is enough here. Beto has no saved locations, so abrir waits for 0 rows.
        ElegirUbicacionActivity actividad = abrir(new Intent(), 0);
        olvidarIniciadas();

        actividad.findViewById(R.id.linLayCercaDeMiElegirUbicacion).performClick();

        // One assertFalse over the OR fails if any of the three keys is still present.
        assertFalse(filtro().contains("latitud") || filtro().contains("longitud") || filtro().contains("nombreUbicacion"));
        Intent vuelta = siguiente();
        assertEquals(MainActivity.class.getName(), vuelta.getComponent().getClassName());
        assertTrue(actividad.isFinishing());
        Robolectric.buildActivity(MainActivity.class, vuelta).setup();
        assertEquals("Cerca de mí", MainActivity.tVUbicacion.getText().toString());
    }

    @Test
    public void laXDeUnaUbicacionGuardadaLaEliminaYReabreElSelector() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        ElegirUbicacionActivity actividad = abrir(new Intent(), 2);
        ListView lista = actividad.findViewById(R.id.lVUbicacionesElegirUbicacion);

        // Taps the remove icon of row 0, which is "Casa".
        lista.getChildAt(0).findViewById(R.id.iVEliminar).performClick();

        // The "hecho" dialog is waited for before its text and the request body are inspected.
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("hecho") != null);
        assertTrue(servidor.recibidas("POST api/app/eliminaubicacion").get(0).contains("\"Ubicacion\":\"Casa\""));
        DialogFragment hecho = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("hecho");
        assertTrue(Arranque.textos(hecho.getDialog().getWindow().getDecorView()).contains("Ubicación eliminada."));
        olvidarIniciadas();
        // Pressing the dialog's primary button is what starts the new picker. Intents were cleared
        // just before, so siguiente() sees only that one.
        hecho.getDialog().findViewById(R.id.btnPrimario).performClick();

        Intent otra = siguiente();
        assertEquals(ElegirUbicacionActivity.class.getName(), otra.getComponent().getClassName());
        assertTrue(actividad.isFinishing());
        // The reopened picker is expected to list only "Escuela", so abrir waits for exactly one
        // row.
        assertEquals(List.of("Escuela"), nombres(abrir(otra, 1).findViewById(R.id.lVUbicacionesElegirUbicacion)));
    }

    @Test
    public void elegirUnPaisLoGuardaMuestraSuBanderaYVuelveALaPrimeraPestania() throws Exception {
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        ElegirUbicacionActivity actividad = abrir(new Intent(), 0);
        TabLayout pestanias = actividad.findViewById(R.id.tabLayElegirUbicacion);

        // Tab 1 switches the picker to the country panel.
        pestanias.getTabAt(1).view.performClick();
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.fraLayPaisElegirUbicacion).getVisibility());
        // PaisFragment.listView is static and is read only after the tab click has created it. The
        // wait counts five child views, while the check reads the texts found under them.
        esperar(() -> PaisFragment.listView.getAdapter() != null && PaisFragment.listView.getChildCount() == 5);
        assertEquals(List.of("México", "Colombia"), Arranque.textos(PaisFragment.listView));

        View colombia = PaisFragment.listView.getChildAt(1);
        // Index 1 is the Colombia row, taken from the same list just read.
        colombia.performClick();

        assertEquals("Colombia", filtro().getString("pais", ""));
        // The id and flag URL checked here are the ones the country list response gives for
        // Colombia.
        assertEquals(47, filtro().getInt("idPais", 0));
        assertTrue(filtro().getString("urlBanderaPais", "").endsWith("/img/bandera_co.png"));
        assertEquals(View.VISIBLE, colombia.findViewById(R.id.iVSeleccionadoItemPais).getVisibility());
        // Choosing a country takes the picker back to tab 0 and shows the saved-locations panel
        // again.
        assertEquals(0, pestanias.getSelectedTabPosition());
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.linLayUbicacionesElegirUbicacion).getVisibility());
        // The flag reaches the static iVBandera asynchronously, which is why this waits instead of
        // asserting at once.
        esperar(() -> ElegirUbicacionActivity.iVBandera.getDrawable() != null);
    }
}
