/*
 * A ListView that measures to the full height of all its rows instead of scrolling inside itself.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewHeightWrap extends ListView {

    public ListViewHeightWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewHeightWrap(Context context) {
        super(context);
    }

    public ListViewHeightWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a very large size makes ListView measure every row and report their total
        // height. Shifting by 2 keeps the size, 536870911, within the bits MeasureSpec has for
        // size.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
