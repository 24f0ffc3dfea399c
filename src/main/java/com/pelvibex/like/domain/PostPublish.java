package com.pelvibex.like.domain;

import java.util.List;

/**
 * The answer to publishing a post: the new post, how many followers it was broadcast to and
 * the tags it carries.
 */
public class PostPublish {

    public int code;
    public DataEntity data;
    public String message;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        public int post_id;
        /**
         * The published content: the picture's URL for a photo post, the text for a text post.
         */
        public String content;
        /**
         * How many users the post was broadcast to.
         */
        public int boardcast;
        public List<String> tags;

        public int getPost_id() {
            return post_id;
        }

        public String getContent() {
            return content;
        }
    }
}
