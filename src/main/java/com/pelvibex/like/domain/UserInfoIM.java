/*
 * Holds an id, a name and an android.net.Uri for a portrait.
 */
package com.pelvibex.like.domain;

import android.net.Uri;

public class UserInfoIM {

    public String id;
    public String name;
    public Uri portraitUri;
}
