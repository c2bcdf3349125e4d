/*
 * Screen where a user sets a new password. onCreate wires the views, and two text watchers
 * re-check four strength rules on every edit to give live feedback. The button runs
 * validacionesBien and, only if it returns true, wsCambiarContrasenia, which sends the stored
 * current password with the new one. On an HTTP 200 reply it saves the new password, clears the
 * "isContraseniaTemporal" flag in the "usuario" preferences and shows a dialog. While that flag is
 * true the back key is ignored and the back icon leads to LoginActivity instead of just closing.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import retrofit2.Response;

public class CambiarContraseniaActivity extends AppCompatActivity {

    /**
     * Full-screen loading overlay, switched between VISIBLE and GONE by mostrarLoading around the
     * network call.
     */
    private View viewLoading;
    /**
     * Built in onCreate with this activity and used only by wsCambiarContrasenia.
     */
    private ApiMetodos apiMetodos;
    /**
     * iVMostrarContra2 and iVMostrarContra3 toggle plain-text display for eTContraNueva and
     * eTRepiteContra respectively.
     */
    private ImageView iVVolver, iVMostrarContra2, iVMostrarContra3;
    private EditText eTContraNueva, eTRepiteContra;
    private TextView tVMensajeContraTemporal;
    private Button btnCambiarContrasenia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_contrasenia);

        apiMetodos = new ApiMetodos(this);
        viewLoading = findViewById(R.id.viewLoading);
        tVMensajeContraTemporal = findViewById(R.id.tVMensajeContraTemporal);
        iVVolver = findViewById(R.id.iVVolverCambiarContraAct);
        eTContraNueva = findViewById(R.id.etContraseniaNuevaCambiarContraAct);
        eTRepiteContra = findViewById(R.id.eTRepiteContraNueva);
        btnCambiarContrasenia = findViewById(R.id.btnCambiarContraseniaAct);
        iVMostrarContra2 = findViewById(R.id.iVMostrarContra2);
        iVMostrarContra3 = findViewById(R.id.iVMostrarContra3);

        // Default back behaviour is simply closing the screen. This must be set before the
        // temporary-password check below, because setupLayoutCambiarContraseniaTemporal replaces
        // this listener and the last setOnClickListener call wins.
        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The flag defaults to false when the key is absent, so the normal layout is kept unless a
        // temporary password was recorded.
        if (getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("isContraseniaTemporal", false)) {
            setupLayoutCambiarContraseniaTemporal();
        }


        iVMostrarContra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the shared singleton instance, so only the exact
                // HideReturnsTransformationMethod counts as "shown". Any other state, including
                // null, falls to the else branch and reveals the text.
                if (eTContraNueva.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    eTContraNueva.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iVMostrarContra2.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_unactive));
                } else {
                    eTContraNueva.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iVMostrarContra2.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_active));
                }
            }
        });

        iVMostrarContra3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eTRepiteContra.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    eTRepiteContra.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iVMostrarContra3.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_unactive));
                } else {
                    eTRepiteContra.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iVMostrarContra3.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_active));
                }
            }
        });


        btnCambiarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click rather than once, so a password saved by an earlier
                // successful change in this session is the one sent as current.
                final SharedPreferences inicioSesionSharedPreferences = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);

                if(validacionesBien(eTContraNueva.getText().toString(), eTRepiteContra.getText().toString())){
                    // The current password comes from the "contrasenia" key, or an empty string if
                    // none is stored; the user never types it on this screen.
                    wsCambiarContrasenia(inicioSesionSharedPreferences.getString("contrasenia", ""), eTContraNueva.getText().toString());
                }

            }
        });


        eTContraNueva.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebuilds the whole message on every edit, listing all four rules with a cross or
                // a check mark. The error is only set if at least one rule fails, so passing rules
                // appear ticked next to the failing ones. For example, "abc" gives four crosses
                // and errores = 4, while "Abc12345!" passes all four and clears the error.
                int errores = 0;
                String mensajeError = "";
                // Only the length rule uses trimmed text. The digit, uppercase and symbol rules
                // below read the untrimmed field, so a trailing space counts neither toward the 8
                // characters nor as a symbol.
                String contrasenia = eTContraNueva.getText().toString().trim();
                boolean isNumero = false;


                //al minimo 8 caracteres
                if(contrasenia.length()<8){
                    mensajeError = mensajeError + "\u2716Contiene mínimo 8 caracteres";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\u2713Contiene mínimo 8 caracteres";
                }


                //al menos un numero
                for(int i=0;i<=9;i++){
                    if(eTContraNueva.getText().toString().contains(""+i)){
                        isNumero = true;
                    }
                }
                if(!isNumero){
                    mensajeError = mensajeError + "\n\u2716Contiene al menos un número";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\n\u2713Contiene al menos un número";
                }


                //al menos una mayúscula
                boolean isMayuscula = false;
                for(int i=0;i<eTContraNueva.getText().toString().length();i++){
                    String letra = String.valueOf(eTContraNueva.getText().toString().charAt(i));
                    // The pattern matches only the ASCII letters A to Z, so an accented capital
                    // such as "Á" does not satisfy the rule.
                    if(letra.matches("[A-Z]")){
                        isMayuscula = true;
                    }
                }
                if(!isMayuscula){
                    mensajeError = mensajeError + "\n\u2716Contiene al menos una letra mayúscula";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\n\u2713Contiene al menos una letra mayúscula";
                }


                //al menos un simbolo
                boolean isSimbolo = false;
                // Only these 18 characters count as symbols; others such as "+", "=" or a space
                // leave isSimbolo false.
                if( eTContraNueva.getText().toString().contains("!") ||
                        eTContraNueva.getText().toString().contains("@") ||
                        eTContraNueva.getText().toString().contains("#") ||
                        eTContraNueva.getText().toString().contains("$") ||
                        eTContraNueva.getText().toString().contains("/") ||
                        eTContraNueva.getText().toString().contains("^") ||
                        eTContraNueva.getText().toString().contains("&") ||
                        eTContraNueva.getText().toString().contains("*") ||
                        eTContraNueva.getText().toString().contains("(") ||
                        eTContraNueva.getText().toString().contains(")") ||
                        eTContraNueva.getText().toString().contains("-") ||
                        eTContraNueva.getText().toString().contains(":") ||
                        eTContraNueva.getText().toString().contains(";") ||
                        eTContraNueva.getText().toString().contains(",") ||
                        eTContraNueva.getText().toString().contains(".") ||
                        eTContraNueva.getText().toString().contains("_") ||
                        eTContraNueva.getText().toString().contains("?") ||
                        eTContraNueva.getText().toString().contains("%")){
                    isSimbolo = true;
                }
                if(!isSimbolo){
                    mensajeError = mensajeError + "\n\u2716Contiene al menos un símbolo";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\n\u2713Contiene al menos un símbolo";
                }


                // A non-null error shows the field's error icon and popup with the multi-line
                // checklist, and null removes it.
                if(errores!=0){
                    eTContraNueva.setError(mensajeError);
                }else {
                    eTContraNueva.setError(null);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Applies the same four rules to the repeat field on its own. It never compares the two
        // fields, so the mismatch is only reported when the button runs validacionesBien.
        eTRepiteContra.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int errores = 0;
                String mensajeError = "";
                // As in the first watcher, only the length rule uses the trimmed text.
                String contrasenia = eTRepiteContra.getText().toString().trim();
                boolean isNumero = false;


                //al minimo 8 caracteres
                if(contrasenia.length()<8){
                    mensajeError = mensajeError + "\u2716Contiene mínimo 8 caracteres";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\u2713Contiene mínimo 8 caracteres";
                }


                //al menos un numero
                for(int i=0;i<=9;i++){
                    if(eTRepiteContra.getText().toString().contains(""+i)){
                        isNumero = true;
                    }
                }
                if(!isNumero){
                    mensajeError = mensajeError + "\n\u2716Contiene al menos un número";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\n\u2713Contiene al menos un número";
                }


                //al menos una mayúscula
                boolean isMayuscula = false;
                for(int i=0;i<eTRepiteContra.getText().toString().length();i++){
                    String letra = String.valueOf(eTRepiteContra.getText().toString().charAt(i));
                    if(letra.matches("[A-Z]")){
                        isMayuscula = true;
                    }
                }
                if(!isMayuscula){
                    mensajeError = mensajeError + "\n\u2716Contiene al menos una letra mayúscula";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\n\u2713Contiene al menos una letra mayúscula";
                }


                //al menos un simbolo
                boolean isSimbolo = false;
                if( eTRepiteContra.getText().toString().contains("!") ||
                        eTRepiteContra.getText().toString().contains("@") ||
                        eTRepiteContra.getText().toString().contains("#") ||
                        eTRepiteContra.getText().toString().contains("$") ||
                        eTRepiteContra.getText().toString().contains("/") ||
                        eTRepiteContra.getText().toString().contains("^") ||
                        eTRepiteContra.getText().toString().contains("&") ||
                        eTRepiteContra.getText().toString().contains("*") ||
                        eTRepiteContra.getText().toString().contains("(") ||
                        eTRepiteContra.getText().toString().contains(")") ||
                        eTRepiteContra.getText().toString().contains("-") ||
                        eTRepiteContra.getText().toString().contains(":") ||
                        eTRepiteContra.getText().toString().contains(";") ||
                        eTRepiteContra.getText().toString().contains(",") ||
                        eTRepiteContra.getText().toString().contains(".") ||
                        eTRepiteContra.getText().toString().contains("_") ||
                        eTRepiteContra.getText().toString().contains("?") ||
                        eTRepiteContra.getText().toString().contains("%")){
                    isSimbolo = true;
                }
                if(!isSimbolo){
                    mensajeError = mensajeError + "\n\u2716Contiene al menos un símbolo";
                    errores++;
                }else{
                    mensajeError = mensajeError + "\n\u2713Contiene al menos un símbolo";
                }


                // errores is only compared with zero here, so its exact count has no other effect.
                if(errores!=0){
                    eTRepiteContra.setError(mensajeError);
                }else {
                    eTRepiteContra.setError(null);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Called with true before the request and with false when the response callback finishes.
     */
    public void mostrarLoading(boolean mostrar) {
        if (mostrar) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Used when the user holds a temporary password: shows the explanatory message and rebinds the
     * back icon so it opens LoginActivity and closes this screen, since plain back is blocked in
     * onBackPressed.
     */
    public void setupLayoutCambiarContraseniaTemporal() {
        tVMensajeContraTemporal.setVisibility(View.VISIBLE);
        iVVolver.setVisibility(View.VISIBLE);

        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CambiarContraseniaActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Runs every check and returns false if any fails, setting an error on the field concerned.
     * Later setError calls on the same field overwrite earlier ones, so only the last failing
     * rule's message is visible. For "abcdefgh" the digit, uppercase and symbol checks all fail,
     * and the field ends up showing "Debe contener al menos un símbolo".
     */
    public boolean validacionesBien(String contraseniaNueva, String contraseniaNuevaRepetida) {
        boolean isValidacionesGoods = true;

        // Uses an exact comparison with no trim, so a repeat made only of spaces passes this check
        // and is caught later by the equality test.
        if (contraseniaNuevaRepetida.equals("")) {
            isValidacionesGoods = false;
            eTRepiteContra.setError("Ingresa tus datos");
        }

        if(contraseniaNueva.trim().length() == 0) {
            isValidacionesGoods = false;
            eTContraNueva.setError("Ingresa tus datos");
        } else if(contraseniaNueva.trim().length() < 8) {
            isValidacionesGoods = false;
            eTContraNueva.setError("Debe contener mínimo 8 caracteres");
        } else if(contraseniaNueva.trim().length() >= 8) {
            //al menos un numero
            boolean isNumero = false;
            for(int i=0;i<=9;i++){
                if(contraseniaNueva.contains(""+i)){
                    isNumero = true;
                }
            }
            if(!isNumero){
                isValidacionesGoods = false;
                eTContraNueva.setError("Debe contener al menos un número");
            }

            //al menos una mayúscula
            boolean isMayuscula = false;
            for(int i=0;i<contraseniaNueva.length();i++){
                String letra = String.valueOf(contraseniaNueva.charAt(i));
                if(letra.matches("[A-Z]")){
                    isMayuscula = true;
                }
            }
            if(!isMayuscula){
                isValidacionesGoods = false;
                eTContraNueva.setError("Debe contener al menos una letra mayúscula");
            }

            //al menos un simbolo
            boolean isSimbolo = false;
            // Reads the field directly instead of the contraseniaNueva parameter. From the button
            // listener both hold the same text.
            if( eTContraNueva.getText().toString().contains("!") ||
                    eTContraNueva.getText().toString().contains("@") ||
                    eTContraNueva.getText().toString().contains("#") ||
                    eTContraNueva.getText().toString().contains("$") ||
                    eTContraNueva.getText().toString().contains("/") ||
                    eTContraNueva.getText().toString().contains("^") ||
                    eTContraNueva.getText().toString().contains("&") ||
                    eTContraNueva.getText().toString().contains("*") ||
                    eTContraNueva.getText().toString().contains("(") ||
                    eTContraNueva.getText().toString().contains(")") ||
                    eTContraNueva.getText().toString().contains("-") ||
                    eTContraNueva.getText().toString().contains(":") ||
                    eTContraNueva.getText().toString().contains(";") ||
                    eTContraNueva.getText().toString().contains(",") ||
                    eTContraNueva.getText().toString().contains(".") ||
                    eTContraNueva.getText().toString().contains("_") ||
                    eTContraNueva.getText().toString().contains("?") ||
                    eTContraNueva.getText().toString().contains("%")){
                isSimbolo = true;
            }
            if(!isSimbolo){
                isValidacionesGoods = false;
                eTContraNueva.setError("Debe contener al menos un símbolo");
            }


            // Compares the untrimmed strings. If the repeat field was empty and the new password
            // passes, this message replaces "Ingresa tus datos" set above.
            if(!contraseniaNueva.equals(contraseniaNuevaRepetida)) {
                isValidacionesGoods = false;
                eTRepiteContra.setError("La contraseña repetida no coincide");
            }
        }

        return isValidacionesGoods;
    }


    /**
     * Shows the overlay, sends the current and new passwords and handles the reply in a callback.
     * Only HTTP 200 is treated as success; any other code just hides the overlay with no message.
     */
    public void wsCambiarContrasenia(String contrasenia, final String nuevaContrasenia) {
        mostrarLoading(true);

        apiMetodos.wsCambioPassword(contrasenia, nuevaContrasenia, new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> response) {
                if (response.code() == 200) {
                    final SharedPreferences usuarioSharedPreferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                    // Read before the flag is cleared below and captured as final, so the dialog's
                    // button still knows whether this was a temporary-password change.
                    final boolean irAlMainActivity = usuarioSharedPreferences.getBoolean("isContraseniaTemporal", false);

                    SharedPreferences.Editor editorInicioSesion = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit();
                    // Stores the field text as the new current password, so a later change on this
                    // screen sends it as "contrasenia".
                    editorInicioSesion.putString("contrasenia", eTContraNueva.getText().toString());
                    // apply queues an asynchronous write and commit then writes synchronously;
                    // commit's boolean result is ignored.
                    editorInicioSesion.apply();
                    editorInicioSesion.commit();

                    SharedPreferences.Editor editorUsuario = usuarioSharedPreferences.edit();
                    // Clearing the flag lets onBackPressed work again and keeps the
                    // temporary-password layout from appearing next time onCreate runs.
                    editorUsuario.putBoolean("isContraseniaTemporal", false);
                    editorUsuario.apply();
                    editorUsuario.commit();

                    // The dialog's message is the response body returned by the server.
                    final UnaOpcion001Dialog dialog = new UnaOpcion001Dialog(CambiarContraseniaActivity.this, "¡Hecho!", response.body(), getResources().getDrawable(R.drawable.ic_check), "Aceptar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a temporary-password change, the user continues to
                            // MainActivity. Otherwise the screen just closes, returning to
                            // wherever it was opened from.
                            if (irAlMainActivity) {
                                Intent intent = new Intent(CambiarContraseniaActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "hecho");
                }
                // Runs for every response code, including after the dialog has been shown on
                // success.
                mostrarLoading(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a temporary password is pending the back key does nothing, so the user must change
        // the password or use the back icon that leads to LoginActivity.
        if (!getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("isContraseniaTemporal", false)) {
            super.onBackPressed();
        }
    }
}
