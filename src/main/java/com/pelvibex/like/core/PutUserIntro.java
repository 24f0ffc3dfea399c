package com.pelvibex.like.core;

/**
 * Request body holding a single intro string, written out by toJson.
 */
public class PutUserIntro extends BaseReques {
    public String intro;

    public PutUserIntro(String intro) {
        this.intro = intro;
    }
}
