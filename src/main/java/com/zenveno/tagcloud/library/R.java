package com.zenveno.tagcloud.library;

public final class R {

    public static final class attr {
        public static final int lineSpacing = 2130772189;
        public static final int tagSpacing = 2130772190;
    }

    public static final class color {
        public static final int accent = 2131361871;
        public static final int divider = 2131361875;
        public static final int grey = 2131361867;
        public static final int icons = 2131361874;
        public static final int primary = 2131361868;
        public static final int primary_dark = 2131361869;
        public static final int primary_light = 2131361870;
        public static final int primary_text = 2131361872;
        public static final int secondary_text = 2131361873;
        public static final int title = 2131361866;
        public static final int white = 2131361861;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int tag_gray_new = 2130838215;
        public static final int tag_red = 2130838216;
        public static final int tag_view = 2130838220;
    }

    public static final class id {
        public static final int tag_btn = 2131493815;
    }

    public static final class layout {
        public static final int tagview = 2130903326;
    }

    public static final class menu {
        public static final int menu_main = 2131623937;
    }

    public static final class string {
        public static final int action_settings = 2131165186;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165185;
        public static final int tag_text = 2131165329;
    }

    public static final class styleable {
        public static final int TagCloudLayout_lineSpacing = 0;
        public static final int TagCloudLayout_tagSpacing = 1;
        public static final int[] TagCloudLayout = {2130772189, 2130772190};
    }
}
