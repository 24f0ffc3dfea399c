/*
 * Exercises NiceImageFilter on a Robolectric GPUImageView: preset indexes map to filter groups,
 * and applying adjustments after a preset puts the view's original seven-filter chain back.
 */
package com.like.pelvibex.nice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvibex.like.gpu.GPUImageFilterGroup;
import com.pelvibex.like.gpu.GPUImageToneCurveFilter;
import com.pelvibex.like.gpu.GPUImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NiceImageFilterTest {

    @After
    public void dropInstance() {
        // Dropping the instance after each test lets the next getInstance call start from that
        // test's own view.
        NiceImageFilter.destroyInstance();
    }

    @Test
    public void presetsAreChosenByIndex() {
        Context context = RuntimeEnvironment.getApplication();
        NiceImageFilter nice = NiceImageFilter.getInstance(new GPUImageView(context));

        GPUImageFilterGroup valencia = (GPUImageFilterGroup) nice.getNiceFilter(3, context);
        assertEquals(1, valencia.getFilters().size());
        assertTrue(valencia.getFilters().get(0) instanceof ValenciaFilter);
        // The shader comes from R.raw.valencia.
        assertTrue(valencia.getFilters().get(0).getFragmentShader().contains("gl_FragColor"));

        GPUImageFilterGroup curve = (GPUImageFilterGroup) nice.getNiceFilter(10, context);
        assertTrue(curve.getFilters().get(0) instanceof GPUImageToneCurveFilter);
        // Index 14 yields a group with no filters.
        assertEquals(0, ((GPUImageFilterGroup) nice.getNiceFilter(14, context)).getFilters().size());
    }

    @Test
    public void changeFilterPutsTheAdjustmentChainBack() {
        Context context = RuntimeEnvironment.getApplication();
        GPUImageView view = new GPUImageView(context);
        NiceImageFilter nice = NiceImageFilter.getInstance(view);
        // The chain is captured before switching, so assertSame can prove that the very same group
        // object comes back, not an equal copy.
        GPUImageFilterGroup chain = (GPUImageFilterGroup) view.getFilter();
        assertEquals(7, chain.getFilters().size());

        nice.switchFilterTo(nice.getNiceFilter(1, context));
        FilterEntity entity = new FilterEntity();
        entity.bright = 100;
        nice.changeFilter(entity);

        assertSame(chain, view.getFilter());
        // A bright value of 100 is expected to reach the brightness filter as 1.0, while contrast,
        // left unset in the entity, is expected at 1.0.
        assertEquals(1.0f, nice.mGPUImageBrightnessFilter.getBrightness(), 0.001f);
        assertEquals(1.0f, nice.mGPUImageContrastFilter.getContrast(), 0.001f);
    }
}
