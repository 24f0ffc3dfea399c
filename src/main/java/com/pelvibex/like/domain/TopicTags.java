/*
 * Holds a response whose data lists tag banners, each with url, picture, topic and banner ids,
 * order, type, timestamps, content, title and tag.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class TopicTags {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<TagbannersEntity> tagbanners;

        public class TagbannersEntity {
            public String url;
            public String pic;
            public int topic_id;
            public int banner_id;
            public int order;
            public int type;
            public int updated;
            public String content;
            public String title;
            public int created;
            public String tag;
        }
    }
}
