// Stands in for the vendored GPUImage GL renderer's lookup-table filter: keeps its lookup image
// (via GPUImageTwoInputFilter) and intensity; no GL runs here.
package com.pelvibex.like.gpu;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    private float mIntensity;

    public GPUImageLookupFilter() {
        this(1.0f);
    }

    public GPUImageLookupFilter(final float intensity) {
        super(NO_FILTER_FRAGMENT_SHADER);
        mIntensity = intensity;
    }

    public void setIntensity(final float intensity) {
        mIntensity = intensity;
    }

    public float getIntensity() {
        return mIntensity;
    }
}
