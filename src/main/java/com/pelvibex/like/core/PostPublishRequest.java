/*
 * Publish request body; the constructor takes content, type, tags and description in that order,
 * not the order the fields are declared, so arguments must follow the constructor.
 */
package com.pelvibex.like.core;

import java.util.ArrayList;

public class PostPublishRequest extends BaseReques {
    public String content;
    public ArrayList<String> tags;
    public String type;
    public String description;

    public PostPublishRequest(String content, String type, ArrayList<String> tags, String description) {
        this.content = content;
        this.type = type;
        this.tags = tags;
        this.description = description;
    }
}
