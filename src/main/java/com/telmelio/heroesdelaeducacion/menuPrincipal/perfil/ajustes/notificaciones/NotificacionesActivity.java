/*
 * Push-notification setting screen. The switch starts from the "notificacionesPush" flag in the
 * "usuario" preferences, which defaults to false. Each toggle is sent to the server through
 * ApiMetodos. Only an HTTP 200 reply stores the switch's state and updates the bell icon. Turning
 * the switch off first asks for confirmation. The switch stays disabled from the toggle until the
 * server callback runs.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.notificaciones;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.customViews.EncabezadoView;
import com.telmelio.heroesdelaeducacion.dialogs.DosOpciones002Dialog;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.telmelio.heroesdelaeducacion.utils.Utils;

import retrofit2.Response;

public class NotificacionesActivity extends AppCompatActivity {

    private RelativeLayout relLayEncabezado;
    private TextView tVMsjActivadas, tVMsjSubtitle;
    private Switch swActivadas;
    private ImageView iVNotificacion;

    private EncabezadoView encabezadoView;
    private DosOpciones002Dialog dialog;
    private ApiMetodos apiMetodos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);

        relLayEncabezado = findViewById(R.id.relLayEncabezado);
        tVMsjActivadas = findViewById(R.id.tVMsjActivadas);
        tVMsjSubtitle = findViewById(R.id.tVMsjSubtitle);
        swActivadas = findViewById(R.id.swActivadas);
        iVNotificacion = findViewById(R.id.iVNotificacion);

        apiMetodos = new ApiMetodos(this);

        setupSwitch();
        setupEncabezadoView();
        setupFontsAndGradients();
    }

    public void setupSwitch(){
        SharedPreferences sharedPreferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // The initial state is set before the listener is attached, so loading the saved value
        // does not send a request.
        swActivadas.setChecked(sharedPreferences.getBoolean("notificacionesPush", false));

        if(sharedPreferences.getBoolean("notificacionesPush", false)){
            iVNotificacion.setImageDrawable(getResources().getDrawable(R.drawable.ic_bell));
        }else{
            iVNotificacion.setImageDrawable(getResources().getDrawable(R.drawable.ic_bell_off));
        }

        swActivadas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Disabling the switch blocks further toggles while a dialog or request is
                // pending; only the response callback in wsNotificaciones re-enables it.
                swActivadas.setEnabled(false);
                if (!isChecked) {
                    dialog = new DosOpciones002Dialog(NotificacionesActivity.this, "¿Estás seguro?", "Al desactivar esta opción te perderías de grandes ofertas", null, "Aceptar", "Cancelar", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismissAllowingStateLoss();
                            // The switch is already unchecked here, so a 200 reply stores false.
                            wsNotificaciones(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismissAllowingStateLoss();
                            // Re-checking the switch fires this listener again with isChecked
                            // true, which disables the switch and calls wsNotificaciones(true).
                            // Cancelling therefore also sends an enable request.
                            swActivadas.setChecked(true);
                        }
                    });

                    dialog.show(getSupportFragmentManager(), "dialog");
                } else {
                    wsNotificaciones(true);
                }
            }
        });
    }

    public void setupFontsAndGradients(){
        // The gradient shader is sized from the text size so it spans the glyph height of this
        // label.
        tVMsjActivadas.getPaint().setShader(Utils.getGradientRedPrimary(tVMsjActivadas.getTextSize()));
    }

    public void wsNotificaciones(boolean activadas) {
        apiMetodos.wsNotificaciones(activadas, new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> response) {
                if (response.code() == 200) {
                    SharedPreferences sharedPreferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The value stored comes from the switch, not the activadas argument. They
                    // match because the switch is disabled while the request is in flight.
                    editor.putBoolean("notificacionesPush", swActivadas.isChecked());
                    editor.apply();
                    editor.commit();

                    if (swActivadas.isChecked()) {
                        iVNotificacion.setImageDrawable(getResources().getDrawable(R.drawable.ic_bell));
                    } else {
                        iVNotificacion.setImageDrawable(getResources().getDrawable(R.drawable.ic_bell_off));
                    }

                }
                // The switch is re-enabled for any response code. On a non-200 reply the switch
                // keeps its toggled position, while the stored flag and the icon keep the previous
                // value.
                swActivadas.setEnabled(true);
            }
        });
    }

    public void setupEncabezadoView() {
        // The header's back action only finishes this screen, returning to settings, which is
        // still on the stack because goToNotificaciones does not finish it.
        encabezadoView = new EncabezadoView(this, "Notificaciones", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        relLayEncabezado.addView(encabezadoView.getView());
    }
}
