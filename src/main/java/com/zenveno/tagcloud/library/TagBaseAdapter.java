/*
 * Turns the caller's string list into tag buttons: getCount and getItem read that list directly,
 * and getView inflates the tagview layout only when no recycled view is passed in. It keeps the
 * button in a ViewHolder stored as the view's tag, so a reused view skips the lookup.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

/**
 * Shows each string of the list as one tag button (layout tagview). The list is the caller's own,
 * so changes to it show after notifyDataSetChanged.
 */
public class TagBaseAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mList;

    public TagBaseAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview, null);
            holder = new ViewHolder();
            holder.tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tagBtn.setText(getItem(position));
        return convertView;
    }

    static class ViewHolder {
        Button tagBtn;
    }
}
