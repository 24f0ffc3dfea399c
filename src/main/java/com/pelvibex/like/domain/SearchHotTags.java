/*
 * Holds a response whose data is directly a list of tags rather than an object wrapping one.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class SearchHotTags {

    public int code;
    public String message;
    public List<DataEntity> data;

    public static class DataEntity {
        public int id;
        public String tag;
        public int likes;
        public String image;
    }
}
