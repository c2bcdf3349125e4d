/*
 * Builds the search-result rows of a ListView from a list of Promociones, inflating a fresh row
 * for each position and filling in the name, the offer, the description, both images, the distance
 * and the remaining days. Tapping the name or the main image opens EstablecimientoActivity, and
 * tapping the secondary image opens PromocionActivity; a guest user gets a limited-access dialog
 * instead unless the promotion is a free coupon. The heart icon calls accionFavorito, whose
 * callback updates the model and then repaints the visible row through cambiarIconoFav. When a row
 * near the end is drawn, getView calls addMoreItems, which appends the next server page to the
 * same list and refreshes this adapter and HomeFragment.adapterBusqueda.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.EstablecimientoActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.HomeFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.PromocionActivity;
import com.telmelio.heroesdelaeducacion.models.FavoritoPOST;
import com.telmelio.heroesdelaeducacion.models.ObjetoPromocion;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Response;

public class ItemBusquedaPromocionesAdapter extends BaseAdapter {

    /**
     * Stored as passed in, not copied. addMoreItems appends to this list and accionFavorito
     * changes its elements, so the caller's list sees both kinds of change.
     */
    private List<Promociones> listPromociones;
    private Context context;
    LinearLayout linearLayoutContenedor;
    /**
     * Reassigned on every getView call, so it only points at the heart of the row built last. The
     * favorite callback therefore finds its row again through cambiarIconoFav instead of using
     * this field.
     */
    private ImageView iVFavorito;
    private LatLng latLngUsuario;
    /**
     * paginaActual is the page already loaded, and addMoreItems increments it before requesting,
     * so a value of 1 makes the next request ask for page 2. idGiro and idSubgiro go unchanged
     * into every page request.
     */
    private int paginaActual = 1, idGiro = 0, idSubgiro = 0;
    /**
     * loMasNuevo is sent with each page request and also makes cambiarSeleccion mark the first
     * menu row. When sinPaginado is true, getView never triggers automatic paging.
     */
    private boolean loMasNuevo = false, sinPaginado;
    /**
     * Used only to read tecladoAbierto and to call mostrarLoading around page loads.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private Activity activity;
    /**
     * Created from the activity in the constructor and shared by paging and favorite requests.
     */
    private ApiMetodos apiMetodos;

    /**
     * The context is cast to Activity, FragmentActivity and AppCompatActivity when dialogs are
     * shown, so it must be an AppCompatActivity for the click paths to work. latLngUsuario must be
     * non-null before a row's name or main image is tapped.
     */
    public ItemBusquedaPromocionesAdapter(List<Promociones> listPromociones, Context context, int paginaActual, LatLng latLngUsuario, int idGiro, int idSubgiro, boolean loMasNuevo, boolean sinPaginado, Activity activity){
        this.listPromociones = listPromociones;
        this.context = context;
        this.paginaActual = paginaActual;
        this.latLngUsuario = latLngUsuario;
        this.idGiro = idGiro;
        this.idSubgiro = idSubgiro;
        this.loMasNuevo = loMasNuevo;
        this.sinPaginado = sinPaginado;
        this.activity = activity;
        apiMetodos = new ApiMetodos(this.activity);
    }

    @Override
    public int getCount() {
        return listPromociones.size();
    }

    @Override
    public Object getItem(int position) {
        return listPromociones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the promotion's getIdPromociones, the same value that is later sent as the
        // idPromocionesSucursales extra.
        return listPromociones.get(position).getIdPromociones();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With a null context nothing is bound, and the incoming convertView, which may be null,
        // is returned as is.
        if(context != null) {
            try {
                // A new row is inflated every time and the recycled view is ignored, so each row
                // starts with the layout's default visibility and no listeners. That is why the
                // hidden-text branch below only ever hides views and nothing re-shows them.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_busqueda_promociones, null);
            }catch (Exception e){
                e.printStackTrace();
                // If inflation fails, the recycled view, or null, is returned unbound.
                return convertView;
            }

            TextView nombreSucursal = (TextView) convertView.findViewById(R.id.tVNombreSucursalItemBusEs2);
            ImageView imagenPrincipal = (ImageView) convertView.findViewById(R.id.iVPrincipalSucursalItemBusEs2);
            ImageView imagenSecundaria = (ImageView) convertView.findViewById(R.id.iVImgSecundariaItemBusEs2);
            TextView ofertaSucursal = (TextView) convertView.findViewById(R.id.tVOfertaSucursalItemBusEs2);
            TextView descripcionSucursal = (TextView) convertView.findViewById(R.id.tVDescripcionSucursalItemBusEs);
            TextView dias = (TextView) convertView.findViewById(R.id.tVDiasItemBusEs2);
            TextView distancia = (TextView) convertView.findViewById(R.id.tVDistanciaSucursalItemBusEs2);
            ImageView iconoDias = convertView.findViewById(R.id.iVIcDiasBusPromoItem);
            ImageView fondoBlanco = convertView.findViewById(R.id.iVBackgroundWhiteItemBusPromo);
            LinearLayout filtroSobreImagen = convertView.findViewById(R.id.linLayFiltroSobreImagen);
            iVFavorito = convertView.findViewById(R.id.iVFavoritoBusquedaPromocionesItem);

            // When isMostrarTexto is false, the name, main image, offer, description and white
            // background are hidden and the filter overlay is removed from the layout. No click
            // listeners are set on the name or main image in that case, and only the secondary
            // image, days, distance and heart stay active.
            if(listPromociones.get(position).isMostrarTexto()) {
                try {
                    nombreSucursal.setText(listPromociones.get(position).getEstablecimiento());
                    // Color.parseColor throws on a malformed or null color string. The catch keeps
                    // the row rendering with the text already set and the layout's default color.
                    nombreSucursal.setTextColor(Color.parseColor(listPromociones.get(position).getColorNombreEstablecimiento()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Any exception from Picasso is caught, so a bad image path leaves the image
                    // empty while the rest of the row still binds.
                    Picasso.get().load(listPromociones.get(position).getImgPerfilEstablecimiento()).into(imagenPrincipal);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ofertaSucursal.setText(listPromociones.get(position).getCantidad());
                    ofertaSucursal.setTextColor(Color.parseColor(listPromociones.get(position).getColorCantidadPromocion()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The description text is set outside the try, so only the color parsing is
                // guarded.
                descripcionSucursal.setText(listPromociones.get(position).getPromocion());
                try {
                    descripcionSucursal.setTextColor(Color.parseColor(listPromociones.get(position).getColorPromocionDescripcion()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nombreSucursal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing preference defaults to true, so a user with no stored flag is
                        // treated as a guest. A guest may only open promotions whose isCuponLibre
                        // is true.
                        boolean isUsuarioInvitado = context.getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("usuarioInvitado", true);
                        if (isUsuarioInvitado && !listPromociones.get(position).isCuponLibre()) {
                            UnaOpcion001Dialog unaOpcion001Dialog = new UnaOpcion001Dialog((Activity) context,
                                    "Acceso limitado",
                                    "Para utilizar esta promoción necesitas contar con una membresía activa.\nValida con tu empresa o departamento correspondiente.",
                                    context.getResources().getDrawable(R.drawable.ic_advertencia),
                                    "Aceptar",
                                    null);

                            // Casting the context to FragmentActivity gives access to the support
                            // fragment manager; the dialog is shown under the tag "advertencia".
                            unaOpcion001Dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "advertencia");
                        } else {
                            Intent intent = new Intent(context, EstablecimientoActivity.class);
                            intent.putExtra("idEstablecimiento", listPromociones.get(position).getIdEstablecimiento());
                            // The user's position comes from the constructor's latLngUsuario, not
                            // from the preferences that addMoreItems reads.
                            intent.putExtra("latitudUsuario", latLngUsuario.getLatitude());
                            intent.putExtra("longitudUsuario", latLngUsuario.getLongitude());
                            context.startActivity(intent);
                        }
                    }
                });

                // Same guest check and navigation as the name listener, so both views lead to the
                // same establishment screen.
                imagenPrincipal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isUsuarioInvitado = context.getSharedPreferences("usuario", Context.MODE_PRIVATE).getBoolean("usuarioInvitado", true);
                        if (isUsuarioInvitado && !listPromociones.get(position).isCuponLibre()) {
                            UnaOpcion001Dialog unaOpcion001Dialog = new UnaOpcion001Dialog((Activity) context,
                                    "Acceso limitado",
                                    "Para utilizar esta promoción necesitas contar con una membresía activa.\nValida con tu empresa o departamento correspondiente.",
                                    context.getResources().getDrawable(R.drawable.ic_advertencia),
                                    "Aceptar",
                                    null);

                            unaOpcion001Dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "advertencia");
                        } else {
                            Intent intent = new Intent(context, EstablecimientoActivity.class);
                            intent.putExtra("idEstablecimiento", listPromociones.get(position).getIdEstablecimiento());
                            intent.putExtra("latitudUsuario", latLngUsuario.getLatitude());
                            intent.putExtra("longitudUsuario", latLngUsuario.getLongitude());
                            context.startActivity(intent);
                        }
                    }
                });
            }else{
                nombreSucursal.setVisibility(View.INVISIBLE);
                imagenPrincipal.setVisibility(View.INVISIBLE);
                ofertaSucursal.setVisibility(View.INVISIBLE);
                descripcionSucursal.setVisibility(View.INVISIBLE);
                fondoBlanco.setVisibility(View.INVISIBLE);
                filtroSobreImagen.setVisibility(View.GONE);
            }

            // Permanent promotions hide the day icon and the counter. The counter text is still
            // set further down, but it stays invisible.
            if(listPromociones.get(position).isPermanente()){
                iconoDias.setVisibility(View.INVISIBLE);
                dias.setVisibility(View.INVISIBLE);
            }

            // While HomeFragment reports the keyboard as open, a tap only closes the keyboard and
            // the tap is used up. Otherwise the guest check runs and then a stored location is
            // required before the promotion opens.
            imagenSecundaria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(homeFragment.tecladoAbierto){
                        try {
                            View view = activity.getCurrentFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            // getCurrentFocus can return null, and then getWindowToken throws. The
                            // catch falls back to ItemOpcionMenuHomeAdapter.ocultarTeclado to
                            // close the keyboard.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }catch (Exception e){
                            ItemOpcionMenuHomeAdapter itemOpcionMenuHomeAdapter = new ItemOpcionMenuHomeAdapter();
                            itemOpcionMenuHomeAdapter.ocultarTeclado();
                            e.printStackTrace();
                        }
                    }else {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
                        boolean usuarioInvitado = sharedPreferences.getBoolean("usuarioInvitado", true);

                        if (usuarioInvitado && !listPromociones.get(position).isCuponLibre()) {
                            UnaOpcion001Dialog unaOpcion001Dialog = new UnaOpcion001Dialog((Activity) context,
                                    "Acceso limitado",
                                    "Para utilizar esta promoción necesitas contar con una membresía activa.\nValida con tu empresa o departamento correspondiente.",
                                    context.getResources().getDrawable(R.drawable.ic_advertencia),
                                    "Aceptar",
                                    null);

                            unaOpcion001Dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "advertencia");
                        }else {
                            // A stored latitude of "0", which is also the default when none is
                            // saved, means there is no location. In that case the
                            // limited-functionality dialog is shown instead of opening the
                            // promotion.
                            if (!sharedPreferences.getString("latitud", "0").equals("0")) {
                                // Every field PromocionActivity receives is copied from the model
                                // as an extra. Note that getIdPromocion travels as "idPromocion"
                                // and getIdPromociones as "idPromocionesSucursales".
                                Intent intent = new Intent(context, PromocionActivity.class);
                                intent.putExtra("nombre", listPromociones.get(position).getEstablecimiento());
                                intent.putExtra("promocion", listPromociones.get(position).getPromocion());
                                intent.putExtra("diasRestantes", listPromociones.get(position).getDiasRestantes());
                                intent.putExtra("distancia", listPromociones.get(position).getDistancia());
                                intent.putExtra("idPromocion", listPromociones.get(position).getIdPromocion());
                                intent.putExtra("cantidad", listPromociones.get(position).getCantidad());
                                intent.putExtra("imgPrincipal", listPromociones.get(position).getImgPerfilEstablecimiento());
                                intent.putExtra("imgSecundaria", listPromociones.get(position).getImgSecundaria());
                                intent.putExtra("direccion", listPromociones.get(position).getDireccion());
                                intent.putExtra("idEstablecimiento", listPromociones.get(position).getIdEstablecimiento());
                                intent.putExtra("favorito", listPromociones.get(position).isFavorito());
                                intent.putExtra("colorNombre", listPromociones.get(position).getColorNombreEstablecimiento());
                                intent.putExtra("colorDescripcion", listPromociones.get(position).getColorPromocionDescripcion());
                                intent.putExtra("colorCantidad", listPromociones.get(position).getColorCantidadPromocion());
                                intent.putExtra("idPromocionesSucursales", listPromociones.get(position).getIdPromociones());
                                intent.putExtra("idFavorito", listPromociones.get(position).getIdFavorito());
                                intent.putExtra("latitud", listPromociones.get(position).getLatitud());
                                intent.putExtra("longitud", listPromociones.get(position).getLongitud());
                                intent.putExtra("idGiro", listPromociones.get(position).getIdGiro());
                                intent.putExtra("idSubgiro", listPromociones.get(position).getIdSubgiro());
                                intent.putExtra("permanente", listPromociones.get(position).isPermanente());
                                intent.putExtra("isCupon", listPromociones.get(position).isCupon());

                                context.startActivity(intent);
                            } else {
                                mostrarDialogFuncionalidadLimitada();
                            }
                        }
                    }
                }
            });

            try {
                Picasso.get().load(listPromociones.get(position).getImgSecundaria()).into(imagenSecundaria);
            }catch (Exception e){
                e.printStackTrace();
            }

            distancia.setText(listPromociones.get(position).getDistancia());
            // The day count gets a suffix, so a value of 5 shows as "5 días".
            dias.setText(listPromociones.get(position).getDiasRestantes()+" días");

            // The heart reflects isFavorito in the model, which accionFavorito keeps in step with
            // the server response.
            if(listPromociones.get(position).isFavorito()){
                iVFavorito.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorites_selected));
            }else{
                iVFavorito.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorites_unselected));
            }

            iVFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A favorite is switched off by sending its idFavorito with false. A
                    // non-favorite with an idFavorito above 0, for example 42, reuses that record
                    // with true. Otherwise 0 is sent with true, so the server creates a new
                    // favorite.
                    if(listPromociones.get(position).isFavorito()){
                        accionFavorito(listPromociones.get(position).getIdFavorito(), listPromociones.get(position).getIdPromocion(), listPromociones.get(position).getIdEstablecimiento(), false, position, listPromociones.get(position).getIdPromociones());
                    }else {
                        if (listPromociones.get(position).getIdFavorito() > 0) {
                            accionFavorito(listPromociones.get(position).getIdFavorito(), listPromociones.get(position).getIdPromocion(), listPromociones.get(position).getIdEstablecimiento(), true, position, listPromociones.get(position).getIdPromociones());
                        } else {
                            accionFavorito(0, listPromociones.get(position).getIdPromocion(), listPromociones.get(position).getIdEstablecimiento(), true, position, listPromociones.get(position).getIdPromociones());
                        }
                    }
                }
            });

            // Pide la siguiente página cuando faltan 15 elementos para el final de la lista
            try {
                // Paging fires only when there are more than 19 rows, the row being drawn is
                // exactly 15 from the end, and sinPaginado is false. With 20 rows, drawing
                // position 5 loads the next page; if that page adds 20 rows, the next trigger is
                // position 25. A list of 19 rows or fewer never pages.
                if (getCount() > 19 && position == getCount() - 15 && !sinPaginado) {
                    homeFragment.mostrarLoading(true);
                    addMoreItems();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * The page counter goes up before the request and stays up even if the request fails. The
     * query text comes from MainActivity.eTBusqueda and the coordinates come from the "filtro"
     * preferences; a missing value defaults to "0" and parses to 0.0. These coordinates use the
     * Google Maps LatLng type, not the Mapbox one stored in latLngUsuario.
     */
    public void addMoreItems(){
        paginaActual++;
        SharedPreferences sharedPreferences = context.getSharedPreferences("filtro", Context.MODE_PRIVATE);

        apiMetodos.wsGetPromociones(MainActivity.eTBusqueda.getText().toString(), paginaActual, new com.google.android.gms.maps.model.LatLng(Double.parseDouble(sharedPreferences.getString("latitud", "0")), Double.parseDouble(sharedPreferences.getString("longitud", "0"))), idGiro, idSubgiro, loMasNuevo, new ApiMetodos.GetDataObjetoPromocionCallback() {
            @Override
            public void getResponse(Response<ObjetoPromocion> response) {
                // New rows are appended only on HTTP 200 with a non-null list. Both adapters are
                // refreshed and the loading indicator is hidden either way, so a failed page does
                // not leave the spinner showing.
                if(response.code() == 200){
                    if(response.body().getPromociones() != null) {
                        for (int i = 0; i < response.body().getPromociones().size(); i++) {
                            listPromociones.add(response.body().getPromociones().get(i));
                        }
                    }
                }

                notifyDataSetChanged();
                homeFragment.mostrarLoading(false);
                HomeFragment.adapterBusqueda.notifyDataSetChanged();
            }
        });
    }

    /**
     * The request sends idFavorito, idEstablecimiento, the desired state and a fixed true flag.
     * posicion is the list index captured when the heart was clicked.
     */
    public void accionFavorito(int idFavorito, int idPromocion, int idEstablecimiento, boolean favorito, int posicion, int idPromociones){
        apiMetodos.wsFavoritoAct(idFavorito, idEstablecimiento, favorito, true, new ApiMetodos.GetDataFavoritoPostCallback() {
            @Override
            public void getResponse(Response<FavoritoPOST> response) {
                // Only a 200 response changes anything, and the model takes the server's isActivo
                // and idFavorito rather than the requested state. Any other response leaves the
                // model and the icon untouched.
                if(response.code() == 200) {
                    listPromociones.get(posicion).setFavorito(response.body().isActivo());
                    listPromociones.get(posicion).setIdFavorito(response.body().getIdFavorito());
                    cambiarIconoFav(posicion, response.body().isActivo());
                }
            }
        });
    }

    /**
     * Repaints the heart of one row without rebuilding the list.
     */
    public void cambiarIconoFav(int posicion, boolean favorito){

        HomeFragment homeFragment = new HomeFragment();

        // The child index is the list position minus the first visible position; with posicion 12
        // and first visible 10, child 2 is used.
        View v = homeFragment.lVBusqueda.getChildAt(posicion - homeFragment.lVBusqueda.getFirstVisiblePosition());

        // A row that is off screen has no child view and is skipped; it will repaint from the
        // model the next time getView builds it.
        if(v == null)
            return;

        ImageView iVFav = (ImageView) v.findViewById(R.id.iVFavoritoBusquedaPromocionesItem);

        if(favorito){
            iVFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorites_selected));
        }else{
            iVFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorites_unselected));
        }
    }

    /**
     * For every entry in HomeFragment.listGiros, the menu row whose giro matches idGiro is
     * highlighted and every other row is reset to white. Rows that are off screen give a null
     * view, and the resulting exception is caught per row.
     */
    public void cambiarSeleccion(int idGiro){
        HomeFragment homeFragment = new HomeFragment();

        for(int i = 0; i < homeFragment.listGiros.size(); i++){
            if(homeFragment.listGiros.get(i).getIdGiro() == idGiro){
                View v = homeFragment.lVMenu.getChildAt(i - homeFragment.lVMenu.getFirstVisiblePosition());
                try {
                    ((LinearLayout) v.findViewById(R.id.linLaySelectedItemOpcMH)).setVisibility(View.VISIBLE);
                    ((LinearLayout) v.findViewById(R.id.linLayContenedorItemOpcMenuHome)).setBackgroundColor(context.getResources().getColor(R.color.colorGiroSeleccionado));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                View v = homeFragment.lVMenu.getChildAt(i - homeFragment.lVMenu.getFirstVisiblePosition());
                try {
                    ((LinearLayout) v.findViewById(R.id.linLaySelectedItemOpcMH)).setVisibility(View.INVISIBLE);
                    ((LinearLayout) v.findViewById(R.id.linLayContenedorItemOpcMenuHome)).setBackgroundColor(Color.parseColor("#ffffff"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // When loMasNuevo is set, the indicator on the first menu row is shown as well, alongside
        // any highlighted giro.
        if(loMasNuevo){
            View v = homeFragment.lVMenu.getChildAt(0 - homeFragment.lVMenu.getFirstVisiblePosition());
            try {
                ((LinearLayout) v.findViewById(R.id.linLaySelectedItemOpcMH)).setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The context must be an AppCompatActivity, because it is cast both to build the dialog and to
     * reach its fragment manager.
     */
    public void mostrarDialogFuncionalidadLimitada(){
        FuncionalidadLimitadaDialog funcionalidadLimitadaDialog = new FuncionalidadLimitadaDialog((Activity) context);
        funcionalidadLimitadaDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "funcionalidadLimitadaDialog");
    }
}
