package com.pelvibex.like.core;

/**
 * Request body holding a single nickname string, written out by toJson.
 */
public class PutUserNickname extends BaseReques {
    public String nickname;

    public PutUserNickname(String nickname) {
        this.nickname = nickname;
    }
}
