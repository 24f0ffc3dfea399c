/*
 * Holds a response whose data part carries only an int following flag.
 */
package com.pelvibex.like.domain;

public class FollowUser {

    public int code;

    public DataEntity data;
    public String message;


    public class DataEntity {
        public int is_following;
    }
}
