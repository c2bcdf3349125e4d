/*
 * Builds a membership card view that shows the holder's name, card number, expiry and profile
 * photo on a front side, and a plain back side, each side with a background image downloaded from
 * a URL. getView inflates the layout, binds the widgets and shows the front. When flipping is
 * allowed, a tap squashes the card vertically, swaps sides through mostrarDatosAnversoReverso and
 * stretches it back. The isTarjetaAnverso flag is shared by the flip and the background loader, so
 * a late download is not applied to the side that is no longer shown. A new profile photo goes
 * through actualizarFotoPerfilBmp, which stores it in the media store, then fetches the profile
 * and, on a 200 response, sends the edited user data together with the photo file.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.Mapbox;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.MiCuentaFragment;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.telmelio.heroesdelaeducacion.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Response;

public class TarjetaMembresia {
    private Activity activity;
    private TextView tVNumeroTarjeta;
    private TextView tVExpiracion;
    private TextView tVNombre;
    private LinearLayout linLayFotoPerfil;
    private ImageView iVFotoPerfil;
    private TextView tVAgregarFoto;
    private LinearLayout linLayAgregarFoto;
    private ConstraintLayout constraintLayoutTarjeta;
    private FrameLayout frameLayoutTarjeta;

    private String nombre;
    private String fotoPerfil;
    private String numeroTarjeta;
    private String expiracion;
    /**
     * When false, getView attaches no tap listener, so the card stays on its front.
     */
    private boolean isPuedeGirar;
    /**
     * True while the front is shown. It starts false so that the first mostrarDatosAnversoReverso
     * call, made in getView, draws the front and sets it to true.
     */
    private boolean isTarjetaAnverso;
    /**
     * Background image URLs for the two sides; cargarFondo downloads the matching one again on
     * every flip.
     */
    private String tarjetaAnverso;
    private String tarjetaReverso;

    private TextView tVMsjMembresia;
    private TextView tVMsjVigencia;
    private TextView tVMsjTipoMembresia;
    /**
     * File behind the media store entry created for the last photo passed to
     * actualizarFotoPerfilBmp.
     */
    private File fileFoto;
    private int activityProveniente;//1 MiCuenta
    private String numeroInterno;

    private ApiMetodos apiMetodos;

    public TarjetaMembresia(Activity activity, String nombre, String fotoPerfil, String numeroTarjeta, String numeroInterno, String expiracion, String tarjetaAnverso, String tarjetaReverso, boolean isPuedeGirar, int activityProveniente) {
        this.activity = activity;
        this.nombre = nombre;
        this.fotoPerfil = fotoPerfil;
        this.numeroTarjeta = numeroTarjeta;
        this.numeroInterno = numeroInterno;
        this.expiracion = expiracion;
        this.tarjetaAnverso = tarjetaAnverso;
        this.tarjetaReverso = tarjetaReverso;
        this.isPuedeGirar = isPuedeGirar;
        this.isTarjetaAnverso = false;
        this.activityProveniente = activityProveniente;
        this.apiMetodos = new ApiMetodos(activity);
    }

    public View getView() {
        // Inflated with no parent, so the root's layout parameters are left to whoever adds the
        // returned view.
        View viewTarjeta = LayoutInflater.from(activity).inflate(R.layout.item_tarjeta, null);

        linLayFotoPerfil = (LinearLayout) viewTarjeta.findViewById(R.id.linLayFotoPerfil);
        iVFotoPerfil = (ImageView) viewTarjeta.findViewById(R.id.iVFotoPerfil);
        tVAgregarFoto = (TextView) viewTarjeta.findViewById(R.id.tVAgregarFotoItemTarjeta);
        linLayAgregarFoto = (LinearLayout) viewTarjeta.findViewById(R.id.linLayAgregarFotoItemTarjeta);
        constraintLayoutTarjeta = (ConstraintLayout) viewTarjeta.findViewById(R.id.contraintLayTarjeta);
        frameLayoutTarjeta = (FrameLayout) viewTarjeta.findViewById(R.id.fraLayTarjeta);
        tVNombre = (TextView) viewTarjeta.findViewById(R.id.tVNombreUsuarioTarjeta);
        tVNumeroTarjeta = (TextView) viewTarjeta.findViewById(R.id.tVNumeroTarjeta);
        tVMsjMembresia = (TextView) viewTarjeta.findViewById(R.id.tVMsjMembresia);
        tVMsjVigencia = (TextView) viewTarjeta.findViewById(R.id.tVMsjVigencia);
        tVExpiracion = (TextView) viewTarjeta.findViewById(R.id.tVExpiracion);
        tVMsjTipoMembresia = (TextView) viewTarjeta.findViewById(R.id.tVMsjTipoMembresia);

        // Picasso loads asynchronously, so the catch covers only errors thrown while the request
        // is built; download failures never reach it.
        try {
            Picasso.get().load(fotoPerfil).into(iVFotoPerfil);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only value 1 makes the photo tappable; each tap creates a new MiCuentaFragment and calls
        // its abrirOpcionesFotoPerfil.
        if (activityProveniente == 1) {
            iVFotoPerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MiCuentaFragment miCuentaFragment = new MiCuentaFragment();
                    miCuentaFragment.abrirOpcionesFotoPerfil();
                }
            });
        }

        // The flag is still false here, so the card starts on its front.
        mostrarDatosAnversoReverso();

        if (isPuedeGirar) {
            constraintLayoutTarjeta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first animator shrinks the vertical scale from 1 to 0, leaving the card
                    // edge-on, and the second grows it from 0 back to 1. Swapping content between
                    // them means the change happens while the card is flat and nothing of it can
                    // be seen.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(constraintLayoutTarjeta, "scaleY", 1.0f, 0f);
                    ObjectAnimator animatorReverso = ObjectAnimator.ofFloat(constraintLayoutTarjeta, "scaleY", 0f, 1f);

                    animator.setInterpolator(new DecelerateInterpolator());
                    animatorReverso.setInterpolator(new AccelerateDecelerateInterpolator());

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Swapping and starting the second half from the end listener keeps
                            // the two halves in sequence; started together, both would drive
                            // scaleY at the same time.
                            mostrarDatosAnversoReverso();
                            animatorReverso.start();
                        }
                    });
                    animator.start();
                }
            });
        }
        return viewTarjeta;
    }

    /**
     * Each call toggles the side. For the front it fills the texts, shows the overlay widgets and
     * loads the front background; for the back it hides them and loads the back background.
     * linLayAgregarFoto is only ever hidden here, so on the front it keeps whatever visibility the
     * layout or guardarFoto gave it.
     */
    public void mostrarDatosAnversoReverso() {
        if (!isTarjetaAnverso) {
            tVNombre.setText(nombre);
            tVExpiracion.setText(expiracion);
            tVNumeroTarjeta.setText(numeroTarjeta);
            // cargarFondo runs before the flag changes, but its result is applied later on the UI
            // thread, by which time the flag already reads true.
            cargarFondo(tarjetaAnverso, true);
            tVExpiracion.setVisibility(View.VISIBLE);
            tVNombre.setVisibility(View.VISIBLE);
            tVNumeroTarjeta.setVisibility(View.VISIBLE);
            tVMsjVigencia.setVisibility(View.VISIBLE);
            tVMsjMembresia.setVisibility(View.VISIBLE);
            tVMsjTipoMembresia.setVisibility(View.VISIBLE);
            linLayFotoPerfil.setVisibility(View.VISIBLE);
            isTarjetaAnverso = true;
        } else {
            tVExpiracion.setVisibility(View.INVISIBLE);
            tVNombre.setVisibility(View.INVISIBLE);
            tVNumeroTarjeta.setVisibility(View.INVISIBLE);
            linLayAgregarFoto.setVisibility(View.INVISIBLE);
            tVMsjVigencia.setVisibility(View.INVISIBLE);
            tVMsjMembresia.setVisibility(View.INVISIBLE);
            tVMsjTipoMembresia.setVisibility(View.INVISIBLE);
            linLayFotoPerfil.setVisibility(View.INVISIBLE);
            cargarFondo(tarjetaReverso, false);
            isTarjetaAnverso = false;
        }
    }

    /**
     * Fetches the side's image on a background thread, so a slow network does not hold up the UI
     * thread, and sets it as the background of the card that asked for it, unless the card has
     * been flipped to the other side meanwhile.
     */
    private void cargarFondo(final String url, final boolean anverso) {
        // The download runs on a worker thread, because Android throws
        // NetworkOnMainThreadException for network access on the main thread.
        final FrameLayout fondo = frameLayoutTarjeta;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // d is null if the download failed; setBackground(null) then removes the
                // background.
                final Drawable d = ImageOperations(activity, url, "tarjeta");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applied only if the card still shows the side that asked. Example: a tap
                        // flips to the back, setting the flag false; if the front download started
                        // earlier finishes now, false differs from its anverso value true, so its
                        // image is dropped.
                        if (isTarjetaAnverso == anverso)
                            fondo.setBackground(d);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the stream from fetch and decodes it with Drawable.createFromStream, where "tarjeta"
     * is only the source name. The try-with-resources closes the stream, and a malformed URL or an
     * I/O failure yields null.
     */
    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        try (InputStream is = (InputStream) this.fetch(url)) {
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

    /**
     * URL.getContent picks a content handler from the response type; ImageOperations casts the
     * result to an InputStream.
     */
    public Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }

    /**
     * Shows the bitmap at once, then stores it in the media store to obtain a file path, then
     * hands that file to guardarFoto for upload.
     */
    public void actualizarFotoPerfilBmp(Bitmap photo, Usuario usuario) {
        iVFotoPerfil.setImageBitmap(photo);
        Uri tempUri = getImageUri(Mapbox.getApplicationContext(), photo);
        fileFoto = new File(getRealPathFromURI(tempUri));
        guardarFoto(fileFoto, usuario);
    }

    public void guardarFoto(File fileFoto, Usuario usuario) {
        // The add-photo prompt is cleared and removed before the request starts, so it disappears
        // whatever the outcome of the request.
        tVAgregarFoto.setText("");
        linLayAgregarFoto.setVisibility(View.GONE);
        wsGetPerfil2(fileFoto, usuario);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the media store with the title "Title" and returns the content
        // URI string that insertImage gives back.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Reads the DATA column of the first row, which holds the file-system path. The query must
        // return at least one row.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String ruta = cursor.getString(idx);
        cursor.close();
        return ruta;
    }

    public void wsGetPerfil2(final File fotoAGuardar, final Usuario usuario) {
        apiMetodos.wsGetPerfil(new ApiMetodos.GetDataUsuarioCallback() {
            @Override
            public void getResponse(Response<Usuario> response) {
                // Only a 200 continues to the edit request; any other code ends the chain with no
                // message shown.
                if (response.code() == 200) {
                    wsEditarInfo(fotoAGuardar, usuario);
                }
            }
        });
    }

    public void wsEditarInfo(File fotoAGuardar, Usuario usuario) {
        // Personal fields come from the "usuario" preferences, with defaults such as gender 1 and
        // date "00/00/0000", and the email from "inicioSesion". Fiscal and address fields come
        // from the Usuario passed in, not from the profile that wsGetPerfil2 just fetched.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesInicio = activity.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
        apiMetodos.wsEditUser(sharedPreferences.getString("nombre", ""), sharedPreferences.getString("apellidoPaterno", ""),
                sharedPreferences.getString("apellidoMaterno", ""), sharedPreferencesInicio.getString("correoElectronico", ""),
                fotoAGuardar, sharedPreferences.getInt("idGenero", 1), sharedPreferences.getString("fechaNacimiento", "00/00/0000"),
                sharedPreferences.getString("telefono", ""), usuario.getFiscalRFC(), usuario.getFiscalCalle(),
                usuario.getFiscalNumeroExterior(), usuario.getFiscalNumeroInterior(), usuario.getFiscalCodigoPostal_Id(),
                usuario.getFiscalMunicipio_Id(), usuario.getFiscalEstado_Id(), usuario.getFiscalPais_Id(),
                usuario.getFiscalNombre(), usuario.getCodigoPostal_Id(), usuario.getMunicipio_Id(),
                usuario.getEstado_Id(), usuario.getPais_Id(), new ApiMetodos.GetDataStringCallback() {
                    @Override
                    public void getResponse(Response<String> response) {
                        // A failure shows the server message under "Err_Mensaje". Success shows a
                        // confirmation dialog, which needs the activity to be a FragmentActivity
                        // for the cast, and then calls Utils.deleteCache.
                        if (response.code() != 200) {
                            apiMetodos.showErrorMessage(response, "Err_Mensaje");
                        } else {
                            UnaOpcion001Dialog unaOpcion001Dialog = new UnaOpcion001Dialog(activity, "¡Hecho!", "Se han actualizado los datos", activity.getResources().getDrawable(R.drawable.ic_check), "Aceptar", null);
                            unaOpcion001Dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "alerta");
                            Utils.deleteCache(activity);
                        }
                    }
                });
    }

}
