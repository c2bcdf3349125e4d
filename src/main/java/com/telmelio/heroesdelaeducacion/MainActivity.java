/*
 * Runs the app's main screen: a four-tab bar whose selection swaps one fragment into the main
 * frame and restyles a shared top bar holding a search field, a location label and an action icon.
 * On creation it tries to resume the session from a stored refresh token through ApiMetodos and
 * may send the user on to login or to a password change. It then restores the last tab saved in
 * the "tabMainActivity" preferences. With location permission it registers a listener for network
 * and GPS updates, writes each nonzero fix into the "usuario" preferences and removes the listener
 * in onDestroy. It also looks for pending promotions, shows a recent-searches overlay when the
 * search field is touched, and turns a map-app pick into a directions request.
 */
package com.telmelio.heroesdelaeducacion;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.Mapbox;
import com.telmelio.heroesdelaeducacion.dialogs.DinosCuantoAhorrasteDialog;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.login.ActivarCuentaActivity;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.favoritos.FavoritosFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.BusquedasRecientesFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.HomeFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion.ElegirUbicacionActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.MiCuentaFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion.CambiarContraseniaActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.pin.MapaFragment;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * The public static view fields let other classes reach the search field, tab bar and top-bar
     * views without an instance; they are reassigned on every onCreate.
     */
    public static EditText eTBusqueda;
    private ImageView iVBackOrSettings;
    public static TabLayout tabLayout;
    private LinearLayout linLayBusqueda, linLayUbicacion;
    private RelativeLayout relLaySuperior;
    private TextView tVTitulo;
    public static TextView tVUbicacion, tVCancelar;
    private ApiMetodos apiMetodos;
    public static FrameLayout fraLaySobrepuesto;
    public static ImageView iVIcPinBusqueda;
    /**
     * Created in locationStart; it stays null when permission was missing, which onDestroy checks
     * before removing updates.
     */
    private Localizacion localizacion;

    private static final int PICK_IMAGE = 100;

    //REQUEST CODE FOR CHOOSE APP MAPS
    static final int REQUEST_CODE_MY_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialized with the key from resources before setContentView, because map
        // views inflated later need the Mapbox instance to exist.
        Mapbox.getInstance(this, getResources().getString(R.string.keyMapbox));
        // apiMetodos must exist before recuerdaSesion, which uses it for the token login.
        apiMetodos = new ApiMetodos(MainActivity.this);
        // With no refresh token this starts LoginActivity and calls finish(), yet onCreate still
        // runs to its end, since finish only takes effect after this method returns.
        recuerdaSesion();
        setContentView(R.layout.activity_main);

        relLaySuperior = findViewById(R.id.relativeLayout_toolbBar);
        eTBusqueda = findViewById(R.id.eTMainActivity);
        linLayBusqueda = findViewById(R.id.linLayBusquedaMainActivity);
        tabLayout = findViewById(R.id.tabLayMainActivity);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        linLayUbicacion = findViewById(R.id.linlayUbicacionMainAct);
        tVTitulo = findViewById(R.id.tVTituloMainActivity);
        iVBackOrSettings = findViewById(R.id.iVBackOrSettMainAct);
        tVUbicacion = findViewById(R.id.tVUbicacionBusquedaMainAct);
        tVCancelar = findViewById(R.id.tVCancelarMainAct);
        iVIcPinBusqueda = findViewById(R.id.iVIcPinBusquedaMainAct);
        fraLaySobrepuesto = findViewById(R.id.fraLaySupMainActivity);

        try {
            SharedPreferences preferences = getSharedPreferences("filtro", Context.MODE_PRIVATE);
            // Shows the place name stored under "nombreUbicacion" in the "filtro" preferences;
            // without one the label reads "Cerca de mí".
            tVUbicacion.setText(preferences.getString("nombreUbicacion","Cerca de mí"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Keeps the soft keyboard closed when the screen opens, even if the search field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //checar si hay location
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

                //Permiso denegado

            mostrarDialogFuncionalidadLimitada();

            } else {
                // Reached only when fine or coarse location is granted; with neither, the
                // limited-functionality dialog is shown and no updates are requested.
                locationStart();
            }

        // Each position maps to one fragment: seleccionarTab restyles the bar and saves the
        // position, then the main frame is replaced. Tabs 0 and 1 also clear the search text,
        // while tabs 2 and 3 keep it.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                    seleccionarTab(0);
                    goToMapaFragment();
                    eTBusqueda.setText("");

                }else if(tab.getPosition() == 1){
                    seleccionarTab(1);
                    goToHomeFragment();
                    eTBusqueda.setText("");

                }else if(tab.getPosition() == 2){
                    seleccionarTab(2);
                   goToFavoritosFragment();
                }else if (tab.getPosition() == 3){
                    seleccionarTab(3);
                    goToMiCuentaFragment();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab rebuilds its fragment from a new instance. Tab 1 has no branch
                // here, so reselecting it leaves the current fragment as is.
                if(tab.getPosition() == 0){
                    seleccionarTab(0);
                    goToMiCuentaFragment();
                    goToMapaFragment();
                    eTBusqueda.setText("");

                }else if(tab.getPosition() == 2){
                    seleccionarTab(2);
                    goToFavoritosFragment();
                }else if (tab.getPosition() == 3){
                    seleccionarTab(3);
                    goToMiCuentaFragment();
                }
            }
        });

        //Recuperar el último tab seleccionado
        SharedPreferences prefsTab = getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE);
        // Defaults to 0, the map tab, on first launch. A stored value outside 0–3 matches no case,
        // so no tab is styled and no fragment is added.
        int tab = prefsTab.getInt("tab", 0);
        switch (tab){
            case 0:
                seleccionarTab(0);
                // When tab 0 is already selected (TabLayout selects its first tab), select() does
                // not fire onTabSelected, so this case calls its goTo* method explicitly. For other
                // tabs the listener replaces the fragment.
                goToTab(0);
                goToMapaFragment();
                break;
            // For tabs 1 to 3, seleccionarTab runs here and again inside the listener that goToTab
            // fires, so the bar is styled twice with the same result.
            case 1:
                seleccionarTab(1);
                goToTab(1);
                break;
            case 2:
                seleccionarTab(2);
                goToTab(2);
                break;
            case 3:
                seleccionarTab(3);
                goToTab(3);
                break;
        }


        linLayUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ElegirUbicacionActivity on top of this screen, which is not finished.
                Intent intent = new Intent(MainActivity.this, ElegirUbicacionActivity.class);
                startActivity(intent);
            }
        });

        eTBusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus listener fires only when focus changes, so a tap on an already focused
                // field reaches only the click listener below; both paths open the overlay.
                if(b){
                    mostrarBusquedasRecientes();
                }
            }
        });

        eTBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarBusquedasRecientes();
            }
        });

        // Runs on every creation, even when recuerdaSesion has already started LoginActivity.
        revisarPromocionesNoAplicadas();

    }

    /**
     * Asks the server for promotions not yet applied. On 200 with a nonempty list it shows
     * DinosCuantoAhorrasteDialog for the last element; with three items, that is the one at index
     * 2. Other codes and an empty list show nothing.
     */
    public void revisarPromocionesNoAplicadas() {
        apiMetodos.wsPromocionNoAplicada(new ApiMetodos.GetDataPromocionListCallback() {
            @Override
            public void getResponse(Response<List<Promociones>> response) {
                switch (response.code()){
                    case 200:
                        if(response.body().size()>0){
                            new DinosCuantoAhorrasteDialog(MainActivity.this, response.body().get(response.body().size()-1))
                                    .show(MainActivity.this.getSupportFragmentManager(),"aplicarPromocion");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Puts a new BusquedasRecientesFragment into the overlay frame under tag "BUSQUEDAS". Because
     * it uses replace, repeated taps swap the fragment instead of stacking copies. If the
     * transaction throws, the error is printed and the overlay stays visible but empty.
     */
    public void mostrarBusquedasRecientes() {
        fraLaySobrepuesto.setVisibility(View.VISIBLE);
        try {
            BusquedasRecientesFragment busquedasRecientesFragment = new BusquedasRecientesFragment();
            FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fraLaySupMainActivity, busquedasRecientesFragment, "BUSQUEDAS");
            fragmentTransaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Selecting a tab other than the current one fires onTabSelected, which does the restyling and
     * the fragment swap; selecting the current one fires onTabReselected instead. Values outside
     * 0–3 do nothing.
     */
    public void goToTab (int tab) {
        switch (tab){
            case 0:
                tabLayout.getTabAt(0).select();
                break;
            case 1:
                tabLayout.getTabAt(1).select();
                break;
            case 2:
                tabLayout.getTabAt(2).select();
                break;
            case 3:
                tabLayout.getTabAt(3).select();
                break;
        }
    }

    //Este es para cuando el usuario cierra la app y vuelve a abrirla, se quede en el mismo tab donde estaba...
    public void guardarUltimoTabSeleccionado (int tab) {
        // commit() writes synchronously, so the position is stored before this returns; onCreate
        // reads it back on the next start.
        SharedPreferences sharedPreferences = getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putInt("tab",tab);
        preferenceEditor.commit();
    }

    /**
     * First resets all four icons to their unselected drawables and hides the action icon, then
     * the chosen case sets its own icon, layout and saved position. An index outside 0–3 leaves
     * every tab looking unselected and saves nothing.
     */
    public void seleccionarTab(int tabSeleccionado){
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_near_unselected);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_active_discounts_unselected);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_favorites_unselected);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_profile_unselected);
        iVBackOrSettings.setVisibility(View.GONE);

        switch (tabSeleccionado){
            case 0:
                guardarUltimoTabSeleccionado(0);
                relLaySuperior.setVisibility(View.VISIBLE);
                eTBusqueda.setVisibility(View.VISIBLE);
                eTBusqueda.setHint("Buscar Pin's");
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_near_selected);
                iVBackOrSettings.setVisibility(View.GONE);
                linLayBusqueda.setVisibility(View.VISIBLE);
                tVTitulo.setVisibility(View.INVISIBLE);
                tVCancelar.setVisibility(View.GONE);
                tVUbicacion.setVisibility(View.VISIBLE);
                iVIcPinBusqueda.setVisibility(View.VISIBLE);
                tVCancelar.setVisibility(View.GONE);
                tVUbicacion.setVisibility(View.VISIBLE);
                iVIcPinBusqueda.setVisibility(View.VISIBLE);
                break;

            case 1:
                guardarUltimoTabSeleccionado(1);
                relLaySuperior.setVisibility(View.VISIBLE);
                tVTitulo.setVisibility(View.INVISIBLE);
                eTBusqueda.setHint("Buscar Ofertas");
                tabLayout.getTabAt(1).setIcon(R.drawable.ic_active_discounts_selected);
                iVBackOrSettings.setVisibility(View.VISIBLE);
                eTBusqueda.setVisibility(View.VISIBLE);
                linLayBusqueda.setVisibility(View.VISIBLE);
                iVBackOrSettings.setImageResource(R.drawable.ic_filter);
                // In tab 1 the action icon becomes a filter button. Its listener is set anew each
                // time the tab is chosen, so only the latest one is attached.
                iVBackOrSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeFragment homeFragment = new HomeFragment();
                        if(homeFragment.drawerLayout.getVisibility()== View.GONE){
                            homeFragment.drawerLayout.setVisibility(View.VISIBLE);
                            homeFragment.drawerLayout.openDrawer(Gravity.LEFT);
                        }else {
                            homeFragment.drawerLayout.closeDrawer(Gravity.START);
                            homeFragment.drawerLayout.setVisibility(View.GONE);
                        }
                    }
                });
                tVCancelar.setVisibility(View.GONE);
                tVUbicacion.setVisibility(View.VISIBLE);
                iVIcPinBusqueda.setVisibility(View.VISIBLE);
                break;

            case 2:
                guardarUltimoTabSeleccionado(2);
                relLaySuperior.setVisibility(View.VISIBLE);

                tabLayout.getTabAt(2).setIcon(R.drawable.ic_favorites_selected);
                linLayBusqueda.setVisibility(View.VISIBLE);
                linLayBusqueda.setVisibility(View.GONE);
                tVTitulo.setText("Favoritos");
                tVTitulo.setVisibility(View.VISIBLE);
                iVBackOrSettings.setVisibility(View.GONE);
                eTBusqueda.setVisibility(View.GONE);
                break;

            case 3:
                guardarUltimoTabSeleccionado(3);
                // Profile hides the whole top bar relLaySuperior, while tabs 0 to 2 show it.
                relLaySuperior.setVisibility(View.GONE);
                tabLayout.getTabAt(3).setIcon(R.drawable.ic_profile_selected);
                tVTitulo.setText("Perfil");
                tVTitulo.setVisibility(View.VISIBLE);
                iVBackOrSettings.setImageResource(R.drawable.ic_settings);
                iVBackOrSettings.setVisibility(View.VISIBLE);
                eTBusqueda.setVisibility(View.GONE);
                linLayBusqueda.setVisibility(View.INVISIBLE);
                iVBackOrSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                break;
        }
    }

    /**
     * Each goTo method replaces whatever sits in fraLayMainActivity with a fresh instance, so a
     * fragment's state is not kept across tab switches.
     */
    public void goToHomeFragment (){
        HomeFragment homeFragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fraLayMainActivity, homeFragment, "HomeFragment");
        fragmentTransaction.commit();
    }

    public void goToMapaFragment() {
        MapaFragment mapaFragment = new MapaFragment();
        FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fraLayMainActivity, mapaFragment, "MapaFragment");
        fragmentTransaction.commit();
    }

    public void goToMiCuentaFragment() {
        MiCuentaFragment miCuentaFragment = new MiCuentaFragment();
        FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fraLayMainActivity, miCuentaFragment, "MiCuentaFragment");
        fragmentTransaction.commit();
    }

    public void goToFavoritosFragment (){
        FavoritosFragment favoritosFragment = new FavoritosFragment();
        FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
        // Added without a tag, unlike the other three, so findFragmentByTag cannot locate it.
        fragmentTransaction.replace(R.id.fraLayMainActivity, favoritosFragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads the refresh token from "usuario" and the email from "inicioSesion". An empty token
     * goes straight to LoginActivity and closes this screen.
     */
    public void recuerdaSesion (){
        SharedPreferences prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        String refreshToken = prefs.getString("refreshToken", "");

        if (!refreshToken.equals("")){
            SharedPreferences prefsInicioSesion = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
            String correoElectronico = prefsInicioSesion.getString("correoElectronico", "");
            apiMetodos.wsLoginRefreshToken("refresh_token",
                    correoElectronico,
                    refreshToken, new ApiMetodos.GetDataUsuarioCallback() {
                        @Override
                        public void getResponse(Response<Usuario> response) {
                            // Any status other than 200 goes to login and closes this screen. A
                            // 200 stores the returned user, which then leads to the account
                            // checks.
                            switch (response.code()){
                                default:
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 200:
                                    Usuario usuario = response.body();
                                    guardarDatosDelUsuario(usuario);
                                    break;
                            }
                        }
                    });
        }else {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Copies the user's fields into "usuario", replacing the access and refresh tokens used on the
     * next start. idGenero arrives as a String and is parsed inside the chain, so a non-numeric
     * value throws NumberFormatException before apply and nothing is written.
     */
    public void guardarDatosDelUsuario(Usuario usuario){
        SharedPreferences prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("nombre", usuario.getNombre())
                .putString("apellidoPaterno", usuario.getApellidoPaterno())
                .putString("apellidoMaterno", usuario.getApellidoMaterno())
                .putString("accessToken", usuario.getAccessToken())
                .putString("refreshToken", usuario.getRefreshToken())
                .putString("fechaUltimoAcceso", usuario.getFechaUltimoAcceso())
                .putBoolean("usuarioInvitado", usuario.isUsuarioInvitado())
                .putString("codigoReferencia", usuario.getCodigoDeReferencia())
                .putInt("idGenero", Integer.parseInt(usuario.getIdGenero()))
                .putString("fechaNacimiento", usuario.getFechaNacimiento())
                .putBoolean("isContraseniaTemporal", usuario.isPasswordTemporal())
                .apply();
        prefsEditor.commit();
        // Runs after the save so the check sees the freshly stored "isContraseniaTemporal".
        verificarSiElUsuarioTieneCuentaActiva();
    }

    public void goToActivarCuenta (){
        Intent intent = new Intent(MainActivity.this, ActivarCuentaActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * For manufacturer "acme" and model "acme x1", the model already starts with the brand, giving
     * "Acme X1". For model "Z 2" the result is "Acme Z 2". startsWith is case-sensitive, so "Acme"
     * against "acme x1" takes the second branch.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Pone en mayúscula la primera letra de cada palabra
    private static String capitalize(String s) {
        // Only whitespace starts a new word, and the flag stays set until a letter arrives, so "x
        // 1b" becomes "X 1B". Later letters keep their case, and null or empty input comes back
        // unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Without the super call, the back button never finishes this activity.
     */
    @Override
    public void onBackPressed() {
        //Se ignora el botón Atrás.
    }

    /**
     * If GPS is off, the system location settings open, but the method continues and still
     * requests network updates. Permission is checked again because requestLocationUpdates needs
     * it, and onRequestPermissionsResult also calls this method. A minimum time and distance of 0
     * send every fix from both providers to the same listener.
     */
    private void locationStart() {
        LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        localizacion = new Localizacion();
        localizacion.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            mostrarDialogFuncionalidadLimitada();
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, localizacion);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, localizacion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates requested in locationStart end with this screen.
        if (localizacion != null) {
            ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(localizacion);
        }
    }

    /**
     * As an inner class it can call the enclosing activity's setLocation directly, which
     * onLocationChanged does for each fix.
     */
    public class Localizacion implements LocationListener {

        MainActivity mainActivity;

        public Localizacion() {

        }

        public void setMainActivity(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
            setLocation(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged, and nothing else reacts to them.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }

    }

    /**
     * For request code 1000, only the first grant result is read; an empty array throws and is
     * caught. For the dialog's CODIGO_PERMISO_LOCATION, this screen restarts whatever the result,
     * so onCreate checks permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 1000) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permiso concedido
                    locationStart();
                    return;
                } else {
                    mostrarDialogFuncionalidadLimitada();
                }
            } else if (requestCode == FuncionalidadLimitadaDialog.CODIGO_PERMISO_LOCATION) {
                //PERMISOS CONCEDIDOS
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A null data intent or component throws inside the try and is caught, so nothing
            // opens.
            if (requestCode == REQUEST_CODE_MY_PICK) {
                try {
                    // When the picked app is this maps package, a directions URL is built with
                    // api=1 and destination "lat,lng" from
                    // MapaFragment.latLngUltimoMarketPresionado; 19.43 and -99.13 give
                    // "19.43,-99.13". Any other pick is started with the returned intent as is.
                    if (data.getComponent().getPackageName().equals("com.google.android.apps.maps")) {
                        Uri.Builder uri = new Uri.Builder();
                        uri.scheme("https").authority("www.google.com")
                                .appendPath("maps")
                                .appendPath("dir")
                                .appendPath("")
                                .appendQueryParameter("api", "1")
                                .appendQueryParameter("destination", MapaFragment.latLngUltimoMarketPresionado.getLatitude() + "," + MapaFragment.latLngUltimoMarketPresionado.getLongitude());
                        String url = uri.build().toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    } else {
                        startActivity(data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    /**
     * Both coordinates must be nonzero, so a fix at (0.0, -99.13) is dropped. Values are stored as
     * strings such as "19.43" in "usuario", replacing the previous fix.
     */
    public void setLocation(Location loc) {
        //Guardar la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                SharedPreferences preferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                SharedPreferences.Editor myEdit = preferences.edit();
                myEdit.putString("latitud", String.valueOf(loc.getLatitude()));
                myEdit.putString("longitud", String.valueOf(loc.getLongitude()));
                myEdit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * guardarDatosDelUsuario does not write the key "activo", so its value is whatever was stored
     * earlier; if it is missing, the default false sends the user to login. An active account with
     * a temporary password goes on to the password change; otherwise the user stays here.
     */
    public void verificarSiElUsuarioTieneCuentaActiva() {
        SharedPreferences prefsUsuario = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        boolean cuentaActiva = prefsUsuario.getBoolean("activo", false);
        if (!cuentaActiva){ //la cuenta aún no está activa
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else { //cuenta activa
            boolean isContraseniaTemporal = prefsUsuario.getBoolean("isContraseniaTemporal", false);
            if (isContraseniaTemporal){
                goToCambiarContraseniaActivity();
            }
        }
    }

    /**
     * Finishing here means MainActivity runs its onCreate checks again when it is next started.
     */
    public void goToCambiarContraseniaActivity() {
        Intent intent = new Intent(this, CambiarContraseniaActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shown from onCreate, locationStart and permission results. The dialog receives this
     * activity, and its CODIGO_PERMISO_LOCATION result is handled in onRequestPermissionsResult.
     */
    public void mostrarDialogFuncionalidadLimitada (){
        DialogFragment dialogFragment = new FuncionalidadLimitadaDialog(MainActivity.this);
        dialogFragment.show(getSupportFragmentManager(),"funcionalidadLimitadaDialog");
    }

    /**
     * Opens HomeFragment with "buscarGiroOnline" set to true and styles the bar like tab 1, with
     * the hint "Buscar Online". It never calls select(), so the tab bar's own selection and
     * listener are untouched. Only tab 0's icon is reset by hand, and tab 1 is saved, so the next
     * start restores plain tab 1.
     */
    public void seleccionarGiroOnline (){
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("buscarGiroOnline", true);
        homeFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fraLayMainActivity, homeFragment, "HomeFragment");
        fragmentTransaction.commit();

        eTBusqueda.setText("");
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_near_unselected);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_active_discounts_selected);
        guardarUltimoTabSeleccionado(1);
        relLaySuperior.setVisibility(View.VISIBLE);
        tVTitulo.setVisibility(View.INVISIBLE);
        eTBusqueda.setHint("Buscar Online");
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_active_discounts_selected);
        iVBackOrSettings.setVisibility(View.VISIBLE);
        eTBusqueda.setVisibility(View.VISIBLE);
        linLayBusqueda.setVisibility(View.VISIBLE);
        iVBackOrSettings.setImageResource(R.drawable.ic_filter);
        iVBackOrSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment homeFragment = new HomeFragment();
                if(homeFragment.drawerLayout.getVisibility()== View.GONE){
                    homeFragment.drawerLayout.setVisibility(View.VISIBLE);
                    homeFragment.drawerLayout.openDrawer(Gravity.LEFT);
                }else {
                    homeFragment.drawerLayout.closeDrawer(Gravity.START);
                    homeFragment.drawerLayout.setVisibility(View.GONE);
                }
            }
        });
        tVCancelar.setVisibility(View.GONE);
        tVUbicacion.setVisibility(View.VISIBLE);
        iVIcPinBusqueda.setVisibility(View.VISIBLE);
    }

}
