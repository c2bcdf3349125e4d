/*
 * Animates cards in a ViewPager as the user swipes. It listens to the pager's scroll and, for the
 * two cards in view, sets scale and elevation in proportion to the swipe offset. It reads the
 * cards and base elevation from the CardAdapter. enableScaling turns the scale effect on or off.
 * When a page is selected, MapaFragment's goToCameraPosition is called with that position.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.heroesdelaeducacion.adapters.CardAdapter;
import com.telmelio.heroesdelaeducacion.menuPrincipal.pin.MapaFragment;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private ViewPager viewPager;
    private CardAdapter cardAdapter;
    private float lastOffset;
    private boolean scalingEnabled;
    private Context mContext;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter, Context mContext) {
        this.viewPager = viewPager;
        // Registers itself with the pager in the constructor, so it receives scroll callbacks
        // without further setup.
        this.viewPager.addOnPageChangeListener(this);
        this.cardAdapter = adapter;
        this.mContext = mContext;
    }

    /**
     * Animates only on a change of the flag: the current card goes to 1.1 when enabled and back to
     * 1 when disabled.
     */
    public void enableScaling(boolean enable) {
        if (scalingEnabled && !enable) {
            CardView currentCard = cardAdapter.getCardViewAt(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1);
                currentCard.animate().scaleX(1);
            }
        } else if (!scalingEnabled && enable) {
            CardView currentCard = cardAdapter.getCardViewAt(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f);
                currentCard.animate().scaleX(1.1f);
            }
        }
        scalingEnabled = enable;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The swipe direction comes from comparing with the previous offset. currentOffset is how
        // much weight the card at position keeps, and the card at nextPosition gets the rest.
        boolean goingLeft = lastOffset > positionOffset;
        float baseElevation = 0;

        try {
            // If reading the base elevation fails, 0 is used, which leaves every elevation at 0.
            baseElevation = cardAdapter.getBaseElevation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        float currentOffset;
        int nextPosition;
        if (goingLeft) {
            currentOffset = 1 - positionOffset;
            nextPosition = position + 1;
        } else {
            currentOffset = positionOffset;
            nextPosition = position;
            position++;
        }

        try {
            // Stops when either index is past the last card, so the last page has no neighbour to
            // animate.
            if(position > cardAdapter.getCount() - 1 || nextPosition > cardAdapter.getCount() - 1){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            CardView nextCard = cardAdapter.getCardViewAt(nextPosition);

            if (nextCard != null) {
                if (scalingEnabled) {
                    // Example with base elevation 2 and currentOffset 0.25: this card gets scale
                    // 1.075 and elevation 2+14*0.75 = 12.5. The other card gets scale 1.025 and
                    // elevation 5.5.
                    double scale = 1 + (0.1 * (1 - currentOffset));
                    nextCard.setScaleX((float) scale);
                    nextCard.setScaleY((float) scale);
                }
                nextCard.setCardElevation((baseElevation + baseElevation * 7 * (1 - currentOffset)));
            }

            CardView currCard = cardAdapter.getCardViewAt(position);
            if (currCard != null) {
                if (scalingEnabled) {
                    double scale = 1 + (0.1 * (currentOffset));
                    currCard.setScaleX((float) scale);
                    currCard.setScaleY((float) scale);
                }
                currCard.setCardElevation((baseElevation + baseElevation * 7 * (currentOffset)));
            }

            // Saved only when the update succeeds; after an exception the next direction check
            // compares with an older offset.
            lastOffset = positionOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A new MapaFragment is created on each selection and given the context and the page
        // index.
        MapaFragment mapaFragment = new MapaFragment();
        mapaFragment.goToCameraPosition(mContext, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void transformPage(View view, float position) {

    }
}
