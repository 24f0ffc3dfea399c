/*
 * Holds a response whose data part lists ranks, each pairing a tag id and tag name with one post
 * and a device value; each post embeds its author.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class MySubscribe {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<RanksEntity> ranks;

        public class RanksEntity {
            public int tag_id;
            public String tag;

            public PostEntity post;
            /**
             * Typed as Object, as are description, location and place below, so readers must check
             * the runtime type before casting.
             */
            public Object device;

            public class PostEntity {
                public int post_id;
                public String type;
                public Object description;
                public String content;
                public Object location;
                public Object place;
                public int created;

                public UserEntity user;
                public String preview;
                public String raw_image;
                public String thumbnail;

                public class UserEntity {
                    public int user_id;
                    public String nickname;
                    public String avatar;
                    /**
                     * likes is a String in this user type, not an int.
                     */
                    public String likes;
                    public int auth_type;
                }
            }
        }
    }
}
