/*
 * Settings screen that sends taps to the notifications screen, the personal-info screen, logout,
 * or back to the main screen, and hides the payment-methods row based on stored user data.
 * onCreate binds the views and wires the listeners. It then reads the "usuarioInvitado" flag from
 * the "usuario" preferences to choose between guest setup and membership-based setup. Logout asks
 * for confirmation, wipes four preference files and opens the login screen. Every back path shows
 * the loading overlay and replaces this screen with MainActivity.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.DosOpciones001Dialog;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.miInformacion.MiInformacionActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.notificaciones.NotificacionesActivity;

public class AjustesActivity extends AppCompatActivity {

    private LinearLayout linLayNotificaciones, linLayMetodosPago, linLayMiInformacion, linLayCerrarSesion, linLayMembresia, linLayBack;
    private ImageView iVVolver;
    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);

        iVVolver = findViewById(R.id.iVVolver);
        linLayNotificaciones = findViewById(R.id.linLayNotificaciones);
        linLayMetodosPago = findViewById(R.id.linLayMetodosPago);
        linLayMiInformacion = findViewById(R.id.linLayMiInfo);
        linLayBack = findViewById(R.id.linLayBack);
        viewLoading = findViewById(R.id.viewLoading);
        linLayCerrarSesion = findViewById(R.id.linLayCerrarSesion);
        linLayMembresia = findViewById(R.id.linLayMembresia);

        // Notificaciones
        linLayNotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNotificaciones();
            }
        });

        // Back
        linLayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading overlay is shown before navigating and is never hidden again,
                // because this activity finishes right after starting MainActivity.
                viewLoading.setVisibility(View.VISIBLE);
                goToMainActivity();
            }
        });

        // Cerrar sesion
        linLayCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actCerrarSesion();
            }
        });

        // Mi informacion
        linLayMiInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMiInformacion();
            }
        });

        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewLoading.setVisibility(View.VISIBLE);
                goToMainActivity();
            }
        });


        SharedPreferences sharedPrefUsuario = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // The default of true means a missing key is treated as a guest, so the payment-methods
        // row is hidden when the user data is absent.
        boolean usuarioInvitado = sharedPrefUsuario.getBoolean("usuarioInvitado", true);

        if (usuarioInvitado) {
            setupUsuarioInvitado();
        } else {
            setupMetodosDePago();
        }
    }

    /**
     * Shared by the header back row, the back arrow and the system back button; finishing here
     * removes settings from the stack instead of returning to an earlier MainActivity instance.
     */
    public void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToNotificaciones() {
        Intent intent = new Intent(this, NotificacionesActivity.class);
        startActivity(intent);
    }

    public void goToMiInformacion() {
        Intent intent = new Intent(this, MiInformacionActivity.class);
        startActivity(intent);
    }

    public void actCerrarSesion() {
        // Only the "Si" button gets a listener; the "No" listener is passed as null, so what that
        // button does is left to the dialog.
        new DosOpciones001Dialog(this, "Salir", "¿Deseas salir de tu cuenta?", getResources().getDrawable(R.drawable.ic_salir), "Si", "No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preferences are wiped before the login screen is started, and finishing this
                // activity keeps the user from navigating back into settings.
                formatearSharedPreferences();
                Intent intent = new Intent(AjustesActivity.this, LoginActivity.class);
                startActivity(intent);
                AjustesActivity.this.finish();
            }
        }, null).show(getSupportFragmentManager(), "salir");
    }

    /**
     * Clears every key in four preference files: "inicioSesion", "usuario", "filtro" and
     * "tabMainActivity". Each edit uses commit, so the writes finish synchronously before the
     * caller goes on to start LoginActivity.
     */
    public void formatearSharedPreferences() {
        SharedPreferences sharedPrefInicioSesion = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorInicioSesion = sharedPrefInicioSesion.edit();
        editorInicioSesion.clear();
        editorInicioSesion.commit();

        SharedPreferences sharedPrefUsuario = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorUsuario = sharedPrefUsuario.edit();
        editorUsuario.clear();
        editorUsuario.commit();

        SharedPreferences sharedPrefFiltro = getSharedPreferences("filtro", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFiltro = sharedPrefFiltro.edit();
        editorFiltro.clear();
        editorFiltro.commit();

        SharedPreferences sharedPrefTab = getSharedPreferences("tabMainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTabMainActivity = sharedPrefTab.edit();
        editorTabMainActivity.clear();
        editorTabMainActivity.commit();
    }

    /**
     * Visibility rules for the payment row: membership "F" hides it unless tipoUsuario is "T".
     * Membership "E" always hides it. Any other code, including the empty default for a missing
     * key, leaves the layout's own visibility. Examples: F with T stays visible, F with any other
     * type is hidden, E is hidden.
     */
    public void setupMetodosDePago(){
        SharedPreferences sharedPreferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        if(sharedPreferences.getString("codigoTipoMembresia", "").equalsIgnoreCase("F")){

            if(!sharedPreferences.getString("tipoUsuario", "").equalsIgnoreCase("T")) {
                linLayMetodosPago.setVisibility(View.GONE);
            }
        } else if(sharedPreferences.getString("codigoTipoMembresia", "").equalsIgnoreCase("E")){
            linLayMetodosPago.setVisibility(View.GONE);
        }
    }


    public void setupUsuarioInvitado(){
       // Guests never see payment methods, whatever membership data may be stored.
       linLayMetodosPago.setVisibility(View.GONE);
    }

    /**
     * Routed the same way as the on-screen back controls rather than the default finish, so the
     * user always lands on a fresh MainActivity.
     */
    @Override
    public void onBackPressed() {
        viewLoading.setVisibility(View.VISIBLE);
        goToMainActivity();
    }
}
