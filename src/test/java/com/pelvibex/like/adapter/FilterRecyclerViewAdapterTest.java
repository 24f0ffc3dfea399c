/*
 * Checks the filter list adapter's binding and click callback in one pass. A single view holder is
 * created once and rebound to positions 0, 3 and 4, so the test also shows that binding resets the
 * visibility an earlier position left. The listener copies its arguments into the clicked array,
 * which the asserts read after a simulated click.
 */
package com.pelvibex.like.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.bean.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterRecyclerViewAdapterTest {

    /**
     * Slots 0 to 2 hold the filter name, position and selected flag of the last click, in the
     * order the listener receives them.
     */
    private final Object[] clicked = new Object[3];

    @Test
    public void bindsNameAndSelectionAndReportsThemOnClick() {
        Context context = RuntimeEnvironment.getApplication();
        FilterRecyclerViewAdapter adapter = new FilterRecyclerViewAdapter(context);
        // The adapter has one item per entry of Filter.photo_resource.
        assertEquals(Filter.photo_resource.length, adapter.getItemCount());
        adapter.setOnItemClickListener(new FilterRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String filterName, int p, boolean selected) {
                clicked[0] = filterName;
                clicked[1] = p;
                clicked[2] = selected;
            }
        });
        // The FrameLayout only serves as the parent for inflation; view type 0 is passed.
        FilterRecyclerViewAdapter.NormalFilterViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);

        // The first entry, selected, shows the frame but no strength badge.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.choose_filter_status).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.iv_filter_strength).getVisibility());

        // Selecting index 3 before binding it makes the bound row the selected one; a selected
        // entry other than the first shows the strength badge.
        adapter.setSelectIndex(3);
        adapter.onBindViewHolder(holder, 3);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_filter_strength).getVisibility());
        assertEquals("Valencia", ((TextView) holder.itemView.findViewById(R.id.tv_filter)).getText().toString());
        // A click on the item view reports the bound entry's name, its position 3 and true because
        // it is the selected entry.
        holder.itemView.performClick();
        assertEquals("Valencia", clicked[0]);
        assertEquals(3, clicked[1]);
        assertTrue((Boolean) clicked[2]);

        // A recycled holder bound to an unselected entry hides the badge again.
        adapter.onBindViewHolder(holder, 4);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.iv_filter_strength).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.choose_filter_status).getVisibility());
    }
}
