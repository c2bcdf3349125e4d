/*
 * Lets the user type a postal code, look it up through ApiMetodos and pick one of the returned
 * entries from a list. The search button passes the EditText text to wsCodigosPostales. Its
 * callback either fills the ListView with a new adapter or shows the no-results label. Tapping an
 * entry hands it, with the typed code, to a receiver chosen by the fragment's tag, and then closes
 * the dialog. The listView and tVSinResultados fields are set in onCreateView and used later by
 * that callback, so a search relies on the view already existing.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemUbicacionCodigoPostalAdapter;
import com.telmelio.heroesdelaeducacion.customViews.DireccionUsuarioItemLayout;
import com.telmelio.heroesdelaeducacion.login.activarMembresia.RegistrarUsuarioConClienteActivity;
import com.telmelio.heroesdelaeducacion.models.CodigoPostal;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

public class ElegirCpDialog extends DialogFragment {

    /**
     * Host used for inflation, for the API helper and for the adapter; it is null in an instance
     * rebuilt by the fragment manager.
     */
    private Activity activity;
    private ListView listView;
    private TextView tVSinResultados;

    /**
     * Created only by the long constructor, so a rebuilt instance has none; such an instance is
     * closed in onCreate.
     */
    private ApiMetodos apiMetodos;
    /**
     * Replaced by a new adapter on each search that returns at least one entry.
     */
    private ItemUbicacionCodigoPostalAdapter itemUbicacionCodigoPostalAdapter;

    public ElegirCpDialog(Activity activity) {
        this.activity=activity;
        apiMetodos = new ApiMetodos(activity);
    }

    /**
     * Used by the fragment manager when it recreates the dialog, for example after a rotation. That
     * copy has none of the other constructor's state, so onCreate closes it.
     */
    public ElegirCpDialog() {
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

        View dialogLayout = lInflater.inflate(R.layout.dialog_elegir_cp, null);

        // Kept in a field because the search callback, which runs after this method returns,
        // writes to it.
        listView = dialogLayout.findViewById(R.id.listView);
        EditText editText = dialogLayout.findViewById(R.id.editText);
        Button btnBuscar = dialogLayout.findViewById(R.id.btnBuscar);
        TextView tVCancelar = dialogLayout.findViewById(R.id.tVCancelar);

        tVSinResultados=dialogLayout.findViewById(R.id.tVSinResultados);

        tVCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown while reading the text or starting the request is printed,
                // and the dialog stays open.
                try {
                    // The text is sent as typed, with no trimming or checks; an empty field is
                    // sent as "".
                    String cp=editText.getText().toString();

                    wsCodigosPostales(cp);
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

            // Back only closes the dialog, the same as the cancel label.
            Dialog mDialog = new Dialog(activity, getTheme()){
                @Override
                public void onBackPressed() {
                    dismissAllowingStateLoss();
                }
            };
            // No-title must be requested before setContentView; the window is then made
            // transparent and full screen, and its content is replaced by the view from
            // onCreateView.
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

    //WS
    public void wsCodigosPostales(String cp){
        // The result arrives in the callback; the captured cp is the code passed on with the
        // selected entry.
        apiMetodos.wsCodigosPostales(cp, new ApiMetodos.GetDataCodigosPostalesCallback() {
            @Override
            public void getCodigosPostales(List<CodigoPostal> listCodigosPostales) {
                // An empty list leaves any earlier adapter and item listener in place and only
                // shows the no-results label.
                if (listCodigosPostales.size() > 0){
                    itemUbicacionCodigoPostalAdapter = new ItemUbicacionCodigoPostalAdapter(activity, listCodigosPostales);
                    listView.setAdapter(itemUbicacionCodigoPostalAdapter);
                    tVSinResultados.setVisibility(View.GONE);

                    // Position i indexes the list the adapter was built from, so tapping the third
                    // row yields listCodigosPostales.get(2).
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            CodigoPostal registro = listCodigosPostales.get(i);

                            // Tag "3" passes the entry and code to
                            // DireccionUsuarioItemLayout.setCodigoPostal and tag "4" to
                            // RegistrarUsuarioConClienteActivity.setCodigoPostal; any other tag
                            // passes nothing on.
                            if (getTag().equals("3")){
                                new DireccionUsuarioItemLayout(activity).setCodigoPostal(registro, cp);
                            }else if (getTag().equals("4")){
                                new RegistrarUsuarioConClienteActivity().setCodigoPostal(registro, cp);
                            }

                            // Closes the dialog after the hand-off, whichever branch ran.
                            dismissAllowingStateLoss();
                        }
                    });
                }
                else tVSinResultados.setVisibility(View.VISIBLE);
            }
        });
    }
}
