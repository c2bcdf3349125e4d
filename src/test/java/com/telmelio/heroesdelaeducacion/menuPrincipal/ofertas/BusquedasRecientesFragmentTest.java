/*
 * Tests the recent-search overlay on the main screen. Tapping the search field adds a fragment
 * tagged BUSQUEDAS listing the user's recent searches from the server. Typing three or more
 * letters fetches suggestions, and choosing one or pressing done saves the word, searches
 * promotions with it and closes the overlay. The activity is built on the first tocarElCampo call
 * and kept in a field, so later calls in the same test just tap again. The search field, overlay
 * frame and cancel label are reached through MainActivity's static fields, and outcomes are
 * checked through the request bodies the test server recorded.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusquedasRecientesFragmentTest extends PruebaBase {

    /**
     * Route key for saving a chosen search word.
     */
    private static final String GUARDAR = "POST api/app/busquedausuario";

    /**
     * Null until the first tocarElCampo call, or set after a recreate.
     */
    private MainActivity actividad;

    /** Entra como Ana, toca el campo de búsqueda y espera sus búsquedas recientes. */
    private ListView tocarElCampo() throws Exception {
        // Only the first call logs in and builds the activity; later calls reuse it.
        if (actividad == null) {
            iniciarSesion("ana@ejemplo.com", "Heroes2024!");
            actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
            // El campo toma el foco al abrir y muestra la capa solo; se espera su respuesta antes de tocarlo.
            esperar(() -> superpuesto() == null || ((ListView) superpuesto().getView().findViewById(R.id.lVBusquedasRecientesFra)).getAdapter() != null);
        }
        // Idling after the click runs the queued work that shows the overlay.
        MainActivity.eTBusqueda.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recientes = superpuesto().getView().findViewById(R.id.lVBusquedasRecientesFra);
        // Waits until every adapter item has a child view, so reading the texts sees all rows.
        esperar(() -> recientes.getAdapter() != null && recientes.getChildCount() == recientes.getAdapter().getCount());
        return recientes;
    }

    private Fragment superpuesto() {
        // Null while the overlay is closed; tests use this as the closed signal.
        return actividad.getSupportFragmentManager().findFragmentByTag("BUSQUEDAS");
    }

    /** La búsqueda llegó al fragmento de la pestaña: pidió las promociones con esa palabra. */
    private boolean buscado(String palabra) {
        // Any recorded promotions request whose body contains the word counts as the search having
        // reached the tab.
        return servidor.recibidas("POST api/app/getpromociones").stream().anyMatch(c -> c.contains(palabra));
    }

    @Test
    public void alTocarElCampoSeVenLasBusquedasRecientes() throws Exception {
        ListView recientes = tocarElCampo();

        // Texts are compared in the order the rows are shown.
        assertEquals(List.of("cine", "café", "pizza"), Arranque.textos(recientes));
        assertEquals(View.VISIBLE, MainActivity.fraLaySobrepuesto.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.tVCancelar.getVisibility());
    }

    @Test
    public void laXDeUnaBusquedaRecienteLaBorraParaSiempre() throws Exception {
        ListView recientes = tocarElCampo();

        // Clicks the delete icon on the second row; the wait below covers the resulting request.
        recientes.getChildAt(1).findViewById(R.id.iVDelete).performClick();

        esperar(() -> !servidor.recibidas("DELETE api/app/busquedausuario").isEmpty());
        // The DELETE body carries that row's id, 2.
        assertTrue(servidor.recibidas("DELETE api/app/busquedausuario").get(0).contains("\"Id_BusquedaUsuario\":2"));
        assertEquals(2, recientes.getChildCount());
        assertEquals(List.of("cine", "pizza"), Arranque.textos(recientes));
        // Tapping the field again reloads the list from the server, and the deleted word must stay
        // gone.
        assertEquals(List.of("cine", "pizza"), Arranque.textos(tocarElCampo()));
    }

    @Test
    public void desdeTresLetrasSugiereYElegirUnaLaGuardaYLaBusca() throws Exception {
        tocarElCampo();
        ListView sugerencias = superpuesto().getView().findViewById(R.id.lVBusquedaBusRecFra);

        // Two letters: even after idling, no suggestion request is sent.
        MainActivity.eTBusqueda.setText("pi");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(servidor.recibidas("GET api/app/busquedaaut").isEmpty());

        // The third letter triggers the suggestion request.
        MainActivity.eTBusqueda.setText("piz");
        esperar(() -> sugerencias.getAdapter() != null && sugerencias.getChildCount() == sugerencias.getAdapter().getCount());
        List<String> palabras = Arranque.textos(sugerencias);
        assertEquals(List.of("Pizzería La Pizarra", "Librería El Pizarrón", "Pizzas"), palabras);

        // Choosing the first suggestion must both save it and search with it.
        sugerencias.performItemClick(sugerencias.getChildAt(0), 0, 0);

        esperar(() -> !servidor.recibidas(GUARDAR).isEmpty() && buscado("Pizzería La Pizarra"));
        assertTrue(servidor.recibidas(GUARDAR).get(0).contains("\"Busqueda\":\"Pizzería La Pizarra\""));
        assertEquals("Pizzería La Pizarra", MainActivity.eTBusqueda.getText().toString());
        // The overlay is removed and the cancel label hidden.
        assertNull(superpuesto());
        assertEquals(View.GONE, MainActivity.tVCancelar.getVisibility());
    }

    @Test
    public void trasAbrirLaCapaOtraVezCadaLetraPideLasSugerenciasUnaSolaVez() throws Exception {
        tocarElCampo();
        // Closes the overlay so the next tap opens it a second time.
        MainActivity.tVCancelar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tocarElCampo();
        ListView sugerencias = superpuesto().getView().findViewById(R.id.lVBusquedaBusRecFra);

        MainActivity.eTBusqueda.setText("piz");
        esperar(() -> sugerencias.getAdapter() != null);
        // A real 300 ms pause then an idle lets any delayed or duplicated listener fire before
        // counting; a single request shows listeners do not pile up across openings.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, servidor.recibidas("GET api/app/busquedaaut").size());
    }

    @Test
    public void hechoGuardaLaPalabraLaBuscaYCierraLaCapa() throws Exception {
        tocarElCampo();

        MainActivity.eTBusqueda.setText("aguas");
        // Simulates the keyboard's done action.
        MainActivity.eTBusqueda.onEditorAction(EditorInfo.IME_ACTION_DONE);

        esperar(() -> !servidor.recibidas(GUARDAR).isEmpty() && buscado("aguas"));
        assertTrue(servidor.recibidas(GUARDAR).get(0).contains("\"Busqueda\":\"aguas\""));
        assertNull(superpuesto());
        assertEquals(View.GONE, MainActivity.fraLaySobrepuesto.getVisibility());
    }

    @Test
    public void cancelarCierraLaCapaSinGuardarLaPalabra() throws Exception {
        tocarElCampo();

        MainActivity.eTBusqueda.setText("cine");
        // Cancelling with text typed closes the overlay and saves nothing.
        MainActivity.tVCancelar.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(superpuesto());
        assertEquals(View.GONE, MainActivity.fraLaySobrepuesto.getVisibility());
        assertEquals(View.GONE, MainActivity.tVCancelar.getVisibility());
        assertTrue(servidor.recibidas(GUARDAR).isEmpty());
    }

    @Test
    public void girarLaPantallaMientrasLleganLasBusquedasRecientesNoCierraLaApp() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking without idling leaves the recent-searches request in flight when the activity
        // is recreated.
        MainActivity.eTBusqueda.performClick();

        controlador.recreate();
        // Stored so superpuesto reads the new instance.
        actividad = controlador.get();

        // At least two recorded requests: one per activity instance.
        esperar(() -> servidor.recibidas("GET api/app/busquedausuario").size() >= 2);
        ListView recientes = superpuesto().getView().findViewById(R.id.lVBusquedasRecientesFra);
        // The overlay in the new instance must receive its list; reaching this point without a
        // crash is the check.
        esperar(() -> recientes.getAdapter() != null);
    }
}
