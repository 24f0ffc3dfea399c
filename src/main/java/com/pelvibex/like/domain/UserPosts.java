package com.pelvibex.like.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A page of one user's posts with their marks, as the user posts calls answer.
 */
public class UserPosts {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<PostsEntity> posts;

        /**
         * Cursor of the next page.
         */
        public int next;

        /**
         * Posts are handed to other screens in a Bundle, so they and their nested types are
         * Serializable.
         */
        public static class PostsEntity implements Serializable {
            public int post_id;
            public String type;
            public String content;
            public String thumbnail;
            public int created;
            /**
             * The topic tag the post was made under; null when it has none.
             */
            public String host_tag;

            public UserEntity user;
            public List<UserMarksEntity> marks;

            public static class UserEntity implements Serializable {
                public int user_id;
                public String nickname;
                public String avatar;
                public String likes;
                public int auth_type;
            }

            public static class UserMarksEntity implements Serializable {
                public int mark_id;
                public String tag;
                public int likes;
                public boolean is_liked;

                public int getMark_id() {
                    return mark_id;
                }

                public void setMark_id(int mark_id) {
                    this.mark_id = mark_id;
                }

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }

                public int getLikes() {
                    return likes;
                }

                public void setLikes(int likes) {
                    this.likes = likes;
                }

                public boolean getIs_liked() {
                    return is_liked;
                }

                public void setIs_liked(boolean is_liked) {
                    this.is_liked = is_liked;
                }
            }
        }
    }
}
