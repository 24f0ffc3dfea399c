/*
 * Holds a response whose data part has two lists, hot users and hot tags, where each tag is only a
 * name. All nested classes are static.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class SearchHotUsersAndTags {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<HotUsersEntity> hot_users;

        public List<HotTagsEntity> hot_tags;

        public static class HotUsersEntity {
            public int user_id;
            public String nickname;
            public int likes;
            public String avatar;
        }

        public static class HotTagsEntity {
            public String tag;
        }
    }
}
