package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.services.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import anfitrion.Arranque;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/** Lo que comparten las pruebas de ofertas: abrir la pestaña 1, leer su lista y lo que recibió el servidor. */
abstract class PruebaOfertas extends PruebaBase {

    static final double[] CASA_DE_TONIO = {19.4342, -99.1386}, CAFE_DEL_MAESTRO = {19.418, -99.16}, CINEMA_AULA = {19.427, -99.1677},
            LIBRERIA = {19.35, -99.162};

    /** La ubicación elegida como filtro (la que deja la primera ubicación del teléfono o ElegirUbicacion). */
    void filtro(double[] lugar) {
        RuntimeEnvironment.getApplication().getSharedPreferences("filtro", Context.MODE_PRIVATE).edit()
                .putString("latitud", "" + lugar[0]).putString("longitud", "" + lugar[1]).commit();
    }

    void concederUbicacion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Una ubicación del GPS para quien la escucha en la actividad. */
    void ubicar(Activity actividad, double[] lugar) {
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(lugar[0]);
        ubicacion.setLongitude(lugar[1]);
        shadowOf((LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ubicacion);
    }

    /** Abre MainActivity en la pestaña de ofertas y espera su primera lista de promociones. */
    MainActivity abrirOfertas() throws InterruptedException {
        return abrirOfertas(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    MainActivity abrirOfertas(Intent intent) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 1).commit();
        ListAdapter anterior = HomeFragment.adapterBusqueda;
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        esperar(() -> lista(actividad) != null && lista(actividad).getAdapter() != null && lista(actividad).getAdapter() != anterior);
        esperarRespuestas();
        return actividad;
    }

    /** Espera a que la app no tenga peticiones en curso ni respuestas sin atender (la pestaña se abre dos veces). */
    void esperarRespuestas() throws InterruptedException {
        do esperar(this::sinPeticiones); while (!sinPeticiones());
    }

    private boolean sinPeticiones() {
        return ((OkHttpClient) ApiClient.retrofit.callFactory()).dispatcher().runningCallsCount() == 0;
    }

    HomeFragment ofertas(MainActivity actividad) {
        return (HomeFragment) actividad.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    ListView lista(MainActivity actividad) {
        HomeFragment fragmento = ofertas(actividad);
        return fragmento == null || fragmento.getView() == null ? null : fragmento.getView().findViewById(R.id.lVResultadosHomeFra);
    }

    /** Espera a que la lista tenga un adaptador distinto de "anterior" (la respuesta de una nueva búsqueda). */
    void esperarNuevaLista(MainActivity actividad, ListAdapter anterior) throws InterruptedException {
        esperar(() -> lista(actividad).getAdapter() != anterior && lista(actividad).getCount() > 0);
    }

    /** Baja por la lista fila a fila, como el dedo, esperando cada página, hasta que muestre "total" filas. */
    void desplazarHasta(ListView lista, int total) throws InterruptedException {
        for (int i = 0; i < total; i++) {
            final int fila = i;
            esperar(() -> fila < lista.getCount());
            lista.setSelection(fila);
        }
        esperar(() -> lista.getCount() == total);
    }

    /** Los cuerpos JSON que recibió el servidor en "MÉTODO ruta". */
    List<JsonObject> recibidas(String clave) {
        List<JsonObject> cuerpos = new ArrayList<>();
        for (String cuerpo : servidor.recibidas(clave))
            cuerpos.add(new JsonParser().parse(cuerpo).getAsJsonObject());
        return cuerpos;
    }

    JsonObject ultima(String clave) {
        List<JsonObject> cuerpos = recibidas(clave);
        return cuerpos.get(cuerpos.size() - 1);
    }

    /** Los textos del diálogo con esa etiqueta, o null si no se muestra. */
    static List<String> dialogo(FragmentManager fm, String etiqueta) {
        DialogFragment dialogo = (DialogFragment) fm.findFragmentByTag(etiqueta);
        return dialogo == null || dialogo.getDialog() == null ? null : Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    /** La siguiente actividad iniciada para esa clase (descarta las demás), o null. */
    static Intent iniciada(Activity actividad, Class<?> clase) {
        for (Intent i = shadowOf(actividad).getNextStartedActivity(); i != null; i = shadowOf(actividad).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName()))
                return i;
        return null;
    }
}
