// Stands in for the vendored GPUImage GL renderer's contrast filter: keeps its contrast
// (0..4, 1 = unchanged); no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float mContrast;

    public GPUImageContrastFilter() {
        this(1.0f);
    }

    public GPUImageContrastFilter(float contrast) {
        mContrast = contrast;
    }

    public void setContrast(final float contrast) {
        mContrast = contrast;
    }

    public float getContrast() {
        return mContrast;
    }
}
