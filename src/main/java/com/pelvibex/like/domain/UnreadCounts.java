/*
 * Holds a response whose data wraps one count object with four int counters: like, comment, follow
 * and mark.
 */
package com.pelvibex.like.domain;

public class UnreadCounts {

    public int code;

    public DataEntity data;
    public String message;

    public class DataEntity {

        public CountEntity count;

        public class CountEntity {
            public int like;
            public int comment;
            public int follow;
            public int mark;
        }
    }
}
