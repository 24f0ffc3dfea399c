// Stands in for the vendored GPUImage GL renderer's sharpen filter: keeps its sharpness
// (-4..4, 0 = unchanged); no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private float mSharpness;

    public GPUImageSharpenFilter() {
        this(0.0f);
    }

    public GPUImageSharpenFilter(final float sharpness) {
        mSharpness = sharpness;
    }

    public void setSharpness(final float sharpness) {
        mSharpness = sharpness;
    }

    public float getSharpness() {
        return mSharpness;
    }
}
