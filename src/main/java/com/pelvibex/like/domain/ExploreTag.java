/*
 * Holds a response of code, message and a data part that carries one banner, a list of hot users
 * and a list of posts. Each post embeds its author and a list of marks, each with its own tag,
 * like count and liked flag. All nested classes are inner, not static, so each needs an instance
 * of the class around it to be created.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class ExploreTag {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public BannerEntity banner;

        public List<HotUsersEntity> hot_users;

        public List<PostsEntity> posts;

        public class BannerEntity {
            public int id;
            public String url;
            public int type;
            public String info;
            public String logo;
            public String banner_tag;
            public int banner_uid;
            public String search_tag;
            public int count;
        }

        public class HotUsersEntity {
            public int user_id;
            public String nickname;
            public int likes;
            public String avatar;
        }

        public class PostsEntity {
            public int post_id;
            public String content;
            public int created;
            public UserEntity user;
            public String type;
            public String thumbnail;
            public String preview;
            public String raw_image;
            public List<MarksEntity> marks;

            public class UserEntity {
                public int user_id;
                public String nickname;
                public String avatar;
                /**
                 * likes is an int here, while several other user types in this package keep likes
                 * as a String.
                 */
                public int likes;
            }

            public class MarksEntity {
                public int mark_id;
                public String tag;
                public int likes;
                public boolean is_liked;
            }
        }
    }
}
