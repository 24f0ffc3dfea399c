// Stands in for the vendored GPUImage GL renderer's filter tools: the names of the filter strip's
// entries (in bean.Filter.photo_resource's order: the original, the nice filters 1 to 13 of
// NiceImageFilter.getNiceFilter, then 1977, Hefe and sepia) and FilterAdjuster, which maps a
// 0..100 value onto the parameter of the filter it wraps; no GL runs here.
package com.pelvibex.like.gpu;

/**
 * Names the filter strip's entries and, through FilterAdjuster, turns a 0..100 slider value into
 * the parameter of the wrapped filter by linear interpolation over a range fixed per filter type.
 * For example, adjust(50) gives the middle of the range: sharpness 0 on -4..4 and contrast 1 on
 * 0..2. A filter of any other type, a group included, gives canAdjust false and an adjust that
 * does nothing.
 */
public class GPUImageFilterTools {
    private static final String[] FILTER_NAMES = new String[] {
            "Original", "Amaro", "Rise", "Valencia", "Hudson", "Sierra", "Lo-Fi", "Earlybird",
            "Brannan", "Inkwell", "Fogy Blue", "Amatorka", "Myself", "Cloud Nine", "1977",
            "Hefe", "Sepia"
    };

    /** An index outside the list gives the original's name. */
    public static String getFilterName(int index) {
        if (index < 0 || index >= FILTER_NAMES.length) {
            return FILTER_NAMES[0];
        }
        return FILTER_NAMES[index];
    }

    public static int getFilterCount() {
        return FILTER_NAMES.length;
    }

    public static class FilterAdjuster {
        private final Adjuster<? extends GPUImageFilter> adjuster;

        public FilterAdjuster(final GPUImageFilter filter) {
            if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpnessAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSepiaFilter) {
                adjuster = new SepiaAdjuster().filter(filter);
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster().filter(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster().filter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster().filter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().filter(filter);
            } else if (filter instanceof GPUImageLookupFilter) {
                adjuster = new LookupAdjuster().filter(filter);
            } else {
                adjuster = null;
            }
        }

        public boolean canAdjust() {
            return adjuster != null;
        }

        public void adjust(final int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        private abstract class Adjuster<T extends GPUImageFilter> {
            private T filter;

            @SuppressWarnings("unchecked")
            public Adjuster<T> filter(final GPUImageFilter filter) {
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(int percentage);

            protected float range(final int percentage, final float start, final float end) {
                return (end - start) * percentage / 100.0f + start;
            }
        }

        private class SharpnessAdjuster extends Adjuster<GPUImageSharpenFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setSharpness(range(percentage, -4.0f, 4.0f));
            }
        }

        private class SepiaAdjuster extends Adjuster<GPUImageSepiaFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setIntensity(range(percentage, 0.0f, 2.0f));
            }
        }

        private class ContrastAdjuster extends Adjuster<GPUImageContrastFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setContrast(range(percentage, 0.0f, 2.0f));
            }
        }

        private class BrightnessAdjuster extends Adjuster<GPUImageBrightnessFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setBrightness(range(percentage, -1.0f, 1.0f));
            }
        }

        private class ExposureAdjuster extends Adjuster<GPUImageExposureFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setExposure(range(percentage, -10.0f, 10.0f));
            }
        }

        private class SaturationAdjuster extends Adjuster<GPUImageSaturationFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setSaturation(range(percentage, 0.0f, 2.0f));
            }
        }

        private class VignetteAdjuster extends Adjuster<GPUImageVignetteFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setVignetteStart(range(percentage, 0.0f, 1.0f));
            }
        }

        private class LookupAdjuster extends Adjuster<GPUImageLookupFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setIntensity(range(percentage, 0.0f, 1.0f));
            }
        }
    }
}
