/*
 * Request body holding a single tag string, written out by toJson.
 */
package com.pelvibex.like.core;

public class PostAddMark extends BaseReques {
    public String tag;

    public PostAddMark(String tag) {
        this.tag = tag;
    }
}
