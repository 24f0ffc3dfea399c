// Stands in for the vendored GPUImage GL renderer's saturation filter: keeps its saturation
// (0..2, 1 = unchanged); no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float mSaturation;

    public GPUImageSaturationFilter() {
        this(1.0f);
    }

    public GPUImageSaturationFilter(final float saturation) {
        mSaturation = saturation;
    }

    public void setSaturation(final float saturation) {
        mSaturation = saturation;
    }

    public float getSaturation() {
        return mSaturation;
    }
}
