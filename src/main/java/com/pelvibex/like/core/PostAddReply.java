/*
 * Reply request body holding the reply_id being answered plus content and place strings.
 */
package com.pelvibex.like.core;

public class PostAddReply extends BaseReques {
    public int reply_id;
    public String content;
    public String place;

    public PostAddReply (int reply_id, String content, String place) {
        this.reply_id = reply_id;
        this.content = content;
        this.place = place;
    }
}
