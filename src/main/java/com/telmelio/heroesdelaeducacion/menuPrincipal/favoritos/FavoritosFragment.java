/*
 * Shows the user's saved favorites. onCreateView shows the loading view, hides MainActivity's
 * overlay frame and calls ws, whose callback fills the ListView or prompts the user when the list
 * is empty. A 400 response repeats the request at most once per fragment instance. mContext,
 * stored in onAttach before the view is built, supplies the Activity for ApiMetodos, the adapter
 * and the dialogs.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.favoritos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemFavoritosAdapter;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.models.ObjetoGetFavoritos;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class FavoritosFragment extends Fragment {

    private ApiMetodos apiMetodos;
    private Context mContext;
    private ListView listView;
    private ItemFavoritosAdapter adapter;
    private List<ObjetoGetFavoritos> list;
    /**
     * Starts false and is set true on the first 400. It is never reset, so later 400s on this
     * instance get no retry.
     */
    private boolean reintentado;
    /**
     * Static, so it holds the loading view from the most recently created fragment view, and
     * mostrarLoading acts on that view.
     */
    public static View viewLoading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favoritos, container, false);
        viewLoading = v.findViewById(R.id.viewLoading);
        mostrarLoading(true);
        // The cast requires the context received in onAttach to be an Activity.
        apiMetodos = new ApiMetodos((Activity) mContext);
        listView = (ListView) v.findViewById(R.id.lVFavoritosFra);

        // The request starts as soon as the view is built. The loading view shown above is hidden
        // only in the callback.
        ws();



        // Hides MainActivity's shared overlay frame each time this view is created.
        MainActivity.fraLaySobrepuesto.setVisibility(View.GONE);
        return v;
    }

    public void ws(){
        apiMetodos.wsGetFavoritos(new ApiMetodos.GetDataObjetoGetFavoritosListCallback() {
            @Override
            public void getResponse(Response<List<ObjetoGetFavoritos>> response) {
                // Codes other than 200 and 400 change nothing except hiding the loading view.
                switch (response.code()){
                    case 200:
                        list = response.body();
                        // An empty list leaves the ListView without an adapter and shows a prompt
                        // to add favorites instead, unless the user has already left this screen.
                        if(list.size() > 0){
                            adapter = new ItemFavoritosAdapter(list, mContext);
                            listView.setAdapter(adapter);
                        }else if (isAdded()){
                            new UnaOpcion001Dialog((Activity) mContext, "Advertencia", "Busca tus establecimientos favoritos y agrégalos para verlos aquí", getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null).show(getFragmentManager(), "advertencia");
                        }
                        break;
                    // A 400 response sends the same request once more. The loading view is still
                    // hidden below, even though the retry is pending.
                    case 400:
                        if (!reintentado) {
                            reintentado = true;
                            ws();
                        }
                        break;
                }
                mostrarLoading(false);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This context is kept for the whole attachment and used by ws, the adapter and the
        // dialogs.
        mContext = context;
    }

    public void mostrarLoading(boolean mostrar){
        if (mostrar) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }
}
