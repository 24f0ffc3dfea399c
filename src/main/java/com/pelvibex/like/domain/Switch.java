/*
 * Holds a response whose data is one key and value string pair.
 */
package com.pelvibex.like.domain;

public class Switch {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {
        public String key;
        public String value;
    }
}
