/*
 * Lets the user choose where offers are searched. The first tab holds "Cerca de mí" and the
 * locations fetched from the server, and the second holds PaisFragment with the countries.
 * onCreate binds the views, shows the saved flag from the "filtro" prefs, attaches PaisFragment,
 * wires the tab switch and the taps, and last requests the saved locations. A tap either clears or
 * writes latitude, longitude and name in "filtro", then starts MainActivity and finishes this
 * screen. The flag ImageView and the TabLayout are static, so they point at the views of the most
 * recently created instance.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemBusquedasRecientesUbicacionesAdapter;
import com.telmelio.heroesdelaeducacion.models.BusquedasRecientesUbicaciones;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

/**
 * Location picker with two tabs: 0 "Cerca de mí" and the saved locations, 1 the countries
 * (PaisFragment). The choice is stored in the "filtro" prefs before MainActivity is opened again.
 */
public class ElegirUbicacionActivity extends AppCompatActivity {

    // Static because ItemPaisAdapter reaches them through a new instance of this class.
    public static ImageView iVBandera;
    /**
     * Because it is static, goToTab called on any instance selects a tab in the last created
     * screen. It is null until onCreate has run once.
     */
    private static TabLayout tabLayout;
    private ImageView iVBack;
    private LinearLayout linLayUbicaciones, linLayCercaDeMi;
    private FrameLayout fraLayPais;
    private ListView lVUbicaciones;
    /**
     * Null until a 200 reply arrives. The item listener reads it by position, so it must be the
     * same list the adapter was built from.
     */
    private List<BusquedasRecientesUbicaciones> listUbicaciones;
    private ApiMetodos apiMetodos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elegir_ubicacion);

        // Must exist before wsGetUbicaciones, which runs at the end of onCreate and uses it.
        apiMetodos = new ApiMetodos(ElegirUbicacionActivity.this);

        iVBandera = findViewById(R.id.iVBanderaElegirUbicacion);
        tabLayout = findViewById(R.id.tabLayElegirUbicacion);
        iVBack = findViewById(R.id.iVBackElegirUbicacion);
        linLayUbicaciones = findViewById(R.id.linLayUbicacionesElegirUbicacion);
        linLayCercaDeMi = findViewById(R.id.linLayCercaDeMiElegirUbicacion);
        fraLayPais = findViewById(R.id.fraLayPaisElegirUbicacion);
        lVUbicaciones = findViewById(R.id.lVUbicacionesElegirUbicacion);

        // Bandera del pais elegido antes; sin pais guardado no se carga nada
        SharedPreferences preferences = getSharedPreferences("filtro", Context.MODE_PRIVATE);
        Picasso.get().load(preferences.getString("urlBanderaPais", null)).into(iVBandera);

        getSupportFragmentManager().beginTransaction().replace(R.id.fraLayPaisElegirUbicacion, new PaisFragment()).commit();

        // Visibility follows the selected position: 0 shows the locations block and hides the
        // country frame, 1 does the reverse, and any other position hides both.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                linLayUbicaciones.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                fraLayPais.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        iVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sin ubicacion guardada en el filtro, MainActivity vuelve a mostrar "Cerca de mí"
        linLayCercaDeMi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences("filtro", Context.MODE_PRIVATE).edit();
                editor.remove("latitud");
                editor.remove("longitud");
                editor.remove("nombreUbicacion");
                // commit writes synchronously, so the MainActivity started next already reads the
                // cleared keys.
                editor.commit();

                // Unlike a tap on a saved location, no extras are sent, so cambiarPos is not set.
                Intent intent = new Intent(ElegirUbicacionActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The prefs are written with commit before MainActivity starts, because MainActivity reads
        // the label in onCreate and MapaFragment moves the camera to them when cambiarPos is set.
        lVUbicaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes listUbicaciones, the list the adapter was built from.
                BusquedasRecientesUbicaciones ubicacion = listUbicaciones.get(position);

                SharedPreferences.Editor editor = getSharedPreferences("filtro", Context.MODE_PRIVATE).edit();
                // The coordinates are stored as their String.valueOf text, so 19.4326 becomes
                // "19.4326", while the intent carries them as doubles.
                editor.putString("latitud", String.valueOf(ubicacion.getLatitud()));
                editor.putString("longitud", String.valueOf(ubicacion.getLongitud()));
                editor.putString("nombreUbicacion", ubicacion.getUbicacion());
                editor.commit();

                Intent intent = new Intent(ElegirUbicacionActivity.this, MainActivity.class);
                intent.putExtra("latitudFiltro", ubicacion.getLatitud());
                intent.putExtra("longitudFiltro", ubicacion.getLongitud());
                intent.putExtra("nombreUbicacion", ubicacion.getUbicacion());
                intent.putExtra("cambiarPos", true);
                startActivity(intent);
                finish();
            }
        });

        // Runs after every listener is set, so the list responds to taps as soon as the reply
        // fills it.
        wsGetUbicaciones();
    }

    /**
     * Only a 200 reply fills the list of saved locations.
     */
    public void wsGetUbicaciones() {
        apiMetodos.wsGetUbicaciones(new ApiMetodos.GetDataBusquedasRecientesUbicacionesList() {
            @Override
            public void getResponse(Response<List<BusquedasRecientesUbicaciones>> response) {
                if (response.code() == 200) {
                    listUbicaciones = response.body();
                    // The adapter gets the same list reference that is kept in listUbicaciones,
                    // which keeps row positions and item clicks aligned.
                    lVUbicaciones.setAdapter(new ItemBusquedasRecientesUbicacionesAdapter(listUbicaciones, ElegirUbicacionActivity.this));
                }
            }
        });
    }

    //cambia de pestaña; actua sobre el TabLayout estatico de la pantalla abierta
    public void goToTab(int tab) {
        // Expects 0 or 1, the two positions the tab listener handles.
        tabLayout.getTabAt(tab).select();
    }
}
