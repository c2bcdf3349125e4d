// Stand-in for the phone that hosts the app: Robolectric runs the manifest's launcher activity on the JVM.
package anfitrion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import servidor.Servidor;

/** Arranca el servidor sustituto y la pantalla de inicio de la app, imprime sus textos y guarda target/arranque.png. */
public class Arranque {

    public static void main(String[] args) throws Exception {
        Servidor servidor = Servidor.iniciar(0);
        System.setProperty("api.url", servidor.url());
        Result resultado = JUnitCore.runClasses(Pantalla.class);
        resultado.getFailures().forEach(f -> System.out.println(f.getTrace()));
        servidor.detener();
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    /**
     * La parte del anfitrión que Robolectric no hace: los ContentProvider de las librerías y la galería del teléfono
     * (MediaStore), y el contenido de una imagen de URL.getContent() como InputStream, que es lo que da Android (la
     * JVM da un ImageProducer).
     */
    public static void prepararAnfitrion() {
        try {
            URLConnection.setContentHandlerFactory(tipo -> !tipo.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection conexion) throws IOException {
                    return conexion.getInputStream();
                }
            });
        } catch (Error yaEstaPuesta) {
            // La fábrica se pone una vez por JVM; las pruebas siguientes la encuentran puesta.
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(AlmacenDeMedios.class, MediaStore.AUTHORITY);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** Textos visibles de una vista y sus hijas, en orden (la pista de un campo vacío entre corchetes). */
    public static List<String> textos(View vista) {
        List<String> lista = new ArrayList<>();
        if (!vista.isShown()) return lista;
        if (vista instanceof TextView) {
            TextView tv = (TextView) vista;
            if (tv.getText().length() > 0) lista.add(tv.getText().toString());
            else if (tv instanceof EditText && tv.getHint() != null) lista.add("[" + tv.getHint() + "]");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) lista.addAll(textos(((ViewGroup) vista).getChildAt(i)));
        }
        return lista;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Pantalla {
        @Test
        public void arrancar() throws Exception {
            prepararAnfitrion();
            Context contexto = RuntimeEnvironment.getApplication();
            Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();
            for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
            // Una pantalla que se cierra al abrir otra (el primer inicio, una sesión guardada) deja ver la siguiente.
            Intent siguiente;
            while (actividad.isFinishing() && (siguiente = Shadows.shadowOf(actividad).getNextStartedActivity()) != null) {
                clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
                actividad = Robolectric.buildActivity(clase, siguiente).setup().get();
                for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
            }
            View raiz = actividad.getWindow().getDecorView();
            System.out.println("Pantalla: " + actividad.getClass().getSimpleName());
            textos(raiz).forEach(t -> System.out.println("  " + t));
            Dialog dialogo = ShadowDialog.getLatestDialog();
            if (dialogo != null && dialogo.isShowing()) {
                System.out.println("Diálogo:");
                textos(dialogo.getWindow().getDecorView()).forEach(t -> System.out.println("  " + t));
            }
            Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(imagen));
            File png = new File("target/arranque.png");
            try (FileOutputStream salida = new FileOutputStream(png)) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }
            System.out.println("Imagen: " + png.getAbsolutePath());
        }
    }
}
