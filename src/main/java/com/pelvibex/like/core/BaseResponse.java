/*
 * fromJson builds a new object of the runtime subclass from JSON and leaves this object unchanged.
 */
package com.pelvibex.like.core;

import com.google.gson.Gson;

public class BaseResponse{
    public BaseResponse fromJson(String data) {
        return new Gson().fromJson(data, this.getClass());
    }
}
