package com.callevex.gridviewheader;

public final class R {

    public static final class id {
        public static final int textView1 = 2131493249;
    }

    public static final class layout {
        public static final int adapter_item = 2130903098;
    }
}
