/*
 * Holds a response whose data lists notifications and an int ts. Each notification has a user,
 * type, optional post with its own author, tag strings, timestamp and mark id.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class Notifications {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<NotificationsEntity> notifications;
        public int ts;

        public class NotificationsEntity {

            public UserEntity user;
            public String type;

            public PostEntity post;
            public List<String> tags;
            public int timestamp;
            public int mark_id;

            public class UserEntity {
                /**
                 * user_id is a String in both user types of this file, while many other types here
                 * use int.
                 */
                public String user_id;
                public String nickname;
                public String avatar;
                public int likes;
                public int auth_type;
            }

            /**
             * PostEntity.UserEntity is a separate class from NotificationsEntity.UserEntity even
             * though their fields match, so a value of one cannot be assigned to the other.
             */
            public class PostEntity {
                public int post_id;
                public String description;

                public String type;
                public String thumbnail;
                public String preview;
                public String content;
                public int created;

                public UserEntity user;

                public class UserEntity {
                    public String user_id;
                    public String nickname;
                    public String avatar;
                    public int likes;
                    public int auth_type;
                }
            }
        }
    }
}
