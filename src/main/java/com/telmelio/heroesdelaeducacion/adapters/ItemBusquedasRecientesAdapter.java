/*
 * Shows the user's recent search words as list rows, each with a delete icon. Tapping the icon
 * sends a delete request for that entry's id through ApiMetodos. It then removes the entry from
 * the backing list and refreshes the list view at once.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.BusquedaAutRESPONSE;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class ItemBusquedasRecientesAdapter extends BaseAdapter {

    private List<BusquedaAutRESPONSE> list;
    private Context context;
    private ApiMetodos apiMetodos;

    public ItemBusquedasRecientesAdapter(List<BusquedaAutRESPONSE> list, Context context) {
        this.list = list;
        this.context = context;
        // The context is cast to Activity, so the adapter must be built with an Activity context;
        // any other Context throws ClassCastException here.
        apiMetodos = new ApiMetodos((Activity) this.context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the search entry's own id, the same value the delete request sends.
        return list.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so the text and listener
        // always belong to the current position.
        final View finalConvertView = LayoutInflater.from(context).inflate(R.layout.item_busquedas_recientes, null);

        ImageView iVDelete = (ImageView) finalConvertView.findViewById(R.id.iVDelete);
        TextView tVItemBusquedasRecientes = (TextView) finalConvertView.findViewById(R.id.tVItemBusquedasRecientes);

        tVItemBusquedasRecientes.setText(list.get(position).getPalabra());

        iVDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry leaves the list at once without waiting for the server. The empty
                // callback means the reply is never checked.
                busquedaUsuarioDEL(list.get(position).getId());
                // This removes by the index captured when the row was built. The refresh that
                // follows rebuilds every row, so each new listener captures the shifted index.
                list.remove(position);
                notifyDataSetChanged();
            }
        });


        return finalConvertView;
    }

    /**
     * Called from the row's delete listener with the id read before the entry is removed from the
     * list.
     */
    public void busquedaUsuarioDEL(int idHistorial) {
        apiMetodos.wsBusquedaUsuarioDEL(idHistorial, new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> apiResponse) {

            }
        });
    }
}
