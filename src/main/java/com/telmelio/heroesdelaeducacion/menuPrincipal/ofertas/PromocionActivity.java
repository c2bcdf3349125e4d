/*
 * Shows the detail screen for one promotion: the fields first come from the launching intent's
 * extras, then a backend call fetches its terms and the record that later taps and the distance
 * read. The extras fill `promocion`, which drives what is shown. The server reply fills
 * `promociones`, which holds the favorite id, restrictions, destination coordinates and the values
 * passed on to code generation. Only after a 200 reply are the favorite toggle attached and
 * location updates started. Each usable fix goes through the inner listener to setLocation, which
 * saves it, draws the distance, enables navigation taps and hides the loading overlay.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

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
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.DosOpciones001Dialog;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion.GenerarCodigoActivity;
import com.telmelio.heroesdelaeducacion.models.FavoritoPOST;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import retrofit2.Response;

public class PromocionActivity extends AppCompatActivity {

    private Button btnGenerarCodigo;
    private ImageView iVPrincipal;
    private ImageView iVSecundaria;
    private ImageView iVFavorito;
    private TextView tVDistancia;
    private TextView tVTiempoRestante;
    private TextView tVCantidad;
    private TextView tVDetalle;
    private TextView tVTerminos;
    private TextView tVNombre;
    private TextView tVDireccion;
    private LinearLayout linLayBack;
    private LinearLayout linLayMasInformacion;
    /**
     * Display copy built only from intent extras in onCreate. Its ids are what the favorite,
     * profile and code-generation calls send.
     */
    private Promociones promocion;
    /**
     * Starts as a fresh empty object and is replaced by the promotion reply body. Anything read
     * from it before that reply sees the values of a newly constructed Promociones.
     */
    private Promociones promociones = new Promociones();
    /**
     * Local favorite state. It is seeded from the "favorito" extra and then overwritten by the
     * server's isActivo on each successful favorite call. It decides whether a tap deactivates or
     * activates.
     */
    private boolean isFavorito;
    private ApiMetodos apiMetodos;
    /**
     * Read once from the "usuario" preferences in onCreate. setLocation writes new coordinates to
     * preferences but not to this field, so the profile screen receives the coordinates stored
     * before this screen opened.
     */
    private LatLng latLngUsuario;
    private View viewLoading;
    /**
     * The listener registered by locationStart, kept so onDestroy can unregister it. It stays null
     * when location updates were never started.
     */
    private Localizacion localizacion;
    //Intent
    static final int REQUEST_CODE_MY_PICK = 1;
    /**
     * Becomes tappable for navigation only once setearDistanciaDiferencia has run for a first fix.
     */
    private TableRow tRGeolocalizacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promociones);

        apiMetodos = new ApiMetodos(this);
        viewLoading = findViewById(R.id.viewLoading);

        tVDireccion = findViewById(R.id.tVDireccionEstablecimientoAct);
        linLayBack = findViewById(R.id.linLayBack);
        iVPrincipal = findViewById(R.id.iVPrincipalPromocionesAct);
        iVSecundaria = findViewById(R.id.iVSecundariaPromocionesAct);
        tVDistancia = findViewById(R.id.tVDistanciaPromocionesAct);
        tVTiempoRestante = findViewById(R.id.tVTiempoRestantePromocionesAct);
        tVCantidad = findViewById(R.id.tVCantidadPromocionesAct);
        tVDetalle = findViewById(R.id.tVDetallePromocionesAct);
        tRGeolocalizacion = findViewById(R.id.tRGeolocalizacionPromocionesAct);
        tVTerminos = findViewById(R.id.tVTerminosPromocionesAct);
        btnGenerarCodigo = findViewById(R.id.btnGenerarCodigoPromocionesAct);
        iVFavorito = findViewById(R.id.iVFavoritoPromocionesAct);
        tVNombre = findViewById(R.id.tVNombreItemBusquedaPromo);
        linLayMasInformacion = findViewById(R.id.linLayMasInformacion);

        promocion = new Promociones();
        // Missing keys fall back to Bundle defaults: 0 for ints, 0.0 for doubles, false for
        // booleans and null for strings.
        promocion.setEstablecimiento(getIntent().getExtras().getString("nombre"));
        promocion.setPromocion(getIntent().getExtras().getString("promocion"));
        promocion.setDiasRestantes(getIntent().getExtras().getInt("diasRestantes"));
        promocion.setDistancia(getIntent().getExtras().getString("distancia"));
        promocion.setIdPromocion(getIntent().getExtras().getInt("idPromocion"));
        promocion.setCantidad(getIntent().getExtras().getString("cantidad"));
        promocion.setImgPerfilEstablecimiento(getIntent().getExtras().getString("imgPrincipal"));
        promocion.setImgSecundaria(getIntent().getExtras().getString("imgSecundaria"));
        promocion.setDireccion(getIntent().getExtras().getString("direccion"));
        promocion.setIdEstablecimiento(getIntent().getExtras().getInt("idEstablecimiento"));
        promocion.setFavorito(getIntent().getExtras().getBoolean("favorito"));
        promocion.setColorNombreEstablecimiento(getIntent().getExtras().getString("colorNombre"));
        promocion.setIdPromociones(getIntent().getExtras().getInt("idPromocionesSucursales"));
        promocion.setIdFavorito(getIntent().getExtras().getInt("idFavorito"));
        promocion.setLatitud(getIntent().getExtras().getDouble("latitud"));
        promocion.setLongitud(getIntent().getExtras().getDouble("longitud"));
        promocion.setIdGiro(getIntent().getExtras().getInt("idGiro"));
        promocion.setIdSubgiro(getIntent().getExtras().getInt("idSubgiro"));
        promocion.setPermanente(getIntent().getExtras().getBoolean("permanente"));
        promocion.setMostrarTexto(getIntent().getExtras().getBoolean("isMostrarTexto"));

        // setLocation hides this after the first accepted fix. Without a location permission or
        // on a non-200 answer, the promotion response hides it instead.
        mostrarLoading(true);

        try{
            SharedPreferences prefs = this.getSharedPreferences("usuario", Context.MODE_PRIVATE);
            // Coordinates are stored as strings. The "0" defaults yield (0,0) when no fix was ever
            // saved, and a value that fails to parse leaves the field unset.
            latLngUsuario = new LatLng(Double.parseDouble(prefs.getString("latitud","0")),
                    Double.parseDouble(prefs.getString("longitud","0")));
        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            // If the image fails to load, the logo pin drawable replaces it. The secondary image
            // below has no fallback.
            Picasso.get().load(promocion.getImgPerfilEstablecimiento()).error(R.drawable.ic_logo_pin).into(iVPrincipal);
        } catch (Exception e){
            e.printStackTrace();
        }

        int idGiroNegocio = promocion.getIdGiro();
        int idSubGiroNegocio = promocion.getIdSubgiro();

        String imagenBandera = promocion.getImgSecundaria();

        try{
            Picasso.get().load(imagenBandera).into(iVSecundaria);
        } catch (Exception e){
            e.printStackTrace();
        }

        tVNombre.setText(promocion.getEstablecimiento());

        try{
            // Color.parseColor accepts forms like "#FF0000" or "#80FF0000" and throws on anything
            // else, including null. The catch keeps the layout's default color in that case.
            tVNombre.setTextColor(Color.parseColor(promocion.getColorNombreEstablecimiento()));
        } catch (Exception e){
            e.printStackTrace();
        }

        tVDetalle.setText(promocion.getPromocion());

        tVCantidad.setText(promocion.getCantidad());

        // A permanent promotion shows a fixed label instead of a count. Otherwise, for example,
        // diasRestantes 5 renders as "5 días".
        if(promocion.isPermanente()){
            tVTiempoRestante.setText("Permanente");
        } else {
            tVTiempoRestante.setText(promocion.getDiasRestantes() + " días");
        }

        tVDireccion.setText(promocion.getDireccion());

        // The initial star and isFavorito both mirror the "favorito" extra until a favorite call
        // answers.
        if(promocion.isFavorito()){
            isFavorito = true;
            iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_selected));
        } else {
            isFavorito = false;
            iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_unselected));
        }

        //Llamada al ws para mostrar los terminos y restricciones
        apiMetodos.wsGetPromocion(promocion.getIdPromocion(), promocion.getIdPromociones(), new ApiMetodos.GetDataPromocionesCallback() {
            @Override
            public void getResponse(Response<Promociones> response) {
                // Only a 200 reply attaches the favorite listener, so before the reply or after a
                // failure the star ignores taps. The restrictions text also stays empty then.
                if (response.code() == 200) {
                    promociones = response.body();
                    // The favorite id comes from the extras, not the reply, because every later
                    // toggle reads it from this object.
                    promociones.setIdFavorito(promocion.getIdFavorito());
                    tVTerminos.setText(response.body().getRestricciones());

                    iVFavorito.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A current favorite is sent with activo=false and its id. Otherwise
                            // an existing record id above zero is reactivated, and any other id is
                            // sent as 0. For example, id 12 while not favorite sends (12, …,
                            // true); id 0 sends (0, …, true).
                            if (isFavorito) {
                                accionFavorito(promociones.getIdFavorito(), promocion.getIdPromocion(), promocion.getIdEstablecimiento(), false, promocion.getIdPromociones());
                            } else {
                                if (promociones.getIdFavorito() > 0) {
                                    accionFavorito(promociones.getIdFavorito(), promocion.getIdPromocion(), promocion.getIdEstablecimiento(), true, promocion.getIdPromociones());
                                } else {
                                    accionFavorito(0, promocion.getIdPromocion(), promocion.getIdEstablecimiento(), true, promocion.getIdPromociones());
                                }
                            }
                        }
                    });

                    // A reply that arrives after the screen was left starts no location updates
                    // and shows no dialog.
                    if (isDestroyed()) {
                        return;
                    }
                    // Only when both fine and coarse location are denied does the screen give up
                    // on distance. It hides the overlay and shows the limited-functionality
                    // dialog. Either grant is enough to start updates.
                    if (ActivityCompat.checkSelfPermission(PromocionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(PromocionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        mostrarLoading(false);
                        mostrarDialogFuncionalidadLimitada();
                    } else {
                        locationStart();
                    }
                } else {
                    // On any other status the overlay is hidden and no location updates are
                    // started, so the distance stays as laid out.
                    mostrarLoading(false);
                }
            }
        });

        // The image, the "more information" row and the name all open the same establishment
        // profile, passing the user coordinates read at creation.
        iVPrincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPerfilEstab = new Intent(PromocionActivity.this, EstablecimientoActivity.class);
                intentPerfilEstab.putExtra("idEstablecimiento", promocion.getIdEstablecimiento());
                intentPerfilEstab.putExtra("latitudUsuario", latLngUsuario.getLatitude());
                intentPerfilEstab.putExtra("longitudUsuario", latLngUsuario.getLongitude());
                startActivity(intentPerfilEstab);
            }
        });

        linLayMasInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPerfilEstab = new Intent(PromocionActivity.this, EstablecimientoActivity.class);
                intentPerfilEstab.putExtra("idEstablecimiento", promocion.getIdEstablecimiento());
                intentPerfilEstab.putExtra("latitudUsuario", latLngUsuario.getLatitude());
                intentPerfilEstab.putExtra("longitudUsuario", latLngUsuario.getLongitude());
                startActivity(intentPerfilEstab);
            }
        });

        tVNombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPerfilEstab = new Intent(PromocionActivity.this, EstablecimientoActivity.class);
                intentPerfilEstab.putExtra("idEstablecimiento", promocion.getIdEstablecimiento());
                intentPerfilEstab.putExtra("latitudUsuario", latLngUsuario.getLatitude());
                intentPerfilEstab.putExtra("longitudUsuario", latLngUsuario.getLongitude());
                startActivity(intentPerfilEstab);
            }
        });

        btnGenerarCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens code generation; the cancel action is null, so it only closes
                // the dialog.
                DosOpciones001Dialog dosOpciones001Dialog = new DosOpciones001Dialog(PromocionActivity.this, "Aviso", "¿Estás listo para usar este cupón?", getResources().getDrawable(R.drawable.ic_precio_etiqueta), "Aceptar", "Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToGenerarCodigoActivity();
                    }
                }, null);
                dosOpciones001Dialog.show(getSupportFragmentManager(), "dialog");

            }
        });

        linLayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sent on every onCreate, independently of the promotion reply. A recreated activity
        // therefore reports the view again.
        wsPromocionVisitada();
    }

    /**
     * Mixes three sources: extras re-read from the launching intent, the current isFavorito, and
     * server values from `promociones` (cantidad, isCupon, restricciones, isMostrarTexto). Passing
     * `promocion` through putExtra requires Promociones to be Serializable or Parcelable.
     */
    public void goToGenerarCodigoActivity(){
        Intent intentGenerarCodigo = new Intent(PromocionActivity.this, GenerarCodigoActivity.class);

        intentGenerarCodigo.putExtra("idPromocion",getIntent().getExtras().getInt("idPromocion"));
        intentGenerarCodigo.putExtra("idEstablecimiento", getIntent().getExtras().getInt("idEstablecimiento"));
        intentGenerarCodigo.putExtra("idPromocionesSucursal", getIntent().getExtras().getInt("idPromocionesSucursales"));
        intentGenerarCodigo.putExtra("imgSucursal", getIntent().getExtras().getString("imgPrincipal"));
        intentGenerarCodigo.putExtra("imgSecundariaSucursal", getIntent().getExtras().getString("imgSecundaria"));
        intentGenerarCodigo.putExtra("direccionSucursal", getIntent().getExtras().getString("direccion"));
        intentGenerarCodigo.putExtra("cantidadSucursal", getIntent().getExtras().getString("cantidad"));
        intentGenerarCodigo.putExtra("promocionSucursal", getIntent().getExtras().getString("promocion"));
        intentGenerarCodigo.putExtra("isFavoritoSucursal", isFavorito);
        intentGenerarCodigo.putExtra("cantidad", promociones.getCantidad());
        intentGenerarCodigo.putExtra("colorNombre", getIntent().getExtras().getString("colorNombre"));
        intentGenerarCodigo.putExtra("colorDescripcion", getIntent().getExtras().getString("colorDescripcion"));
        intentGenerarCodigo.putExtra("colorCantidad", getIntent().getExtras().getString("colorCantidad"));
        intentGenerarCodigo.putExtra("distancia", getIntent().getExtras().getString("distancia"));
        intentGenerarCodigo.putExtra("diasRestantes", getIntent().getExtras().getInt("diasRestantes"));
        intentGenerarCodigo.putExtra("promocion", promocion);
        intentGenerarCodigo.putExtra("isCupon", promociones.isCupon());
        intentGenerarCodigo.putExtra("restricciones", promociones.getRestricciones());
        intentGenerarCodigo.putExtra("isMostrarTexto", promociones.isMostrarTexto());
        startActivity(intentGenerarCodigo);
    }

    public void mostrarDialogFuncionalidadLimitada(){
        FuncionalidadLimitadaDialog funcionalidadLimitadaDialog = new FuncionalidadLimitadaDialog(this);
        // The permission request code that onRequestPermissionsResult checks is declared on this
        // dialog's class.
        funcionalidadLimitadaDialog.show(getSupportFragmentManager(), "funcionalidadLimitadaDialog");
    }

    public void iniciarNavegacionIntent() {

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is. For
        // example, 19.4326, -99.1332 becomes "geo:19.432600,-99.133200", since %f prints six
        // decimals.
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f", getIntent().getExtras().getDouble("latitud"), getIntent().getExtras().getDouble("longitud"));
        Intent intentUbicacion = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        Intent intent = new Intent();
        // ACTION_PICK_ACTIVITY only lets the user choose a handler for the geo intent. The chosen
        // intent comes back to onActivityResult instead of being launched here.
        intent.setAction(Intent.ACTION_PICK_ACTIVITY);
        intent.putExtra(Intent.EXTRA_TITLE, "Launch using");
        intent.putExtra(Intent.EXTRA_INTENT, intentUbicacion);
        startActivityForResult(intent, REQUEST_CODE_MY_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned intent carries the chosen activity as its component. If the chosen app's
        // package equals the one checked here, a directions web URL is opened instead. Any other
        // choice is launched as returned. A cancelled chooser returns null data, which fails
        // inside the try, so nothing opens.
        if (requestCode == REQUEST_CODE_MY_PICK) {

            try {

                if (data.getComponent().getPackageName().equals("com.google.android.apps.maps")) {
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("https")
                            .authority("www.google.com")
                            .appendPath("maps")
                            .appendPath("dir").appendPath("")
                            .appendQueryParameter("api", "1")
                            .appendQueryParameter("destination", getIntent().getExtras().getDouble("latitud", 0.0) +
                                    "," + getIntent().getExtras().getDouble("longitud", 0.0));

                    String url = uriBuilder.build().toString();
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);

                    goToMarket.setData(Uri.parse(url));
                    startActivity(goToMarket);
                } else {
                    startActivity(data);
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * The request carries the favorite id, establishment id, the wanted state and a fixed true
     * flag. On 200 the icon and isFavorito follow the server's isActivo rather than the requested
     * value. The returned id is stored so the next toggle reuses that record. Any other status
     * changes nothing.
     */
    public void accionFavorito(int idFavorito, int idPromocion, int idEstablecimiento, boolean activo, int idPromociones){
        apiMetodos.wsFavoritoAct(idFavorito, idEstablecimiento, activo, true, new ApiMetodos.GetDataFavoritoPostCallback() {
            @Override
            public void getResponse(Response<FavoritoPOST> response) {
                if(response.code() == 200){
                    FavoritoPOST favoritoPOST = response.body();
                    isFavorito = favoritoPOST.isActivo();
                    promociones.setIdFavorito(favoritoPOST.getIdFavorito());

                    if (favoritoPOST.isActivo()) {
                        iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_selected));
                    } else {
                        iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_unselected));
                    }
                }
            }
        });
    }

    /**
     * The destination comes from the server reply in `promociones`, not from the latitude and
     * longitude extras. distanceTo returns metres.
     */
    public void setearDistanciaDiferencia(Location location){
        Location ubicacioDestino = new Location("destino");
        ubicacioDestino.setLatitude(promociones.getLatitud());
        ubicacioDestino.setLongitude(promociones.getLongitud());

        float distanceMeters = location.distanceTo(ubicacioDestino);
        // "%.02f" uses the default locale, so for example 1234.5678 shows as "1234.57 mtrs." or
        // "1234,57 mtrs.". The click listeners below are set again on every fix, each replacing
        // the previous one.
        tVDistancia.setText(String.format("%.02f", distanceMeters) + " mtrs.");
        tRGeolocalizacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarNavegacionIntent();
            }
        });
        tVDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarNavegacionIntent();
            }
        });
    }

    public void wsPromocionVisitada(){
        // The view is reported without a callback, so its outcome never affects this screen.
        apiMetodos.wsPromocionVista(getIntent().getExtras().getInt("idPromocion"));
    }

    /**
     * Runs after a 200 promotion reply and again from onRequestPermissionsResult when access is
     * granted, hence the repeated permission check.
     */
    private void locationStart() {
        final LocationManager mlocManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        final Localizacion loc = new Localizacion();
        localizacion = loc;
        loc.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, the settings screen is opened, but execution continues and still registers
        // both providers.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mostrarDialogFuncionalidadLimitada();
            return;
        }
        // A minimum time of 0 ms and a distance of 0 m deliver every fix from either provider to
        // setLocation, which rewrites preferences and the distance each time.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, loc);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, loc);
    }

    /**
     * The location manager outlives this activity, so its listener is removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localizacion != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(localizacion);
        }
    }

    /**
     * Being a non-static inner class, it holds the enclosing activity. It forwards each fix to
     * that activity's setLocation.
     */
    public class Localizacion implements LocationListener {
        PromocionActivity promocionActivity;

        public void setMainActivity(PromocionActivity promocionActivity) {
            this.promocionActivity = promocionActivity;
        }

        @Override
        public void onLocationChanged(Location location) {
            PromocionActivity.this.setLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged and do not affect the screen.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==FuncionalidadLimitadaDialog.CODIGO_PERMISO_LOCATION){
            // Only the first grant result is read, and a grant restarts location updates. A denial
            // leaves the screen without a distance.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                locationStart();
            }
        }
    }

    public void setLocation(Location loc) {
        // A fix with either coordinate exactly 0.0 is ignored entirely, e.g. (0.0, 10.0). The
        // overlay stays up until a fix with both coordinates non-zero arrives.
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                SharedPreferences prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("latitud", "" + loc.getLatitude());
                editor.putString("longitud", "" + loc.getLongitude());
                // commit writes synchronously, so the next creation of this screen reads these
                // coordinates at startup.
                editor.commit();
                setearDistanciaDiferencia(loc);

                mostrarLoading(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void mostrarLoading(boolean isMostrar){
        if(isMostrar){
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also removes the overlay from layout.
            viewLoading.setVisibility(View.GONE);
        }
    }
}
