/*
 * Search overlay that sits over the main screen and reuses MainActivity's shared search field,
 * header views and overlay frame. Typing three or more characters requests suggestions, while
 * recent searches are loaded once when the view is created. Each list fills from its own server
 * response. Confirming a search removes the overlay through the fragment tagged "BUSQUEDAS" and
 * restores the header, whether by the Cancel text, Enter/Done or tapping a suggestion or recent
 * entry. It also asks whichever of the map or home fragments is present to search promotions.
 * MapaFragment and HomeFragment are looked up by tag in onCreateView, and either may be null.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemBusquedasDelUsuarioAdapter;
import com.telmelio.heroesdelaeducacion.adapters.ItemBusquedasRecientesAdapter;
import com.telmelio.heroesdelaeducacion.menuPrincipal.pin.MapaFragment;
import com.telmelio.heroesdelaeducacion.models.BusquedaAutRESPONSE;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class BusquedasRecientesFragment extends Fragment {
    private ApiMetodos apiMetodos;
    private EditText eTBusqueda;
    private ListView lVBusqueda;
    private ListView lVBusquedasRecientes;
    /**
     * Suggestions from the latest autocomplete response; replaced on every 200 response, and item
     * clicks index into whatever list is current.
     */
    private List<BusquedaAutRESPONSE> listBusqueda;
    private List<BusquedaAutRESPONSE> listBusquedasUsuarios;
    private ItemBusquedasDelUsuarioAdapter adapter;
    private ItemBusquedasRecientesAdapter adapterBusquedasRecientes;
    /**
     * Null when no fragment with tag "MapaFragment" exists; every call into it is guarded by a
     * null check.
     */
    private MapaFragment mapaFragment;
    private HomeFragment homeFragment;
    /**
     * Set in onAttach(Context), so it is available by onCreateView, where it is cast to Activity
     * for ApiMetodos.
     */
    private Context mContext;
    private Activity activity;
    /**
     * Kept so onDestroyView can remove exactly this watcher from the shared field.
     */
    private TextWatcher textWatcher;

    public BusquedasRecientesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_busquedas_recientes, container, false);
        // Depends on onAttach(Context) having run first; otherwise mContext would still be null
        // here.
        apiMetodos = new ApiMetodos((Activity) mContext);
        eTBusqueda = MainActivity.eTBusqueda;
        lVBusqueda = (ListView)v.findViewById(R.id.lVBusquedaBusRecFra);
        lVBusquedasRecientes = (ListView) v.findViewById(R.id.lVBusquedasRecientesFra);
        // Both lookups run once per view creation, so a fragment added later is not seen until the
        // overlay is recreated.
        mapaFragment = (MapaFragment) getFragmentManager().findFragmentByTag("MapaFragment");
        homeFragment = (HomeFragment) getFragmentManager().findFragmentByTag("HomeFragment");
        MainActivity.tVCancelar.setVisibility(View.VISIBLE);

        MainActivity.tVCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches can run when both fragments are present, so each one searches its
                // own promotions.
                if (mapaFragment != null)
                {
                    buscarPromocionesEnMapaFragment();
                }

                if (homeFragment != null)
                {
                    buscarPromocionesEnHomeFragment();
                }
                ocultar();
                MainActivity.tVCancelar.setVisibility(View.GONE);
                MainActivity.iVIcPinBusqueda.setVisibility(View.VISIBLE);
                MainActivity.tVUbicacion.setVisibility(View.VISIBLE);
                ocultarTeclado();
                // Unlike the Enter path, Cancel records no search on the server.
                MainActivity.fraLaySobrepuesto.setVisibility(View.GONE);

            }
        });
        // MainActivity's search field outlives this overlay, so the watcher is removed in
        // onDestroyView.
        eTBusqueda.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every change once the text is long enough. For example, "ma" sends
                // nothing, while "mat" and then "mate" each send a request.
                if (s.toString().length() >= 3)
                {
                    wsBusquedaAut(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        eTBusqueda.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions usually arrive with a null event, so the null check lets a Done
                // action match through actionId alone. A hardware Enter matches through its key
                // code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    if (mapaFragment != null)
                    {
                        buscarPromocionesEnMapaFragment();
                    }

                    if (homeFragment != null)
                    {
                        buscarPromocionesEnHomeFragment();
                    }

                    ocultar();
                    MainActivity.tVCancelar.setVisibility(View.GONE);
                    MainActivity.iVIcPinBusqueda.setVisibility(View.VISIBLE);
                    MainActivity.tVUbicacion.setVisibility(View.VISIBLE);
                    MainActivity.fraLaySobrepuesto.setVisibility(View.GONE);
                    // Reads the shared field after the overlay has been removed; the field belongs
                    // to MainActivity, so its text is still available.
                    wsBusquedaUsuario(eTBusqueda.getText().toString());
                }
                // Returning false leaves the editor's default action handling in place after this
                // work.
                return false;
            }
        });
        wsGetBusquedasUsuarios();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, each reopening of the overlay would add another watcher to the same field,
        // and each watcher would fire its own request.
        eTBusqueda.removeTextChangedListener(textWatcher);
    }

    public void ocultarTeclado() {

        // Any exception is printed and swallowed, including the case where getCurrentFocus returns
        // null because no view has focus; the keyboard then simply stays open.
        try {
            View view = activity.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activity.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Removes the overlay through the manager by its "BUSQUEDAS" tag. On any exception the stack
     * trace is printed and the overlay stays.
     */
    public void ocultar() {
        try {

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("BUSQUEDAS"))
                    .commit();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    public void wsBusquedaAut(String palabra)
    {

        apiMetodos.wsBusquedaAut(palabra, new ApiMetodos.GetDataBusquedaAutRESPONSEList() {
            @Override
            public void getResponse(Response<List<BusquedaAutRESPONSE>> response) {
                // Only a 200 response replaces the list; any other code leaves the previous
                // suggestions on screen.
                if(response.code()==200){
                    listBusqueda = response.body();
                    adapter = new ItemBusquedasDelUsuarioAdapter(listBusqueda, getContext());
                    lVBusqueda.setAdapter(adapter);
                    lVBusqueda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The chosen word goes into the shared field before the server records
                            // it and before the promotion searches run.
                            eTBusqueda.setText(listBusqueda.get(position).getPalabra());
                            ocultar();
                            wsBusquedaUsuario(listBusqueda.get(position).getPalabra());

                            if (mapaFragment != null)
                            {
                                buscarPromocionesEnMapaFragment();
                            }

                            if (homeFragment != null)
                            {
                                buscarPromocionesEnHomeFragment();
                            }

                            try {
                                View focusView = activity.getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Ends the flow by hiding Cancel and showing the location and pin
                            // views again.
                            ocultarHecho();
                        }
                    });
                    // The adapter is new, so this only triggers a redraw of the list that was just
                    // set.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Restores the same three header views that the Cancel and Enter paths restore by hand.
     */
    public void ocultarHecho() {
        MainActivity mainActivity = new MainActivity();
        mainActivity.tVCancelar.setVisibility(View.GONE);
        mainActivity.tVUbicacion.setVisibility(View.VISIBLE);
        mainActivity.iVIcPinBusqueda.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the host activity for the keyboard-hiding code in the click handlers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    /**
     * Sends the word to the server as a user search; the response is received but ignored.
     */
    public void wsBusquedaUsuario(String palabra)
    {
        apiMetodos.wsBusquedaUsuario(palabra, new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> response) {

            }
        });
    }

    /**
     * Loads the user's recent searches once each time the view is created; only a 200 response
     * that arrives while this overlay is still attached fills the list.
     */
    public void wsGetBusquedasUsuarios()
    {
        // A different ApiMetodos overload that takes no word and returns the user's saved searches
        // as a list.
        apiMetodos.wsBusquedaUsuario( new ApiMetodos.GetDataBusquedaAutRESPONSEList() {
            @Override
            public void getResponse(Response<List<BusquedaAutRESPONSE>> response) {

                if(response.code()==200 && isAdded()){
                    listBusquedasUsuarios = response.body();
                    adapterBusquedasRecientes = new ItemBusquedasRecientesAdapter(listBusquedasUsuarios, getContext());
                    lVBusquedasRecientes.setAdapter(adapterBusquedasRecientes);
                    lVBusquedasRecientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Same flow as a suggestion tap, but it reads from the recent-search
                            // list.
                            eTBusqueda.setText(listBusquedasUsuarios.get(position).getPalabra());
                            ocultar();
                            wsBusquedaUsuario(listBusquedasUsuarios.get(position).getPalabra());

                            if (mapaFragment != null)
                            {
                                buscarPromocionesEnMapaFragment();
                            }

                            if (homeFragment != null)
                            {
                                buscarPromocionesEnHomeFragment();
                            }

                            try {
                                View focusView = activity.getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            ocultarHecho();
                        }
                    });
                }
            }
        });
    }
    /**
     * Stores the context before the superclass call; onCreateView uses it to build ApiMetodos.
     */
    @Override
    public void onAttach(Context context) {
        mContext=context;
        super.onAttach(context);
    }

    /**
     * Has no null check of its own; every caller checks mapaFragment first.
     */
    public void buscarPromocionesEnMapaFragment()
    {
        mapaFragment.buscarPromocionesPorTxtEnHome();
    }

    /**
     * Has no null check of its own; every caller checks homeFragment first.
     */
    public void buscarPromocionesEnHomeFragment()
    {
        homeFragment.buscarPromocionesPorTxtEnHome();
    }
}
