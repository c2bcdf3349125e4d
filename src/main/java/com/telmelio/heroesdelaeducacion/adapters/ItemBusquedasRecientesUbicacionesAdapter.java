/*
 * Lists recently searched locations by name, each with a delete icon. Tapping the icon sends the
 * location's name and coordinates to the server through ApiMetodos. On HTTP 200 a one-button
 * dialog shows the server's reply text, and pressing its button restarts ElegirUbicacionActivity
 * and finishes the current activity, so the list is rebuilt there rather than edited in place. Any
 * other response code leaves the screen as it was.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion.ElegirUbicacionActivity;
import com.telmelio.heroesdelaeducacion.models.BusquedasRecientesUbicaciones;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class ItemBusquedasRecientesUbicacionesAdapter extends BaseAdapter {

    private Context context;
    private List<BusquedasRecientesUbicaciones> listBusquedas;
    private ApiMetodos apiMetodos;

    public ItemBusquedasRecientesUbicacionesAdapter(List<BusquedasRecientesUbicaciones> listBusquedas, Context context) {
        this.listBusquedas = listBusquedas;
        this.context = context;
        // The context must be an Activity. The success dialog also casts it to FragmentActivity,
        // so in practice it must be a FragmentActivity.
        apiMetodos = new ApiMetodos((Activity) this.context);
    }

    @Override
    public int getCount() {
        return listBusquedas.size();
    }

    @Override
    public Object getItem(int i) {
        return listBusquedas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, since no entry id is used by this adapter.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on each call and the recycled view is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.item_busquedas_ubicaciones_recientes, null);
        ImageView iVEliminar = (ImageView) v.findViewById(R.id.iVEliminar);
        TextView tVNombreUbicacionItemBusquedasRecientesUbi = (TextView) v.findViewById(R.id.tVNombreUbicacionItemBusquedasRecientesUbi);
        tVNombreUbicacionItemBusquedasRecientesUbi.setText(listBusquedas.get(position).getUbicacion());

        iVEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deletion is keyed by name, latitude and longitude, all read from the entry
                // at tap time.
                wsEliminaUbicacion(listBusquedas.get(position).getUbicacion(), listBusquedas.get(position).getLatitud(), listBusquedas.get(position).getLongitud());
            }
        });


        return v;
    }

    public void wsEliminaUbicacion(String ubicacion, double latitud, double longitud) {
        // The two doubles are wrapped into a LatLng for the request.
        apiMetodos.wsEliminaUbicacion(ubicacion, new LatLng(latitud, longitud), new ApiMetodos.GetDataStringCallback() {
            @Override
            public void getResponse(Response<String> apiResponse) {
                if (apiResponse.code() == 200) {

                    // The response body, a String, becomes the dialog message. The dialog is shown
                    // through the activity's support fragment manager under the tag "hecho".
                    new UnaOpcion001Dialog((Activity) context, "¡Hecho!", apiResponse.body(), context.getResources().getDrawable(R.drawable.ic_check), "Aceptar", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opening the location screen again and finishing this one reloads the
                            // list instead of removing the row locally.
                            Intent intent = new Intent(context, ElegirUbicacionActivity.class);
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).finish();
                        }
                    }).show(((FragmentActivity) context).getSupportFragmentManager(), "hecho");

                }
            }
        });
    }
}
