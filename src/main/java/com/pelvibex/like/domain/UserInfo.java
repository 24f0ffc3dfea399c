/*
 * Holds one user's profile response: id, nickname, likes, avatar, intro, auth fields, following
 * and blocked flags, cover and a count object of posts, followers, following and favorites. The
 * data part also carries a Conversation object from the imported messaging library.
 */
package com.pelvibex.like.domain;

import io.rong.imlib.model.Conversation;

public class UserInfo {

    public int code;

    public DataEntity data;
    public String message;

    public static class DataEntity {
        public String user_id;
        public String nickname;
        public int likes;
        public String avatar;
        public String intro;
        public int auth_type;
        public String auth_desc;
        /**
         * is_following is an int, while is_blocked is a boolean.
         */
        public int is_following;
        public String origin_avatar;
        public boolean is_blocked;
        public String cover;

        public CountEntity count;

        /**
         * Public and also behind a getter and setter, so either route reaches the same field; it
         * stays null until assigned.
         */
        public Conversation conversation;

        public Conversation getConversation() {
            return conversation;
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public CountEntity getCount() {
            return count;
        }

        public void setCount(CountEntity count) {
            this.count = count;
        }

        public static class CountEntity {
            public int posts;
            public int followers;
            public int following;
            public int favorites;
        }
    }
}
