/*
 * Holds a response whose data carries refresh_token and session_token strings plus an int user_id.
 */
package com.pelvibex.like.domain;

public class RefreshToken {

    public DataEntity data;
    public int code;
    public String message;

    public class DataEntity {

        public String refresh_token;
        public String session_token;
        public int user_id;
    }
}
