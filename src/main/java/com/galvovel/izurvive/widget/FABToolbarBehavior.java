/*
 * Keeps a FABToolbarLayout clear of a Snackbar inside a CoordinatorLayout. It moves the toolbar up
 * as the snackbar slides in and back down as the snackbar leaves. CoordinatorLayout calls
 * onDependentViewChanged whenever the snackbar this behavior depends on moves or resizes.
 */
package com.galvovel.izurvive.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import com.github.pelvafen.fabtoolbar.widget.FABToolbarLayout;

public class FABToolbarBehavior extends CoordinatorLayout.Behavior<FABToolbarLayout>
{
    public FABToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FABToolbarLayout child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FABToolbarLayout child, View dependency) {
        // Moves the toolbar up by as much of the snackbar as is showing. A fully shown 144px
        // snackbar (translationY 0) gives -144, and one still fully off-screen (translationY 144)
        // gives 0. min caps the result at 0, so the toolbar never moves below its own position.
        float translation = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translation);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
