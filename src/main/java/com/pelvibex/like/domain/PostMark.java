/*
 * Holds a response for one mark; is_liked is a String here, not a boolean.
 */
package com.pelvibex.like.domain;

public class PostMark {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {
        public int likes;
        public String is_liked;
        public int mark_id;
        public String tag;
        public int boardcast;
    }
}
