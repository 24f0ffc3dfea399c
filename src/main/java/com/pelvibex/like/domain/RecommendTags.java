/*
 * Holds a response whose data lists tags, each with a name, avatar string and tag id.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class RecommendTags {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<TagsEntity> tags;

        public class TagsEntity {
            public String tag;
            public String avatar;
            public int tag_id;
        }
    }
}
