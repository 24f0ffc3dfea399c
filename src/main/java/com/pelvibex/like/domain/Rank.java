/*
 * Holds a response whose data lists ranks, each with a rank number, user, int likes and up.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class Rank {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<RanksEntity> ranks;

        public class RanksEntity {
            public int rank;

            public UserEntity user;
            public int likes;
            public int up;

            public class UserEntity {
                public int user_id;
                public String nickname;
                public String avatar;
                /**
                 * The user's likes is a String, unlike the int likes of the rank entry.
                 */
                public String likes;
                public int auth_type;
            }
        }
    }
}
