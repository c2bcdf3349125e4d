/*
 * Asks the user how much they saved with a promotion and reports that amount to the server.
 * onCreateView binds the establishment photo, name and discount of the promotion. A text watcher
 * warns, without blocking, when the typed amount falls below the promotion's minimum or exceeds
 * its savings limit. Continuar parses the field and calls wsAplicarPromocion; a 200 response
 * closes the dialog, while any other response shows an error dialog and leaves it open. Back is
 * ignored and touches outside don't cancel it, so within this class only Omitir and a successful
 * send close it.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.AplicarPromocionResponse;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.telmelio.heroesdelaeducacion.utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Response;

public class DinosCuantoAhorrasteDialog extends DialogFragment {

    /**
     * Set only by the two-argument constructor; it is null in a copy the fragment manager
     * recreates, which onCreate and onCreateDialog both check.
     */
    private Activity activity;
    private Promociones promocion;
    private TextView tVMsjAhorro;
    private TextView tVMsjUltimaCompra;
    private TextView tVNombre;
    private EditText eTAhorro;
    private Button btnContinuar;
    String[] current = {""};
    private TextView tVMensaje;
    private ApiMetodos apiMetodos;

    public DinosCuantoAhorrasteDialog(Activity activity, Promociones promocion) {
        this.activity = activity;
        this.promocion = promocion;
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public DinosCuantoAhorrasteDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null)
            dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated from the activity, not the given inflater, and with no parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_dinos_cuanto_ahorraste, null);

        TextView tVSignoPesos = view.findViewById(R.id.tVSignoPesos);
        ImageView iVFotoEstablecimiento = view.findViewById(R.id.iVFotoEstablecimiento);
        tVNombre = view.findViewById(R.id.tVNombreEstablecimiento);
        TextView tVDescripcionDescuento = view.findViewById(R.id.tVDescripcionDescuento);
        eTAhorro = view.findViewById(R.id.eTAhorro);
        tVMsjAhorro = view.findViewById(R.id.tVMsjAhorro);
        tVMsjUltimaCompra = view.findViewById(R.id.tVMsjUltimaCompra);
        btnContinuar = view.findViewById(R.id.btnContinuar);
        TextView tVOmitir = view.findViewById(R.id.tVOmitir);
        tVMensaje = view.findViewById(R.id.tVMensaje);

        // The peso sign stays hidden until the field has text; the watcher below toggles it.
        tVSignoPesos.setVisibility(View.INVISIBLE);

        try {
            Picasso.get().load(promocion.getImgPerfilEstablecimiento()).into(iVFotoEstablecimiento);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tVNombre.setText(promocion.getEstablecimiento());
        // The discount line joins the amount and the promotion text with a single space.
        tVDescripcionDescuento.setText(promocion.getCantidad() + " " + promocion.getPromocion());

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnContinuar.setEnabled(false);
                wsAplicarPromocion();
                btnContinuar.setEnabled(true);
            }
        });

        eTAhorro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides both the peso sign and any warning.
                if (s.toString().equals("")) {
                    tVSignoPesos.setVisibility(View.INVISIBLE);
                    tVMensaje.setVisibility(View.GONE);
                } else {
                    tVSignoPesos.setVisibility(View.VISIBLE);
                    // Strips "$" and "," before parsing, so "$1,250.50" becomes 1250.5. A lone "."
                    // is no number yet and counts as 0, as Continuar would send it.
                    float numeriCoMonto = 0;
                    try {
                        numeriCoMonto = Float.parseFloat(eTAhorro
                                .getText().toString().replace("$", "").replace(",", ""));
                    } catch (NumberFormatException e) {
                        // Stays 0.
                    }

                    // Example with a minimum of 100 and a limit of 500: "$50" parses to 50 and
                    // shows the below-minimum warning, "600" shows the above-limit warning, and
                    // "250" hides the message.
                    if (numeriCoMonto < promocion.getMontoMinimo()) {
                        tVMensaje.setText("El monto ingresado es menor al mínimo establecido. ¿Deseas continuar?");
                        tVMensaje.setVisibility(View.VISIBLE);
                    } else if (numeriCoMonto > promocion.getLimiteAhorro()) {
                        tVMensaje.setText("El monto ingresado excede el máximo establecido. ¿Deseas continuar?");
                        tVMensaje.setVisibility(View.VISIBLE);
                    } else {
                        tVMensaje.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tVOmitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        // The hint shows the promotion's average amount, rounded to two places by Utils.round,
        // with a "$" in front.
        eTAhorro.setHint("$" + Utils.round((float) promocion.getMontoPromedio(), 2));

        // Must run after the views above are bound, since setupFonts uses tVMsjAhorro,
        // tVMsjUltimaCompra and tVNombre.
        setupFonts();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity != null) {
            RelativeLayout root = new RelativeLayout(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(layoutParams);

            // Back is overridden to do nothing, so setCancelable(true) never closes the dialog
            // through back, and outside touches are turned off below.
            Dialog dialog = new Dialog(activity, getTheme()) {
                @Override
                public void onBackPressed() {
                    // Do nothing
                }
            };

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            // A transparent, full-screen window leaves only the inflated layout visible and lets
            // it fill the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            return dialog;
        } else {
            // A copy without an activity gets no dialog; onCreate has already asked for it to be
            // dismissed.
            return null;
        }
    }

    public void wsAplicarPromocion() {
        double numeriCoMonto = 0;

        // An empty field, or a lone ".", sends 0. The amount is sent as the text of a double, so
        // "150" is sent as "150.0".
        if (!eTAhorro.getText().toString().equals("")) {
            try {
                numeriCoMonto = Double.parseDouble(eTAhorro
                        .getText().toString().replace("$", "").replace(",", ""));
            } catch (NumberFormatException e) {
                // Stays 0.
            }
        }

        // A new ApiMetodos is built on each send.
        apiMetodos = new ApiMetodos(activity);
        // The promotion id, establishment id, branch promotion id and code all come from the
        // Promociones given at construction; only the amount comes from the field.
        apiMetodos.wsAplicarPromocion(promocion.getPromocion_Id(), numeriCoMonto + "",
                promocion.getIdEstablecimiento(), promocion.getPromocionesSucursal_Id(),
                promocion.getCodigoPromocion(), new ApiMetodos.GetDataAplicarPromocionCallback() {
                    @Override
                    public void getResponse(Response<AplicarPromocionResponse> response) {
                        // The error text is read from the JSON error body under "Err_Mensaje". Any
                        // failure to read or parse it, such as no body, text that is not JSON or a
                        // missing key, falls back to a fixed message. The dialog stays open so the
                        // user can try again, and the cast needs a FragmentActivity.
                        if (response.code() != 200) {
                            String mensajeError;
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                mensajeError = jObjError.getString("Err_Mensaje");
                            } catch (Exception e) {
                                e.getStackTrace();
                                mensajeError = "No hay descripción del error en el servicio.";
                            }

                            UnaOpcion001Dialog unaOpcion001Dialog = new UnaOpcion001Dialog(activity, "", mensajeError,
                                    activity.getResources().getDrawable(R.drawable.ic_emoji_preocupado), "Aceptar", null);
                            unaOpcion001Dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "advertencia");
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                });
    }

    /**
     * Sets typefaces from Utils on the three bound text views; calling it before onCreateView has
     * bound them would fail.
     */
    public void setupFonts() {
        tVMsjAhorro.setTypeface(Utils.getFontNunitoSansBlack(activity));
        tVMsjUltimaCompra.setTypeface(Utils.getFontNunitoBlack(activity));
        tVNombre.setTypeface(Utils.getFontNunitoBlack(activity));
    }
}
