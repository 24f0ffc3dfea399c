/*
 * Holds a response whose data part describes one post: id, content, time, author, favorited flag,
 * type and image strings, with description, place and location typed as Object, so callers must
 * check their runtime type.
 */
package com.pelvibex.like.domain;

public class PostInfo {

    public int code;

    public DataEntity data;
    public String message;

    public class DataEntity {
        public int post_id;
        public String content;
        public int created;
        public Object description;

        public UserEntity user;
        public boolean favorited;
        public Object place;
        public Object location;
        public String type;
        public String thumbnail;
        public String preview;
        public String raw_image;

        public class UserEntity {
            public int user_id;
            public String nickname;
            public String avatar;
            public String likes;
            public int auth_type;
        }
    }
}
