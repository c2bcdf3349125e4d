/*
 * Backs a country selector, building each row from a MonedaPais entry with its flag image and a
 * label made of the country name and its phone code.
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
import com.telmelio.heroesdelaeducacion.models.MonedaPais;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemSpinnerMonedaPaisAdapter extends BaseAdapter {

    private List<MonedaPais> listMonedaPais;
    private Context context;

    public ItemSpinnerMonedaPaisAdapter(List<MonedaPais> listMonedaPais, Context context) {
        this.listMonedaPais = listMonedaPais;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listMonedaPais.size();
    }

    @Override
    public Object getItem(int i) {
        return listMonedaPais.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0, so a selection must be resolved by position through getItem.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and leaves the recycled view unused.
        View item = LayoutInflater.from(context).inflate(R.layout.item_spinner_pais_moneda, null);

        TextView tVMoneda = (TextView)item.findViewById(R.id.tVItemSpinnerMoneda);
        ImageView iVBandera = (ImageView)item.findViewById(R.id.iVItemSpinnerPaisMoneda);

        try {
            // A flag that fails to load shows ic_logo_pin instead; exceptions thrown by the call
            // itself are caught and only printed.
            Picasso.get().load(listMonedaPais.get(i).getImgBandera()).error(R.drawable.ic_logo_pin).into(iVBandera);
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // For a country named Chile with phone code 56 the label reads "Chile (+56)".
        tVMoneda.setText(listMonedaPais.get(i).getNombrePais() + " " + "(+" + listMonedaPais.get(i).getPhoneCode() + ")");

        return item;
    }
}
