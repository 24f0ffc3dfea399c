package com.pelvibex.like.bean;

/**
 * EventBus event asking the main screen to open its search tab.
 */
public class SearchEvent {
    private String search;

    public SearchEvent(String search) {
        this.search = search;
    }

    public String getSearch() {
        return search;
    }
}
