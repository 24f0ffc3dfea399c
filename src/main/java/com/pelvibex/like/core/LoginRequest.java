/*
 * Login request body made of mobile, zone, code and version strings, taken in that order by the
 * constructor.
 */
package com.pelvibex.like.core;

public class LoginRequest extends BaseReques{
    public String mobile;
    public String zone;
    public String code;
    public String version;

    public LoginRequest(String mobile,String zone,String code,String version) {
        this.mobile = mobile;
        this.zone = zone;
        this.code = code;
        this.version = version;
    }
}
