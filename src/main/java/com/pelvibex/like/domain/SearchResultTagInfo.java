/*
 * Holds a response whose data wraps one tag with id, name, avatar, description and int counts of
 * posts, users and comments.
 */
package com.pelvibex.like.domain;

public class SearchResultTagInfo {

    public int code;

    public DataEntity data;
    public String message;

    public class DataEntity {

        public TagEntity tag;

        public class TagEntity {
            public int id;
            public String name;
            public String avatar;
            public String description;
            public int post_count;
            public int user_count;
            public int comment_count;
        }
    }
}
