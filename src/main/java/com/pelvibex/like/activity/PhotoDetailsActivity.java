/*
 * Shows one photo post: a zooming header image, an author row, and one row per tag mark with up to
 * three comment previews. The viewer can add tags, like or unlike marks, collect, report, delete
 * or save the post, and share it. onCreate reads the post id, image URL, author avatar and author
 * id from the "post" bundle, then fires server requests whose callbacks fill shared fields (marks,
 * nickname, likes, time, auth_type, isFavorited, the viewer's avatar) and refresh
 * PhotoDetailsAdapter. Sharing builds an off-screen view of the post, polls on MyHandler until its
 * picture and avatar have loaded, draws it to a bitmap and hands that to the WeChat, QQ or Weibo
 * path chosen by a model code. A successful delete or uncollect posts an EventMessage on EventBus
 * and closes the screen.
 */
package com.pelvibex.like.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.PostDetails;
import com.pelvibex.like.domain.PostInfo;
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.like_interface.OnItemDeleteLintener;
import com.pelvibex.like.ui.CustomDialog;
import com.pelvibex.like.ui.FlowLayout;
import com.pelvibex.like.ui.PullToZoomListView;
import com.pelvibex.like.ui.ReportPopupWindow;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.RoundImageViewToShare;
import com.pelvibex.like.ui.SharePopupWindow;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.BitmapUtils;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.ImageTools;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.KeyBoardUtils;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.T;
import com.pelvibex.like.utils.Util;
import com.pelvibex.like.wbapi.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list item listener and click listener. It is also the Weibo share response
 * handler that onCreate and onNewIntent pass to handleWeiboResponse.
 */
public class PhotoDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnClickListener,
        IWeiboHandler.Response {

    private static final String TAG = "PhotoDetailsActivity";

    public static final int margin = 20;
    /**
     * Message code MyHandler waits for; checkImage sends it once both images in the share view
     * have drawables.
     */
    protected static final int LOAD_BITMAP_SUCCESS = 0;
    /**
     * Rebuilt on every tap of bt_popwindow, so it reflects the current isOwnPost and isFavorited;
     * itemsOnClick dismisses it before acting.
     */
    private SharePopupWindow menuWindow;
    /**
     * Post id kept as a string; every server call parses it with Integer.parseInt, so a
     * non-numeric value throws at that call.
     */
    private String postid;
    /**
     * Image URL of the post; both progressPic overloads read the picture's width and height out of
     * its w_ and h_ segments.
     */
    private String postUrl;
    /**
     * Author avatar URL, first taken from the intent bundle and later replaced by
     * RequestCallBackGetPostInfo.
     */
    private String avatar;
    /**
     * Created in the PhotoDetailsAdapter constructor, so it stays null until the adapter exists.
     */
    private ImageLoader imageLoader;
    /**
     * Assigned in the PhotoDetailsAdapter constructor; MyHandler reads its crop sizes when it
     * builds a share bitmap.
     */
    public ApplicationController instance;
    private RequestQueue queue;
    private String nickname;
    /**
     * Author's like count as text, shown in the author row and on the share image.
     */
    private String likes;
    /**
     * Paging value sent with each post details request; nothing in this class changes it from 0.
     */
    private int next = 0;
    private String time;
    /**
     * Screen width in pixels, taken in onCreate; it is the share view's width and MyHandler's crop
     * width.
     */
    private int width;
    private ImageButton bt_back_to_main;
    private ImageButton bt_popwindow;
    private PullToZoomListView lv_photodetails;
    private EditText et_photodetails;
    private Button bt_photodetails_add;
    private LinearLayout ll_photodetails;
    private IWXAPI api;
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Last successful post details payload; its marks are copied into marks.
     */
    private PostDetails.DataEntity data;
    private TextView txt_title_post_detail;
    /**
     * Marks backing the adapter. Adapter row p shows marks.get(p - 1), and list position p maps to
     * marks.get(p - 2) because the header comes first. PostDetailsRequestCallBack reloads it
     * whole. It is also edited in place when a tag is added or deleted, or when a mark is unliked
     * down to zero.
     */
    private List<PostDetails.DataEntity.DetailsMarksEntity> marks = new ArrayList<PostDetails.DataEntity.DetailsMarksEntity>();
    /**
     * Last tag the user tried to add; read by tagCheck and by the add-mark callback.
     */
    private String tagString;
    /**
     * Post author's verification level: 0, 1 and 2 pick the common, user and company badges, and
     * any other value leaves the badge as it is.
     */
    private int auth_type = 0;
    private InputMethodManager imm;
    private PhotoDetailsAdapter adapter;
    /**
     * Runs the share polling and the LOAD_BITMAP_SUCCESS dispatch on the activity's thread;
     * onDestroy clears its queue.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Author's user id from the intent. It is compared with the stored USER_ID to decide
     * ownership, and passed on to the user center and comment screens.
     */
    private String postuserid;
    private ReportPopupWindow reportWindow;
    /**
     * Decides what the share menu's collection and report buttons do; see itemsOnClick.
     */
    private boolean isOwnPost = false;
    /**
     * Whether the viewer has collected the post. It is false until RequestCallBackGetPostInfo
     * answers, then kept up to date by the collect and uncollect callbacks.
     */
    private boolean isFavorited;
    /**
     * Read from preferences on each successful collect; it stays true until the first guide dialog
     * has been shown.
     */
    private boolean isFirst_Collection;
    /**
     * Last view built by CreateShareView. MyHandler draws this one into the share bitmap, so
     * starting a new share replaces it.
     */
    private View v;
    /**
     * Viewer's own profile, filled by RequestCallBackGetUserInfo; userAvatar becomes the avatar of
     * any mark the viewer adds.
     */
    private String user_id;
    private String userNickname;
    private String userAvatar;
    /**
     * Model codes for Weibo and QQ sharing. They share a switch in MyHandler with the WeChat scene
     * values 0 and 1, so they must stay distinct from those.
     */
    public static final int WEIBO_MODEL = 23;
    public static final int QQ_MODEL = 17;
    public static final String APP_ID = "YOUR_QQ_APP_ID"; // 腾讯提供的id
    private Tencent mTencent;

    /**
     * Holds only the most recently created TagView; every row bind and every share view makes a
     * new one.
     */
    private TagView tv_tag;


    /**
     * Handles the share menu's buttons. Each branch runs after the menu is dismissed, and the
     * collection and report buttons change meaning for the owner's own post.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                // Owner: deletes the post at once, without the confirmation that showAlertDialog
                // gives. Others: uncollect if already collected, otherwise collect. isFavorited is
                // only as fresh as the last post info reply or collect reply.
                case R.id.bt_collection:
                    if (isOwnPost) {
                        ServerFunction.postDelete(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                Integer.parseInt(postid), new RequestCallBackPostDeleteInfo());
                    } else if (isFavorited) {
                        ServerFunction.deleteCollection(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                Integer.parseInt(postid), new RequestCallBackDeleteCollectionInfo());
                    } else {
                        ServerFunction.postCollection(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                Integer.parseInt(postid), new RequestCallBackPostCollectionInfo());
                    }
                    break;
                case R.id.bt_report:
                    // For the owner this button saves the header image as "like" plus the post id,
                    // using whatever drawable the header holds. With no drawable yet it shows a
                    // save-failed toast.
                    if (isOwnPost) {
                        Drawable d = lv_photodetails.getHeaderView().getDrawable();
                        if (d != null) {
                            BitmapUtils.saveBitmap("like" + postid, ImageTools.drawableToBitmap(d));
                        } else {
                            Toast.makeText(PhotoDetailsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A new report window is made on each tap; reportItemsOnClick reads the
                        // reason text from this instance.
                        reportWindow = new ReportPopupWindow(PhotoDetailsActivity.this, reportItemsOnClick);
                        reportWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                case R.id.bt_share_weixin_friend:
                    // Each share records an analytics event id before building the image. The two
                    // WeChat paths also set the app-wide WeChat share flag to 1.
                    MobclickAgent.onEvent(getApplication(), "3");
                    ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
                    // The scene value passes through checkImage and MyHandler unchanged and
                    // reaches share_WeiXin, which chooses its size budget from it.
                    share(SendMessageToWX.Req.WXSceneSession);
                    break;
                case R.id.bt_share_weixin_friends:
                    MobclickAgent.onEvent(getApplication(), "2");
                    ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
                    share(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                case R.id.bt_share_qq_friend:
                    MobclickAgent.onEvent(getApplication(), "4");
                    share(QQ_MODEL);
                    break;
                case R.id.bt_share_micro_blog:
                    MobclickAgent.onEvent(getApplication(), "1");
                    share(WEIBO_MODEL);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sends a report whose reason is the label text of the tapped reason button, read back from
     * the report window.
     */
    private View.OnClickListener reportItemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            reportWindow.dismiss();
            String reason = null;
            switch (v.getId()) {
                case R.id.bt_report_Selftimer:
                    reason = reportWindow.getText(R.id.bt_report_Selftimer);
                    break;
                case R.id.bt_report_Advertising:
                    reason = reportWindow.getText(R.id.bt_report_Advertising);
                    break;
                case R.id.bt_report_Porn:
                    reason = reportWindow.getText(R.id.bt_report_Porn);
                    break;
                case R.id.bt_report_Rumor:
                    reason = reportWindow.getText(R.id.bt_report_Rumor);
                    break;
                case R.id.bt_report_Marketing:
                    reason = reportWindow.getText(R.id.bt_report_Marketing);
                    break;
                case R.id.bt_report_Insult:
                    reason = reportWindow.getText(R.id.bt_report_Insult);
                    break;
                case R.id.bt_report_Infringement:
                    reason = reportWindow.getText(R.id.bt_report_Infringement);
                    break;
                default:
                    break;
            }
            // One report per tap; RequestCallBackPostReportInfo thanks the user only when the
            // reply code is 1.
            ServerFunction.postReport(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), reason,
                    Integer.parseInt(postid), new RequestCallBackPostReportInfo());
        }
    };

    /**
     * Sets up the views and share SDKs, reads the post from the intent and starts the loads, then
     * attaches the adapter, the footer and the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photodetails);

        // Views must be found first; progressPic and the header setup below both depend on
        // lv_photodetails.
        initView();
        WindowManager wm = this.getWindowManager();
        // Width of the default display, later used as the share view width and as MyHandler's crop
        // width.
        width = wm.getDefaultDisplay().getWidth();
        // The WeChat API is registered once per activity under the app id; share_WeiXin sends
        // through it.
        api = WXAPIFactory.createWXAPI(this, ConstantsLike.WEIXIN_APP_ID, false);
        api.registerApp(ConstantsLike.WEIXIN_APP_ID);

        // Registers with Weibo. When the activity is recreated with saved state, the launch intent
        // is handed to handleWeiboResponse so a pending share result reaches onResponse. Results
        // that come later arrive through onNewIntent.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // Tencent instance used for QQ sharing; it is released in onDestroy.
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());

        // The launch intent must carry a "post" bundle with postid, post (the image URL), avatar
        // and postuserid. A missing bundle, or a missing postuserid, throws a NullPointerException
        // in the lines below.
        Bundle b = this.getIntent().getBundleExtra("post");
        postid = b.getString("postid");
        postUrl = b.getString("post");
        avatar = b.getString("avatar");
        postuserid = b.getString("postuserid");
        isOwnPost = false;


        // isOwnPost is true when the viewer owns the post. It compares against USER_ID, stored as an
        // int with 0 when unset. For the owner, the menu deletes and saves instead of collecting
        // and reporting.
        if (postuserid.equals(String.valueOf(ShareUtil.getIntData(getApplication(), "USER_ID", 0)))) {
            isOwnPost = true;
        }

        // Starts the network loads. Their callbacks later use adapter, which is created a few
        // lines below.
        initData();

        // Sizes the header before the image arrives, so the zooming header already has the photo's
        // aspect ratio.
        progressPic(postUrl);

        // The adapter constructor also fills instance and queue and creates imageLoader. It must
        // therefore run before the header's setImageUrl call below and before any share.
        adapter = new PhotoDetailsAdapter();

        lv_photodetails.setAdapter(adapter);
        // Adds one footer row; onItemClick treats the position after the last mark as this footer
        // and ignores it.
        lv_photodetails.addFooterView(LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null));
        lv_photodetails.setFooterDividersEnabled(false);

       // Loads the post image into the zooming header through the shared bitmap cache.
       lv_photodetails.getHeaderView().setImageUrl(postUrl, imageLoader);

        lv_photodetails.setOnItemClickListener(this);
        bt_photodetails_add.setFocusable(true);
        bt_photodetails_add.setOnClickListener(this);
        bt_back_to_main.setOnClickListener(this);
        bt_popwindow.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll from checkImage and any undelivered LOAD_BITMAP_SUCCESS, so no
        // share starts after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * 根据URL中的宽高，按屏幕宽度设置头图的高度
     *
     * @param postUrl
     */
    private void progressPic(String postUrl) {

        // The URL must contain w_ and the width, one separator, then h_ and the height, ending at
        // the last underscore in the string. For "a_w_640_h_480_0.jpg" the width is "640" and the
        // height "480". On a 1080-pixel screen desHight is then 1080 / 640 * 480 = 810.
        int widx = postUrl.indexOf("w_");
        int hidx = postUrl.indexOf("h_");
        int xidx = postUrl.lastIndexOf("_");
        String width = postUrl.substring(widx + 2, hidx - 1);
        String hight = postUrl.substring(hidx + 2, xidx);
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The division is done in float before the cast. A 720-pixel screen with a 640 by 480
        // photo therefore gives 540, where integer division would give 480.
        int desHight = (int) ((float) screenWidth / Integer.parseInt(width) * Integer.parseInt(hight));
        lv_photodetails.getHeaderView().getPhoto()
                .setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, desHight));
    }

    /**
     * Parses the URL the same way as progressPic(String), but sets RelativeLayout params of screen
     * width by scaled height on the given view. The view must therefore sit in a RelativeLayout.
     */
    private void progressPic(String url, View view) {
        int widx = url.indexOf("w_");
        int hidx = url.indexOf("h_");
        int xidx = url.lastIndexOf("_");
        String width = url.substring(widx + 2, hidx - 1);
        String hight = url.substring(hidx + 2, xidx);
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int desHight = (int) ((float) screenWidth / Integer.parseInt(width) * Integer.parseInt(hight));
        view.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, desHight));
    }

    /**
     * Requests the post details (its marks), the viewer's own profile and the post's author info
     * in parallel. The replies may arrive in any order, and each one updates only its own fields.
     */
    private void initData() {

        // 请求得到该条PostID中的所有MarkId
        ServerFunction.getPostDetails(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                Integer.parseInt(postid), next, new PostDetailsRequestCallBack());

        // Uses the stored USER_ID, which is the viewer and not the post author. Its reply supplies
        // the avatar shown on marks the viewer adds.
        ServerFunction.getUserInfo(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                ShareUtil.getIntData(getApplication(), "USER_ID", 0), new RequestCallBackGetUserInfo());

        // Its reply replaces avatar, nickname, likes, time, auth_type and isFavorited, then
        // redraws the author row.
        ServerFunction.getPostInfo(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                Integer.parseInt(postid), new RequestCallBackGetPostInfo());

    }

    /**
     * Looks up the toolbar and input views; the list header and adapter are set up later in
     * onCreate.
     */
    private void initView() {

        bt_back_to_main = (ImageButton) findViewById(R.id.bt_back_to_main);
        bt_popwindow = (ImageButton) findViewById(R.id.bt_popwindow);
        lv_photodetails = (PullToZoomListView) findViewById(R.id.lv_photodetails);
        et_photodetails = (EditText) findViewById(R.id.et_photodetails);
        bt_photodetails_add = (Button) findViewById(R.id.bt_photodetails_add);
        ll_photodetails = (LinearLayout) findViewById(R.id.ll_photodetails);
        txt_title_post_detail = (TextView) findViewById(R.id.txt_title_post_detail);
        txt_title_post_detail.setText(R.string.post_detail);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the marks each time the screen comes back, for example after returning from
        // CommentsDetailsActivity. On first launch this follows the request sent from initData, so
        // two detail requests go out. Each reply clears marks before adding, so the list still
        // holds one copy.
        ServerFunction.getPostDetails(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                Integer.parseInt(postid), next, new PostDetailsRequestCallBack());
        // Page and session tracking for analytics, paired with the matching calls in onPause.
        MobclickAgent.onPageStart("PhotoDetailsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhotoDetailsActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Confirmation dialog for deleting the post. Only the positive button sends postDelete, and
     * RequestCallBackPostDeleteInfo closes the screen on success.
     */
    public void showAlertDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("删除该作品后，你的like数也会相应减少，确认删除吗？");
        builder.setTitle("提醒");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                ServerFunction.postDelete(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                        Integer.parseInt(postid), new RequestCallBackPostDeleteInfo());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 点击用户信息行进入个人中心

        if (position == 1) {
            // The author row opens the author's user center; the return below keeps the same tap
            // from also opening a mark.
            Intent intent = new Intent(getApplication(), UserCenterActivity.class);
            intent.putExtra("user_id", postuserid);
            startActivity(intent);
        }

        if (position == 0 || position == 1 || position == marks.size() + 1 + 1) {
            return;
        }

        // Passes the mark and the author's display data to CommentsDetailsActivity, all inside one
        // bundle under the extra key "markid".
        Bundle bundle = new Bundle();
        bundle.putInt("markid", marks.get(position - 1 - 1).mark_id);
        bundle.putString("avatar", avatar);
        bundle.putString("nickname", nickname);
        bundle.putString("likes", likes);
        bundle.putString("postuserid", postuserid);
        bundle.putSerializable("mark", marks.get(position - 1 - 1));
        Intent intent = new Intent(this, CommentsDetailsActivity.class);
        intent.putExtra("markid", bundle);
        startActivity(intent);

    }

    /**
     * Returns true when any existing mark's tag equals tagString ignoring case, so "Cat" matches
     * "cat". With no marks it returns false.
     */
    private boolean tagCheck() {

        int len = marks.size();
        for (int i = 0; i < len; i++) {
            if (marks.get(i).getTag().equalsIgnoreCase(tagString)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_photodetails_add:

                // Tags are trimmed, limited to 12 characters, and checked case-insensitively
                // against existing marks before sending. An empty tag is refused before sending.
                tagString = et_photodetails.getText().toString().trim();
                if (tagString.length() == 0) {
                    T.show(getApplication(), "请输入标签", Toast.LENGTH_SHORT);
                    break;
                }
                if (tagString.length() > 12) {
                    Toast.makeText(getApplication(), "标签好像太长了,QAQ", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (tagCheck()) {
                    Toast.makeText(getApplication(), R.string.tag_exist, Toast.LENGTH_SHORT).show();
                    break;
                }

                // The new mark is inserted locally only after the server answers, while the input
                // box is cleared right after the request starts.
                ServerFunction.postAddMark(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                        Integer.parseInt(postid), tagString, new RequestCallBack<String>() {

                            PostMark postMark;

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                // The reply must parse into a PostMark with data; its likes,
                                // mark_id and tag are copied onto the local mark.
                                postMark = JsonUtil.parseJsonToBean(responseInfo.result,
                                        PostMark.class);

                                Log.e(TAG, "" + responseInfo.result);

                                if (tagString.length() != 0) {
                                    KeyBoardUtils.closeKeybord(et_photodetails, getApplication());
                                    PostDetails.DataEntity.DetailsMarksEntity marksEntity = new PostDetails.DataEntity.DetailsMarksEntity();

                                    marksEntity.setLikes(postMark.data.likes);
                                    // The user who adds a mark counts as having liked it.
                                    marksEntity.setIs_liked(true);
                                    marksEntity.setMark_id(postMark.data.mark_id);
                                    marksEntity.setTag(postMark.data.tag);

                                    PostDetails.DataEntity.DetailsMarksEntity.UserEntity user = new PostDetails.DataEntity.DetailsMarksEntity.UserEntity();
                                    user.setAvatar(userAvatar);
                                    // The local mark's user is the viewer: the avatar from the
                                    // profile request, plus the stored USER_ID and AUTH_TYPE. The
                                    // avatar may still be null if the profile reply has not
                                    // arrived yet.
                                    user.setUser_id(ShareUtil.getIntData(getApplication(), "USER_ID", 0));
                                    user.setAuth_type(ShareUtil.getIntData(getApplication(), "AUTH_TYPE", 0));
                                    marksEntity.setUser(user);

                                    // Inserted at index 0, so the new mark is the first mark row,
                                    // directly under the author row.
                                    marks.add(0, marksEntity);
                                    adapter.notifyDataSetChanged();
                                    // When boardcast is above 50, a dialog shows that number and
                                    // the tag. It closes on a tap or after 2000 ms, whichever
                                    // comes first.
                                    if (postMark.data.boardcast > 50) {

                                        final Dialog builder = new Dialog(PhotoDetailsActivity.this, R.style.guide_dialog);
                                        View builderView = View.inflate(PhotoDetailsActivity.this, R.layout.dialog_add_mark,
                                                null);

                                        TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num);

                                        TextView tv_builder_tag = (TextView) builderView.findViewById(R.id.tv_builder_tag);

                                        tv_builder_num.setText(postMark.data.boardcast + "个");

                                        tv_builder_tag.setText("「" + postMark.data.tag + "」");

                                        builderView.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                            }
                                        });

                                        builder.setContentView(builderView);

                                        builder.show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                builder.dismiss();
                                            }
                                        }, 2000);
                                    }
                                } else {
                                    T.show(getApplication(), "请输入标签", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Toast.makeText(getApplication(), "请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                // Cleared right after the request starts, so another tag can be typed before the
                // reply; tagString still holds the last submitted value.
                et_photodetails.setText("");


                break;
            case R.id.bt_back_to_main:
                finish();
                break;
            case R.id.bt_popwindow:
                // 实例化SharePopupWindow
                menuWindow = new SharePopupWindow(this, itemsOnClick, isOwnPost, isFavorited);
                // 设置popWindow的显示和消失动画
                menuWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                // 显示窗口
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                // Dims the activity window to 70% opacity while the menu is open; the dismiss
                // listener sets it back to full opacity.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);

                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     *
     * @param model
     *            click参数
     */
    public void share(int model) {
        // Builds a fresh share view and starts polling until its images load; the actual send
        // happens later, in MyHandler.
        checkImage(CreateShareView(), model);
    }

    /**
     *
     * @param model
     *            0 微信好友；1 微信朋友圈
     * @param bmp
     *            生成分享的view 已经加载完毕了Bitmap
     */
    public void share_WeiXin(int model, Bitmap bmp) {

        // Size budgets in bitmap bytes: 7 MB (7,340,032) for a chat and 3 MB (3,145,728) for the
        // timeline. A 1080 by 1920 bitmap at 4 bytes per pixel is 8,294,400 bytes. It is over both
        // budgets, so it goes through BitmapUtils.getBitmap(bmp, 2) at least once for either
        // scene.
        int size;
        if (model == SendMessageToWX.Req.WXSceneSession) {
            size = 7 * 1024 * 1024;
        } else {
            size = 3 * 1024 * 1024;
        }
        if (bmp != null) {
            while (bmp.getByteCount() >= size) {

                Log.e(TAG, bmp.getByteCount() + "再次压缩前");
                bmp = BitmapUtils.getBitmap(bmp, 2);
            }
            // The image object is built from the bitmap as it stands after the first loop; the
            // shrinking below only reassigns the local bmp for the thumbnail.
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Log.e(TAG, bmp.getByteCount() + "bmp");
            // Shrinks again until the bitmap is under 32 KB of bitmap bytes, and that result
            // becomes thumbData.
            while (bmp.getByteCount() >= 32 * 1024) {

                bmp = BitmapUtils.getBitmap(bmp, 2);
            }
            msg.thumbData = Util.bmpToByteArray(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string is "img" followed by the current milliseconds, which gives
            // each request its own id.
            req.transaction = buildTransaction("img");
            req.message = msg;
            // scene is the same value the caller passed as model, either Session or Timeline.
            req.scene = model;
            api.sendReq(req);
            bmp.recycle();
        } else {
            // A null bitmap shows a failure toast and nothing is sent.
            Toast.makeText(this, "Fail To Share! bmp is null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the share layout at screen width without attaching it, then adds one TagView per
     * mark. It also sizes and starts loading the post picture and avatar, and fills in the name
     * and like count. The view is kept in v for MyHandler, and its pictures are usually still
     * loading when it returns.
     */
    public View CreateShareView() {

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = inflater.inflate(R.layout.layout_share_view_to_bitmap, null);
        view.setLayoutParams(layoutParams);
        // FlowLayout holding the share image's tags; every tag is shown in its activated color.
        FlowLayout layout = (FlowLayout) view.findViewById(R.id.share_lable);
        int len = marks.size();
        for (int i = 0; i < len; i++) {

            tv_tag = new TagView(getApplication());
            // A null mark still adds an empty TagView, so the share layout gets exactly
            // marks.size() tags.
            if (marks.get(i) != null) {
                tv_tag.setDetailData(marks.get(i));
                tv_tag.setActivated(true);
                tv_tag.changeTextcolor();
            }
            layout.addView(tv_tag);
        }

        ImageView iv_pic = (ImageView) view.findViewById(R.id.share_pic);
        // Gives the share picture the photo's aspect ratio at screen width before it loads, so the
        // drawn bitmap has the right height.
        progressPic(postUrl, iv_pic);

        RoundImageViewToShare iv_avatar = (RoundImageViewToShare) view.findViewById(R.id.share_avatar);
        // Avatar of the post author; checkImage waits on the ImageView inside it.
        iv_avatar.setImageUrl(avatar, imageLoader);
        // Uses the same auth_type to badge mapping as the author row; other values keep the
        // layout's default badge.
        switch (auth_type) {
            case 0:
                iv_avatar.setNewAuthImage(RoundImageViewToShare.COMMON_USER);
                break;
            case 1:
                iv_avatar.setNewAuthImage(RoundImageViewToShare.AUTH_USER);
                break;
            case 2:
                iv_avatar.setNewAuthImage(RoundImageViewToShare.AUTH_COMPANY);
                break;
            default:
                break;
        }

        // Resource ids of 0 mean no placeholder or error image, so iv_pic's drawable stays null
        // until the picture loads, and checkImage waits on exactly that.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_pic, 0, 0);
        imageLoader.get(postUrl, listener);
        TextView tv_username = (TextView) view.findViewById(R.id.share_username);
        TextView tv_likecount = (TextView) view.findViewById(R.id.share_likecount);
        tv_username.setText(nickname);
        tv_likecount.setText(likes + " likes");
        v = view;
        // getWidth() is 0 at this point because the view has not yet been measured or laid out.
        Log.e(TAG, "生成的View.width:" + v.getWidth());
        return v;
    }

    /**
     * The model value travels to MyHandler in the message bundle; any value other than the four
     * share codes is dropped there.
     */
    public void checkImage(View view, int model) {

        // Both views must come from the view CreateShareView just built, which is the same one
        // stored in v.
        final ImageView iv_pic = (ImageView) view.findViewById(R.id.share_pic);
        RoundImageViewToShare red_iv_avatar = (RoundImageViewToShare) view.findViewById(R.id.share_avatar);
        final ImageView iv_avatar = red_iv_avatar.getAvatar();

        if (iv_pic.getDrawable() != null) {
            Log.e("pic_view加载判断？", "iv_pic.getDrawable() != null");
        } else {
            Log.e("pic_view加载判断？", "pic_view.getDrawable() == null");
        }
        if (iv_avatar.getDrawable() != null) {
            Log.e("ava_view加载判断？", "iv_avatar.getDrawable() != null");
        } else {
            Log.e("ava_view加载判断？", "iv_avatar.getDrawable() == null");
        }

        // 轮询，等图片和头像都加载完毕后再通知生成分享图
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The post picture and the avatar must both have a drawable before the bitmap is
                // drawn. Otherwise the check runs again after 50 ms, with no limit other than
                // onDestroy clearing the handler.
                if (iv_pic.getDrawable() != null && iv_avatar.getDrawable() != null) {
                    // Message.obtain takes a message from the shared pool; the model travels in
                    // its data bundle.
                    Message msg = Message.obtain();
                    msg.what = LOAD_BITMAP_SUCCESS;
                    Bundle b = new Bundle();
                    b.putInt("model", model);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.postDelayed(this, 50);
                }
            }
        };
        // A delay of 0 still queues the first check on the handler instead of running it inline.
        handler.postDelayed(runnable, 0);

    }

    /**
     * Prefers the view's drawing cache. If none is produced, it draws the laid-out view onto a new
     * ARGB_4444 bitmap of the measured size, at 2 bytes per pixel, so 1080 by 2400 takes 5,184,000
     * bytes.
     */
    public static Bitmap ViewToBitmap(View view) {
        // The share view is never attached to a window. It is therefore measured with UNSPECIFIED
        // specs and laid out by hand before its drawing cache can hold anything.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Lays the view out at its measured size so the drawing cache has a size to build at.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap b;
        if (view.getDrawingCache() != null) {
            b = view.getDrawingCache();
            Log.e("View_Cache", "View.getDrawingCache()");
        } else {
            if (view.getDrawingCache() == null) {
                Log.e("View", "View's drawing cache is null");
            }
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(b);
            view.layout(0, 0, width, height);
            view.draw(c);
            Log.e("View_Canvas", "View.draw(Canvas)");
        }
        return b;

    }

    /**
     * Handles share messages on the activity's looper. It keeps the activity both in context and
     * in a WeakReference, and the dispatch casts context back to PhotoDetailsActivity.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        Context context;
        WeakReference<Context> mActivityReference;

        MyHandler(Activity activity) {
            context = activity;
            mActivityReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOAD_BITMAP_SUCCESS:
                    // The model comes from checkImage's bundle, and the bitmap is drawn from v,
                    // the last share view built.
                    int model = msg.getData().getInt("model");

                    // Crops the drawn view using the sizes stored on the application controller
                    // and the screen width.
                    Bitmap bmp = BitmapUtils.ImageCrop(ViewToBitmap(v), instance.getH_measure(),
                            instance.getH_height(), width);

                    // A bitmap 1920 pixels tall or more goes through BitmapUtils.getBitmap(bmp, 1)
                    // once before any share path.
                    if (bmp.getHeight() >= 1920) {

                        bmp = BitmapUtils.getBitmap(bmp, 1);
                    }
                    switch (model) {
                        case SendMessageToWX.Req.WXSceneSession:
                            ((PhotoDetailsActivity) context).share_WeiXin(model, bmp);
                            break;
                        case SendMessageToWX.Req.WXSceneTimeline:
                            ((PhotoDetailsActivity) context).share_WeiXin(model, bmp);
                            break;
                        // QQ shares a local file: the bitmap is saved as "QQshare" plus the post
                        // id, then looked up as a .png in the external storage root. This path
                        // must match where saveBitmap writes; if the file is not found, the share
                        // stops with a log.
                        case QQ_MODEL:
                            if (bmp != null) {
                                BitmapUtils.saveBitmap("QQshare" + postid, bmp);
                                String url = Environment.getExternalStorageDirectory().getPath() + "/" + "QQshare" + postid
                                        + ".png";
                                File f = new File(url);
                                if (f.exists()) {
                                    PhotoDetailsActivity.this.qqShare(url);
                                } else {
                                    Log.e(TAG, "本地存储未完成……");
                                }
                            }
                            break;
                        case WEIBO_MODEL:
                            // Weibo gets the fixed share text plus this bitmap; all the other
                            // content flags are false.
                            PhotoDetailsActivity.this.sendMultiMessage(true, true, false, false, false, false,
                                    getImageObj(bmp));
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Row 0 is the author row and each later row is one mark, so the count is marks.size() + 1 and
     * row p shows marks.get(p - 1). Two view types keep the author layout and the mark layout from
     * being recycled into each other.
     */
    class PhotoDetailsAdapter extends BaseAdapter {

        private final int TYPE_AUTHOR = 0;
        private final int TYPE_MARK = 1;
        private final int TYPE_COUNT = 2;
        private LayoutInflater inflater;

        public PhotoDetailsAdapter() {

            // Also fills the activity's instance, queue and imageLoader fields, which the header,
            // the share view and the rows all depend on.
            inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = ApplicationController.getInstance();
            queue = instance.getRequestQueue();
            imageLoader = new ImageLoader(queue, BitmapCache.instance());

        }

        @Override
        public int getCount() {

            // One extra row for the author; with no marks the list still shows the author row.
            return marks.size() + 1;
        }

        @Override
        public int getViewTypeCount() {

            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 0 uses the author layout.
            return position == 0 ? TYPE_AUTHOR : TYPE_MARK;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            ViewHolderUserMessage mHolder = null;
            // The type decides which holder is created or reused and which bind branch runs below.
            int type = getItemViewType(position);
            final Intent intent = new Intent(PhotoDetailsActivity.this, CommentsDetailsActivity.class);
            // A fresh row gets its view holder, and a fresh mark row gets comment slots made
            // visible by total_comments. With 2 comments, slots one and two show, and the
            // all-comments link shows only when there are more than three.
            if (convertView == null) {
                switch (type) {
                    case TYPE_AUTHOR:
                        mHolder = new ViewHolderUserMessage();
                        convertView = inflater.inflate(R.layout.item_photodatils_usermessage, null);
                        mHolder.iv_photodetils_useracatar = (RoundImageView) convertView
                                .findViewById(R.id.iv_photodetils_useracatar);
                        mHolder.tv_photodetils_username = (TextView) convertView.findViewById(R.id.tv_photodetils_username);
                        mHolder.tv_photodetils_likesnum = (TextView) convertView.findViewById(R.id.tv_photodetils_likesnum);
                        mHolder.tv_photodetils_time = (TextView) convertView.findViewById(R.id.tv_photodetils_time);
                        mHolder.tv_photodetils_location = (TextView) convertView.findViewById(R.id.tv_photodetils_location);
                        mHolder.bt_delete_post = (Button) convertView.findViewById(R.id.bt_delete_post);
                        convertView.setTag(mHolder);
                        break;
                    case TYPE_MARK:
                        convertView = inflater.inflate(R.layout.item_photodatils, null);
                        holder = new ViewHolder();

                        holder.iv_item_photodetails_avatar = (RoundImageView) convertView
                                .findViewById(R.id.iv_item_photodetails_avatar);
                        holder.ll_item_photodetails_tag = (LinearLayout) convertView.findViewById(R.id.ll_item_photodatils_tag);
                        holder.ll_tag_layout_comment_info_1 = (LinearLayout) convertView
                                .findViewById(R.id.tag_layout_comment_info_1);
                        holder.iv_tag_useracatar_1 = (RoundImageView) convertView.findViewById(R.id.iv_tag_useracatar_1);
                        holder.tv_tag_username_1 = (TextView) convertView.findViewById(R.id.tv_tag_username_1);
                        holder.tv_tag_comment_info_1 = (TextView) convertView.findViewById(R.id.tv_tag_comment_info_1);
                        holder.tv_tag_time_1 = (TextView) convertView.findViewById(R.id.tv_tag_time_1);
                        holder.tv_tag_location_1 = (TextView) convertView.findViewById(R.id.tv_tag_location_1);

                        holder.ll_tag_layout_comment_info_2 = (LinearLayout) convertView
                                .findViewById(R.id.tag_layout_comment_info_2);
                        holder.iv_tag_useracatar_2 = (RoundImageView) convertView.findViewById(R.id.iv_tag_useracatar_2);
                        holder.tv_tag_username_2 = (TextView) convertView.findViewById(R.id.tv_tag_username_2);
                        holder.tv_tag_comment_info_2 = (TextView) convertView.findViewById(R.id.tv_tag_comment_info_2);
                        holder.tv_tag_time_2 = (TextView) convertView.findViewById(R.id.tv_tag_time_2);
                        holder.tv_tag_location_2 = (TextView) convertView.findViewById(R.id.tv_tag_location_2);

                        holder.ll_tag_layout_comment_info_3 = (LinearLayout) convertView
                                .findViewById(R.id.tag_layout_comment_info_3);
                        holder.iv_tag_useracatar_3 = (RoundImageView) convertView.findViewById(R.id.iv_tag_useracatar_3);
                        holder.tv_tag_username_3 = (TextView) convertView.findViewById(R.id.tv_tag_username_3);
                        holder.tv_tag_comment_info_3 = (TextView) convertView.findViewById(R.id.tv_tag_comment_info_3);
                        holder.tv_tag_time_3 = (TextView) convertView.findViewById(R.id.tv_tag_time_3);
                        holder.tv_tag_location_3 = (TextView) convertView.findViewById(R.id.tv_tag_location_3);

                        holder.rl_to_all_comments = (RelativeLayout) convertView.findViewById(R.id.to_all_comments);


                        if (position > 0 && marks.get(position - 1).comments != null) {
                            final int len = marks.get(position - 1).total_comments;
                            if (len > 0) {
                                holder.ll_tag_layout_comment_info_1.setVisibility(View.VISIBLE);
                                if (len > 1) {
                                    holder.ll_tag_layout_comment_info_2.setVisibility(View.VISIBLE);
                                    if (len > 2) {
                                        holder.ll_tag_layout_comment_info_3.setVisibility(View.VISIBLE);
                                        if (len > 3) {
                                            holder.rl_to_all_comments.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                        convertView.setTag(holder);

                        break;
                    default:
                        break;
                }

            } else {

                switch (type) {
                    case TYPE_AUTHOR:
                        mHolder = (ViewHolderUserMessage) convertView.getTag();
                        break;
                    case TYPE_MARK:
                        holder = (ViewHolder) convertView.getTag();
                        int len = marks.get(position - 1).total_comments;

                        if (len > 0 && !holder.ll_tag_layout_comment_info_1.isShown()) {

                            holder.ll_tag_layout_comment_info_1.setVisibility(View.VISIBLE);
                        } else {
                            holder.ll_tag_layout_comment_info_1.setVisibility(View.GONE);
                            holder.ll_tag_layout_comment_info_2.setVisibility(View.GONE);
                            holder.ll_tag_layout_comment_info_3.setVisibility(View.GONE);
                            holder.rl_to_all_comments.setVisibility(View.GONE);

                        }
                        if (len > 1 && !holder.ll_tag_layout_comment_info_2.isShown()) {
                            holder.ll_tag_layout_comment_info_2.setVisibility(View.VISIBLE);
                        } else {
                            holder.ll_tag_layout_comment_info_2.setVisibility(View.GONE);
                            holder.ll_tag_layout_comment_info_3.setVisibility(View.GONE);
                            holder.rl_to_all_comments.setVisibility(View.GONE);

                        }
                        if (len > 2 && !holder.ll_tag_layout_comment_info_3.isShown()) {
                            holder.ll_tag_layout_comment_info_3.setVisibility(View.VISIBLE);
                        } else {
                            holder.ll_tag_layout_comment_info_3.setVisibility(View.GONE);
                            holder.rl_to_all_comments.setVisibility(View.GONE);
                        }
                        if (len > 3 && !holder.rl_to_all_comments.isShown()) {
                            holder.rl_to_all_comments.setVisibility(View.VISIBLE);
                        } else {
                            holder.rl_to_all_comments.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

            }

            switch (type) {
                case TYPE_AUTHOR:
                    // The author row is drawn from fields that RequestCallBackGetPostInfo fills.
                    // Until that reply arrives they are null or 0, so the texts are empty and
                    // auth_type 0 gives the common badge.
                    mHolder.iv_photodetils_useracatar.setImageUrl(avatar, imageLoader);
                    switch (auth_type) {
                        case 0:
                            mHolder.iv_photodetils_useracatar.setAuthImage(RoundImageView.COMMON_USER);
                            break;
                        case 1:
                            mHolder.iv_photodetils_useracatar.setAuthImage(RoundImageView.AUTH_USER);
                            break;
                        case 2:
                            mHolder.iv_photodetils_useracatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                            break;
                        default:
                            break;
                    }

                    mHolder.tv_photodetils_username.setText(nickname);
                    mHolder.tv_photodetils_likesnum.setText(likes);
                    mHolder.tv_photodetils_time.setText(time);

                    if (isOwnPost) {
                        mHolder.bt_delete_post.setVisibility(View.GONE);
                        mHolder.bt_delete_post.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showAlertDialog();
                            }
                        });
                    } else
                        mHolder.bt_delete_post.setVisibility(View.GONE);
                    break;
                case TYPE_MARK:
                    // Mark rows always have a position above 0, and the index used throughout this
                    // branch is position - 1.
                    if (position > 0) {
                        // Set on every bind, so a recycled row opens its own mark. The link shows only
                        // when the mark has more than three comments.
                        holder.rl_to_all_comments.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                final int markIndex = position - 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("markid", marks.get(markIndex).mark_id);
                                bundle.putString("avatar", avatar);
                                bundle.putString("nickname", nickname);
                                bundle.putString("likes", likes);
                                bundle.putString("postuserid", postuserid);
                                bundle.putSerializable("mark", (Serializable) marks.get(markIndex));
                                intent.putExtra("markid", bundle);
                                startActivity(intent);
                            }
                        });

                        // Avatar and badge of the user who created this mark.
                        final String urlContent = marks.get(position - 1).user.avatar;
                        holder.iv_item_photodetails_avatar.setImageUrl(urlContent, imageLoader);

                        switch (marks.get(position - 1).user.auth_type) {
                            case 0:
                                holder.iv_item_photodetails_avatar.setAuthImage(RoundImageView.COMMON_USER);
                                break;
                            case 1:
                                holder.iv_item_photodetails_avatar.setAuthImage(RoundImageView.AUTH_USER);
                                break;
                            case 2:
                                holder.iv_item_photodetails_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                                break;
                            default:
                                break;
                        }


                        // The tag container is emptied before a new TagView is added, so a
                        // recycled row never shows the previous mark's tag.
                        holder.ll_item_photodetails_tag.removeAllViews();
                        // Built with the activity as context, whereas CreateShareView builds its
                        // tags with the application context.
                        tv_tag = new TagView(PhotoDetailsActivity.this);


                        tv_tag.setDetailData(marks.get(position - 1));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        // Each tag gets a 4 dp bottom margin, converted to pixels for this screen.
                        int margin_bottom = CommonUtil.dip2px(PhotoDetailsActivity.this,4);
                        lp.setMargins(0, 0, 0, margin_bottom);
                        tv_tag.setLayoutParams(lp);
                        holder.ll_item_photodetails_tag.addView(tv_tag);

                        // When the TagView reports a deletion with flag true, the mark at this row
                        // is removed locally and the list redrawn; no server call is made here.
                        tv_tag.setOnItemDeleteLintener(new OnItemDeleteLintener() {

                            @Override
                            public void OnItemDelete(boolean flag) {
                                if (flag) {
                                    marks.remove(position - 1);
                                    notifyDataSetChanged();
                                }
                            }
                        });

                        // Reads the like state from the TagView's data. If it is liked, the header
                        // plays its praise effect for 400 ms and markLike is sent. If not,
                        // markUnLike is sent. The results of both calls are only printed.
                        tv_tag.setClickListener(new TagView.OnClickListener() {

                            @Override
                            public void onClick(TagView v) {
                                PostDetails.DataEntity.DetailsMarksEntity data = v.getDetailsData();
                                if (v.getDetailsData().getIs_liked()) {
                                    Log.e(TAG, "mark like");
                                    lv_photodetails.getHeaderView().setPraise(true);
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {

                                            lv_photodetails.getHeaderView().setPraise(false);

                                        }
                                    }, 400);
                                    ServerFunction.markLike(
                                            ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), data.mark_id,
                                            new RequestCallBack<String>() {

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    System.out.println("mark like success " + responseInfo.result);

                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    System.out.println("mark like failure" + msg);

                                                }
                                            });

                                } else {

                                    // A mark whose likes reached 0 is removed from the list before
                                    // the server is told.
                                    if (data.likes == 0) {
                                        marks.remove(position - 1);
                                        adapter.notifyDataSetChanged();
                                    }
                                    ServerFunction.markUnLike(
                                            ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), data.mark_id,
                                            new RequestCallBack<String>() {

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    System.out.println("mark unlike success" + responseInfo.result);
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    System.out.println("mark unlike success");

                                                }
                                            });

                                }

                            }
                        });

                        // The previews read comments.get(0), get(1) and get(2) as total_comments
                        // exceeds 0, 1 and 2. The comments list must therefore hold that many
                        // entries, up to three.
                        final int len = marks.get(position - 1).total_comments;
                        if (len > 0) {

                            // Every comment slot opens the comment screen of the whole mark, not
                            // of a single comment.
                            holder.ll_tag_layout_comment_info_1.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    final int markIndex = position - 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("markid", marks.get(markIndex).mark_id);
                                    bundle.putString("avatar", avatar);
                                    bundle.putString("nickname", nickname);
                                    bundle.putString("likes", likes);
                                    bundle.putString("postuserid", postuserid);
                                    bundle.putSerializable("mark", (Serializable) marks.get(markIndex));
                                    intent.putExtra("markid", bundle);
                                    startActivity(intent);
                                }
                            });
                            holder.iv_tag_useracatar_1.setImageUrl(marks.get(position - 1).comments.get(0).user.avatar,
                                    imageLoader);

                            switch (marks.get(position - 1).comments.get(0).user.auth_type) {
                                case 0:
                                    holder.iv_tag_useracatar_1.setAuthImage(RoundImageView.COMMON_USER);
                                    break;
                                case 1:
                                    holder.iv_tag_useracatar_1.setAuthImage(RoundImageView.AUTH_USER);
                                    break;
                                case 2:
                                    holder.iv_tag_useracatar_1.setAuthImage(RoundImageView.AUTH_COMPANY);
                                    break;
                                default:
                                    break;
                            }

                            holder.tv_tag_username_1.setText(marks.get(position - 1).comments.get(0).user.nickname + ":");
                            // A reply is shown as "@", the replied-to nickname, a colon and then
                            // the content; a plain comment shows only its content.
                            if (marks.get(position - 1).comments.get(0).reply == null) {
                                holder.tv_tag_comment_info_1.setText(marks.get(position - 1).comments.get(0).content);
                            } else {
                                holder.tv_tag_comment_info_1.setText("@"
                                        + marks.get(position - 1).comments.get(0).reply.nickname + ":"
                                        + marks.get(position - 1).comments.get(0).content);
                            }
                            // created is turned into a string and formatted by
                            // CommonUtil.getStandardDate.
                            holder.tv_tag_time_1.setText(CommonUtil.getStandardDate(""
                                    + marks.get(position - 1).comments.get(0).created));
                            holder.tv_tag_location_1.setText(marks.get(position - 1).comments.get(0).place);

                            if (len > 1) {
                                holder.ll_tag_layout_comment_info_2.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final int markIndex = position - 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("markid", marks.get(markIndex).mark_id);
                                        bundle.putString("avatar", avatar);
                                        bundle.putString("nickname", nickname);
                                        bundle.putString("likes", likes);
                                        bundle.putString("postuserid", postuserid);
                                        bundle.putSerializable("mark", (Serializable) marks.get(markIndex));
                                        intent.putExtra("markid", bundle);
                                        startActivity(intent);
                                    }
                                });
                                holder.iv_tag_useracatar_2.setImageUrl(marks.get(position - 1).comments.get(1).user.avatar,
                                        imageLoader);
                                switch (marks.get(position - 1).comments.get(1).user.auth_type) {
                                    case 0:
                                        holder.iv_tag_useracatar_2.setAuthImage(RoundImageView.COMMON_USER);
                                        break;
                                    case 1:
                                        holder.iv_tag_useracatar_2.setAuthImage(RoundImageView.AUTH_USER);
                                        break;
                                    case 2:
                                        holder.iv_tag_useracatar_2.setAuthImage(RoundImageView.AUTH_COMPANY);
                                        break;
                                    default:
                                        break;
                                }

                                holder.tv_tag_username_2.setText(marks.get(position - 1).comments.get(1).user.nickname + ":");

                                if (marks.get(position - 1).comments.get(1).reply == null) {
                                    holder.tv_tag_comment_info_2.setText(marks.get(position - 1).comments.get(1).content);
                                } else {
                                    holder.tv_tag_comment_info_2.setText("@"
                                            + marks.get(position - 1).comments.get(1).reply.nickname + ":"
                                            + marks.get(position - 1).comments.get(1).content);
                                }

                                holder.tv_tag_time_2.setText(CommonUtil.getStandardDate(""
                                        + marks.get(position - 1).comments.get(1).created));
                                holder.tv_tag_location_2.setText(marks.get(position - 1).comments.get(1).place);

                                if (len > 2) {
                                    holder.ll_tag_layout_comment_info_3.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            final int markIndex = position - 1;
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("markid", marks.get(markIndex).mark_id);
                                            bundle.putString("avatar", avatar);
                                            bundle.putString("nickname", nickname);
                                            bundle.putString("likes", likes);
                                            bundle.putString("postuserid", postuserid);
                                            bundle.putSerializable("mark", (Serializable) marks.get(markIndex));
                                            intent.putExtra("markid", bundle);
                                            startActivity(intent);
                                        }
                                    });
                                    holder.iv_tag_useracatar_3.setImageUrl(marks.get(position - 1).comments.get(2).user.avatar,
                                            imageLoader);
                                    switch (marks.get(position - 1).comments.get(2).user.auth_type) {
                                        case 0:
                                            holder.iv_tag_useracatar_3.setAuthImage(RoundImageView.COMMON_USER);
                                            break;
                                        case 1:
                                            holder.iv_tag_useracatar_3.setAuthImage(RoundImageView.AUTH_USER);
                                            break;
                                        case 2:
                                            holder.iv_tag_useracatar_3.setAuthImage(RoundImageView.AUTH_COMPANY);
                                            break;
                                        default:
                                            break;
                                    }

                                    holder.tv_tag_username_3.setText(marks.get(position - 1).comments.get(2).user.nickname + ":");
                                    if (marks.get(position - 1).comments.get(2).reply == null) {
                                        holder.tv_tag_comment_info_3.setText(marks.get(position - 1).comments.get(2).content);
                                    } else {
                                        holder.tv_tag_comment_info_3.setText("@"
                                                + marks.get(position - 1).comments.get(2).reply.nickname + ":"
                                                + marks.get(position - 1).comments.get(2).content);
                                    }

                                    holder.tv_tag_time_3.setText(CommonUtil.getStandardDate(""
                                            + marks.get(position - 1).comments.get(2).created));
                                    holder.tv_tag_location_3.setText(marks.get(position - 1).comments.get(2).place);

                                }
                            }
                        }

                    }

                    break;
                default:
                    break;
            }

            return convertView;
        }

        /**
         * Views of a mark row: the tag container, the creator's avatar, three comment preview
         * slots and the all-comments link.
         */
        class ViewHolder {

            LinearLayout ll_item_photodetails_tag;
            RoundImageView iv_item_photodetails_avatar;
            LinearLayout ll_tag_layout_comment_info_1;
            RoundImageView iv_tag_useracatar_1;
            TextView tv_tag_username_1;
            TextView tv_tag_comment_info_1;
            TextView tv_tag_time_1;
            TextView tv_tag_location_1;
            LinearLayout ll_tag_layout_comment_info_2;
            RoundImageView iv_tag_useracatar_2;
            TextView tv_tag_username_2;
            TextView tv_tag_comment_info_2;
            TextView tv_tag_time_2;
            TextView tv_tag_location_2;
            LinearLayout ll_tag_layout_comment_info_3;
            RoundImageView iv_tag_useracatar_3;
            TextView tv_tag_username_3;
            TextView tv_tag_comment_info_3;
            TextView tv_tag_time_3;
            TextView tv_tag_location_3;
            RelativeLayout rl_to_all_comments;
            TextView tv_all_comments;
        }

        /**
         * Views of the author row.
         */
        class ViewHolderUserMessage {

            RoundImageView iv_photodetils_useracatar;
            TextView tv_photodetils_username;
            TextView tv_photodetils_likesnum;
            TextView tv_photodetils_time;
            TextView tv_photodetils_location;
            Button bt_delete_post;

        }
    }

    /* Http网络请求回调 START */

    class PostDetailsRequestCallBack extends RequestCallBack<String> {

        /**
         * marks is cleared before the result is checked. A reply with a code other than 1, or one
         * that fails to parse, therefore leaves the list empty; on code 1 all marks are copied
         * from the new data.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            PostDetails postDetails = JsonUtil.parseJsonToBean(responseInfo.result, PostDetails.class);
            marks.clear();
            if (postDetails != null && postDetails.code == 1) {

                data = postDetails.data;

                marks.addAll(data.marks);
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed request only logs, and marks keep their previous contents.
            L.i(TAG, msg);

        }
    }

    class RequestCallBackPostCollectionInfo extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            L.i(TAG, responseInfo.result);

            try {
                String result = new JSONObject(responseInfo.result).getString("code");
                // The first-collection flag defaults to true. The guide image therefore shows
                // once, after which the flag is stored as false and later successes only toast.
                isFirst_Collection = ShareUtil.getBooleanData(getApplication(), "isFirst_Collection", true);
                // Code "1" means collected and sets isFavorited. "4000" shows the
                // already-collected message and leaves isFavorited unchanged, and any other code
                // shows the failure message.
                if (result.equals("1")) {
                    if (isFirst_Collection) {
                        // The guide dialog shows the collection-success image and closes only when
                        // that image is tapped.
                        final Dialog builder = new Dialog(PhotoDetailsActivity.this, R.style.guide_dialog);
                        View builderView = View.inflate(PhotoDetailsActivity.this, R.layout.dialog_guide, null);
                        final ImageView iv_builder_guide = (ImageView) builderView.findViewById(R.id.iv_builder_guide);
                        iv_builder_guide.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                builder.dismiss();

                            }
                        });
                        iv_builder_guide.setBackgroundResource(R.drawable.collection_success);

                        builder.setContentView(builderView);

                        builder.show();
                        ShareUtil.saveBooleanData(getApplication(), "isFirst_Collection", false);
                    } else {
                        Toast.makeText(PhotoDetailsActivity.this, R.string.share_col_success, Toast.LENGTH_LONG).show();
                    }
                    isFavorited=true;
                } else if (result.equals("4000")){
                    Toast.makeText(PhotoDetailsActivity.this, R.string.share_col_repeat, Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(PhotoDetailsActivity.this, R.string.share_col_fail, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            Toast.makeText(PhotoDetailsActivity.this, R.string.fail_to_col_network, Toast.LENGTH_SHORT).show();

        }
    }

    class RequestCallBackDeleteCollectionInfo extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            try {
                // On code "1", an EventMessage with the post id is posted on the default EventBus
                // and this screen closes. Any other code does nothing.
                if (new JSONObject(responseInfo.result).getString("code").equals("1")) {
                    Toast.makeText(PhotoDetailsActivity.this, R.string.share_col_cancle_success, Toast.LENGTH_LONG).show();
                    isFavorited=false;
                    EventMessage em = new EventMessage("Works is Unsubscribed");
                    em.setPostId(Integer.parseInt(postid));
                    EventBus.getDefault().post(em);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {

            Toast.makeText(PhotoDetailsActivity.this, R.string.fail_to_col_network, Toast.LENGTH_SHORT).show();
        }
    }

    class RequestCallBackPostReportInfo extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            try {
                // Only code "1" gives feedback.
                if (new JSONObject(responseInfo.result).getString("code").equals("1")) {
                    Toast.makeText(PhotoDetailsActivity.this, "感谢您的举报", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            Toast.makeText(PhotoDetailsActivity.this, R.string.fail_to_col_network, Toast.LENGTH_SHORT).show();

        }
    }

    class RequestCallBackPostDeleteInfo extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            try {
                // On success an EventMessage carrying the post id is posted on the default
                // EventBus and the screen closes; other codes show a failure toast.
                if (new JSONObject(responseInfo.result).getString("code").equals("1")) {
                    Toast.makeText(PhotoDetailsActivity.this, R.string.share_del_success, Toast.LENGTH_LONG).show();
                    EventMessage em = new EventMessage("works is removed");
                    em.setPostId(Integer.parseInt(postid));
                    EventBus.getDefault().post(em);
                    finish();
                } else {
                    Toast.makeText(PhotoDetailsActivity.this, R.string.share_del_fail, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {

            Toast.makeText(PhotoDetailsActivity.this, R.string.fail_to_col_network, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Stores the viewer's avatar, nickname and id; userAvatar is the avatar a newly added mark
     * shows. Other codes and failures leave these fields as they were.
     */
    class RequestCallBackGetUserInfo extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            UserInfo userInfo = JsonUtil.parseJsonToBean(responseInfo.result, UserInfo.class);
            if (userInfo != null && userInfo.code == 1) {
                userAvatar = userInfo.data.avatar;
                userNickname = userInfo.data.nickname;
                user_id = userInfo.data.user_id;
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            System.out.println("请求失败了哟");
        }
    }

    /**
     * Fills the author fields and isFavorited, then redraws so the author row picks them up. The
     * share menu reads isFavorited, so a collect tapped before this reply treats the post as not
     * collected.
     */
    class RequestCallBackGetPostInfo extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            PostInfo postInfo = JsonUtil.parseJsonToBean(responseInfo.result, PostInfo.class);
            if (postInfo != null && postInfo.code == 1) {
                // avatar, nickname and likes here belong to the post author and replace the avatar
                // passed in the intent.
                avatar = postInfo.data.user.avatar;// bundle头像
                nickname = postInfo.data.user.nickname;// bundle昵称
                time = CommonUtil.getStandardDate(postInfo.data.created + "");// bundle时间
                likes = postInfo.data.user.likes;// bundle获得的用户like数
                auth_type = postInfo.data.user.auth_type;
                isFavorited = postInfo.data.favorited;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            System.out.println("请求失败了哟");
        }
    }

    /* Http网络请求回调 END */

    private String buildTransaction(String type) {
        // A null type gives the bare millisecond time; otherwise the type is put in front, as in
        // "img" followed by the time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns share results through a new intent, and handing it over lets onResponse
        // show the outcome.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
        Log.e(TAG, "onNewIntent(intent)");
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 pick the success, cancelled and failed toasts, the last one with the
        // SDK's error message; other codes show nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, R.string.weibosdk_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.weibosdk_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.weibosdk_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    /**
     * Fixed share text from resources, used when hasText is set.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.weibosdk_share_text);
        return textObject;
    }

    /**
     * Wraps the bitmap in the Weibo image object.
     */
    private ImageObject getImageObj(Bitmap bimp) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bimp);
        return imageObject;
    }


    /**
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     * @param hasVoice   分享的内容是否有声音
     */
    @SuppressWarnings("unused")
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo,
                                  boolean hasVoice, ImageObject imageObject) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The text and image slots are filled only when their flags are set; MyHandler sets both.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.imageObject = imageObject;
        }


        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // The app key, redirect address and scope list identify this app to Weibo when
        // authorization is needed.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.photoapp.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Uses the stored access token when one exists, otherwise an empty string. The SDK may
        // then ask the user to authorize, and onComplete saves the new token.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // A completed authorization is parsed and written through AccessTokenKeeper, so
                // the next share can read it back.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Receives QQ share outcomes through onActivityResult; each outcome is only logged.
     */
    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            Log.e("PPP", "qq onCancel");

        }

        @Override
        public void onComplete(Object response) {
            Log.e("PPP", "qq onComplete");

        }

        @Override
        public void onError(UiError e) {
            Log.e("PPP", "qq onError");

        }
    };

    /**
     * Shares a local image file by its path through the QQ SDK, with the request type and flag
     * values passed as given.
     */
    private void qqShare(String url) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", url);
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);
        mTencent.shareToQQ(this, params, qqShareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the activity result so the QQ SDK can call qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

}
