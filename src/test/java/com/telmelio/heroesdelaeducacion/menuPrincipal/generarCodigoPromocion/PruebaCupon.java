package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import anfitrion.Arranque;

import static org.robolectric.Shadows.shadowOf;

/** Lo que comparten las pruebas del cupón: abrir GenerarCodigoActivity, esperar su código, aplicar el ahorro y leer diálogos. */
abstract class PruebaCupon extends PruebaBase {

    static final String BETO = "beto@ejemplo.com", CONTRASENIA = "Heroes2024!";

    /** Abre la pantalla con los dos extras que lee, como lo hacen el detalle de la promoción y Favoritos. */
    GenerarCodigoActivity abrir(int idPromocion, int idPromocionesSucursal) {
        return controlador(idPromocion, idPromocionesSucursal).get();
    }

    ActivityController<GenerarCodigoActivity> controlador(int idPromocion, int idPromocionesSucursal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerarCodigoActivity.class);
        intent.putExtra("idPromocion", idPromocion);
        intent.putExtra("idPromocionesSucursal", idPromocionesSucursal);
        return Robolectric.buildActivity(GenerarCodigoActivity.class, intent).setup();
    }

    /** Espera a que GeneraCupon conteste y la pantalla muestre el código. */
    String codigo(GenerarCodigoActivity actividad) throws InterruptedException {
        TextView codigo = actividad.findViewById(R.id.tVCodigoDeCuponGenerarCodigoAct);
        esperar(() -> codigo.getText().toString().matches("Código de cupón: HE\\w{8}")
                && actividad.findViewById(R.id.btnFinalizarGenerarCodigoAct).getVisibility() == View.VISIBLE);
        return codigo.getText().toString().substring("Código de cupón: ".length());
    }

    /** Un toque del usuario: el clic y lo que deja en cola (mostrar diálogos, abrir pantallas). */
    static void tocar(View vista) {
        vista.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tocarLargo(View vista) {
        vista.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Escribe el ahorro y toca "Finalizar". */
    static void finalizar(GenerarCodigoActivity actividad, String ahorro) {
        ((EditText) actividad.findViewById(R.id.eTDineroAhorradoGenerarCodigoAct)).setText(ahorro);
        tocar(actividad.findViewById(R.id.btnFinalizarGenerarCodigoAct));
    }

    static List<String> dialogo(AppCompatActivity actividad, String etiqueta) {
        DialogFragment dialogo = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta);
        return dialogo == null || dialogo.getDialog() == null || !dialogo.getDialog().isShowing() ? null
                : Arranque.textos(dialogo.getDialog().getWindow().getDecorView());
    }

    static View vistaDelDialogo(AppCompatActivity actividad, String etiqueta, int id) {
        return ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag(etiqueta)).getDialog().findViewById(id);
    }
}
