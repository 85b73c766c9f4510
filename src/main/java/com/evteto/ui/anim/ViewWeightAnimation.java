/*
 * Animates a ViewPager's weight inside a LinearLayout from a start weight to an end weight,
 * reapplying its layout params on every frame so the parent lays it out again.
 */
package com.evteto.ui.anim;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ViewWeightAnimation extends Animation {
    private final float mStartWeight;
    private final float mDeltaWeight;
    private ViewPager mViewPager;

    public ViewWeightAnimation(float startWeight, float endWeight, ViewPager viewPager) {
        mStartWeight = startWeight;
        mDeltaWeight = endWeight - startWeight;
        mViewPager = viewPager;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        // Weight moves linearly with interpolated time: start 1 and end 3 give 1 + 2 × 0.5 = 2 at
        // time 0.5.
        lp.weight = (mStartWeight + mDeltaWeight * interpolatedTime);
        mViewPager.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
