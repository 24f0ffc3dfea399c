/*
 * Holds a response whose data is one topic with id, order, template, creation time and text fields
 * such as title, subtitle, content and conclusion.
 */
package com.pelvibex.like.domain;

public class SearchTopic {

    public int code;

    public TopicDataEntity data;
    public String message;

    public class TopicDataEntity {
        public int topic_id;
        public int order;
        public String conclusion;
        public int template;
        public String description;
        public String title;
        public int created;
        public String content;
        public String title_pic;
        public String subtitle;
    }


}
