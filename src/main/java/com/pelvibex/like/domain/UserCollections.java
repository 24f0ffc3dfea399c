/*
 * Holds a page of posts with an int next value; each post carries its author, type, image strings,
 * a favorited flag and a list of marks. All nested classes are static.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class UserCollections {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public int next;
        public List<PostsEntity> posts;

        public static class PostsEntity {
            public int post_id;
            public String content;
            public int created;

            public UserEntity user;
            public String type;
            public String thumbnail;
            public String preview;

            public boolean favorited;

            public List<MarksEntity> marks;

            public static class UserEntity {
                public int user_id;
                public String nickname;
                public String avatar;
                /**
                 * likes is a String for users, while MarksEntity.likes below is an int.
                 */
                public String likes;
            }

            public static class MarksEntity {
                public int mark_id;
                public String tag;
                public int likes;
                public boolean is_liked;
            }
        }
    }
}
