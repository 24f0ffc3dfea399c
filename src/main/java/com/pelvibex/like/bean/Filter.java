/*
 * Holds a static array of 17 int values; the field is public and not final, so any caller can read
 * or replace it.
 */
package com.pelvibex.like.bean;

public class Filter {
    public static int[] photo_resource = new int[]{
            2130837776,
            2130837777,
            2130837788,
            2130837799,
            2130837800,
            2130837801,
            2130837802,
            2130837803,
            2130837804,
            2130837805,
            2130837778,
            2130837779,
            2130837780,
            2130837781,
            2130837782,
            2130837783,
            2130837784
    };
}
