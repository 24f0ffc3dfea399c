/*
 * Lists the entries of the static PicSettingList, each row showing an icon and a text. The adapter
 * itself is the click listener for every inflated row. During binding it stores the row's text as
 * the view tag, and on a click it passes that text to the registered listener.
 */
package com.pelvibex.like.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.bean.PicSettingList;

public class PicSettingRecyclerViewAdapter extends RecyclerView.Adapter<PicSettingRecyclerViewAdapter.PicSettingViewHolder> implements View.OnClickListener {

    @Override
    public int getItemCount() {
        // Positions 0 to getLen()-1 are what reach getPic and getPicText during binding.
        return PicSettingList.getLen();
    }

    @Override
    public void onBindViewHolder(final PicSettingViewHolder viewHolder, final int position) {
        viewHolder.iv_pic_setting_thumbnails.setImageResource(PicSettingList.getPic(position));
        String tag = PicSettingList.getPicText(position);
        viewHolder.tv_pic_setting.setText(tag);
        // The displayed text doubles as the tag so onClick can tell which entry was tapped without
        // looking up a position. Rebound views get the text of their new entry.
        viewHolder.itemView.setTag(tag);
    }

    @Override
    public PicSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_setting_list, parent, false);
        PicSettingViewHolder vh = new PicSettingViewHolder(view);
        // A single listener, the adapter itself, is shared by every holder.
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onClick(final View v) {
        if (mOnItemClickListener != null) {
            // The tag is the text set in onBindViewHolder. Clicks that happen before a listener is
            // set are dropped.
            mOnItemClickListener.onItemClick(v, (String) v.getTag());
        }
    }


    public static class PicSettingViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic_setting_thumbnails;
        TextView tv_pic_setting;

        PicSettingViewHolder(View view) {
            super(view);
            iv_pic_setting_thumbnails = (ImageView) view.findViewById(R.id.iv_pic_setting_thumbnails);
            tv_pic_setting = (TextView) view.findViewById(R.id.tv_pic_setting);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String name);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
