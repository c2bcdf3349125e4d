package com.telmelio.heroesdelaeducacion.adapters;

import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telmelio.heroesdelaeducacion.menuPrincipal.pin.CardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the map carousel, one CardFragment per promotion. It is a state adapter, so a new
 * adapter on the same FragmentManager never re-attaches the cards of an earlier result set.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    private List<CardFragment> fragments;
    private float baseElevation;
    private int count;

    public CardFragmentPagerAdapter(FragmentManager fm, float baseElevation, int count) {
        super(fm);
        this.baseElevation = baseElevation;
        this.count = count;
        fragments = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            fragments.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        if (position >= fragments.size() || fragments.get(position) == null) {
            return null;
        }
        return fragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CardFragment getItem(int position) {
        return (CardFragment) CardFragment.getInstance(position);
    }

    /**
     * Keeps every card that the pager creates, so getCardViewAt and seleccionarLogoItemCarrusel
     * can reach it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.set(position, (CardFragment) fragment);
        return fragment;
    }

    //marca el logo de la tarjeta elegida y desmarca los de las demas
    public void seleccionarLogoItemCarrusel(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == null) {
                continue;
            }
            if (i == position) {
                fragments.get(i).seleccionarLogo();
            } else {
                fragments.get(i).deseleccionarLogo();
            }
        }
    }
}
