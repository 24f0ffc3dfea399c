/*
 * Carries a key, a dataToQN string, a list of tags and four boolean flags, all set once in the
 * constructor and exposed only through getters. The tag list is the caller's own list, not a copy,
 * so later changes by the caller show through getTag, and a null argument replaces the initial
 * empty list with null.
 */
package com.pelvibex.like.bean;

import java.util.ArrayList;

public class ReleaseEvent {
    private String key;
    private String dataToQN;
    private ArrayList<String> tag = new ArrayList<String>();

    public ReleaseEvent(String key, String dataToQN,ArrayList<String> tag,boolean WX_FLAG,boolean WB_FLAG,boolean QQ_FLAG,boolean QZONE_FLAG) {
        this.key = key;
        this.dataToQN = dataToQN;
        this.tag = tag;
        this.WX_FLAG = WX_FLAG;
        this.WB_FLAG = WB_FLAG;
        this.QQ_FLAG = QQ_FLAG;
        this.QZONE_FLAG = QZONE_FLAG;
    }

    public String getKey() {
        return key;
    }

    public String getDataToQN() {
        return dataToQN;
    }
    public ArrayList<String> getTag() {
        return tag;
    }

    private boolean WX_FLAG;
    private boolean WB_FLAG;
    private boolean QQ_FLAG;
    private boolean QZONE_FLAG;

    public boolean getWX_FLAG() {
        return WX_FLAG;
    }

    public boolean getWB_FLAG() {
        return WB_FLAG;
    }

    public boolean getQQ_FLAG() {
        return QQ_FLAG;
    }

    public boolean getQZONE_FLAG() {
        return QZONE_FLAG;
    }
}
