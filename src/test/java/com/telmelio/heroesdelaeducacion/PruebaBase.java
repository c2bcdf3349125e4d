package com.telmelio.heroesdelaeducacion;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.services.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import anfitrion.Arranque;
import servidor.Servidor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arranca el servidor sustituto en un puerto libre, apunta la app a él y hace la parte del anfitrión. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected Servidor servidor;

    @Before
    public void prepararServidor() throws Exception {
        servidor = Servidor.iniciar(0);
        System.setProperty("api.url", servidor.url());
        ApiClient.retrofit = null;
        Arranque.prepararAnfitrion();
        // Como en un teléfono que ya pasó por el menú del primer inicio: LoginActivity muestra su formulario.
        RuntimeEnvironment.getApplication().getSharedPreferences("primeraVezIniciaApp", Context.MODE_PRIVATE).edit().putBoolean("isPrimeraVez", false).commit();
    }

    @After
    public void detenerServidor() {
        FirebaseApp.clearInstancesForTest();
        servidor.detener();
    }

    /** Escribe correo y contraseña en LoginActivity y toca "Ingresar", como el usuario. */
    protected LoginActivity ingresar(String correo, String contrasenia) {
        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) actividad.findViewById(R.id.eTCorreoLoginFra)).setText(correo);
        ((EditText) actividad.findViewById(R.id.eTContraLoginFra)).setText(contrasenia);
        actividad.findViewById(R.id.btnIngresarLoginFra).performClick();
        return actividad;
    }

    /** Inicia sesión por la pantalla de inicio y espera a que abra la siguiente: deja la sesión en las preferencias. */
    protected void iniciarSesion(String correo, String contrasenia) throws InterruptedException {
        LoginActivity actividad = ingresar(correo, contrasenia);
        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
    }

    /**
     * Deja correr el hilo principal hasta que se cumpla la condición (cinco segundos como mucho); el reloj de la
     * prueba avanza con el tiempo real, como en el teléfono (Picasso entrega sus imágenes cada 200 ms).
     */
    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 250 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
    }
}
