/*
 * Drives the establishment profile screen end to end under Robolectric, against the test server
 * that the shared PruebaOfertas base provides. Most tests reach the profile the way a user does:
 * abrirDesdeLaPrimeraFila logs in, sets the location filter, opens the offers tab and taps the
 * first row's name. It then builds the activity from the intent that tap produced and waits for
 * the loading view to go away. Assertions read the visible texts, view visibility, the intents the
 * screen starts and the JSON bodies the server received. The last two tests build the activity
 * directly from a hand-made intent, to reach states that no row leads to.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import anfitrion.Arranque;
import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EstablecimientoActivityTest extends PruebaOfertas {

    @Test
    public void abreDesdeElNombreDeUnaFilaConSusDatosHorarioPromocionesYEnlaces() throws Exception {
        EstablecimientoActivity perfil = abrirDesdeLaPrimeraFila(CINEMA_AULA);

        // The profile asks the server for the establishment named in the tapped row; with the
        // Cinema Aula filter that row is establishment 4.
        assertEquals(4, ultima("POST api/app/getestablecimiento").get("id").getAsInt());
        List<String> textos = Arranque.textos(perfil.getWindow().getDecorView());
        assertTrue(textos.containsAll(List.of("Cinema Aula", "Entretenimiento", "Abierto 24 horas",
                "Reforma. Paseo de la Reforma. Num. Ext: 222, Num. Int: Local 4")));
        // The schedule block starts hidden and each tap on viewHorario flips it, so two taps bring
        // it back to GONE.
        View horario = perfil.findViewById(R.id.linLayHorariosItemEstablecimientoHorario);
        assertEquals(View.GONE, horario.getVisibility());
        perfil.findViewById(R.id.viewHorario).performClick();
        assertEquals(View.VISIBLE, horario.getVisibility());
        assertTrue(Arranque.textos(horario).containsAll(List.of("Lunes", "24 hrs.", "Domingo")));
        perfil.findViewById(R.id.viewHorario).performClick();
        assertEquals(View.GONE, horario.getVisibility());
        // getCount reads the adapter, so both promotions are counted even if not every row has
        // been laid out.
        assertEquals(2, ((ListView) perfil.findViewById(R.id.lvPromocionesEstablecimientoAct)).getCount());
        // Each social or contact row is shown only when the establishment has that data: Cinema
        // Aula has no Instagram, and the other five rows are shown.
        assertEquals(View.GONE, perfil.findViewById(R.id.linLayInstagramEstablecimientoAct).getVisibility());
        for (int id : new int[]{R.id.linLayFacebookEstablecimientoAct, R.id.linLayTwitterEstablecimientoAct, R.id.linLayYoutubeEstablecimientoAct,
                R.id.linLayEnlaceEstablecimientoAct, R.id.linLayPhone1EstablecimientoAct})
            assertEquals(View.VISIBLE, perfil.findViewById(id).getVisibility());
    }

    @Test
    public void losEnlacesAbrenElMarcadorYElNavegadorConHttpCuandoFalta() throws Exception {
        EstablecimientoActivity perfil = abrirDesdeLaPrimeraFila(CASA_DE_TONIO);
        assertEquals(View.GONE, perfil.findViewById(R.id.linLayTwitterEstablecimientoAct).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.linLayYoutubeEstablecimientoAct).getVisibility());
        // Drops the intents started while opening, so each getNextStartedActivity below returns
        // the one caused by the click just before it.
        shadowOf(perfil).clearNextStartedActivities();

        perfil.findViewById(R.id.linLayPhone1EstablecimientoAct).performClick();
        Intent llamada = shadowOf(perfil).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // The phone row opens the dialer with a tel: URI rather than placing the call.
        assertEquals("tel:5555123401", llamada.getDataString());
        perfil.findViewById(R.id.linLayFacebookEstablecimientoAct).performClick();
        assertEquals("https://www.facebook.com/ejemplo.casadetono", shadowOf(perfil).getNextStartedActivity().getDataString());
        perfil.findViewById(R.id.linLayInstagramEstablecimientoAct).performClick();
        assertEquals("https://www.instagram.com/ejemplo.casadetono", shadowOf(perfil).getNextStartedActivity().getDataString());
        perfil.findViewById(R.id.linLayEnlaceEstablecimientoAct).performClick();
        Intent web = shadowOf(perfil).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.casadetono.example", web.getDataString());
    }

    @Test
    public void elCorazonEnviaElFavoritoDeLaPrimeraPromocionYSigueLaRespuesta() throws Exception {
        EstablecimientoActivity perfil = abrirDesdeLaPrimeraFila(CINEMA_AULA);
        ImageView corazon = perfil.findViewById(R.id.iVFavoritoItemEstablecimientoEncabezado);

        corazon.performClick();
        // The icon follows the server's answer, so the test polls the drawable resource instead of
        // checking right after the click.
        esperar(() -> shadowOf(corazon.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorites_selected);
        // The request carries the first promotion's existing favorite id (3), the establishment
        // (4) and activo true.
        assertEquals(3, ultima("POST api/app/favoritoact").get("id_Favorito").getAsInt());
        assertEquals(4, ultima("POST api/app/favoritoact").get("Establecimiento_Id").getAsInt());
        assertEquals(true, ultima("POST api/app/favoritoact").get("activo").getAsBoolean());
    }

    @Test
    public void comoLlegarOfreceLasAppsDeMapasYAGoogleMapsLeDaLaRuta() throws Exception {
        EstablecimientoActivity perfil = abrirDesdeLaPrimeraFila(CINEMA_AULA);

        perfil.findViewById(R.id.tVComoLlegarItemEstablecimientoSucursal).performClick();
        // The directions link starts a chooser for a result; its EXTRA_INTENT is a geo: intent
        // with six decimals per coordinate.
        Intent selector = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, selector.getAction());
        Intent geo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("geo:19.427000,-99.167700", geo.getDataString());
        // Acts as the user picking Google Maps in the chooser; for that package the screen starts
        // a directions URL instead, with the comma encoded as %2C and trailing zeros dropped.
        Intent mapas = new Intent(geo).setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(perfil).receiveResult(selector, Activity.RESULT_OK, mapas);
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=19.427%2C-99.1677",
                shadowOf(perfil).getNextStartedActivity().getDataString());
    }

    @Test
    public void laImagenDeUnaPromocionAbreSuDetalle() throws Exception {
        EstablecimientoActivity perfil = abrirDesdeLaPrimeraFila(CINEMA_AULA);
        ListView promociones = perfil.findViewById(R.id.lvPromocionesEstablecimientoAct);
        // Rows are laid out only after the promotions load, so the test waits for a child before
        // tapping.
        esperar(() -> promociones.getChildCount() > 0);

        promociones.getChildAt(0).findViewById(R.id.iVImgSecundariaItemBusEs2).performClick();
        Intent detalle = iniciada(perfil, PromocionActivity.class);
        assertEquals("Cinema Aula", detalle.getStringExtra("nombre"));
        // 130 is the promotion id and 30 the promotion-branch id that the profile passes for its
        // first promotion.
        assertEquals(130, detalle.getIntExtra("idPromocion", 0));
        assertEquals(30, detalle.getIntExtra("idPromocionesSucursales", 0));
    }

    @Test
    public void unEstablecimientoDesconocidoAvisaYCierra() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // 999 names no establishment on the server; the coordinates are supplied because the
        // screen reads them from the intent.
        Intent intent = new Intent().putExtra("idEstablecimiento", 999).putExtra("latitudUsuario", 19.4).putExtra("longitudUsuario", -99.1);
        EstablecimientoActivity perfil = Robolectric.buildActivity(EstablecimientoActivity.class, intent).setup().get();

        // The answer arrives asynchronously, so the test waits for the "advertencia" dialog to be
        // added.
        esperar(() -> dialogo(perfil.getSupportFragmentManager(), "advertencia") != null);
        assertTrue(dialogo(perfil.getSupportFragmentManager(), "advertencia").contains("No se ha encontrado el establecimiento"));
        ((DialogFragment) perfil.getSupportFragmentManager().findFragmentByTag("advertencia")).getDialog().findViewById(R.id.btnPrimario).performClick();
        // The dialog's primary button closes the profile.
        assertTrue(perfil.isFinishing());
    }

    @Test
    public void unEstablecimientoSinPromocionesSeMuestraYSuCorazonNoHaceNada() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // La Academia de Idiomas Lingua (9) se queda sin promociones en el servidor.
        Field datos = Servidor.class.getDeclaredField("datos");
        // The test server keeps its data in a private JSON field; reflection lets this test change
        // that data in place before the screen asks for it.
        datos.setAccessible(true);
        JsonArray promociones = ((JsonObject) datos.get(servidor)).getAsJsonArray("promociones");
        // Walks backwards so that removing an element does not shift the index of the ones still
        // to check.
        for (int i = promociones.size() - 1; i >= 0; i--)
            if (promociones.get(i).getAsJsonObject().get("id_Establecimiento").getAsInt() == 9)
                promociones.remove(i);
        Intent intent = new Intent().putExtra("idEstablecimiento", 9).putExtra("latitudUsuario", 19.4).putExtra("longitudUsuario", -99.1);
        EstablecimientoActivity perfil = Robolectric.buildActivity(EstablecimientoActivity.class, intent).setup().get();

        // Loading finishing shows that the profile still renders without any promotions.
        esperar(() -> perfil.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertTrue(Arranque.textos(perfil.getWindow().getDecorView()).contains("Academia de Idiomas Lingua"));
        perfil.findViewById(R.id.iVFavoritoItemEstablecimientoEncabezado).performClick();
        // With no promotion to mark, tapping the heart sends no favoritoact request at all.
        assertTrue(servidor.recibidas("POST api/app/favoritoact").isEmpty());
    }

    /** Toca el nombre de la primera fila de ofertas con el filtro en ese lugar y abre el perfil que pide. */
    private EstablecimientoActivity abrirDesdeLaPrimeraFila(double[] lugar) throws InterruptedException {
        // Opens the offers list as a logged-in user, with the filter centred on lugar.
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(lugar);
        MainActivity principal = abrirOfertas();
        lista(principal).getChildAt(0).findViewById(R.id.tVNombreSucursalItemBusEs2).performClick();
        // Robolectric records the start but does not launch the activity, so the profile is built
        // from the captured intent.
        Intent intent = iniciada(principal, EstablecimientoActivity.class);
        EstablecimientoActivity perfil = Robolectric.buildActivity(EstablecimientoActivity.class, intent).setup().get();
        // The profile loads its data asynchronously; callers get it only once the loading view is
        // gone.
        esperar(() -> perfil.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        return perfil;
    }
}
