/*
 * Holds a response whose data part lists ranks, each pairing a tag id and tag name with one post
 * that embeds its author. Its structure matches MySubscribe except that ranks here have no device
 * field.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class RankTag {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<RanksEntity> ranks;

        public class RanksEntity {
            public int tag_id;
            public String tag;

            public PostEntity post;

            public class PostEntity {
                public int post_id;
                public String type;
                /**
                 * description, location and place are typed as Object, so their runtime type must
                 * be checked before use.
                 */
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
                    public String likes;
                    public int auth_type;
                }
            }
        }
    }
}
