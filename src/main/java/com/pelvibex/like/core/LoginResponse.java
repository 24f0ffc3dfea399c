/*
 * Login reply carrying both tokens, the user ID and expires_in, filled by fromJson.
 */
package com.pelvibex.like.core;

public class LoginResponse extends BaseResponse {
    public String session_token;
    public String refresh_token;
    public int user_id;
    public int expires_in;
}
