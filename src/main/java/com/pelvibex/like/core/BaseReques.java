/*
 * Turns a subclass's fields into JSON with Gson, so subclasses only need to declare their fields.
 */
package com.pelvibex.like.core;

import com.google.gson.Gson;

public class BaseReques {
    public String toJson() {
        return new Gson().toJson(this);
    }
}
