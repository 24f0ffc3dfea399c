/*
 * Keeps the screen in step with the server's list of linked accounts. onCreate shows every account
 * as not linked and then requests the list; each successful response rewrites the wechat, weibo
 * and qq fields, and those fields decide whether a button links or unlinks. Link and unlink
 * responses reload the list on success, so the labels always come from the server rather than from
 * local guesses. Each request reads the session token afresh from shared preferences. The Weibo
 * sign-in returns through onActivityResult, which must hand the result to the same SsoHandler that
 * started it.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.LinkSocialAccount;
import com.pelvibex.like.domain.ListAccounts;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * Account binding, opened from the settings. Shows which accounts are linked to the user
 * (getListAccounts), links a mobile number (zone, number and SMS code), and links or unlinks
 * WeChat, Weibo and QQ. A social account is linked with the openid and token its own sign-in
 * gives; without its client installed the sign-in fails and a toast says so.
 */
public class BindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the page name reported to MobclickAgent.
     */
    private static final String TAG = "BindActivity";

    /**
     * These three values go into the AuthInfo that linkWeibo builds for each authorisation.
     */
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "http://www.photoapp.example";
    private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    private ImageButton ib_bind_back;
    private TextView tv_bind_mobile;
    private EditText et_bind_zone;
    private EditText et_bind_mobile;
    private EditText et_bind_code;
    private Button bt_bind_mobile;
    private TextView tv_bind_wechat;
    private Button bt_bind_wechat;
    private TextView tv_bind_weibo;
    private Button bt_bind_weibo;
    private TextView tv_bind_qq;
    private Button bt_bind_qq;

    /** The linked ids from the last list; null while a provider is not linked. */
    private String wechat;
    private String weibo;
    private String qq;

    /**
     * Kept as a field because the Weibo result arrives later in onActivityResult and must reach
     * the handler that called authorize; null until the first Weibo link.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initView();
        // Filling the views before the request means the screen shows the not-linked labels until
        // the list arrives, and keeps showing them if the request fails.
        showAccounts(null);
        loadAccounts();
    }

    private void initView() {
        ib_bind_back = (ImageButton) findViewById(R.id.ib_bind_back);
        tv_bind_mobile = (TextView) findViewById(R.id.tv_bind_mobile);
        et_bind_zone = (EditText) findViewById(R.id.et_bind_zone);
        et_bind_mobile = (EditText) findViewById(R.id.et_bind_mobile);
        et_bind_code = (EditText) findViewById(R.id.et_bind_code);
        bt_bind_mobile = (Button) findViewById(R.id.bt_bind_mobile);
        tv_bind_wechat = (TextView) findViewById(R.id.tv_bind_wechat);
        bt_bind_wechat = (Button) findViewById(R.id.bt_bind_wechat);
        tv_bind_weibo = (TextView) findViewById(R.id.tv_bind_weibo);
        bt_bind_weibo = (Button) findViewById(R.id.bt_bind_weibo);
        tv_bind_qq = (TextView) findViewById(R.id.tv_bind_qq);
        bt_bind_qq = (Button) findViewById(R.id.bt_bind_qq);
        ib_bind_back.setOnClickListener(this);
        bt_bind_mobile.setOnClickListener(this);
        bt_bind_wechat.setOnClickListener(this);
        bt_bind_weibo.setOnClickListener(this);
        bt_bind_qq.setOnClickListener(this);
    }

    private String sessionToken() {
        // Falls back to an empty string when no token is stored; read on every request rather than
        // cached.
        return ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", "");
    }

    private void loadAccounts() {
        ServerFunction.getListAccounts(sessionToken(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i(TAG, responseInfo.result);
                ListAccounts accounts = JsonUtil.parseJsonToBean(responseInfo.result, ListAccounts.class);
                // Any other code, a missing data block or an unparsable body leaves the screen as
                // it was.
                if (accounts != null && accounts.code == 1 && accounts.data != null) {
                    showAccounts(accounts.data.linked_accounts);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request is only logged; the user sees no message.
                L.i(TAG, "getListAccounts:" + msg);
            }
        });
    }

    /** null shows every account as not linked. */
    private void showAccounts(ListAccounts.DataEntity.LinkedAccountsEntity linked) {
        // The mobile number stays local because its button always links; the social ids go into
        // fields that onClick reads later.
        String mobile = linked == null ? null : linked.mobile;
        wechat = linked == null ? null : linked.wechat;
        weibo = linked == null ? null : linked.weibo;
        qq = linked == null ? null : linked.qq;
        tv_bind_mobile.setText(mobile != null ? mobile : getString(R.string.bind_none));
        showSocial(wechat, tv_bind_wechat, bt_bind_wechat);
        showSocial(weibo, tv_bind_weibo, bt_bind_weibo);
        showSocial(qq, tv_bind_qq, bt_bind_qq);
    }

    private void showSocial(String id, TextView state, Button button) {
        state.setText(id != null ? id : getString(R.string.bind_none));
        // A linked account offers unlink and an unlinked one offers link, matching the choice
        // onClick makes from the same field.
        button.setText(id != null ? R.string.bind_unlink : R.string.bind_link);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_bind_back:
            finish();
            break;
        case R.id.bt_bind_mobile:
            linkMobile();
            break;
        case R.id.bt_bind_wechat:
            // The field set by the last list decides the action: a non-null id unlinks, null
            // starts a link.
            if (wechat != null) {
                ServerFunction.unlinkWechat(sessionToken(), new UnlinkRequestCallBack());
            } else {
                linkWechat();
            }
            break;
        case R.id.bt_bind_weibo:
            if (weibo != null) {
                ServerFunction.unlinkWeibo(sessionToken(), new UnlinkRequestCallBack());
            } else {
                linkWeibo();
            }
            break;
        case R.id.bt_bind_qq:
            if (qq != null) {
                ServerFunction.unlinkQQ(sessionToken(), new UnlinkRequestCallBack());
            } else {
                // QQ's sign-in runs in the QQ client, and this app ships no QQ sign-in: there is
                // nothing to link with.
                toast(R.string.bind_no_qq);
            }
            break;
        default:
            break;
        }
    }

    private void linkMobile() {
        String zone = et_bind_zone.getText().toString().trim();
        String mobile = et_bind_mobile.getText().toString().trim();
        String code = et_bind_code.getText().toString().trim();
        // The zone may be left empty; only the number and the SMS code are required before
        // sending.
        if (mobile.length() == 0 || code.length() == 0) {
            toast(R.string.bind_input_mobile);
            return;
        }
        // The fourth value goes out as the request's "version" field, as in the login.
        ServerFunction.linkMobile(mobile, zone, code, getVersionName(), sessionToken(), new LinkRequestCallBack());
    }

    /** WeChat's sign-in needs the WeChat client; registering fails without it. */
    private void linkWechat() {
        // The app id passed here must be the same one registered on the next line.
        IWXAPI api = WXAPIFactory.createWXAPI(this, ConstantsLike.WEIXIN_APP_ID, false);
        if (!api.registerApp(ConstantsLike.WEIXIN_APP_ID)) {
            toast(R.string.bind_no_wechat);
        }
    }

    /** A Weibo authorisation gives the uid and the token that linkWeibo sends. */
    private void linkWeibo() {
        // A new handler is built for each attempt, replacing the one onActivityResult forwards to.
        mSsoHandler = new SsoHandler(this, new AuthInfo(this, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE));
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                String uid = values.getString("uid");
                // The link needs both a non-empty access token and the uid from the same result;
                // either missing is reported like a sign-in error.
                if (token == null || token.getToken().length() == 0 || uid == null) {
                    toast(R.string.bind_no_weibo);
                    return;
                }
                // Sends the Weibo uid, the Weibo token and this app's session token;
                // LinkRequestCallBack reloads the list on success.
                ServerFunction.linkWeibo(uid, token.getToken(), sessionToken(), new LinkRequestCallBack());
            }

            @Override
            public void onWeiboException(WeiboException e) {
                toast(R.string.bind_no_weibo);
            }

            @Override
            public void onCancel() {
                toast(R.string.bind_cancel);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // Without this forwarding the Weibo sign-in never reaches onComplete, onWeiboException
            // or onCancel.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so each visit to the screen is
        // timed.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void toast(int resId) {
        // Uses the application context, so a toast raised by a callback after the activity has
        // finished does not refer to it.
        Toast.makeText(getApplication(), resId, Toast.LENGTH_SHORT).show();
    }

    private String getVersionName() {
        try {
            // The versionName field of this app's own package info; null only when the package
            // lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Code 1 reloads the list; any other code shows the server's message. */
    class LinkRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            LinkSocialAccount link = JsonUtil.parseJsonToBean(responseInfo.result, LinkSocialAccount.class);
            if (link == null) {
                toast(R.string.bind_failed);
            } else if (link.code == 1) {
                toast(R.string.bind_done);
                // Only the SMS code is cleared after success; the zone and number fields keep
                // their text.
                et_bind_code.setText("");
                // Reloading, instead of editing the fields here, lets the server's list decide
                // labels and button actions.
                loadAccounts();
            } else {
                // Any code other than 1 shows the server's message, or the generic failure text
                // when the message is null.
                Toast.makeText(getApplication(), link.message != null ? link.message : getString(R.string.bind_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The HTTP library's failure message is shown as given.
            Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Code 1 reloads the list; any other code or an unparsable body shows the generic failure
     * text, without the server's message.
     */
    class UnlinkRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            LinkSocialAccount unlink = JsonUtil.parseJsonToBean(responseInfo.result, LinkSocialAccount.class);
            if (unlink != null && unlink.code == 1) {
                toast(R.string.bind_unlinked);
                loadAccounts();
            } else {
                toast(R.string.bind_failed);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
