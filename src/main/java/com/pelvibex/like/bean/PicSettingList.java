/*
 * Pairs 12 drawable IDs with 12 text labels by position, so both arrays must stay the same length
 * and in the same order. getPic and getPicText fall back to entry 0 when the index is past the
 * end; for example getPic(12) returns pic[0]. A negative index still throws
 * ArrayIndexOutOfBoundsException.
 */
package com.pelvibex.like.bean;

import com.pelvibex.like.R;

public class PicSettingList {
    public static int[] pic = new int[]{
            R.drawable.pic_brightness,
            R.drawable.pic_clarity,
            R.drawable.pic_contrast,
            R.drawable.pic_crop,
            R.drawable.pic_dark_corner,
            R.drawable.pic_highlight,
            R.drawable.pic_noise,
            R.drawable.pic_rotation,
            R.drawable.pic_saturation,
            R.drawable.pic_shadow,
            R.drawable.pic_sharpness,
            R.drawable.pic_white_balance
    };
    public static String[] pic_text = new String[] {
            "亮度",
            "模糊",
            "对比度",
            "裁剪",
            "暗角",
            "高光",
            "噪点",
            "旋转",
            "饱和度",
            "阴影",
            "锐度",
            "色温"
    };

    public static int getPic(int index){
        return (index >= pic.length) ? pic[0] :  pic[index];
    }

    public static String getPicText(int index){
        return (index >= pic_text.length) ? pic_text[0] :  pic_text[index];
    }

    public static int getLen(){
        return pic.length;
    }
}
