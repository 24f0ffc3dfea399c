/*
 * Builds and sends the app's HTTP calls: one static method per server action, plus calls to the
 * WeChat and Weibo OAuth services. Each method makes a fresh RequestParams and usually adds the
 * LIKE-SESSION-TOKEN header. Where the action needs a body, it sets a UTF-8 JSON body from a
 * request object's toJson(). It then builds the URL from ids, tags and an optional ts paging
 * value, and hands everything to request(). request() adds the device header and sends the call
 * asynchronously, so results come back only through the caller's RequestCallBack. The one blocking
 * path is the getUserInfo overload that returns a ResponseStream through requestSync. No state is
 * shared between calls except the constant TAG.
 */
package com.pelvibex.like.utils;

import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelvibex.like.core.ChooseTagsRequest;
import com.pelvibex.like.core.LinkWechatRequest;
import com.pelvibex.like.core.LoginRequest;
import com.pelvibex.like.core.LoginWXRequest;
import com.pelvibex.like.core.PostAddComment;
import com.pelvibex.like.core.PostAddMark;
import com.pelvibex.like.core.PostAddReply;
import com.pelvibex.like.core.PostPublishRequest;
import com.pelvibex.like.core.PostReport;
import com.pelvibex.like.core.PutAvatarRequest;
import com.pelvibex.like.core.PutCoverRequest;
import com.pelvibex.like.core.PutUserIntro;
import com.pelvibex.like.core.PutUserNickname;
import com.pelvibex.like.core.RefreshTokenRequest;
import com.pelvibex.like.core.RefreshTokenWeiBo;
import com.pelvibex.like.core.UserFeedBack;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * All members are static and the class keeps no per-call state, so methods may be called from any
 * thread. Each call builds its own HttpUtils and RequestParams, so concurrent calls do not share
 * headers or configuration.
 */
public class ServerFunction {

	/**
	 * Log tag passed as the first argument to the log calls throughout the class.
	 */
	private static final String TAG = "ServerFunction";
	
	/**
	 * Single asynchronous send path used by every method here except the blocking getUserInfo
	 * overload. params must be non-null, because addHeader is called on it first; a null params
	 * throws NullPointerException before any network work starts. The callback gets the response
	 * body as a String on success, or an HttpException on failure, on the library's callback
	 * thread.
	 */
	public static void request(HttpRequest.HttpMethod method,String url,
			RequestParams params,RequestCallBack<String> callBack){

		HttpUtils utils = new HttpUtils();
		// Added here rather than in each caller, so every asynchronous request carries the device
		// header, including those sent to the third-party WeChat and Weibo hosts; requestSync does
		// not add it.
		params.addHeader("LIKE-DEVICE", "android");
		// A failed attempt may be retried up to two more times before the callback's failure
		// method runs.
		utils.configRequestRetryCount(2);
		// Cache expiry for this instance is 3000 ms, so an identical request repeated within about
		// three seconds may be answered from the library's response cache instead of the network.
		utils.configCurrentHttpCacheExpiry(3000);
		// send returns at once without waiting for the response; callers must not expect any
		// result to be ready after request() returns.
		utils.send(method, url,params,callBack);

	}

	/**
	 * Blocking counterpart of request(): the network I/O runs on the calling thread, so on Android
	 * it must not be called from the main thread. A null url is rejected with
	 * IllegalArgumentException before any HttpUtils is built. HttpException from the library
	 * passes straight to the caller. No device header, retry count or cache expiry is set here, so
	 * the HttpUtils defaults apply.
	 */
	public static ResponseStream requestSync(HttpRequest.HttpMethod method,String url,RequestParams params) throws HttpException{
		if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
		HttpUtils utils = new HttpUtils();
		return utils.sendSync(method, url, params);
	}
	
	/**
	 * Mobile sign-in: the four values go into a LoginRequest whose JSON becomes the POST body. No
	 * session header is sent, since the caller is not signed in yet.
	 */
	public static void login( String mobile, String countryCode, String code,String longitude,RequestCallBack<String> callBack ){
		
		RequestParams params = new RequestParams();
		// UTF-8 is a charset every Java platform must support, so this catch is not reached in
		// practice. If it were, only the stack trace would be printed, and the request below would
		// still go out without a JSON body.
		try {
			params.setContentType("application/json");
			LoginRequest loginrequest = new LoginRequest(mobile,countryCode,code,longitude);			
			params.setBodyEntity(new StringEntity(loginrequest.toJson(),"UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/authenticate/mobile/android";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	//refreshToken
	public static void refreshToken(String refresh_token,String sessionToken,int uid ,RequestCallBack<String> callBack){
		// Sends the current session token in the header and the refresh token in the JSON body as
		// a PUT. The uid is concatenated as a decimal path segment, e.g. uid 42 gives the path
		// v1/user/42/refreshToken.
		RequestParams params = new RequestParams();
		try{
			params.setContentType("application/json");
			params.addHeader("LIKE-SESSION-TOKEN", sessionToken);
			RefreshTokenRequest refreshrequest = new RefreshTokenRequest(refresh_token);
			params.setBodyEntity(new StringEntity(refreshrequest.toJson(),"UTF-8"));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/user/"+uid+"/refreshToken";
		request(HttpMethod.PUT, url, params, callBack);
		L.i(TAG, url);
	}
	
	

	//check Token
	public static void checkToken(String sessionToken,RequestCallBack<String> callBack){
		// Sends only the session header on a GET; whether the token is still accepted is read from
		// the response delivered to the callback.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/checkSessionToken";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG,url);
	}
	
	//link to phone
	public static void linkMobile( String mobile, String countryCode, String code,String longitude,String sessionToken,RequestCallBack<String> callBack ){
		
		// Uses the same LoginRequest body as login(), but adds the session header and posts to the
		// mobile link path, so the number is attached to the signed-in account.
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			LoginRequest loginrequest = new LoginRequest(mobile,countryCode,code,longitude);			
			params.setBodyEntity(new StringEntity(loginrequest.toJson(),"UTF-8"));
			L.i(TAG, "linkMobile"+loginrequest.toJson().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/account/link/mobile/mob";
		request(HttpMethod.POST, url, params, callBack);
	}
	//link to wechat
	public static void linkWechat(String openid,String wechatToken,String sessionToekn,RequestCallBack<String> callBack){
		// Posts the openid and token obtained from WeChat authorization, wrapped in
		// LinkWechatRequest, together with the session header.
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.addHeader("LIKE-SESSION-TOKEN",sessionToekn);
			LinkWechatRequest linkrequest = new LinkWechatRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(linkrequest.toJson(),"UTF-8"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/account/link/wechat";
		request(HttpMethod.POST, url, params, callBack);
	}
	//link to weibo
	public static void linkWeibo(String openid,String wechatToken,String sessionToekn,RequestCallBack<String> callBack){
		// Reuses LinkWechatRequest for the body, so the JSON shape is the same as for linkWechat;
		// only the path segment weibo differs.
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.addHeader("LIKE-SESSION-TOKEN",sessionToekn);
			LinkWechatRequest linkrequest = new LinkWechatRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(linkrequest.toJson(),"UTF-8"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/account/link/weibo";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	//getWeiboTokenInfo
	public static void getWeiboTokenInfo(Oauth2AccessToken mAccessToken,RequestCallBack<String> callBack){
		// Calls Weibo's OAuth2 token-info service directly rather than the app's API, so no
		// session header is sent. mAccessToken must be non-null because getToken() is called on
		// it; the token string is wrapped in RefreshTokenWeiBo for the JSON body.
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			RefreshTokenWeiBo refreshrequest = new RefreshTokenWeiBo(mAccessToken.getToken());
			params.setBodyEntity(new StringEntity(refreshrequest.toJson(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="https://api.weibo.com/oauth2/get_token_info";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	// link to qq
	public static void linkQQ(String openid,String wechatToken,String sessionToekn,RequestCallBack<String> callBack){
		// Same body type and header as linkWechat; only the final path segment qq differs.
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.addHeader("LIKE-SESSION-TOKEN",sessionToekn);
			LinkWechatRequest linkrequest = new LinkWechatRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(linkrequest.toJson(),"UTF-8"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/account/link/qq";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	// unlink to wechat
	public static void unlinkWechat(String sessionToken,RequestCallBack<String> callBack){
		// DELETE on the same path that linkWechat posts to; no body is needed because the session
		// header identifies the account.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/account/link/wechat";
		request(HttpMethod.DELETE, url, params, callBack);
	}
	//unlink to weibo
	public static void unlinkWeibo(String sessionToken,RequestCallBack<String> callBack){
		// DELETE counterpart of linkWeibo on the same path.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/account/link/weibo";
		request(HttpMethod.DELETE, url, params, callBack);
	}
	// unlink to qq
	public static void unlinkQQ(String sessionToken,RequestCallBack<String> callBack){
		// DELETE counterpart of linkQQ on the same path.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/account/link/qq";
		request(HttpMethod.DELETE, url, params, callBack);
	}
	/*
	 * wechat login	 */
	public static void getWXToken( String code,String wechatAppID,String wechatAppSecret, RequestCallBack<String> callBack ){
		// Exchanges the WeChat authorization code for an access token using the OAuth2
		// authorization_code grant. The app id, secret and code are concatenated into the query
		// without encoding, so each must already contain only URL-safe characters. The params
		// carry no session header; request() still adds the device header.
		RequestParams params = new RequestParams();
		String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+wechatAppID+"&secret="+wechatAppSecret+"&code="+code+"&grant_type=authorization_code";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	/**
	 * Needs the access token and openid that the access_token exchange returns, so it runs only
	 * after getWXToken's callback has delivered them. Both values are concatenated into the query
	 * unencoded.
	 */
	public static void getWXUserInfo(String wechatToken,String openid,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		String url="https://api.weixin.qq.com/sns/userinfo?access_token="+wechatToken+"&openid="+openid;
		request(HttpMethod.GET, url, params, callBack);
	}
	
	/**
	 * Turns a WeChat openid and token into an app session: LoginWXRequest JSON in the body, no
	 * session header because none exists yet.
	 */
	public static void loginWX(String openid,String wechatToken,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			LoginWXRequest loginrequest = new LoginWXRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(loginrequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/authenticate/wechat";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	/**
	 * Same LoginWXRequest body as loginWX; the only difference is the weibo path segment.
	 */
	public static void loginWB(String openid,String wechatToken,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			LoginWXRequest loginrequest = new LoginWXRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(loginrequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/authenticate/weibo";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	/**
	 * Same LoginWXRequest body as loginWX; the only difference is the qq path segment.
	 */
	public static void loginQQ(String openid,String wechatToken,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			LoginWXRequest loginrequest = new LoginWXRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(loginrequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/authenticate/qq";
		request(HttpMethod.POST, url, params, callBack);
	}	
	
	/*
	 * wechat link
	 */
	public static void linkSocialAccount(String openid,String wechatToken,String sessionToken,RequestCallBack<String> callBack){
		// Posts to the same path as linkWechat, but the body is built by LoginWXRequest instead of
		// LinkWechatRequest, so its JSON follows that class's toJson().
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			LoginWXRequest loginrequest = new LoginWXRequest(openid,wechatToken);
			params.setBodyEntity(new StringEntity(loginrequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="http://api.pelvibex.com/v1/account/link/wechat";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	/*
	 * get home feeds
	 */
	public static void getHomeFeeds( String sessionToken,RequestCallBack<String> callBack )
	{
		// First page of the home feed: no ts value is sent. pullToRefreshDown requests the same
		// path with ts for later pages.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v4/homefeeds";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	
	/*
	 * get follow feeds
	 */
	public static void getFollowFeeds( String sessionToken,RequestCallBack<String> callBack )
	{
		// First page of the following feed; getMoreFollowingFeeds requests further pages of the
		// same path with a ts value.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/followingFeeds";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	/**
	 * The long timestamp is written in decimal into the URL query, e.g. 1500 gives the query
	 * ts=1500.
	 */
	public static void getMoreFollowingFeeds( String sessionToken,long timestamp,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("ts",Long.toString(timestamp));
		String url="http://api.pelvibex.com/v1/followingFeeds?ts="+timestamp;
		request(HttpMethod.GET, url, params, callBack);
	}
	
	
	/*
	 * get home feeds without a session token
	 */
	public static void getHomeFeeds( RequestCallBack<String> callBack )
	{		
		// Same path as the other getHomeFeeds overload, but without the session header, so it can
		// be used before sign-in.
		RequestParams params = new RequestParams();
		String url="http://api.pelvibex.com/v4/homefeeds";
		request(HttpMethod.GET, url, params, callBack);
	}	
	
	/*
	 * get home feeds from a timestamp
	 */
	
	public static void pullToRefreshDown( String sessionToken,long timestamp,RequestCallBack<String> callBack )
	{		
		// Loads the home feed relative to a timestamp by appending ts to the same path
		// getHomeFeeds uses. For example, timestamp 1500 yields the query ts=1500.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("ts",Long.toString(timestamp));
		Log.i(TAG, ""+timestamp);			
		String url="http://api.pelvibex.com/v4/homefeeds?ts="+timestamp;		
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);
	}

	/**
	 * DELETE on the same path markLike posts to, so the two form a like/unlike pair for one mark.
	 * The id goes both into the path and into an id query parameter.
	 */
	public static void markUnLike( String sessionToken,int markId,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("id",Integer.toString(markId));		
		String url="http://api.pelvibex.com/v1/mark/"+markId+"/like";		
		request(HttpMethod.DELETE, url, params, callBack);
	}
	
	/**
	 * Puts markId into the tag subscribe path and sends DELETE, undoing markSubscribe, which posts
	 * to the same path.
	 */
	public static void markUnSubscribe( String sessionToken,int markId,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("id",Integer.toString(markId));		
		String url="http://api.pelvibex.com/v1/tag/"+markId+"/subscribe";		
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, url);
	}
	
	
	/**
	 * POST half of the like pair; markUnLike sends DELETE to the identical path.
	 */
	public static void markLike( String sessionToken,int markId,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("id",Integer.toString(markId));		
		String url="http://api.pelvibex.com/v1/mark/"+markId+"/like";
		request(HttpMethod.POST, url, params, callBack);
	}
	
	/*
	 * user feedback
	 */
	public static void userFeedback( String sessionToken,String content,RequestCallBack<String> callBack )
	{
		// Wraps the free-text content in UserFeedBack and posts it as JSON with the session
		// header.
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			UserFeedBack userrequest = new UserFeedBack(content);
			params.setBodyEntity(new StringEntity(userrequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		String url="http://api.pelvibex.com/v1/feedback";
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}
	
	
	
	
	/*
	 * post unlike
	 */
	//post/{id}/unlike
	public static void postUnlike( String sessionToken,int postId,RequestCallBack<String> callBack )
	{		
		// Unlike is its own path rather than a DELETE, and the request carries no body.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/post/"+postId+"/unlike";
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}
	
	/**
	 * POST half of the subscribe pair on the tag path; markUnSubscribe and markWhetherShow use the
	 * same path with DELETE and GET.
	 */
	public static void markSubscribe( String sessionToken,int tagid,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("id",Integer.toString(tagid));		
		String url="http://api.pelvibex.com/v1/tag/"+tagid+"/subscribe";
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}
	
	/**
	 * Uses the subscribe path with GET, keyed by a tag string rather than an int. The tag query
	 * parameter is added before tagid is reassigned, so the query keeps the original text while
	 * the path gets the encoded form.
	 */
	public static void markWhetherShow( String sessionToken,String tagid,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("tag",tagid);	
		try {
			// URLEncoder form-encodes: a space becomes '+', and non-ASCII characters become %XX
			// triplets of their UTF-8 bytes. For example, cat food becomes cat+food in the path
			// segment.
			tagid=URLEncoder.encode(tagid, "UTF-8");
			String url="http://api.pelvibex.com/v1/tag/"+tagid+"/subscribe";		
			// Sent from inside the try, so the request goes out only after encoding succeeded; a
			// failure would leave the callback uncalled.
			request(HttpMethod.GET, url, params, callBack);
			L.i(TAG, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches a tag's summary from the v3 search info path; the tag is URL-encoded the same way as
	 * in markWhetherShow, with spaces as '+'.
	 */
	public static void getTagInfo( String sessionToken,String tagid,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		try {
			tagid=URLEncoder.encode(tagid, "UTF-8");	
			String url="http://api.pelvibex.com/v3/search/post/info/"+tagid;		
			request(HttpMethod.GET, url, params, callBack);
			L.i(TAG, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * First page of posts for a tag, with no ts value; getTopicListMore requests following pages.
	 */
	public static void getTopicListFirst(String sessionToken,String tagid,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		try {
			tagid=URLEncoder.encode(tagid, "UTF-8");	
			String url="http://api.pelvibex.com/v3/search/post/"+tagid;		
			request(HttpMethod.GET, url, params, callBack);
			L.i(TAG, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	//获得推荐用户列表接口
	public static void getTopUserList( String sessionToken,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v1/search/recommend/userinfo";		
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);
	}	
	
	/**
	 * Next page of a tag's posts. For example, tag a b with ts 1500 gives the path segment a+b
	 * followed by the query ts=1500.
	 */
	public static void getTopicListMore(String sessionToken,String tagid,long ts,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		try {
			tagid=URLEncoder.encode(tagid, "UTF-8");	
			String url="http://api.pelvibex.com/v3/search/post/"+tagid+"?ts="+ts;
			request(HttpMethod.GET, url, params, callBack);
			L.i(TAG, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * POST half of the follow pair; userUnfollow sends DELETE to the same path. The id is in both
	 * the path and the query.
	 */
	public static void userFollow( String sessionToken,int userId,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("id",Integer.toString(userId));		
		String url="http://api.pelvibex.com/v1/user/"+userId+"/follow";		
		request(HttpMethod.POST, url, params, callBack);
	}	
	/**
	 * DELETE counterpart of userFollow on the identical path and query.
	 */
	public static void userUnfollow( String sessionToken,int userId,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		params.addQueryStringParameter("id",Integer.toString(userId));		
		String url="http://api.pelvibex.com/v1/user/"+userId+"/follow";		
		request(HttpMethod.DELETE, url, params, callBack);
	}
	
	//get notifications
	public static void getNotification( String sessionToken,RequestCallBack<String> callBack )
	{		
		// First page of notifications of all types; getNotificationMore appends ts for older
		// pages.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v2/notification";		
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG,"getNotification:"+url);
	}
	
	//get notifications of one type
	public static void getMark( String sessionToken,RequestCallBack<String> callBack,String type )
	{		
		// Notifications of a single type: type is concatenated into the path unencoded, so it must
		// be a plain path-safe word. Note that the callback comes before type in the argument
		// order.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v2/notification/"+type;		
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG,"getMark:"+url);
	}
	
	/**
	 * Requests the counts path; getUnread requests the singular count path, which is a different
	 * endpoint.
	 */
	public static void getNotificationUnread( String sessionToken,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v2/notification/counts";		
		request(HttpMethod.GET, url, params, callBack);	
		L.i(TAG,"getNotificationUnread:"+url);
	}
	
	/**未读消息统计
	 * 
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getUnread( String sessionToken,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url="http://api.pelvibex.com/v2/notification/count";		
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG,"getUnread:"+url);
	}
	
	
	
	/**
	 * Older notifications after ts; the value is carried in the URL query of the same path
	 * getNotification uses.
	 */
	public static void getNotificationMore(String sessionToken,long ts,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);			
		params.addBodyParameter("ts", Long.toString(ts));			
		request(HttpMethod.GET, "http://api.pelvibex.com/v2/notification?ts="+ts, params, callBack);
	}
	
	//get more notifications of one type
	public static void getMarkMore(String sessionToken,long ts,RequestCallBack<String> callBack,String type )
	{		
		// Paged form of getMark: type and ts are both concatenated into the URL, e.g. type like
		// and ts 1500 give like?ts=1500.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);			
		params.addBodyParameter("ts", Long.toString(ts));			
		request(HttpMethod.GET, "http://api.pelvibex.com/v2/notification/"+type+"?ts="+ts, params, callBack);
	}
	
	public static void getSearchHotUsers( String sessionToken,long ts,RequestCallBack<String> callBack )
	{		
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);			
		params.addBodyParameter("ts", Long.toString(ts));			
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/notification", params, callBack);
	}
	
	
	
	/*
	 * get hot users and tags
	 */
	public static void getSearchHotUsersAndTags( String sessionToken,RequestCallBack<String> callBack )
	{
		// Single GET with the session header for the explore hot list.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/explore/hot", params, callBack);
	}
	/**
	 * v3 search get group
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getSearchGroups( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v3/search/groups", params, callBack);		
	}
	
	/**
	 * Both ids go into the path as decimal segments, e.g. postId 7 and markCount 20 give
	 * post/7/marks/20.
	 */
	public static void getPostDetails( String sessionToken, int postId,int markCount, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v1/post/"+postId+"/marks/"+markCount;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "url:" + url);
	}
	
	/**
	 * Fetches one post by id on the v1 post path.
	 */
	public static void getPostInfo( String sessionToken, int postId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
	
		String url = "http://api.pelvibex.com/v1/post/"+postId;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "url:" + url);
	}
	
	
	
	/**
	 * Lists the likes on one mark; getMarkUser fetches the mark itself from the path without the
	 * likes suffix.
	 */
	public static void getMarkUsers( String sessionToken, int markid,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v1/mark/"+markid+"/likes";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "url:" + url);
	}

	public static void getMarkUser( String sessionToken, int markid,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v1/mark/"+markid;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "url:" + url);
	}
	
	
	/**
	 * The fixed order=asc query asks for comments in ascending order; the mark id is the only
	 * variable part.
	 */
	public static void getCommentsDetails( String sessionToken, int markid,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v1/mark/"+markid+"/comment?order=asc";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "url:" + url);
	}

	/**
	 * v3 comment list for a post; deletion of one of these comments goes through
	 * DeleteTopicComments.
	 */
	public static void getTopicComments( String sessionToken, int postid,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/post/"+postid+"/comments";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "url:" + url);
	}
	
	/**
	 * comment_id is a String concatenated unencoded into the path.
	 */
	public static void DeleteTopicComments( String sessionToken, String comment_id,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/post/comment//"+comment_id;
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, "url:" + url);
	}
	
	/**
	 * v1 comment deletion; the id is appended as given, without encoding.
	 */
	public static void DeleteComments( String sessionToken, String comment_id,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v1/comment/"+comment_id;
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, "url:" + url);
	}
	
	
	
	public static void getSearchHotTags( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/tag/hot", params, callBack);
	}
	
	/**
	 * groupId is an int here, while getExploreTags takes it as a String; both are concatenated
	 * into the v3 group path.
	 */
	public static void getRecommendTags( String sessionToken,int groupId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/search/group/"+groupId+"/tags";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	
	/**
	 * First page of a group's photos; getExploreTagsMore adds ts for later pages.
	 */
	public static void getExploreTags( String sessionToken,String groupId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/search/group/"+groupId+"/photos";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);

	}
	
	/**
	 * First page of new user posts; getNewPostMore requests later pages with ts.
	 */
	public static void getNewPosts( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/search/new/user/post";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);

	}
	
	
	/**
	 * Searches photos by tag on the v3 path; the request is sent only if encoding succeeds, inside
	 * the try.
	 */
	public static void getSearchTags( String sessionToken,String tag,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		try {
			tag = URLEncoder.encode(tag, "utf-8");
			// URLEncoder writes a space as '+', which a path segment does not read as a space, so
			// each '+' is replaced with %20. A '+' typed by the user was already encoded as %2B
			// and is not touched. Example: red shoes becomes red+shoes, then red%20shoes.
			tag = tag.replace("+","%20");
			String url = "http://api.pelvibex.com/v3/search/tag/"+tag+"/photo";
			request(HttpMethod.GET, url, params, callBack);
			L.i(TAG, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 首页轮播图
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getSearchBanner( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/recommend/banner";
		request(HttpMethod.GET, url, params, callBack);
	}
	/**
	 * Gets a token for the instant-messaging service from the app's authenticate path, using only
	 * the session header.
	 */
	public static void getIMToken( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v1/authenticate/imtoken";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	/**
	 * 首页专题
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getSearchTopics( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/recommend/topics";
		request(HttpMethod.GET, url, params, callBack);
	}
	/**
	 * 获得推荐tag
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getTopicTags( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/recommend/tagbanner";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	
	/**
	 * 获得某一个专题
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getSearchTopic( String sessionToken,String topicid,RequestCallBack<String> callBack )
	{
		// topicid is concatenated into the path without encoding, so it must already be path-safe.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		String url = "http://api.pelvibex.com/v3/recommend/topic/"+topicid;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);
	}
	
	/*
	 * 喜欢专编
	 * */
	public static void getLikeRecommend( String sessionToken,RequestCallBack<String> callBack )
	{
		// First page of the recommended posts; getLikeRecommendMore requests later pages of the
		// same path with ts.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v3/recommend/posts", params, callBack);
	}
	/**
	 * 排行榜
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getRank( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/rank/today", params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/rank/today");
	}
	
	/**
	 * 排行榜
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getRankTotal( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/rank/likes", params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/rank/likes");
	}
	
	/**
	 * 获得欢迎页面的tag
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getTags( String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/welcome/tags", params, callBack);
	}
	/**
	 * 获得100位以内的排行信息
	 * @param sessionToken
	 * @param callBack
	 */
	public static void getRankTag( String sessionToken,RequestCallBack<String> callBack )
	{
		// The count 100 is fixed in the path; callers cannot ask for a different length.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/rank/tag/100", params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/rank/tag/100");
	}
	
	/*
	 * v3 load more 
	 */
	public static void getExploreTagsMore( String sessionToken,String groupId,int ts,RequestCallBack<String> callBack )
	{
		// ts is an int here, unlike the long timestamps used by the feed methods, and goes into
		// the query of the group photos path.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v3/search/group/"+groupId+"/photos?ts="+ts, params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v3/search/group/"+groupId+"?ts="+ts);
	}
	
	/*
	 * v3 load more new posts
	 */
	public static void getNewPostMore( String sessionToken,int ts,RequestCallBack<String> callBack )
	{
		// Later pages of the new-posts list, keyed by an int ts in the query.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v3/search/new/user/post?ts="+ts, params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v3/search/new/user/post?ts="+ts);
	}
	
	
	/*
	 * v1 load more tag search results
	 */
	public static void getSearchTagsMore( String sessionToken,String tag,int ts,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		// Android's Uri.encode percent-encodes everything except letters, digits and a few
		// unreserved marks, and writes a space as %20. Unlike getSearchTags, no '+' replacement is
		// needed: cat food becomes cat%20food.
		tag = Uri.encode(tag);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/search/tag/"+tag+"?ts="+ts, params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/search/tag/"+tag+"?ts="+ts);
	}
	/*
	 * 喜欢专编加载更多
	 * */
	public static void getLikeRecommendMore( String sessionToken,int ts,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v3/recommend/posts?ts="+ts, params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v3/recommend/posts?ts="+ts);
	}
	
	/*
	 * 智能感知输入
	 */
	public static void getTopSearch( String sessionToken,String tag,RequestCallBack<String> callBack )
	{
		// Search suggestions for partly typed text; the text is encoded with Uri.encode as in
		// getSearchTagsMore, so spaces become %20.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		tag = Uri.encode(tag);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/search/topsearch/"+tag, params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/search/topsearch/"+tag);
	}
	/*
	 * 获取智能推荐输入
	 */
	public static void getTopSearchCmd( String sessionToken,RequestCallBack<String> callBack )
	{
		// Fetches suggested search input with a plain GET and no parameters beyond the session
		// header.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/search/recommend", params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/search/recommend");
	}
	
	/**
	 * Publishing sends the photo, place, tag list and description together as one
	 * PostPublishRequest JSON body to the v3 post path. The tags list is passed to that class as
	 * given.
	 */
	public static void postPublish( String photo, String place, String sessionToken, ArrayList<String> tags,String desc,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostPublishRequest postRequest = new PostPublishRequest(photo,place,tags,desc);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		request(HttpMethod.POST, "http://api.pelvibex.com/v3/post", params, callBack);
	}
	
	/**
	 * Sends the chosen tag ids and group ids as one ChooseTagsRequest JSON body. The request call
	 * sits inside the try, so it is made only after the body has been set.
	 */
	public static void chooseTags( String sessionToken,ArrayList<Integer> tagslist,ArrayList<Integer> grouplist,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			ChooseTagsRequest postRequest = new ChooseTagsRequest(tagslist,grouplist);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));
			L.i(TAG, postRequest.toJson().toString());
			request(HttpMethod.POST, "http://api.pelvibex.com/v1/welcome/preference", params, callBack);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reports a post: the reason goes into a PostReport JSON body and the post id into the path.
	 */
	public static void postReport( String sessionToken,String reason,int postId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostReport postRequest = new PostReport(reason);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://api.pelvibex.com/v1/post/" + postId + "/report";	
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}

	
	
	/**
	 * Same PostReport body as postReport, aimed at a user id; only the path differs.
	 */
	public static void userReport( String sessionToken,String reason,int userId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostReport postRequest = new PostReport(reason);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://api.pelvibex.com/v1/user/" + userId + "/report";	
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}

	
	
	/**
	 * POST half of the block pair; userBlockCancle sends DELETE to the same path.
	 */
	public static void userBlock( String sessionToken,int userId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();

		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);

		String url = "http://api.pelvibex.com/v1/user/" + userId + "/block";	
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}
	
	public static void userBlockCancle( String sessionToken,int userId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/user/" + userId + "/block";	
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, url);
	}	
	
	
	
	/**
	 * POST half of the favorite pair; deleteCollection sends DELETE to the identical path.
	 */
	public static void postCollection( String sessionToken,int postId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();

		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);

		String url = "http://api.pelvibex.com/v1/post/" + postId + "/favorite";	
		request(HttpMethod.POST, url, params, callBack);
		L.i(TAG, url);
	}
	
	public static void deleteCollection( String sessionToken,int postId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/post/" + postId + "/favorite";	
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, url);
	}	
	

	/**
	 * Deletes a post through the v1 post path; topicDelete targets the v3 path with the same id.
	 */
	public static void postDelete( String sessionToken,int postId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/post/" + postId;	
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, url);
	}		
	
	
	public static void topicDelete( String sessionToken,int postId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com//v3/post/" + postId;	
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, url);
	}		
	
	
	
	
	/**
	 * DELETE of a single mark by id, with no body.
	 */
	public static void markDelete( String sessionToken,int markId,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/mark/" + markId;	
		request(HttpMethod.DELETE, url, params, callBack);
		L.i(TAG, url);
	}	
	
	/**
	 * Profile edits share one pattern: a one-field request object serialized to JSON and sent with
	 * PUT. Here the avatar value goes to the avatar path.
	 */
	public static void putAvatar( String avatar, String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PutAvatarRequest avatarRequest = new PutAvatarRequest(avatar);
			params.setBodyEntity(new StringEntity(avatarRequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		request(HttpMethod.PUT, "http://api.pelvibex.com/v1/user/avatar", params, callBack);
	}
	
	/**
	 * Same PUT pattern as putAvatar, with the cover value wrapped in PutCoverRequest.
	 */
	public static void putCover( String cover, String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PutCoverRequest coverRequest = new PutCoverRequest(cover);
			params.setBodyEntity(new StringEntity(coverRequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request(HttpMethod.PUT, "http://api.pelvibex.com/v1/user/cover", params, callBack);
	}
	
	/**
	 * Same PUT pattern, with the nickname wrapped in PutUserNickname.
	 */
	public static void putUserNickname( String nickname, String sessionToken,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PutUserNickname nicknameRequest = new PutUserNickname(nickname);
			params.setBodyEntity(new StringEntity(nicknameRequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		request(HttpMethod.PUT, "http://api.pelvibex.com/v1/user/nickname", params, callBack);
	}
	/**
	 * 修改用户intro
	 * @param intro
	 * @param sessionToken
	 * @param callBack
	 */
	public static void putUserIntro(String intro,String sessionToken,int uid,RequestCallBack<String> callBack )
	{
		// Unlike the other profile edits, this one sends POST, and the uid sits directly after the
		// version segment of the path, e.g. uid 42 gives v1/42/intro.
		RequestParams params = new RequestParams();
		try {
			params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PutUserIntro introRequest = new PutUserIntro(intro);
			params.setBodyEntity(new StringEntity(introRequest.toJson(),"UTF-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request(HttpMethod.POST, "http://api.pelvibex.com/v1/"+uid+"/intro", params, callBack);
		L.i(TAG, "http://api.pelvibex.com/v1/"+uid+"/intro");
	}
	
	/**
	 * Requests an upload token with only the session header; the token is read from the callback's
	 * response body.
	 */
	public static void uploadToken( String sessionToken, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/post/uploadToken", params, callBack);
	}

	public static void getQNprocess( String sessionToken, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
	
		request(HttpMethod.GET, "http://api.pelvibex.com/v1/post/uploadToken", params, callBack);
	}
	
	/**
	 * Asynchronous user lookup; the long uid is written in decimal into the path.
	 */
	public static void getUserInfo( String sessionToken,long uid, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/user/"+uid;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);
	}
	
	/**
	 * Blocking overload with the same header and URL. It goes through requestSync, so it lacks the
	 * device header, throws HttpException instead of calling back, and must run off the Android
	 * main thread.
	 */
	public static ResponseStream getUserInfo( String sessionToken,long uid) throws HttpException
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/user/"+uid;
		return requestSync(HttpMethod.GET,url, params);
	}
	
	
	/**
	 * Paged list of a user's posts; the timestamp goes into the ts query of the v3 user posts
	 * path.
	 */
	public static void getUserPosts( String sessionToken,long uid,long timestamp, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v3/user/"+uid+"/posts?ts="+timestamp;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "getUserPosts" + url);
	}

	
	
	/**
	 * First page of a user's posts on the v3 path, without ts; getUserTopicsMore adds an int ts.
	 */
	public static void getUserTopics( String sessionToken,int id, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v3/user/"+id+"/posts";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "getUserTopics" + url);
	}
	
	/**
	 * Lists a user's tags on the v1 user path.
	 */
	public static void getUserTags( String sessionToken,int id, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v1/user/"+id+"/tags";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "getUserTags" + url);
	}	
	
	
	/**
	 * Later pages of getUserTopics, e.g. id 5 and ts 1500 give user/5/posts?ts=1500.
	 */
	public static void getUserTopicsMore( String sessionToken,int id,int ts, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v3/user/"+id+"/posts?ts="+ts;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "getUserTopics" + url);
	}
	
	
	
	/**
	 * Paged favorites of the signed-in user; no uid is sent, so the session header alone selects
	 * the account.
	 */
	public static void getUserCollections( String sessionToken,long timestamp, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v1/user/favorites?ts="+timestamp;
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);
	}
	
	public static void getUserPostsFirst( String sessionToken,long timestamp, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v3/user/"+timestamp+"/posts";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, "getUserPosts" + url);
	}
		
	/**
	 * First page of the same favorites path, without ts.
	 */
	public static void getUserCollectionFirst( String sessionToken, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		
		String url = "http://api.pelvibex.com/v1/user/favorites";
		request(HttpMethod.GET, url, params, callBack);
		L.i(TAG, url);
	}
	
	/**
	 * Here the timestamp is a path segment rather than a ts query, e.g. uid 5 and timestamp 1500
	 * give user/5/following/1500.
	 */
	public static void getUserFollow( String sessionToken, long uid,long timestamp, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		

		request(HttpMethod.GET, "http://api.pelvibex.com/v1/user/"+uid+"/following/"+timestamp, params, callBack);
	}
	
	/**
	 * Same layout as getUserFollow, but on the followers path.
	 */
	public static void getUserFans( String sessionToken, long uid,long timestamp, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);		

		request(HttpMethod.GET, "http://api.pelvibex.com/v1/user/"+uid+"/followers/"+timestamp, params, callBack);
	}
	
	/**
	 * Adds a mark to a post: the place is wrapped in PostAddMark and the post id goes into the
	 * path.
	 */
	public static void postAddMark( String sessionToken,long id,String place,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			// params is new, so setHeader leaves exactly one session header, the same result
			// addHeader gives elsewhere.
			params.setHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostAddMark markRequest = new PostAddMark(place);
			params.setBodyEntity(new StringEntity(markRequest.toJson(),"UTF-8"));		
			L.i(TAG, markRequest.toJson());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		request(HttpMethod.POST, "http://api.pelvibex.com/v1/post/"+id+"/mark", params, callBack);
		L.i(TAG,"http://api.pelvibex.com/v1/post/"+id+"/mark");
	}

	/**
	 * Top-level comment on a mark. postAddReply posts to the same path, and only the body differs.
	 */
	public static void postAddComment( String sessionToken,int markId,String content,String place,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.setHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostAddComment postRequest = new PostAddComment(content,place);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));		
			L.i(TAG, postRequest.toJson());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url ="http://api.pelvibex.com/v1/mark/"+markId+"/comment";
		request(HttpMethod.POST,url, params, callBack);
		L.i(TAG,url);
	}	
	
	
	/**
	 * The replyId inside the PostAddReply body is what separates a reply from a plain comment,
	 * since the URL matches postAddComment.
	 */
	public static void postAddReply( String sessionToken,int markId,int replyId,String content,String place,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.setHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostAddReply postRequest = new PostAddReply(replyId,content,place);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));		
			L.i(TAG, postRequest.toJson());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url ="http://api.pelvibex.com/v1/mark/"+markId+"/comment";
		request(HttpMethod.POST,url, params, callBack);
		L.i(TAG,url);
	}	


	/**
	 * v3 counterpart of postAddComment, keyed by post id; the body is the same PostAddComment
	 * JSON.
	 */
	public static void topicAddComment( String sessionToken,int post_id,String content,String place,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.setHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostAddComment postRequest = new PostAddComment(content,place);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));		
			L.i(TAG, postRequest.toJson());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url ="http://api.pelvibex.com/v3/post/"+post_id+"/comment";
		request(HttpMethod.POST,url, params, callBack);
		L.i(TAG,url);
	}	

	
	
	
	/**
	 * Reply on a v3 post. As with postAddReply, replyId in the body is the only difference from
	 * topicAddComment.
	 */
	public static void topicAddReply( String sessionToken,int post_id,int replyId,String content,String place,RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		try {
			params.setHeader("LIKE-SESSION-TOKEN",sessionToken);
			params.setContentType("application/json");
			PostAddReply postRequest = new PostAddReply(replyId,content,place);
			params.setBodyEntity(new StringEntity(postRequest.toJson(),"UTF-8"));		
			L.i(TAG, postRequest.toJson());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url ="http://api.pelvibex.com/v3/post/"+post_id+"/comment";
		request(HttpMethod.POST,url, params, callBack);
		L.i(TAG,url);
	}	

	
	
	/*
	 * 	获得引导用户的tag
	 */

	public static void getSuggestTags( String sessionToken, RequestCallBack<String> callBack )
	{
		// Fetches suggestions for the user from the suggest path, with only the session header.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/user/suggest";
		request(HttpMethod.GET, url, params, callBack);
	}
	/*
	 * 获得列表
	 */

	public static void getListAccounts( String sessionToken, RequestCallBack<String> callBack )
	{
		// Lists the accounts linked to the session; this is the read side of the link and unlink
		// calls above.
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/account/list";
		request(HttpMethod.GET, url, params, callBack);
	}
	
	/**
	 * switchText is concatenated into the config path unencoded, so it must be a path-safe key.
	 */
	public static void getSwitch( String sessionToken, String switchText, RequestCallBack<String> callBack )
	{
		RequestParams params = new RequestParams();
		params.addHeader("LIKE-SESSION-TOKEN",sessionToken);
		
		String url = "http://api.pelvibex.com/v1/config/"+switchText;
		request(HttpMethod.GET, url, params, callBack);
	}
	
	
	
}
