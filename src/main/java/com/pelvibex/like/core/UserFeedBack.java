package com.pelvibex.like.core;

/**
 * Request body holding a single feedback string, written out by toJson.
 */
public class UserFeedBack extends BaseReques{
    public String feedback;

    public UserFeedBack(String feedback) {
        this.feedback = feedback;
    }
}
