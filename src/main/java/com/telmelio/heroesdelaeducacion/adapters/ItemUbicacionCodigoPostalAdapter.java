/*
 * Lists postal-code locations as one text row per CodigoPostal, reporting each row's id from the
 * entry's own id field.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.CodigoPostal;

import java.util.List;

public class ItemUbicacionCodigoPostalAdapter extends BaseAdapter {

    private Context context;
    private List<CodigoPostal> listCodigoPostal;

    public ItemUbicacionCodigoPostalAdapter(Context context, List<CodigoPostal> listCodigoPostal) {
        this.context = context;
        this.listCodigoPostal = listCodigoPostal;
    }

    @Override
    public int getCount() {
        return listCodigoPostal.size();
    }

    @Override
    public Object getItem(int i) {
        return listCodigoPostal.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the postal-code record's id, so an item-click listener's id argument
        // identifies the record without a lookup.
        return listCodigoPostal.get(i).getId_CodigoPostal();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call; the recycled view is not reused.
        View item = LayoutInflater.from(context).inflate(R.layout.item_ubicacion_codigo_postal,null);
        TextView tVUbicacion = (TextView)item.findViewById(R.id.tVUbicacion);

        // Builds two lines: settlement, municipality and state joined by commas, then the country,
        // e.g. "Centro, Monterrey, Nuevo León" with "México" on the line below.
        tVUbicacion.setText(listCodigoPostal.get(i).getAsentamiento() +
                ", " +  listCodigoPostal.get(i).getMunicipio() +
                ", " + listCodigoPostal.get(i).getEstado() +
                "\n" + listCodigoPostal.get(i).getPais());
        return item;
    }
}
