/*
 * Shows the detail screen of one establishment. onCreate binds the widgets, shows the loading
 * overlay and reads the stored access token, then cargarDatosEstablecimiento requests the
 * establishment by the id and user position passed in the launching Intent. The response callback
 * fills the header, opening hours, address, promotion list and contact buttons, and installs the
 * listeners that read the loaded establecimiento field. A directions tap opens an activity picker
 * whose choice returns through onActivityResult, and the favourite star goes through
 * accionFavorito, which sets the first promotion's flag and icon from the server's answer.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemPromocionesEstablecimientoAdapter;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.models.Establecimiento;
import com.telmelio.heroesdelaeducacion.models.FavoritoPOST;
import com.telmelio.heroesdelaeducacion.models.Horario;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiInterface;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class EstablecimientoActivity extends AppCompatActivity {

    //Widgets
    private View viewLoading, viewHorario;
    /**
     * linearLayout is reset to scroll position 0 once the response is handled; linLayHorarios is
     * the collapsible block of day rows that a tap on viewHorario shows or hides.
     */
    private LinearLayout linearLayout, linLayHorarios;
    private NestedScrollView scrollView;
    private ListView listView;
    /**
     * These are LinearLayouts used as tap targets despite their names; each is hidden with GONE
     * when the matching value is empty, "null", "no tiene" or throws while being checked.
     */
    private LinearLayout iVInstagram, iVYoutube,iVTwitter,iVFacebook, iVWeb, iVPhone1;
    /**
     * The seven tVDia/tVHorario pairs are filled by position from the first seven entries of the
     * branch's schedule list, so row 1 shows entry 0, row 2 entry 1, and so on.
     */
    private TextView tVCategoria, tVGiro, tVNombreEstablecimiento, tVStatusHorario
            , tVDia1, tVDia2, tVDia3, tVDia4, tVDia5, tVDia6, tVDia7
            , tVHorario1, tVHorario2, tVHorario3, tVHorario4, tVHorario5, tVHorario6, tVHorario7
            , tVComoLlegar, tVNombreSucursal;
    private ImageView iVVolver, iVFavorito, iVHorarios, iVPerfil, iVPortada;

    //Objetos
    private boolean yaObtuvoUbicacion;
    /**
     * Assigned only in the success branch of the establishment request; every listener that reads
     * it is also installed in that branch, so before a successful response those taps do nothing.
     */
    private Establecimiento establecimiento;
    /**
     * User position taken from the Intent extras; it is sent to the establishment request and
     * handed to the promotions adapter.
     */
    private com.mapbox.mapboxsdk.geometry.LatLng latLngUsuario;
    /**
     * Only its access token is filled here, from the "usuario" preferences in obtenerDatosUsuario.
     */
    private Usuario usuario = new Usuario();
    private ItemPromocionesEstablecimientoAdapter adapter;


    /**
     * Ties the picker launched by tVComoLlegar to the matching case in onActivityResult.
     */
    static final int REQUEST_CODE_MY_PICK = 1;
    //WebServices
    private ApiMetodos apiMetodos;
    private ApiInterface apiInterface;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_establecimiento);
        // Gives the field a value before cargarDatosEstablecimiento runs, so if reading the
        // position extras throws, the request still has a LatLng object to convert.
        latLngUsuario = new com.mapbox.mapboxsdk.geometry.LatLng();
        // The token is loaded before any web-service call is made from this screen.
        obtenerDatosUsuario();

        //region Instancia de widgets
        viewLoading = findViewById(R.id.viewLoading);
        // The overlay stays visible until the establishment callback calls ocultarLoading, whether
        // the request succeeded or not.
        mostrarLoading();
        // Must exist before cargarDatosEstablecimiento is called at the end of onCreate, which
        // uses it for the request.
        apiMetodos = new ApiMetodos(EstablecimientoActivity.this);
        tVComoLlegar = findViewById(R.id.tVComoLlegarItemEstablecimientoSucursal);
        iVVolver = findViewById(R.id.iVVolver);
        viewHorario = findViewById(R.id.viewHorario);
        tVStatusHorario = findViewById(R.id.tVStatusHorarioItemEstablecimientoHorario);
        iVHorarios = findViewById(R.id.iVMostrarHorarioItemEstablecimientoHorario);
        linLayHorarios = findViewById(R.id.linLayHorariosItemEstablecimientoHorario);
        tVCategoria = findViewById(R.id.tVDescripcionItemEstablecimientoEncabezado);
        iVFavorito = findViewById(R.id.iVFavoritoItemEstablecimientoEncabezado);
        tVNombreEstablecimiento = findViewById(R.id.tVNombreItemEstablecimientoEncabezado);
        iVPortada = findViewById(R.id.iVPortadaItemEstablecimientoEncabezado);
        tVDia1 = findViewById(R.id.tVDia1);
        tVDia2 = findViewById(R.id.tVDia2);
        tVDia3 = findViewById(R.id.tVDia3);
        tVDia4 = findViewById(R.id.tVDia4);
        tVDia5 = findViewById(R.id.tVDia5);
        tVDia6 = findViewById(R.id.tVDia6);
        tVDia7 = findViewById(R.id.tVDia7);
        tVHorario1 = findViewById(R.id.tVHorario1);
        tVHorario2 = findViewById(R.id.tVHorario2);
        tVHorario3 = findViewById(R.id.tVHorario3);
        tVHorario4 = findViewById(R.id.tVHorario4);
        tVHorario5 = findViewById(R.id.tVHorario5);
        tVHorario6 = findViewById(R.id.tVHorario6);
        tVHorario7 = findViewById(R.id.tVHorario7);
        linearLayout = findViewById(R.id.linLayEstAct);
        scrollView = findViewById(R.id.sVEstablecimientoAct);
        listView = findViewById(R.id.lvPromocionesEstablecimientoAct);
        iVInstagram = findViewById(R.id.linLayInstagramEstablecimientoAct);
        iVYoutube = findViewById(R.id.linLayYoutubeEstablecimientoAct);
        iVTwitter = findViewById(R.id.linLayTwitterEstablecimientoAct);
        iVFacebook = findViewById(R.id.linLayFacebookEstablecimientoAct);
        iVWeb = findViewById(R.id.linLayEnlaceEstablecimientoAct);
        iVPhone1 = findViewById(R.id.linLayPhone1EstablecimientoAct);
        iVPerfil = findViewById(R.id.iVLogoItemEstablecimientoEncabezado);
        tVNombreSucursal = findViewById(R.id.tVNombreItemEstablecimientoSucursal);
        //endregion

        yaObtuvoUbicacion = false;

        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Lets the ListView scroll inside the NestedScrollView: requestDisallowInterceptTouchEvent
        // on the direct parent is passed on up through the ancestors, so the scroll view stops
        // stealing the gesture between finger down and finger up.
        listView.setOnTouchListener(new ListView.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The event has already been forwarded to the ListView's own onTouchEvent, so
                // returning true only marks it as consumed.
                return true;
            }
        });

        // GONE means collapsed: a tap then shows the rows with a down chevron; any other
        // visibility is treated as expanded and a tap hides the rows with a right chevron.
        viewHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linLayHorarios.getVisibility() == View.GONE){
                    iVHorarios.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                    linLayHorarios.setVisibility(View.VISIBLE);
                } else{
                    iVHorarios.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                    linLayHorarios.setVisibility(View.GONE);
                }
            }
        });

        // Called last so every widget above is bound before the callback writes to it.
        cargarDatosEstablecimiento();

    }

    //region Metodos para mostrar y quitar el cargando y demas
    public void ocultarLoading(){
        viewLoading.setVisibility(View.GONE);
    }

    public void mostrarLoading(){
        viewLoading.setVisibility(View.VISIBLE);
    }

    //endregion

    public void obtenerDatosUsuario(){
        // Private preferences file "usuario"; an absent token is stored as an empty string.
        SharedPreferences prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        usuario.setAccessToken(prefs.getString("accessToken", ""));
    }

    /**
     * Metodo para obtener los datos del establecimiento desde la API con el id del estableicmineto que se ingreso por el intent
     */
    public void cargarDatosEstablecimiento(){
        try {
            // Missing position extras default to 0; if the extras bundle itself is absent the
            // exception is printed and latLngUsuario keeps its value from onCreate.
            latLngUsuario = new com.mapbox.mapboxsdk.geometry.LatLng(getIntent().getExtras().getDouble("latitudUsuario", 0), getIntent().getExtras().getDouble("longitudUsuario", 0));
        } catch (Exception e){
            e.printStackTrace();
        }
        // The Mapbox LatLng is copied into a Google Maps LatLng because that is the type the
        // request method takes; the establishment id comes from the "idEstablecimiento" extra.
        apiMetodos.wsGetEstablecimiento(getIntent().getExtras().getInt("idEstablecimiento"), new com.google.android.gms.maps.model.LatLng(latLngUsuario.getLatitude(), latLngUsuario.getLongitude()), new ApiMetodos.GetDataEstablecimientoCallback() {
            @Override
            public void getResponse(Response<Establecimiento> response) {
                // Any status other than 200 shows a one-button warning dialog whose Aceptar closes
                // the screen; nothing else is filled in that case.
                if (response.code() != 200){
                    Drawable iconoAdvertencia = getResources().getDrawable(R.drawable.ic_advertencia);
                    View.OnClickListener onClickListenerAceptar = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    };
                    UnaOpcion001Dialog dialogEstablecimientoNoEncontrado = new UnaOpcion001Dialog(EstablecimientoActivity.this, "Advertencia", "No se ha encontrado el establecimiento", iconoAdvertencia, "Aceptar",  onClickListenerAceptar);
                    dialogEstablecimientoNoEncontrado.show(getSupportFragmentManager(), "advertencia");
                } else{
                    // Every later step reads this field, and each block sits in its own try so
                    // that one missing value does not stop the rest from being shown.
                    establecimiento = response.body();

                    // The favourite state is kept on the first promotion of the list. The star
                    // icon, the toggle below and accionFavorito all read and write index 0 only, so
                    // without promotions the star stays off and does nothing.
                    if (establecimiento.getPromocionesEnEstablecimientoList() != null && establecimiento.getPromocionesEnEstablecimientoList().size() > 0 && establecimiento.getPromocionesEnEstablecimientoList().get(0).isFavActivo()){
                        iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_selected));
                    }

                    // Sends the opposite of the first promotion's current flag, so an active
                    // favourite is deactivated and an inactive one is activated.
                    iVFavorito.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (establecimiento.getPromocionesEnEstablecimientoList() == null || establecimiento.getPromocionesEnEstablecimientoList().size() == 0){
                                return;
                            }
                            if (establecimiento.getPromocionesEnEstablecimientoList().get(0).isFavActivo()){
                                accionFavorito(establecimiento.getPromocionesEnEstablecimientoList().get(0).getId_Favorito(),establecimiento.getIdEstablecimiento(), false);
                            } else{
                                accionFavorito(establecimiento.getPromocionesEnEstablecimientoList().get(0).getId_Favorito(),establecimiento.getIdEstablecimiento(), true);
                            }
                        }
                    });

                    tVComoLlegar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Locale.ENGLISH keeps the decimal point a dot, since a Spanish locale
                            // would write a comma and break the geo URI; %f prints six decimals,
                            // e.g. 19.4326, -99.1332 gives "geo:19.432600,-99.133200".
                            String uri = String.format(Locale.ENGLISH, "geo:%f,%f", establecimiento.getLatitud(), establecimiento.getLongitud());
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                            // ACTION_PICK_ACTIVITY does not start the chosen app; it returns the
                            // chosen Intent, with its component set, to onActivityResult, which
                            // then decides how to launch it.
                            Intent pickIntent = new Intent();
                            pickIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
                            pickIntent.putExtra(Intent.EXTRA_TITLE, "Launch using");
                            pickIntent.putExtra(Intent.EXTRA_INTENT, i);
                            startActivityForResult(pickIntent, REQUEST_CODE_MY_PICK);
                        }
                    });

                    try {
                        // Every schedule entry whose status lacks "Cerrado" overwrites the label
                        // and turns it green, so the last such entry wins; e.g. statuses
                        // "Cerrado", "Abierto", "Cerrado" show "Abierto". If all contain
                        // "Cerrado", the label keeps its layout text.
                        for (int i = 0; i < establecimiento.getSucursal().getListHorarios().size(); i++){
                            if (!establecimiento.getSucursal().getListHorarios().get(i).getEstatusActual().contains("Cerrado")){
                                tVStatusHorario.setText(establecimiento.getSucursal().getListHorarios().get(i).getEstatusActual());
                                tVStatusHorario.setTextColor(getResources().getColor(R.color.colorVerde));
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    setearImagenSecundaria();

                    try {
                        tVNombreEstablecimiento.setText(establecimiento.getNombre());
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // A failed download shows ic_logo_pin; an exception while building the
                        // request is only printed.
                        Picasso.get().load(establecimiento.getLogoUrl()).error(R.drawable.ic_logo_pin).into(iVPerfil);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // The phone counts as present only if it is non-null, non-empty and neither
                    // "null" nor "no tiene" in any letter case; otherwise the call button is
                    // hidden.
                    if (establecimiento.getSucursal().getTelefono1() != null && !establecimiento.getSucursal().getTelefono1().equals("") && !establecimiento.getSucursal().getTelefono1().equalsIgnoreCase("null") && !establecimiento.getSucursal().getTelefono1().equalsIgnoreCase("no tiene")){
                        iVPhone1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                llamar(establecimiento.getSucursal().getTelefono1());
                            }
                        });
                    } else{
                        iVPhone1.setVisibility(View.GONE);
                    }

                    try {
                        tVCategoria.setText(establecimiento.getNombreGiro());
                    } catch (Exception e){
                        e.printStackTrace();
                    }



                    try {
                        // Builds "branch. street."; if this throws, the number step below still
                        // appends to whatever text the view already holds.
                        tVNombreSucursal.setText(establecimiento.getSucursal().getNombre() + ". " + establecimiento.getCalle() + ".");
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // An empty interior number adds only the exterior one; e.g. branch
                        // "Centro", street "Juárez", exterior "12", interior "" gives "Centro.
                        // Juárez. Num. Ext: 12". A null interior number throws and the numbers are
                        // left off.
                        if (establecimiento.getNumInterior().equals("")){
                            tVNombreSucursal.setText(tVNombreSucursal.getText().toString() + " Num. Ext: " + establecimiento.getNumExterior());
                        } else{
                            tVNombreSucursal.setText(tVNombreSucursal.getText().toString() + " Num. Ext: " + establecimiento.getNumExterior() + ", Num. Int: " + establecimiento.getNumInterior());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }


                    //Crear el adaptador de las promociones en este establecimiento
                    try {
                        // With no promotions no adapter is set, so the list stays empty.
                        if (establecimiento.getPromocionesEnEstablecimientoList() != null && establecimiento.getPromocionesEnEstablecimientoList().size() > 0){
                            adapter = new ItemPromocionesEstablecimientoAdapter(establecimiento, EstablecimientoActivity.this, latLngUsuario);
                                listView.setAdapter(adapter);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Each row shows the day name from getDiaSemanaString and either "24 hrs."
                        // for all-day entries or start and end joined by " - ", e.g. "09:00 -
                        // 18:00". A list shorter than seven throws at the first missing index, and
                        // that row and the ones after it keep their layout text.
                        List<Horario> list = establecimiento.getSucursal().getListHorarios();

                        tVDia1.setText(list.get(0).getDiaSemanaString(list.get(0).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(0).isTodoElDia()){
                            tVHorario1.setText("24 hrs.");
                        } else{
                            tVHorario1.setText(establecimiento.getSucursal().getListHorarios().get(0).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(0).getHoraFinStr());
                        }

                        tVDia2.setText(list.get(1).getDiaSemanaString(list.get(1).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(1).isTodoElDia()){
                            tVHorario2.setText("24 hrs.");
                        } else{
                            tVHorario2.setText(establecimiento.getSucursal().getListHorarios().get(1).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(1).getHoraFinStr());
                        }

                        tVDia3.setText(list.get(2).getDiaSemanaString(list.get(2).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(2).isTodoElDia()){
                            tVHorario3.setText("24 hrs.");
                        } else{
                            tVHorario3.setText(establecimiento.getSucursal().getListHorarios().get(2).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(2).getHoraFinStr());
                        }

                        tVDia4.setText(list.get(3).getDiaSemanaString(list.get(3).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(3).isTodoElDia()){
                            tVHorario4.setText("24 hrs.");
                        } else{
                            tVHorario4.setText(establecimiento.getSucursal().getListHorarios().get(3).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(3).getHoraFinStr());
                        }

                        tVDia5.setText(list.get(4).getDiaSemanaString(list.get(4).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(4).isTodoElDia()){
                            tVHorario5.setText("24 hrs.");
                        } else{
                            tVHorario5.setText(establecimiento.getSucursal().getListHorarios().get(4).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(4).getHoraFinStr());
                        }

                        tVDia6.setText(list.get(5).getDiaSemanaString(list.get(5).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(5).isTodoElDia()){
                            tVHorario6.setText("24 hrs.");
                        } else{
                            tVHorario6.setText(establecimiento.getSucursal().getListHorarios().get(5).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(5).getHoraFinStr());
                        }

                        tVDia7.setText(list.get(6).getDiaSemanaString(list.get(6).getDiaSemana()));
                        if (establecimiento.getSucursal().getListHorarios().get(6).isTodoElDia()){
                            tVHorario7.setText("24 hrs.");
                        } else{
                            tVHorario7.setText(establecimiento.getSucursal().getListHorarios().get(6).getHoraInicioStr() + " - " + establecimiento.getSucursal().getListHorarios().get(6).getHoraFinStr());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }



                    try {
                        // A null value throws here and the catch hides the button, the same
                        // outcome as an empty, "null" or "no tiene" value.
                        if (establecimiento.getFacebook().equals("") || establecimiento.getFacebook().equalsIgnoreCase("null") || establecimiento.getFacebook().equalsIgnoreCase("no tiene")){
                            iVFacebook.setVisibility(View.GONE);
                        } else{
                            iVFacebook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i;
                                    if (establecimiento.getFacebook().contains("http")){
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(establecimiento.getFacebook().replace(" ", "")));
                                    } else{
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + establecimiento.getFacebook().replace(" ", "")));
                                    }
                                    startActivity(i);
                                }
                            });
                        }
                    } catch (Exception e){
                        iVFacebook.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try {
                        if (establecimiento.getTwitter().equals("") || establecimiento.getTwitter().equalsIgnoreCase("null") || establecimiento.getTwitter().equalsIgnoreCase("no tiene")){
                            iVTwitter.setVisibility(View.GONE);
                        } else{
                            iVTwitter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i;
                                    if (establecimiento.getTwitter().contains("http")){
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(establecimiento.getTwitter().replace(" ", "")));
                                    } else{
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + establecimiento.getTwitter().replace(" ", "")));
                                    }
                                    startActivity(i);
                                }
                            });
                        }
                    } catch (Exception e){
                        iVTwitter.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try {
                        // Same absent-value and URL-prefix rules as the Facebook button above.
                        if (establecimiento.getInstagram().equals("") || establecimiento.getInstagram().equalsIgnoreCase("null") || establecimiento.getInstagram().equalsIgnoreCase("no tiene")){
                            iVInstagram.setVisibility(View.GONE);
                        } else{
                            iVInstagram.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i;
                                    if (establecimiento.getInstagram().contains("http")){
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(establecimiento.getInstagram().replace(" ", "")));
                                    } else{
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + establecimiento.getInstagram().replace(" ", "")));
                                    }
                                    startActivity(i);
                                }
                            });
                        }
                    } catch (Exception e){
                        iVInstagram.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try {
                        // Same absent-value and URL-prefix rules as the Facebook button above.
                        if (establecimiento.getYoutube().equals("") || establecimiento.getYoutube().equalsIgnoreCase("null") || establecimiento.getYoutube().equalsIgnoreCase("no tiene")){
                            iVYoutube.setVisibility(View.GONE);
                        } else{
                            iVYoutube.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i;
                                    if (establecimiento.getYoutube().contains("http")){
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(establecimiento.getYoutube().replace(" ", "")));
                                    } else{
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + establecimiento.getYoutube().replace(" ", "")));
                                    }
                                    startActivity(i);
                                }
                            });
                        }
                    } catch (Exception e){
                        iVYoutube.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try {
                        // Same absent-value and URL-prefix rules as the Facebook button above,
                        // applied to the web address.
                        if (establecimiento.getWeb().equals("") || establecimiento.getWeb().equalsIgnoreCase("null") || establecimiento.getWeb().equalsIgnoreCase("no tiene")){
                            iVWeb.setVisibility(View.GONE);
                        } else{
                            iVWeb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i;
                                    if (establecimiento.getWeb().contains("http")){
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(establecimiento.getWeb().replace(" ", "")));
                                    } else{
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + establecimiento.getWeb().replace(" ", "")));
                                    }
                                    startActivity(i);
                                }
                            });
                        }
                    } catch (Exception e){
                        iVWeb.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    linearLayout.setScrollY(0);
                }
                // Runs for both outcomes, so the overlay is removed even when the not-found dialog
                // is shown.
                linearLayout.setScrollY(0);
                ocultarLoading();
            }
        });
    }

    /**
     * Loads the cover image from getImgCorporativa into iVPortada with no fallback drawable;
     * exceptions are printed and the view keeps its current image.
     */
    public void setearImagenSecundaria(){
        try {
            Picasso.get().load(establecimiento.getImgCorporativa()).into(iVPortada);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void llamar(String telefono){
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + telefono));
        startActivity(intent);
    }

    /**
     * Este metodo es para guia de usuario para como llegar
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is the Intent chosen in the picker started from tVComoLlegar; if the picker is
        // cancelled data is null, the call below throws and the catch lets it pass with nothing
        // launched.
        switch (requestCode) {
            case (REQUEST_CODE_MY_PICK):
                try {
                    // When the chosen component belongs to com.google.android.apps.maps, a
                    // directions URL is opened instead of the plain geo Intent.
                    if (data.getComponent().getPackageName().equals("com.google.android.apps.maps")){ //Con este if ya se si abrio el maps
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("https")
                                .authority("www.google.com")
                                .appendPath("maps")
                                .appendPath("dir")
                                .appendPath("")
                                .appendQueryParameter("api", "1")
                                .appendQueryParameter("destination",establecimiento.getLatitud() + "," + establecimiento.getLongitud());
                        String url = builder.build().toString();
                        Intent navigation = new Intent(Intent.ACTION_VIEW);
                        navigation.setData(Uri.parse(url));
                        startActivity(navigation);
                    } else{ //caso contrario se abre la aplicacion elegida
                        // Starts the picked app with the geo Intent built in the tVComoLlegar
                        // listener.
                        startActivity(data);
                    }

                } catch (Exception e){
                    e.getStackTrace();
                }
                break;
        }
    }

    /**
     * Calls the favourite web service with the favourite id, establishment id and the requested
     * state; the last argument is passed as true. Only a 200 response changes anything, and the
     * new state comes from the response body rather than from activar.
     */
    public void accionFavorito(int idFavorito, int idEstablecimiento, boolean activar){
        apiMetodos.wsFavoritoAct(idFavorito, idEstablecimiento, activar, true, new ApiMetodos.GetDataFavoritoPostCallback() {
            @Override
            public void getResponse(Response<FavoritoPOST> response) {
                if (response.code() == 200){
                    // The first promotion's flag and the star icon are both set from the server's
                    // isActivo, so the next tap on the star requests the opposite of this value.
                    if (response.body().isActivo()){
                        establecimiento.getPromocionesEnEstablecimientoList().get(0).setFavActivo(true);
                        iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_selected));
                    } else{
                        establecimiento.getPromocionesEnEstablecimientoList().get(0).setFavActivo(false);
                        iVFavorito.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_unselected));
                    }
                }
            }
        });
    }

}
