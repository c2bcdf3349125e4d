/*
 * Builds a two-level favorites list: each row is a category (giro) holding the user's favorite
 * establishments, and each establishment can expand to list its promotions. The bell and heart
 * icons call accionFavorito, which posts to wsFavoritoAct. On HTTP 200 it either stores the
 * returned notification flag and updates the bell, or, when the favorite comes back inactive,
 * calls goToTab(2) on a new MainActivity. Bell views are kept in iVNotificacion, indexed by
 * category and establishment position, so the asynchronous reply can reach the right icon. A
 * promotion's button asks for confirmation, then either warns that a membership is needed or opens
 * GenerarCodigoActivity with the promotion's ids.
 */
package com.telmelio.heroesdelaeducacion.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.DosOpciones001Dialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.favoritos.FavoritosFragment;
import com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion.GenerarCodigoActivity;
import com.telmelio.heroesdelaeducacion.models.Establecimiento;
import com.telmelio.heroesdelaeducacion.models.FavoritoPOST;
import com.telmelio.heroesdelaeducacion.models.ObjetoGetFavoritos;
import com.telmelio.heroesdelaeducacion.models.PromocionesEnEstablecimiento;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Response;

public class ItemFavoritosAdapter extends BaseAdapter {

    private List<ObjetoGetFavoritos> list;
    private Context context;
    private ApiMetodos apiMetodos;
    /**
     * Bell views indexed as [category position][establishment index within that category]. getView
     * fills this array and accionFavorito's callback reads it.
     */
    private ImageView[][] iVNotificacion;
    /**
     * Sized to the total establishment count. At each establishment's index within its category,
     * getView writes the running counter.
     */
    private int[] indexIVNotificaciones;
    /**
     * Running count of establishment rows built so far. It keeps growing across getView calls,
     * including repeated calls for the same position.
     */
    private int tempIndexIVNotificaciones;

    public ItemFavoritosAdapter(List<ObjetoGetFavoritos> list, Context context) {
        this.list = list;
        this.context = context;
        // The context must be an Activity. Dialogs later cast it to FragmentActivity and
        // AppCompatActivity as well.
        apiMetodos = new ApiMetodos((Activity) this.context);
        // cont is the total number of establishments across all categories. For example,
        // categories of 2 and 3 establishments give cont 5 and a 2×5 bell array, so the second
        // dimension fits any single category.
        int cont = 0;
        for (int i = 0; i < this.list.size(); i++) {
            cont += this.list.get(i).getListEstablecimientos().size();
        }
        iVNotificacion = new ImageView[this.list.size()][cont];
        indexIVNotificaciones = new int[cont];
        tempIndexIVNotificaciones = 0;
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
        // The row id is the category entry's establishment id.
        return list.get(i).getIdEstablecimiento();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new category row is inflated on each call and the recycled view is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.item_giro_favoritos, null);

        TextView tVNombreGiro = (TextView) v.findViewById(R.id.tVNombreGiroItemGiroFavs);
        final LinearLayout linLayItemFavs = (LinearLayout) v.findViewById(R.id.linLayItemsFavoritosItemGiroFavs);
        ImageView iVDesplegarEstablecimientosDelGiro = (ImageView) v.findViewById(R.id.iVDesplegarEstablecimientosDelGiro);
        LinearLayout linLayGiro = (LinearLayout) v.findViewById(R.id.linLayGiro);

        tVNombreGiro.setText(list.get(position).getGiro());

        // One child row per establishment is inflated, wired up and added to the category's
        // linLayItemFavs container.
        for (int i = 0; i < list.get(position).getListEstablecimientos().size(); i++) {


            View vHijo = LayoutInflater.from(context).inflate(R.layout.item_favoritos, null);
            TextView tVCantPromociones = (TextView) vHijo.findViewById(R.id.tVCantPromociones);
            ImageView iVItemFav = (ImageView) vHijo.findViewById(R.id.iVItemFav);
            TextView tVItemFav = (TextView) vHijo.findViewById(R.id.tVNombreItemFav);
            ImageView imgFav = (ImageView) vHijo.findViewById(R.id.iVFavItemFavs);
            // Storing the bell lets the request callback update it after the reply arrives. If
            // getView runs again for the same position, this slot is overwritten with the new
            // row's bell.
            iVNotificacion[position][i] = (ImageView) vHijo.findViewById(R.id.iVNotificacion);
            tempIndexIVNotificaciones++;
            // For example, the first getView for a category of 2 establishments leaves the counter
            // at 2, with indexes 0 and 1 holding 1 and 2. A second call for the same category
            // writes 3 and 4.
            indexIVNotificaciones[i] = tempIndexIVNotificaciones;
            final LinearLayout linLayPromocionesEstablecimiento = (LinearLayout) vHijo.findViewById(R.id.linLayPromocionesItemFav);
            final ImageView iVDesplegable = (ImageView) vHijo.findViewById(R.id.iVDesplegarItemFav);

            final List<PromocionesEnEstablecimiento> listPromocionesEstablecimiento = list.get(position).getListEstablecimientos().get(i).getPromocionesEnEstablecimientoList();
            // With no promotions the expand arrow is hidden but keeps its space, and the count
            // text below is removed entirely.
            if (listPromocionesEstablecimiento.size() == 0) {
                iVDesplegable.setVisibility(View.INVISIBLE);
            }

            if (listPromocionesEstablecimiento.size() > 0) {
                // Singular or plural label: 1 promotion gives "1 oferta" and 3 give "3 ofertas".
                if (listPromocionesEstablecimiento.size() == 1) {
                    tVCantPromociones.setText(listPromocionesEstablecimiento.size() + " oferta");
                } else {
                    tVCantPromociones.setText(listPromocionesEstablecimiento.size() + " ofertas");
                }
            } else {
                tVCantPromociones.setVisibility(View.GONE);
            }

            try {
                // The logo falls back to ic_logo_pin when loading fails, and exceptions thrown
                // while setting up the request are printed.
                Picasso.get().load(list.get(position).getListEstablecimientos().get(i).getLogo()).error(R.drawable.ic_logo_pin).into(iVItemFav);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tVItemFav.setText(list.get(position).getListEstablecimientos().get(i).getNombre());

            // At build time the bell mirrors the model's notification flag.
            if (list.get(position).getListEstablecimientos().get(i).isNotificaciones()) {
                iVNotificacion[position][i].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bell));
            } else {
                iVNotificacion[position][i].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bell_off));
            }
            // finalI copies the loop index so the listeners below can capture it.
            final int finalI = i;
            iVNotificacion[position][i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bell flips right away, before the request. accionFavorito is sent activo
                    // true with the opposite flag, and its callback sets the final icon from the
                    // reply or restores the stored flag.
                    if (list.get(position).getListEstablecimientos().get(finalI).isNotificaciones()) {
                        iVNotificacion[position][finalI].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bell_off));
                        accionFavorito(list.get(position).getListEstablecimientos().get(finalI).getIdFavorito(), list.get(position).getListEstablecimientos().get(finalI).getEstablecimientoId(), true, false, finalI, position);
                    } else {
                        iVNotificacion[position][finalI].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bell));
                        accionFavorito(list.get(position).getListEstablecimientos().get(finalI).getIdFavorito(), list.get(position).getListEstablecimientos().get(finalI).getEstablecimientoId(), true, true, finalI, position);
                    }
                }
            });

            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The heart sends activo false, which asks the server to remove the
                        // favorite. The notifications argument is false in this case.
                        accionFavorito(list.get(position).getListEstablecimientos().get(finalI).getIdFavorito(), list.get(position).getListEstablecimientos().get(finalI).getEstablecimientoId(), false, false, finalI, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            vHijo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Acts as a toggle. If promotion rows are shown, they are removed and the
                    // arrow is turned back to 0. Otherwise one row per promotion is inflated and
                    // the arrow is rotated 180 degrees, so the rows and their listeners are
                    // rebuilt on every opening.
                    if (linLayPromocionesEstablecimiento.getChildCount() > 0) {
                        iVDesplegable.setRotationX(0);
                        linLayPromocionesEstablecimiento.removeAllViews();
                    } else {
                        iVDesplegable.setRotationX(180);
                        for (int j = 0; j < listPromocionesEstablecimiento.size(); j++) {
                            View vHijoPromos = LayoutInflater.from(context).inflate(R.layout.item_favoritos_promociones, null);
                            Button btnModalGenerarCodigoAparProm = (Button) vHijoPromos.findViewById(R.id.btnGenerarCodigoFavPromoItem);

                            TextView tvInfo = (TextView) vHijoPromos.findViewById(R.id.tVInfoItemFavsPromos);
                            // The text is otraCantida and the promotion joined by one space.
                            tvInfo.setText(listPromocionesEstablecimiento.get(j).getOtraCantida() + " " + listPromocionesEstablecimiento.get(j).getPromocion());

                            final int finalJ = j;
                            btnModalGenerarCodigoAparProm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Only Aceptar has a listener; the cancel listener is null.
                                    // The show call casts the context to AppCompatActivity.
                                    new DosOpciones001Dialog((Activity) context, "", "¿Estás listo para usar este cupón?", context.getResources().getDrawable(R.drawable.ic_emoji_lentes), "Aceptar", "Cancelar", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // This fragment is newly constructed here, not taken
                                            // from a fragment manager, and mostrarLoading is
                                            // called on that instance.
                                            FavoritosFragment favoritosFragment = new FavoritosFragment();
                                            favoritosFragment.mostrarLoading(true);

                                            SharedPreferences preferences2 = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
                                            try {
                                                // The guest flag defaults to true when missing, so a
                                                // user with no stored flag counts as a guest. A
                                                // guest on a non-free coupon gets the warning
                                                // dialog. A guest on a free coupon, or any
                                                // non-guest, goes to the code screen.
                                                if (preferences2.getBoolean("usuarioInvitado", true) && !listPromocionesEstablecimiento.get(finalJ).isCuponLibre()) {
                                                    new UnaOpcion001Dialog((Activity) context, "Acceso limitado", "Para utilizar esta promoción necesitas contar con una membresía activa.\nValida con tu empresa o departamento correspondiente.", context.getResources().getDrawable(R.drawable.ic_emoji_preocupado), "Aceptar", null).show(((FragmentActivity) context).getSupportFragmentManager(), "advertencia");
                                                } else {
                                                    // The extras carry the promotion, establishment and
                                                    // promotion-branch ids, plus the establishment logo
                                                    // and the quantity text.
                                                    Intent intent = new Intent(context, GenerarCodigoActivity.class);
                                                    intent.putExtra("idPromocion", listPromocionesEstablecimiento.get(finalJ).getPromocion_Id());
                                                    intent.putExtra("idEstablecimiento", list.get(position).getListEstablecimientos().get(finalI).getEstablecimientoId());
                                                    intent.putExtra("idPromocionesSucursal", listPromocionesEstablecimiento.get(finalJ).getPromocionesSucursal_Id());
                                                    intent.putExtra("imgSucursal", list.get(position).getListEstablecimientos().get(finalI).getLogo());
                                                    intent.putExtra("cantidad", listPromocionesEstablecimiento.get(finalJ).getOtraCantida());
                                                    context.startActivity(intent);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            // Loading is turned off right after the dialog is
                                            // shown or the activity is started, not when that
                                            // screen finishes.
                                            favoritosFragment.mostrarLoading(false);

                                        }
                                    }, null).show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
                                }
                            });
                            linLayPromocionesEstablecimiento.addView(vHijoPromos);
                        }
                    }
                }
            });
            // Each loop pass sets this listener on linLayGiro again, and the last one replaces the
            // others. It shows or hides the establishments container, with the arrow at 0 when
            // shown and 180 when hidden.
            linLayGiro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The listener is only set inside the establishment loop, so a category with
                    // no establishments never gets it. This size check guards the same case.
                    if (list.get(position).getListEstablecimientos().size() > 0) {
                        if (linLayItemFavs.getVisibility() == View.GONE) {
                            iVDesplegarEstablecimientosDelGiro.setRotationX(0);
                            linLayItemFavs.setVisibility(View.VISIBLE);
                        } else {
                            iVDesplegarEstablecimientosDelGiro.setRotationX(180);
                            linLayItemFavs.setVisibility(View.GONE);
                        }
                    }

                }
            });


            // The finished establishment row is added to the category's container.
            linLayItemFavs.addView(vHijo);
        }

        return v;

    }


    /**
     * activo=false removes the favorite. Otherwise notificaciones is the new flag. indexList and
     * indexEstablecimiento locate the bell and model entry to update. Any other reply only puts
     * the bell back.
     */
    public void accionFavorito(int id, int establecimiento, boolean activo, boolean notificaciones, int indexEstablecimiento, int indexList) {
        apiMetodos.wsFavoritoAct(id, establecimiento, activo, notificaciones, new ApiMetodos.GetDataFavoritoPostCallback() {
            @Override
            public void getResponse(Response<FavoritoPOST> apiResponse) {

                if (apiResponse.code() == 200) {
                    // An inactive reply means the favorite was removed. The adapter's list and
                    // bells are left unchanged, and a newly constructed MainActivity is asked to
                    // go to tab 2.
                    if (!apiResponse.body().isActivo()) {

                        MainActivity mainActivity = new MainActivity();
                        mainActivity.goToTab(2);

                    } else {

                        // The server's flag, not the requested one, is written back to the model,
                        // so the bell below matches the reply.
                        list.get(indexList).getListEstablecimientos().get(indexEstablecimiento).setNotificaciones(apiResponse.body().isNotificaciones());

                        if (list.get(indexList).getListEstablecimientos().get(indexEstablecimiento).isNotificaciones()) {
                            iVNotificacion[indexList][indexEstablecimiento].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bell));
                            // Turning any bell on also sets notificacionesPush to true in the
                            // "usuario" preferences. Turning one off leaves that key as it was.
                            SharedPreferences preferences = context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("notificacionesPush", true);
                            // apply queues an asynchronous write, and commit then writes
                            // synchronously, so the value is stored when this returns.
                            editor.apply();
                            editor.commit();
                        } else {
                            iVNotificacion[indexList][indexEstablecimiento].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bell_off));
                        }

                    }
                } else {
                    // The bell flipped on the tap; without a 200 it shows the kept flag again.
                    iVNotificacion[indexList][indexEstablecimiento].setImageDrawable(context.getResources().getDrawable(list.get(indexList).getListEstablecimientos().get(indexEstablecimiento).isNotificaciones() ? R.drawable.ic_bell : R.drawable.ic_bell_off));
                }
            }
        });
    }

}
