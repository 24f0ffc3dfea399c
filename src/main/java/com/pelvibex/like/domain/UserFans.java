/*
 * Holds a response whose data lists fans, each with a String user_id, nickname, avatar, int likes
 * and auth type.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class UserFans {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<FansEntity> fans;

        public static class FansEntity {
            public String user_id;
            public String nickname;
            public String avatar;
            public int likes;
            public int auth_type;
        }
    }
}
