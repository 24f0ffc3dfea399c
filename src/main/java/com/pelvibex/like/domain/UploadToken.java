/*
 * Holds a response whose data carries one upload_token string.
 */
package com.pelvibex.like.domain;

public class UploadToken {

    public DataEntity data;
    public int code;
    public String message;

    public class DataEntity {

        public String upload_token;
    }
}
