/*
 * Request body holding a single avatar string, written out by toJson.
 */
package com.pelvibex.like.core;

public class PutAvatarRequest extends BaseReques{
    public String avatar;

    public PutAvatarRequest(String avatar) {
        this.avatar = avatar;
    }
}
