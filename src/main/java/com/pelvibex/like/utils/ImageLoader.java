package com.pelvibex.like.utils;

/**
 * Loader of local pictures for the release screen. The screen only holds a field of this type
 * and calls nothing on it, so the class has no members yet.
 */
public class ImageLoader {
}
