/*
 * Shown after a promotion has been applied, with two actions: continue to MainActivity, or share
 * the saving in CompartirAhorroActivity. Each action starts its activity and then finishes the
 * host. The share details come from the Bundle given to the constructor and are copied key by key
 * into the intent. Back, touches outside and cancel are all disabled, so these two actions are the
 * only way out.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion.CompartirAhorroActivity;

public class PromocionAplicadaDialog extends DialogFragment {
    private Activity activity;
    /**
     * Source of the promotion details for the share screen; it is read only when the share view is
     * tapped.
     */
    private Bundle bundle;

    public PromocionAplicadaDialog(Activity activity, Bundle bundle) {
        this.activity=activity;
        this.bundle=bundle;
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public PromocionAplicadaDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null)
            dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LayoutInflater lInflater = LayoutInflater.from(activity);

            View dialogLayout = lInflater.inflate(R.layout.dialog_promocion_aplicada, null);

            LinearLayout linLayCompartir = dialogLayout.findViewById(R.id.linLayCompartir);
            CardView cVContinuar = dialogLayout.findViewById(R.id.cVContinuar);

            cVContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing the host after starting MainActivity takes it off the back stack,
                    // so pressing back in MainActivity does not return to this screen.
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });

            linLayCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each value is copied under the same key and type. A missing key gives
                        // the Bundle default instead of failing: null for strings, 0 for ints, 0f
                        // for the float and false for the boolean. For example, without
                        // "montoAhorrado" the share screen receives 0.0.
                        Intent intent = new Intent(activity, CompartirAhorroActivity.class);
                        intent.putExtra("imgEstablecimiento", bundle.getString("imgEstablecimiento"));
                        intent.putExtra("nombreSucursal", bundle.getString("nombreSucursal"));
                        intent.putExtra("nombreEstablecimiento", bundle.getString("nombreEstablecimiento"));
                        intent.putExtra("idPromocion", bundle.getInt("idPromocion"));
                        intent.putExtra("idPromocionAplicada", bundle.getInt("idPromocionAplicada"));
                        intent.putExtra("idPromocionesSucursales", bundle.getInt("idPromocionesSucursales"));
                        intent.putExtra("imgSecundariaSucursal", bundle.getString("imgSecundariaSucursal"));
                        intent.putExtra("montoAhorrado", bundle.getFloat("montoAhorrado"));
                        intent.putExtra("direccionSucursal", bundle.getString("direccionSucursal"));
                        intent.putExtra("cantidadSucursal", bundle.getString("cantidadSucursal"));
                        intent.putExtra("promocionSucursal", bundle.getString("promocionSucursal"));
                        intent.putExtra("isFavoritoSucursal", bundle.getBoolean("isFavoritoSucursal"));
                        activity.startActivity(intent);
                        activity.finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return dialogLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (activity != null){
            RelativeLayout mRelative= new RelativeLayout(activity);
            mRelative.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Dialog mDialog = new Dialog(activity, getTheme()){
                @Override
                public void onBackPressed() {
                    // Back is swallowed, so the user has to choose continue or share.
                    return;
                }
            };
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRelative);
            // Neither cancelable nor closed by outside touches, which matches the ignored back
            // key.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mDialog;
        }
        return null;
    }
}
