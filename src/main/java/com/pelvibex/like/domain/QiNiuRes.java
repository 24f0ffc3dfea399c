/*
 * Holds two strings, hash and key, with no status code or message.
 */
package com.pelvibex.like.domain;

public class QiNiuRes {

    public String hash;
    public String key;
}
