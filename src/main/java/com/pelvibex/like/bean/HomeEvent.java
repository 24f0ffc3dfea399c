package com.pelvibex.like.bean;

/**
 * EventBus event carrying a message for the home page to show.
 */
public class HomeEvent {
    private String msg;

    public HomeEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
