/*
 * Shows a fixed list of stickers, where the same index in three parallel arrays gives each row's
 * thumbnail drawable, asset path and label. Binding puts the asset path on the row's inner layout
 * as a tag, along with a shared click listener. A tap reads the path, decodes that PNG from the
 * app assets and adds the bitmap to the hosting activity's sticker view. For that to work, the
 * Context given to the constructor has to be a GPUImageFilterActivity.
 */
package com.pelvibex.like.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.GPUImageFilterActivity;

import java.io.IOException;
import java.io.InputStream;

public class PicStirckerRecyclerViewAdapter extends RecyclerView.Adapter<PicStirckerRecyclerViewAdapter.PicStirckerViewHolder> {

    //资源定义
    public int[] typeIcon = new int[]{
            R.drawable.sticker_07, R.drawable.sticker_01, R.drawable.sticker_02,
            R.drawable.sticker_03, R.drawable.sticker_05, R.drawable.sticker_04,
            R.drawable.sticker_11, R.drawable.sticker_06, R.drawable.sticker_08,
            R.drawable.sticker_09, R.drawable.sticker_10, R.drawable.sticker_12};
    /**
     * Index i of typeIcon, stickerPath and stickerPathName all describe the same sticker, so edits
     * must keep the three arrays in the same order. The row count comes from typeIcon alone, so a
     * shorter path or name array would throw while binding.
     */
    public String[] stickerPath = new String[]{
            "stickers/sticker_07.png", "stickers/sticker_01.png", "stickers/sticker_02.png",
            "stickers/sticker_03.png", "stickers/sticker_05.png", "stickers/sticker_04.png",
            "stickers/sticker_11.png", "stickers/sticker_06.png", "stickers/sticker_08.png",
            "stickers/sticker_09.png", "stickers/sticker_10.png", "stickers/sticker_12.png"};
    public String[] stickerPathName = new String[]{
            "爱心", "眼镜冬冬", "少爷冬冬",
            "军官冬冬", "甜甜圈冬", "辫子冬冬",
            "生日快乐", "生日蛋糕", "生日喇叭",
            "小帽子", "萌萌猫耳", "i like"};

    /**
     * One listener instance serves all rows. It finds its sticker through the view tag, not
     * through a position.
     */
    private ImageClick mImageClick = new ImageClick();

    /**
     * Used to read assets and cast to the activity when a row is clicked.
     */
    private Context context;

    public PicStirckerRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return typeIcon.length;
    }

    @Override
    public void onBindViewHolder(final PicStirckerViewHolder holder, final int position) {
        holder.iv_pic_stircker_thumbnails.setImageResource(typeIcon[position]);
        // The tag and the listener both sit on the inner layout rather than on itemView, so the
        // click handler reads the tag from the view it was set on.
        holder.stickerlist_item_layout.setTag(stickerPath[position]);
        holder.stickerlist_item_layout.setOnClickListener(mImageClick);
        holder.tv_pic_stircker.setText(stickerPathName[position]);
    }

    @Override
    public PicStirckerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_stircker_list, parent, false);
        return new PicStirckerViewHolder(view);
    }

    /**
     * Opens the path relative to the assets root, for example "stickers/sticker_01.png", and
     * decodes it. Returns null if opening throws an IOException or if the stream can't be decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private final class ImageClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A ClassCastException follows if context is not a GPUImageFilterActivity.
            String path = (String) v.getTag();
            ((GPUImageFilterActivity) context).mStickerView.addBitImage(getImageFromAssetsFile(path));
        }
    }

    public static class PicStirckerViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_pic_stircker_thumbnails;
        TextView tv_pic_stircker;
        LinearLayout stickerlist_item_layout;

        PicStirckerViewHolder(View view) {
            super(view);
            iv_pic_stircker_thumbnails = (ImageView) view.findViewById(R.id.iv_pic_stircker_thumbnails);
            tv_pic_stircker = (TextView) view.findViewById(R.id.tv_pic_stircker);
            stickerlist_item_layout = (LinearLayout) view.findViewById(R.id.stickerlist_item_layout);
        }
    }

}
