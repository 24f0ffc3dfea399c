/*
 * Holds a response whose data describes one mark with its user, tag, time, likes and liked flag.
 */
package com.pelvibex.like.domain;

public class MarkUser {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public UserEntity user;
        public String tag;
        public int created;
        public int likes;
        public boolean is_liked;
        /**
         * mark_id is a String here, while PostMark and HomeFeeds keep mark ids as int.
         */
        public String mark_id;

        public class UserEntity {

            public int user_id;
            public String nickname;
            public String avatar;
            public String likes;
            public int auth_type;
        }
    }
}
