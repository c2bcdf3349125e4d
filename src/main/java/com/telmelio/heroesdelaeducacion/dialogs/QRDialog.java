/*
 * Shows a title and a QR image decoded from a Base64 string. It has a close icon, and a long press
 * on the image copies the promotion code to the clipboard. The view is built once and kept in
 * rootView, so later onCreateView calls return the same view with the same bindings. Back and
 * outside touches are ignored, leaving the close icon as the only way to dismiss. An instance made
 * by the no-argument constructor has no activity and is closed in onCreate.
 */
package com.telmelio.heroesdelaeducacion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.R;

public class QRDialog extends DialogFragment {

    private Activity activity;
    private TextView tVTitulo;
    private ImageView iVCancelar;
    private ImageView iVQr;
    /**
     * Cached view; once the first onCreateView has set it, later calls skip inflation.
     */
    private View rootView;
    /**
     * Initialized to "", but the four-argument constructor overwrites it with the caller's value.
     */
    private String base64QR="";
    private String titulo;
    /**
     * Text placed on the clipboard by a long press; it is not shown in the dialog.
     */
    private String codigoPromocion;

    public QRDialog(Activity activity, String base64QR, String titulo, String codigoPromocion) {
        this.activity=activity;
        this.base64QR=base64QR;
        this.titulo=titulo;
        this.codigoPromocion=codigoPromocion;
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public QRDialog() {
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
        if (rootView == null){
            // Unlike the other dialogs, this one inflates with the supplied inflater and container
            // and attachToRoot false, so the root's layout params are resolved against the
            // container.
            rootView = inflater.inflate(R.layout.dialog_qr, container, false);

            iVCancelar=rootView.findViewById(R.id.iVCancelarDialogQr);
            iVQr=rootView.findViewById(R.id.iVQrDialogQr);
            tVTitulo=rootView.findViewById(R.id.tVTituloDialogQr);

            tVTitulo.setText(titulo);

            // Base64.decode throws IllegalArgumentException on malformed input; decodeByteArray
            // returns null when the bytes are not an image, which leaves the ImageView empty.
            byte[] decodedString = Base64.decode(base64QR, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            iVQr.setImageBitmap(decodedByte);

            iVCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            });

            iVQr.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Copies codigoPromocion as plain text under the label "text" and confirms it
                    // with a long toast.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", codigoPromocion));
                    Toast.makeText(activity, "C\u00f3digo copiado", Toast.LENGTH_LONG).show();
                    // Returning false reports the long press to the view system as not consumed.
                    return false;
                }
            });

        }
        return rootView;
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
                    // Back is ignored, so only the close icon dismisses the dialog.
                    return;
                }
            };
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRelative);
            // Neither cancelable nor closed by outside touches.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mDialog;
        }
        return null;
    }

}
