/*
 * Holds a response of code, message and a data part listing tags, each with group, name, like
 * count, id and image.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class ChooseTags {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<TagsEntity> tags;

        public class TagsEntity {
            public int group;
            public String tag;
            public int likes;
            public int id;
            public String image;
        }
    }
}
