// Stand-in for the cycle view pager library's ViewFactory: makes one banner page, an ImageView
// that Universal Image Loader fills from the URL (once the caller has set the loader up).
package cn.androiddevelop.cycleviewpager.lib;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        return imageView;
    }
}
