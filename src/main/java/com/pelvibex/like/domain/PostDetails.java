package com.pelvibex.like.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A post's marks (tags) with their owners and first comments, as the post details call answers.
 */
public class PostDetails {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<DetailsMarksEntity> marks;

        /**
         * A mark is handed to the comments screens in a Bundle, so it and its nested types are
         * Serializable.
         */
        public static class DetailsMarksEntity implements Serializable {
            public int mark_id;
            public String tag;
            public int likes;
            public boolean is_liked;
            public int total_comments;

            public UserEntity user;
            /**
             * The first comments of the mark; total_comments counts them all.
             */
            public List<CommentsEntity> comments;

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

            public void setUser(UserEntity user) {
                this.user = user;
            }

            @Override
            public String toString() {
                return "DetailsMarksEntity [mark_id=" + mark_id + ", tag=" + tag + ", likes=" + likes
                        + ", is_liked=" + is_liked + ", total_comments=" + total_comments + "]";
            }

            public static class UserEntity implements Serializable {
                public int user_id;
                public String nickname;
                public String avatar;
                public int auth_type;

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setAuth_type(int auth_type) {
                    this.auth_type = auth_type;
                }
            }

            public static class CommentsEntity implements Serializable {
                public String content;
                public int created;
                public String place;
                public UserEntity user;
                /**
                 * The user this comment answers; null for a plain comment.
                 */
                public ReplyEntity reply;

                public static class ReplyEntity implements Serializable {
                    public String nickname;
                }
            }
        }
    }
}
