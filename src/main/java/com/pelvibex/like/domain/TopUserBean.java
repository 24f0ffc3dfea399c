/*
 * Holds a response whose data lists users, each with profile counts, a following flag and posts;
 * users compare equal by user_id alone.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class TopUserBean {

    public int code;
    public DataBean data;
    public String message;

    public static class DataBean {

        public List<UsersBean> users;

        public class UsersBean {

            public String user_id;
            public String nickname;
            public int likes;
            public String avatar;
            public int followers;
            public int is_following;

            public int auth_type;

            public List<PostsBean> posts;

            /** The same user: the same user_id. */
            @Override
            public boolean equals(Object o) {
                // Ignores every other field, so two entries with user_id "7" but different
                // nicknames or posts are equal; a null user_id here throws NullPointerException
                // when o is a UsersBean.
                return o instanceof UsersBean && user_id.equals(((UsersBean) o).user_id);
            }

            @Override
            public int hashCode() {
                // Hashes only user_id, matching equals; a null user_id throws
                // NullPointerException.
                return user_id.hashCode();
            }

            public class PostsBean {

                public int post_id;
                public String type;
                public String content;
                public int created;
                public String thumbnail;
                public String preview;

            }
        }
    }
}
