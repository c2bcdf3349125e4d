/*
 * Checks LoginActivity's form without any request to the server. The fields and buttons must be
 * visible and wired, and the password field must hide its text. An intent with "tokenCaducado"
 * false must leave the loading overlay hidden. PruebaBase's setup has already marked the
 * first-launch menu as seen, so the form is shown instead of a redirect.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.PruebaBase;
import com.telmelio.heroesdelaeducacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends PruebaBase {

    @Test
    public void laPantallaDeInicioMuestraSusCamposYBotones() {
        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class).setup().get();

        EditText correo = actividad.findViewById(R.id.eTCorreoLoginFra);
        EditText contrasenia = actividad.findViewById(R.id.eTContraLoginFra);
        assertTrue(correo.isShown());
        assertTrue(contrasenia.isShown());
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the class and flag
        // bits of the input type do not affect the check.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                contrasenia.getInputType() & InputType.TYPE_MASK_VARIATION);
        Button ingresar = actividad.findViewById(R.id.btnIngresarLoginFra);
        assertTrue(ingresar.isShown() && ingresar.hasOnClickListeners());
        assertTrue(actividad.findViewById(R.id.btnIngresarFBLoginFra).isShown());
        TextView registrarme = actividad.findViewById(R.id.tVRegistrarmeLoginFra);
        assertTrue(registrarme.hasOnClickListeners());
    }

    @Test
    public void abiertaConElTokenVigenteLaPantallaNoQuedaBloqueada() {
        Intent intent = new Intent().putExtra("tokenCaducado", false);
        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        // isShown is false if this view or any of its ancestors is not visible, so the whole
        // overlay must be hidden.
        assertFalse(actividad.findViewById(R.id.viewLoading).isShown());
    }
}
