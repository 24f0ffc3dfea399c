/*
 * Holds only an int code and a message string, with no data part.
 */
package com.pelvibex.like.domain;

public class PutCover {

    public int code;
    public String message;
}
