/*
 * Keeps the toolbar above a snackbar by shifting it up by the snackbar's visible height.
 */
package com.github.pelvafen.fabtoolbar.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moves {@link FABToolbarLayout} above a {@link Snackbar.SnackbarLayout} (if visible).
 */
public class FABToolbarBehavior extends CoordinatorLayout.Behavior<FABToolbarLayout> {

    public FABToolbarBehavior() {
    }

    public FABToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FABToolbarLayout child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FABToolbarLayout child, View dependency) {
        // Example: snackbar height 48 and translation 0 gives min(0, -48) = -48; while it slides
        // in at translation 20 it gives -28, and fully out at 48 it gives 0, so the toolbar never
        // moves down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
