// Stands in for the vendored GPUImage GL renderer's sepia filter: keeps its intensity
// (0 = unchanged); no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageSepiaFilter extends GPUImageFilter {
    private float mIntensity;

    public GPUImageSepiaFilter() {
        this(1.0f);
    }

    public GPUImageSepiaFilter(final float intensity) {
        mIntensity = intensity;
    }

    public void setIntensity(final float intensity) {
        mIntensity = intensity;
    }

    public float getIntensity() {
        return mIntensity;
    }
}
