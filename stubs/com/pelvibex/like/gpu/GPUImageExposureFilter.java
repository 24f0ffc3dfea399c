// Stands in for the vendored GPUImage GL renderer's exposure filter: keeps its exposure
// (-10..10, 0 = unchanged); no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float mExposure;

    public GPUImageExposureFilter() {
        this(0.0f);
    }

    public GPUImageExposureFilter(final float exposure) {
        mExposure = exposure;
    }

    public void setExposure(final float exposure) {
        mExposure = exposure;
    }

    public float getExposure() {
        return mExposure;
    }
}
