/*
 * Exercises the offers list in HomeFragment under Robolectric: rows near a location filter,
 * paging, the category (giro) menu and its subcategories, text search, pull to refresh, favorites,
 * guest limits and location listening. Each test logs in, sets state through the PruebaOfertas
 * helpers and opens MainActivity on the offers tab. It then reads rows as Promociones items from
 * the list adapter and inspects the JSON bodies the test server recorded for GetPromociones. A new
 * search replaces the adapter, so tests keep the previous adapter and wait with esperarNuevaLista
 * for a different one before reading rows. The private helpers at the end build the gestures a
 * user would make: choosing the first category, typing a search, swiping down and finding a
 * subcategory row by its text.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.Promociones;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends PruebaOfertas {

    /**
     * Key under which the test server records the bodies of promotion list requests; ultima,
     * recibidas and pagina select requests by it.
     */
    private static final String PROMOCIONES = "POST api/app/getpromociones";

    @Test
    public void muestraLasPromocionesCercaDelFiltroYPaginaDeVeinteEnVeinte() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();

        ListView lista = lista(actividad);
        // With the filter on La Casa de Toño, the first row is that place itself, hence the 0.0 km
        // distance.
        List<String> fila = Arranque.textos(lista.getChildAt(0));
        assertTrue(fila.containsAll(List.of("La Casa de Toño", "10%", "10% de descuento en tu consumo", "0.0 km")));
        assertTrue(fila.stream().anyMatch(t -> t.matches("\\d+ días")));
        // This user already has this promotion as a favorite, so its heart starts filled.
        assertEquals(R.drawable.ic_favorites_selected, icono(lista.getChildAt(0), R.id.iVFavoritoBusquedaPromocionesItem));

        // At twenty rows per page, 41 rows need three requests (20 + 20 + 1), so page 2 must have
        // been requested.
        desplazarHasta(lista, 41);
        // Counting distinct promotion ids catches pages that repeat rows: 41 rows must give 41
        // ids.
        assertEquals(41, distintas(lista));
        JsonObject pagina2 = pagina(2);
        // Later pages keep the filter's latitude and send Giro_Id 0 when no category is chosen.
        assertEquals(19.4342, pagina2.get("Latitud").getAsDouble(), 0);
        assertEquals(0, pagina2.get("Giro_Id").getAsInt());
    }

    @Test
    public void conUnaUbicacionElegidaMuestraSuNombreYLasPromocionesCercaDeElla() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // These extras come in as the filter location and its display name, and the fragment shows
        // that name in the location label.
        MainActivity actividad = abrirOfertas(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("latitudFiltro", CAFE_DEL_MAESTRO[0]).putExtra("longitudFiltro", CAFE_DEL_MAESTRO[1])
                .putExtra("nombreUbicacion", "Roma Norte"));

        assertEquals("Roma Norte", ((TextView) actividad.findViewById(R.id.tVUbicacionBusquedaMainAct)).getText().toString());
        assertEquals("Café del Maestro", fila(lista(actividad), 0).getEstablecimiento());
        // The request uses the chosen location's latitude.
        assertEquals(19.418, ultima(PROMOCIONES).get("Latitud").getAsDouble(), 0);
    }

    @Test
    public void sinFiltroMuestraLoMasNuevoYSusPaginasSiguenElMismoOrden() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        MainActivity actividad = abrirOfertas();

        ListView lista = lista(actividad);
        desplazarHasta(lista, 41);
        assertEquals(41, distintas(lista));
        // Without a filter the list is ordered newest first across page boundaries: no row's
        // creation date is later than the one above it.
        for (int i = 1; i < 41; i++)
            assertTrue(fila(lista, i - 1).getFechaCreado().compareTo(fila(lista, i).getFechaCreado()) >= 0);
    }

    @Test
    public void elIconoDeFiltroAbreElMenuYUnGiroCargaSusPromocionesYLoMarca() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();
        DrawerLayout cajon = ofertas(actividad).getView().findViewById(R.id.drawLayoutHomeFra);
        View iconoFiltro = actividad.findViewById(R.id.iVBackOrSettMainAct);

        // The filter icon toggles the drawer container: the first tap hides it, and the second
        // shows it and opens the drawer from the left.
        iconoFiltro.performClick();
        assertEquals(View.GONE, cajon.getVisibility());
        iconoFiltro.performClick();
        assertEquals(View.VISIBLE, cajon.getVisibility());
        assertTrue(cajon.isDrawerOpen(Gravity.LEFT));
        ListView menu = ofertas(actividad).getView().findViewById(R.id.lVMenuHomeFra);
        assertTrue(Arranque.textos(menu).containsAll(List.of("Restaurantes", "Entretenimiento", "Salud y belleza", "Educación")));

        View restaurantes = menu.getChildAt(0);
        // The adapter in place before the tap; a different one appearing signals that the
        // category's results arrived.
        ListAdapter anterior = lista(actividad).getAdapter();
        restaurantes.findViewById(R.id.tRGiroItemOpcMenuH).performClick();
        esperarNuevaLista(actividad, anterior);
        // The chosen category row gets the selected background colour and expands to list its
        // subcategories.
        assertEquals(actividad.getResources().getColor(R.color.colorGiroSeleccionado),
                ((ColorDrawable) restaurantes.findViewById(R.id.linLayContenedorItemOpcMenuHome).getBackground()).getColor());
        assertTrue(Arranque.textos(restaurantes).containsAll(List.of("Comida mexicana", "Cafeterías", "Pizzas")));
        // The search field's hint names the chosen category; the field is static on MainActivity.
        assertEquals("Buscar Restaurantes", MainActivity.eTBusqueda.getHint().toString());
        ListView lista = lista(actividad);
        // 28 rows span two pages, so this also checks that page 2 keeps category 2.
        desplazarHasta(lista, 28);
        for (int i = 0; i < 28; i++)
            assertEquals(2, fila(lista, i).getIdGiro());

        anterior = lista.getAdapter();
        subgiro(restaurantes, "Pizzas").performClick();
        esperarNuevaLista(actividad, anterior);
        // Choosing the Pizzas subcategory narrows the list to three promotions from a single
        // place.
        assertEquals(3, lista.getCount());
        for (int i = 0; i < 3; i++)
            assertEquals("Pizzería La Pizarra", fila(lista, i).getEstablecimiento());
    }

    @Test
    public void unSubgiroSinPromocionesAvisaQueNoSeEncontraron() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();
        ListView menu = ofertas(actividad).getView().findViewById(R.id.lVMenuHomeFra);
        // Position 3 of the menu is Educación, matching the order asserted in the previous test.
        View educacion = menu.getChildAt(3);
        educacion.findViewById(R.id.tRGiroItemOpcMenuH).performClick();
        // The Educación category alone gives three rows here, so the wait ends once it has loaded.
        esperar(() -> lista(actividad).getCount() == 3);

        subgiro(educacion, "Papelerías").performClick();
        esperar(() -> dialogo(ofertas(actividad).getChildFragmentManager(), "dialog") != null);
        assertTrue(dialogo(ofertas(actividad).getChildFragmentManager(), "dialog").contains("No se encontraron promociones"));
        // The empty result still went out as a request, with subcategory 53 for Papelerías.
        assertEquals(53, ultima(PROMOCIONES).get("Subgiro_Id").getAsInt());
    }

    @Test
    public void laBusquedaDeTextoCorreConElGiroElegidoYPaginaConElMismoTexto() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CAFE_DEL_MAESTRO);
        MainActivity actividad = abrirOfertas();
        // Chooses Restaurantes first so that the search must carry its category.
        elegirPrimerGiro(actividad);

        ListAdapter anterior = lista(actividad).getAdapter();
        buscar(actividad, "Toño");
        esperarNuevaLista(actividad, anterior);
        ListView lista = lista(actividad);
        // 21 matching rows need two pages, and page 2 must repeat the same search text and
        // category 2.
        desplazarHasta(lista, 21);
        for (int i = 0; i < 21; i++)
            assertEquals("La Casa de Toño", fila(lista, i).getEstablecimiento());
        JsonObject pagina2 = pagina(2);
        assertEquals("Toño", pagina2.get("Nombre").getAsString());
        assertEquals(2, pagina2.get("Giro_Id").getAsInt());
    }

    @Test
    public void unaBusquedaSinResultadosAvisaQueNoSeEncontraron() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();

        buscar(actividad, "sushi");
        esperar(() -> dialogo(ofertas(actividad).getChildFragmentManager(), "dialog") != null);
        assertTrue(dialogo(ofertas(actividad).getChildFragmentManager(), "dialog").contains("No se encontraron promociones"));
        // An empty result clears the list instead of leaving the previous rows.
        assertEquals(0, lista(actividad).getCount());
    }

    @Test
    public void deslizarParaRecargarVuelveACargarElGiroYPaginaConEl() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();
        elegirPrimerGiro(actividad);

        ListAdapter anterior = lista(actividad).getAdapter();
        // The swipe reloads with the category still chosen, so every row on both pages stays in
        // category 2.
        deslizarHaciaAbajo(ofertas(actividad).getView().findViewById(R.id.sRLHomeFra));
        esperarNuevaLista(actividad, anterior);
        ListView lista = lista(actividad);
        desplazarHasta(lista, 28);
        for (int i = 0; i < 28; i++)
            assertEquals(2, fila(lista, i).getIdGiro());
    }

    @Test
    public void elGiroOnlineMuestraSusPromocionesYLaBusquedaCorreEnEllas() throws Exception {
        MainActivity actividad = abrirGiroOnline();
        assertEquals("Buscar Online", MainActivity.eTBusqueda.getHint().toString());
        // The online category lists two promotions, and searching "envío" within it leaves one.
        assertEquals(2, lista(actividad).getCount());
        assertEquals("Útiles+ en línea", fila(lista(actividad), 0).getEstablecimiento());

        ListAdapter anterior = lista(actividad).getAdapter();
        buscar(actividad, "envío");
        esperarNuevaLista(actividad, anterior);
        assertEquals(1, lista(actividad).getCount());
        assertEquals("Envío gratis en compras mayores a $500", fila(lista(actividad), 0).getPromocion());
        // The search request keeps the online category's id, 9.
        assertEquals(9, ultima(PROMOCIONES).get("Giro_Id").getAsInt());
    }

    @Test
    public void elCorazonDeUnaFilaSigueLaRespuestaYGuardaElIdDelFavoritoNuevo() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CAFE_DEL_MAESTRO);
        MainActivity actividad = abrirOfertas();
        ListView lista = lista(actividad);
        // With this filter, the first row is not yet a favorite.
        assertEquals(R.drawable.ic_favorites_unselected, icono(lista.getChildAt(0), R.id.iVFavoritoBusquedaPromocionesItem));

        lista.getChildAt(0).findViewById(R.id.iVFavoritoBusquedaPromocionesItem).performClick();
        esperar(() -> icono(lista.getChildAt(0), R.id.iVFavoritoBusquedaPromocionesItem) == R.drawable.ic_favorites_selected);
        JsonObject alta = ultima("POST api/app/favoritoact");
        // Adding a favorite sends id_Favorito 0 because none exists yet, together with the row's
        // establishment, 2.
        assertEquals(0, alta.get("id_Favorito").getAsInt());
        assertEquals(2, alta.get("Establecimiento_Id").getAsInt());

        lista.getChildAt(0).findViewById(R.id.iVFavoritoBusquedaPromocionesItem).performClick();
        esperar(() -> icono(lista.getChildAt(0), R.id.iVFavoritoBusquedaPromocionesItem) == R.drawable.ic_favorites_unselected);
        JsonObject baja = ultima("POST api/app/favoritoact");
        // The removal sends the id the server returned when the favorite was added, which the row
        // must have kept; activo false marks the removal.
        assertNotEquals(0, baja.get("id_Favorito").getAsInt());
        assertEquals(false, baja.get("activo").getAsBoolean());
    }

    @Test
    public void unInvitadoVeAccesoLimitadoSalvoEnUnaPromocionLibre() throws Exception {
        // A guest account: some rows show the "Acceso limitado" warning instead of opening the
        // profile.
        iniciarSesion("invitado@ejemplo.com", "Invitado2024!");
        filtro(LIBRERIA);
        MainActivity actividad = abrirOfertas();
        ListView lista = lista(actividad);

        lista.getChildAt(1).findViewById(R.id.tVNombreSucursalItemBusEs2).performClick();
        esperar(() -> dialogo(actividad.getSupportFragmentManager(), "advertencia") != null);
        assertTrue(dialogo(actividad.getSupportFragmentManager(), "advertencia").contains("Acceso limitado"));
        // iniciada gives null when no activity of that class was started.
        assertNull(iniciada(actividad, EstablecimientoActivity.class));

        lista.getChildAt(0).findViewById(R.id.tVNombreSucursalItemBusEs2).performClick();
        // The first row is one a guest may open, so it starts the profile of establishment 8.
        assertEquals(8, iniciada(actividad, EstablecimientoActivity.class).getIntExtra("idEstablecimiento", 0));
    }

    @Test
    public void laImagenDeUnaFilaSinUbicacionDelTelefonoMuestraFuncionalidadLimitada() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // Permission is granted but no location is delivered, so the phone has no position yet.
        concederUbicacion();
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();
        // Opening the list alone shows no warning; it appears only on tapping the image.
        assertNull(actividad.getSupportFragmentManager().findFragmentByTag("funcionalidadLimitadaDialog"));

        lista(actividad).getChildAt(0).findViewById(R.id.iVImgSecundariaItemBusEs2).performClick();
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("funcionalidadLimitadaDialog") != null);
        assertNull(iniciada(actividad, PromocionActivity.class));
    }

    @Test
    public void sinFiltroLaPrimeraUbicacionVuelveACargarLoMasNuevoCercaDeElla() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        concederUbicacion();
        // Como en el primer arranque de la app: aún no hay ninguna ubicación del teléfono.
        HomeFragment.latLng = new com.mapbox.mapboxsdk.geometry.LatLng();
        MainActivity actividad = abrirOfertas();
        assertEquals(0, ultima(PROMOCIONES).get("Latitud").getAsDouble(), 0);

        // Delivering the first phone location triggers a reload around it, still in newest-first
        // mode.
        ubicar(actividad, CASA_DE_TONIO);
        esperar(() -> ultima(PROMOCIONES).get("Latitud").getAsDouble() == CASA_DE_TONIO[0]);
        assertTrue(ultima(PROMOCIONES).get("LoMasNuevo").getAsBoolean());
    }

    @Test
    public void alDejarLaPestanaDejaDeEscucharLaUbicacion() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        concederUbicacion();
        filtro(CASA_DE_TONIO);
        MainActivity actividad = abrirOfertas();
        LocationManager ubicacion = (LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE);
        // While the offers tab is shown, the fragment's Localizacion listener is registered with
        // the LocationManager.
        assertTrue(shadowOf(ubicacion).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof HomeFragment.Localizacion));

        MainActivity.tabLayout.getTabAt(2).select();
        // Runs the queued main-thread work, so the fragment's lifecycle reaches the point where it
        // unregisters.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(ubicacion).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof HomeFragment.Localizacion));
    }

    @Test
    @Config(qualifiers = "land")
    public void conElGiroOnlineFueraDeLaVistaSePuedeElegirOtroGiro() throws Exception {
        // The landscape qualifier shortens the menu; the first category must still be selectable
        // while the online category is chosen.
        MainActivity actividad = abrirGiroOnline();
        ListView menu = ofertas(actividad).getView().findViewById(R.id.lVMenuHomeFra);
        // Rows from position 4 onward are not laid out in this orientation.
        assertTrue(menu.getLastVisiblePosition() < 4);

        ListAdapter anterior = lista(actividad).getAdapter();
        menu.getChildAt(0).findViewById(R.id.tRGiroItemOpcMenuH).performClick();
        esperarNuevaLista(actividad, anterior);
        assertEquals(2, fila(lista(actividad), 0).getIdGiro());
    }

    /** Desde el mapa toca la categoría "Online", que abre las ofertas con ese giro, y espera su lista. */
    private MainActivity abrirGiroOnline() throws InterruptedException {
        // Logs in and sets a filter before the main screen is built.
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        filtro(CASA_DE_TONIO);
        // Stores tab 0 so MainActivity opens on the map tab instead of the offers tab; commit
        // writes the preference synchronously, before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 0).commit();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup categorias = actividad.findViewById(R.id.linLayMenuHorizontal);
        esperar(() -> categorias.getChildCount() > 0);
        // The static adapter present before the tap, so the wait below can tell the online results
        // apart from what was already there.
        ListAdapter delMapa = HomeFragment.adapterBusqueda;
        // Taps every category entry whose texts contain "Online"; the loop has no break, so each
        // match is clicked.
        for (int i = 0; i < categorias.getChildCount(); i++)
            if (Arranque.textos(categorias.getChildAt(i)).contains("Online"))
                categorias.getChildAt(i).performClick();

        // lista may be null until the offers fragment's view exists, hence the null check before
        // reading its adapter.
        esperar(() -> lista(actividad) != null && lista(actividad).getAdapter() != delMapa && lista(actividad).getCount() > 0);
        esperarRespuestas();
        return actividad;
    }

    /** La última petición de GetPromociones que pidió esa página. */
    /** Toca el primer giro del menú (Restaurantes) y espera su lista. */
    private void elegirPrimerGiro(MainActivity actividad) throws InterruptedException {
        // Keeps the old adapter so the wait returns only after the Restaurantes results replace
        // it.
        ListView menu = ofertas(actividad).getView().findViewById(R.id.lVMenuHomeFra);
        ListAdapter anterior = lista(actividad).getAdapter();
        menu.getChildAt(0).findViewById(R.id.tRGiroItemOpcMenuH).performClick();
        esperarNuevaLista(actividad, anterior);
    }

    /**
     * Keeps only the recorded bodies whose PaginaActual equals numero and returns the latest one;
     * if no such request exists, get(-1) throws and the test fails.
     */
    private JsonObject pagina(int numero) {
        List<JsonObject> peticiones = recibidas(PROMOCIONES);
        peticiones.removeIf(b -> b.get("PaginaActual").getAsInt() != numero);
        return peticiones.get(peticiones.size() - 1);
    }

    private static int icono(View fila, int id) {
        // Reads, through the Robolectric shadow, which drawable resource the image was created
        // from; this is how the tests tell a filled heart from an empty one.
        return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Promociones fila(ListView lista, int posicion) {
        // Rows come from the adapter rather than from laid-out views, so positions that are
        // off-screen can be read too.
        return (Promociones) lista.getAdapter().getItem(posicion);
    }

    private static int distintas(ListView lista) {
        // Duplicate promotion ids collapse in the set, so the size drops below getCount when a
        // page repeats rows.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < lista.getCount(); i++)
            ids.add(fila(lista, i).getIdPromociones());
        return ids.size();
    }

    private static View subgiro(View giro, String nombre) {
        ViewGroup subgiros = giro.findViewById(R.id.linLaySubgirosItemOpcMenuH);
        // Returns the first subcategory view whose texts include nombre, and fails the test with
        // an AssertionError if none does.
        for (int i = 0; i < subgiros.getChildCount(); i++)
            if (Arranque.textos(subgiros.getChildAt(i)).contains(nombre))
                return subgiros.getChildAt(i);
        throw new AssertionError("no está el subgiro " + nombre);
    }

    /** Toca el campo de búsqueda, escribe y pulsa "Hecho" en el teclado, como el usuario en la capa de búsquedas. */
    private void buscar(MainActivity actividad, String texto) throws InterruptedException {
        // Tapping the field opens the search layer (fragment tag BUSQUEDAS); the text is set only
        // once that layer's view exists.
        EditText campo = actividad.findViewById(R.id.eTMainActivity);
        campo.performClick();
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("BUSQUEDAS") != null
                && actividad.getSupportFragmentManager().findFragmentByTag("BUSQUEDAS").getView() != null);
        campo.setText(texto);
        // IME_ACTION_DONE triggers the search the same way the keyboard's Done key does.
        campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Arrastra el dedo de arriba abajo sobre la lista y lo suelta. Robolectric no dibuja, así que la animación del
     * indicador no termina sola: se le da su último cuadro, que es cuando SwipeRefreshLayout avisa a su listener.
     */
    private static void deslizarHaciaAbajo(SwipeRefreshLayout capa) throws ReflectiveOperationException {
        // All events share one down time, and their event times grow with y, so the gesture moves
        // down steadily from y 10 to 600 in 20-pixel steps along the horizontal middle.
        long t = SystemClock.uptimeMillis();
        float x = capa.getWidth() / 2f;
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20)
            capa.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, 600, 0));
        // Depends on SwipeRefreshLayout's private field name mRefreshListener; calling its
        // onAnimationEnd directly, with a null animation, is what notifies the refresh listener.
        Field finDeAnimacion = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        finDeAnimacion.setAccessible(true);
        ((Animation.AnimationListener) finDeAnimacion.get(capa)).onAnimationEnd(null);
    }
}
