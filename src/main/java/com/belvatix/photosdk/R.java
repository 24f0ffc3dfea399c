package com.belvatix.photosdk;

public final class R {

    public static final class attr {
        public static final int aspectRatioX = 2130771970;
        public static final int aspectRatioY = 2130771971;
        public static final int fixAspectRatio = 2130771969;
        public static final int guidelines = 2130771968;
        public static final int imageResource = 2130771972;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int max_dist = 2131099650;
        public static final int warp_line = 2131099651;
    }

    public static final class drawable {
        public static final int delete = 2130837663;
        public static final int ic_launcher = 2130837744;
        public static final int rotate = 2130838123;
    }

    public static final class id {
        public static final int ImageView_image = 2131493268;
        public static final int CropOverlayView = 2131493269;
        public static final int action_settings = 2131493844;
        public static final int off = 2131492932;
        public static final int on = 2131492933;
        public static final int onTouch = 2131492934;
    }

    public static final class layout {
        public static final int activity_main = 2130903077;
        public static final int crop_image_view = 2130903107;
    }

    public static final class menu {
        public static final int main = 2131623936;
    }

    public static final class string {
        public static final int action_settings = 2131165186;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165185;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class styleable {
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
        public static final int[] CropImageView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
    }
}
