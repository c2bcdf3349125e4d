/*
 * Screen where a user enters an account activation code. Accept checks that the field is not empty
 * and then sends the code through ApiMetodos.wsValidaEmail. On success it marks the "usuario"
 * preferences as activo and opens MainActivity; on failure it shows the server's message in a
 * UnaOpcion001Dialog. A link asks the server to resend the code and shows the reply. Back clears
 * the "inicioSesion" and "usuario" preferences and returns to LoginActivity. The loading overlay
 * covers each request until its callback runs.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.models.responses.ValidarEmailRESPONSE;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import retrofit2.Response;

public class ActivarCuentaActivity extends AppCompatActivity {

    private ApiMetodos apiMetodos;

    private EditText eTCodigo;
    private Button btnAceptar;
    private TextView tVReenviarCorreo;

    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activar_cuenta);

        apiMetodos = new ApiMetodos(ActivarCuentaActivity.this);

        eTCodigo = findViewById(R.id.eTCodigoActivarCuentaAct);
        btnAceptar = findViewById(R.id.btnAceptarActivarCuentaAct);
        tVReenviarCorreo = findViewById(R.id.tVReenviarCorreoActivarCuentaAct);

        viewLoading = findViewById(R.id.viewLoading);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when validation passes, so an empty code never reaches
                // the server.
                if (validaciones()) {
                    ws();
                }
            }
        });

        tVReenviarCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown here for the resend request, because wsReenviarCorreo does
                // not show it itself, unlike ws.
                mostrarLoading(true);

                wsReenviarCorreo();
            }
        });

        // Hides the overlay at the end of setup, so the screen starts usable whatever visibility
        // the layout gives it.
        mostrarLoading(false);
    }

    public void mostrarLoading(boolean mostrar) {
        if (mostrar)
            viewLoading.setVisibility(View.VISIBLE);
        else
            viewLoading.setVisibility(View.GONE);
    }

    public boolean validaciones() {
        boolean valido = true;

        // Only an exactly empty string fails; a code made of spaces passes. The error is shown on
        // the field itself.
        if (eTCodigo.getText().toString().equals("")) {
            eTCodigo.setError("Ingresa tu código de activación");
            valido = false;
        }

        return valido;
    }

    public void ws() {
        mostrarLoading(true);

        apiMetodos.wsValidaEmail(eTCodigo.getText().toString(), new ApiMetodos.GetDataValidarEmailRESPONSECallback() {
            @Override
            public void getResponse(Response<ValidarEmailRESPONSE> response) {
                // Only HTTP 200 is handled; any other code shows nothing, but the overlay is still
                // hidden below.
                if (response.code()==200) {
                    // An exito value of 1 means the account was activated; any other value shows
                    // the server's getErr_Mensaje text.
                    if (response.body().getExito()==1) {

                        SharedPreferences.Editor prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE).edit();
                        // commit writes synchronously, so the activo flag is stored before
                        // MainActivity starts.
                        prefs.putBoolean("activo", true);
                        prefs.commit();

                        Intent i = new Intent(ActivarCuentaActivity.this, MainActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so back from MainActivity does not return
                        // to it.
                        finish();
                    } else {
                        // A null listener gives a button that only closes the dialog.
                        UnaOpcion001Dialog dialogUnaOpcion = new UnaOpcion001Dialog(
                                ActivarCuentaActivity.this,
                                "Advertencia",
                                response.body().getErr_Mensaje(),
                                getResources().getDrawable(R.drawable.ic_advertencia),
                                "Aceptar", null);
                        dialogUnaOpcion.show(getSupportFragmentManager(), "advertencia");
                    }
                }

                // Runs for every response code, so the overlay is hidden once a reply arrives.
                mostrarLoading(false);
            }
        });
    }

    public void wsReenviarCorreo() {
        apiMetodos.wsReenviaCodigoActivacion(new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> response) {
                // On 200 the body is the plain text message shown in the dialog.
                if (response.code()==200) {
                    UnaOpcion001Dialog dialogUnaOpcion = new UnaOpcion001Dialog(
                            ActivarCuentaActivity.this,
                            "¡Hecho!",
                            response.body(),
                            getResources().getDrawable(R.drawable.ic_check),
                            "Aceptar", null);
                    dialogUnaOpcion.show(getSupportFragmentManager(), "hecho");
                }

                mostrarLoading(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        //Inicio de sesión-------------------------------------
        SharedPreferences.Editor inicioSesion = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit();
        // Clearing both preference files logs the user out: LoginActivity then finds no saved
        // email or refresh token, so it skips the automatic login.
        inicioSesion.clear();
        inicioSesion.commit();
        //-----------------------------------------------------

        //Limpiar el Shared de Usuario
        SharedPreferences.Editor prefsUsuario = getSharedPreferences("usuario", Context.MODE_PRIVATE).edit();
        prefsUsuario.clear();
        prefsUsuario.commit();

        Intent intent = new Intent(ActivarCuentaActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
