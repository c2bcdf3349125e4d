/*
 * Shows the generated coupon code for one promotion at one branch, and records how much money the
 * user says they saved with it. onCreate fetches the promotion using the ids in the intent. Only
 * after a 200 reply does it attach the remaining listeners, start the profile and coupon requests,
 * and choose between the card view and the coupon view. The coupon reply fills codigoPromocion,
 * which every later step reads: the code images, the range checks on the saved amount and the
 * apply request. A successful apply opens a summary dialog built from promocion, codigoPromocion
 * and the apply response, and a loading view replaces the finish button until a profile or coupon
 * callback hides it.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.customViews.TarjetaMembresia;
import com.telmelio.heroesdelaeducacion.dialogs.DosOpciones002Dialog;
import com.telmelio.heroesdelaeducacion.dialogs.PromocionAplicadaDialog;
import com.telmelio.heroesdelaeducacion.dialogs.QRDialog;
import com.telmelio.heroesdelaeducacion.dialogs.RestriccionesPromocionDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.EstablecimientoActivity;
import com.telmelio.heroesdelaeducacion.models.AplicarPromocionResponse;
import com.telmelio.heroesdelaeducacion.models.CodigoPromocion;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.telmelio.heroesdelaeducacion.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import retrofit2.Response;

public class GenerarCodigoActivity extends AppCompatActivity {

    private ImageView btnVolver;
    private ApiMetodos apiMetodos;
    private Button btnFinalizar;
    /**
     * Null until wsGenerarCupon gets a 200 reply. The listeners that read it are attached only
     * after that assignment, except the problem link, which checks for null itself.
     */
    private CodigoPromocion codigoPromocion;
    /**
     * Assigned from the first response in onCreate. wsGenerarCupon, saberSiEsCupon and
     * mostrarCupon are all called only after that assignment, so they can read it freely.
     */
    private Promociones promocion;
    /**
     * iVCodigoMostrado shows a single code image inline when exactly one of barcode or QR is
     * enabled. When both are enabled, the two iVGenerar icons are used instead.
     */
    private ImageView iVSucursal,iVCodigoMostrado;
    private TextView tVNombreEstablecimiento,tVProblemaConLaPromocion;
    private TextView tVNombreSucursal;
    private TextView tVInfoPromocion;
    private TextView tVCodigoGenerado;
    private ImageView iVGenerarBarcode;
    private ScrollView scrollView;
    private ImageView iVGenerarQr;
    private EditText eTDineroAhorrado;
    private TextView tVSignoPesos;
    private AplicarPromocionResponse aplicarPromocionResponse;
    private RelativeLayout relLayRoot;
    /**
     * Parsed from the amount field on each finish tap. The confirm listeners in the warning
     * dialogs read this field at the moment they are tapped, so they send the value from the
     * latest parse.
     */
    private float dineroAhorradoFinal;
    private int intentosDeAhorro;
    private View viewLoading;
    private TextView tVVerCupon;
    private LinearLayout linLayCupon;
    private LinearLayout linLayRestricciones;
    /**
     * Each flag being true means its out-of-range warning has not been shown yet. Both are set
     * true once when the coupon loads and are only ever turned false afterwards.
     */
    private boolean primerIntentoMinimo,primerIntentoMaximo;
    /**
     * At first this holds only the stored access token. wsGetPerfil replaces the whole object with
     * the profile body on a 200 reply.
     */
    private Usuario usuario = new Usuario();
    private LinearLayout linLayTarjetaMembresia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generar_codigo);
        // The token comes from the same "usuario" preferences file that wsGetPerfil later writes
        // to. An absent key yields an empty string.
        SharedPreferences pref = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        String accessToken = pref.getString("accessToken","");
        usuario.setAccessToken(accessToken);
        apiMetodos = new ApiMetodos(GenerarCodigoActivity.this);
        scrollView = findViewById(R.id.scrollView);
        tVSignoPesos = findViewById(R.id.tVSignoPesos);
        relLayRoot = findViewById(R.id.relLayRoot);
        linLayTarjetaMembresia = findViewById(R.id.linLayTarjetaMembresia);
        viewLoading = findViewById(R.id.viewLoading);
        linLayRestricciones = findViewById(R.id.linLayRestricciones);
        tVVerCupon = findViewById(R.id.tv_ver_cupon);
        linLayCupon = findViewById(R.id.linlay_cupon);
        btnVolver = findViewById(R.id.iVVolverGenerarCodigoAct);
        btnFinalizar = findViewById(R.id.btnFinalizarGenerarCodigoAct);
        iVCodigoMostrado = findViewById(R.id.iVCodigoMostrado);
        iVSucursal = findViewById(R.id.iVSucursarlGenerarCodigoAct);
        tVNombreEstablecimiento = findViewById(R.id.tVNombreEstablecimientoGenerarCodigoAct);
        tVNombreSucursal = findViewById(R.id.tVNombreSucursalGenerarCodigoAct);
        tVInfoPromocion = findViewById(R.id.tVInfoPromocionGenerarCodigoAct);
        iVGenerarBarcode = findViewById(R.id.iVGenerarBarCode);
        tVCodigoGenerado = findViewById(R.id.tVCodigoDeCuponGenerarCodigoAct);
        iVGenerarQr = findViewById(R.id.iVGenerarQr);
        eTDineroAhorrado = findViewById(R.id.eTDineroAhorradoGenerarCodigoAct);
        tVProblemaConLaPromocion = findViewById(R.id.tVProblemaConLaPromocion);
        // The peso sign stays hidden until the amount field has text; the text watcher attached
        // below toggles it.
        tVSignoPesos.setVisibility(View.INVISIBLE);
        intentosDeAhorro = 1;
        // Hides the finish button until either the profile callback or the coupon callback calls
        // mostrarLoading(false).
        mostrarLoading(true);
        relLayRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                relLayRoot.getWindowVisibleDisplayFrame(r);
                int screenHeight = relLayRoot.getRootView().getHeight();
                // Estimates the soft keyboard height as the root view's height minus the bottom of
                // the visible window frame. For example, a 2000-pixel screen whose visible frame
                // ends at 1400 gives 600, which is above the 300 threshold, so the view scrolls to
                // the bottom.
                double keypadHeight = screenHeight - r.bottom;
                // Con el teclado abierto (más del 15% de la pantalla) se desplaza hasta el final
                if (keypadHeight > screenHeight * 0.15) {
                    // Posting the scroll defers fullScroll until the current layout callback has
                    // returned, instead of scrolling from inside it.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        // The back arrow is the on-screen way out, because onBackPressed is overridden to do
        // nothing.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras are read with getInt, which gives 0 when a key is absent. Everything that
        // follows uses promocion, so the other listeners and the coupon request start only after
        // a 200 response.
        apiMetodos.wsGetPromocion(getIntent().getExtras().getInt("idPromocion"), getIntent().getExtras().getInt("idPromocionesSucursal"), new ApiMetodos.GetDataPromocionesCallback() {
            @Override
            public void getResponse(Response<Promociones> result) {
                // A non-200 reply attaches no listeners and starts no further requests, so the
                // loading view stays in place of the finish button.
                if(result.code() == 200){
                    promocion = result.body();

                    tVProblemaConLaPromocion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // codigoPromocion is assigned only in wsGenerarCupon's success branch;
                            // until then the tap does nothing.
                            if (codigoPromocion == null) return;
                            Intent i = new Intent(GenerarCodigoActivity.this, ProblemaConLaPromocionActivity.class);
                            i.putExtra("idPromocion",promocion.getIdPromocion());
                            // The branch id comes from the launching intent rather than from
                            // promocion, matching what the coupon request used.
                            i.putExtra("idPromocionesSucursal",getIntent().getExtras().getInt("idPromocionesSucursal"));
                            i.putExtra("CodigoPromocion",codigoPromocion.getCodigoPromocion());
                            startActivity(i);
                        }
                    });

                    eTDineroAhorrado.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Only the peso sign's visibility depends on the text here; the typed
                            // value is read later, when finish is tapped.
                            if(charSequence.toString().equals("")){
                                tVSignoPesos.setVisibility(View.INVISIBLE);
                            } else{
                                tVSignoPesos.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // Both requests start here and finish in whatever order the server answers.
                    // Each one hides the loading view on success, so whichever succeeds first
                    // reveals the finish button.
                    wsGetPerfil();
                    wsGenerarCupon();
                    // Uses the already loaded promocion to decide whether the coupon item or the
                    // membership card is shown first.
                    saberSiEsCupon(promocion.isCupon());
                }
            }
        });
    }

    /**
     * Builds a membership card view from the profile fields and appends it to the card container.
     * A second call would add a second card instead of replacing the first.
     */
    public void setupTarjeta(String fotoPerfilUsuario, String imgAnverso,
                             String imgReverso, String nombre, String numeroTarjeta,
                             String tipoMembresia, String vigencia) {
        TarjetaMembresia tarjeta = new TarjetaMembresia(this, nombre, fotoPerfilUsuario,
                numeroTarjeta, "", vigencia, imgAnverso,
                imgReverso, false, 0);
        linLayTarjetaMembresia.addView(tarjeta.getView());
    }

    /**
     * Swaps the finish button and the loading view so exactly one of them is visible, which keeps
     * the button out of reach while it is hidden.
     */
    public void mostrarLoading(boolean visible){
        if(visible){
            btnFinalizar.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);
        } else{
            viewLoading.setVisibility(View.GONE);
            btnFinalizar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the coupon code for the loaded promotion, its establishment and the branch id from
     * the intent, so promocion must already be set. A non-200 reply shows the server's "Error"
     * text and closes the screen on Aceptar. A 200 reply either reports an already applied coupon
     * and closes, or fills the coupon views and arms the finish button.
     */
    public void wsGenerarCupon(){
        apiMetodos.wsGeneraCupon(promocion.getIdPromocion(), promocion.getEstablecimiento_id(), getIntent().getExtras().getInt("idPromocionesSucursal"), new ApiMetodos.GetDataCodigoPromocionCallback() {
            @Override
            public void getResponse(Response<CodigoPromocion> result) {
                if(result.code() != 200){
                    try {
                        // If reading the body, parsing the JSON or finding the "Error" key throws,
                        // the catch below only prints the trace. In that case no dialog appears
                        // and the loading view stays.
                        JSONObject errorBody = new JSONObject(result.errorBody().string());
                        String error = errorBody.getString("Error");
                        Drawable ic_advertencia = getResources().getDrawable(R.drawable.ic_advertencia);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        };
                        UnaOpcion001Dialog dialog = new UnaOpcion001Dialog(GenerarCodigoActivity.this, "Advertencia", error, ic_advertencia, "Aceptar", listener);
                        dialog.show(getSupportFragmentManager(), "advertencia");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else{
                    codigoPromocion = result.body();
                    // A coupon the server marks as already applied is not shown at all; the screen
                    // closes once the user accepts the warning.
                    if(codigoPromocion.isAplicado()){
                        Drawable ic_advertencia = getResources().getDrawable(R.drawable.ic_advertencia);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        };
                        UnaOpcion001Dialog dialog = new UnaOpcion001Dialog(GenerarCodigoActivity.this, "Advertencia", "El cupón ya ha sido aplicado anteriormente", ic_advertencia, "Aceptar", listener);
                        dialog.show(getSupportFragmentManager(), "advertencia");
                    } else {
                        try{
                            // If the image fails to load, Picasso shows the logo pin instead. The
                            // catch covers exceptions thrown by the load call itself.
                            Picasso.get().load(promocion.getImgPerfilEstablecimiento()).error(R.drawable.ic_logo_pin).into(iVSucursal);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // Must run after codigoPromocion is assigned above, because its image
                        // choice and listeners read it.
                        mostrarCodigos();
                        tVInfoPromocion.setText(promocion.getCantidad() + " " + codigoPromocion.getPromocion());
                        // The info text and the restrictions row both open the same dialog, with
                        // the same title text built from amount and promotion.
                        tVInfoPromocion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mostrarRestriccionesDialog(GenerarCodigoActivity.this, promocion.getCantidad() + " " + codigoPromocion.getPromocion(), promocion.getRestricciones());
                            }
                        });
                        linLayRestricciones.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mostrarRestriccionesDialog(GenerarCodigoActivity.this, promocion.getCantidad() + " " + codigoPromocion.getPromocion(), promocion.getRestricciones());
                            }
                        });
                        tVNombreEstablecimiento.setText(codigoPromocion.getEstablecimiento());
                        tVNombreSucursal.setText(codigoPromocion.getSucursal());
                        // The visible text has a prefix, but a long press copies only the bare
                        // code from codigoPromocion.
                        tVCodigoGenerado.setText("Código de cupón: " + codigoPromocion.getCodigoPromocion());
                        // The hint shows the average amount as returned by Utils.round with 2 as
                        // its second argument, prefixed with a dollar sign.
                        eTDineroAhorrado.setHint("$" + Utils.round(codigoPromocion.getMontoPromedio(),2));

                        // These are set only here, once per coupon load, so the warnings never
                        // reset for the rest of the screen's life.
                        primerIntentoMinimo = true;
                        primerIntentoMaximo = true;

                        btnFinalizar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty field gets a friendly prompt and no request, so an
                                // amount is required before applying.
                                if(eTDineroAhorrado.getText().toString().equals("")){
                                    Drawable ic_emoji_preocupado = getResources().getDrawable(R.drawable.ic_emoji_preocupado);
                                    UnaOpcion001Dialog dialog = new UnaOpcion001Dialog(GenerarCodigoActivity.this,null, "Compártenos cuánto te ahorraste y sigue disfrutando", ic_emoji_preocupado,"Aceptar",null);
                                    dialog.show(getSupportFragmentManager(),"advertencia");
                                } else{
                                    // "$" and "," are removed first. For example, "$1,250.50"
                                    // becomes 1250.5, and a lone "." counts as 0.
                                    try {
                                        dineroAhorradoFinal = Float.parseFloat(eTDineroAhorrado.getText().toString().replace("$","").replace(",",""));
                                    } catch (NumberFormatException e) {
                                        dineroAhorradoFinal = 0;
                                    }
                                    // Fuera de rango, solo se avisa la primera vez; después se aplica directamente
                                    if(primerIntentoMinimo || primerIntentoMaximo){
                                        // Example with a minimum of 50 and a limit of 500:
                                        // entering 30 shows the below-minimum dialog and clears
                                        // primerIntentoMinimo. A second finish tap with 30 skips
                                        // the warning and applies. Entering 600 later still gets
                                        // one above-limit warning, because primerIntentoMaximo is
                                        // tracked separately.
                                        if(dineroAhorradoFinal < codigoPromocion.getMontoMinimo()){
                                            if(primerIntentoMinimo){
                                                Drawable ic_emoji_asombro = getResources().getDrawable(R.drawable.ic_emoji_asombro);
                                                View.OnClickListener listener = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        wsAplicarPromocion(dineroAhorradoFinal);
                                                    }
                                                };
                                                // Only the Aceptar action gets a listener, and that
                                                // listener sends dineroAhorradoFinal as it stands
                                                // when tapped. Editar is given null.
                                                DosOpciones002Dialog dialog = new DosOpciones002Dialog(GenerarCodigoActivity.this, null, "El monto ingresado es menor al mínimo establecido. ¿Deseas continuar?", ic_emoji_asombro, "Aceptar", "Editar", listener, null);
                                                dialog.show(getSupportFragmentManager(), "advertencia");
                                                primerIntentoMinimo = false;
                                            } else{
                                                wsAplicarPromocion(dineroAhorradoFinal);
                                            }
                                        } else if(dineroAhorradoFinal > codigoPromocion.getLimiteDeAhorro()) {
                                            if(primerIntentoMaximo){
                                                Drawable ic_emoji_asombro = getResources().getDrawable(R.drawable.ic_emoji_asombro);
                                                View.OnClickListener listener = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        wsAplicarPromocion(dineroAhorradoFinal);
                                                    }
                                                };
                                                DosOpciones002Dialog dialog = new DosOpciones002Dialog(GenerarCodigoActivity.this, null, "El monto ingresado excede el máximo establecido. ¿Deseas continuar?", ic_emoji_asombro, "Aceptar", "Editar", listener, null);
                                                dialog.show(getSupportFragmentManager(), "advertencia");
                                                primerIntentoMaximo = false;
                                            } else{
                                                wsAplicarPromocion(dineroAhorradoFinal);
                                            }
                                        } else{
                                            // An amount in range, or exactly equal to either
                                            // bound, applies at once, because both comparisons are
                                            // strict.
                                            wsAplicarPromocion(dineroAhorradoFinal);
                                        }
                                    } else {
                                        wsAplicarPromocion(dineroAhorradoFinal);
                                    }
                                }
                            }
                        });

                        // On the coupon path this is the point where the finish button appears,
                        // after its listener has been set.
                        mostrarLoading(false);
                    }
                }
            }
        });
    }

    public void aplicarPromo(){
        if(dineroAhorradoFinal < 1){
            if(intentosDeAhorro < 2){
                intentosDeAhorro += 1;
                UnaOpcion001Dialog dialog = new UnaOpcion001Dialog(GenerarCodigoActivity.this,"Advertencia", "El monto ingresado es demasiado pequeño", getResources().getDrawable(R.drawable.ic_advertencia),"Aceptar",null);
                dialog.show(getSupportFragmentManager(),"advertencia");
                mostrarLoading(false);
            } else {
                wsAplicarPromocion(codigoPromocion.getMontoPromedio());
            }
        } else if(dineroAhorradoFinal < codigoPromocion.getMontoMinimo()){
            wsAplicarPromocion(codigoPromocion.getMontoPromedio());
        }
        else{
            wsAplicarPromocion(dineroAhorradoFinal);
        }
    }

    /**
     * Sends the amount as text built by string concatenation, so 1250.5 becomes "1250.5" and 0
     * becomes "0.0". Every id comes from codigoPromocion, so this may run only after a successful
     * coupon reply.
     */
    public void wsAplicarPromocion(float montoAhorrado){
        apiMetodos.wsAplicarPromocion(codigoPromocion.getIdPromocion(), montoAhorrado + "", codigoPromocion.getIdEstablecimiento(), codigoPromocion.getIdPromocionesSucursal(), codigoPromocion.getCodigoPromocion(), new ApiMetodos.GetDataAplicarPromocionCallback() {
            @Override
            public void getResponse(Response<AplicarPromocionResponse> result) {
                if(result.code() != 200){
                    try{
                        // As in wsGenerarCupon, a body that is not JSON or lacks "Error" is
                        // swallowed here. The screen stays open so the user can try again.
                        JSONObject errorBody = new JSONObject(result.errorBody().string());
                        String error = errorBody.getString("Error");
                        UnaOpcion001Dialog dialog = new UnaOpcion001Dialog(GenerarCodigoActivity.this, "Advertencia", error, getResources().getDrawable(R.drawable.ic_emoji_preocupado), "Aceptar",null);
                        dialog.show(getSupportFragmentManager(),"advertencia");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else{
                    aplicarPromocionResponse = result.body();
                    // Everything the summary dialog receives is packed into this bundle, keyed by
                    // these strings and passed as the dialog's constructor argument.
                    Bundle args = new Bundle();
                    args.putInt("idPromocion",promocion.getIdPromocion());
                    args.putString("imgEstablecimiento",promocion.getImgPerfilEstablecimiento());
                    args.putString("nombreSucursal",codigoPromocion.getSucursal());
                    args.putString("nombreEstablecimiento",codigoPromocion.getEstablecimiento());
                    args.putInt("idPromocionAplicada",aplicarPromocionResponse.getIdPromocionAplicada());
                    args.putInt("Puntos",aplicarPromocionResponse.getPuntos());
                    args.putString("Nivel",aplicarPromocionResponse.getNivel());
                    args.putInt("puntosLimiteNivel",aplicarPromocionResponse.getLimiteNivel());
                    args.putBoolean("compartir",codigoPromocion.isCompartir());
                    args.putString("cantidadSucursal",promocion.getCantidad());
                    args.putString("promocionSucursal",promocion.getPromocion());
                    args.putFloat("montoAhorrado",montoAhorrado);
                    args.putBoolean("isFavoritoSucursal",promocion.isFavorito());
                    args.putString("direccionSucursal",promocion.getDireccion());
                    args.putInt("idPromocionesSucursales",getIntent().getExtras().getInt("idPromocionesSucursal"));
                    args.putString("imgSecundariaSucursal",promocion.getImgSecundaria());
                    // Joins the user's score and the level limit with a slash, so 120 and 500 give
                    // "120/500".
                    args.putString("PuntosTotales",aplicarPromocionResponse.getPuntajeUsuario() + "/" + aplicarPromocionResponse.getLimiteNivel());
                    PromocionAplicadaDialog dialog = new PromocionAplicadaDialog(GenerarCodigoActivity.this, args);
                    dialog.show(getSupportFragmentManager(),"promocion");
                    ocultarTeclado();
                }
                // Runs on both outcomes, so the finish button comes back after an error and the
                // user can retry.
                mostrarLoading(false);
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view, calling
     * getWindowToken on null throws, and the catch only prints it, leaving the keyboard as it is.
     */
    public void ocultarTeclado(){
        try{
            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile, builds the membership card from it, and stores the user type and
     * membership fields in the same "usuario" preferences file the token was read from.
     */
    public void wsGetPerfil(){
        apiMetodos.wsGetPerfil(new ApiMetodos.GetDataUsuarioCallback() {
            @Override
            public void getResponse(Response<Usuario> result) {
                if(result.code() == 200){
                    usuario = result.body();
                    // The card is appended on each successful profile reply, and this request is
                    // started once per onCreate.
                    setupTarjeta(usuario.getFoto(),usuario.getAnverso(),usuario.getReverso(),usuario.getNombreCompleto(),usuario.getNumTarjeta(),usuario.getTipoMembresia(),usuario.getVencimiento());
                    try {
                        SharedPreferences pref = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("tipoUsuario",usuario.getTipoUsuario());
                        editor.putString("tipoMembresia", usuario.getTipoMembresia());
                        editor.putString("codigoTipoMembresia", usuario.getCodigoTipoMembresia());
                        editor.apply();
                        editor.commit();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Also hides the loading view, so a successful profile reply can show the
                    // finish button before the coupon reply arrives.
                    mostrarLoading(false);
                }
            }
        });
    }

    /**
     * Left empty, so the system back action does nothing; the back arrow and the dialog actions
     * that call finish close the screen instead.
     */
    @Override
    public void onBackPressed() {

    }

    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        try {
            InputStream is = (InputStream) this.fetch(url);
            Drawable d = Drawable.createFromStream(is, saveFilename);
            return d;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }

    /**
     * Chooses how the code is shown from the two flags. When both are true, two icons appear, each
     * opening QRDialog with its own image data. When exactly one is true, that image is shown
     * inline. When neither is true, the layout's default visibility is left as is.
     */
    public void mostrarCodigos(){
        tVCodigoGenerado.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copiarCodigo(codigoPromocion.getCodigoPromocion());
                // Returning false leaves the long press unconsumed, so the platform may still
                // treat the release as a click on this view.
                return false;
            }
        });
        if(codigoPromocion.isMostrarBarCode() && codigoPromocion.isMostrarQR()){
            iVGenerarQr.setVisibility(View.VISIBLE);
            iVGenerarBarcode.setVisibility(View.VISIBLE);
            iVCodigoMostrado.setVisibility(View.GONE);
            iVGenerarBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the barcode image data, the instruction text and the
                    // plain code; the QR icon below does the same with the QR data.
                    QRDialog qrDialog = new QRDialog(GenerarCodigoActivity.this,codigoPromocion.getBarCode(),"Escanea el código para canjear la promoción. Puedes dejar presionado para copiar el texto del código.", codigoPromocion.getCodigoPromocion());
                    qrDialog.show(getSupportFragmentManager(),"qrDialog");
                }
            });
            iVGenerarQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QRDialog qrDialog = new QRDialog(GenerarCodigoActivity.this,codigoPromocion.getQr(),"Escanea el código para canjear la promoción. Puedes dejar presionado para copiar el texto del código.", codigoPromocion.getCodigoPromocion());
                    qrDialog.show(getSupportFragmentManager(),"qrDialog");
                }
            });
            iVGenerarBarcode.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copiarCodigo(codigoPromocion.getCodigoPromocion());
                    return false;
                }
            });
            iVGenerarQr.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copiarCodigo(codigoPromocion.getCodigoPromocion());
                    return false;
                }
            });
        } else if(codigoPromocion.isMostrarBarCode() || codigoPromocion.isMostrarQR()){
            // Exactly one flag is true in this branch, so only one of the two inner calls runs.
            iVGenerarQr.setVisibility(View.GONE);
            iVGenerarBarcode.setVisibility(View.GONE);
            iVCodigoMostrado.setVisibility(View.VISIBLE);
            if(codigoPromocion.isMostrarBarCode()){
                setearCodigoMostrado(codigoPromocion.getBarCode());
            } else if(codigoPromocion.isMostrarQR()){
                setearCodigoMostrado(codigoPromocion.getQr());
            }
        }
    }

    /**
     * Decodes the Base64 image text into a bitmap for the inline view, while the click dialog is
     * given the original Base64 string. If the bytes are not a decodable image, decodeByteArray
     * returns null and the view shows no bitmap.
     */
    public void setearCodigoMostrado(String code){
        byte[] decodedString = Base64.decode(code, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        iVCodigoMostrado.setImageBitmap(decodedByte);
        iVCodigoMostrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRDialog qrDialog = new QRDialog(GenerarCodigoActivity.this, code, "Escanea el código para canjear la promoción. Puedes dejar presionado para copiar el texto del código.", codigoPromocion.getCodigoPromocion());
                qrDialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        iVCodigoMostrado.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copiarCodigo(codigoPromocion.getCodigoPromocion());
                return false;
            }
        });
    }

    /**
     * For a coupon, installs a toggle that switches between the coupon item and the membership
     * card based on the label text, then shows the coupon first. Otherwise it hides the toggle, so
     * only the card is shown.
     */
    public void saberSiEsCupon(boolean esCupon){
        if(esCupon){
            tVVerCupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label doubles as the state: "Ver tarjeta" means the coupon is currently
                    // on screen, so this tap removes it and shows the card.
                    if (tVVerCupon.getText().toString().equalsIgnoreCase("Ver tarjeta")) {
                        tVVerCupon.setText("Ver cupón");
                        // Removing the item is required because mostrarCupon inflates and adds a
                        // new one on each call; without this, repeated toggles would stack copies.
                        linLayCupon.removeAllViews();
                        linLayTarjetaMembresia.setVisibility(View.VISIBLE);
                    } else {
                        mostrarCupon();
                    }
                }
            });
            mostrarCupon();
        } else {
            tVVerCupon.setVisibility(View.GONE);
        }
    }

    String current[] = {""};

    /**
     * Here the promocion parameter is the display text for the dialog title, and it shadows the
     * field of the same name.
     */
    public void mostrarRestriccionesDialog(Activity activity, String promocion, String restricciones){
        RestriccionesPromocionDialog dialog = new RestriccionesPromocionDialog(activity, promocion, restricciones);
        dialog.show(getSupportFragmentManager(),"restriccionDialog");
    }

    /**
     * Inflates the promotion search-item layout as the coupon view and fills it from promocion,
     * hiding the distance and favorite icons. It then hides the membership card and adds the item
     * to the coupon container.
     */
    public void mostrarCupon(){
        tVVerCupon.setText("Ver tarjeta");
        final View listItem = LayoutInflater.from(this).inflate(R.layout.item_busqueda_promociones, null);

        final ImageView iVFavorito = listItem.findViewById(R.id.iVFavoritoBusquedaPromocionesItem);
        final TextView tVNombreSucursal = listItem.findViewById(R.id.tVNombreSucursalItemBusEs2);
        final ImageView iVPrincipal = listItem.findViewById(R.id.iVPrincipalSucursalItemBusEs2);
        final ImageView iVSecundaria = listItem.findViewById(R.id.iVImgSecundariaItemBusEs2);
        final TextView tVOfertaSucursal = listItem.findViewById(R.id.tVOfertaSucursalItemBusEs2);
        final TextView tVDescripcionSucursal = listItem.findViewById(R.id.tVDescripcionSucursalItemBusEs);
        final TextView tVDias = listItem.findViewById(R.id.tVDiasItemBusEs2);
        final TextView tVDistancia = listItem.findViewById(R.id.tVDistanciaSucursalItemBusEs2);
        final ImageView iVIconoDias = listItem.findViewById(R.id.iVIcDiasBusPromoItem);
        final ImageView iVWhite = listItem.findViewById(R.id.iVBackgroundWhiteItemBusPromo);
        final ImageView iVDistancia = listItem.findViewById(R.id.iVDistancia);
        final LinearLayout linlayFiltro = listItem.findViewById(R.id.linLayFiltroSobreImagen);

        iVDistancia.setVisibility(View.INVISIBLE);
        tVDistancia.setVisibility(View.INVISIBLE);
        iVFavorito.setVisibility(View.INVISIBLE);

        // When text is off, the name, offer, description, overlay filter and white background are
        // hidden, leaving the secondary image and the days row.
        if(promocion.isMostrarTexto()) {
            // Color.parseColor throws on a color string it cannot parse. The separate try blocks
            // keep one bad color from skipping the other fields.
            try {
                tVNombreSucursal.setText(promocion.getEstablecimiento());
                tVNombreSucursal.setTextColor(Color.parseColor(promocion.getColorNombreEstablecimiento()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Picasso.get().load(promocion.getImgPerfilEstablecimiento()).into(iVPrincipal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tVOfertaSucursal.setText(promocion.getCantidad());
                tVOfertaSucursal.setTextColor(Color.parseColor(promocion.getColorCantidadPromocion()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tVDescripcionSucursal.setText(promocion.getPromocion());
            try {
                tVDescripcionSucursal.setTextColor(Color.parseColor(promocion.getColorPromocionDescripcion()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The name and the main image both open the establishment screen. The stored latitude
            // and longitude strings default to "0", which gives 0.0 when no location was saved.
            tVNombreSucursal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences pref = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                    Intent i = new Intent(GenerarCodigoActivity.this, EstablecimientoActivity.class);
                    i.putExtra("idEstablecimiento", promocion.getIdEstablecimiento());
                    i.putExtra("latitudUsuario", Double.parseDouble(pref.getString("latitud", "0")));
                    i.putExtra("longitudUsuario", Double.parseDouble(pref.getString("longitud", "0")));
                    startActivity(i);
                }
            });

            iVPrincipal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences pref = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                    Intent i = new Intent(GenerarCodigoActivity.this, EstablecimientoActivity.class);
                    i.putExtra("idEstablecimiento", promocion.getIdEstablecimiento());
                    i.putExtra("latitudUsuario", Double.parseDouble(pref.getString("latitud", "0")));
                    i.putExtra("longitudUsuario", Double.parseDouble(pref.getString("longitud", "0")));
                    startActivity(i);
                }
            });
        } else {
            tVNombreSucursal.setVisibility(View.INVISIBLE);
            iVPrincipal.setVisibility(View.INVISIBLE);
            tVOfertaSucursal.setVisibility(View.INVISIBLE);
            tVDescripcionSucursal.setVisibility(View.INVISIBLE);
            linlayFiltro.setVisibility(View.GONE);
            iVWhite.setVisibility(View.INVISIBLE);
        }

        // A permanent promotion hides the days-left row. Otherwise the remaining count is shown
        // followed by " días", so 5 gives "5 días".
        if (promocion.isPermanente()) {
            iVIconoDias.setVisibility(View.INVISIBLE);
            tVDias.setVisibility(View.INVISIBLE);
        } else {
            tVDias.setText(promocion.getDiasRestantes() + " días");
        }

        try{
            Picasso.get().load(promocion.getImgSecundaria()).into(iVSecundaria);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The card is hidden before the item is added, so only one of card or coupon is visible at
        // a time.
        linLayTarjetaMembresia.setVisibility(View.GONE);
        linLayCupon.addView(listItem);
    }

    /**
     * Puts the plain code on the clipboard under the label "text" and confirms it with a long
     * toast.
     */
    public void copiarCodigo(String codigoCupon) {
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text", codigoCupon);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(this, "Código copiado", Toast.LENGTH_LONG).show();
    }
}
