/*
 * Shows a full-screen dialog with no title bar. It holds an optional title and image, a
 * description and two labelled buttons, all passed to the long constructor and kept in fields
 * until onCreateView binds them into the inflated layout. onCreateDialog builds a bare window, and
 * DialogFragment then uses the view returned by onCreateView as that window's content. A null
 * click handler is replaced at construction by one that only closes the dialog, so both buttons
 * and the back key always have an action. An instance made by the no-argument constructor has no
 * activity and is closed in onCreate.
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

public class DosOpciones002Dialog extends DialogFragment {

    /**
     * Host used as the inflation and dialog context; it is null only in an instance rebuilt by the
     * fragment manager.
     */
    private Activity activity;
    private String titulo;
    private String descripcion;
    private Drawable imagen;
    private String txtBtnPrimario;
    private String txtBtnSecundario;
    /**
     * Never null once the long constructor has run, because a null argument is replaced below.
     */
    private View.OnClickListener clickBtnPrimario;
    private View.OnClickListener clickBtnSecundario;

    public DosOpciones002Dialog(Activity activity, String titulo, String descripcion, Drawable imagen,
        String txtBtnPrimario, String txtBtnSecundario,
        View.OnClickListener clickBtnPrimario, View.OnClickListener clickBtnSecundario) {
        this.activity=activity;
        this.titulo=titulo;
        this.descripcion=descripcion;
        this.imagen=imagen;
        this.txtBtnPrimario=txtBtnPrimario;
        this.txtBtnSecundario=txtBtnSecundario;
        this.clickBtnPrimario=clickBtnPrimario;
        this.clickBtnSecundario=clickBtnSecundario;

        // The default handler only closes the dialog, so passing null gives a button that simply
        // dismisses.
        if (clickBtnPrimario == null)
            this.clickBtnPrimario=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            };

        if (clickBtnSecundario == null)
            this.clickBtnSecundario=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            };
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public DosOpciones002Dialog() {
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
        // Inflates through the host activity rather than the supplied inflater, and with no
        // parent, so the layout root gets no layout params from a container.
        LayoutInflater lInflater = LayoutInflater.from(activity);

        View dialogLayout = lInflater.inflate(R.layout.dialog_dos_opciones_002, null);
        TextView tVTitulo = dialogLayout.findViewById(R.id.tVTitulo);
        TextView tVDescripcion = dialogLayout.findViewById(R.id.tVDescripcion);
        ImageView iVIcono = dialogLayout.findViewById(R.id.iVIcono);
        Button btnSecundario = dialogLayout.findViewById(R.id.btnSecundario);
        Button btnPrimario = dialogLayout.findViewById(R.id.btnPrimario);

        // Both null and "" collapse the title with GONE so it takes no space; a title of " " is
        // still shown, as a blank line.
        if (titulo == null || titulo.equals("")){
            tVTitulo.setVisibility(View.GONE);
        }else {
            tVTitulo.setText(titulo);
        }

        // Without a drawable, the icon is removed from the layout in the same way.
        if (imagen == null) {
            iVIcono.setVisibility(View.GONE);
        }else {
            iVIcono.setImageDrawable(imagen);
        }

        // The description and button labels are set exactly as given; TextView shows a null string
        // as empty text.
        tVDescripcion.setText(descripcion);
        btnSecundario.setText(txtBtnSecundario);
        btnPrimario.setText(txtBtnPrimario);

        btnPrimario.setOnClickListener(clickBtnPrimario);
        btnSecundario.setOnClickListener(clickBtnSecundario);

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

            // Back acts as the secondary button, so the host gets its handler (a null one closes
            // through dismissAllowingStateLoss, which also works after the host has saved its state).
            Dialog mDialog = new Dialog(activity, getTheme()){
                @Override
                public void onBackPressed() {
                    clickBtnSecundario.onClick(null);
                }
            };
            // The no-title feature must be requested before setContentView, so it comes first.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The empty RelativeLayout is the first content; DialogFragment later sets the view
            // from onCreateView in its place.
            mDialog.setContentView(mRelative);
            mDialog.setCancelable(true);
            // Touches outside the window never close it, so the only ways out are the two buttons
            // and back, and all three run the stored handlers.
            mDialog.setCanceledOnTouchOutside(false);
            // The transparent background lets the inflated layout draw its own shape, and
            // MATCH_PARENT makes the window cover the whole screen.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mDialog;
        }
        return null;
    }
}
