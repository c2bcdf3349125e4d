/*
 * Fills a list with one row per promotion offered by a single establishment, taking the promotion
 * list from that establishment when the adapter is built. getView inflates a row, hides the name,
 * favorite and white-background views, and fills distance, text, amount colour and image from the
 * promotion and its establishment's branch. A click on the secondary image packs the promotion,
 * the establishment and the user's coordinates given to the constructor into an Intent and starts
 * PromocionActivity.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.PromocionActivity;
import com.telmelio.heroesdelaeducacion.models.Establecimiento;
import com.telmelio.heroesdelaeducacion.models.PromocionesEnEstablecimiento;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemPromocionesEstablecimientoAdapter extends BaseAdapter {

    /**
     * Source of the branch distance and of the logo, corporate image, location and category ids
     * sent on click; every row reads the same establishment.
     */
    private Establecimiento establecimiento;
    private Context context;
    /**
     * Read once from the establishment in the constructor; getCount, getItem and getView all index
     * into it by position.
     */
    private List<PromocionesEnEstablecimiento> listPromociones;
    /**
     * Only read inside the click handler, where its latitude and longitude go into the Intent.
     */
    private LatLng latLngUsuario;

    public ItemPromocionesEstablecimientoAdapter(Establecimiento establecimiento, Context context, LatLng latLngUsuario) {
        this.establecimiento = establecimiento;
        this.context = context;
        listPromociones = establecimiento.getPromocionesEnEstablecimientoList();
        this.latLngUsuario = latLngUsuario;
    }

    @Override
    public int getCount() {
        return listPromociones.size();
    }

    @Override
    public Object getItem(int i) {
        return listPromociones.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the id cannot tell rows apart and callers must use the
        // position.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view argument is not used; with a
        // null parent the layout's root layout parameters are not applied.
        View item = LayoutInflater.from(context).inflate(R.layout.item_busqueda_promociones_establecimientos,null);

        TextView tVNombreSucursal = (TextView)item.findViewById(R.id.tVNombreSucursalItemBusEs2);
        ImageView iVPrincipalSucursal = item.findViewById(R.id.iVPrincipalSucursalItemBusEs2);
        ImageView iVImgSecundaria = item.findViewById(R.id.iVImgSecundariaItemBusEs2);
        TextView tVCantidad = item.findViewById(R.id.tVOfertaSucursalItemBusEs2);
        TextView tVDescripcion = item.findViewById(R.id.tVDescripcionSucursalItemBusEs);
        TextView tVDias = item.findViewById(R.id.tVDiasItemBusEs2);
        TextView tVDistancia = item.findViewById(R.id.tVDistanciaSucursalItemBusEs2);
        ImageView iVIcDias = item.findViewById(R.id.iVIcDiasBusPromoItem);
        ImageView iVFavorito = (ImageView)item.findViewById(R.id.iVFavoritoBusquedaPromocionesItem);
        ImageView white = (ImageView)item.findViewById(R.id.iVBackgroundWhiteItemBusPromo);

        // These three views are hidden on every row, whatever the promotion holds.
        white.setVisibility(View.INVISIBLE);
        iVFavorito.setVisibility(View.INVISIBLE);
        tVNombreSucursal.setVisibility(View.INVISIBLE);

        // Only permanent promotions hide the days icon and text; other promotions keep the
        // layout's visibility for them.
        if(listPromociones.get(i).isPermanente()){
            iVIcDias.setVisibility(View.INVISIBLE);
            tVDias.setVisibility(View.INVISIBLE);
        }

        // The distance comes from the establishment's branch, so all rows show the same value.
        tVDistancia.setText(establecimiento.getSucursal().getDistancia());


        // When text is not to be shown, amount and description are hidden and no colour is parsed.
        if(listPromociones.get(i).isMostrarTexto()){
            tVDescripcion.setText(listPromociones.get(i).getPromocion());
            tVCantidad.setText(listPromociones.get(i).getCantidad());

            //Cargar color de la cantidad
            try {
                tVCantidad.setTextColor(Color.parseColor(listPromociones.get(i).getCantidadPromocionColor()));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else {

            tVCantidad.setVisibility(View.INVISIBLE);
            tVDescripcion.setVisibility(View.INVISIBLE);
        }

        // If the load call throws, the secondary image is left as the layout set it and the row is
        // still returned.
        try{
            Picasso.get().load(listPromociones.get(i).getPromoImagen()).into(iVImgSecundaria);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The handler reads the position i captured when the row was built, so it opens the
        // promotion this row shows.
        iVImgSecundaria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PromocionActivity.class);

                intent.putExtra("nombre",listPromociones.get(i).getEstablecimiento());
                intent.putExtra("promocion",listPromociones.get(i).getPromocion());
                intent.putExtra("diasRestantes",listPromociones.get(i).getDiasRestantes());
                intent.putExtra("distancia",establecimiento.getSucursal().getDistancia());
                intent.putExtra("idPromocion",listPromociones.get(i).getId_Promocion());
                intent.putExtra("cantidad",listPromociones.get(i).getCantidad());
                intent.putExtra("imgPrincipal",establecimiento.getLogoUrl());
                intent.putExtra("imgSecundaria",establecimiento.getImgCorporativa());
                intent.putExtra("direccion",establecimiento.getEstado() + " " + establecimiento.getPais());
                intent.putExtra("idEstablecimiento",listPromociones.get(i).getEstablecimiento_id());
                intent.putExtra("favorito",listPromociones.get(i).isFavoritoActivo());
                intent.putExtra("colorNombre",listPromociones.get(i).getEstablecimientoNombreColor());
                intent.putExtra("idPromocionesSucursales",listPromociones.get(i).getId_PromocionesSucursal());
                intent.putExtra("idFavorito",listPromociones.get(i).getId_Favorito());
                intent.putExtra("latitud",listPromociones.get(i).getLatitud());
                intent.putExtra("longitud",listPromociones.get(i).getLongitud());
                intent.putExtra("idGiro", establecimiento.getIdGiro());
                intent.putExtra("idSubgiro",establecimiento.getIdSubgiro());
                intent.putExtra("permanente",listPromociones.get(i).isPermanente());
                // Latitude and longitude are sent as separate doubles taken from the point given
                // to the constructor.
                intent.putExtra("latitudUsuario", latLngUsuario.getLatitude());
                intent.putExtra("longitudUsuario",latLngUsuario.getLongitude());
                context.startActivity(intent);
            }
        });
        return item;
    }
}
