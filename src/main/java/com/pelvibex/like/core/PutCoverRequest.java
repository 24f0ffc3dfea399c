package com.pelvibex.like.core;

/**
 * Request body holding a single cover string, written out by toJson.
 */
public class PutCoverRequest extends BaseReques {
    public String cover;

    public PutCoverRequest(String cover) {
        this.cover = cover;
    }
}
