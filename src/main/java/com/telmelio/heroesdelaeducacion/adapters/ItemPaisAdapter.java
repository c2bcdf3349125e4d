/*
 * Shows a country picker list where each visible row has a flag, a name and a checkmark on the
 * saved country. Rows whose isPresenciaPin is false still take up a position but are hidden.
 * Tapping a row saves its flag URL, name and id to the "filtro" SharedPreferences and loads the
 * flag into ElegirUbicacionActivity.iVBandera. It then moves the checkmark through
 * cambiarSeleccion, which walks PaisFragment.listView, and switches to tab 0. getView compares the
 * saved idPais on every rebuild, so the checkmark follows the last committed choice.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion.ElegirUbicacionActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.ofertas.elegirUbicacion.PaisFragment;
import com.telmelio.heroesdelaeducacion.models.MonedaPais;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemPaisAdapter extends BaseAdapter{
    private Context context;
    private List<MonedaPais> listMonedaPais;

    public ItemPaisAdapter(Context context, List<MonedaPais> listMonedaPais) {
        this.context = context;
        this.listMonedaPais = listMonedaPais;
    }

    @Override
    public int getCount() {
        return listMonedaPais.size();
    }

    @Override
    public Object getItem(int position) {
        return listMonedaPais.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_pais,null);
        final LinearLayout linLayRootItemPais;
        ImageView iVPaisItemPais, iVSeleccionadoItemPais;
        TextView tVPaisItemPais;

        // Hidden rows keep their list position, so positions here still match indexes into
        // listMonedaPais.
        if(!listMonedaPais.get(position).isPresenciaPin())
        {
            linLayRootItemPais = view.findViewById(R.id.linLayRootItemPais);
            linLayRootItemPais.setVisibility(View.GONE);
        }
        else {
            iVPaisItemPais = view.findViewById(R.id.iVPaisItemPais);
            tVPaisItemPais = view.findViewById(R.id.tVPaisItemPais);
            iVSeleccionadoItemPais = view.findViewById(R.id.iVSeleccionadoItemPais);

            try {
                Picasso.get().load(listMonedaPais.get(position).getImgBandera()).into(iVPaisItemPais);
            } catch (Exception e) {
                e.printStackTrace();
            }

            tVPaisItemPais.setText(listMonedaPais.get(position).getNombrePais());

            final SharedPreferences prefs = context.getSharedPreferences("filtro", Context.MODE_PRIVATE);
            // When no country was saved, the default 0 is compared, so a country whose id is 0
            // would show the checkmark.
            if(listMonedaPais.get(position).getId() == prefs.getInt("idPais", 0))//si es el pais seleccionado
                iVSeleccionadoItemPais.setVisibility(View.VISIBLE);

            //se hace click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = context.getSharedPreferences("filtro", context.MODE_PRIVATE).edit();
                    editor.putString("urlBanderaPais", listMonedaPais.get(position).getImgBandera());
                    editor.putString("pais", listMonedaPais.get(position).getNombrePais());
                    editor.putInt("idPais", listMonedaPais.get(position).getId());
                    // commit writes synchronously, so rows rebuilt right after the tap already
                    // read the new idPais.
                    editor.commit();

                    final ElegirUbicacionActivity elegirUbicacionActivity = new ElegirUbicacionActivity();

                    try {
                        Picasso.get().load(listMonedaPais.get(position).getImgBandera()).into(elegirUbicacionActivity.iVBandera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The tapped row is marked before the others are cleared; cambiarSeleccion
                    // skips this position.
                    iVSeleccionadoItemPais.setVisibility(View.VISIBLE);
                    cambiarSeleccion(position);
                    elegirUbicacionActivity.goToTab(0);

                }
            });
        }
        return view;
    }

    //oculta la marca de seleccion de los demas paises
    public void cambiarSeleccion(int position)
    {
        int n=getCount(); //cantidad de items
        View viewItemPais;

        PaisFragment paisFragment = new PaisFragment();

        //recorre los items del listview y deselecciona todos menos el de la posicion elegida
        for(int i=0; i<n; i++)
        {
            // Maps an adapter position to a ListView child index by subtracting the first visible
            // position; off-screen rows give null and the caught exception leaves them unchanged
            // until rebuilt from preferences.
            viewItemPais = paisFragment.listView.getChildAt(i-paisFragment.listView.getFirstVisiblePosition());

            if(i!=position)//deseleccionar la anterior seleccion
            {
                try{
                    ImageView iVSeleccionadoItemPais = viewItemPais.findViewById(R.id.iVSeleccionadoItemPais);
                    iVSeleccionadoItemPais.setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
