/*
 * Animates only item changes in a color list. A change to a selected holder grows its fill view
 * from nothing with an overshoot, and a change to an unselected holder shrinks the fill away.
 * animateChange queues holders and returns true, so RecyclerView then calls runPendingAnimations.
 * That method starts the queued animations, empties both queues and reports each holder finished
 * when its animation ends. Appearance, disappearance and persistence return false and are not
 * animated here, and isRunning always reports false.
 */
package com.galvovel.izurvive.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.galvovel.izurvive.adapter.ColorAdapter;

import java.util.ArrayList;

public class ColorItemAnimator extends RecyclerView.ItemAnimator {

    /**
     * Holders waiting to grow or shrink; animateChange fills these lists and runPendingAnimations
     * drains them.
     */
    private ArrayList<ColorAdapter.ViewHolder> pendingAdditions = new ArrayList<>();
    private ArrayList<ColorAdapter.ViewHolder> pendingRemovals = new ArrayList<>();

    @Override
    public void runPendingAnimations() {

        for (final ColorAdapter.ViewHolder holder : pendingAdditions) {
            // Clearing first stops any animation still running on the same fill view, so the new
            // one starts from its own initial scale.
            holder.fillColor.clearAnimation();
            // Scales both axes from 0 to 1 around the view's centre, so the fill grows outward
            // from the middle over 500ms.
            ScaleAnimation an = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            an.setInterpolator(new OvershootInterpolator());
            an.setDuration(500);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reports the change animation as done, so RecyclerView can release the
                    // holder.
                    dispatchAnimationFinished(holder);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.fillColor.startAnimation(an);
        }
        // Clearing after the loop keeps these holders from being animated again on the next pass.
        pendingAdditions.clear();

        for (ColorAdapter.ViewHolder holder : pendingRemovals) {
            holder.fillColor.clearAnimation();
            // The reverse of the grow: it scales from 1 to 0 around the centre, more quickly, over
            // 300ms.
            ScaleAnimation an = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            an.setInterpolator(new DecelerateInterpolator());
            an.setDuration(300);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at the start so the shrink can be seen even if the fill had
                    // been hidden.
                    holder.fillColor.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fill is hidden only if the holder is still unselected when the shrink
                    // ends; if it was selected again meanwhile, the fill stays visible.
                    if (!holder.isSelected) {
                        holder.fillColor.setVisibility(View.INVISIBLE);
                    }
                    dispatchAnimationFinished(holder);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.fillColor.startAnimation(an);
        }
        pendingRemovals.clear();
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        // The cast assumes that only ColorAdapter holders pass through this animator, and
        // isSelected chooses the queue.
        ColorAdapter.ViewHolder anlHolder = (ColorAdapter.ViewHolder) newHolder;
        if (anlHolder.isSelected)
            pendingAdditions.add(anlHolder);
        else
            pendingRemovals.add(anlHolder);
        // Returning true asks RecyclerView to call runPendingAnimations for this change.
        return true;
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public boolean animateDisappearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;

    }

    @Override
    public boolean animateAppearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;

    }

    @Override
    public boolean animatePersistence(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        return false;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Returning true makes RecyclerView rebind the existing holder on a change, so oldHolder
        // and newHolder in animateChange are the same instance.
        return true;

    }
}
