/*
 * Holds a tag search page: a list of posts, tag info, a banner and an int next value. The post,
 * user and mark types implement Serializable, so a post with its user and marks can go through
 * Java serialization, while InfoEntity and BannerEntity cannot. All nested classes are static and
 * need no enclosing instance.
 */
package com.pelvibex.like.domain;

import java.io.Serializable;
import java.util.List;

public class SearchTag {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public List<PostsEntity> posts;

        public InfoEntity info;

        public BannerEntity banner;

        public int next;

        /**
         * Declares no serialVersionUID, so Java derives one from the class shape; adding or
         * removing fields makes earlier serialized forms fail to read back.
         */
        public static class PostsEntity implements Serializable {
            public String type;
            public int post_id;

            public UserEntity user;
            public int created;

            /**
             * The declared type List is not Serializable itself, so serializing a post succeeds
             * only if the list object assigned here is.
             */
            public List<SearchTagMarksEntity> marks;
            public String preview;
            public String thumbnail;

            public static class UserEntity implements Serializable {
                public int auth_type;
                public int is_following;
                public int user_id;
                public String nickname;
                public String avatar;
                public String likes;
            }

            /**
             * Fields are public yet also have getters and setters, so both routes read and write
             * the same fields.
             */
            public static class SearchTagMarksEntity implements Serializable {
                public int mark_id;
                public String tag;
                public int likes;
                public boolean is_liked;

                public int getMark_id() {
                    return mark_id;
                }

                public void setMark_id(int mark_id) {
                    this.mark_id = mark_id;
                }

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }

                public int getLikes() {
                    return likes;
                }

                public void setLikes(int likes) {
                    this.likes = likes;
                }

                public boolean getIs_liked() {
                    return is_liked;
                }

                public void setIs_liked(boolean is_liked) {
                    this.is_liked = is_liked;
                }
            }
        }

        public static class InfoEntity {
            public String description;
            public String name;
            public String avatar;
            public int id;
        }

        public static class BannerEntity {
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
    }
}
