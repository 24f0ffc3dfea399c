/*
 * Request body pairing a uid with an access token, which toJson writes out under those field
 * names.
 */
package com.pelvibex.like.core;

public class LinkWechatRequest extends BaseReques {
    public String uid;
    public String access_token;
    public LinkWechatRequest(String uid, String access_token){
        this.uid = uid;
        this.access_token = access_token;
    }
}
