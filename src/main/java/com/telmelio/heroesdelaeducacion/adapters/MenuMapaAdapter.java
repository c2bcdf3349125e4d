/*
 * Supplies the category menu, one row per Giro showing its image and name, with the category id
 * used as the row id. Each row uses the home option layout but hides its first name view and shows
 * the name in a second text view, while a padding view is made visible and the image is shifted
 * right.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.Giro;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuMapaAdapter extends BaseAdapter{

    private List<Giro> arrayList;
    private Context context;

    public MenuMapaAdapter(List<Giro> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the category id, so item-click listeners receive it directly.
        return arrayList.get(i).getIdGiro();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call and the recycled view is ignored.
        View item = LayoutInflater.from(context).inflate(R.layout.item_opcion_menu_home,null);

        ImageView iVGiro = (ImageView)item.findViewById(R.id.iVGiroItemOpcMH);
        TextView tVNombreGiro = (TextView)item.findViewById(R.id.tVNombreGiroItemOpcMH);
        TextView tVNombreGiro2 = (TextView)item.findViewById(R.id.tVNombreGiro2);
        LinearLayout linLaySelected = (LinearLayout)item.findViewById(R.id.linLaySelectedItemOpcMH);
        LinearLayout linLayContenedor = (LinearLayout)item.findViewById(R.id.linLayContenedorItemOpcMenuHome);
        final View viewPaddingIvGiro = (View)item.findViewById(R.id.viewPaddingIvGiro);

        tVNombreGiro2.setVisibility(View.VISIBLE);
        viewPaddingIvGiro.setVisibility(View.VISIBLE);

        // Picasso fetches the category image and sets it on iVGiro once loaded.
        Picasso.get().load(arrayList.get(i).getImgGiro()).into(iVGiro);

        // INVISIBLE hides the first name view but keeps its space in the layout; the name is shown
        // in tVNombreGiro2 instead.
        tVNombreGiro.setVisibility(View.INVISIBLE);
        tVNombreGiro2.setText(arrayList.get(i).getNombre());

        // setPadding takes pixels, so this left inset of 27 appears at different physical sizes
        // across screen densities.
        iVGiro.setPadding(27,0,0,0);
        return item;
    }
}
