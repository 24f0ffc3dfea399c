// Stands in for the vendored GPUImage GL renderer's filter group: keeps its filters in the order
// they are applied; no GL runs here.
package com.pelvibex.like.gpu;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters != null ? filters : new ArrayList<GPUImageFilter>();
    }

    public void addFilter(GPUImageFilter aFilter) {
        if (aFilter != null) {
            mFilters.add(aFilter);
        }
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }
}
