/*
 * Tracks whether the app is in the foreground and checks the stored session again each time the
 * app returns to the foreground. onStop asks ActivityManager whether the app's process is still in
 * front and, if not, clears a flag kept on ApplicationController that every subclass shares. The
 * next onResume of any subclass finds the flag cleared, sets it, and asks the server to check the
 * saved session token. An expired-session reply starts a token refresh, whose reply either stores
 * new tokens or wipes the saved login and opens LoginActivity. handleResult passes an activity
 * result to a fragment and then to each of its nested child fragments.
 */
package com.pelvibex.like.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.LoginActivity;
import com.pelvibex.like.domain.RefreshToken;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.wbapi.AccessTokenKeeper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActiviy extends FragmentActivity {
    private static final String TAG = "BaseFragmentActiviy";
    /**
     * Cast in onCreate and holding the foreground flag shared by all activities of this type, so
     * onResume depends on onCreate having run first.
     */
    private ApplicationController app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplication();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The support library here (23.2 and later) numbers fragment requests in its own table,
        // not by the fragment's place in getFragments(), and hands the result to the fragment
        // that asked; the lookup by place below would reach the wrong fragment.
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();

        // This can only be 1-indexed from user fragments.
        int index = 0; // was requestCode >> 16, the request's fragment place in old versions
        if (index != 0) {
            index--;

            if (fm.getFragments() == null ||
                    index < 0 || index >= fm.getFragments().size()) {
                Log.w(TAG, "Activity result fragment index out of range: 0x"
                        + Integer.toHexString(requestCode));
                return;
            }

            Fragment frag = fm.getFragments().get(index);
            if (frag == null) {
                Log.w(TAG, "Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Calls frag with only the low 16 bits of the request code, then recurses depth-first into
     * each non-null child fragment, so nested fragments get the same result; e.g. requestCode
     * 0x20005 reaches each of them as 5.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        frag.onActivityResult(requestCode&0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) handleResult(f, requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after the app went to the background gets past this check; resumes
        // while moving between the app's own activities find the flag still true and skip the
        // server check.
        if (!app.getIsForeground()) {
            app.setForeground(true);
            // Sends the saved session token, or an empty string if none is stored. A failed
            // request is ignored, and the session stays as it is until the next return to the
            // foreground.
            ServerFunction.checkToken(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.result);
                    String result;
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        // getString turns a numeric code into its string form, so a 4016 sent as a
                        // number still matches. A missing code throws JSONException, which is
                        // caught below and only printed.
                        result = json.getString("code");
                        if (result.equals("4016")) { //会话已过期
                            // The refresh call needs the refresh token, the old session token and
                            // the user ID, all read from ShareUtil at this moment; a user ID that
                            // was never saved is read as 0.
                            ServerFunction.refreshToken(ShareUtil.getStringData(getApplication(), "REFRESH_TOKEN", ""), ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), ShareUtil.getIntData(getApplication(), "USER_ID", 0), new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    RefreshToken refreshToken = JsonUtil.parseJsonToBean(responseInfo.result, RefreshToken.class);
                                    // A null parse result, or any code other than 1 or 4013,
                                    // leaves everything stored unchanged.
                                    if (refreshToken != null) {
                                        if (refreshToken.code == 1) {
                                            String refresh_token = refreshToken.data.refresh_token;
                                            String session_token = refreshToken.data.session_token;
                                            int user_id = refreshToken.data.user_id;
                                            // All three values are replaced together, so later
                                            // reads get a session token, refresh token and user ID
                                            // that match each other.
                                            ShareUtil.saveStringData(getApplication(), "SESSION_TOKEN", session_token);
                                            ShareUtil.saveStringData(getApplication(), "REFRESH_TOKEN", refresh_token);
                                            ShareUtil.saveIntData(getApplication(), "USER_ID", user_id);
                                        } else if (refreshToken.code == 4013) { //刷新token非法,清除信息,跳转到登录窗口
                                            // Clears the push alias and tags and every saved login
                                            // value, then starts the login screen before calling
                                            // exit() on the application.
                                            JPushInterface.setAliasAndTags(getApplicationContext(),null, null, null);
                                            ShareUtil.saveBooleanData(getApplication(), "PUSH", false);
                                            ShareUtil.saveStringData(getApplication(), "SESSION_TOKEN", "");
                                            ShareUtil.saveIntData(getApplication(), "USER_ID", 0);
                                            ShareUtil.saveStringData(getApplication(), "REFRESH_TOKEN", "");
                                            ShareUtil.saveStringData(getApplication(),"IM_TOKEN","");
                                            AccessTokenKeeper.clear(getApplication());
                                            Intent intent = new Intent(getApplication(), LoginActivity.class);
                                            BaseFragmentActiviy.this.startActivity(intent);
                                            ApplicationController.getInstance().exit();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    L.i(TAG, "refreshToken:" + msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after super.onStop(). If another activity of this app is already in front, the
        // process is still foreground and the flag stays set, so moving between the app's own
        // screens does not start a token check.
        if (!isAppOnForeground()) {
            app.setForeground(false);
            Log.i(TAG, "App进入后台");
        }
    }

    /**
     * Returns true when some running process has exactly the app's package name and foreground
     * importance; a null process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
}
