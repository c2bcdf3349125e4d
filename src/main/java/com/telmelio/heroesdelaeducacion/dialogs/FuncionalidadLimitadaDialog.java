/*
 * Tells the user that a feature is limited and offers two choices. "Ahora no" only closes the
 * dialog; the settings button closes it and then asks for location permission through the host
 * activity. Because the request goes through the activity with CODIGO_PERMISO_LOCATION, the result
 * is delivered to that activity's permission callback, not to this fragment. Back closes the
 * dialog but touches outside do not. An instance made by the no-argument constructor has no
 * activity and is closed in onCreate.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.R;

public class FuncionalidadLimitadaDialog extends DialogFragment {

    /**
     * Request code sent with the permission request, so the host's result callback can recognise
     * this request by comparing against it.
     */
    public static final int CODIGO_PERMISO_LOCATION = 2000;
    private Activity activity;

    public FuncionalidadLimitadaDialog(Activity activity) {
        this.activity=activity;
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public FuncionalidadLimitadaDialog() {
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

        View dialogLayout = lInflater.inflate(R.layout.dialog_funcionalidad_limitada, null);

        Button btnConfiguracionDialogFuncionalidadLimitada = dialogLayout.findViewById(R.id.btnConfiguracionDialogFuncionalidadLimitada);
        TextView btnAhoraNoDialogFuncionalidadLimitada = dialogLayout.findViewById(R.id.btnAhoraNoDialogFuncionalidadLimitada);

        btnAhoraNoDialogFuncionalidadLimitada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        btnConfiguracionDialogFuncionalidadLimitada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first; the activity field stays set, so the request that
                // follows still has its context.
                dismissAllowingStateLoss();
                pedirPermisosLocalizacion();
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

            // Back only closes the dialog, the same as "Ahora no".
            Dialog mDialog = new Dialog(activity, getTheme()){
                @Override
                public void onBackPressed() {
                    dismissAllowingStateLoss();
                }
            };
            // No-title must be requested before setContentView; the content is then replaced by
            // the view from onCreateView.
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

    public void pedirPermisosLocalizacion(){
            // Asks only when neither fine nor coarse location is granted; if either one is
            // granted, nothing happens.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Only ACCESS_FINE_LOCATION is listed in the request, although the check above
                // also accepts coarse location.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CODIGO_PERMISO_LOCATION);
            }
    }
}
