/*
 * Holds one message with a single content string and nothing else.
 */
package com.pelvibex.like.domain;

public class IMMessage {

    public String content;
}
