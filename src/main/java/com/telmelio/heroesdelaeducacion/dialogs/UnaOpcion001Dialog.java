/*
 * Shows a full-screen dialog with a title, a description, an optional image and a single button.
 * The constructor that takes content stores it in fields. onCreateDialog builds a titleless window
 * with a transparent background that fills the screen. onCreateView then inflates the layout and
 * fills it from those fields. Both steps need the stored activity: when the fragment manager
 * rebuilds the dialog through the no-argument constructor, activity is null, so onCreate dismisses
 * it and onCreateDialog returns null.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.R;

public class UnaOpcion001Dialog extends DialogFragment {

    private Activity activity;
    private String titulo;
    private String descripcion;
    private Drawable imagen;
    private String txtBtnPrimario;
    private View.OnClickListener clickBtnPrimario;

    public UnaOpcion001Dialog(Activity activity, String titulo, String descripcion, Drawable imagen, String txtBtnPrimario, View.OnClickListener clickBtnPrimario) {
        this.activity = activity;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.imagen = imagen;
        this.txtBtnPrimario = txtBtnPrimario;
        this.clickBtnPrimario = clickBtnPrimario;

        // A null listener is replaced with one that only dismisses the dialog, so callers can pass
        // null to get a plain "OK" button; after this constructor the field is never null.
        if (clickBtnPrimario==null) {
            this.clickBtnPrimario = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            };
        }

    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public UnaOpcion001Dialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null)
            dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates with the stored activity and no parent, so it needs activity set by the content
        // constructor.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_una_opcion, null);

        final TextView tVTitulo = rootView.findViewById(R.id.tVTitulo);
        final TextView tVDescripcion = rootView.findViewById(R.id.tVDescripcion);
        final ImageView iVIcono = rootView.findViewById(R.id.iVIcono);
        final Button btnPrimario = rootView.findViewById(R.id.btnPrimario);

        tVTitulo.setText(titulo);
        tVDescripcion.setText(descripcion);

        // With no image, the icon is set to GONE, so it takes no space in the layout instead of
        // showing an empty slot.
        if (imagen==null)
            iVIcono.setVisibility(View.GONE);
        else
            iVIcono.setImageDrawable(imagen);

        btnPrimario.setText(txtBtnPrimario);
        btnPrimario.setOnClickListener(clickBtnPrimario);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the content constructor sets activity, so a rebuilt copy skips the window setup.
        if (activity!=null) {

            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // Back dismisses with state loss allowed, so it still closes the dialog after the
            // activity's state has been saved.
            final Dialog dialog = new Dialog(activity, getTheme()) {
                @Override
                public void onBackPressed() {
                    dismissAllowingStateLoss();
                }
            };
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(relativeLayout);
            dialog.setCancelable(true);
            // Back can cancel the dialog but a touch outside cannot; the window fills the screen,
            // so the transparent area around the content would otherwise close it.
            dialog.setCanceledOnTouchOutside(false);
            // The transparent background and the MATCH_PARENT size let the inflated layout draw
            // its own full-screen backdrop without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            return dialog;
        }
        return null;
    }
}
