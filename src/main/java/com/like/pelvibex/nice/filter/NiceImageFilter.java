/*
 * Keeps one shared adjustment pipeline for a GPUImageView and builds preset filters on request.
 * The private constructor stores the view, then initFilters chains brightness, contrast, exposure,
 * saturation, vignette, sepia and sharpen filters into one group and installs it, and
 * initNiceFilter registers a default FilterEntity. changeFilter reinstalls that group and pushes
 * an entity's values into the seven filters. getNiceFilter returns a new group holding one preset
 * chosen by number. The instance lives in a static field until destroyInstance clears it.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.pelvibex.like.R;
import com.pelvibex.like.gpu.GPUImageBrightnessFilter;
import com.pelvibex.like.gpu.GPUImageContrastFilter;
import com.pelvibex.like.gpu.GPUImageExposureFilter;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.GPUImageFilterGroup;
import com.pelvibex.like.gpu.GPUImageFilterTools;
import com.pelvibex.like.gpu.GPUImageLookupFilter;
import com.pelvibex.like.gpu.GPUImageSaturationFilter;
import com.pelvibex.like.gpu.GPUImageSepiaFilter;
import com.pelvibex.like.gpu.GPUImageSharpenFilter;
import com.pelvibex.like.gpu.GPUImageToneCurveFilter;
import com.pelvibex.like.gpu.GPUImageTwoInputFilter;
import com.pelvibex.like.gpu.GPUImageView;
import com.pelvibex.like.gpu.GPUImageVignetteFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NiceImageFilter {
	private static NiceImageFilter mInstance;

    /**
     * Key of the default entry in niceFilters. Its value is 0, which getNiceFilter treats as no
     * preset.
     */
    public static final int TYPE_1 = 0;
    
    private Map<Integer, FilterEntity> niceFilters = new HashMap<Integer, FilterEntity>();
    
    /**
     * The filter currently installed on the view, written only by switchFilterTo.
     */
    private GPUImageFilter mFilter;
    
    private List<GPUImageFilter> filters;
    
    private GPUImageFilterGroup filterGroup;
    
    private GPUImageView mGPUImageView;
    
    /**
     * The seven chain members, created in initFilters. changeFilter drives each one through its
     * own adjuster.
     */
    public GPUImageBrightnessFilter mGPUImageBrightnessFilter;
    public GPUImageContrastFilter mGPUImageContrastFilter;
    public GPUImageExposureFilter mGPUImageExposureFilter;
    public GPUImageSaturationFilter mGPUImageSaturationFilter;
    public GPUImageSepiaFilter mGPUImageSepiaFilter;
    public GPUImageSharpenFilter mGPUImageSharpenFilter;
    public GPUImageVignetteFilter mGPUImageVignetteFilter;
    
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    
    private NiceImageFilter(GPUImageView gpuImageView) {
    	// The view is stored before initFilters runs, because initFilters installs the group on it
    	// and requests a render.
    	mGPUImageView = gpuImageView;
        initFilters();
    	initNiceFilter();
    }
    
    /**
     * The view argument is used only when no instance exists. Later calls return the existing
     * instance, still bound to the first view, until destroyInstance clears it.
     */
    public static NiceImageFilter getInstance(GPUImageView gpuImageView) {
        if (mInstance == null) {
        	initializeInstance(gpuImageView);
        }
        return mInstance;
    }
    
    /**
     * This only drops the static reference. The next getInstance call builds a fresh chain for the
     * view it is given.
     */
    public static void destroyInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public static void initializeInstance(GPUImageView gpuImageView) {
        if (mInstance == null) {
            synchronized (NiceImageFilter.class) {
                if (mInstance == null) {
                    mInstance = new NiceImageFilter(gpuImageView);
                }
            }
        }
    }
    
    /**
     * Returns the live map, not a copy, so changes made by callers are seen here.
     */
    public Map<Integer, FilterEntity> getGroupFilters() {
    	return niceFilters;
    }
    
    /**
     * Types 1 to 9 add a dedicated shader filter, types 10, 12 and 13 load different curve files
     * into one tone-curve filter, and type 11 loads a lookup bitmap. Any other type, including
     * TYPE_1, yields a group with an empty list. Each call builds new filters, so the result is
     * never shared with the adjustment chain. Example: type 12 reads R.raw.my_self03 into the
     * tone-curve filter and returns a group of that one filter.
     */
    public GPUImageFilter getNiceFilter(int type, Context context) {
		List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
		GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
		GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
		switch (type) {
			case 1:
				filters.add(new AmaroFilter());
				break;
			case 2:
				filters.add(new RiseFilter());
				break;
			case 3:
				filters.add(new ValenciaFilter());
				break;
			case 4:
				filters.add(new HudsonFilter());
				break;
			case 5:
				filters.add(new SierraFilter());
				break;
			case 6:
				filters.add(new LomoFiImageFilter());
				break;
			case 7:
				filters.add(new EarlyBirdFilter());
				break;
			case 8:
				filters.add(new BrannanFilter());
				break;
			case 9:
				filters.add(new InkwellFilter());
				break;
			case 10:
				toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.fogy_blue_new));
				filters.add(toneCurveFilter);
				break;
			case 11:
				lookupFilter.setBitmap(ImageUtils.decodeBitmapFromAsset(context, "lookup_amatorka_02.png"));
				filters.add(lookupFilter);
				break;
			case 12:
				toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.my_self03));
				filters.add(toneCurveFilter);
				break;
			case 13:
				toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.cloud_nine002));
				filters.add(toneCurveFilter);
				break;
		}
		return new GPUImageFilterGroup(filters);
	}
    
    /**
     * Applies num to the given filter through a fresh adjuster, then asks the view to redraw. It
     * does not install the filter on the view.
     */
    public void adjustFilter(GPUImageFilter filter, int num) {
    	GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
    	if (adjuster != null) {
    		adjuster.adjust(num);
    	}
        mGPUImageView.requestRender();
    }
    
    private void initNiceFilter() {
    	FilterEntity originFilter = new FilterEntity();
    	niceFilters.put(TYPE_1, originFilter);
    }

	/**
	 * Instantiates filterClass through its no-argument constructor and gives it the bitmap decoded
	 * from the drawable resource id. Any exception, such as a class without an accessible
	 * no-argument constructor, is printed and null is returned, so callers must check for null.
	 */
	public GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass, int drawble) {
		GPUImageTwoInputFilter filter = null;
		try {
			filter = filterClass.newInstance();
			filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), drawble));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

    private void initFilters() {
    	filters = new ArrayList<GPUImageFilter>();
    	// Starting values are brightness 0, contrast 1, exposure 0, saturation 1, sepia 0 and
    	// sharpen 0. The vignette is centred at (0.5, 0.5) with colour black, and its last two
    	// arguments are both 0.75.
    	mGPUImageBrightnessFilter = new GPUImageBrightnessFilter(0.0f);
    	mGPUImageContrastFilter = new GPUImageContrastFilter(1.0f);
    	mGPUImageExposureFilter = new GPUImageExposureFilter(0.0f);
    	mGPUImageSaturationFilter = new GPUImageSaturationFilter(1.0f);
    	PointF centerPoint = new PointF();
    	centerPoint.x = 0.5f;
    	centerPoint.y = 0.5f;
    	mGPUImageVignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[] {0.0f, 0.0f, 0.0f}, 0.75f, 0.75f);
    	mGPUImageSepiaFilter = new GPUImageSepiaFilter(0.0f);
    	mGPUImageSharpenFilter = new GPUImageSharpenFilter(0.0f);
    	
        // The order of this list is the order in which the filters are handed to the group.
        filters.add(mGPUImageBrightnessFilter);
        filters.add(mGPUImageContrastFilter);
        filters.add(mGPUImageExposureFilter);
        filters.add(mGPUImageSaturationFilter);
        filters.add(mGPUImageVignetteFilter);
        filters.add(mGPUImageSepiaFilter);
        filters.add(mGPUImageSharpenFilter);

        filterGroup = new GPUImageFilterGroup(filters);
        switchFilterTo(filterGroup);
        requestRender();
    }
    
    public void switchFilterTo(final GPUImageFilter filter) {
        // A null filter is accepted only while nothing is installed yet. Once a filter is set,
        // switchFilterTo(null) leaves it in place.
        if (mFilter == null || filter != null) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
        }
    }
    
    public void requestRender() {
    	if (mGPUImageView != null) {
            mGPUImageView.requestRender();
    	}
    }
    
    public void changeFilter(FilterEntity entity) {
        // Reinstalling the chain first means the adjustments below act on what the view shows,
        // whatever filter was installed before. Each adjuster wraps a different filter, so the
        // order of the adjust calls does not change the result. A null entity throws
        // NullPointerException at the first field read.
        switchFilterTo(filterGroup);
    	GPUImageFilterTools.FilterAdjuster mBrightnessAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageBrightnessFilter);
    	GPUImageFilterTools.FilterAdjuster mContrastAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageContrastFilter);
    	GPUImageFilterTools.FilterAdjuster mExposureAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageExposureFilter);
    	GPUImageFilterTools.FilterAdjuster mStaturationAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageSaturationFilter);
    	GPUImageFilterTools.FilterAdjuster mVignetteAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageVignetteFilter);
    	GPUImageFilterTools.FilterAdjuster mSepiaAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageSepiaFilter);
    	GPUImageFilterTools.FilterAdjuster mSharpenAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageSharpenFilter);
    	if (mSepiaAdjuster != null) {
    		mSepiaAdjuster.adjust(entity.sepia);
    	}
    	if (mSharpenAdjuster != null) {
    		mSharpenAdjuster.adjust(entity.sharp);
    	}
    	if (mBrightnessAdjuster != null) {
    		mBrightnessAdjuster.adjust(entity.bright);
    	}
    	if (mContrastAdjuster != null) {
    		mContrastAdjuster.adjust(entity.contrast);
    	}
    	if (mExposureAdjuster != null) {
    		mExposureAdjuster.adjust(entity.exposure);
    	}
    	if (mStaturationAdjuster != null) {
    		mStaturationAdjuster.adjust(entity.saturation);
    	}
    	if (mVignetteAdjuster != null) {
    		mVignetteAdjuster.adjust(entity.vignette);
    	}
    	requestRender();
    }
    
    /**
     * Maps a percentage linearly onto start..end. For example, range(25, 0f, 2f) gives 2 * 25 /
     * 100 + 0 = 0.5, and values past 100 extrapolate beyond end.
     */
    private float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 100.0f + start;
    }
}
