package com.telmelio.heroesdelaeducacion;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.telmelio.heroesdelaeducacion.services.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    @After
    public void detenerServidor() {
        FirebaseApp.clearInstancesForTest();
        servidor.detener();
    }

    /** Deja correr el hilo principal hasta que se cumpla la condición (cinco segundos como mucho). */
    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 250 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
    }
}
