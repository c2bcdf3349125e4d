/*
 * Animation that moves a ProgressBar's progress from one value to another, following the
 * interpolated time. The caller sets the duration and starts it on a view.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves the bar's progress from one value to another over the animation's duration.
 */
public class ProgressBarAnimation extends Animation {

    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The value is interpolated and then truncated to int. From 0 to 80 at time 0.5 it sets
        // 40; from 0 to 5 at time 0.5 it sets 2, because 2.5 truncates.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
