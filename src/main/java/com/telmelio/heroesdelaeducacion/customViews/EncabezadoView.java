/*
 * Inflates a page header with a red gradient title and a back row. The row is either wired to the
 * given listener or hidden when isBack is false. The constructor builds the view at once, so
 * getView and setClickListenerBack can be used right after construction.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.utils.Utils;

public class EncabezadoView {
    private Activity activity;
    private LinearLayout linLayBack;
    private View view;
    private String titulo;
    private boolean isBack;
    private View.OnClickListener clickListenerBack;

    public EncabezadoView(Activity activity, String titulo, boolean isBack, View.OnClickListener backOnClickListener){
        this.activity = activity;
        this.titulo = titulo;
        this.isBack = isBack;
        this.clickListenerBack = backOnClickListener;

        setupView();
    }

    public void setupView(){
        view = LayoutInflater.from(activity).inflate(R.layout.item_encabezado, null);

        linLayBack = view.findViewById(R.id.linLayBackEncabezado);
        TextView tVTitulo = view.findViewById(R.id.tVTituloEncabezado);

        tVTitulo.setText(titulo);
         // The gradient shader is sized from the title's text size, so it fits the text height.
         tVTitulo.getPaint()
                .setShader(Utils.getGradientRedPrimary(tVTitulo.getTextSize())
            );

        if(isBack){
            linLayBack.setOnClickListener(clickListenerBack);
        }else{
            linLayBack.setVisibility(View.GONE);
        }
    }

   public View getView(){
        return view;
    }

    /**
     * Replaces the listener on the back row even if the row was hidden at setup; this does not
     * make it visible.
     */
    public void setClickListenerBack(View.OnClickListener backOnClickListener){
        this.clickListenerBack = backOnClickListener;
        linLayBack.setOnClickListener(clickListenerBack);
    }
}
