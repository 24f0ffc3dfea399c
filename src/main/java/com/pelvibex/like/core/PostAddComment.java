/*
 * Comment request body holding content and place strings, written out by toJson.
 */
package com.pelvibex.like.core;

public class PostAddComment extends BaseReques {
    public String content;
    public String place;

    public PostAddComment(String content, String place) {
        this.content = content;
        this.place = place;
    }
}
