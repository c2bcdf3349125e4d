/*
 * Lists a user's previous search words in a ListView. Each row is inflated from
 * item_busquedas_recientes and shows getPalabra, and the delete icon is hidden, so the rows only
 * display text.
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
import com.telmelio.heroesdelaeducacion.models.BusquedaAutRESPONSE;

import java.util.List;

public class ItemBusquedasDelUsuarioAdapter extends BaseAdapter {

    private List<BusquedaAutRESPONSE> listBusquedas;
    private Context context;

    public ItemBusquedasDelUsuarioAdapter(List<BusquedaAutRESPONSE> listBusquedas, Context context){
        this.listBusquedas = listBusquedas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listBusquedas.size();
    }

    @Override
    public Object getItem(int position) {
        return listBusquedas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and the recycled view is ignored, so each row starts
        // from the layout's defaults before the text is set.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_busquedas_recientes, null);

        ImageView iVDelete = (ImageView) convertView.findViewById(R.id.iVDelete);
        TextView nombre = (TextView) convertView.findViewById(R.id.tVItemBusquedasRecientes);

        nombre.setText(listBusquedas.get(position).getPalabra());
        iVDelete.setVisibility(View.GONE);

        return convertView;
    }
}
