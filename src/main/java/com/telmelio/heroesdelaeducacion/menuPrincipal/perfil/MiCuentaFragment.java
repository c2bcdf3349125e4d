/*
 * Shows the account screen: the membership card, level and points, savings and coupons used, plus
 * links to settings, contact, history, the guarantee and the terms. onCreateView binds the views
 * and shows the loading overlay. It then picks the guest or member layout from the
 * "usuarioInvitado" preference and calls wsGetPerfil, whose 200 response fills the card and
 * counters, writes a few profile fields back to the "usuario" preferences and hides the overlay.
 * The photo sheet offers camera or chooser, and onActivityResult hands the returned bitmap to the
 * card that setupTarjeta built. The sheet and its two views are static, so every instance shares
 * whichever ones the latest onCreateView bound.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mapbox.mapboxsdk.Mapbox;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.customViews.ProgressBarAnimation;
import com.telmelio.heroesdelaeducacion.customViews.TarjetaMembresia;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.AjustesActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.historial.HistorialActivity;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import retrofit2.Response;

public class MiCuentaFragment extends Fragment {
    private TextView tVTomarFoto, tVElegirFoto, tVGarantiaSatisfaccion, tVCuponesUsados, tVAhorro, tVTerminosYCondiciones, tVMsjCompletaObjetivos, tVNivel, tVPuntosActuales, tVPuntosLimite, tVMsjContactanos, tVNombreUsuario, tVMsjComparte, tVMsjMontoAhorrado, tVMsjCuponesUsados, tVMsjAjustes, tVVerMas, tVTituloMembresiaExpirada;
    private FrameLayout frameLayout;
    private ImageView iVNivel, iVTarjetaExpirada;
    private CardView cVAdquirirMembresia;
    private LinearLayout linLayAjustes, linLayHistorial, linLayContactanos, linLayComparteYGana, linLayGamificacion, linLayTarjetaMembresia;
    private Context mContext;
    /**
     * Static, so a second instance's onCreateView replaces the behavior and callbacks that earlier
     * instances and abrirOpcionesFotoPerfil rely on.
     */
    private static BottomSheetBehavior bottomSheetBehavior;
    private static View viewBackgroundTransparent, viewOpcionesTomarFoto;
    /**
     * Request codes that onActivityResult switches on; a result with any other code is ignored.
     */
    private final static int PICK_IMAGE = 100;
    private static final int CODIGO_TOMAR_FOTO = 666;
    private ApiMetodos apiMetodos;
    /**
     * Starts empty and is replaced wholesale by the profile response body, so tokens set on it
     * earlier survive only if the body carries them.
     */
    private Usuario usuario = new Usuario();
    private View viewLoading;
    private ProgressBar pBPuntos;
    private TarjetaMembresia tarjetaMembresia;

    public MiCuentaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mi_cuenta, container, false);

        // Runs before any view is bound; it only reads the stored access token into usuario,
        // through getActivity().
        obtenerDatosUsuario();

        viewLoading = view.findViewById(R.id.viewLoading);
        // Stays visible until the profile response arrives.
        mostrarLoading(true);

        // The cast requires the host context stored in onAttach to be an Activity.
        apiMetodos = new ApiMetodos((Activity) mContext);

        tVTomarFoto = view.findViewById(R.id.tVTomarFotoItemOpcionesTomarFoto);
        tVElegirFoto = view.findViewById(R.id.tVElegirFotoItemOpcionesTomarFoto);
        viewBackgroundTransparent = view.findViewById(R.id.viewBackgroundTransparente);
        viewOpcionesTomarFoto = view.findViewById(R.id.viewOpcionesTomarFoto);
        linLayTarjetaMembresia = view.findViewById(R.id.linLayTarjetaMembresia);
        cVAdquirirMembresia = view.findViewById(R.id.cVAdquirirMembresiaMiCuentaFra);
        linLayGamificacion = view.findViewById(R.id.linLayGamificacion);
        linLayHistorial = view.findViewById(R.id.linearLayout_bottom);
        pBPuntos = view.findViewById(R.id.pBPuntos);

        tVMsjAjustes = view.findViewById(R.id.tVMsjAjustes);
        linLayAjustes = view.findViewById(R.id.linLayAjustes);

        iVNivel = view.findViewById(R.id.iVNivel);

        linLayContactanos = view.findViewById(R.id.linLayContactanos);

        linLayComparteYGana = view.findViewById(R.id.linLayComparteYGana);

        tVMsjComparte = view.findViewById(R.id.tVMsjComparte);
        tVMsjContactanos = view.findViewById(R.id.tVMsjContactanos);
        tVMsjCompletaObjetivos = view.findViewById(R.id.tVMsjCompletaObjetivos);
        tVPuntosLimite = view.findViewById(R.id.tVPuntosLimite);
        tVPuntosActuales = view.findViewById(R.id.tVPuntosActuales);
        tVNivel = view.findViewById(R.id.tVNivel);
        tVMsjMontoAhorrado = view.findViewById(R.id.tVMsjMontoAhorrado);
        tVMsjCuponesUsados = view.findViewById(R.id.tVMsjCuponesUsados);
        tVVerMas = view.findViewById(R.id.tVVerMas);
        tVTituloMembresiaExpirada = view.findViewById(R.id.tVTituloMembresiaExpirada);
        frameLayout = view.findViewById(R.id.fraLayMiCuentafra);
        tVNombreUsuario = view.findViewById(R.id.tVNombreUsuario);
        iVTarjetaExpirada = view.findViewById(R.id.iVTarjetaExpirada);
        tVAhorro = view.findViewById(R.id.tVAhorroMiCuentaFra);
        tVGarantiaSatisfaccion = view.findViewById(R.id.tVGarantiaDeSatisfaccion);
        tVCuponesUsados = view.findViewById(R.id.tVCuponesUsadosMiCuentaFra);
        tVTerminosYCondiciones = view.findViewById(R.id.tVTerminosYCondiciones);
        // The library throws unless this view's parent is a CoordinatorLayout, so the layout must
        // keep that nesting.
        bottomSheetBehavior = BottomSheetBehavior.from(viewOpcionesTomarFoto);
        tVTerminosYCondiciones.setText("Políticas de Privacidad  - Términos y Condiciones");
        // Expanding shows the dim overlay; collapsing hides both the overlay and the sheet, which
        // is why abrirOpcionesFotoPerfil makes them visible again before expanding.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    viewBackgroundTransparent.setVisibility(View.VISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    viewBackgroundTransparent.setVisibility(View.GONE);
                    viewOpcionesTomarFoto.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Starts collapsed and invisible, so the sheet takes layout space but draws nothing until
        // it is opened.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        viewOpcionesTomarFoto.setVisibility(View.INVISIBLE);

        tVElegirFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                abrirGaleria();
            }
        });

        tVTomarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // The camera opens only with the camera permission; the request always asks for
                // both.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, CODIGO_TOMAR_FOTO);
                } else {
                    // Passing the Activity sends the permission result to the host's handler, not
                    // to this fragment, and nothing here retries, so the user must tap again after
                    // granting.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6000);
                }
            }
        });

        // A missing key counts as guest because the default is true.
        if (getContext().getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("usuarioInvitado", true)) {
            cargarUsuarioInvitado();
        } else {
            // Member layout: the card container is shown and the expired-card image and title are
            // hidden; wsGetPerfil may still switch to the guest layout later.
            iVTarjetaExpirada.setVisibility(View.GONE);
            linLayTarjetaMembresia.setVisibility(View.VISIBLE);
            tVTituloMembresiaExpirada.setVisibility(View.GONE);
        }

        tVTerminosYCondiciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with no app able to open the URI makes startActivity throw
                // ActivityNotFoundException.
                Uri uri = Uri.parse(getResources().getString(R.string.urlTerminosYCondiciones));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });

        tVGarantiaSatisfaccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GarantiaDeSatisfaccionActivity.class);
                startActivity(intent);
            }
        });

        tVVerMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistorialActivity.class);
                startActivity(intent);
            }
        });

        linLayContactanos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactanosActivity.class);
                startActivity(intent);
            }
        });

        linLayAjustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AjustesActivity.class);
                startActivity(intent);
            }
        });

        // Needs every TextView above to be bound already, otherwise setTypeface hits a null
        // reference.
        setupFonts();

        setearDatosDelUsuario();
        // Asynchronous; the view is returned at once and the callback fills it in later.
        wsGetPerfil();

        // Hides a static overlay owned by MainActivity whenever this screen's view is created.
        MainActivity.fraLaySobrepuesto.setVisibility(View.GONE);

        return view;
    }

    /**
     * Makes the sheet and overlay visible first, because the collapse callback set them GONE.
     */
    public void abrirOpcionesFotoPerfil() {
        viewOpcionesTomarFoto.setVisibility(View.VISIBLE);
        viewBackgroundTransparent.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setearDatosDelUsuario() {
        // Reads the same "usuario" preferences file through the application context held by
        // Mapbox, not the fragment's context.
        SharedPreferences sharedPreferences = Mapbox.getApplicationContext().getSharedPreferences("usuario", MainActivity.MODE_PRIVATE);

        usuario.setApellidoPaterno(sharedPreferences.getString("apellidoPaterno", ""));
        usuario.setApellidoMaterno(sharedPreferences.getString("apellidoMaterno", ""));
        usuario.setAccessToken(sharedPreferences.getString("accessToken", ""));
        usuario.setRefreshToken(sharedPreferences.getString("refreshToken", ""));
        usuario.setFechaUltimoAcceso(sharedPreferences.getString("fechaUltimoAcceso", ""));

    }

    /**
     * Serves both guests and members whose card has expired. It hides the card container, history,
     * gamification and share sections, shows the purchase card and the membership background, and
     * turns the two footer links white.
     */
    public void cargarUsuarioInvitado() {
        iVTarjetaExpirada.setVisibility(View.VISIBLE);
        frameLayout.setBackground(mContext.getDrawable(R.drawable.background_activate_membership));
        linLayTarjetaMembresia.setVisibility(View.GONE);

        tVTituloMembresiaExpirada.setText("ADQUIERE TU MEMBRESÍA");
        tVTituloMembresiaExpirada.setVisibility(View.VISIBLE);
        tVGarantiaSatisfaccion.setTextColor(Color.parseColor("#ffffff"));
        tVTerminosYCondiciones.setTextColor(Color.parseColor("#ffffff"));

        cVAdquirirMembresia.setVisibility(View.VISIBLE);

        linLayComparteYGana.setVisibility(View.GONE);
        linLayHistorial.setVisibility(View.GONE);
        linLayGamificacion.setVisibility(View.GONE);
    }

    /**
     * Only the name, photo, card number, expiry and both card faces reach the card; tipoMembresia
     * and numeroInterno are accepted but not passed on. addView appends, so each successful
     * profile response adds one more card view to the container.
     */
    public void setupTarjeta(String foto, String anverso, String reverso, String nombreCompleto, String numTarjeta, String tipoMembresia, String vencimiento, String numeroInterno) {
        tarjetaMembresia =
             new TarjetaMembresia((Activity) mContext, nombreCompleto, foto, numTarjeta, "", vencimiento, anverso, reverso, true, 1);

        linLayTarjetaMembresia.addView(tarjetaMembresia.getView());
    }

    /**
     * Only a 200 response updates the screen. Any other code hides the loading view, leaves the
     * card unset and shows the server's error.
     */
    public void wsGetPerfil() {
        apiMetodos.wsGetPerfil(new ApiMetodos.GetDataUsuarioCallback() {
            @Override
            public void getResponse(Response<Usuario> response) {
                // Only 200 counts as success; the body is then used without a null check.
                if (response.code() == 200) {
                    usuario = response.body();

                    setupTarjeta(usuario.getFoto(), usuario.getAnverso(), usuario.getReverso(), usuario.getNombreCompleto(), usuario.getNumTarjeta(), usuario.getTipoMembresia(), usuario.getVencimiento(), usuario.getNumeroInterno());

                    tVNombreUsuario.setText(usuario.getNombreCompleto());
                    tVNivel.setText(usuario.getNivelUsuario());
                    // A saving of 150 shows as "$150"; coupons and points are turned into text by
                    // concatenating them with an empty string.
                    tVAhorro.setText("$" + usuario.getAhorro());
                    tVCuponesUsados.setText("" + usuario.getCuponesUsados());

                    tVPuntosActuales.setText("" + usuario.getPuntaje());
                    // A level limit of 500 shows as "/500 Pts." beside the current points.
                    tVPuntosLimite.setText("/" + usuario.getLimiteNivel() + " Pts.");

                    // Anything thrown while starting the level image load is printed, so the rest
                    // of the update still runs.
                    try {
                        Picasso.get().load(usuario.getImagenNivel()).into(iVNivel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The maximum is set before the animation starts so the bar's progress is read
                    // against the level limit; with a limit of 500 and 320 points the bar ends
                    // about 64% full, animated from 0 over 5000 ms.
                    pBPuntos.setMax(usuario.getLimiteNivel());

                    ProgressBarAnimation animation = new ProgressBarAnimation(pBPuntos, 0, usuario.getPuntaje());
                    animation.setDuration(5000);
                    pBPuntos.startAnimation(animation);

                    // getContext() returns null if the fragment was detached before the response
                    // came back; the catch keeps the remaining steps running.
                    try {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit();
                        editor.putString("tipoUsuario", usuario.getTipoUsuario());
                        editor.putString("tipoMembresia", usuario.getTipoMembresia());
                        editor.putString("codigoTipoMembresia", usuario.getCodigoTipoMembresia());
                        editor.putString("foto", usuario.getFoto());
                        // commit writes synchronously on this thread, so the stored type,
                        // membership and photo are current as soon as it returns.
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after the card was already added, so an expired card stays in the
                    // container, but the container is now hidden.
                    if (usuario.isTarjetaVencida()) {
                        cargarUsuarioInvitado();
                    }

                    // The overlay is hidden only after every field above is set.
                    mostrarLoading(false);

                } else {
                    mostrarLoading(false);
                    // The raw cast passes the typed response to the shared error display together
                    // with the "Err_Mensaje" key.
                    apiMetodos.showErrorMessage((Response) response, "Err_Mensaje");
                }
            }
        });
    }

    /**
     * Only the access token is loaded here; setearDatosDelUsuario fills in the rest from the same
     * preferences file.
     */
    public void obtenerDatosUsuario() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usuario", MainActivity.MODE_PRIVATE);

        usuario.setAccessToken(sharedPreferences.getString("accessToken", ""));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every use of mContext depends on this call, which the fragment lifecycle makes before
        // onCreateView.
        this.mContext = context;
    }

    public void setupFonts() {
        // Each call loads three font files from assets again; all three must exist, or
        // createFromAsset throws.
        Typeface nunito_sans_regular = Typeface.createFromAsset(mContext.getAssets(), "fonts/nunito_sans_regular.ttf");
        Typeface nunito_black = Typeface.createFromAsset(mContext.getAssets(), "fonts/nunito_black.ttf");
        Typeface nunito_sans_black = Typeface.createFromAsset(mContext.getAssets(), "fonts/nunito_sans_black.ttf");

        tVCuponesUsados.setTypeface(nunito_black);
        tVAhorro.setTypeface(nunito_black);
        tVVerMas.setTypeface(nunito_black);
        tVMsjMontoAhorrado.setTypeface(nunito_sans_regular);
        tVMsjCuponesUsados.setTypeface(nunito_sans_regular);
        tVNivel.setTypeface(nunito_sans_regular);
        tVPuntosActuales.setTypeface(nunito_sans_regular);
        tVPuntosLimite.setTypeface(nunito_sans_regular);
        tVMsjCompletaObjetivos.setTypeface(nunito_sans_regular);
        tVGarantiaSatisfaccion.setTypeface(nunito_sans_regular);
        tVTerminosYCondiciones.setTypeface(nunito_sans_regular);
        tVNombreUsuario.setTypeface(nunito_sans_black);
        tVMsjContactanos.setTypeface(nunito_sans_black);
        tVMsjComparte.setTypeface(nunito_sans_black);
        tVMsjAjustes.setTypeface(nunito_sans_black);

    }

    /**
     * GONE, not INVISIBLE, so the hidden overlay takes no layout space.
     */
    public void mostrarLoading(boolean mostrar) {
        if (mostrar) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Either permission is enough here. The chooser lets the user pick any app that returns an
     * image.
     */
    public void abrirGaleria() {
        // For the gallery either permission is enough, whereas the camera button checks only
        // CAMERA.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser title is fixed English text; the pick returns under PICK_IMAGE.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture usually returns null data and ends here. resultCode is never
        // checked, so non-null data from a failed result still goes on.
        if (data == null) return;

        switch (requestCode) {
            case PICK_IMAGE:
                try {
                    Uri imageUri = data.getData();

                    try {
                        // Decodes the full image behind the content URI. If no 200 response has
                        // built the card yet, tarjetaMembresia is null, and the exception is
                        // caught and printed, so the photo is dropped.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imageUri);
                        tarjetaMembresia.actualizarFotoPerfilBmp(bitmap, usuario);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CODIGO_TOMAR_FOTO:
                try {
                    // Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in
                    // the "data" extra, and that thumbnail is what reaches the card.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    tarjetaMembresia.actualizarFotoPerfilBmp(bitmap, usuario);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
