package com.pelvibex.like.core;

/**
 * Request body holding a single refresh_token string, written out by toJson.
 */
public class RefreshTokenRequest extends BaseReques{
    public String refresh_token;

    public RefreshTokenRequest(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
