/*
 * Base activity that checks the stored session token with the server whenever the app comes back
 * from the background. The response code "4016" triggers a token refresh. A refresh result of 1
 * saves the new tokens, and 4013 clears the stored login and push state, opens LoginActivity and
 * exits the app. onStop clears the shared foreground flag once no process of this package is in
 * the foreground. Subclasses can override isSupportSwipeBack to wrap the window content in a
 * SlidingPaneLayout, and the activity finishes when the pane opens fully.
 */
package com.pelvibex.like.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.LoginActivity;
import com.pelvibex.like.domain.RefreshToken;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.wbapi.AccessTokenKeeper;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements SlidingPaneLayout.PanelSlideListener {

    public static final String TAG = BaseActivity.class.getCanonicalName();
    /**
     * Set in onCreate. onResume and onStop depend on it being non-null.
     */
    private ApplicationController app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the decor is rearranged before subclasses call
        // setContentView, which puts their content inside the sliding pane. Overrides of
        // isSupportSwipeBack run at this point, so they can't rely on state set later in a
        // subclass's onCreate.
        initSwipeBackFinish();
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplication();
    }

    /**
     * 子类可重写该方法决定是否支持滑动返回，默认不支持
     */
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives in ApplicationController and is shared by all activities, so the check
        // runs once per return from the background, not on every switch between activities.
        if (!app.getIsForeground()) {
            app.setForeground(true);
            // An absent token is sent as "".
            ServerFunction.checkToken(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        String code = jsonObject.getString("code");
                        // Here the code is compared as a string. "1" means the token is valid,
                        // only "4016" leads to a refresh, and any other code is ignored.
                        if (!code.equals("1")) {
                            if (code.equals("4016")) {
                                // Sends the refresh token, the current session token and the user
                                // id, which is 0 if none is stored.
                                ServerFunction.refreshToken(ShareUtil.getStringData(getApplication(), "REFRESH_TOKEN", ""), ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), ShareUtil.getIntData(getApplication(), "USER_ID", 0), new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        L.i(TAG, responseInfo.result);
                                        RefreshToken refreshToken = JsonUtil.parseJsonToBean(
                                                responseInfo.result, RefreshToken.class);
                                        // If parsing returns null, nothing is stored or cleared.
                                        // Unlike the first check, this code is compared as an int.
                                        if (refreshToken != null) {
                                            if (refreshToken.code == 1) {
                                                String refresh_token = refreshToken.data.refresh_token;
                                                String session_token = refreshToken.data.session_token;
                                                int user_id = refreshToken.data.user_id;
                                                ShareUtil.saveStringData(getApplication(), "SESSION_TOKEN", session_token);
                                                ShareUtil.saveStringData(getApplication(), "REFRESH_TOKEN", refresh_token);
                                                ShareUtil.saveIntData(getApplication(), "USER_ID", user_id);
                                            } else if (refreshToken.code == 4013) {
                                                // Clears the push alias and tags, then every stored
                                                // credential, before starting LoginActivity.
                                                JPushInterface.setAliasAndTags(getApplicationContext(), null, null, null);
                                                ShareUtil.saveBooleanData(getApplication(), "PUSH", false);
                                                ShareUtil.saveStringData(getApplication(), "SESSION_TOKEN", "");
                                                ShareUtil.saveIntData(getApplication(), "USER_ID", 0);
                                                ShareUtil.saveStringData(getApplication(), "REFRESH_TOKEN", "");
                                                ShareUtil.saveStringData(getApplication(), "IM_TOKEN", "");
                                                AccessTokenKeeper.clear(getApplication());
                                                Intent intent = new Intent(getApplication(), LoginActivity.class);
                                                startActivity(intent);
                                                // Runs after startActivity so the login screen has
                                                // already been requested when the app exits.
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
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the stored tokens stay as they
                        // are.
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
        //程序切换到后台
        if (!isAppOnForeground()) {
            app.setForeground(false);
            Log.i(TAG, "App进入后台");
        }
    }

    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground() {
        // A process counts only if its name equals the package name exactly and its importance is
        // IMPORTANCE_FOREGROUND.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void initSwipeBackFinish() {
        if (!isSupportSwipeBack()) {
            return;
        }

        // The pane ends up with a transparent view at index 0 and the original decor child at
        // index 1, which slides over it.
        SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(this);

        // 将悬垂宽度设为 0，使内容视图铺满
        try {
            // Reads a private field by name through reflection. On failure it only logs, and the
            // default overhang stays.
            Field f_overHang = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
            f_overHang.setAccessible(true);
            f_overHang.set(slidingPaneLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 左侧的透明视图
        View leftView = new View(this);
        leftView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slidingPaneLayout.addView(leftView, 0);

        // 右侧的内容视图
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // Gives the content an opaque white background so it covers the transparent view behind it
        // while sliding.
        decorChild.setBackgroundColor(getResources()
                .getColor(android.R.color.white));
        // The content must leave the decor before the pane can take it, since a view can have only
        // one parent.
        decor.removeView(decorChild);
        decor.addView(slidingPaneLayout);

        // 设置滑动监听
        slidingPaneLayout.setPanelSlideListener(this);
        // A transparent fade color keeps the area uncovered during the slide from being tinted.
        slidingPaneLayout.setSliderFadeColor(getResources().getColor(
                android.R.color.transparent));

        // 设置内容视图可以滑动
        slidingPaneLayout.addView(decorChild, 1);
    }

    @Override
    public void onPanelClosed(View view) {
    }

    // 面板完全打开时关闭页面
    @Override
    public void onPanelOpened(View view) {
        // The pane opens when the content has been dragged fully aside. The activity then finishes
        // with no enter animation and slide_out_right as the exit animation.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
    }

}
