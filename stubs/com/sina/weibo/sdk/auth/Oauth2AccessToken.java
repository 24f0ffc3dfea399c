// Stand-in for the Weibo sign-in SDK's access token: it holds what is set on it (or read from
// an authorisation result's Bundle). No token is ever issued by the SDK here.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String token = "";

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token) {
		setToken(token);
	}

	/** The token of an authorisation result ("access_token"), empty when it holds none. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		return new Oauth2AccessToken(bundle.getString("access_token"));
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}
}
