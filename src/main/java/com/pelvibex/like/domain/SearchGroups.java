/*
 * Holds a response whose data lists groups, each with an int group_id and a group_name.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class SearchGroups {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<GroupsEntity> groups;

        public class GroupsEntity {
            public int group_id;
            public String group_name;
        }
    }
}
