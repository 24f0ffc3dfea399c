/*
 * Request body holding one list of group strings, which toJson writes out as groups.
 */
package com.pelvibex.like.core;

import java.util.ArrayList;

public class ChooseTagsRequest2 extends BaseReques {
    public ArrayList<String> groups;
    public ChooseTagsRequest2( ArrayList<String> groups) {
        this.groups = groups;
    }
}
