// Stands in for the vendored GPUImage GL renderer's brightness filter: keeps its brightness
// (-1..1, 0 = unchanged); no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float mBrightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(final float brightness) {
        mBrightness = brightness;
    }

    public void setBrightness(final float brightness) {
        mBrightness = brightness;
    }

    public float getBrightness() {
        return mBrightness;
    }
}
