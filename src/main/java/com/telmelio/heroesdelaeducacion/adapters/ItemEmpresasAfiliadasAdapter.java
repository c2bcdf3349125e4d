/*
 * Shows affiliated companies as rows with a name and a logo that Picasso loads from the company's
 * image string. An empty image string hides both the logo and its card, and a failed load shows
 * ic_logo_pin instead.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.Empresa;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemEmpresasAfiliadasAdapter extends BaseAdapter {

    private Context context;
    private List<Empresa> listEmpresas;

    public ItemEmpresasAfiliadasAdapter(Context context, List<Empresa> listEmpresas) {
        this.context = context;
        this.listEmpresas = listEmpresas;
    }

    @Override
    public int getCount() {
        return listEmpresas.size();
    }

    @Override
    public Object getItem(int i) {
        return listEmpresas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on each call and the recycled view is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.item_empresas_afiliadas, null);

        TextView tVNombre = (TextView) v.findViewById(R.id.tVItemEmpresasAfiliadas);
        ImageView iVImagen = (ImageView) v.findViewById(R.id.iVItemEmpresasAfiliadas);
        CardView cVBPI = (CardView) v.findViewById(R.id.cVBPI);

        tVNombre.setText(listEmpresas.get(position).getNombre());

        // equals is called on the image string, so getImagen must not return null or this throws
        // NullPointerException.
        if(listEmpresas.get(position).getImagen().equals("")){
            // INVISIBLE keeps the space, so rows without a logo stay the same height as rows with
            // one.
            iVImagen.setVisibility(View.INVISIBLE);
            cVBPI.setVisibility(View.INVISIBLE);
        } else {
            try {
                // Exceptions thrown while the request is set up are printed, and the row is still
                // returned with its name.
                Picasso.get().load(listEmpresas.get(position).getImagen()).error(R.drawable.ic_logo_pin).into(iVImagen);
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        return v;
    }
}
