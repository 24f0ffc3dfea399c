package com.pelvibex.like.core;

/**
 * Request body holding a single access_token string, written out by toJson.
 */
public class RefreshTokenWeiBo extends BaseReques {
    public String access_token;

    public RefreshTokenWeiBo(String access_token) {
        this.access_token = access_token;
    }
}
