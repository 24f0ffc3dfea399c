/*
 * Holds a response whose data has two lists, suggests and defaults, whose element classes each
 * hold only a tag string but are distinct types.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class SuggestTags {

    public int code;
    public DataEntity data;
    public String message;

    public class DataEntity {

        public List<SuggestsEntity> suggests;

        public List<DefaultsEntity> defaults;

        public class SuggestsEntity {
            public String tag;
        }

        public class DefaultsEntity {
            public String tag;
        }
    }
}
