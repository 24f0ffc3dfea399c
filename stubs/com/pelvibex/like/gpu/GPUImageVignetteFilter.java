// Stands in for the vendored GPUImage GL renderer's vignette filter: keeps its centre, colour,
// start and end; no GL runs here.
package com.pelvibex.like.gpu;

import android.graphics.PointF;

/**
 * Holds the vignette settings as given, by default centre (0,0), black, start 0.3 and end 0.75;
 * the point and the colour array are kept by reference, not copied.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private PointF mVignetteCenter;
    private float[] mVignetteColor;
    private float mVignetteStart;
    private float mVignetteEnd;

    public GPUImageVignetteFilter() {
        this(new PointF(), new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
    }

    public GPUImageVignetteFilter(final PointF vignetteCenter, final float[] vignetteColor, final float vignetteStart, final float vignetteEnd) {
        mVignetteCenter = vignetteCenter;
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }

    public void setVignetteCenter(final PointF vignetteCenter) {
        mVignetteCenter = vignetteCenter;
    }

    public void setVignetteColor(final float[] vignetteColor) {
        mVignetteColor = vignetteColor;
    }

    public void setVignetteStart(final float vignetteStart) {
        mVignetteStart = vignetteStart;
    }

    public void setVignetteEnd(final float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
    }

    public PointF getVignetteCenter() {
        return mVignetteCenter;
    }

    public float[] getVignetteColor() {
        return mVignetteColor;
    }

    public float getVignetteStart() {
        return mVignetteStart;
    }

    public float getVignetteEnd() {
        return mVignetteEnd;
    }
}
