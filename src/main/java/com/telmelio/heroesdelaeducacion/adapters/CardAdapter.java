package com.telmelio.heroesdelaeducacion.adapters;

import androidx.cardview.widget.CardView;

/**
 * What ShadowTransformer needs from a pager of cards.
 */
public interface CardAdapter {

    /**
     * Null while the page at that position has not been created yet.
     */
    CardView getCardViewAt(int position);

    float getBaseElevation();

    int getCount();
}
