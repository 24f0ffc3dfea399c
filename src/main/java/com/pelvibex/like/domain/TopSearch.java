/*
 * Holds a response whose data part lists tags and users. Each tag has avatar, mark id, name, like
 * and post counts and tag id; each user has id, nickname, avatar, likes and auth type.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class TopSearch {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<TagsEntity> tags;

        public List<UsersEntity> users;

        public class TagsEntity {
            public String avatar;
            public String mark_id;
            public String tag;
            public int likes;
            public int post_count;
            public int tag_id;
        }

        public class UsersEntity {
            public String user_id;
            public String nickname;
            public String avatar;
            public int likes;
            public int auth_type;
        }
    }
}
