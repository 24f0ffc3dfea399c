/*
 * Holds a response whose data lists follows; each entry keeps user_id and likes as Strings, unlike
 * UserFans, where likes is an int.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class UserFollow {

    public int code;

    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<FollowsEntity> follows;

        public static class FollowsEntity {
            public String user_id;
            public String nickname;
            public String avatar;
            public String likes;
            public int auth_type;
        }
    }
}
