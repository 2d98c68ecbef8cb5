// Stand-in for the FAB toolbar library's layout (not served by the package registries reached here):
// it holds a FAB and a toolbar, and shows one or the other. The FAB keeps its own click listener.
package com.github.pelvafen.fabtoolbar.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

@CoordinatorLayout.DefaultBehavior(FABToolbarBehavior.class)
public class FABToolbarLayout extends FrameLayout {

    private boolean toolbarShown;

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        update();
    }

    public void show() {
        toolbarShown = true;
        update();
    }

    public void hide() {
        toolbarShown = false;
        update();
    }

    public boolean isToolbar() {
        return toolbarShown;
    }

    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isFab = child instanceof FloatingActionButton;
            child.setVisibility(isFab != toolbarShown ? VISIBLE : GONE);
        }
    }
}
