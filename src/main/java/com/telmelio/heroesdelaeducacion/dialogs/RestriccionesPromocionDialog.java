/*
 * Displays a promotion's text and its restrictions in two labels, with a button that closes the
 * dialog. Both strings come from the long constructor and are set unchanged in onCreateView. Back
 * also closes the dialog; touches outside do not. An instance made by the no-argument constructor
 * has no activity and is closed in onCreate.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.R;

public class RestriccionesPromocionDialog extends DialogFragment {

    private String promocion;
    private String restriccion;
    private Activity activity;


    public RestriccionesPromocionDialog(Activity activity, String promocion, String restriccion) {
        this.restriccion=restriccion;
        this.activity=activity;
        this.promocion=promocion;
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public RestriccionesPromocionDialog() {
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
        // Inflates through the host activity with no parent, so the layout root takes no params
        // from a container.
        LayoutInflater lInflater = LayoutInflater.from(activity);

        View dialogLayout = lInflater.inflate(R.layout.dialog_restricciones_promocion, null);

        TextView tvPromocion = dialogLayout.findViewById(R.id.tv_promocion);
        Button btnOcultar = dialogLayout.findViewById(R.id.btnOcultar);

        TextView tvRestriccion = dialogLayout.findViewById(R.id.tv_restriccion);

        // Both strings are set as given; a null value shows as empty text.
        tvRestriccion.setText(restriccion);
        tvPromocion.setText(promocion);


        // The hide button only closes the dialog; it passes nothing back to the host.
        btnOcultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        return dialogLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A rebuilt instance has no activity, so no window is built; onCreate has already asked
        // for it to be dismissed.
        if (activity != null){
            RelativeLayout mRelative= new RelativeLayout(activity);
            mRelative.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Dialog mDialog = new Dialog(activity, getTheme()){
                @Override
                public void onBackPressed() {
                    // Back closes the dialog, the same as the hide button.
                    dismissAllowingStateLoss();
                }
            };
            // No-title must be requested before setContentView; the transparent, full-screen
            // window then shows the view from onCreateView as its content.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRelative);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mDialog;
        }
        return null;
    }
}
