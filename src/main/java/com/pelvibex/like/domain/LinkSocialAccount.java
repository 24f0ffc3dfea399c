/*
 * Holds a response whose data part carries provider_key, user_id and provider_id, all as strings.
 */
package com.pelvibex.like.domain;

public class LinkSocialAccount {

    public int code;

    public DataEntity data;
    public String message;

    public class DataEntity {
        public String provider_key;
        public String user_id;
        public String provider_id;
    }
}
