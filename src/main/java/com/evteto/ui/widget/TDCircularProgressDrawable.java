/*
 * Draws a round progress indicator inside the drawable's bounds: a filled centre disc, then a full
 * ring in the outline colour, then an arc over that ring in the ring colour whose sweep follows
 * the progress value. Builder collects the five appearance values and create() hands them to the
 * private constructor, so they are fixed from then on. Only progress changes, through setProgress,
 * which clamps the value and asks for a redraw. draw() reuses one Paint and one RectF for every
 * shape, setting the style and colour each shape needs before drawing it.
 */
package com.evteto.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A circle with an outline ring that fills clockwise from the top as progress goes from 0 to 1.
 * The "progress" property can be driven by an ObjectAnimator.
 */
public class TDCircularProgressDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw() call, so drawing the arc allocates no new rectangle.
     */
    private final RectF mArcBounds = new RectF();

    private final int mCenterColor;
    private final int mOutlineColor;
    private final int mRingColor;
    private final int mRingWidth;
    private final float mInnerCircleScale;

    private float mProgress = 0f;

    private TDCircularProgressDrawable(int centerColor, int outlineColor, int ringColor, int ringWidth, float innerCircleScale) {
        this.mCenterColor = centerColor;
        this.mOutlineColor = outlineColor;
        this.mRingColor = ringColor;
        this.mRingWidth = ringWidth;
        this.mInnerCircleScale = innerCircleScale;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The shorter side is used so the circle fits in bounds that are not square; 100 by 60
        // bounds give a circle 60 across, centred.
        final float size = Math.min(bounds.width(), bounds.height());
        final float cx = bounds.exactCenterX();
        final float cy = bounds.exactCenterY();
        // The ring's stroke is centred on this radius, so the whole stroke stays inside the bounds.
        final float ringRadius = (size - mRingWidth) / 2f;

        // center
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterColor);
        // At scale 1 the disc reaches the ring's inner edge: with size 100 and width 10 its radius
        // is (50 - 10) * 1 = 40.
        canvas.drawCircle(cx, cy, (size / 2f - mRingWidth) * mInnerCircleScale, mPaint);

        // outline, the unfilled part of the ring
        mPaint.setStyle(Paint.Style.STROKE);
        // Set once here and kept for the arc below, so both strokes have the same width.
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(mOutlineColor);
        canvas.drawCircle(cx, cy, ringRadius, mPaint);

        // progress ring, from 12 o'clock clockwise
        mPaint.setColor(mRingColor);
        mArcBounds.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        // Android measures angles clockwise from 3 o'clock, so -90 is 12 o'clock; progress 0.25
        // sweeps 90 degrees and ends at 3 o'clock. Passing false draws only the stroke, not a
        // wedge to the centre.
        canvas.drawArc(mArcBounds, -90f, 360f * mProgress, false, mPaint);
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Sets how much of the ring is filled, from 0 to 1, and redraws.
     */
    public void setProgress(float progress) {
        // Values above 1 draw a full ring and values below 0 draw none: 1.2 becomes 1 and -0.1
        // becomes 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle are left undrawn, so the result is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int centerColor;
        private int outlineColor;
        private int ringColor;
        private int ringWidth;
        /**
         * This is the only field with a non-zero default; colours left unset stay 0, which is
         * fully transparent, and an unset ring width stays 0.
         */
        private float innerCircleScale = 1.0f;

        public Builder setCenterColor(int centerColor) {
            this.centerColor = centerColor;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder setInnerCircleScale(float innerCircleScale) {
            this.innerCircleScale = innerCircleScale;
            return this;
        }

        public TDCircularProgressDrawable create() {
            return new TDCircularProgressDrawable(centerColor, outlineColor, ringColor, ringWidth, innerCircleScale);
        }
    }
}
