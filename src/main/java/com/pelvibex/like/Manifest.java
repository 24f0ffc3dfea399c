/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.pelvibex.like;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.pelvibex.like.permission.JPUSH_MESSAGE";
    }
}
