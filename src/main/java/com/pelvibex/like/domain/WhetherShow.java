package com.pelvibex.like.domain;

/**
 * Whether a tag's page offers subscribing: the tag (null when the name is no subscribable tag)
 * and whether the user already subscribes to it.
 */
public class WhetherShow {

    public int code;
    public DataEntity data;
    public String message;

    public static class DataEntity {

        public TagEntity tag;

        public static class TagEntity {
            public int id;
            public boolean subscribed;
        }
    }
}
