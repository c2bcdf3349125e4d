/*
 * Shows the user's savings history of promotions as a list. When the view is created it builds an
 * ApiMetodos on the attached context and requests the history. On an HTTP 200 response, the
 * promotions from the NivelUsuario body get a new adapter and the list's separators are hidden.
 * The context stored in onAttach is used by both the view setup and the response callback, and the
 * fragment lifecycle runs onAttach before onCreateView.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.historial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemAhorroCuponesAdapter;
import com.telmelio.heroesdelaeducacion.models.HistorialPromociones;
import com.telmelio.heroesdelaeducacion.models.NivelUsuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class AhorroFragment extends Fragment {

    private Context mContext;
    private ListView lVAhorro;
    private ItemAhorroCuponesAdapter itemAhorroCuponesAdapter;
    private List<HistorialPromociones> listHistorialPromociones;
    private ApiMetodos apiMetodos;

    public AhorroFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ahorro, container, false);

        // mContext was set in onAttach; the cast requires the host to be an Activity.
        apiMetodos = new ApiMetodos((Activity) mContext);

        lVAhorro = view.findViewById(R.id.lVAhorro);

        // The request starts on every view creation, so a recreated view fetches the history
        // again.
        wsGetHistorial();

        return view;
    }

    /**
     * Public, so a caller can run it again to reload the list with a fresh adapter.
     */
    public void wsGetHistorial() {
        apiMetodos.wsGetHistorial(new ApiMetodos.GetDataNivelUsuarioCallback() {
            @Override
            public void getResponse(Response<NivelUsuario> response) {
                // Any other status code leaves the list as it was.
                if (response.code() == 200) {
                    // Cargar el historial de ahorro en la lista
                    NivelUsuario nivelUsuario = response.body();
                    listHistorialPromociones = nivelUsuario.getListAhorroHistorialPromociones();

                    itemAhorroCuponesAdapter = new ItemAhorroCuponesAdapter(mContext, listHistorialPromociones, 1);
                    itemAhorroCuponesAdapter.notifyDataSetChanged();
                    lVAhorro.setAdapter(itemAhorroCuponesAdapter);

                    // Both calls together remove the separators between rows.
                    lVAhorro.setDivider(null);
                    lVAhorro.setDividerHeight(0);

                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for ApiMetodos and the adapter, which are created later.
        mContext = context;
    }
}
