/*
 * Holds a response whose data lists topics. Each topic has the same fields as SearchTopic's data
 * except content, and its class is a separate type.
 */
package com.pelvibex.like.domain;

import java.util.List;

public class SearchTopics {

    public int code;
    public TopicDataEntity data;
    public String message;

    public class TopicDataEntity {

        public List<TopicsEntity> topics;

        public class TopicsEntity {
            public int topic_id;
            public int order;
            public String conclusion;
            public String title_pic;
            public int template;
            public String description;
            public String title;
            public int created;
            public String subtitle;
        }
    }

}
