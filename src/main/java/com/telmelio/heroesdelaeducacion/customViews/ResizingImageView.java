/*
 * An ImageView that, after normal measuring, enlarges itself to meet its minimum width and height
 * while keeping its proportions, then fits the result within the maximum width and height. This
 * only applies with adjustViewBounds on and a drawable set.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizingImageView extends ImageView {

    private int mMaxWidth;
    private int mMaxHeight;

    public ResizingImageView(Context context) {
        super(context);
    }

    public ResizingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        mMaxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        mMaxHeight = maxHeight;
    }

    /**
     * Example: measured 100x50 with minimum width 200 gives factor 2 and 200x100. If maxWidth is
     * 150, the height becomes 100*150/200 = 75 and the width 150.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // On API 16 and below the size from super.onMeasure is kept as is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            boolean adjustViewBounds = getAdjustViewBounds();

            final int maxWidth = getMaxWidth();
            final int maxHeight = getMaxHeight();

            int widthLowerBound = Math.max(getMinimumWidth(), getSuggestedMinimumWidth());
            int heightLowerBound = Math.max(getMinimumHeight(), getSuggestedMinimumHeight());

            int oldMeasuredWidth = getMeasuredWidth();
            int oldMeasuredHeight = getMeasuredHeight();
            int measuredWidth = oldMeasuredWidth;
            int measuredHeight = oldMeasuredHeight;

            if (getDrawable() != null && adjustViewBounds) {
                float desiredAspect = 1.0f;
                if (oldMeasuredWidth < widthLowerBound) {
                    // The view isn't big enough by its lower bound
                    desiredAspect = (float) widthLowerBound / oldMeasuredWidth;
                }

                if (oldMeasuredHeight < heightLowerBound) {
                    if (oldMeasuredHeight < heightLowerBound) { // The view isn't big enough by its lower bound
                        // The larger of the two factors wins, so both lower bounds are met after
                        // scaling.
                        desiredAspect = Math.max(desiredAspect, (float) heightLowerBound / oldMeasuredHeight);
                    }
                }

                // Shrinking is never done here; a factor of 1 keeps super's measurement.
                if (desiredAspect > 1.0f) {
                    // Need to scale up. Try to scale up by equal factors along each dimension
                    measuredWidth = (int) Math.ceil(oldMeasuredWidth * desiredAspect);
                    measuredHeight = (int) Math.ceil(oldMeasuredHeight * desiredAspect);

                    // Width is clamped first and height after, so the proportion is kept by
                    // integer division; a height clamp can shrink the width again.
                    if (measuredWidth > maxWidth) {
                        measuredHeight = measuredHeight * maxWidth / measuredWidth;
                        measuredWidth = maxWidth;
                    }

                    if (measuredHeight > maxHeight) {
                        measuredWidth = measuredWidth * maxHeight / measuredHeight;
                        measuredHeight = maxHeight;
                    }

                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            }
        }
    }
}
