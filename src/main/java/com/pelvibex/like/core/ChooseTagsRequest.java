/*
 * Request body holding two integer ID lists, which toJson writes out as tags and groups.
 */
package com.pelvibex.like.core;

import java.util.ArrayList;

public class ChooseTagsRequest extends BaseReques {
    public ArrayList<Integer> tags;
    public ArrayList<Integer> groups;
    public ChooseTagsRequest(ArrayList<Integer> tags, ArrayList<Integer> groups) {
        this.tags = tags;
        this.groups = groups;
    }
}
