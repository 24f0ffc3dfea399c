/*
 * Holds a response whose data carries imtoken and user_id, both strings.
 */
package com.pelvibex.like.domain;

public class IMToken {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {
        public String imtoken;
        public String user_id;
    }
}
