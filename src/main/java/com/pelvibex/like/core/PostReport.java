/*
 * Request body holding a single reason string, written out by toJson.
 */
package com.pelvibex.like.core;

public class PostReport extends BaseReques {
    public String reason;

    public PostReport(String reason) {
        this.reason = reason;
    }
}
