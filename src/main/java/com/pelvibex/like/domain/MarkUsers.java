/*
 * Holds a response whose data part lists likes, each of which wraps only a user with id, nickname,
 * avatar, like count and auth type.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class MarkUsers {

    public DataEntity data;
    public int code;
    public String message;

    public class DataEntity {

        public List<LikesEntity> likes;

        public class LikesEntity {

            public UserEntity user;

            public class UserEntity {
                public int user_id;
                public String nickname;
                public String avatar;
                public int likes;
                public int auth_type;
            }
        }
    }
}
