/*
 * Builds the home screen, which lists promotions beside a side drawer of giros and decides which
 * promotions to load. onCreateView wires the views, tracks whether the keyboard is open and
 * requests the giro list. The giro callback then loads promotions near coordinates from the
 * activity's intent extras, near the coordinates saved in the "filtro" preferences, or as the
 * newest promotions; pull-to-refresh makes the same choice again. When a location permission is
 * granted, a Localizacion listener writes each location update into the shared latLng and the
 * "usuario" preferences, seeds the filter from it if none exists, and may start the first load.
 * Every load path ends in actualizarListadoDeBusqueda, which installs a new adapter or shows a
 * no-results dialog, and much of this state sits in static fields shared across instances.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemBusquedaPromocionesAdapter;
import com.telmelio.heroesdelaeducacion.adapters.ItemOpcionMenuHomeAdapter;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.models.Giro;
import com.telmelio.heroesdelaeducacion.models.ObjetoPromocion;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiClient;
import com.telmelio.heroesdelaeducacion.services.ApiInterface;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Expects onAttach to have set mContext before onCreateView runs. mContext is cast to Activity
 * throughout, and getActivity() is cast to MainActivity when location tracking starts, so the host
 * must be a MainActivity.
 */
public class HomeFragment extends Fragment {

    private FrameLayout fraLayUp;
    /**
     * The static view references are reassigned on every onCreateView, so they always point at the
     * views of the most recently created instance.
     */
    public static DrawerLayout drawerLayout;
    public static ListView lVMenu;
    private NavigationView navigationView;
    public static ListView lVBusqueda;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Written only by the global layout listener: true while the visible window is more than 15%
     * shorter than the root view.
     */
    public static boolean tecladoAbierto;
    private FrameLayout fraLayRoot;
    /**
     * Holds the list from the latest promotion response. It starts empty and is replaced by each
     * response's list, so it becomes null when a response carries no list.
     */
    public static List<Promociones> listPromociones = new ArrayList<>();
    /**
     * Null until the giro request in onCreateView returns 200; the highlight loop in
     * buscarPromocionesPorTxtEnHome reads it inside a try block.
     */
    public static List<Giro> listGiros;
    private Context mContext;
    /**
     * A new instance is made in actualizarListadoDeBusqueda for each non-empty result. The load
     * methods set it on lVBusqueda right after sending their request, so that call reinstalls the
     * previous adapter and not the new results.
     */
    public static ItemBusquedaPromocionesAdapter adapterBusqueda;
    /**
     * 0 selects no giro. It is set by the giro callback (0 or the idOnline resource value) and by
     * setIdGiroElegido, and it is sent with filter and text searches.
     */
    public static int idGiroElegido;
    /**
     * Reset to 0 on every onCreateView; only text searches send it.
     */
    public static int idSubgiroElegido;
    private ItemOpcionMenuHomeAdapter adapterOpcionesMenu;
    private EditText eTBusqueda;
    private ObjetoPromocion objetoPromocion;
    private Usuario usuario = new Usuario();
    /**
     * False on every view creation and set to true after the first location callback, so later
     * updates only refresh the coordinates and start no load.
     */
    private boolean yaCargoUbicacionUsuario;
    /**
     * Device location shared through a static field. It keeps its default values until an update
     * arrives with both latitude and longitude non-zero.
     */
    public static LatLng latLng = new LatLng();
    private ApiMetodos apiMetodos;
    private ApiInterface apiInterface;
    private Boolean primeraVez;
    public static View viewLoading;
    /**
     * Kept so onDestroyView can unregister the same listener that locationStart registered.
     */
    private Localizacion localizacion;
    /**
     * Kept so onDestroyView can remove exactly this watcher from the activity's search field.
     */
    private TextWatcher textWatcher;

    /**
     * Copies the activity's static search field at construction time, so MainActivity.eTBusqueda
     * must already be assigned when this fragment is created.
     */
    public HomeFragment() {
        eTBusqueda = MainActivity.eTBusqueda;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // mContext is set in onAttach, which the fragment lifecycle runs before onCreateView.
        apiMetodos = new ApiMetodos((Activity) mContext);
        viewLoading = view.findViewById(R.id.viewLoading);
        // The loading view stays up until a location update arrives, until the permission check
        // finds no permission, or until the giro callback runs while a filter exists.
        mostrarLoading(true);
        lVMenu = view.findViewById(R.id.lVMenuHomeFra);
        drawerLayout = view.findViewById(R.id.drawLayoutHomeFra);
        lVBusqueda = view.findViewById(R.id.lVResultadosHomeFra);
        swipeRefreshLayout = view.findViewById(R.id.sRLHomeFra);
        navigationView = view.findViewById(R.id.navViewHomeFra);
        fraLayRoot = view.findViewById(R.id.FraLayRootFragmentHome);
        fraLayUp = view.findViewById(R.id.fraLayUpHomeFra);
        yaCargoUbicacionUsuario = false;
        // The drawer starts open. The transparent scrim keeps the content behind it from being
        // dimmed.
        abrirMenuLateral();
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        tecladoAbierto = false;
        primeraVez = true;
        idSubgiroElegido = 0;

        fraLayRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                fraLayRoot.getWindowVisibleDisplayFrame(r);
                int screenHeight = fraLayRoot.getRootView().getHeight();

                // r.bottom is the position above soft keypad or system bars.
                double keypadHeight = screenHeight - r.bottom;

                // Example: root height 2000 and visible bottom 1200 give 800, which is above 300
                // (15%), so the keyboard counts as open; a bottom of 1900 gives 100, which counts
                // as closed.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    tecladoAbierto = true;
                } else {
                    // keyboard is closed
                    tecladoAbierto = false;
                }
            }
        });

        // Sets the colors the refresh spinner cycles through.
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The whole drawer layout is hidden as soon as the user starts dragging it.
                if(newState == DrawerLayout.STATE_DRAGGING)
                    drawerLayout.setVisibility(View.GONE);
            }
        });

        // Loads the access token before the giro request, because the menu adapter built in that
        // callback receives usuario.getAccessToken().
        obtenerDatosUsuario();

        // Location tracking starts only if one of the two permissions is already granted. This
        // method requests no permission; if none is granted, the loading view is hidden at once,
        // and a later grant for request code 1000 starts tracking through
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            tieneFiltro();
            locationStart();
        } else {
            mostrarLoading(false);
        }

        // Only a 200 response fills the menu and starts a promotion load; any other code leaves
        // both untouched.
        apiMetodos.wsGirosSubgiros(new ApiMetodos.GetDataGiroListCallback() {
            @Override
            public void getResponse(Response<List<Giro>> response) {
                if (response.code() == 200) {
                    // The "buscarGiroOnline" argument preselects the giro whose id is the idOnline
                    // string resource. Integer.parseInt throws if that resource is not an integer.
                    if (getArguments() != null && getArguments().getBoolean("buscarGiroOnline")) {
                        idGiroElegido = Integer.parseInt(mContext.getResources().getString(R.string.idOnline));
                    } else {
                        idGiroElegido = 0;
                    }

                    listGiros = response.body();

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("filtro",
                            Context.MODE_PRIVATE);

                    // The default here is "", while tieneFiltro uses "0". A stored "0" therefore
                    // counts as no filter for tieneFiltro, yet it still takes the filter branch
                    // below, loading near 0,0.
                    String filtroLatitud = sharedPreferences.getString("latitud", "");

                    // With a filter, the menu adapter gets the saved filter coordinates. Without
                    // one it gets the shared device latLng, which still holds its defaults if no
                    // location update has arrived.
                    if (tieneFiltro()) {
                        LatLng filtroLatLng = new LatLng(Double.parseDouble(sharedPreferences.getString("latitud", "0")),
                                Double.parseDouble(sharedPreferences.getString("longitud", "0")));
                        adapterOpcionesMenu = new ItemOpcionMenuHomeAdapter(listGiros, mContext,
                                filtroLatLng, usuario.getAccessToken(), 1, (Activity) mContext, idGiroElegido);
                    } else {
                        adapterOpcionesMenu = new ItemOpcionMenuHomeAdapter(listGiros, mContext,
                                latLng, usuario.getAccessToken(), 1, (Activity) mContext, idGiroElegido);
                    }
                    lVMenu.setAdapter(adapterOpcionesMenu);

                    // Without a filter the loading view is hidden elsewhere: by setLocation on a
                    // non-zero update, or at once when no permission is granted.
                    if (tieneFiltro()) {
                        mostrarLoading(false);
                    }

                    // Priority: intent extras come first (a non-zero latitudFiltro loads near
                    // those coordinates, otherwise the newest), then the saved filter, then the
                    // newest promotions.
                    if (((Activity) mContext).getIntent().getExtras() != null) {
                        if (((Activity) mContext).getIntent().getExtras().getDouble("latitudFiltro", 0) != 0) {
                            // The location label in MainActivity shows the "nombreUbicacion" extra
                            // that came with the coordinates.
                            MainActivity.tVUbicacion.setText(((Activity) mContext).getIntent()
                                    .getExtras().getString("nombreUbicacion"));

                            cargarPromocionesPorFiltro(((Activity) mContext).getIntent()
                                            .getExtras().getDouble("latitudFiltro"),
                                    ((Activity) mContext).getIntent()
                                            .getExtras().getDouble("longitudFiltro"));
                        } else {
                            cargarLoMasNuevo(0);
                        }
                    } else {

                        if (!filtroLatitud.equals("")) {
                            cargarPromocionesPorFiltro(Double.parseDouble(sharedPreferences.getString("latitud",
                                            "0")),
                                    Double.parseDouble(sharedPreferences.getString("longitud",
                                            "0")));
                            // Falls back to the label "Cerca de mí" when no location name was
                            // saved with the filter.
                            MainActivity.tVUbicacion.setText(sharedPreferences.getString("nombreUbicacion",
                                    "Cerca de mí"));
                        } else {
                            cargarLoMasNuevo(0);
                        }
                    }
                }
            }
        });

        // The watcher is kept in a field for removal in onDestroyView. Its callbacks only read the
        // text length and start no search.
        eTBusqueda.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    int length = eTBusqueda.getText().toString().length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Refresh repeats the first-load choice but does not request the giros again or re-read
        // the buscarGiroOnline argument.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // If extras exist but latitudFiltro is 0, the newest promotions are
                        // reloaded, as on the first load.
                        if (getActivity().getIntent().getExtras() != null) {
                            if (getActivity().getIntent().getExtras().getDouble("latitudFiltro", 0) != 0) {
                                cargarPromocionesPorFiltro(getActivity().getIntent().getExtras().getDouble("latitudFiltro"),
                                        getActivity().getIntent().getExtras().getDouble("longitudFiltro"));
                            } else {
                                cargarLoMasNuevo(0);
                            }
                        } else {
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("filtro",
                                    Context.MODE_PRIVATE);

                            String filtroLatitud = sharedPreferences.getString("latitud", "");
                            if (!filtroLatitud.equals("")) {
                                cargarPromocionesPorFiltro(Double.parseDouble(sharedPreferences.getString("latitud",
                                                "0")),
                                        Double.parseDouble(sharedPreferences.getString("longitud",
                                                "0")));
                                MainActivity.tVUbicacion.setText(sharedPreferences.getString("nombreUbicacion",
                                        "Cerca de mí"));
                            } else {
                                cargarLoMasNuevo(0);
                            }
                        }
                        // Stops the spinner as soon as the request is sent; the results arrive
                        // later through its callback.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

        // The top overlay starts hidden every time the view is created.
        fraLayUp.setVisibility(View.GONE);
        return view;
    }

    /**
     * Passing false does nothing. The dialog is never dismissed from here, so only true has an
     * effect.
     */
    public void visibilidadSinResultados(boolean respuesta) {
        if (respuesta) {
            showDialogSinResultados();
        }
    }

    /**
     * Clears the shared list before the request. The null check is needed because an earlier
     * response without a list can leave it null.
     */
    public void cargarPromocionesPorFiltro(double latitud, double longitud) {
        if (listPromociones != null) {
            listPromociones.clear();
        }


        // Sends empty text and page 1 with the given coordinates and the current giro, but always
        // subgiro 0, with the flag false.
        apiMetodos.wsGetPromociones("", 1,
                new com.google.android.gms.maps.model.LatLng(latitud, longitud), idGiroElegido, 0,
                false,
                new ApiMetodos.GetDataObjetoPromocionCallback() {
                    @Override
                    public void getResponse(Response<ObjetoPromocion> response) {
                        if (response.code() == 200) {
                            // An empty list shows the dialog here. A null list goes to
                            // actualizarListadoDeBusqueda, which shows the same dialog through its
                            // null branch.
                            if (response.body().getPromociones() != null && response.body().getPromociones().size() == 0) {
                                showDialogSinResultados();
                            } else {
                                listPromociones = response.body().getPromociones();
                                // The adapter gets the device latLng, not the filter coordinates
                                // used for the request.
                                actualizarListadoDeBusqueda(listPromociones, mContext, latLng, idGiroElegido, 0, false);
                            }
                        }
                    }
                });

    }

    /**
     * True only when a "latitud" string is saved and is not exactly "0". A missing key gives "0"
     * and returns false; "19.4" returns true.
     */
    public boolean tieneFiltro() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("filtro",
                Context.MODE_PRIVATE);
        return !sharedPreferences.getString("latitud", "0").equals("0");
    }

    /**
     * Searches for the text in the activity's search field within the current giro and subgiro.
     * Coordinates come from the filter, or else from the last user location saved in the "usuario"
     * preferences.
     */
    public void buscarPromocionesPorTxtEnHome() {
        // A filter or newest-promotions response without a list leaves the shared list null.
        if (listPromociones != null) {
            listPromociones.clear();
        }
        LatLng latLngFiltroUsuario;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("filtro",
                Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesUsuario = mContext.getSharedPreferences("usuario",
                Context.MODE_PRIVATE);

        // Comes from the preferences written by guardarUltimaUbicacionUsuario; if nothing is
        // saved, the "0" defaults give 0,0. Double.parseDouble throws on a stored value that is
        // not a number.
        LatLng latLngUsuario = new LatLng(Double.parseDouble(
                sharedPreferencesUsuario.getString("latitud", "0")),
                Double.parseDouble(sharedPreferencesUsuario.getString("longitud", "0")));


        com.google.android.gms.maps.model.LatLng coordenadasFiltro;

        // Without a filter, the request uses the same saved user coordinates that the adapter
        // receives.
        if (tieneFiltro()) {
            latLngFiltroUsuario = new LatLng(Double.parseDouble(sharedPreferences.getString("latitud",
                    "0")),
                    Double.parseDouble(sharedPreferences.getString("longitud",
                            "0")));

            coordenadasFiltro = new com.google.android.gms.maps.model.LatLng(latLngFiltroUsuario.getLatitude(),
                    latLngFiltroUsuario.getLongitude());
        } else {
            coordenadasFiltro = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(
                    sharedPreferencesUsuario.getString("latitud", "0")),
                    Double.parseDouble(sharedPreferencesUsuario.getString("longitud", "0")));
        }

        apiMetodos.wsGetPromociones(eTBusqueda.getText().toString(), 1,
                coordenadasFiltro,
                idGiroElegido, idSubgiroElegido,
                false,
                new ApiMetodos.GetDataObjetoPromocionCallback() {
                    @Override
                    public void getResponse(Response<ObjetoPromocion> response) {
                        if (response.code() == 200) {

                            try {
                                // A ListView only has child views for visible rows, so giro index
                                // i maps to child i minus the first visible position. Example:
                                // first visible 3 and chosen index 5 give child 2. An off-screen
                                // row yields null, and the inner catch absorbs it; a null
                                // listGiros is caught by the outer one.
                                for (int i = 0; i < listGiros.size(); i++) {
                                    if (idGiroElegido == listGiros.get(i).getIdGiro()) {
                                        View v;
                                        v = lVMenu.
                                                getChildAt(i -
                                                        lVMenu.getFirstVisiblePosition());
                                        try {
                                            LinearLayout linLaySelected = v.findViewById(R.id.linLaySelectedItemOpcMH);
                                            LinearLayout linLayContenedor = v.findViewById(R.id.linLayContenedorItemOpcMenuHome);
                                            linLaySelected.setBackgroundColor(mContext.getResources().getColor(R.color.colorGiroSeleccionado2));
                                            linLayContenedor.setBackgroundColor(mContext.getResources().getColor(R.color.colorGiroSeleccionado));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Here only a null list shows the dialog directly. An empty list goes
                            // to actualizarListadoDeBusqueda, which also shows it.
                            if (response.body().getPromociones() == null) {
                                showDialogSinResultados();
                            } else {
                                objetoPromocion = response.body();
                                listPromociones = objetoPromocion.getPromociones();
                                // Skips the list update if the fragment has no context.
                                if (mContext != null) {
                                    actualizarListadoDeBusqueda(objetoPromocion.getPromociones(),
                                            mContext, latLngUsuario, idGiroElegido, idSubgiroElegido,false);
                                }
                            }
                        }
                    }
                });

        // Runs synchronously, before the response arrives, so it sets the adapter from the
        // previous result.
        lVBusqueda.setAdapter(adapterBusqueda);
    }


    /**
     * Loads the newest promotions across all giros: giro and subgiro are sent as 0, the flag as
     * true, and the page comes from the caller. Coordinates come from the filter, or else from the
     * device latLng.
     */
    public void cargarLoMasNuevo(int paginaPrimeraVez) {

        com.google.android.gms.maps.model.LatLng coordenadasFiltro;

        if (tieneFiltro()) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("filtro",
                    Context.MODE_PRIVATE);
            coordenadasFiltro = new com.google.android.gms.maps.model.LatLng(
                    Double.parseDouble(sharedPreferences.getString("latitud", "0")),
                    Double.parseDouble(sharedPreferences.getString("longitud", "0")));
        } else {

            // Before the first location update, latLng still holds its default values.
            coordenadasFiltro = new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(),
                    latLng.getLongitude());
        }

        apiMetodos.wsGetPromociones("", paginaPrimeraVez,
                coordenadasFiltro, 0, 0,
                true,
                new ApiMetodos.GetDataObjetoPromocionCallback() {
                    @Override
                    public void getResponse(Response<ObjetoPromocion> response) {

                        if (response.code() == 200) {
                            try {
                                if (response.body().getPromociones() != null && response.body().getPromociones().size() == 0) {
                                    showDialogSinResultados();
                                } else {
                                    objetoPromocion = response.body();
                                    listPromociones = objetoPromocion.getPromociones();
                                    // Sends giro and subgiro 0 and true to the adapter, matching
                                    // the all-giros request above.
                                    actualizarListadoDeBusqueda(objetoPromocion.getPromociones(),
                                            mContext, latLng, 0, 0, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

        lVBusqueda.setAdapter(adapterBusqueda);
    }

    /**
     * The parameters shadow the static list and the mContext field, so only the passed values are
     * used. A null or empty list shows the no-results dialog; any other list gets a new adapter
     * each time.
     */
    public void actualizarListadoDeBusqueda(List<Promociones> listPromociones, Context mContext,
                                            LatLng ubicacion, int idUbicacion,
                                            int idSucursal,
                                            boolean visibilidadGiroEnLVC) {

        if (listPromociones != null) {
            if (listPromociones.size() > 0) {
                visibilidadSinResultados(false);
                adapterBusqueda =
                        new ItemBusquedaPromocionesAdapter(listPromociones, mContext,
                                1, ubicacion, idUbicacion, idSucursal,
                                visibilidadGiroEnLVC, false, (Activity) mContext);
                lVBusqueda.setAdapter(adapterBusqueda);
                adapterBusqueda.notifyDataSetChanged();

            } else {
                visibilidadSinResultados(true);
            }
        } else {
            visibilidadSinResultados(true);
        }
    }

    /**
     * One instance receives updates from both the network and GPS providers, so whichever reports
     * first sets the location and may start the first load.
     */
    public class Localizacion implements LocationListener {
        MainActivity mainActivity;

        public void setMainActivity(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                // Read before setLocation, which seeds the filter from this fix.
                boolean sinFiltro = !tieneFiltro();
                setLocation(location);
                // Only the first callback after view creation can start a load.
                if (!yaCargoUbicacionUsuario) {
                    try {
                        // With no intent extras, the giro callback in onCreateView loads by the
                        // filter; only when it already loaded the newest promotions without a
                        // filter, and so without a location, the first fix loads them again.
                        if (getActivity().getIntent().getExtras() != null) {
                            if (getActivity().getIntent().getExtras().getDouble("latitudFiltro", 0) != 0) {
                                cargarPromocionesPorFiltro(getActivity().getIntent().getExtras().getDouble("latitudFiltro"),
                                        getActivity().getIntent().getExtras().getDouble("longitudFiltro"));
                            } else {
                                cargarLoMasNuevo(0);
                            }
                        } else if (sinFiltro && adapterOpcionesMenu != null) {
                            cargarLoMasNuevo(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set after any callback, even one that setLocation ignored because a coordinate was
            // zero, or one that threw; so no later update starts a load.
            yaCargoUbicacionUsuario = true;
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * Only logs provider status changes; it changes no state.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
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
     * Each call creates and registers a new listener and replaces the stored one. If GPS is off,
     * it opens the system location settings but still goes on to register.
     */
    private void locationStart() {
        LocationManager mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        HomeFragment.Localizacion Local = new HomeFragment.Localizacion();
        localizacion = Local;
        Local.setMainActivity((MainActivity) getActivity());

        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        // The permission is checked again because requestLocationUpdates throws a
        // SecurityException without one.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // With a minimum time and distance of 0, every update from either provider is delivered.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    /**
     * The search field and the location manager outlive this view, so its watcher and location
     * listener are removed here; onCreateView adds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eTBusqueda.removeTextChangedListener(textWatcher);
        if (localizacion != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(localizacion);
        }
    }

    /**
     * Only request code 1000 is handled, and only its first result is read. A denial or any other
     * code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permisos, int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationStart();
                    return;
                }
            }
        }
    }

    /**
     * Ignores any update whose latitude or longitude is exactly 0.0. The location is saved to
     * "usuario" before validarLocalizacion runs, because that method copies the filter from those
     * saved values.
     */
    public void setLocation(Location loc) {

        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                latLng.setLatitude(loc.getLatitude());
                latLng.setLongitude(loc.getLongitude());
                // Stores the coordinates as strings by concatenation, e.g. 19.43 becomes "19.43",
                // so that Double.parseDouble can read them back elsewhere.
                guardarUltimaUbicacionUsuario(loc.getLatitude() + "", loc.getLongitude() + "");
                mostrarLoading(false);
                validarLocalizacion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeds the filter only when no filter latitude is saved, or when it is "0", by copying the
     * last user coordinates. Afterwards tieneFiltro returns true unless those were also missing.
     */
    public void validarLocalizacion() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("filtro",
                Context.MODE_PRIVATE);
        String latitud = sharedPreferences.getString("latitud", "0");
        if (latitud.equals("0")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            SharedPreferences sharedPreferencesUsuario = getActivity().getSharedPreferences("usuario",
                    Context.MODE_PRIVATE);
            editor.putString("latitud", sharedPreferencesUsuario.getString("latitud", "0"));
            editor.putString("longitud", sharedPreferencesUsuario.getString("longitud", "0"));
            // commit writes synchronously, so the next tieneFiltro call already sees the new
            // filter.
            editor.commit();
        }
    }

    /**
     * Overwrites the last known user location; buscarPromocionesPorTxtEnHome and
     * validarLocalizacion read it back.
     */
    public void guardarUltimaUbicacionUsuario(String latitud, String longitud) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usuario",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitud", latitud);
        editor.putString("longitud", longitud);
        editor.commit();
    }

    public void obtenerDatosUsuario() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usuario",
                Context.MODE_PRIVATE);
        // A missing token is stored as an empty string.
        usuario.setAccessToken(sharedPreferences.getString("accessToken", ""));
    }

    /**
     * Opens the drawer anchored to the left edge; drawerLayout must already be assigned.
     */
    public void abrirMenuLateral() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The only place mContext is set. Callbacks that run after detach still see the old
        // context.
        mContext = context;
    }

    public void mostrarLoading(boolean ver) {
        if (ver) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dialog through the child fragment manager. Exceptions are printed instead of
     * thrown; getResources throws if the fragment is detached.
     */
    public void showDialogSinResultados() {
        try {
            UnaOpcion001Dialog unaOpcion001Dialog = new UnaOpcion001Dialog((Activity) mContext,
                    "Advertencia", "No se encontraron promociones",
                    getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null);
            unaOpcion001Dialog.show(getChildFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a static field, so the value holds for every instance and for the next filter or text
     * request.
     */
    public void setIdGiroElegido(int idGiroElegido) {
        HomeFragment.idGiroElegido = idGiroElegido;
    }

    /**
     * Writes a static field that onCreateView resets to 0; only text searches send it.
     */
    public void setIdSubgiroElegido(int idSubgiroElegido) {
        HomeFragment.idSubgiroElegido = idSubgiroElegido;
    }

}
