/*
 * Holds a response with an int code, a message and a data part listing banners with tag, url,
 * picture, order and ids.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class Banner {

    public int code;
    public DataEntity data;
    public String message;

    /**
     * An inner class, not a static one, so creating one needs an enclosing Banner instance.
     */
    public class DataEntity {

        public List<BannersEntity> banners;

        public class BannersEntity {
            public String tag;
            public String url;
            public int topic_id;
            public String pic;
            public int order;
            public int banner_id;
            public int type;
            public int created;
            public int updated;
        }
    }
}
