/*
 * Shows a confirmation dialog with a title, description, icon and two buttons, whose texts and
 * click handlers come from the caller. A null handler is replaced by one that dismisses the
 * dialog. A handler the caller supplies replaces that behaviour, so it must dismiss the dialog
 * itself if the dialog should close. Back dismisses the dialog, touches outside do not, and a copy
 * recreated without an activity is dismissed in onCreate and gets a null dialog from
 * onCreateDialog.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.R;

public class DosOpciones001Dialog extends DialogFragment {

    /**
     * Set only by the full constructor; null means the fragment manager recreated the dialog
     * through the empty constructor.
     */
    private Activity activity;
    private String titulo;
    private String descripcion;
    private Drawable imagen;
    private String txtBtnPrimario;
    private String txtBtnSecundario;
    private View.OnClickListener clickBtnPrimario;
    private View.OnClickListener clickBtnSecundario;

    public DosOpciones001Dialog(Activity activity, String titulo, String descripcion, Drawable imagen, String txtBtnPrimario, String txtBtnSecundario, View.OnClickListener clickBtnPrimario, View.OnClickListener clickBtnSecundario) {
        this.activity = activity;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.imagen = imagen;
        this.txtBtnPrimario = txtBtnPrimario;
        this.txtBtnSecundario = txtBtnSecundario;
        this.clickBtnPrimario = clickBtnPrimario;
        this.clickBtnSecundario = clickBtnSecundario;

        // Each null handler becomes a plain dismiss, so both buttons always have a handler by the
        // time onCreateView sets them.
        if (clickBtnPrimario == null) {
            this.clickBtnPrimario = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            };
        }

        if (clickBtnSecundario == null) {
            this.clickBtnSecundario = new View.OnClickListener() {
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
    public DosOpciones001Dialog() {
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
        // Inflated from the stored activity with no parent, not from the given inflater.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_dos_opciones, null);

        TextView tVTitulo = (TextView) view.findViewById(R.id.tVTitulo);
        TextView tVDescripcion = (TextView) view.findViewById(R.id.tVDescripcion);
        ImageView iVIcono = (ImageView) view.findViewById(R.id.iVIcono);
        Button btnSecundario = (Button) view.findViewById(R.id.btnSecundario);
        Button btnPrimario = (Button) view.findViewById(R.id.btnPrimario);

        tVTitulo.setText(titulo);
        tVDescripcion.setText(descripcion);
        // The drawable is used as given; a null one leaves the icon empty.
        iVIcono.setImageDrawable(imagen);
        btnSecundario.setText(txtBtnSecundario);
        btnPrimario.setText(txtBtnPrimario);
        // The caller's handlers run as they are; the dialog closes on these clicks only when a
        // handler dismisses it.
        btnPrimario.setOnClickListener(clickBtnPrimario);
        btnSecundario.setOnClickListener(clickBtnSecundario);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity != null) {
            RelativeLayout root = new RelativeLayout(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(layoutParams);

            // Unlike setCancelable, this back handler calls dismissAllowingStateLoss, which closes
            // the dialog even after the activity has saved its state.
            Dialog dialog = new Dialog(activity, getTheme()) {
                @Override
                public void onBackPressed() {
                    dismissAllowingStateLoss();
                }
            };
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCancelable(true);
            // Touches outside the content are ignored, so a click or back is needed to close it.
            dialog.setCanceledOnTouchOutside(false);
            // A transparent, full-screen window lets the inflated layout fill the screen and
            // supply all of the visible background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            return dialog;
        } else {
            // Returns no dialog when the activity is missing, matching the dismiss in onCreate.
            return null;
        }
    }
}
