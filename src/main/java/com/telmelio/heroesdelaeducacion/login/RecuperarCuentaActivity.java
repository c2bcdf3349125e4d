/*
 * Lets the user request a password reset by email. Tapping send checks the typed address in
 * validaciones and, only if it passes, calls wsRestablecerPass. That method shows the loading
 * view, sends the address through ApiMetodos, and in the callback shows a confirmation dialog that
 * leads back to LoginActivity. The back image also starts LoginActivity and finishes this screen.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.regex.Pattern;

import retrofit2.Response;

public class RecuperarCuentaActivity extends AppCompatActivity {

    private ImageView iVVoler;
    private Button btnEnviar;
    private EditText eTCorreo;
    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_cuenta);

        iVVoler = findViewById(R.id.iVVolerRecuperarCuentaAct);
        btnEnviar = findViewById(R.id.btnEnviarRecuperarCuentaAct);
        eTCorreo = findViewById(R.id.eTCorreoRecuperarCuentaAct);
        viewLoading = findViewById(R.id.viewLoading);


        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rejected address leaves its error on the field and sends no request.
                if(validaciones()){
                    wsRestablecerPass();
                }
            }
        });

        iVVoler.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                goToLoginFragment();
            }
        });
    }

    public void mostrarLoading(boolean mostrar){
        if (mostrar) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    public boolean validaciones(){
        boolean valido = true;

        if (eTCorreo.getText().toString().equals("")) {
            eTCorreo.setError("Ingresa tu correo electrónico");
            valido = false;
        }

        if (eTCorreo.getText().toString().equals("")) {
            valido = false;
            eTCorreo.setError("Ingresa los datos");
        } else if (!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(eTCorreo.getText().toString()).find()) {
            valido = false;
            eTCorreo.setError("El correo electrónico no es valido");
        }

        return valido;
    }

    public void wsRestablecerPass(){
        // The loading view stays visible until the callback hides it after any response code. A
        // non-200 response only hides it and shows no message.
        mostrarLoading(true);

        ApiMetodos apiMetodos = new ApiMetodos(this);
        apiMetodos.wsRestablecerPass(eTCorreo.getText().toString(), new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> response) {
                if (response.code() == 200) {
                    // The dialog text is the server's response body. Only its button leaves the
                    // screen, by starting LoginActivity and finishing this one.
                    new UnaOpcion001Dialog(RecuperarCuentaActivity.this, "Enviado", response.body(), getResources().getDrawable(R.drawable.ic_check), "Aceptar", new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RecuperarCuentaActivity.this, LoginActivity.class);
                            startActivity(intent);
                            RecuperarCuentaActivity.this.finish();
                        }
                    }).show(getSupportFragmentManager(), "hecho");
                }
                mostrarLoading(false);
            }
        });
    }


    /**
     * Starts a new LoginActivity instead of returning to a previous one, and finishes this
     * activity so Back does not come back to it.
     */
    public void goToLoginFragment(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }
}
