/*
 * Shows promotions on a Mapbox map, with a horizontal menu of Giro items, a bottom-sheet card
 * carousel and markers drawn from an inflated pin layout. Once the map style has loaded,
 * cargarPromosDeUnGiro asks ApiMetodos for promotions near a point taken from the "filtro" or
 * "usuario" SharedPreferences. Each non-empty answer replaces listPromociones, clears the map and
 * goes through cargarCarrusel to cargarPinsSinHilo, which renders a normal and a selected icon for
 * each promotion as its logo loads. goToCameraPosition and getRoute work on the last loaded list,
 * icons and selected-marker indices through public static fields. The context stored in onAttach,
 * which the framework runs before onCreate, feeds every preference read and the Mapbox setup.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigation;
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.CardFragmentPagerAdapter;
import com.telmelio.heroesdelaeducacion.adapters.MenuMapaAdapter;
import com.telmelio.heroesdelaeducacion.customViews.ShadowTransformer;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.models.Giro;
import com.telmelio.heroesdelaeducacion.models.ObjetoPromocion;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback, so the getMapAsync call in onCreateView hands the ready map to
 * onMapReady, where all listeners and the first promotion load are set up.
 */
public class MapaFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Replaced each time onCreateView inflates a layout; every lifecycle callback forwards to it,
     * and getRoute passes it to NavigationMapRoute.
     */
    public static MapView mapView;

    private Context mContext;
    private FrameLayout fraLayUp;
    private LinearLayout linLayBtmSheet;
    private View viewLoading;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Only its access token is set, from the "usuario" preferences in obtenerDatosUsuario.
     */
    private Usuario usuario = new Usuario();
    private ApiMetodos apiMetodos;
    private Button btnBuscarEnEstaArea;
    private EditText eTBusqueda;
    /**
     * True from onCreateView until the first cargarPromosDeUnGiro call. While true, that call
     * searches even when the stored user latitude is "0"; later calls show the
     * limited-functionality dialog instead.
     */
    private Boolean primeraVez;
    private LinearLayout linLayMenuHorizontal;
    /**
     * Camera target recorded on every camera move, and sent as the search point by the area-search
     * button.
     */
    private LatLng latLngCentroDelMapa;
    /**
     * Search center, read from the "filtro" preferences. It falls back to the "usuario" position
     * in obtenerDatosUsuario when the filter latitude is "0", and in cargarPromosDeUnGiro when its
     * longitude is exactly 0.
     */
    private LatLng latLngFiltro;

    private PermissionsManager permissionsManager;
    private LocationComponent locationComponent;

    public static MapboxMap mapboxMap;
    private Style stylePersonalizado;
    public static ImageButton btnMiUbicacion;
    public static Button btnCancelar;
    public static LinearLayout btnIniciarNavegacion;

    /**
     * Current result list: the carousel adapter is built with its size and the icon arrays are
     * indexed by it. Searches replace it with a new list, while buscarPromocionesPorTxtEnHome and
     * limpiarPromociones clear it in place.
     */
    public static List<Promociones> listPromociones;
    public static List<Giro> listGiros;
    /**
     * Id of the Giro chosen in the menu; 0 means no selection, and it is sent as the Giro argument
     * of the area search.
     */
    private int idGiroPresionado;

    private MapboxNavigation navigation;
    public static NavigationMapRoute navigationMapRoute;
    public static DirectionsRoute currentRoute;
    /**
     * Holds the camera position most recently built by any method here; each camera move builds a
     * new one before animating.
     */
    public static CameraPosition cameraPosition;
    /**
     * Destination for routing and for the external navigation intent. It is set to promotion 0 on
     * each load, to a tapped marker, or to the carousel position in goToCameraPosition, and is
     * always updated in place.
     */
    public static LatLng latLngUltimoMarketPresionado = new LatLng();
    public static ViewPager viewPager;

    /**
     * Indexed like listPromociones: slot k holds promotion k's icons once its logo has loaded, and
     * stays null for logos that fail.
     */
    public static Icon[] iconsNormal;
    public static Icon[] iconsSelected;
    /**
     * Promotion id for each filled slot, 0 otherwise; goToCameraPosition searches it to find the
     * selected icon for a promotion.
     */
    public static int[] iconsSelectedId;
    /**
     * Pixel sizes that the rendered pin bitmaps are scaled to. The selected icon is about 1.44
     * times wider (260/180) and 1.47 times taller (176/120) than the normal one.
     */
    public static int widthMarkerNormal = 180;
    public static int heightMarkerNormal = 120;
    public static int widthMarkerSelect = 260;
    public static int heightMarkerSelect = 176;
    /**
     * Index into mapboxMap.getMarkers() of the marker now showing a selected icon.
     * posAnteriorIconSelect is the iconsNormal slot restored on it when another marker becomes
     * selected.
     */
    public static int posAnteriorMarkerSelect;
    public static int posAnteriorIconSelect;

    public static CardFragmentPagerAdapter pagerAdapter;
    private ObjetoPromocion objetoPromocion;

    public static ListView lVMenu;
    private MenuMapaAdapter adapterOpcionesMenu;

    /**
     * Duration in milliseconds passed to every animateCamera call in this class.
     */
    private final int velMovimientoCam = 900;

    /**
     * Request code sent with the app-chooser intent that the navigation button starts in getRoute.
     */
    static final int REQUEST_CODE_MY_PICK = 1;

    /**
     * Runs before any view exists, so latLngFiltro and the token are ready for onCreateView.
     * Mapbox.getInstance has to come before the MapView is inflated, and it uses the context that
     * onAttach has already stored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obtenerDatosUsuario();

        Mapbox.getInstance(mContext, getResources().getString(R.string.keyMapbox));
    }

    /**
     * Binds views, resets the shared selection state and starts two independent async tasks: the
     * map setup and the Giro request. The first promotion search happens later, in onMapReady's
     * style callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mapa, container, false);

        viewLoading = view.findViewById(R.id.viewLoading);
        // The loading overlay goes up at once and is next hidden in onMapReady's style callback.
        mostrarLoading(true);

        apiMetodos = new ApiMetodos((Activity) mContext);
        linLayMenuHorizontal = view.findViewById(R.id.linLayMenuHorizontal);
        // The search field is MainActivity's static EditText; this fragment reads it and writes to
        // it as the search text and hint.
        eTBusqueda = MainActivity.eTBusqueda;
        navigation = new MapboxNavigation(mContext, getResources().getString(R.string.keyMapbox));

        mapView = view.findViewById(R.id.mapView);
        btnMiUbicacion = view.findViewById(R.id.btnMiUbicacionMapaFra);
        btnCancelar = view.findViewById(R.id.btnCancelarRutaMapaFra);
        btnIniciarNavegacion = view.findViewById(R.id.btnIniciarNavegacionMapaFra);
        viewPager = (ViewPager) view.findViewById(R.id.vPCarru);
        lVMenu = view.findViewById(R.id.lVMenuMapFra);
        fraLayUp = view.findViewById(R.id.fraLayUpMapaFra);
        btnBuscarEnEstaArea = view.findViewById(R.id.btnBuscarEnEstaAreaMapaFra);
        linLayBtmSheet = view.findViewById(R.id.linLayBottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(linLayBtmSheet);
        // setPeekHeight takes pixels, so the visible strip of 88 pixels is a different physical
        // height on each screen density.
        bottomSheetBehavior.setPeekHeight(88);

        // These static fields outlive the view, so each new view starts selection at index 0 and
        // draws routes with a route layer bound to its own map.
        posAnteriorMarkerSelect = 0;
        posAnteriorIconSelect = 0;
        navigationMapRoute = null;

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // A swipe that would hide the sheet snaps it back to collapsed, so the carousel
                // strip can always be pulled up again.
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });


        eTBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    eTBusqueda.getText().toString().length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both buttons start hidden. getRoute reveals the navigation button and the end of a drag
        // gesture reveals the area-search button.
        btnIniciarNavegacion.setVisibility(View.GONE);

        btnBuscarEnEstaArea.setVisibility(View.GONE);

        // The MapView needs onCreate with the saved state before getMapAsync; onMapReady then
        // receives the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        primeraVez = true;

        // Runs after onCreate's obtenerDatosUsuario and overwrites latLngFiltro with the raw
        // filter values. With no saved filter that gives (0, 0), and its zero longitude later
        // makes cargarPromosDeUnGiro switch to the user's stored position.
        obtenerFiltro();
        wsGetGirosYSubgiros();



        return view;
    }

    /**
     * Fetches the Giro list for this view. On HTTP 200 it resets the selection to 0 and builds the
     * horizontal menu; any other code leaves listGiros as it was and adds no menu items.
     */
    private void wsGetGirosYSubgiros() {
        apiMetodos.wsGirosSubgiros(new ApiMetodos.GetDataGiroListCallback() {
            @Override
            public void getResponse(Response<List<Giro>> response) {
                if (response.code() == 200) {
                    idGiroPresionado = 0;
                    listGiros = response.body();

                    setupMenuHorizontal();
                }
            }
        });
    }

    private void setupMenuVertical() {
        adapterOpcionesMenu = new MenuMapaAdapter(listGiros, mContext);
        lVMenu.setAdapter(adapterOpcionesMenu);

        lVMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listGiros.get(position).getIdGiro() != idGiroPresionado) {
                        MainActivity.eTBusqueda.setText("");
                    }
                if (listGiros.get(position).getIdGiro() != Integer.parseInt(mContext.getResources().getString(R.string.idRefiereYGana))
                        && listGiros.get(position).getIdGiro() != Integer.parseInt(mContext.getResources().getString(R.string.idMasAdelanto))
                        && listGiros.get(position).getIdGiro() != Integer.parseInt(mContext.getResources().getString(R.string.idSeguros))) {
                    eTBusqueda.setHint("Buscar " + listGiros.get(position).getNombre());
                    idGiroPresionado = listGiros.get(position).getIdGiro();
                    cargarPromosDeUnGiro(idGiroPresionado);
                    for (int j =0; j<listGiros.size(); j++) {
                        View v = lVMenu.getChildAt(j - lVMenu.getFirstVisiblePosition());
                        if (j != position) {
                            try {
                                LinearLayout linLaySelectedItemOpcMH = v.findViewById(R.id.linLaySelectedItemOpcMH);
                                LinearLayout root = v.findViewById(R.id.linLayContenedorItemOpcMenuHome);
                                root.setBackgroundColor(Color.parseColor("#ffffff"));
                                linLaySelectedItemOpcMH.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                LinearLayout linLaySelectedItemOpcMH = v.findViewById(R.id.linLaySelectedItemOpcMH);
                                LinearLayout root = v.findViewById(R.id.linLayContenedorItemOpcMenuHome);
                                root.setBackgroundColor(mContext.getResources().getColor(R.color.colorGiroSeleccionado));
                                linLaySelectedItemOpcMH.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds one item per Giro to linLayMenuHorizontal in list order, so child j of that layout
     * matches listGiros index j. The click handlers rely on that match to restyle items by index.
     */
    private void setupMenuHorizontal() {
        for (int i = 0; i < listGiros.size(); i++) {
            View itemMenuHorizontal = LayoutInflater.from(mContext).inflate(R.layout.item_opcion_menu_mapa, null);
            LinearLayout linLayRoot = itemMenuHorizontal.findViewById(R.id.linLayRoot);
            TextView tVGiro = itemMenuHorizontal.findViewById(R.id.tVGiro);
            ImageView iVGiro = itemMenuHorizontal.findViewById(R.id.iVGiro);

            tVGiro.setText(listGiros.get(i).getNombre());
            try {
                // Picasso loads the Giro image asynchronously; the try only covers building and
                // starting the request.
                Picasso.get().load(listGiros.get(i).getImgGiro()).into(iVGiro);
            } catch (Exception e) {
                e.getStackTrace();
            }

            TableRow.LayoutParams params = new TableRow.LayoutParams(80, 80);
            tVGiro.setPadding(0, 0, 5, 0);

            // Copied to a final local so the click listener captures this item's own index.
            final int finalK = i;

            itemMenuHorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a different Giro clears the search text, so a query typed for one
                    // Giro is not sent with the next. Pressing the current Giro again keeps the
                    // text.
                    if (listGiros.get(finalK).getIdGiro() != idGiroPresionado) {
                        MainActivity.eTBusqueda.setText("");
                    }
                    // Items whose id equals any of the three ids parsed from string resources
                    // ignore the click entirely. Those ids are parsed again on every click.
                    if (listGiros.get(finalK).getIdGiro() != Integer.parseInt(mContext.getResources().getString(R.string.idRefiereYGana))
                            && listGiros.get(finalK).getIdGiro() != Integer.parseInt(mContext.getResources().getString(R.string.idMasAdelanto))
                            && listGiros.get(finalK).getIdGiro() != Integer.parseInt(mContext.getResources().getString(R.string.idSeguros))) {
                        // The Giro matching the idOnline resource only restyles the menu and calls
                        // MainActivity.seleccionarGiroOnline. It leaves idGiroPresionado unchanged
                        // and loads no promotions.
                        if (listGiros.get(finalK).getIdGiro() == Integer.parseInt(mContext.getResources().getString(R.string.idOnline))) {
                            // Exactly one item, the pressed one, gets the round background and
                            // every other item gets the shadow one.
                            for (int j = 0; j<listGiros.size(); j++) {
                                View v = linLayMenuHorizontal.getChildAt(j);
                                if (j != finalK) {
                                    try {
                                        v.setBackground(getResources().getDrawable(R.drawable.background_border_shadow));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        v.setBackground(getResources().getDrawable(R.drawable.background_border_round));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ((MainActivity)mContext).seleccionarGiroOnline();
                        } else {
                            // Any other Giro becomes the current filter and starts a fresh search
                            // around latLngFiltro, which also updates the hint.
                            eTBusqueda.setHint("Buscar " + listGiros.get(finalK).getNombre());
                            idGiroPresionado = listGiros.get(finalK).getIdGiro();
                            cargarPromosDeUnGiro(idGiroPresionado);
                            for (int j =0; j<listGiros.size(); j++) {
                                View v = linLayMenuHorizontal.getChildAt(j);
                                if (j != finalK) {
                                    try {
                                        v.setBackground(getResources().getDrawable(R.drawable.background_border_shadow));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        v.setBackground(getResources().getDrawable(R.drawable.background_border_round));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // The 15-pixel right margin spaces the items inside the horizontal layout.
            LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llLp.setMargins(0, 0, 15, 0);
            itemMenuHorizontal.setLayoutParams(llLp);

            linLayMenuHorizontal.addView(itemMenuHorizontal);
        }
    }

    /**
     * Searches the typed text within the current Giro. The center is latLngFiltro when the filter
     * preferences hold a latitude, and the user's stored position otherwise. On HTTP 200 it clears
     * old results first, shows the no-results dialog for a null list and otherwise rebuilds the
     * carousel; any other code only clears.
     */
    public void buscarPromocionesPorTxtEnHome() {
        // Emptied in place before the request; the list object itself is replaced only when
        // results arrive.
        if (listPromociones != null) {
            listPromociones.clear();
        }
        SharedPreferences spUsuario = mContext.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        com.google.android.gms.maps.model.LatLng latLngBusqueda;
        SharedPreferences spsFiltro = mContext.getSharedPreferences("filtro", Context.MODE_PRIVATE);
        // A stored latitude of exactly "0", which is also the default when the key is absent,
        // means no filter is set.
        if (!spsFiltro.getString("latitud", "0").equals("0")) {
            latLngBusqueda = new com.google.android.gms.maps.model.LatLng(latLngFiltro.getLatitude(), latLngFiltro.getLongitude());
        } else {
            latLngBusqueda = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(spUsuario.getString("latitud", "0")),
                    Double.parseDouble(spUsuario.getString("longitud", "0")));
        }
        apiMetodos.wsGetPromociones(eTBusqueda.getText().toString(), 1, latLngBusqueda, idGiroPresionado, 0, false, new ApiMetodos.GetDataObjetoPromocionCallback() {
            @Override
            public void getResponse(Response<ObjetoPromocion> response) {
                if (response.code() == 200) {
                    limpiarPromociones();

                    if (response.body().getPromociones() == null) {
                        showDialogSinResultados();
                    } else {
                        objetoPromocion = response.body();
                        listPromociones = objetoPromocion.getPromociones();

                        cargarCarrusel();
                    }

                    return;
                }

                limpiarPromociones();
            }
        });
    }

    /**
     * Shows the saved location name in MainActivity's label when one exists. It always rebuilds
     * latLngFiltro from the filter preferences, using "0" for missing keys, and Double.parseDouble
     * throws on a non-numeric stored value.
     */
    public void obtenerFiltro() {
        SharedPreferences spsFiltro = mContext.getSharedPreferences("filtro", Context.MODE_PRIVATE);
        if (!spsFiltro.getString("nombreUbicacion", "").equals("")) {
            MainActivity.tVUbicacion.setText(spsFiltro.getString("nombreUbicacion", ""));
        }

        latLngFiltro = new LatLng(Double.parseDouble(spsFiltro.getString("latitud", "0")), Double.parseDouble(spsFiltro.getString("longitud", "0")));
    }

    /**
     * Loads promotions for one Giro around latLngFiltro; onMapReady passes 0, the value
     * idGiroPresionado uses for no selection. A non-empty result expands the sheet, replaces
     * listPromociones, clears every marker and rebuilds the carousel and pins. An empty or failed
     * result clears everything.
     */
    public void cargarPromosDeUnGiro(int idGiro) {
        SharedPreferences spUsuario = mContext.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // Example: on the first call with latitud "0" the search still runs. A later call with the
        // same preferences only shows the dialog and sends no request.
        if (spUsuario.getString("latitud", "0").equals("0") && !primeraVez) {
            mostrarDialogFuncionalidadLimitada();
        } else {
            mostrarLoading(true);

            // An empty search field sends an empty query string.
            String busqueda = "";
            if (!MainActivity.eTBusqueda.getText().toString().equals("")) {
                busqueda = MainActivity.eTBusqueda.getText().toString();
            }

            com.google.android.gms.maps.model.LatLng latLngBusqueda;
            // A longitude of exactly 0 marks latLngFiltro as unset. It is then replaced by the
            // user's stored position, which stays in place for later searches.
            if (latLngFiltro.getLongitude() == 0) {
                latLngFiltro = new LatLng(Double.parseDouble(spUsuario.getString("latitud", "0")),
                        Double.parseDouble(spUsuario.getString("longitud", "0")));
                latLngBusqueda = new com.google.android.gms.maps.model.LatLng(latLngFiltro.getLatitude(), latLngFiltro.getLongitude());
            } else {
                latLngBusqueda = new com.google.android.gms.maps.model.LatLng(latLngFiltro.getLatitude(), latLngFiltro.getLongitude());
            }

            apiMetodos.wsGetPromociones(busqueda, 1, latLngBusqueda, idGiro, 0, false, new ApiMetodos.GetDataObjetoPromocionCallback() {
                @Override
                public void getResponse(Response<ObjetoPromocion> response) {
                    if (response.code() == 200) {
                        if (response.body().getPromociones() != null && response.body().getPromociones().size() > 0) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                            listPromociones = response.body().getPromociones();

                            // Old markers go before the new pins, which cargarCarrusel adds one by
                            // one as logos load.
                            mapboxMap.clear();

                            cargarCarrusel();
                        } else {
                            limpiarPromociones();
                        }
                    } else {
                        limpiarPromociones();
                    }

                    // Runs for every response this callback receives, hiding the overlay shown
                    // when the request started.
                    mostrarLoading(false);
                }
            });
        }

        // Set after the first call whichever branch ran, so the dialog check applies from the
        // second call on.
        primeraVez = false;
    }

    /**
     * Collapses the sheet and empties the carousel, the list and the markers. The try lets it run
     * with a null listPromociones or a map not yet ready, but a step that throws skips the steps
     * after it.
     */
    public void limpiarPromociones() {
        try {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            viewPager.setAdapter(null);
            listPromociones.clear();
            mapboxMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the Giro filter to 0 and draws every menu item with the shadow background; the search
     * text and hint stay as they are.
     */
    public void limpiarSeleccionDeGiro() {
        idGiroPresionado = 0;
        for (int j =0; j<listGiros.size(); j++) {
            View v = linLayMenuHorizontal.getChildAt(j);
            try {
                v.setBackground(getResources().getDrawable(R.drawable.background_border_shadow));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches around an explicit point given as decimal strings; the area-search and my-location
     * buttons use it. Unlike cargarPromosDeUnGiro it skips the limited-functionality check and
     * leaves latLngFiltro untouched. On HTTP 200 with no results it only collapses the sheet and
     * keeps the old markers and carousel, and any 200 hides the area-search button.
     */
    public void cargarPromosAlNavegarMapa(int idGiro, String lat, String lng) {
        mostrarLoading(true);

        String busqueda = "";
        if (!MainActivity.eTBusqueda.getText().toString().equals("")) {
            busqueda = MainActivity.eTBusqueda.getText().toString();
        }

        // The field is cleared after busqueda has been read, so this request still sends the old
        // text and only later searches start empty.
        if (idGiro == 0) {
            MainActivity.eTBusqueda.setText("");
        }

        // The coordinates are parsed before the request starts; a non-numeric string throws here
        // and no request is sent.
        apiMetodos.wsGetPromociones(busqueda,1, new com.google.android.gms.maps.model.LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), idGiro, 0, false, new ApiMetodos.GetDataObjetoPromocionCallback() {
            @Override
            public void getResponse(Response<ObjetoPromocion> response) {
                if (response.code() == 200) {
                    if (response.body().getPromociones() != null && response.body().getPromociones().size() > 0) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        listPromociones = response.body().getPromociones();

                        mapboxMap.clear();

                        cargarCarrusel();
                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    btnBuscarEnEstaArea.setVisibility(View.GONE);
                }

                mostrarLoading(false);
            }
        });
    }

    /**
     * Multiplies by the display density without rounding. Example: 2 dp at density 2.75 gives 5.5
     * pixels.
     */
    public static float dpToPixels(int dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a new pager adapter sized to listPromociones, attaches the scaling shadow transformer
     * and then adds markers, so carousel pages and markers come from the same list. Any exception,
     * for instance a null getActivity on a detached fragment, also skips the markers.
     */
    public void cargarCarrusel() {
        try {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            pagerAdapter = new CardFragmentPagerAdapter(getActivity().getSupportFragmentManager(), dpToPixels(2, mContext), listPromociones.size());
            pagerAdapter.notifyDataSetChanged();
            final ShadowTransformer fragmentCardShadowTransformer = new ShadowTransformer(viewPager, pagerAdapter, mContext);
            fragmentCardShadowTransformer.enableScaling(true);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setPageTransformer(false, fragmentCardShadowTransformer);
            // Keeps three pages on each side of the current one alive, so nearby cards are not
            // recreated while scrolling.
            viewPager.setOffscreenPageLimit(3);

            mostrarMarkersEnMapa();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must receive each fragment lifecycle event; this method and the ones below
        // forward them one to one.
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * A failure in either call is caught, so the rest of the teardown continues.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            mapView.onDestroy();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's camera and state into the fragment's bundle, which mapView.onCreate
        // reads back in onCreateView.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Does nothing unless location permission is already granted; it never asks for permission. It
     * activates the user location puck on the loaded style with a faint accuracy circle, then has
     * the camera follow the user and the puck show the heading.
     */
    @SuppressWarnings( {"MissingPermission"})
    private void enableLocationComponent(Style loadedMapStyle) {
        if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {
            // Get an instance of the component
            locationComponent = mapboxMap.getLocationComponent();

            LocationComponentOptions opt = LocationComponentOptions.builder(getActivity())
                    .elevation(5)
                    .accuracyAlpha(.1f)
                    .build();

            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(getActivity(), loadedMapStyle).locationComponentOptions(opt).build());

            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setCameraMode(CameraMode.TRACKING);
            locationComponent.setRenderMode(RenderMode.COMPASS);
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Example: a 540x300 bitmap
     * resized to 180x120 uses factors 0.333 and 0.4. The false flag turns off bitmap filtering.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Starts one Picasso load per promotion. As each logo arrives on the main thread, it renders
     * the pin layout twice, stores both icons at the promotion's index and adds a marker. Markers
     * are therefore added in logo-arrival order, not list order. A logo that fails leaves its
     * slots empty and adds no marker.
     */
    public void cargarPinsSinHilo () {
        try {
            if (listPromociones == null) {
                return;
            }

            try {
                // Fresh arrays for each load, sized to the new list; icons from the previous load
                // are dropped.
                iconsNormal = new Icon[listPromociones.size()];
                iconsSelected = new Icon[listPromociones.size()];
                iconsSelectedId = new int[listPromociones.size()];
                // Kept by reference, not copied, so the check in each callback compares list
                // objects.
                final List<Promociones> listaDeEstaCarga = listPromociones;

                for (int k = 0; k < listPromociones.size(); k++) {
                    final View viewMarkerNormal = LayoutInflater.from(mContext).inflate(R.layout.item_pin_mapa, null);
                    final ImageView iVLogoMarker = viewMarkerNormal.findViewById(R.id.iVLogoItemPinMapa);
                    final ImageView iVCirculoMarker = viewMarkerNormal.findViewById(R.id.iVCirculo);
                    final RelativeLayout relLayNombre = viewMarkerNormal.findViewById(R.id.relLayNombre);
                    final TextView tVNombre = viewMarkerNormal.findViewById(R.id.tVNombre);

                    // Names longer than 20 characters become their first 19 plus "...". Example: a
                    // 25-character name shows as 22 characters.
                    if (listPromociones.get(k).getEstablecimiento().length() > 20) {
                        tVNombre.setText(listPromociones.get(k).getEstablecimiento().substring(0, 19) + "...");
                    } else {
                        tVNombre.setText(listPromociones.get(k).getEstablecimiento());
                    }

                    try {
                        final int finalK = k;
                        Picasso.get().load(listPromociones.get(finalK).getImgPerfilEstablecimiento()).error(R.drawable.ic_logo_pin).into(iVLogoMarker, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // A logo of an earlier list that arrives late adds no marker.
                                if (listaDeEstaCarga != listPromociones) {
                                    return;
                                }
                                try {
                                    // Picasso has just set the logo, so the drawable is expected
                                    // to be a BitmapDrawable. Any other type throws, and the catch
                                    // below skips this pin.
                                    Drawable drawable = iVLogoMarker.getDrawable();
                                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    iVLogoMarker.setImageBitmap(bitmap);

                                    IconFactory iconFactory = IconFactory.getInstance(mContext);
                                    // The same inflated view is drawn twice. The name visibility
                                    // and circle image must be set before each
                                    // createBitmapFromView call, first gray without name for the
                                    // normal icon and then colored with name for the selected one.
                                    relLayNombre.setVisibility(View.INVISIBLE);
                                    iVCirculoMarker.setImageResource(R.drawable.circle_image_gray);
                                    Bitmap bitmapNormal = createBitmapFromView(mContext, viewMarkerNormal);
                                    Icon iconMarkerNormal = iconFactory.fromBitmap(getResizedBitmap(bitmapNormal, widthMarkerNormal, heightMarkerNormal));
                                    iconsNormal[finalK] = iconMarkerNormal;

                                    relLayNombre.setVisibility(View.VISIBLE);
                                    iVCirculoMarker.setImageResource(R.drawable.circle_image);
                                    Bitmap bitmapSelect = createBitmapFromView(mContext, viewMarkerNormal);
                                    Icon iconMarkerSelect = iconFactory.fromBitmap(getResizedBitmap(bitmapSelect, widthMarkerSelect, heightMarkerSelect));
                                    iconsSelected[finalK] = iconMarkerSelect;
                                    iconsSelectedId[finalK] = listPromociones.get(finalK).getIdPromocion();

                                    // Promotion 0 always starts selected whenever its logo
                                    // arrives: the camera flies to it at zoom 12 and its marker
                                    // gets the selected icon.
                                    if (finalK == 0) {
                                        cameraPosition = new CameraPosition.Builder()
                                                .target(new LatLng(listPromociones.get(finalK).getLatitud(), listPromociones.get(finalK).getLongitud()))
                                                .zoom(12.0)
                                                .tilt(0.0)
                                                .bearing(0.0
                                                )
                                                .build();
                                        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), velMovimientoCam);

                                        mapboxMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(listPromociones.get(finalK).getLatitud(), listPromociones.get(finalK).getLongitud()))
                                                .icon(iconsSelected[finalK])
                                                .title(String.valueOf(listPromociones.get(finalK).getIdPromocion()))
                                        );
                                        // Markers arrive in load order, so the selected one is the
                                        // marker just added, not necessarily marker 0.
                                        posAnteriorMarkerSelect = mapboxMap.getMarkers().size() - 1;
                                        // Slot 0 of iconsNormal is the icon restored on this
                                        // marker when another one is selected.
                                        posAnteriorIconSelect = 0;
                                    } else {
                                        // Marker titles hold the promotion id as text, which
                                        // goToCameraPosition matches on.
                                        mapboxMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(listPromociones.get(finalK).getLatitud(), listPromociones.get(finalK).getLongitud()))
                                                .icon(iconsNormal[finalK])
                                                .title(String.valueOf(listPromociones.get(finalK).getIdPromocion()))
                                        );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed logo is only logged; no icons are stored for that slot
                                // and no marker is added.
                                Log.e("errorweno", "horror: " + e.getMessage());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set right away, before any logo loads, so getRoute can target promotion 0
                // straight after a load. An empty list throws here and is caught.
                latLngUltimoMarketPresionado.setLatitude(listPromociones.get(0).getLatitud());
                latLngUltimoMarketPresionado.setLongitude(listPromociones.get(0).getLongitud());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                try {
                    e1.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the map in the static field, loads the style and registers the gesture, camera, click
     * and marker listeners, plus the my-location button. Promotion loading starts only inside the
     * style callback.
     */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/mapbox/cjf4m44iw0uza2spb3q0a7s41"));

        // Only once this style has loaded are the location component enabled, the optional camera
        // jump made and the first cargarPromosDeUnGiro(0) run.
        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                enableLocationComponent(style);
                stylePersonalizado = style;

                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
                mapboxMap.getUiSettings().setCompassEnabled(false);
                mapboxMap.getUiSettings().setAttributionEnabled(false);

                try {
                    // A cambiarPos extra on the activity intent moves the camera to the stored
                    // filter position, shifted 0.002 degrees (about 220 m) north. When the intent
                    // has no extras the bundle is null, the call throws, and the catch skips the
                    // move.
                    Bundle bundle = getActivity().getIntent().getExtras();
                    if (bundle.getBoolean("cambiarPos", false)) {
                        SharedPreferences sps = mContext.getSharedPreferences("filtro", Context.MODE_PRIVATE);

                        cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(Double.parseDouble(sps.getString("latitud", "0")) + 0.002, Double.parseDouble(sps.getString("longitud", "0"))))
                                .zoom(12.0)
                                .tilt(0.0)
                                .bearing(0.0)
                                .build();
                        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), velMovimientoCam);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }


                cargarPromosDeUnGiro(0);
                mostrarLoading(false);
            }
        });

        // The move gesture detector reports user drags, so the area-search button appears after
        // the user pans the map.
        mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
            @Override
            public void onMoveBegin(@NonNull MoveGestureDetector detector) {

            }

            @Override
            public void onMove(@NonNull MoveGestureDetector detector) {

            }

            @Override
            public void onMoveEnd(@NonNull MoveGestureDetector detector) {
                btnBuscarEnEstaArea.setVisibility(View.VISIBLE);
            }
        });

        // Records the center on every camera change, including animations. The click listener is
        // set again each time, but it always reads the field's latest value.
        mapboxMap.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                latLngCentroDelMapa = mapboxMap.getCameraPosition().target;

                btnBuscarEnEstaArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            cargarPromosAlNavegarMapa(idGiroPresionado, latLngCentroDelMapa.getLatitude() + "", latLngCentroDelMapa.getLongitude() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // A tap on the map toggles the sheet and hides both route buttons. Returning false leaves
        // the tap unconsumed, so other click listeners still receive it.
        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(@NonNull LatLng point) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                btnIniciarNavegacion.setVisibility(View.GONE);
                btnCancelar.setVisibility(View.GONE);

                return false;
            }
        });

        // Clears the Giro selection, flies to the user's stored position shifted 0.003 degrees
        // south and searches there with Giro 0. Missing coordinates default to "0", so the search
        // then runs at 0, 0.
        btnMiUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences sps = mContext.getSharedPreferences("usuario", Context.MODE_PRIVATE);

                    limpiarSeleccionDeGiro();

                    cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(sps.getString("latitud", "0")) - 0.003, Double.parseDouble(sps.getString("longitud", "0"))))
                            .zoom(12.0)
                            .tilt(0.0)
                            .bearing(0.0)
                            .build();
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), velMovimientoCam);

                    cargarPromosAlNavegarMapa(0, sps.getString("latitud", "0") + "", sps.getString("longitud", "0") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // A marker tap expands a collapsed sheet, makes the marker the routing destination and
        // scrolls the carousel to the first promotion with exactly equal coordinates. Returning
        // true consumes the tap, so the SDK's default marker handling does not run.
        mapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                latLngUltimoMarketPresionado.setLatitude(marker.getPosition().getLatitude());
                latLngUltimoMarketPresionado.setLongitude(marker.getPosition().getLongitude());

                for (int i=0; i<listPromociones.size();i++) {
                    if (listPromociones.get(i).getLatitud() == marker.getPosition().getLatitude() && listPromociones.get(i).getLongitud() == marker.getPosition().getLongitude()) {
                        viewPager.setCurrentItem(i, true);
                        break;
                    }
                }

                return true;
            }
        });

        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(@NonNull LatLng point) {
                return false;
            }
        });
    }

    /**
     * Lays the view out at screen size and draws it into an ARGB_8888 bitmap of its measured size.
     * Raw pixel counts passed as measure specs have zero mode bits, which means UNSPECIFIED, so
     * the view measures to its natural size. The context must be an Activity, or the cast throws.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Selects the promotion at position. It removes any drawn route and hides the route buttons,
     * flies to the promotion at zoom 16 with the target 0.0008 degrees south, and makes it the
     * routing destination. It then swaps the marker icons and highlights the card logo.
     */
    public void goToCameraPosition(Context context, int position) {
        if (navigationMapRoute != null) {
            navigationMapRoute.removeRoute();
            btnCancelar.setVisibility(View.GONE);
            btnIniciarNavegacion.setVisibility(View.GONE);
        }
        btnIniciarNavegacion.setVisibility(View.GONE);
        btnCancelar.setVisibility(View.GONE);

        try {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(listPromociones.get(position).getLatitud() - 0.0008, listPromociones.get(position).getLongitud()))
                    .zoom(16.0)
                    .tilt(0.0)
                    .bearing(0.0)
                    .build();

            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), velMovimientoCam);
            latLngUltimoMarketPresionado.setLatitude(listPromociones.get(position).getLatitud());
            latLngUltimoMarketPresionado.setLongitude(listPromociones.get(position).getLongitud());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The previous marker is restored by its stored indices. The new one is found by
            // matching marker titles against the promotion id, and its icon by searching
            // iconsSelectedId, because marker order and list order can differ.
            mapboxMap.getMarkers().get(posAnteriorMarkerSelect).setIcon(iconsNormal[posAnteriorIconSelect]);

            for (int j = 0; j<mapboxMap.getMarkers().size(); j++) {
                if (mapboxMap.getMarkers().get(j).getTitle().equalsIgnoreCase(String.valueOf(listPromociones.get(position).getIdPromocion()))) {
                    // Example: a promotion with id 57 selects the marker titled "57" and the slot
                    // d where iconsSelectedId[d] is 57. The loop has no break, so with duplicate
                    // ids the last match wins.
                    for (int d = 0; d < iconsSelectedId.length; d++) {
                        if (iconsSelectedId[d] == listPromociones.get(position).getIdPromocion()) {
                            mapboxMap.getMarkers().get(j).setIcon(iconsSelected[d]);
                            posAnteriorMarkerSelect = j;
                            posAnteriorIconSelect = d;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the camera or marker steps above threw.
        pagerAdapter.seleccionarLogoItemCarrusel(position);
    }

    public void mostrarMarkersEnMapa() {
        cargarPinsSinHilo();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Stores the context before onCreate. Casts elsewhere in this class treat it as an Activity,
     * an AppCompatActivity and a MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Requests a driving route from the user to the last pressed marker. The route arrives
     * asynchronously, but the start and cancel buttons are shown and the camera moves immediately.
     * Any earlier route is removed before the new one is drawn, and one NavigationMapRoute is
     * reused while the view lives.
     */
    public void getRoute(Context context, Activity activity) {
        SharedPreferences spUsuario = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // The origin comes from the stored user position, not from the location component, and
        // Point takes longitude first.
        Point originPoint = Point.fromLngLat(Double.parseDouble(spUsuario.getString("longitud", "0")),
                Double.parseDouble(spUsuario.getString("latitud", "0")));
        Point destinationPoint = Point.fromLngLat(latLngUltimoMarketPresionado.getLongitude(), latLngUltimoMarketPresionado.getLatitude());

        NavigationRoute.builder(activity)
                .accessToken(Mapbox.getAccessToken())
                .origin(originPoint)
                .destination(destinationPoint)
                .build()
                .getRoute(new retrofit2.Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        // A null body or an empty route list draws nothing and leaves any earlier
                        // route on screen.
                        if (response.body() == null || response.body().routes().size() < 1) {
                            return;
                        }

                        currentRoute = response.body().routes().get(0);
                        if (navigationMapRoute != null) {
                            try {
                                navigationMapRoute.removeRoute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Inflate the Navigation Map Route.
                            navigationMapRoute = new NavigationMapRoute(null, mapView, mapboxMap);
                        }

                        navigationMapRoute.addRoute(currentRoute);
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                        Toast.makeText(activity, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        btnIniciarNavegacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals.
                // Example: 19.4326 and -99.1332 give geo:19.432600,-99.133200.
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latLngUltimoMarketPresionado.getLatitude(), latLngUltimoMarketPresionado.getLongitude());

                Intent intentMaps = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                // ACTION_PICK_ACTIVITY asks the user to choose an app for the wrapped geo intent
                // and returns the choice as a result instead of launching it.
                Intent intentPicker = new Intent();
                intentPicker.setAction(Intent.ACTION_PICK_ACTIVITY);
                intentPicker.putExtra(Intent.EXTRA_TITLE, "Launch using");
                intentPicker.putExtra(Intent.EXTRA_INTENT, intentMaps);

                ((Activity)context).startActivityForResult(intentPicker, REQUEST_CODE_MY_PICK);
            }
        });

        btnIniciarNavegacion.setVisibility(View.VISIBLE);

        // Cancel removes the route and zooms back out to 12 on the destination; it does nothing
        // while no route layer exists.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationMapRoute != null) {
                    navigationMapRoute.removeRoute();

                    btnCancelar.setVisibility(View.GONE);
                    btnIniciarNavegacion.setVisibility(View.GONE);

                    cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(latLngUltimoMarketPresionado.getLatitude(), latLngUltimoMarketPresionado.getLongitude()))
                            .zoom(12.0)
                            .tilt(0.0)
                            .bearing(0.0
                            )
                            .build();
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), velMovimientoCam);
                }
            }
        });
        btnCancelar.setVisibility(View.VISIBLE);

        // The target sits 0.0055 degrees (about 610 m) south of the destination.
        cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latLngUltimoMarketPresionado.getLatitude() - 0.0055, latLngUltimoMarketPresionado.getLongitude()))
                .zoom(12.0
                )
                .tilt(0.0)
                .bearing(0.0
                )
                .build();
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), velMovimientoCam);
    }

    /**
     * Called from onCreate. It copies the stored access token into usuario and sets latLngFiltro,
     * preferring the filter position. Example: filter latitud "0" with user latitud "19.4" picks
     * the user's position.
     */
    public void obtenerDatosUsuario() {
        SharedPreferences spUsuario = mContext.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        usuario.setAccessToken(spUsuario.getString("accessToken", ""));

        SharedPreferences spsFiltro = mContext.getSharedPreferences("filtro", Context.MODE_PRIVATE);
        if (!spsFiltro.getString("latitud", "0").equals("0")) {
            latLngFiltro = new LatLng(Double.parseDouble(spsFiltro.getString("latitud", "0")), Double.parseDouble(spsFiltro.getString("longitud", "0")));
        } else {
            latLngFiltro = new LatLng(Double.parseDouble(spUsuario.getString("latitud", "0")), Double.parseDouble(spUsuario.getString("longitud", "0")));
        }
    }

    /**
     * Shown through the child fragment manager, so it belongs to this fragment.
     */
    public void mostrarDialogFuncionalidadLimitada() {
        FuncionalidadLimitadaDialog funcionalidadLimitadaDialog = new FuncionalidadLimitadaDialog((Activity) mContext);
        funcionalidadLimitadaDialog.show(getChildFragmentManager(), "funcionalidadLimitadaDialog");
    }

    public void mostrarLoading(boolean mostrar) {
        if (mostrar) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a one-button warning through the activity's fragment manager, unlike
     * mostrarDialogFuncionalidadLimitada, which uses this fragment's child manager.
     */
    public void showDialogSinResultados() {
        // Diálogo informativo sin salida
        String tittle = "Advertencia";
        String message = "No se encontraron promociones";
        Drawable icon = getResources().getDrawable(R.drawable.ic_advertencia);
        String textBtnPositive = "Aceptar";
        UnaOpcion001Dialog dialog1option = new UnaOpcion001Dialog((Activity) mContext, tittle, message, icon, textBtnPositive, null);
        dialog1option.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
    }
}
