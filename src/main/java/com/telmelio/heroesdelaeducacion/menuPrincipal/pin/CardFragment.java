/*
 * Renders one map-carousel card for the promotion at the position passed through getInstance,
 * reading from the list it shares with MapaFragment. onCreateView fills in the name, amount,
 * description, colors, images and favorite icon, then wires the taps. The main image opens the
 * establishment, the secondary image opens the promotion detail, the button asks MapaFragment for
 * a route, and the heart toggles the favorite through accionFavorito, which updates the shared
 * item and the icon. Guests get an access dialog unless the coupon is free, and a stored latitude
 * of "0" leads to the limited-functionality dialog instead. seleccionarLogo and deseleccionarLogo
 * switch the logo circle between its highlighted and gray images.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.EstablecimientoActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.PromocionActivity;
import com.telmelio.heroesdelaeducacion.models.FavoritoPOST;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.services.ApiClient;
import com.telmelio.heroesdelaeducacion.services.ApiInterface;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Response;

public class CardFragment extends Fragment {

    private CardView cardView;
    private ImageView iVCircle, iVPrincipal, iVFavorito;
    private Context mContext;
    /**
     * Captures the list that MapaFragment holds when this card is constructed. Changes made to its
     * items, such as favorite flags, are shared, but if MapaFragment later assigns a new list,
     * this card keeps the old one.
     */
    private List<Promociones> listPromociones = MapaFragment.listPromociones;
    private ApiInterface apiInterface;
    private ApiMetodos apiMetodos;

    /**
     * Stores the position in the arguments bundle, so the framework can recreate the fragment with
     * the same position; a constructor parameter would not survive that.
     */
    public static Fragment getInstance(int position) {
        CardFragment cardFragmentCarruselMapa = new CardFragment();
        Bundle parametros = new Bundle();
        parametros.putInt("position", position);
        cardFragmentCarruselMapa.setArguments(parametros);
        return cardFragmentCarruselMapa;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_carrusel_mapa, container, false);

        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        // mContext was set in onAttach; the cast requires the host to be an Activity.
        apiMetodos = new ApiMetodos((Activity) mContext);

        // Arguments exist only when the card was created through getInstance.
        final int position = this.getArguments().getInt("position");

        cardView = (CardView) view.findViewById(R.id.cardViewItemCarruselMapa);
        // The maximum elevation is eight times the current one; for example, a resting elevation
        // of 2 gives a maximum of 16.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 8);


        // Any failure while binding views or wiring listeners is logged, and the partly filled
        // view is still returned.
        try {
            final TextView tVNombre = (TextView) view.findViewById(R.id.tVNombreCarruselMapItem);
            final TextView tVOferta = (TextView) view.findViewById(R.id.tVOfertaCarruselMapItem);
            final TextView tVDescripcion = (TextView) view.findViewById(R.id.tVDescripcionCarruselMapItem);
            LinearLayout btnItem = (LinearLayout) view.findViewById(R.id.btnItemCarruselMapa);
            iVPrincipal = (ImageView) view.findViewById(R.id.iVPrincipalCarruselMapItem);
            final ImageView iVImgSecundaria = (ImageView) view.findViewById(R.id.iVImgSecundariaCarruselMapItem);
            iVCircle = (ImageView) view.findViewById(R.id.circleImageWhiteItemCarruselMapa);
            LinearLayout linLayFiltro = (LinearLayout) view.findViewById(R.id.linLayFiltroSobreImagen);
            iVFavorito = (ImageView) view.findViewById(R.id.iVFavoritoCarruselMapItem);

            // Each field is set in its own try, so a bad value such as a null image URL or an
            // unparsable color affects only that field.
            try {
                Picasso.get().load(listPromociones.get(position).getImgPerfilEstablecimiento()).into(iVPrincipal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When text is turned off, the text, the main image and the logo circle keep their
            // space but are invisible, while the overlay filter is removed from the layout. The
            // secondary image and the favorite icon still show.
            if (listPromociones.get(position).isMostrarTexto() == false){
                tVNombre.setVisibility(View.INVISIBLE);
                iVPrincipal.setVisibility(View.INVISIBLE);
                tVOferta.setVisibility(View.INVISIBLE);
                tVDescripcion.setVisibility(View.INVISIBLE);
                iVCircle.setVisibility(View.INVISIBLE);
                linLayFiltro.setVisibility(View.GONE);
            } else {
                try {
                    tVNombre.setText(listPromociones.get(position).getEstablecimiento());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; a null or
                    // malformed string throws here, and the layout's default color stays.
                    tVNombre.setTextColor(Color.parseColor(listPromociones.get(position).getColorNombreEstablecimiento()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tVOferta.setText(listPromociones.get(position).getCantidad());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tVOferta.setTextColor(Color.parseColor(listPromociones.get(position).getColorCantidadPromocion()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tVDescripcion.setText(listPromociones.get(position).getPromocion());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tVDescripcion.setTextColor(Color.parseColor(listPromociones.get(position).getColorPromocionDescripcion()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            // The icon starts from the item's current favorite flag, which accionFavorito may have
            // changed earlier.
            if (listPromociones.get(position).isFavorito()) {
                iVFavorito.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorites_selected));
            } else {
                iVFavorito.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorites_unselected));
            }

            try {
                Picasso.get().load(listPromociones.get(position).getImgSecundaria()).into(iVImgSecundaria);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listeners read these preferences on each tap, so a change after the card was
            // built is picked up.
            final SharedPreferences sharedPreferences = mContext.getSharedPreferences("usuario", Context.MODE_PRIVATE);

            iVPrincipal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A missing usuarioInvitado key counts as a guest because the default is
                        // true; guests may still open coupons marked as free.
                        if (sharedPreferences.getBoolean("usuarioInvitado", true) && !listPromociones.get(position).isCuponLibre()) {
                            new UnaOpcion001Dialog((Activity) mContext,
                                    "Acceso limitado",
                                    "Para utilizar esta promoción necesitas contar con una membresía activa.\n" +
                                            "Valida con tu empresa o departamento correspondiente.",
                                    mContext.getResources().getDrawable(R.drawable.ic_advertencia),
                                    "Aceptar",
                                    null)
                                    .show(((FragmentActivity)mContext).getSupportFragmentManager(),"advertencia");
                        } else {
                            // Latitude is stored as a string, and "0", which is also the default
                            // when the key is missing, means no location. Any other value must
                            // parse as a double; otherwise the exception is caught below and
                            // logged.
                            if (!sharedPreferences.getString("latitud", "0").equals("0")) {
                                Intent intent = new Intent(mContext, EstablecimientoActivity.class);
                                intent.putExtra("idEstablecimiento", listPromociones.get(position).getIdEstablecimiento());
                                intent.putExtra("latitudUsuario", Double.parseDouble(sharedPreferences.getString("latitud", "0")));
                                // If longitud is missing, "0" is used even though a latitude
                                // exists.
                                intent.putExtra("longitudUsuario", Double.parseDouble(sharedPreferences.getString("longitud", "0")));
                                startActivity(intent);
                            } else {
                                mostrarDialogFuncionalidadLimitada();
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Uses the same guest and location checks as the main image, but opens
            // PromocionActivity and passes the promotion's fields as extras.
            iVImgSecundaria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (sharedPreferences.getBoolean("usuarioInvitado", true) && !listPromociones.get(position).isCuponLibre()) {
                            new UnaOpcion001Dialog((Activity) mContext,
                                    "Acceso limitado",
                                    "Para utilizar esta promoción necesitas contar con una membresía activa.\n" +
                                            "Valida con tu empresa o departamento correspondiente.",
                                    mContext.getResources().getDrawable(R.drawable.ic_advertencia),
                                    "Aceptar",
                                    null)
                                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), "advertencia");
                        } else {
                            if (!sharedPreferences.getString("latitud", "0").equals("0")) {
                                Intent intent = new Intent(mContext, PromocionActivity.class);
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
                                // The extra key "idPromocionesSucursales" carries the value of
                                // getIdPromociones.
                                intent.putExtra("idPromocionesSucursales", listPromociones.get(position).getIdPromociones());
                                intent.putExtra("idFavorito", listPromociones.get(position).getIdFavorito());
                                intent.putExtra("latitud", listPromociones.get(position).getLatitud());
                                intent.putExtra("longitud", listPromociones.get(position).getLongitud());
                                intent.putExtra("idGiro", listPromociones.get(position).getIdGiro());
                                intent.putExtra("idSubgiro", listPromociones.get(position).getIdSubgiro());
                                intent.putExtra("isMostrarTexto", listPromociones.get(position).isMostrarTexto());
                                intent.putExtra("permanente", listPromociones.get(position).isPermanente());

                                mContext.startActivity(intent);
                            } else {
                                mostrarDialogFuncionalidadLimitada();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });



            btnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new MapaFragment is created only to call getRoute with this card's context
                    // and host activity.
                    MapaFragment mapaFragment = new MapaFragment();
                    mapaFragment.getRoute(mContext, getActivity());
                }
            });

            iVFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There are three cases. If the item is a favorite, its existing id is sent
                    // with false. If it is not a favorite but already has an id above 0, that id
                    // is sent with true; for example, idFavorito 12 sends (12, …, true). Otherwise
                    // 0 is sent with true.
                    if (listPromociones.get(position).isFavorito()) {
                        accionFavorito(listPromociones.get(position).getIdFavorito(), listPromociones.get(position).getIdPromocion(), listPromociones.get(position).getIdEstablecimiento(), false, position, listPromociones.get(position).getIdPromociones());
                    } else if (listPromociones.get(position).getIdFavorito() > 0) {
                        accionFavorito(listPromociones.get(position).getIdFavorito(), listPromociones.get(position).getIdPromocion(), listPromociones.get(position).getIdEstablecimiento(), true, position, listPromociones.get(position).getIdPromociones());
                    } else {
                        accionFavorito(0, listPromociones.get(position).getIdPromocion(), listPromociones.get(position).getIdEstablecimiento(), true, position, listPromociones.get(position).getIdPromociones());
                    }
                }
            });

            // La primera tarjeta empieza con el logo seleccionado
            if (position == 0) {
                seleccionarLogo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public CardView getCardView() {
        return cardView;
    }

    /**
     * The request sends idFavorito, idEstablecimiento, the requested state and getAll=true. The
     * icon and flag then follow the server's isActivo rather than the requested state.
     */
    public void accionFavorito(final int idFavorito, final int idPromocion, int idEstablecimiento, final boolean favorito, final int posicion, final int idPromociones) {

        boolean getAll = true;

        apiMetodos.wsFavoritoAct(idFavorito, idEstablecimiento, favorito, getAll, new ApiMetodos.GetDataFavoritoPostCallback() {
            @Override
            public void getResponse(Response<FavoritoPOST> response) {
                // Non-200 responses leave the flag and the icon unchanged.
                if (response.code() == 200) {
                    FavoritoPOST favoritoPOST = response.body();
                    if (favoritoPOST.isActivo() == true) {
                        // Changes the item in the list shared with MapaFragment, so a card rebuilt
                        // at this position shows the new state.
                        listPromociones.get(posicion).setFavorito(true);
                        iVFavorito.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorites_selected));
                    } else {
                        listPromociones.get(posicion).setFavorito(false);
                        iVFavorito.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorites_unselected));
                    }
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before super, and ApiMetodos, the dialogs and the preferences all
        // depend on it being set.
        mContext = context;
        super.onAttach(context);
    }

    public void mostrarDialogFuncionalidadLimitada() {
        // Shown through the child fragment manager, so the dialog belongs to this card, whereas
        // the access dialog uses the activity's manager.
        new FuncionalidadLimitadaDialog((Activity) mContext).show(this.getChildFragmentManager(), "funcionalidadLimitadaDialog");
    }

    /**
     * If called before onCreateView has set iVCircle, the resulting exception is logged instead of
     * thrown.
     */
    public void seleccionarLogo(){
        try {
            iVCircle.setImageResource(R.drawable.circle_image);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public void deseleccionarLogo(){
        try {
            // The gray image marks the card as not selected.
            iVCircle.setImageResource(R.drawable.circle_image_gray);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
