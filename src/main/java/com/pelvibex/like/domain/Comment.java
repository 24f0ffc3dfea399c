package com.pelvibex.like.domain;

import java.util.List;

/**
 * A page of a mark's or topic's comments, as the comments calls answer. The screens also build
 * entries themselves for the comment just sent, through the setters.
 */
public class Comment {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public int total_comments;
        public List<CommentsEntity> comments;

        public static class CommentsEntity {
            public int comment_id;
            public String content;
            /**
             * Seconds since the epoch.
             */
            public int created;
            public String place;
            public UserEntity user;
            /**
             * The user this comment answers; null for a plain comment.
             */
            public ReplyEntity reply;

            public void setComment_id(int comment_id) {
                this.comment_id = comment_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreated(int created) {
                this.created = created;
            }

            public void setPlace(String place) {
                this.place = place;
            }

            public void setUser(UserEntity user) {
                this.user = user;
            }

            public static class UserEntity {
                public int user_id;
                public String nickname;
                public String avatar;
                public int auth_type;

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setAuth_type(int auth_type) {
                    this.auth_type = auth_type;
                }
            }

            public static class ReplyEntity {
                public int user_id;
                public String nickname;
            }
        }
    }
}
