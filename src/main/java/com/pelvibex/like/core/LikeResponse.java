/*
 * Reply with a numeric code, a message and untyped data, filled by fromJson.
 */
package com.pelvibex.like.core;

public class LikeResponse extends BaseResponse {
    public int code;
    public String message;
    public Object data;
}
