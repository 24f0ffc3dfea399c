/*
 * Holds a feed page as private fields behind getters and setters: a status code, a message and a
 * data part with a long next value and a list of posts. Each post keeps its author and its marks,
 * and both post and mark types print their fields through toString. Unlike most response types in
 * this package, every nested class here is static, so each can be created without an enclosing
 * instance.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class HomeFeeds {

    private int code;
    private DataEntity data;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * Stored as a long, while the similar next fields in SearchTag and UserCollections are
         * int.
         */
        private long next;
        /**
         * setPosts and getPosts store and return the same list object without copying, so a change
         * made through one reference is seen through the other.
         */
        private List<PostsEntity> posts;

        public void setNext(long next) {
            this.next = next;
        }

        public void setPosts(List<PostsEntity> posts) {
            this.posts = posts;
        }

        public long getNext() {
            return next;
        }

        public List<PostsEntity> getPosts() {
            return posts;
        }

        /**
         * Fields are private with accessors, except reason_tag_id, which is public and has none.
         */
        public static class PostsEntity {
            private int post_id;
            private String type;
            private String content;
            private int created;
            private int reason;
            private String reason_tag;
            /**
             * Has no getter or setter and is left out of toString, so it is read and written
             * directly and never shows in the printed form.
             */
            public int reason_tag_id;

            private UserEntity user;
            /**
             * Null unless set, in which case toString prints "marks=null".
             */
            private List<MarksEntity> marks;

            public void setPost_id(int post_id) {
                this.post_id = post_id;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreated(int created) {
                this.created = created;
            }

            public void setReason(int reason) {
                this.reason = reason;
            }

            public void setReason_tag(String reason_tag) {
                this.reason_tag = reason_tag;
            }

            public void setUser(UserEntity user) {
                this.user = user;
            }

            public void setMarks(List<MarksEntity> marks) {
                this.marks = marks;
            }

            public int getPost_id() {
                return post_id;
            }

            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public int getCreated() {
                return created;
            }

            public int getReason() {
                return reason;
            }

            public String getReason_tag() {
                return reason_tag;
            }

            public UserEntity getUser() {
                return user;
            }

            public List<MarksEntity> getMarks() {
                return marks;
            }

            @Override
            public String toString() {
                // Builds one line from each field except reason_tag_id; a non-null user prints in
                // Object's default class-and-hash form because UserEntity does not override
                // toString, while marks delegates to the list's toString, which reaches each
                // MarksEntity's own toString.
                return "PostsEntity [post_id=" + post_id + ", type=" + type + ", content=" + content + ", created="
                        + created + ", reason=" + reason + ", reason_tag=" + reason_tag + ", user=" + user + ", marks="
                        + marks + "]";
            }

            /**
             * Unlike the rest of this class, is_following is public with no accessor, and likes is
             * kept as a String rather than an int.
             */
            public static class UserEntity {
                public int is_following;
                private int user_id;
                private String nickname;
                private String avatar;
                /**
                 * A String, while MarksEntity.likes is an int, so code comparing or summing the
                 * two must convert first.
                 */
                private String likes;

                private int auth_type;

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setLikes(String likes) {
                    this.likes = likes;
                }

                public int getUser_id() {
                    return user_id;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getLikes() {
                    return likes;
                }

                public int getAuth_type() {
                    return auth_type;
                }

                public void setAuth_type(int auth_type) {
                    this.auth_type = auth_type;
                }
            }

            /**
             * Carries one mark on a post: id, tag, like count and liked flag, all behind
             * accessors.
             */
            public static class MarksEntity {
                private int mark_id;
                private String tag;
                private int likes;
                private boolean is_liked;

                public void setMark_id(int mark_id) {
                    this.mark_id = mark_id;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }

                public void setLikes(int likes) {
                    this.likes = likes;
                }

                public void setIs_liked(boolean is_liked) {
                    this.is_liked = is_liked;
                }

                public int getMark_id() {
                    return mark_id;
                }

                public String getTag() {
                    return tag;
                }

                public int getLikes() {
                    return likes;
                }

                /**
                 * Uses the get prefix for a boolean, matching the is_liked field name.
                 */
                public boolean getIs_liked() {
                    return is_liked;
                }

                @Override
                public String toString() {
                    // Prints all four fields; is_liked appears as true or false.
                    return "MarksEntity [mark_id=" + mark_id + ", tag=" + tag + ", likes=" + likes + ", is_liked="
                            + is_liked + "]";
                }
            }
        }
    }
}
