package com.pelvibex.like.domain;

import java.util.List;

/**
 * A page of the posts under a tag (topic list), newest first, with each post's first comments.
 */
public class SearchResultPostInfo {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<PostsEntity> posts;
        /**
         * Cursor of the next page; 0 when there is none.
         */
        public long next;

        public static class PostsEntity {
            public int post_id;
            /**
             * "PHOTO" or "TEXT".
             */
            public String type;
            /**
             * The text of a TEXT post.
             */
            public String content;
            /**
             * The description of a PHOTO post; null when it has none.
             */
            public String description;
            /**
             * Picture URLs of a PHOTO post; preview carries "w_<width>_h_<height>_" in its name.
             */
            public String preview;
            public String thumbnail;
            /**
             * Seconds since the epoch.
             */
            public int created;
            public int total_comments;
            public UserEntity user;
            /**
             * The first comments; total_comments counts them all.
             */
            public List<CommentsEntity> comments;

            public static class UserEntity {
                public int user_id;
                public String nickname;
                public String avatar;
                public int auth_type;
                public String likes;
            }

            public static class CommentsEntity {
                public String content;
                public UserEntity user;
                public ReplyEntity reply;

                public static class ReplyEntity {
                    public int user_id;
                    public String nickname;
                }
            }
        }
    }
}
