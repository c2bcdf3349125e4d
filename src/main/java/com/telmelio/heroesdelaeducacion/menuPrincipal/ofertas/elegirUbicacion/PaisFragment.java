/*
 * Shows the list of countries in the country tab of ElegirUbicacionActivity. onAttach keeps the
 * context; onCreateView then builds ApiMetodos from it, binds the list and requests the country
 * codes. A 200 reply sets an ItemPaisAdapter on the list. The ListView is a static field, so it
 * refers to the view of the most recently created fragment.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemPaisAdapter;
import com.telmelio.heroesdelaeducacion.models.MonedaPais;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

/**
 * Country tab of ElegirUbicacionActivity. A tap on a country is handled by ItemPaisAdapter.
 */
public class PaisFragment extends Fragment {

    // Static because ItemPaisAdapter reaches it through a new instance of this class.
    public static ListView listView;
    /**
     * Set in onAttach, which runs before onCreateView. It is cast to Activity there, so the host
     * must be an Activity.
     */
    private Context mContext;
    private ApiMetodos apiMetodos;

    public PaisFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pais, container, false);

        // Depends on onAttach having already stored the context.
        apiMetodos = new ApiMetodos((Activity) mContext);

        listView = view.findViewById(R.id.lVPais);

        wsGetCodigosPaises();

        return view;
    }

    public void wsGetCodigosPaises() {
        apiMetodos.wsGetCodigosPaises(new ApiMetodos.GetDataMonedaPaisListCallback() {
            @Override
            public void getResponse(Response<List<MonedaPais>> response) {
                if (response.code() == 200) {
                    // The callback reads the static listView and mContext when the reply arrives,
                    // so a late reply fills whichever list was bound last.
                    listView.setAdapter(new ItemPaisAdapter(mContext, response.body()));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
