/*
 * Carries a message string, fixed at construction, plus a user ID and post ID that stay 0 until
 * their setters are called.
 */
package com.pelvibex.like.bean;

public class EventMessage {
    private String Msg;
    private int UserId;
    private int PostId;

    public EventMessage(String msg) {
        this.Msg = msg;
    }

    public String getMsg() {
        return Msg;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setPostId(int PostId) {
        this.PostId = PostId;
    }

    public int getPostId() {
        return PostId;
    }
}
