/*
 * Builds the home menu's list of giro rows: each row shows an image and a name, and tapping it
 * expands a strip of subgiro entries beneath it and asks ApiMetodos.wsGetPromociones for matching
 * promotions. The constructor sizes the two static arrays linLaySelected and linLaySelected2 to
 * the list length. getView then stores each bound row's two highlight layouts in them, so the
 * click handler and the default-selection check can recolour rows by position. The chosen giro,
 * subgiro and promotion list are pushed into HomeFragment's shared fields, and cambiarSeleccion
 * walks HomeFragment.lVMenu to collapse the other rows. Rows whose giro id matches the
 * idRefiereYGana, idMasAdelanto or idSeguros string resources get neither a click listener nor the
 * default highlight.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.HomeFragment;
import com.telmelio.heroesdelaeducacion.models.Giro;
import com.telmelio.heroesdelaeducacion.models.ObjetoPromocion;
import com.telmelio.heroesdelaeducacion.models.Subgiro;
import com.telmelio.heroesdelaeducacion.services.ApiClient;
import com.telmelio.heroesdelaeducacion.services.ApiInterface;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Response;

public class ItemOpcionMenuHomeAdapter extends BaseAdapter{
    private int status;
    /**
     * Indexed by adapter position; an entry stays null until getView has built that position, and
     * it then holds the most recently built view's layout. Being static, the arrays are replaced
     * by each new adapter, so all instances share the latest pair.
     */
    public static LinearLayout[] linLaySelected;
    public static LinearLayout[] linLaySelected2;
    private List<Giro> arrayList;
    private Context context;
    /**
     * Static, so the constructor's assignment replaces the activity seen by every instance; the
     * click handlers use it for focus lookup and to find the fragment tagged "HomeFragment".
     */
    public static Activity activity;
    private LatLng latLng;
    private String accessToken;
    private int idGiroSeleccionado;
    private ApiInterface apiInterface;
    /**
     * Giro id highlighted when rows are first built; 0 means none. cambiarSeleccion resets it to
     * 0, so rows rebuilt after the first tap are no longer highlighted by default.
     */
    private int idGiroSeleccionadoDefault;
    private ObjetoPromocion objetoPromocion;
    private ApiMetodos apiMetodos;

    /**
     * arrayList must be non-null and keep its size, since both highlight arrays are sized from it
     * and indexed by position.
     */
    public ItemOpcionMenuHomeAdapter(List<Giro> arrayList, Context context, LatLng latLng, String accessToken, int status, Activity activity, int idGiroSeleccionadoDefault) {
        this.arrayList = arrayList;
        this.context = context;
        this.latLng = latLng;
        this.status = status;
        this.accessToken = accessToken;
        this.activity = activity;
        this.apiMetodos = new ApiMetodos(activity);
        this.idGiroSeleccionadoDefault = idGiroSeleccionadoDefault;

        linLaySelected = new LinearLayout[arrayList.size()];// variable global para cambiar el color del item seleccionado
        linLaySelected2 = new LinearLayout[arrayList.size()];// variable global para cambiar el color del item seleccionado

    }

    public ItemOpcionMenuHomeAdapter() {
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the giro id, not the position.
        return arrayList.get(position).getIdGiro();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a new row, and the array entries set
        // below always point at the newest view for that position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_opcion_menu_home, null);
        LinearLayout linLaySelectedItemOpcMH, linLayContenedorItemOpcMenuHome, linLaySubgiros;
        ImageView iVGiroItemOpcMH;
        TableRow tableRow;
        TextView tVNombreGiroItemOpcMH, tVNombreGiro2;

        linLaySelectedItemOpcMH = view.findViewById(R.id.linLaySelectedItemOpcMH);
        linLayContenedorItemOpcMenuHome = view.findViewById(R.id.linLayContenedorItemOpcMenuHome);
        linLaySelected[position] = linLaySelectedItemOpcMH;// guarda los linLay seleccionados para cambiarles el color
        linLaySelected2[position] = linLayContenedorItemOpcMenuHome;// guarda los linLay seleccionados para cambiarles el color

        iVGiroItemOpcMH = view.findViewById(R.id.iVGiroItemOpcMH);
        tVNombreGiroItemOpcMH = view.findViewById(R.id.tVNombreGiroItemOpcMH);
        linLaySubgiros = view.findViewById(R.id.linLaySubgirosItemOpcMenuH);
        linLaySubgiros.setBackgroundColor(Color.parseColor("#DBDBDB"));

        tableRow = view.findViewById(R.id.tRGiroItemOpcMenuH);

        final Subgiro listSubgiros[] = arrayList.get(position).getSubgiros();

        tVNombreGiro2 = view.findViewById(R.id.tVNombreGiro2);
        tVNombreGiro2.setVisibility(View.GONE);

        // A failed image load is only logged, leaving the icon empty while the rest of the row is
        // still filled in.
        try {
            Picasso.get().load(arrayList.get(position).getImgGiro()).into(iVGiroItemOpcMH);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        tVNombreGiroItemOpcMH.setText(arrayList.get(position).getNombre());


        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        // The excluded ids come from string resources parsed with Integer.parseInt, so each of
        // those resources must hold a decimal integer or this line throws NumberFormatException.
        // Excluded rows render but ignore taps.
        if(arrayList.get(position).getIdGiro() != Integer.parseInt(context.getResources().getString(R.string.idRefiereYGana)) && arrayList.get(position).getIdGiro() != Integer.parseInt(context.getResources().getString(R.string.idMasAdelanto)) && arrayList.get(position).getIdGiro() != Integer.parseInt(context.getResources().getString(R.string.idSeguros)))
        {
            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HomeFragment homeFragment = new HomeFragment();

                    // While the keyboard flag is set, a tap only hides the keyboard and changes
                    // nothing else; a second tap is needed to select the giro.
                    if (homeFragment.tecladoAbierto == true)//presionó sobre un giro con el teclado abierto, se cierra el teclado
                    {
                        try{
                            View view = activity.getCurrentFocus();
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else {//homeFragment.tecladoAbierto == false -> tecladoCerrado

                        // The search text survives only when the already chosen giro is tapped
                        // again; in that case it is sent below as the search filter, otherwise the
                        // request uses an empty string.
                        if(homeFragment.idGiroElegido != arrayList.get(position).getIdGiro())//se tocó un giro distinto al seleccionado
                        {
                            MainActivity.eTBusqueda.setText("");//borra la busqueda
                        }

                        // Recorded before the expand/collapse branch, so collapsing a row still
                        // leaves that giro as the chosen one.
                        HomeFragment.idGiroElegido = arrayList.get(position).getIdGiro();

                        // The container's child count is the only record of whether the row is
                        // expanded; collapsing whitens both layouts and removes the subgiros
                        // without requesting promotions.
                        if (linLaySubgiros.getChildCount() > 0) //esta desplegado, hay que cerrarlo
                         {
                            linLaySelected[position].setBackgroundColor(Color.parseColor("#ffffff"));
                            linLaySelected2[position].setBackgroundColor(Color.parseColor("#ffffff"));
                            linLaySubgiros.removeAllViews();
                        } else {
                            /*DESPLIEGA LOS SUBGIROS*/
                            linLaySelected[position].setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado2));
                            linLaySelected2[position].setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado));

                            idGiroSeleccionado = arrayList.get(position).getIdGiro();

                            // Also resets the chosen subgiro to 0, so a subgiro picked under
                            // another giro does not carry over.
                            setIdGiroHomeFragment(idGiroSeleccionado);
                            MainActivity.eTBusqueda.setHint("Buscar "+arrayList.get(position).getNombre());

                            //si no hay texto en el buscar se piden todas las promociones del giro seleccionado
                            String textoBusqueda = MainActivity.eTBusqueda != null && !MainActivity.eTBusqueda.getText().toString().equals("") ? MainActivity.eTBusqueda.getText().toString() : "";

                            // Clearing is guarded because the shared promotion list may not exist
                            // yet; a failure is swallowed and the request still goes out.
                            try {
                                HomeFragment.listPromociones.clear();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                            // The Mapbox position is converted to the Google Maps LatLng type that
                            // wsGetPromociones takes. The subgiro argument is 0 here, while
                            // subgiro taps below pass the tapped subgiro's id.
                            apiMetodos.wsGetPromociones(textoBusqueda, 1, new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()), arrayList.get(position).getIdGiro(), 0, false, new ApiMetodos.GetDataObjetoPromocionCallback() {
                                @Override
                                public void getResponse(Response<ObjetoPromocion> response) {
                                    // Only status 200 is handled; any other code leaves the list
                                    // unchanged. A null or empty promotion list makes the fragment
                                    // tagged "HomeFragment" show its no-results state.
                                    if (response.code() == 200) {
                                        if (response.body().getPromociones() != null && response.body().getPromociones().size() > 0) {
                                            objetoPromocion = response.body();
                                            homeFragment.listPromociones = objetoPromocion.getPromociones();

                                            //actualiza el listPromoBusqueda
                                            homeFragment.actualizarListadoDeBusqueda(objetoPromocion.getPromociones(), context, latLng, arrayList.get(position).getIdGiro(), 0, false);

                                        } else ((HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("HomeFragment")).visibilidadSinResultados(true);

                                    }
                                }
                            });

                            // Runs as soon as wsGetPromociones returns, independent of when the
                            // callback fires.
                            HomeFragment.lVBusqueda.setAdapter(HomeFragment.adapterBusqueda);

                            // With zero subgiros the loop adds nothing, so the container stays
                            // empty and the next tap on this row takes the expand branch again,
                            // re-highlighting and re-requesting.
                            TextView[] tVNombreSubgiro = new TextView[listSubgiros.length];
                            final LinearLayout[] linLayItemSubgiro = new LinearLayout[listSubgiros.length];
                            final View[] view = new View[listSubgiros.length];

                            for (int i = 0; i < listSubgiros.length; i++) {
                                view[i] = LayoutInflater.from(context).inflate(R.layout.item_subgiro_menu, null);
                                tVNombreSubgiro[i] = view[i].findViewById(R.id.tVNombreSubgiroItemSubgiroMenu);
                                linLayItemSubgiro[i] = view[i].findViewById(R.id.linLayItemSubgiroMenu);
                                tVNombreSubgiro[i].setText(listSubgiros[i].getNombreSubgiro());

                                // Copied into a final local so each listener keeps its own index;
                                // the loop variable cannot be captured.
                                final int position2 = i;
                                linLayItemSubgiro[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Sets only the subgiro id; the giro id stays as set when
                                        // the row was expanded.
                                        setIdSubgiroHomeFragment(listSubgiros[position2].getIdSubgiros());

                                        final HomeFragment homeFragment = new HomeFragment();
                                        if (homeFragment.listPromociones != null)
                                            homeFragment.listPromociones.clear();

                                        // Every subgiro view in this strip is repainted grey
                                        // before the tapped one is highlighted, so exactly one
                                        // subgiro shows as selected.
                                        for (int i=0;i<view.length;i++) {
                                            try {
                                                view[i].setBackgroundColor(Color.parseColor("#CECECE"));
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        linLayItemSubgiro[position2].setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado));

                                        // Subgiro requests always send an empty search text,
                                        // whatever is typed in the search box.
                                        apiMetodos.wsGetPromociones("", 1, new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()), arrayList.get(position).getIdGiro(), listSubgiros[position2].getIdSubgiros(), false, new ApiMetodos.GetDataObjetoPromocionCallback() {
                                            @Override
                                            public void getResponse(retrofit2.Response<ObjetoPromocion> response) {

                                                if (response.code() == 200) {
                                                    if (response.body().getPromociones() != null && response.body().getPromociones().size() > 0)
                                                    {
                                                        objetoPromocion = response.body();

                                                        homeFragment.listPromociones = objetoPromocion.getPromociones();

                                                        //actualiza el listPromoBusqueda
                                                        homeFragment.actualizarListadoDeBusqueda(objetoPromocion.getPromociones(),context, latLng, arrayList.get(position).getIdGiro(), listSubgiros[position2].getIdSubgiros(), false);

                                                    } else ((HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("HomeFragment")).visibilidadSinResultados(true);
                                                }
                                            }
                                        });

                                        HomeFragment.lVBusqueda.setAdapter(HomeFragment.adapterBusqueda);

                                    }
                                });


                                // A separator follows each subgiro; only the last one gets 40
                                // pixels of bottom padding to space the strip from the next row.
                                LinearLayout linLaySeparadorSubgiros = new LinearLayout(context);
                                linLaySeparadorSubgiros.setBackgroundColor(Color.parseColor("#CECECE"));

                                if (i == listSubgiros.length - 1)//agrega espacio después del último subgiro
                                    linLaySeparadorSubgiros.setPadding(0, 0, 0, 40);
                                else
                                    linLaySeparadorSubgiros.setPadding(0, 0, 0, 0);


                                // Each subgiro is added with its separator, so three subgiros give
                                // the container six children.
                                linLaySubgiros.addView(view[i]);
                                linLaySubgiros.addView(linLaySeparadorSubgiros);
                            }
                        }

                        // Runs after both collapsing and expanding, so tapping any row collapses
                        // every other visible row.
                        cambiarSeleccion(position);

                    }
                }
            });

            // Only applies while the default id is still nonzero; after the first tap,
            // cambiarSeleccion has cleared it.
            if(idGiroSeleccionadoDefault != 0 && idGiroSeleccionadoDefault == arrayList.get(position).getIdGiro())
            {
                linLaySelected[position].setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado2));
                linLaySelected2[position].setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado));
            }

        }//fin if
        return view;
    }


    //cambia el color del elemento seleccionado
    public void cambiarSeleccion (int position)
    {
        // Highlighting of the tapped row is left to the click handler; this method only clears the
        // others.
        int n=getCount();//cantidad de items
        View linLaySeleccionado;
        // The default giro's highlight is cleared first, unless its row was never bound (it is
        // then built without it). After that, every visible row except position is whitened and
        // collapsed.
        if(idGiroSeleccionadoDefault != 0)
        {
            for(int i=0;i<getCount();i++)
            {
                if(idGiroSeleccionadoDefault==arrayList.get(i).getIdGiro() && linLaySelected[i] != null)
                {
                    linLaySelected[i].setBackgroundColor(Color.parseColor("#ffffff"));
                    linLaySelected2[i].setBackgroundColor(Color.parseColor("#ffffff"));
                }

            }
        }
        // Cleared here so getView stops applying the default highlight to rows built later.
        idGiroSeleccionadoDefault = 0;
        HomeFragment homeFragment = new HomeFragment();
        //recorre los items del listview y deselecciona todos menos el de la posicion elegida
        for(int i=0;i<n;i++)
        {
            // Converts an adapter position to a ListView child index: with first visible position
            // 3, position 5 is child 2. Off-screen positions give null, whose exception is caught,
            // so only visible rows are whitened and collapsed.
            linLaySeleccionado=homeFragment.lVMenu.getChildAt(i-homeFragment.lVMenu.getFirstVisiblePosition());
            if(i!=position)//deseleccionar la anterior seleccion
            {
                try{
                    LinearLayout linLaySelectedItemOpcMH = linLaySeleccionado.findViewById(R.id.linLaySelectedItemOpcMH);
                    LinearLayout linLayContenedorItemOpcMenuHome = linLaySeleccionado.findViewById(R.id.linLayContenedorItemOpcMenuHome);
                    LinearLayout linLaySubgiros = linLaySeleccionado.findViewById(R.id.linLaySubgirosItemOpcMenuH);
                    linLaySelectedItemOpcMH.setBackgroundColor(Color.parseColor("#ffffff"));
                    linLayContenedorItemOpcMenuHome.setBackgroundColor(Color.parseColor("#ffffff"));
                    linLaySubgiros.removeAllViews();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When nothing has focus, getCurrentFocus returns null and the resulting exception is only
     * logged, so the keyboard stays as it was.
     */
    public void ocultarTeclado()
    {
        try{
            View view = activity.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager)activity.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Targets adapter position 0 only: it hides that row's marker layout and colours its container
     * as selected. Nothing changes when position 0 is scrolled out of view, since the lookup then
     * yields null and the exception is caught.
     */
    public void seleccionarLoMasNuevo() {
        View linlaySeleccionado;
        HomeFragment homeFragment = new HomeFragment();
        linlaySeleccionado=homeFragment.lVMenu.getChildAt(0-homeFragment.lVMenu.getFirstVisiblePosition());
        try{
            LinearLayout linLaySelectedItemOpcMH = linlaySeleccionado.findViewById(R.id.linLaySelectedItemOpcMH);
            LinearLayout linLayContenedorItemOpcMenuHome = linlaySeleccionado.findViewById(R.id.linLayContenedorItemOpcMenuHome);

            linLaySelectedItemOpcMH.setVisibility(View.INVISIBLE);
            linLayContenedorItemOpcMenuHome.setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Setting the subgiro to 0 together with the giro means a new giro starts with no subgiro
     * chosen.
     */
    public void setIdGiroHomeFragment(int idGiro) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setIdGiroElegido(idGiro);
        homeFragment.setIdSubgiroElegido(0);
    }

    public void setIdSubgiroHomeFragment(int idSubgiro) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setIdSubgiroElegido(idSubgiro);
    }

}
