/*
 * Hosts the main screen: a five-page view pager switched by a bottom radio group, a message badge,
 * an instant-messaging connection, a push alias and a photo-publishing flow. Publishing starts
 * when a ReleaseEvent stores the object key, local file path, tags and share flags in fields.
 * upToQN then requests an upload token, puts the file to Qiniu while a progress bar runs, and
 * posts the returned key to the publish endpoint. On success, UmengShare builds the share map and
 * opens the first selected share target. A second chain, RequestCallBackUploadToken then
 * RequestCallBackPutCover, uploads a cover and reports to mCameraSDKListener. setHandler must be
 * called before a publish succeeds, and setCameraSDKListener before a cover update succeeds.
 */
package com.pelvibex.like.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseFragmentActiviy;
import com.pelvibex.like.bean.ReleaseEvent;
import com.pelvibex.like.bean.SearchEvent;
import com.pelvibex.like.bean.ShareEvent;
import com.pelvibex.like.domain.IMToken;
import com.pelvibex.like.domain.PostPublish;
import com.pelvibex.like.domain.PutCover;
import com.pelvibex.like.domain.QiNiuRes;
import com.pelvibex.like.domain.UploadToken;
import com.pelvibex.like.fragment.CameraCenterFragment;
import com.pelvibex.like.fragment.HomeFragment;
import com.pelvibex.like.fragment.MessageFragmentNew;
import com.pelvibex.like.fragment.SearcherFragment;
import com.pelvibex.like.fragment.UserCenterFragment;
import com.pelvibex.like.listener.MyConversationBehaviorListener;
import com.pelvibex.like.service.PushMessageService;
import com.pelvibex.like.ui.MyViewPager;
import com.pelvibex.like.ui.NumberProgressBar;
import com.pelvibex.like.utils.ExampleUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.ShareUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 主界面，用于用户加载主页面,个人等正式用户使用的页面
 */
public class MainActivity extends BaseFragmentActiviy implements
        IWeiboHandler.Response {
    /**
     * The what code mHandlerForService reacts to; msg.obj must then hold an Integer unread count.
     */
    public static final int SERVICE_MESSAGE = 7;// 开启service接收消息
    /**
     * Request code for the image picker, matched in onActivityResult before reading the selected
     * paths.
     */
    private static final int REQUEST_CODE_PICK_PICTURE = 0;
    /**
     * Receives the local path and flag 1 or 2 after a cover is stored; RequestCallBackPutCover
     * calls it directly on those flags, so it must be set first.
     */
    public CameraSDKListener mCameraSDKListener;
    /* 集中注册 */
    public EventBus bus;
    /**
     * Finishes the activity only for the positive button; every other button just closes the
     * dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private MyViewPager home_viewpager;
    private RadioGroup rg_home_tab;
    private RadioButton rb_home_tab_camera;
    private RadioButton rb_home_tab_message;

    /**
     * Badge attached to the message tab; shows the unread count, hidden at zero.
     */
    private BadgeView badge;// 小红点
    /**
     * Static so code outside this activity can post SERVICE_MESSAGE counts; each run of onCreate
     * replaces it with a handler bound to that instance's badge.
     */
    public static Handler mHandlerForService;// 更新message数量
    private ImageButton ib_home_pb;//进度条图片 button
    private NumberProgressBar pb_home;//进度条
    private RelativeLayout ll_home_pb;//进度条所在的布局
    private String user_id;
    private ShareUtils mShareUtils;// 分享类
    /**
     * Local file path of the photo being published, set by a ReleaseEvent; used for the upload,
     * the preview bitmap and the share map's path and avatar entries.
     */
    private String dataToQN;// save the path of image
    /**
     * First path returned by the picker, handed to startEdit.
     */
    public String mPicturePath; // 用于裁剪和滤镜图片

    /* 初始化七牛上传 */
    private UploadManager uploadManager;
    /**
     * Only the cover chain writes this field; the publish chain parses its token into a local
     * instead.
     */
    private UploadToken uploadToken;

    /* Post_pocblish Cover return from uptoQN */
    public String key;
    /* 返回枚举 */
    private int resultCallback = 0;

    /**
     * Dismissed on the cover chain's failure and completion paths, so it must be assigned before
     * that chain starts.
     */
    public ProgressDialog progressDialog;

    private Button bt_pb;
    private Button bt_home_retry;

    private ImageButton ib_home_retry;//重试上传图片的按钮

    private RelativeLayout rl_home_pb_retry;//重试图片整个布局

    /**
     * Tags from the last ReleaseEvent; sent with the publish request and turned into hashtags in
     * the share title.
     */
    private ArrayList<String> tags;

    /**
     * Kept after upToQN decodes it because the WeChat share passes it as the shared image.
     */
    private Bitmap publishBitmap;

    /**
     * Receives HomeFragment.RELEASE_MESSAGE when a publish succeeds; null until setHandler is
     * called.
     */
    private Handler mHandler;

    /**
     * Share choices copied from the ReleaseEvent; UmengShare records them in the ShareEvent
     * instance and opens the first one in the order WeChat, QQ, Qzone, Weibo.
     */
    private boolean WX_FLAG;
    private boolean WB_FLAG;
    private boolean QQ_FLAG;
    private boolean QZONE_FLAG;

    /**
     * Share content built by UmengShare and reused by later ShareEvent deliveries; null until a
     * publish has succeeded.
     */
    private HashMap<String, String> map;

    /**
     * Content field of the publish response, stored in the share map under "URL".
     */
    private String postUrl;

    /**
     * Title bar shown only while the home tab is selected.
     */
    private View title_bar_home;

    /**
     * Name and avatar from the most recent user-info lookup; each lookup overwrites them.
     */
    private String avatarIM;
    private String nicknameIM;

    /**
     * Time of the back press that showed the exit toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime;

    /**
     * Must run before a cover update completes with flag 1 or 2.
     */
    public void setCameraSDKListener(CameraSDKListener cameraSDKListener) {
        mCameraSDKListener = cameraSDKListener;
    }

    private static final String TAG = "MainActivity";
    /**
     * Message code for setting the push alias; distinct from the codes 0 and 1 that handler also
     * handles.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Asks for just the most recent task and reports true when its top activity's class name
     * contains "MainActivity"; the publish callback uses this to decide whether to show its
     * dialog.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
        final ComponentName topActivity = taskInfos.get(0).topActivity;
        L.d(TAG, "isTopActivity = " + topActivity.getClassName());
        if (topActivity.getClassName().contains("MainActivity")) {
            isTop = true;
        }
        L.d(TAG, "isTop = " + isTop);
        return isTop;
    }

    /**
     * Uses user_id as the alias. USER_ID is read with a default of 0, so a missing value arrives
     * here as "0", not as an empty string.
     */
    private void setAlias() {
        if (TextUtils.isEmpty(user_id)) {
            Log.i(TAG, "alias不能为空");
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(user_id)) {
            Log.i(TAG, "格式不对");
            return;
        }
        // Goes through handler instead of calling JPush directly, so first attempts and timed-out
        // retries share the MSG_SET_ALIAS path.
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, user_id));
        //调用JPush API设置Alias
    }

    /**
     * Code 0 means success and writes the stored "PUSH" flag as true. Code 6002 is logged as a
     * timeout and retried. Any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    // Once saved, this flag makes onCreate skip setAlias on later launches.
                    ShareUtil.saveBooleanData(getApplication(), "PUSH", true);
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    //建议这里往handler里发消息，然后在handler里重试次
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // The retry reuses the alias from the callback after 1000 * 60 = 60,000
                        // ms, and it is queued only while ExampleUtil reports a connection.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };


    /**
     * Codes 0 and 1 only record themselves in resultCallback, and MSG_SET_ALIAS registers msg.obj
     * as the push alias. Any other code is just logged.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 0:

                    /* 设置回调结果 */
                    resultCallback = 0;
                    break;
                case 1:

                    /* 设置回调结果 */
                    resultCallback = 1;
                    break;
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Tags are passed as null, so only the alias is set; the outcome reaches
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }

        }


    };

    /**
     * Views are looked up after setContentView, and the pager adapter and tab listener are
     * attached before the home tab is checked. That order lets the final check drive the pager to
     * page 0.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController.getInstance().addActivity(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);

        mShareUtils = new ShareUtils(this);
        // USER_ID is stored as an int, so the default 0 becomes the string "0".
        user_id = String.valueOf(ShareUtil.getIntData(getApplication(),
                "USER_ID", 0));

        title_bar_home = findViewById(R.id.title_bar_home);

        ib_home_pb = (ImageButton) findViewById(R.id.ib_home_pb);
        pb_home = (NumberProgressBar) findViewById(R.id.pb_home);
        ll_home_pb = (RelativeLayout) findViewById(R.id.ll_home_pb);
        bt_pb = (Button) findViewById(R.id.bt_pb);
        ib_home_retry = (ImageButton) findViewById(R.id.ib_home_retry);

        // Closing hides both the progress layout and the retry layout; rl_home_pb_retry is
        // assigned a few lines below, before any click can arrive.
        bt_pb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_home_pb_retry.setVisibility(View.GONE);
                ll_home_pb.setVisibility(View.GONE);
            }
        });

        rl_home_pb_retry = (RelativeLayout) findViewById(R.id.rl_home_pb_retry);

        bt_home_retry = (Button) findViewById(R.id.bt_home_retry);
        // Retry re-runs upToQN with the key, path and tags kept from the last ReleaseEvent,
        // starting again from a new upload token.
        bt_home_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upToQN();

            }
        });

        user_id = String.valueOf(ShareUtil.getIntData(getApplication(),
                "USER_ID", 0));
        bus = EventBus.getDefault();
        // Registers the onEventMainThread methods for ReleaseEvent, SearchEvent and ShareEvent;
        // onDestroy unregisters them.
        bus.register(this);

        /* 设置Alias */
        if (!ShareUtil.getBooleanData(getApplication(), "PUSH", false)) {
            setAlias();
        }

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // After recreation, the intent may still carry a Weibo share result, so it is handled
        // here.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

        home_viewpager = (MyViewPager) findViewById(R.id.home_viewpager);
        rg_home_tab = (RadioGroup) findViewById(R.id.rg_home_tab);// 底部tab组件
        rb_home_tab_camera = (RadioButton) findViewById(R.id.rb_home_tab_camera);
        rb_home_tab_message = (RadioButton) findViewById(R.id.rb_home_tab_message);

        badge = new BadgeView(this, rb_home_tab_message);
        // A count of 0 hides the badge, and any other count is shown as text, for example 3 as "3"
        // at size 10. msg.obj is unboxed, so a null obj would throw.
        mHandlerForService = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == SERVICE_MESSAGE) {
                    int count = (int) msg.obj;
                    if (count == 0) {
                        badge.hide();
                    } else {
                        badge.setText(String.valueOf(count));
                        badge.setTextSize(10);
                        badge.show();
                    }

                }
            }

        };
        // Starts the message service with an empty bundle; onDestroy stops it.
        Intent intent = new Intent(MainActivity.this, PushMessageService.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startService(intent);

        rb_home_tab_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rg_home_tab.check(R.id.rb_home_tab_message);
            }
        });

        // The adapter supplies five pages; tab ids map onto positions in the checked-change
        // listener below.
        home_viewpager.setAdapter(new MyPagerAdagper(
                getSupportFragmentManager()));

        initData();

        // Home goes to page 0 and shows the title bar. Search, message and user go to pages 1, 3
        // and 4, hide the title bar and progress layout, and save home_selected as false. Camera
        // opens the picker without changing the page.
        rg_home_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // RadioButton
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home_tab_home:
                        home_viewpager.setCurrentItem(0, false);
                        title_bar_home.setVisibility(View.VISIBLE);
                        break;

                    case R.id.rb_home_tab_search:
                        home_viewpager.setCurrentItem(1, false);
                        title_bar_home.setVisibility(View.GONE);
                        ll_home_pb.setVisibility(View.GONE);
                        ShareUtil.saveBooleanData(getApplication(), "home_selected", false);
                        break;
                    case R.id.rb_home_tab_user:
                        home_viewpager.setCurrentItem(4, false);
                        title_bar_home.setVisibility(View.GONE);
                        ll_home_pb.setVisibility(View.GONE);
                        ShareUtil.saveBooleanData(getApplication(), "home_selected", false);
                        break;
                    case R.id.rb_home_tab_message:
                        home_viewpager.setCurrentItem(3, false);
                        title_bar_home.setVisibility(View.GONE);
                        ll_home_pb.setVisibility(View.GONE);
                        ShareUtil.saveBooleanData(getApplication(), "home_selected", false);
                        break;
                    case R.id.rb_home_tab_camera:
                        openCamear();
                        break;
                }
            }

            // Opens the picker in single-selection mode with the camera shown. Unchecking the
            // camera button afterwards lets the next tap fire the listener again.
            private void openCamear() {
                MobclickAgent.onEvent(getApplication(), "60");
                Intent intent = new Intent(MainActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
                // 选择模式
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                        MultiImageSelectorActivity.MODE_SINGLE);
                startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
                rb_home_tab_camera.setChecked(false);
            }

        });


        // Fires the listener above, because it is already attached, so the pager starts on page 0
        // with the title bar visible.
        rg_home_tab.check(R.id.rb_home_tab_home);// 默认

        // home_selected is set to true only here; selecting the home tab later does not set it
        // back.
        ShareUtil.saveBooleanData(getApplication(), "home_selected", true);
    }

    /**
     * Connects to the IM service with the token cached under IM_TOKEN. When none is cached, it
     * first fetches one with the session token and saves it. It also installs a user-info provider
     * that fills the IM cache from the server.
     */
    private void initData() {

        // 会话
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());

        // IM
        String tokenIM = ShareUtil.getStringData(this, "IM_TOKEN", "");

        // An empty cached token means no fetch has succeeded yet, so one is requested from the
        // server.
        if (tokenIM.length() == 0) {

            ServerFunction.getIMToken(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    IMToken imToken = JsonUtil.parseJsonToBean(responseInfo.result, IMToken.class);
                    if (imToken != null) {
                        // Only code 1 is treated as success; any other code, or an unparsable
                        // response, leaves IM_TOKEN empty and skips the connection.
                        if (imToken.code == 1) {
                            final String imtoken = imToken.data.imtoken;

                            // Saved before connecting, so the next launch takes the cached branch
                            // even if this connection fails.
                            ShareUtil.saveStringData(MainActivity.this, "IM_TOKEN", imtoken);

                            RongIM.getInstance();

                            RongIM.connect(imtoken, new RongIMClient.ConnectCallback() {

                                @Override
                                public void onTokenIncorrect() {
                                    Log.i("MainActivity", "onTokenIncorrect");
                                }

                                @Override
                                public void onSuccess(String userId) {
                                    Log.i("MainActivity", "onSuccess");
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.i("MainActivity", "onerror" + errorCode.getValue());
                                }
                            });

                        }
                    }
                }

                // A failed token request is ignored; the connection is not attempted, and the next
                // launch tries again because IM_TOKEN is still empty.
                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });

        } else {

            RongIM.getInstance();

            RongIM.connect(ShareUtil.getStringData(getApplication(), "IM_TOKEN", ""), new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    Log.i("MainActivity", "onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userId) {
                    Log.i("MainActivity", "onSuccess");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i("MainActivity", "onError" + errorCode.getValue());
                }
            });

        }

        // 获取头像
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            // Returns null at once. The server lookup later pushes the nickname and avatar into
            // the IM cache through refreshUserInfoCache. Integer.parseInt throws for a non-numeric
            // user id.
            @Override
            public UserInfo getUserInfo(final String userid) {

                ServerFunction.getUserInfo(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                        Integer.parseInt(userid), new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error, String msg) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                com.pelvibex.like.domain.UserInfo userInfoIM = JsonUtil.parseJsonToBean(responseInfo.result,
                                        com.pelvibex.like.domain.UserInfo.class);

                                // The cache is refreshed only when parsing succeeds with code 1;
                                // failures leave the cache unchanged.
                                if (userInfoIM != null && userInfoIM.code == 1) {
                                    avatarIM = userInfoIM.data.avatar;
                                    nicknameIM = userInfoIM.data.nickname;
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userid, nicknameIM, Uri.parse(avatarIM)));

                                }
                            }

                        });

                return null;
            }

        }, true);

    }

    /* start camera use sdk */
    public void startEdit(String ImagePath) {
        // A null path shows a toast instead of opening the filter screen.
        if (ImagePath != null) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, GPUImageFilterActivity.class);
            intent.putExtra("ImagePath", ImagePath);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, "Please choose photo first", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Intent data为用户选择的图片列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result reads only the first selected path. Every result is then forwarded to
        // the QQ/Qzone handler when either of those flags is set, and to the Weibo handler when
        // auth info exists, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            mPicturePath = results.get(0);
            startEdit(mPicturePath);
        }


        if (mShareUtils.getqq_flag() || mShareUtils.getqzone_flag()) {
            mShareUtils.onTencentActivityResult(requestCode, resultCode, data);
        }
        if (mShareUtils.getmAuthInfo() != null) {
            mShareUtils.onActivityResultForWeibo(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按两次退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last toast shows the toast again, and a closer
            // one finishes. For example, toast at 10,000 ms, then a press at 11,500 gives 1,500
            // and finishes, while a press at 12,500 gives 2,500 and toasts again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取上传token后把封面图片传到七牛，再提交封面
     */
    class RequestCallBackUploadToken extends RequestCallBack<String> {
        /**
         * flag is passed unchanged to RequestCallBackPutCover and then to mCameraSDKListener; path
         * is the local file uploaded under the shared key field.
         */
        private String token;
        private int flag = 0;
        private String path;

        public RequestCallBackUploadToken(int flag, String path) {
            this.flag = flag;
            this.path = path;

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Only this failure path and the completion paths below dismiss the dialog; a null or
            // non-1 token response leaves it showing.
            progressDialog.dismiss();
            Toast.makeText(getApplication(), R.string.update_failed,
                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Writes the shared uploadToken and uploadManager fields, unlike the publish chain,
            // which uses locals.
            uploadToken = JsonUtil.parseJsonToBean(responseInfo.result,
                    UploadToken.class);
            Log.i(TAG, "upload token response received");
            if (uploadToken != null) {
                if (uploadToken.code == 1) {
                    token = uploadToken.data.upload_token;
                    L.i(TAG, "token received");
                    uploadManager = new UploadManager();
                    // Uploads path under the shared key field; the null options mean no progress
                    // is reported for covers.
                    uploadManager.put(path, key, token, new UpCompletionHandler() {

                        @Override
                        public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {

                            /* 如果上传失败，token过期 ，如果成功则 返回key */
                            if (!info.isOK()) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplication(),
                                        R.string.update_failed,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(
                                        response.toString(), QiNiuRes.class);
                                // The key returned by Qiniu is what the server stores as the
                                // cover, not the local key field.
                                String keyQN = qiNiuRes.key;

                                ServerFunction
                                        .putCover(
                                                keyQN,
                                                ShareUtil.getStringData(
                                                        getApplication(),
                                                        "SESSION_TOKEN", ""),
                                                new RequestCallBackPutCover<String>(
                                                        flag, path));
                            }
                        }
                    }, null);
                }
            }
        }
    }

    /**
     * On code 1, flags 1 and 2 reach mCameraSDKListener, and any other flag only shows the success
     * toast. A response that fails to parse does nothing, not even dismiss the dialog.
     */
    class RequestCallBackPutCover<T> extends RequestCallBack<String> {

        int flag = 0;
        String path = null;

        public RequestCallBackPutCover(int flag, String path) {
            this.flag = flag;
            this.path = path;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            progressDialog.dismiss();
            Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            PutCover putCover = JsonUtil.parseJsonToBean(
                    responseInfo.result, PutCover.class);

            L.i(TAG, responseInfo.result);

            if (putCover != null) {
                if (putCover.code == 1) {
                    Toast.makeText(getApplication(), R.string.update_success,
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                    if (flag == 1) {
                        mCameraSDKListener.setResultCallbackData(path, 1);
                    } else if (flag == 2) {
                        mCameraSDKListener.setResultCallbackData(path, 2);
                    }

                } else {

                    progressDialog.dismiss();
                    Toast.makeText(getApplication(), R.string.update_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    /**
     * Every failure on the publish path shows "上传失败", hides the progress layout and shows the
     * retry layout: a failed request, an unparsable response, a code other than 1, or an upload
     * that is not OK. Success hands the Qiniu key to postPublish.
     */
    class RequestCallBackUploadTokenNew extends RequestCallBack<String> {


        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();

            rl_home_pb_retry.setVisibility(View.VISIBLE);

            ll_home_pb.setVisibility(View.GONE);

            L.i(TAG, msg);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            UploadToken uploadToken = JsonUtil.parseJsonToBean(responseInfo.result, UploadToken.class);
            Log.i(TAG, "upload token response received");
            if (uploadToken != null) {
                if (uploadToken.code == 1) {
                    String token = uploadToken.data.upload_token;
                    L.i(TAG, "token received");

                    UploadManager uploadManager = new UploadManager();

                    // Uploads dataToQN under the key from the ReleaseEvent; the upload options
                    // below carry the progress handler.
                    uploadManager.put(dataToQN, key, token, new UpCompletionHandler() {
                        public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {

            /* 如果上传失败，token过期 ，如果成功则 返回key */
                            if (!info.isOK()) {
                                Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
                                L.i(TAG, info.error);

                                ll_home_pb.setVisibility(View.GONE);
                                rl_home_pb_retry.setVisibility(View.VISIBLE);

                            } else {
                                QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(
                                        response.toString(), QiNiuRes.class);
                                String keyQN = qiNiuRes.key;
                                // Publishes the Qiniu key as type "PHOTO" with the current tags;
                                // RequestCallBackPostPublish handles the result.
                                ServerFunction.postPublish(keyQN, "PHOTO", ShareUtil
                                                .getStringData(getApplication(), "SESSION_TOKEN", ""), tags, null,
                                        new RequestCallBackPostPublish());
                            }
                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        // percent runs from 0.0 to 1.0 and is scaled to a 0 to 100 bar, so 0.42
                        // becomes 42. At exactly 1.0 the layout hides and the bar resets to 0 for
                        // the next upload.
                        public void progress(String key, double percent) {
                            Log.i("qiniu", key + ": " + percent);

                            pb_home.setProgress((int) (100 * percent));
                            if (percent == 1.0) {
                                ll_home_pb.setVisibility(View.GONE);
                                pb_home.setProgress(0);
                            }
                        }
                    }, null));
                } else {
                    Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT)
                            .show();

                    rl_home_pb_retry.setVisibility(View.VISIBLE);
                    ll_home_pb.setVisibility(View.GONE);

                }
            } else {
                Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT)
                        .show();

                rl_home_pb_retry.setVisibility(View.VISIBLE);
                ll_home_pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Last step of publishing. On success it sends what = HomeFragment.RELEASE_MESSAGE to mHandler, so setHandler must have
     * been called before then. It stores postUrl for sharing, may show the broadcast dialog, and
     * then starts sharing. Failures show the retry layout.
     */
    class RequestCallBackPostPublish<T> extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            // The server's failure message is shown as is, and the retry layout lets the user run
            // upToQN again.
            Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();

            ll_home_pb.setVisibility(View.GONE);
            rl_home_pb_retry.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            PostPublish postPublish = JsonUtil.parseJsonToBean(
                    responseInfo.result, PostPublish.class);

            L.i(TAG, responseInfo.result);

            if (postPublish != null) {
                if (postPublish.getCode() == 1) {

                    // With code 1 but no data, nothing happens: no message, no dialog and no
                    // share.
                    if (postPublish.getData() != null) {

                        Message msg = new Message();

                        msg.what = HomeFragment.RELEASE_MESSAGE;

                        mHandler.sendMessage(msg);

                        // Stored before UmengShare so the share map can include it under "URL".
                        postUrl = postPublish.getData().getContent();

                        // The broadcast dialog is shown only while this activity is on top;
                        // sharing below runs either way.
                        if (isTopActivity()) {
                            L.i(TAG, "isTopActivity" + isTopActivity());

                            // Strictly greater than 50, so 51 shows a dialog reading "51个" and 50
                            // shows none.
                            if (postPublish.getData().boardcast > 50) {
                                final Dialog builder = new Dialog(MainActivity.this, R.style.guide_dialog);
                                View builderView = View.inflate(MainActivity.this, R.layout.dialog_publish_post, null);
                                TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num_pub);
                                TextView tv_builder_tag1 = (TextView) builderView.findViewById(R.id.tv_builder_tag1);
                                TextView tv_builder_tag2 = (TextView) builderView.findViewById(R.id.tv_builder_tag2);
                                TextView tv_builder_tag3 = (TextView) builderView.findViewById(R.id.tv_builder_tag3);
                                tv_builder_num.setText(postPublish.getData().boardcast + "个");

                                // Each tag is wrapped in 「」 brackets. One tag fills the first
                                // view, two fill the first two, and more fill all three.
                                List<String> tagList = new ArrayList<>();
                                if (postPublish.getData().tags != null) {
                                    for (int i = 0; i < postPublish.getData().tags.size(); i++) {
                                        tagList.add("「" + postPublish.getData().tags.get(i) + "」");
                                    }
                                }

                                if (tagList.size() != 0) {
                                    if (tagList.size() == 1) {
                                        tv_builder_tag1.setText(tagList.get(0));
                                    } else if (tagList.size() == 2) {
                                        tv_builder_tag2.setVisibility(View.VISIBLE);
                                        tv_builder_tag1.setText(tagList.get(0));
                                        tv_builder_tag2.setText(tagList.get(1));
                                    } else {
                                        tv_builder_tag2.setVisibility(View.VISIBLE);
                                        tv_builder_tag3.setVisibility(View.VISIBLE);
                                        tv_builder_tag1.setText(tagList.get(0));
                                        tv_builder_tag2.setText(tagList.get(1));
                                        tv_builder_tag3.setText(tagList.get(2));
                                    }
                                    for (int i = 0; i < postPublish.getData().tags.size(); i++) {
                                        tagList.add("「" + postPublish.getData().tags.get(i) + "」");
                                    }
                                }

                                // A tap closes the dialog early; otherwise the delayed runnable
                                // below closes it.
                                builderView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                    }
                                });
                                builder.setContentView(builderView);
                                builder.show();

                                // Dismisses the dialog 2000 ms after it is shown.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        builder.dismiss();

                                    }
                                }, 2000);
                            }
                        }


                        // Runs whether or not the dialog was shown; the post id goes into the
                        // share link.
                        UmengShare(postPublish.getData().getPost_id());

                    }

                } else {

                    Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT)
                            .show();
                    ll_home_pb.setVisibility(View.GONE);
                    rl_home_pb_retry.setVisibility(View.VISIBLE);

                }
            } else {

                Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT)
                        .show();
                ll_home_pb.setVisibility(View.GONE);
                rl_home_pb_retry.setVisibility(View.VISIBLE);

            }

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the message service, unregisters from EventBus and releases the Tencent share
        // resources; the bus must have been registered in onCreate.
        super.onDestroy();

        //退出，解绑消息
        stopService(new Intent(MainActivity.this, PushMessageService.class));

        /* 集中反注册 */
        bus.unregister(this);

        mShareUtils.onTencentDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session analytics are paired with onPageEnd and onPause below.
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent, and any Weibo share result it
        // carries is passed to onResponse.
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
            if (mWeiboShareAPI != null) {
                mWeiboShareAPI.handleWeiboResponse(intent, this);
            }

        }
    }

    /**
     * Positions 0 to 4 map to home, search, camera center, messages and user center. The tab
     * listener never selects position 2.
     */
    class MyPagerAdagper extends FragmentPagerAdapter {

        public MyPagerAdagper(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new SearcherFragment();
                    break;
                case 2:
                    fragment = new CameraCenterFragment();
                    break;
                case 3:
                    fragment = new MessageFragmentNew();
                    break;
                case 4:
                    fragment = new UserCenterFragment();
                    break;
            }
            return fragment;
        }

        /**
         * Must stay at 5 to match the positions in getItem and the tab listener.
         */
        public int getCount() {
            return 5;
        }
    }

    /**
     * Implemented by whoever calls setCameraSDKListener; flag is 1 or 2, as passed to
     * RequestCallBackUploadToken.
     */
    public interface CameraSDKListener {
        void setResultCallbackData(String dataPath, int flag);
    }

    /**
     * 收到发布事件后上传图片
     */

    public void onEventMainThread(ReleaseEvent event) {

        // These fields persist after the event, so the retry button can call upToQN again with the
        // same key, path, tags and share flags.
        key = event.getKey();
        dataToQN = event.getDataToQN();
        tags = event.getTag();
        WX_FLAG = event.getWX_FLAG();
        WB_FLAG = event.getWB_FLAG();
        QQ_FLAG = event.getQQ_FLAG();
        QZONE_FLAG = event.getQZONE_FLAG();


        // Switches to the home tab, where the progress layout is not hidden by the tab listener,
        // before the upload starts showing progress.
        rb_home_tab_message.setChecked(false);
        rg_home_tab.check(R.id.rb_home_tab_home);

        upToQN();

    }

    public void onEventMainThread(SearchEvent event) {
        // Switches to the search page only when the event carries a search value.
        if (event.getSearch() != null) {
            rg_home_tab.check(R.id.rb_home_tab_search);
        }
    }

    /**
     * Does nothing unless key, dataToQN and tags are all set by a ReleaseEvent. The decoded bitmap
     * is kept in publishBitmap because the WeChat share reuses it as the image.
     */
    private void upToQN() {
        if (key != null && dataToQN != null && tags != null) {

            // Shows the progress layout and hides the retry layout, since a retry click also comes
            // through here.
            ll_home_pb.setVisibility(View.VISIBLE);
            rl_home_pb_retry.setVisibility(View.GONE);

            // BitmapFactory returns null when the file can't be decoded; the previews are then
            // cleared, and the upload still proceeds from the path.
            publishBitmap = BitmapFactory.decodeFile(dataToQN);

            ib_home_pb.setImageBitmap(publishBitmap);
            ib_home_retry.setImageBitmap(publishBitmap);

            // The session token authorizes the upload-token request, and
            // RequestCallBackUploadTokenNew continues the chain.
            ServerFunction.uploadToken(
                    ShareUtil.getStringData(this, "SESSION_TOKEN", ""),
                    new RequestCallBackUploadTokenNew());
        }
    }


    public void onEventMainThread(ShareEvent event) {

        // Each of QQ, Qzone and Weibo is shared when its response flag is 1, using the map built
        // by the last successful publish; WeChat is not handled here.
        if (event.getQQ_OnResp() == 1) {
            Log.e(TAG, "调起QQ分享");
            mShareUtils.ShareToQQ(map);
        }


        if (event.getQZONE_OnResp() == 1) {
            Log.e(TAG, "调起Qzone分享");
            mShareUtils.shareToQzone(map);
        }

        if (event.getWB_OnResp() == 1) {
            mShareUtils.OpenApiShareToWeibo(map);
        }

    }

    /**
     * Must be called before a publish succeeds, since the success path sends
     * HomeFragment.RELEASE_MESSAGE to this handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * 微博的回调
     */

    @Override
    public void onResponse(BaseResponse baseResp) {
        // OK, cancel and fail each show a long toast, with the SDK's error message added on
        // failure; other codes show nothing.
        Log.e(TAG, "微博回调");
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.weibosdk_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, R.string.weibosdk_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this,
                        getString(R.string.weibosdk_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void UmengShare(int post_id) {


        // The title is the intro line followed by "#tag# " for each tag; for tags a and b it ends
        // with "#a# #b# ". tags is non-null here because upToQN runs only when it is set.
        StringBuffer sfTag = new StringBuffer();

        sfTag.append("刚刚在 like 发布了一张照片" + "\n");

        if (!tags.isEmpty()) {
            for (int j = 0, len = tags.size(); j < len; j++) {
                sfTag.append("#" + tags.get(j) + "# ");
            }

        }

        map = new HashMap<>();

        // "Url" is the share page for this post id, while "URL" holds the content from the publish
        // response; "path" and "avatar" both point at the local image file.
        map.put("Url", "https://web.like.example/app/post/share/" + post_id);
        map.put("title", sfTag.toString());
        map.put("text", "刚刚在 like 发布了一张照片");
        map.put("description", "");
        map.put("path", dataToQN);
        map.put("URL", postUrl);
        map.put("avatar", dataToQN);
        map.put("status", "刚刚在 like 发布了一张照片" + "https://web.like.example/app/post/share/" + post_id);


        // The shared ShareEvent instance gets Share_Flag set to true and 1 or 0 for each target,
        // matching the ReleaseEvent choices.
        ShareEvent event = ShareEvent.getInstance();
        event.Share_Flag = true;
        if (WX_FLAG) {
            event.setWX(1);
        } else {
            event.setWX(0);
        }

        if (WB_FLAG) {
            event.setWB(1);
        } else {
            event.setWB(0);
        }

        if (QQ_FLAG) {
            event.setQQ(1);
        } else {
            event.setQQ(0);
        }

        if (QZONE_FLAG) {
            event.setQZONE(1);
        } else {
            event.setQZONE(0);
        }

        // Only the first selected target is opened, in the order WeChat timeline, QQ, Qzone,
        // Weibo. The other choices are only recorded on the ShareEvent, and
        // onEventMainThread(ShareEvent) shares to QQ, Qzone or Weibo when an event reports their
        // response flag as 1.
        if (WX_FLAG) {
            mShareUtils.ShareToWechat(SendMessageToWX.Req.WXSceneTimeline, publishBitmap, map);
        } else if (QQ_FLAG) {
            mShareUtils.ShareToQQ(map);
        } else if (QZONE_FLAG) {
            mShareUtils.shareToQzone(map);
        } else if (WB_FLAG) {
            mShareUtils.OpenApiShareToWeibo(map);
        }

    }


    // 接收分享结果回调
    private IWeiboShareAPI mWeiboShareAPI = null;

}
