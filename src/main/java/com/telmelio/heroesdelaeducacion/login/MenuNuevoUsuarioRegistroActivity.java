/*
 * First-run menu that LoginActivity opens while the "isPrimeraVez" flag is missing or true. Either
 * button clears the flag, so later starts of LoginActivity go straight to the form. "New user"
 * opens TarjetaActivity and keeps this menu behind it. "Already have an account" opens
 * LoginActivity and finishes this menu.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;

public class MenuNuevoUsuarioRegistroActivity extends AppCompatActivity {

    private Button btnYaTengoCuenta, btnNuevoUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_nuevo_usuario_registro);

        //Instancio los Button
        btnYaTengoCuenta = findViewById(R.id.btnYaTengoCuenta);
        btnNuevoUsuario = findViewById(R.id.btnNuevoUsuario);

        btnNuevoUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuNuevoUsuarioRegistroActivity.this, TarjetaActivity.class);
                startActivity(intent);

                // The menu stays open, so back from TarjetaActivity returns here, but the flag is
                // already cleared.
                terminarPrimeraVezIniciaApp();
            }
        });

        btnYaTengoCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuNuevoUsuarioRegistroActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

                // The flag is cleared after the start call, but LoginActivity's onCreate runs only
                // after this handler returns on the main thread, so it reads false and does not
                // send the user back here.
                terminarPrimeraVezIniciaApp();
            }
        });

    }

    public void terminarPrimeraVezIniciaApp(){
        SharedPreferences.Editor prefPrimeraVezIniciaApp = getSharedPreferences("primeraVezIniciaApp", Context.MODE_PRIVATE).edit();
        // LoginActivity reads this key with a default of true, so it must be explicitly set to
        // false; commit writes it to disk synchronously.
        prefPrimeraVezIniciaApp.putBoolean("isPrimeraVez", false);
        prefPrimeraVezIniciaApp.apply();
        prefPrimeraVezIniciaApp.commit();
    }
}
