package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. With a stored session token it opens MainActivity and closes. Otherwise it offers the
 * mobile login (zone, number and SMS code; a sign-in goes on to ChooseTagsActivity, the interest
 * tags, which opens MainActivity) and the two guest screens, the feed (TravalActivity)
 * and the search (TravalActivityNew). The guest screens close themselves on any tap that needs an
 * account, which brings the user back here.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private EditText et_login_zone;
    private EditText et_login_mobile;
    private EditText et_login_code;
    private Button bt_login;
    private Button bt_login_look;
    private Button bt_login_explore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""))) {
            startMain();
            return;
        }
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        et_login_zone = (EditText) findViewById(R.id.et_login_zone);
        et_login_mobile = (EditText) findViewById(R.id.et_login_mobile);
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login_look = (Button) findViewById(R.id.bt_login_look);
        bt_login_explore = (Button) findViewById(R.id.bt_login_explore);
        bt_login.setOnClickListener(this);
        bt_login_look.setOnClickListener(this);
        bt_login_explore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.bt_login_look:
                startActivity(new Intent(LoginActivity.this, TravalActivity.class));
                break;
            case R.id.bt_login_explore:
                startActivity(new Intent(LoginActivity.this, TravalActivityNew.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        String zone = et_login_zone.getText().toString().trim();
        String mobile = et_login_mobile.getText().toString().trim();
        String code = et_login_code.getText().toString().trim();
        if (mobile.length() == 0 || code.length() == 0) {
            Toast.makeText(getApplication(), "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fourth value goes out as the request's "version" field.
        ServerFunction.login(mobile, zone, code, getVersionName(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i(TAG, responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Code 1 carries the tokens and the user id in "data", stored under the names
                    // and types the other screens read them with.
                    if (json.optInt("code") == 1) {
                        LoginResponse login = (LoginResponse) new LoginResponse().fromJson(
                                json.getJSONObject("data").toString());
                        ShareUtil.saveStringData(getApplication(), "SESSION_TOKEN", login.session_token);
                        ShareUtil.saveStringData(getApplication(), "REFRESH_TOKEN", login.refresh_token);
                        ShareUtil.saveIntData(getApplication(), "USER_ID", login.user_id);
                        // A sign-in picks its interest tags first; that screen then opens MainActivity.
                        startActivity(new Intent(LoginActivity.this, ChooseTagsActivity.class));
                        finish();
                    } else {
                        Toast.makeText(getApplication(), json.optString("message", "登录失败"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startMain() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
