/*
 * Tests the favorites tab of MainActivity against the test server. Each test opens the tab by
 * committing tab 2 to the "tabMainActivity" preferences before building the activity, then waits
 * until FavoritosFragment's list has rows. The helpers find rows by their visible text, with grupo
 * matching a business type and establecimiento matching a name inside that group. tocar clicks and
 * then idles the main looper so that posted work and dialogs settle before assertions. The tests
 * check the GetFavoritos and FavoritoAct bodies the server recorded, the icons and dialogs shown,
 * and which activity is started next. agregarFavorito posts straight to the server to give a user
 * a favorite without going through the app.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.favoritos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion.GenerarCodigoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import anfitrion.Arranque;
import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritosFragmentTest extends PruebaBase {

    /**
     * FAVORITO_ACT is the route key under which servidor.recibidas returns the bodies of
     * FavoritoAct requests.
     */
    private static final String ANA = "ana@ejemplo.com", CONTRASENIA = "Heroes2024!", FAVORITO_ACT = "POST api/app/favoritoact";

    /**
     * The "usuario" preferences hold the values these tests read or change: the access token, the
     * coordinates and the push-notification flag.
     */
    private static SharedPreferences usuario() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("usuario", Context.MODE_PRIVATE);
    }

    /** Abre MainActivity en la pestaña 2 (la última elegida) con la sesión ya iniciada. */
    private static MainActivity abrirFavoritos() {
        // commit writes synchronously, so MainActivity reads tab 2 when it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 2).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView lista(MainActivity actividad) {
        Fragment fragmento = actividad.getSupportFragmentManager().findFragmentById(R.id.fraLayMainActivity);
        // Returns null while another fragment fills the container or before its view exists, so
        // esperar conditions can call it over and over without failing.
        return fragmento instanceof FavoritosFragment && fragmento.getView() != null ? fragmento.getView().findViewById(R.id.lVFavoritosFra) : null;
    }

    /** Espera la lista de la pestaña y devuelve sus textos. */
    private List<String> textos(MainActivity actividad) throws InterruptedException {
        // Waits for laid-out children, not only an adapter, because the texts are read from the
        // child views.
        esperar(() -> lista(actividad) != null && lista(actividad).getAdapter() != null && lista(actividad).getChildCount() > 0);
        return Arranque.textos(lista(actividad));
    }

    /**
     * Only children that are currently laid out are searched, and the result is null when no group
     * shows that text; establecimiento then fails on that null.
     */
    private static View grupo(MainActivity actividad, String giro) {
        ListView lista = lista(actividad);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (((TextView) lista.getChildAt(i).findViewById(R.id.tVNombreGiroItemGiroFavs)).getText().toString().equals(giro))
                return lista.getChildAt(i);
        return null;
    }

    private static View establecimiento(MainActivity actividad, String giro, String nombre) {
        ViewGroup establecimientos = grupo(actividad, giro).findViewById(R.id.linLayItemsFavoritosItemGiroFavs);
        for (int i = 0; i < establecimientos.getChildCount(); i++)
            if (((TextView) establecimientos.getChildAt(i).findViewById(R.id.tVNombreItemFav)).getText().toString().equals(nombre))
                return establecimientos.getChildAt(i);
        return null;
    }

    private static void tocar(View vista) {
        vista.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the ImageView's current drawable was built from, which lets the
     * tests tell ic_bell from ic_bell_off.
     */
    private static int icono(View imagen) {
        return shadowOf(((ImageView) imagen).getDrawable()).getCreatedFromResId();
    }

    private static List<String> dialogo(MainActivity actividad, String etiqueta) {
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
        // Returns null while the fragment or its dialog is missing, so it can be used directly as
        // an esperar condition.
        return dialogo == null || dialogo.getDialog() == null ? null : Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    private static void aceptar(MainActivity actividad, String etiqueta) {
        tocar(((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta)).getDialog().findViewById(R.id.btnPrimario));
    }

    /** Toca "Generar código" de la promoción "fila" del establecimiento ya desplegado y acepta la confirmación. */
    private static void generarCodigo(MainActivity actividad, View establecimiento, int fila) {
        ViewGroup promociones = establecimiento.findViewById(R.id.linLayPromocionesItemFav);
        tocar(promociones.getChildAt(fila).findViewById(R.id.btnGenerarCodigoFavPromoItem));
        assertTrue(dialogo(actividad, "dialog").contains("¿Estás listo para usar este cupón?"));
        aceptar(actividad, "dialog");
    }

    private JsonObject ultimoFavoritoAct() {
        List<String> recibidas = servidor.recibidas(FAVORITO_ACT);
        // Parses the most recent FavoritoAct body and fails if none was recorded.
        return new JsonParser().parse(recibidas.get(recibidas.size() - 1)).getAsJsonObject();
    }

    @Test
    public void muestraLosFavoritosPorGiroYDespliegaEstablecimientosYOfertas() throws Exception {
        iniciarSesion(ANA, CONTRASENIA);
        // The stored coordinates must travel as strings in the GetFavoritos body, which the
        // assertions below check.
        usuario().edit().putString("latitud", "19.4326").putString("longitud", "-99.1332").commit();
        MainActivity actividad = abrirFavoritos();

        // The list flattens into group name, establishment and offer count, so two groups give six
        // texts.
        assertEquals(List.of("Restaurantes", "La Casa de Toño", "21 ofertas", "Salud y belleza", "Óptica Visión Clara", "2 ofertas"), textos(actividad));
        JsonObject pedido = new JsonParser().parse(servidor.recibidas("POST api/app/getfavoritos").get(0)).getAsJsonObject();
        assertEquals("19.4326", pedido.get("latitud").getAsString());
        assertEquals("-99.1332", pedido.get("longitud").getAsString());

        View optica = establecimiento(actividad, "Salud y belleza", "Óptica Visión Clara");
        ViewGroup promociones = optica.findViewById(R.id.linLayPromocionesItemFav);
        // The first tap adds one text row and one "Generar código" button per promotion, here two
        // promotions. The second tap removes all of those children.
        tocar(optica);
        assertEquals(List.of("40% 40% de descuento en armazones", "Generar código", "Examen Examen de la vista gratis", "Generar código"), Arranque.textos(promociones));
        tocar(optica);
        assertEquals(0, promociones.getChildCount());

        View salud = grupo(actividad, "Salud y belleza");
        // The group header toggles the visibility of the establishments container between GONE and
        // VISIBLE.
        tocar(salud.findViewById(R.id.linLayGiro));
        assertEquals(View.GONE, salud.findViewById(R.id.linLayItemsFavoritosItemGiroFavs).getVisibility());
        tocar(salud.findViewById(R.id.linLayGiro));
        assertEquals(View.VISIBLE, salud.findViewById(R.id.linLayItemsFavoritosItemGiroFavs).getVisibility());
    }

    @Test
    public void alQuitarElUltimoFavoritoAconsejaAgregarlos() throws Exception {
        iniciarSesion("beto@ejemplo.com", CONTRASENIA);
        // beto's only favorite is added here, so removing it leaves the list empty.
        agregarFavorito(8);
        MainActivity actividad = abrirFavoritos();
        textos(actividad);

        tocar(establecimiento(actividad, "Educación", "Librería El Pizarrón").findViewById(R.id.iVFavItemFavs));
        esperar(() -> dialogo(actividad, "advertencia") != null);
        assertTrue(dialogo(actividad, "advertencia").contains("Busca tus establecimientos favoritos y agrégalos para verlos aquí"));
        // With no favorites left, the "advertencia" advice appears and the adapter is cleared.
        assertNull(lista(actividad).getAdapter());
    }

    @Test
    public void laCampanaActivaYDesactivaLasNotificacionesSegunLaRespuesta() throws Exception {
        iniciarSesion(ANA, CONTRASENIA);
        usuario().edit().putBoolean("notificacionesPush", false).commit();
        MainActivity actividad = abrirFavoritos();
        textos(actividad);
        View campana = establecimiento(actividad, "Salud y belleza", "Óptica Visión Clara").findViewById(R.id.iVNotificacion);
        // The bell starts off because notificacionesPush is false.
        assertEquals(R.drawable.ic_bell_off, icono(campana));

        tocar(campana);
        // Waits for the request and for the stored flag to flip to true. The icon must show
        // ic_bell only after both have happened.
        esperar(() -> servidor.recibidas(FAVORITO_ACT).size() == 1 && usuario().getBoolean("notificacionesPush", false));
        assertEquals(R.drawable.ic_bell, icono(campana));
        JsonObject encendida = ultimoFavoritoAct();
        // The body carries favorite 2 for establishment 6, with both activo and notificaciones set
        // to true.
        assertEquals(2, encendida.get("id_Favorito").getAsInt());
        assertEquals(6, encendida.get("Establecimiento_Id").getAsInt());
        assertTrue(encendida.get("activo").getAsBoolean() && encendida.get("notificaciones").getAsBoolean());

        tocar(campana);
        // The second tap sends notificaciones false, and the icon returns to ic_bell_off once the
        // reply is handled.
        esperar(() -> servidor.recibidas(FAVORITO_ACT).size() == 2);
        assertFalse(ultimoFavoritoAct().get("notificaciones").getAsBoolean());
        esperar(() -> icono(campana) == R.drawable.ic_bell_off);
    }

    @Test
    public void laEstrellaQuitaElFavoritoYRecargaLaLista() throws Exception {
        iniciarSesion(ANA, CONTRASENIA);
        MainActivity actividad = abrirFavoritos();
        // The list is captured before loading. A reload installs a different ListView instance, so
        // the wait compares references to detect it.
        ListView antes = lista(actividad);
        textos(actividad);

        tocar(establecimiento(actividad, "Salud y belleza", "Óptica Visión Clara").findViewById(R.id.iVFavItemFavs));
        // Removing a favorite sends activo false, and the reloaded list keeps only the
        // Restaurantes group.
        esperar(() -> lista(actividad) != antes && lista(actividad) != null && lista(actividad).getAdapter() != null);
        assertFalse(ultimoFavoritoAct().get("activo").getAsBoolean());
        assertEquals(List.of("Restaurantes", "La Casa de Toño", "21 ofertas"), textos(actividad));
    }

    @Test
    public void generarCodigoAbreLaPromocionElegida() throws Exception {
        iniciarSesion(ANA, CONTRASENIA);
        MainActivity actividad = abrirFavoritos();
        textos(actividad);
        View casaDeTonio = establecimiento(actividad, "Restaurantes", "La Casa de Toño");
        tocar(casaDeTonio);
        // The expanded establishment shows 21 promotion rows, matching its "21 ofertas" label.
        assertEquals(21, ((ViewGroup) casaDeTonio.findViewById(R.id.linLayPromocionesItemFav)).getChildCount());
        // Earlier started intents are cleared, so only the one from generarCodigo is read.
        shadowOf(actividad).clearNextStartedActivities();

        generarCodigo(actividad, casaDeTonio, 1);
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(GenerarCodigoActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 of this establishment opens promotion 102 at promotion-branch 2.
        assertEquals(102, intent.getIntExtra("idPromocion", 0));
        assertEquals(2, intent.getIntExtra("idPromocionesSucursal", 0));

        GenerarCodigoActivity cupon = Robolectric.buildActivity(GenerarCodigoActivity.class, intent).setup().get();
        TextView promocion = cupon.findViewById(R.id.tVInfoPromocionGenerarCodigoAct);
        // GenerarCodigoActivity fills its text after its own request returns, so the check waits
        // rather than asserting at once.
        esperar(() -> promocion.getText().toString().equals("Postre Postre gratis en la compra de un plato fuerte"));
    }

    @Test
    public void unInvitadoSoloGeneraCodigosDePromocionesLibres() throws Exception {
        iniciarSesion("invitado@ejemplo.com", "Invitado2024!");
        agregarFavorito(8);
        MainActivity actividad = abrirFavoritos();
        // The guest's only favorite is establishment 8, added through agregarFavorito.
        assertEquals(List.of("Educación", "Librería El Pizarrón", "2 ofertas"), textos(actividad));
        View libreria = establecimiento(actividad, "Educación", "Librería El Pizarrón");
        tocar(libreria);
        shadowOf(actividad).clearNextStartedActivities();

        generarCodigo(actividad, libreria, 1);
        // Row 1 is refused with "Acceso limitado" and starts nothing, while row 0 opens promotion
        // 138.
        assertTrue(dialogo(actividad, "advertencia").contains("Acceso limitado"));
        assertNull(shadowOf(actividad).getNextStartedActivity());

        generarCodigo(actividad, libreria, 0);
        assertEquals(138, shadowOf(actividad).getNextStartedActivity().getIntExtra("idPromocion", 0));
    }

    @Test
    public void siElUsuarioSeVaAntesDeLaRespuestaVaciaNoFalla() throws Exception {
        iniciarSesion("beto@ejemplo.com", CONTRASENIA);
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 2).commit();
        // Only create and start run here, so the GetFavoritos request is already out but its reply
        // cannot be handled yet.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity actividad = controlador.get();
        // Pasa a ofertas sin dejar correr el hilo principal: la respuesta de GetFavoritos llega después.
        MainActivity.tabLayout.getTabAt(1).select();
        // Switching to tab 1 and running the transaction right away replaces the favorites
        // fragment before resume.
        actividad.getSupportFragmentManager().executePendingTransactions();
        controlador.postCreate(null).resume().visible();

        // After the request is recorded, the sleep and the idle let the late reply be delivered to
        // the replaced fragment. The test passes only if no "advertencia" dialog appears.
        esperar(() -> !servidor.recibidas("POST api/app/getfavoritos").isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogo(actividad, "advertencia"));
    }

    @Test
    public void unErrorCuatrocientosSeVuelveAPedirUnaSolaVez() throws Exception {
        iniciarSesion(ANA, CONTRASENIA);
        // El servidor contesta 400 a GetFavoritos (el manejador de FavoritoAct sin establecimiento).
        Field campo = Servidor.class.getDeclaredField("rutas");
        campo.setAccessible(true);
        Map<String, Object> rutas = (Map<String, Object>) campo.get(servidor);
        rutas.put("POST api/app/getfavoritos", rutas.get("POST api/app/favoritoact"));
        abrirFavoritos();

        // After at least two requests arrive, the pause and the idle give any further retry time
        // to arrive; the count must then be exactly two.
        esperar(() -> servidor.recibidas("POST api/app/getfavoritos").size() >= 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, servidor.recibidas("POST api/app/getfavoritos").size());
    }

    /** Un favorito agregado en otra pantalla (la estrella de un establecimiento): FavoritoAct con la sesión del usuario. */
    private void agregarFavorito(int idEstablecimiento) throws Exception {
        // A plain HttpURLConnection is used, so the request goes to the server without passing
        // through the app's client.
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor.url() + "api/App/FavoritoAct").openConnection();
        conexion.setRequestMethod("POST");
        conexion.setDoOutput(true);
        // The bearer token is the access token in the "usuario" preferences, or an empty string
        // when none is stored.
        conexion.setRequestProperty("Authorization", "Bearer " + usuario().getString("accessToken", ""));
        conexion.setRequestProperty("Content-Type", "application/json");
        try (OutputStream cuerpo = conexion.getOutputStream()) {
            // id_Favorito 0 with activo true marks the favorite for establishment
            // idEstablecimiento as active, with notifications off.
            cuerpo.write(("{\"id_Favorito\":0,\"Establecimiento_Id\":" + idEstablecimiento + ",\"activo\":true,\"notificaciones\":false}").getBytes(StandardCharsets.UTF_8));
        }
        // Requiring status 200 makes the test stop here if the favorite was not added, before any
        // UI is built.
        assertEquals(200, conexion.getResponseCode());
    }
}
