/*
 * Request body pairing a uid with an access token for login, written out by toJson.
 */
package com.pelvibex.like.core;

public class LoginWXRequest extends BaseReques{
    public String uid;
    public String access_token;

    public LoginWXRequest(String uid,String access_token) {
        this.uid = uid;
        this.access_token = access_token;
    }
}
