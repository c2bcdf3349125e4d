/*
 * Robolectric tests for HistorialActivity. Each signs in as an account whose history the test
 * server returns, builds the activity and waits for the list adapter. Ana's history has two rows,
 * whose texts are checked field by field, and beto's history is empty; the back control should
 * finish the screen.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil;

import android.widget.ListView;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.historial.HistorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistorialActivityTest extends PruebaBase {

    /** Abre el historial y espera la respuesta de GetHistorial. */
    private ListView abrirHistorial(HistorialActivity actividad) throws InterruptedException {
        ListView lista = actividad.findViewById(R.id.lVAhorro);
        // The adapter is set only once the history response is handled, so its presence marks the
        // data as loaded.
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    @Test
    public void muestraUnaFilaPorCadaAhorroAplicado() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        HistorialActivity actividad = Robolectric.buildActivity(HistorialActivity.class).setup().get();

        ListView lista = abrirHistorial(actividad);
        // Counting adapter items rather than child views also includes rows that are off-screen.
        assertEquals(2, lista.getAdapter().getCount());
        // Arranque.textos returns a row's texts in layout order: place, offer, date, amount and
        // points.
        assertEquals(Arrays.asList("Café del Maestro", "15% de descuento en pasteles", "2025-01-08 20:10:00", "$100.00", "80 Pts."),
                Arranque.textos(lista.getChildAt(0)));
        assertEquals(Arrays.asList("La Casa de Toño", "10% de descuento en tu consumo", "2025-01-05 13:30:00", "$85.50", "40 Pts."),
                Arranque.textos(lista.getChildAt(1)));
    }

    @Test
    public void sinAhorrosLaListaQuedaVaciaYRegresarCierra() throws Exception {
        iniciarSesion("beto@ejemplo.com", "Heroes2024!");
        HistorialActivity actividad = Robolectric.buildActivity(HistorialActivity.class).setup().get();

        assertEquals(0, abrirHistorial(actividad).getAdapter().getCount());
        // linLayVolver is the back control, and clicking it should finish the activity.
        actividad.findViewById(R.id.linLayVolver).performClick();
        assertTrue(actividad.isFinishing());
    }
}
