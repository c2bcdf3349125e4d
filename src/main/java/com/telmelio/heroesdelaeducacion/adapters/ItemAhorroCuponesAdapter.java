/*
 * Builds one row per applied coupon in a ListView from a list of HistorialPromociones: Picasso
 * loads the logo, and the establishment, promotion, date, saving and points are set as text.
 * getCount, getItem and getItemId read straight from the list handed to the constructor, so the
 * adapter shows whatever that list holds at the time of each call. getView inflates a fresh row
 * for every position it is asked for.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.HistorialPromociones;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the coupons the user has applied: logo, establishment, promotion, date, saving and points.
 */
public class ItemAhorroCuponesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Every method reads this list without a null check. An empty list gives zero rows.
     */
    private List<HistorialPromociones> listHistorialPromociones;
    /**
     * 1 is the savings history, the only list that uses this adapter.
     */
    private int tipoLista;

    public ItemAhorroCuponesAdapter(Context context, List<HistorialPromociones> listHistorialPromociones, int tipoLista) {
        this.context = context;
        this.listHistorialPromociones = listHistorialPromociones;
        this.tipoLista = tipoLista;
    }

    @Override
    public int getCount() {
        return listHistorialPromociones.size();
    }

    @Override
    public Object getItem(int i) {
        return listHistorialPromociones.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the promotion id, so two rows for the same promotion share an id.
        return listHistorialPromociones.get(i).getIdPromocion();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The view passed in is ignored and a new row is inflated each call. With no parent given,
        // the list's layout params are not applied at inflate time.
        View v = LayoutInflater.from(context).inflate(R.layout.item_ahorro_cupones, null);

        ImageView iVLogo = (ImageView) v.findViewById(R.id.iVLogoItemAhorroCupones);
        TextView tVEstablecimiento = (TextView) v.findViewById(R.id.tVEstablecimientoItemAhorroCupones);
        TextView tVPromocion = (TextView) v.findViewById(R.id.tVPromocionItemAhorroCupones);
        TextView tVFecha = (TextView) v.findViewById(R.id.tVFechaItemAhorroCupones);
        TextView tVAhorro = (TextView) v.findViewById(R.id.tVAhorroItemAhorroCupones);
        TextView tVPuntos = (TextView) v.findViewById(R.id.tVPuntosItemAhorroCupones);

        // When the image cannot be loaded, Picasso shows ic_logo_pin instead. An exception thrown
        // while starting the load is printed, and the row is still returned without a logo.
        try {
            Picasso.get().load(listHistorialPromociones.get(position).getLogo()).error(R.drawable.ic_logo_pin).into(iVLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tVEstablecimiento.setText(listHistorialPromociones.get(position).getEstablecimiento());
        tVPromocion.setText(listHistorialPromociones.get(position).getPromocion());
        tVFecha.setText(listHistorialPromociones.get(position).getFechaCreacion());
        // The saving and the points are shown as received, with a prefix or a suffix; for example,
        // a saving of 25.5 shows as $25.5 and 120 points as 120 Pts.
        tVAhorro.setText("$" + listHistorialPromociones.get(position).getAhorro());
        tVPuntos.setText(listHistorialPromociones.get(position).getPuntos() + " Pts.");

        return v;
    }
}
