/*
 * Robolectric tests for the "Mi cuenta" tab of MainActivity. Each test signs in, stores tab 3 in
 * the "tabMainActivity" preferences, builds MainActivity and waits for viewLoading to be hidden
 * after the profile request. The tests check the card and points for a member, the
 * acquire-membership view for a guest or expired card, and the card flip. They also cover photo
 * changes from the gallery or camera, which are uploaded to edituser, the permission requests, the
 * expired-token error, the card images downloading off the main thread, and the profile links.
 * Time on the paused main looper is advanced by hand with transcurrir so that animations and
 * delayed tasks run.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.AjustesActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.historial.HistorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import anfitrion.Arranque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiCuentaFragmentTest extends PruebaBase {

    /** Inicia sesión, abre MainActivity en la pestaña 3 (Mi cuenta) y espera la respuesta de GetPerfil. */
    private MainActivity abrirMiCuenta(String correo, String contrasenia) throws InterruptedException {
        // The tab is written before the activity is built so that MainActivity opens directly on
        // tab 3.
        iniciarSesion(correo, contrasenia);
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 3).commit();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // viewLoading turning GONE marks that the profile response has been handled.
        esperar(() -> vista(actividad).findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        return actividad;
    }

    private static View vista(MainActivity actividad) {
        return actividad.getSupportFragmentManager().findFragmentByTag("MiCuentaFragment").getView();
    }

    private static void transcurrir(int milisegundos) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, so
        // animations finish without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
    }

    /** La foto del perfil ya descargada por Picasso (mientras carga, la vista queda sin imagen). */
    private ImageView fotoDeLaTarjeta(MainActivity actividad) throws InterruptedException {
        ImageView foto = vista(actividad).findViewById(R.id.iVFotoPerfil);
        // Picasso delivers the image asynchronously, so the drawable stays null until the download
        // completes.
        esperar(() -> foto.getDrawable() != null);
        return foto;
    }

    @Test
    public void unMiembroVeSuTarjetaNivelAhorroYPuntosYLaTarjetaGira() throws Exception {
        MainActivity actividad = abrirMiCuenta("ana@ejemplo.com", "Heroes2024!");
        View vista = vista(actividad);

        List<String> textos = Arranque.textos(vista);
        // containsAll ignores order and position. The failure message prints every text found,
        // which shows what was actually on screen.
        assertTrue(textos.toString(), textos.containsAll(Arrays.asList("Ana López Ruiz", "96-0001", "2030-12-31",
                "Maestro", "$185.50", "2", "120", "/500 Pts.")));
        ProgressBar barra = vista.findViewById(R.id.pBPuntos);
        // Advancing 5000 ms lets the points bar settle on its final values, 120 of 500, before
        // they are read.
        transcurrir(5000);
        assertEquals(500, barra.getMax());
        assertEquals(120, barra.getProgress());
        SharedPreferences usuario = actividad.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        assertEquals("E", usuario.getString("codigoTipoMembresia", ""));
        assertEquals("T", usuario.getString("tipoUsuario", ""));

        TextView numero = vista.findViewById(R.id.tVNumeroTarjeta);
        // The first click flips the card. After 1000 ms the number is INVISIBLE and the frame has
        // a background. A second click and another 1000 ms make the number visible again.
        vista.findViewById(R.id.contraintLayTarjeta).performClick();
        transcurrir(1000);
        assertEquals(View.INVISIBLE, numero.getVisibility());
        assertTrue(vista.findViewById(R.id.fraLayTarjeta).getBackground() != null);
        vista.findViewById(R.id.contraintLayTarjeta).performClick();
        transcurrir(1000);
        assertEquals(View.VISIBLE, numero.getVisibility());
    }

    @Test
    public void unInvitadoYUnaTarjetaVencidaVenAdquiereTuMembresia() throws Exception {
        // The guest account gets the membership card hidden and the acquire-membership card shown.
        View invitado = vista(abrirMiCuenta("invitado@ejemplo.com", "Invitado2024!"));
        assertEquals(View.GONE, invitado.findViewById(R.id.linLayTarjetaMembresia).getVisibility());
        assertEquals(View.VISIBLE, invitado.findViewById(R.id.cVAdquirirMembresiaMiCuentaFra).getVisibility());
        assertTrue(Arranque.textos(invitado).contains("ADQUIERE TU MEMBRESÍA"));

        // Las preferencias aún dicen miembro (sesión de antes de vencer): GetPerfil responde TarjetaVencida.
        iniciarSesion("vencido@ejemplo.com", "Heroes2024!");
        // This is written after iniciarSesion so that it overrides whatever signing in stored for
        // usuarioInvitado.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putBoolean("usuarioInvitado", false).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 3).commit();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> vista(actividad).findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        View vencido = vista(actividad);
        // The card container still holds one child yet stays hidden, and the gamification block is
        // hidden as well.
        assertEquals(1, ((LinearLayout) vencido.findViewById(R.id.linLayTarjetaMembresia)).getChildCount());
        assertEquals(View.GONE, vencido.findViewById(R.id.linLayTarjetaMembresia).getVisibility());
        assertEquals(View.GONE, vencido.findViewById(R.id.linLayGamificacion).getVisibility());
        assertTrue(Arranque.textos(vencido).contains("ADQUIERE TU MEMBRESÍA"));
    }

    @Test
    public void unaFotoElegidaDeLaGaleriaSeVeEnLaTarjetaYSeEnviaConEditUser() throws Exception {
        MainActivity actividad = abrirMiCuenta("ana@ejemplo.com", "Heroes2024!");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImageView foto = fotoDeLaTarjeta(actividad);

        foto.performClick();
        assertEquals(View.VISIBLE, vista(actividad).findViewById(R.id.viewOpcionesTomarFoto).getVisibility());
        vista(actividad).findViewById(R.id.tVElegirFotoItemOpcionesTomarFoto).performClick();
        // The gallery request is wrapped in a chooser, so the real ACTION_GET_CONTENT intent is
        // read from its EXTRA_INTENT.
        Intent selector = shadowOf(actividad).getNextStartedActivityForResult().intent;
        Intent galeria = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        assertEquals("image/*", galeria.getType());

        // La galería responde con una imagen.
        File imagen = new File(actividad.getFilesDir(), "elegida.png");
        // A real 7x5 PNG is written to disk so that the result URI points to a readable file.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", imagen);
        // receiveResult hands the activity the chooser's result as if the user had picked this
        // file.
        shadowOf(actividad).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagen)));

        Bitmap mostrada = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        // Robolectric bitmaps record their source in a description, so the prefix shows that the
        // displayed bitmap was decoded from this URI.
        assertTrue(shadowOf(mostrada).getDescription().startsWith("Bitmap for " + Uri.fromFile(imagen)));
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("alerta") != null);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("alerta");
        assertTrue(Arranque.textos(dialogo.getDialog().getWindow().getDecorView()).contains("Se han actualizado los datos"));
        // Exactly one edituser request is expected, and it must be multipart with a "Foto" file
        // part.
        List<String> envios = servidor.recibidas("POST api/app/edituser");
        assertEquals(1, envios.size());
        assertTrue(envios.get(0).contains("name=\"Foto\"; filename="));
    }

    @Test
    public void tomarFotoSinPermisoLoPideYConPermisoMuestraLaFotoDeLaCamara() throws Exception {
        MainActivity actividad = abrirMiCuenta("ana@ejemplo.com", "Heroes2024!");
        ImageView foto = fotoDeLaTarjeta(actividad);

        foto.performClick();
        vista(actividad).findViewById(R.id.tVTomarFotoItemOpcionesTomarFoto).performClick();
        ShadowActivity.PermissionsRequest peticion = shadowOf(actividad).getLastRequestedPermission();
        // Without the camera permission, the tap requests both CAMERA and WRITE_EXTERNAL_STORAGE
        // with code 6000. The next assertion expects an activity started for result with that same
        // code.
        assertEquals(6000, peticion.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(peticion.requestedPermissions));
        assertEquals(6000, shadowOf(actividad).getNextStartedActivityForResult().requestCode);

        // Concedido el permiso, hay que tocar otra vez: nadie recibe el resultado de la petición 6000.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        foto.performClick();
        vista(actividad).findViewById(R.id.tVTomarFotoItemOpcionesTomarFoto).performClick();
        Intent camara = shadowOf(actividad).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Bitmap miniatura = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // The camera result carries its thumbnail in the "data" extra. assertSame then checks that
        // the very same Bitmap object is displayed.
        shadowOf(actividad).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", miniatura));

        assertSame(miniatura, ((BitmapDrawable) foto.getDrawable()).getBitmap());
        // The upload is asynchronous, so the test waits until the server has recorded one edituser
        // request.
        esperar(() -> servidor.recibidas("POST api/app/edituser").size() == 1);
    }

    @Test
    public void conSoloElPermisoDeAlmacenamientoTomarFotoPideElDeLaCamara() throws Exception {
        MainActivity actividad = abrirMiCuenta("ana@ejemplo.com", "Heroes2024!");
        // Only storage is granted, so the camera permission is still missing and must appear in
        // the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fotoDeLaTarjeta(actividad).performClick();
        vista(actividad).findViewById(R.id.tVTomarFotoItemOpcionesTomarFoto).performClick();
        assertEquals(6000, shadowOf(actividad).getNextStartedActivityForResult().requestCode);
        assertTrue(Arrays.asList(shadowOf(actividad).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void conLaSesionCaducadaQuitaLaCargaYMuestraElError() throws Exception {
        iniciarSesion("ana@ejemplo.com", "Heroes2024!");
        // The token is overwritten after signing in so that the profile request is rejected. The
        // loading view should still hide, and "mensajeDialog" should show the server's message.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuario", Context.MODE_PRIVATE).edit().putString("accessToken", "caducado").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE).edit().putInt("tab", 3).commit();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> vista(actividad).findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("mensajeDialog");
        assertTrue(Arranque.textos(dialogo.getDialog().getWindow().getDecorView()).contains("Authorization has been denied for this request."));
    }

    @Test
    public void laTarjetaBajaSusImagenesFueraDelHiloPrincipal() throws Exception {
        // Anota el hilo que abre la conexión de cada imagen de la tarjeta: con la red lenta, el principal se congelaría.
        List<Thread> hilos = new CopyOnWriteArrayList<>();
        // The previous selector is kept so that calls can be delegated to it and it can be
        // restored in finally. The default ProxySelector is JVM-wide and would otherwise stay in
        // place for later tests.
        ProxySelector anterior = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only connections to paths under /img/tarjeta are recorded, one entry per call
                // made on the connecting thread.
                if (uri.getPath().startsWith("/img/tarjeta")) hilos.add(Thread.currentThread());
                return anterior.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress direccion, IOException e) {
                anterior.connectFailed(uri, direccion, e);
            }
        });
        try {
            MainActivity actividad = abrirMiCuenta("ana@ejemplo.com", "Heroes2024!");
            vista(actividad).findViewById(R.id.contraintLayTarjeta).performClick();
            transcurrir(1000);
            // After the flip, the test waits for two such card-image connections before checking
            // their threads.
            esperar(() -> hilos.size() == 2);
            assertFalse(hilos.contains(Looper.getMainLooper().getThread()));
        } finally {
            ProxySelector.setDefault(anterior);
        }
    }

    @Test
    public void losEnlacesDelPerfilAbrenSusPantallas() throws Exception {
        MainActivity actividad = abrirMiCuenta("ana@ejemplo.com", "Heroes2024!");
        View vista = vista(actividad);

        vista.findViewById(R.id.tVTerminosYCondiciones).performClick();
        Intent terminos = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terminos.getAction());
        assertEquals(actividad.getString(R.string.urlTerminosYCondiciones), terminos.getDataString());
        // The two arrays are parallel: clicking enlaces[i] must start pantallas[i], so both need
        // the same length and order.
        int[] enlaces = {R.id.tVGarantiaDeSatisfaccion, R.id.tVVerMas, R.id.linLayContactanos, R.id.linLayAjustes};
        Class<?>[] pantallas = {GarantiaDeSatisfaccionActivity.class, HistorialActivity.class, ContactanosActivity.class, AjustesActivity.class};
        for (int i = 0; i < enlaces.length; i++) {
            vista.findViewById(enlaces[i]).performClick();
            assertEquals(pantallas[i].getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
