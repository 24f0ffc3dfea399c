/*
 * Holds a response whose data part wraps one linked_accounts object with five string fields, one
 * per account kind; a kind that is never set stays null.
 */
package com.pelvibex.like.domain;

public class ListAccounts {

    public int code;

    public DataEntity data;
    public String message;

    public class DataEntity {

        public LinkedAccountsEntity linked_accounts;

        public class LinkedAccountsEntity {
            public String facebook;
            public String wechat;
            public String qq;
            public String weibo;
            public String mobile;
        }
    }
}
