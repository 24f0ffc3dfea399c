/*
 * Fills a list with one row per entry in Filter.photo_resource, each showing a thumbnail and a
 * filter name, and marks the row at SelectIndex as chosen. Each bind stores a fresh three-string
 * tag on the row: the filter name, the position and the selected flag. The click listener attached
 * in onCreateViewHolder reads that tag back and passes it to the registered
 * OnRecyclerViewItemClickListener. setSelectIndex only stores the index, so rows show the new
 * choice only when they are bound again.
 */
package com.pelvibex.like.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.bean.Filter;
import com.pelvibex.like.gpu.GPUImageFilterTools;
import com.pelvibex.like.gpu.GPUImageView;
import com.pelvibex.like.ui.FilterChooseStatusView;

import java.util.ArrayList;
import java.util.List;

public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<FilterRecyclerViewAdapter.NormalFilterViewHolder> {
    private List<Bitmap> filter_bitmap;
    private LayoutInflater mLayoutInflater;
    /**
     * Position of the chosen row. It starts at 0 and is read only while binding.
     */
    private int SelectIndex = 0;

    public FilterRecyclerViewAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public FilterRecyclerViewAdapter(Context context, GPUImageView mGPUImage, List<Bitmap> filter_bitmap) {
        this.filter_bitmap = filter_bitmap;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the static thumbnail array, not from filter_bitmap.
        return Filter.photo_resource.length;
    }

    @Override
    public void onBindViewHolder(final NormalFilterViewHolder viewHolder, final int position) {
        boolean selected;
        // The chosen row shows the status overlay, and also the strength badge unless it is the
        // first row.
        if (SelectIndex == position) {
            selected = true;
            viewHolder.statusView.setVisibility(View.VISIBLE);
            if (position != 0) {
                viewHolder.iv_filter_strength.setVisibility(View.VISIBLE);
            } else {
                // 第一项不显示强度角标
                viewHolder.iv_filter_strength.setVisibility(View.GONE);
            }

        } else {
            selected = false;
            viewHolder.statusView.setVisibility(View.GONE);
            // A recycled holder may still show the badge from an earlier selected bind, so it is
            // hidden again here.
            if (viewHolder.iv_filter_strength.getVisibility() != View.GONE) {
                viewHolder.iv_filter_strength.setVisibility(View.GONE);
            }
        }
        viewHolder.iv_filter_thumbnails.setImageResource(Filter.photo_resource[position]);

        // The tag is rebuilt on every bind so that a recycled view carries its current position.
        // For example, the chosen row 3 gets [name, "3", "true"].
        List<String> tag_select = new ArrayList<>();
        String filterName = GPUImageFilterTools.getFilterName(position);
        tag_select.add(0, filterName);
        tag_select.add(1, String.valueOf(position));
        tag_select.add(2, String.valueOf(selected));
        viewHolder.tv_filter.setText(filterName);
        viewHolder.itemView.setTag(tag_select);
    }

    @Override
    public NormalFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_filter_list, parent, false);
        final NormalFilterViewHolder vh = new NormalFilterViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Index 1 of the tag is parsed back to an int and index 2 goes through
                    // Boolean.valueOf, so "true" gives true. The flag reflects the last bind, not
                    // a SelectIndex changed since then.
                    mOnItemClickListener.onItemClick(v, ((ArrayList<String>) v.getTag()).get(0), Integer.parseInt(((ArrayList<String>) v.getTag()).get(1)), Boolean.valueOf(((ArrayList<String>) v.getTag()).get(2)));
                }
            }
        });
        return vh;
    }

    /**
     * Looks up the four child views once per inflated row so binding doesn't search the view tree
     * again.
     */
    public static class NormalFilterViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_filter_thumbnails;
        ImageView iv_filter_strength;
        TextView tv_filter;
        FilterChooseStatusView statusView;

        NormalFilterViewHolder(View view) {
            super(view);
            iv_filter_thumbnails = (ImageView) view.findViewById(R.id.iv_filter_thumbnails);
            iv_filter_strength = (ImageView) view.findViewById(R.id.iv_filter_strength);
            tv_filter = (TextView) view.findViewById(R.id.tv_filter);
            statusView = (FilterChooseStatusView) view.findViewById(R.id.choose_filter_status);
        }

    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * p is the row position, and selected tells whether the row was the chosen one when it was
         * last bound.
         */
        void onItemClick(View view, String filterName, int p, boolean selected);
    }

    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored until then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Doesn't notify the adapter, so the caller must trigger a rebind for the change to appear.
     */
    public void setSelectIndex(int Index) {
        this.SelectIndex = Index;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
