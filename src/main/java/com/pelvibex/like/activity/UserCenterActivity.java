/*
 * Shows the profile page of the user whose id arrives as the "user_id" intent extra, and lets the
 * viewer follow, chat with, block, report or share that user. onCreate works out whether the
 * profile is the viewer's own, binds the views, starts an asynchronous profile request, builds a
 * two-page photo pager and wires click handlers. The profile callback stores the server data in
 * the data field, which every share path later reads for nickname, avatar, counts and link. WeChat
 * sharing downloads the avatar on a worker thread and passes the bitmap back through MyHandler to
 * share_WeiXin. Weibo sharing renders a view into a bitmap on the spot, and QQ sharing sends the
 * avatar URL.
 */
package com.pelvibex.like.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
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
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.FollowUser;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.fragment.CollectionFragment;
import com.pelvibex.like.fragment.OtherUserPhotoListFragment;
import com.pelvibex.like.fragment.PhotoFragment;
import com.pelvibex.like.ui.IndicatorLayoutForUC;
import com.pelvibex.like.ui.MTextView;
import com.pelvibex.like.ui.ReportPopupWindow;
import com.pelvibex.like.ui.RoundImageViewToShare;
import com.pelvibex.like.ui.ShareUserPopupWindow;
import com.pelvibex.like.ui.StickyNavLayout;
import com.pelvibex.like.ui.TopViewLayout;
import com.pelvibex.like.ui.UserPopupWindowShare;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.BitmapUtils;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.ImageTools;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends FragmentActivity implements View.OnClickListener, IWeiboHandler.Response{

	private static final String TAG = "UserCenterActivity";

	/**
	 * Message code that getAvatarBitmap's worker thread sets on its result and MyHandler checks
	 * before reading the bitmap.
	 */
	protected static final int LOAD_BITMAP_SUCCESS = 10;
	private Bundle bundle;
	private ImageLoader imageLoader;
	private MyHandler mHandler;
	private StickyNavLayout root_sticky_navLayout;
	private ImageButton bt_user_left;
	private ImageButton btn_right;
	private TopViewLayout layout_topview;
	private ImageView iv_user_bg;
	private ImageView iv_user_avatar;
	private TextView tv_usercneter_likes;
	private TextView tv_usercneter_nickname;
	private ImageView iv_v;
	private TextView tv_auth_info;
	private TextView tv_posts_num;
	private LinearLayout lay_follows;
	private TextView tv_follow_num;
	private LinearLayout lay_fans;
	private TextView tv_fans_num;
	private ImageButton ib_follow;
	private ImageButton ib_usercenter;
	private IndicatorLayoutForUC mIndicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private ImageLoader.ImageListener listener;
	private UserInfo userInfo;
	private String avatarIM;
	private String nicknameIM;
	private String user_id;
	private ViewStub viewStub_auth_info;
	private MTextView tv_user_introduction;
	private ImageButton ib_priChat;

	/**
	 * Highlighted and plain indicator icons, one pair per pager page; initDatas picks each page's
	 * fragment type from the highlighted icon at the same index.
	 */
	private int[] mTitles_on = new int[]{R.drawable.photo_grid_on, R.drawable.photo_list_on};
	private int[] mTitles_off = new int[]{R.drawable.photo_grid_off, R.drawable.photo_list_off};
	/**
	 * Sized from mTitles_on so each icon pair has exactly one fragment slot.
	 */
	private Fragment[] mFragments = new Fragment[mTitles_on.length];

	/**
	 * Starts as an empty entity and is replaced only when the profile response has code 1; share
	 * builders read whatever it holds at click time.
	 */
	private UserInfo.DataEntity data = new UserInfo.DataEntity();
	private ReportPopupWindow reportWindow;
	/**
	 * Starts from data.is_blocked and is flipped only after the server confirms a block or unblock
	 * with code "1"; it is also passed to ShareUserPopupWindow.
	 */
	private boolean isBlocked = false;//是否是屏蔽该用户
	/**
	 * True when the shown profile is the viewer's own; initView and the profile callback switch
	 * button roles on it.
	 */
	private boolean isUserMe = false;
	private ShareUserPopupWindow userWindow;
	private UserPopupWindowShare userShareWindow;
	/**
	 * Screen width in pixels read in onCreate; CreateShareView uses it as the share view's width.
	 */
	private int width;
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	private Tencent mTencent;
	/**
	 * Share targets handled in the same switch as the WeChat scene constants in share(), so they
	 * must stay distinct from those values or the switch stops compiling.
	 */
	public static final int QQ_MODEL = 17;
	private IWXAPI api;
	public static final int WEIBO_MODEL = 23;
	private  IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationController.getInstance().addActivity(this);
		setContentView(R.layout.activity_usercenter);
		// Created on the main thread in onCreate, so its messages are handled on that thread; it
		// must exist before any WeChat share starts a download.
		mHandler = new MyHandler(this);
		WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();

		//注册微信分享
		api = WXAPIFactory.createWXAPI(this, ConstantsLike.WEIXIN_APP_ID, false);
		api.registerApp(ConstantsLike.WEIXIN_APP_ID);

        // Registered before a Weibo result is handled; when the activity is recreated from saved
        // state, the launching intent is checked for a Weibo share result, which goes to
        // onResponse.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

		//注册QQ分享
		mTencent = Tencent.createInstance(APP_ID, this);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The intent must carry a "user_id" extra holding a decimal integer; several handlers
		// later pass it to Integer.parseInt.
		user_id = bundle.getString("user_id");
		// Compares string forms: a stored USER_ID of 42 matches only the extra "42", not "042";
		// when nothing is stored the default 0 is used.
		isUserMe = user_id.equals(String.valueOf(ShareUtil.getIntData(this, "USER_ID", 0)));

		// Must run after isUserMe is set, because initView reassigns button roles for the viewer's
		// own profile.
		initView();
		//根据user_id 获取用户信息
		ServerFunction.getUserInfo(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id), new RequestCallBackGetUserInfo());

		initDatas();
		initEvents();

		ApplicationController mController = ApplicationController.getInstance();
		RequestQueue requestQueue = mController.getRequestQueue();
		imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
		bt_user_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		intent.putExtra("user_id", user_id);
	}

	/**
	 * Fills the header from the profile response and wires the follow and chat buttons; a code
	 * other than 1 leaves the page as initView set it, and a failed request does nothing.
	 */
	class RequestCallBackGetUserInfo extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userInfo = JsonUtil.parseJsonToBean(responseInfo.result, UserInfo.class);
			Log.i(TAG,responseInfo.result);
			if(userInfo.code == 1){
				data = userInfo.data;

				// Resource id 0 for the default and error images means Volley shows no placeholder
				// while loading or after a failure.
				listener = ImageLoader.getImageListener(iv_user_bg, 0, 0);
				imageLoader.get(data.cover, listener);
				ImageLoader.ImageListener listener_avatar = ImageLoader.getImageListener(iv_user_avatar, 0, 0);
				imageLoader.get(data.avatar, listener_avatar);

				tv_usercneter_likes.setText(Integer.toString(data.likes) + " likes");
				tv_usercneter_nickname.setText(data.nickname);

				// Types 1 and 2 inflate the stub and then look up its views by id, because
				// inflating replaces the stub in the hierarchy; a stub can be inflated only once,
				// and this code runs once per response.
				switch (data.auth_type){
					case 0:
						break;
					case 1: // 个人用户
						viewStub_auth_info.inflate();
						iv_v = (ImageView) findViewById(R.id.iv_v);
						iv_v.setVisibility(View.VISIBLE);
						iv_v.setImageResource(R.drawable.auth_icon);
						tv_auth_info = (TextView) findViewById(R.id.tv_auth_info);
						tv_auth_info.setText(data.auth_desc);
						break;
					case 2: //公司用户
						viewStub_auth_info.inflate();
						iv_v = (ImageView) findViewById(R.id.iv_v);
						iv_v.setVisibility(View.VISIBLE);
						iv_v.setImageResource(R.drawable.auth_company_icon);
						tv_auth_info = (TextView) findViewById(R.id.tv_auth_info);
						tv_auth_info.setText(data.auth_desc);
						break;
					default:
						break;
				}


				// data.count supplies the posts, following and followers counters.
				tv_posts_num.setText(Integer.toString(data.count.posts));
				tv_follow_num.setText(Integer.toString(data.count.following));
				tv_fans_num.setText(Integer.toString(data.count.followers));


				// An intro that is null or empty falls back to the default introduction string.
				if(data.intro != null && !"".equals(data.intro)){
					tv_user_introduction.setText(data.intro);
				}else {
					tv_user_introduction.setText(R.string.default_introduction);
				}

				//0 1 2 分别代表 关注该用户， 已关注该用户，互相关注
				if(!isUserMe) {
					// The button's selected flag stores the follow state: 0 leaves it unselected,
					// 1 and 2 select it, and the click handler reads that flag to choose between
					// follow and unfollow; any other value leaves both background and flag
					// unchanged.
					int status = data.is_following;
					switch (status) {
						case 0:
							ib_follow.setBackgroundResource(R.drawable.user_center_follow);
							ib_follow.setSelected(false);
							break;
						case 1:
							ib_follow.setBackgroundResource(R.drawable.user_center_followed);
							ib_follow.setSelected(true);
							break;
						case 2:
							ib_follow.setBackgroundResource(R.drawable.user_center_other_followed);
							ib_follow.setSelected(true);
							break;
						default:
							break;
					}

					// Opens a private conversation addressed by the profile's user id and titled
					// with its nickname.
					ib_priChat.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(getApplication(), "48");
							//聊天界面自动填入对方id以及昵称
							RongIM.getInstance().startConversation(UserCenterActivity.this, Conversation.ConversationType.PRIVATE, user_id, data.nickname);
						}
					});

					ib_follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(getApplication(), "41");
							// An unselected button sends a follow request, a selected one sends an
							// unfollow request.
							if (!ib_follow.isSelected()) {

								ServerFunction.userFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id), new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										Log.e(TAG, "关注" + responseInfo.result);
										FollowUser followUser = JsonUtil.parseJsonToBean(responseInfo.result, FollowUser.class);
										if (followUser != null) {
											if (followUser.code == 1) {

												// The background follows the status the server
												// returns, but the button is marked selected for any
												// status once the code is 1.
												switch (followUser.data.is_following) {
													case 0:
														ib_follow.setBackgroundResource(R.drawable.user_center_follow);

														break;
													case 1:
														ib_follow.setBackgroundResource(R.drawable.user_center_followed);

														break;
													case 2:
														ib_follow.setBackgroundResource(R.drawable.user_center_other_followed);

														break;
													default:
														break;
												}

												ib_follow.setSelected(true);
											}
											Toast.makeText(UserCenterActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
										} else {
											Log.e(TAG, "followUser == null");
										}

									}

									@Override
									public void onFailure(HttpException error, String msg) {
										Toast.makeText(UserCenterActivity.this, error+msg, Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								ServerFunction.userUnfollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id), new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										Log.e(TAG, "取关" + responseInfo.result);
										FollowUser followUser = JsonUtil.parseJsonToBean(responseInfo.result, FollowUser.class);
										if (followUser != null) {
											if (followUser.code == 1) {
												switch (followUser.data.is_following) {
													case 0:
														ib_follow.setBackgroundResource(R.drawable.user_center_follow);
														break;
													case 1:
														ib_follow.setBackgroundResource(R.drawable.user_center_followed);
														break;
													case 2:
														ib_follow.setBackgroundResource(R.drawable.user_center_other_followed);
														Log.e(TAG, "followUser.data.is_following:" + followUser.data.is_following);
														break;
													default:
														break;
												}
												// After an unfollow with code 1 the button is
												// cleared, so the next click sends a follow request.
												ib_follow.setSelected(false);
											}
											Toast.makeText(UserCenterActivity.this, R.string.cancel_attention_success, Toast.LENGTH_SHORT).show();
										} else {
											Log.e(TAG, "followUser == null");
										}
										// Posted on the default EventBus with this user's id after
										// any successful unfollow response, whatever its code.
										EventMessage em = new EventMessage("works is removed");
										em.setUserId(Integer.parseInt(user_id));
										EventBus.getDefault().post(em);
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										Toast.makeText(getApplication(), R.string.cancel_attention_failed, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}else{
					// On the viewer's own profile the chat button opens settings and the follow
					// button opens the personal share popup.
					ib_priChat.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(UserCenterActivity.this, SettingActivity.class));
						}
					});
					ib_follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							userShareWindow = new UserPopupWindowShare(UserCenterActivity.this, itemsOnClick);
							userShareWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
							userShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							// Dims the window to 70% opacity while the popup is shown; the dismiss
							// listener sets it back to full opacity.
							WindowManager.LayoutParams lp=getWindow().getAttributes();
							lp.alpha=0.7f;
							getWindow().setAttributes(lp);
							userShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									WindowManager.LayoutParams lp = getWindow().getAttributes();
									lp.alpha=1.0f;
									getWindow().setAttributes(lp);
								}
							});
						}
					});
				}
				// Seeds the block toggle used by the right-hand menu.
				isBlocked = data.is_blocked;
				//读取背景
				listener = ImageLoader.getImageListener(iv_user_bg, 0, 0);
				imageLoader.get(data.cover, listener);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}
	}

	/**
	 * Binds header views and the pager; for the viewer's own profile it hides the right menu
	 * button and restyles the chat and follow buttons as settings and share.
	 */
	private void initView() {

		root_sticky_navLayout = (StickyNavLayout) findViewById(R.id.root_sticky_navLayout);
		tv_usercneter_nickname = (TextView) findViewById(R.id.tv_usercneter_nickname);
		tv_usercneter_likes = (TextView) findViewById(R.id.tv_usercneter_likes);
		tv_posts_num = (TextView) findViewById(R.id.tv_posts_nums);
		lay_follows = (LinearLayout) findViewById(R.id.lay_follows);
		tv_follow_num = (TextView) findViewById(R.id.tv_follow_nums);
		lay_fans = (LinearLayout) findViewById(R.id.lay_fans);
		tv_fans_num = (TextView) findViewById(R.id.tv_fans_nums);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		bt_user_left = (ImageButton) findViewById(R.id.bt_user_left);
		iv_user_bg = (ImageView) findViewById(R.id.iv_user_bg);
		iv_user_avatar = (ImageView) findViewById(R.id.iv_user_avatar);
		ib_follow = (ImageButton) findViewById(R.id.ib_follow);
		ib_priChat = (ImageButton) findViewById(R.id.ib_priChat);
		viewStub_auth_info = (ViewStub) findViewById(R.id.viewStub_auth_info);
		tv_user_introduction = (MTextView) findViewById(R.id.tv_user_introduction);
		// The sticky root layout is handed to the intro text and the top view only when the layout
		// contains it.
		if(root_sticky_navLayout != null ){
			tv_user_introduction.setRootlayout(root_sticky_navLayout);
		}


		layout_topview = (TopViewLayout) findViewById(R.id.layout_topview);
		if(root_sticky_navLayout != null){
			layout_topview.setRootlayout(root_sticky_navLayout);
		}
		mIndicator = (IndicatorLayoutForUC) findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		//UserCenter Showed by user himself
		if (isUserMe) {
			btn_right.setVisibility(View.GONE);
			ib_priChat.setImageResource(R.drawable.user_center_setting_selector);
			ib_follow.setBackgroundResource(R.drawable.user_center_share_selector);
		}
	
		
	}
	
	/**
	 * Links the indicator to the pager and fills mFragments: with the current arrays, index 0
	 * (grid icon) gets a PhotoFragment and index 1 (list icon) gets an OtherUserPhotoListFragment
	 * bound to this user's id.
	 */
	private void initDatas()
	{

		mIndicator.setTitles(mTitles_on, mTitles_off);
		mIndicator.setViewPager(mViewPager);

		for (int i = 0; i < mTitles_on.length; i++)
		{
			// A highlighted icon matching none of these branches leaves its slot null, and the
			// adapter would then return null for that page.
			if(mTitles_on[i] == R.drawable.photo_list_on){
				mFragments[i] = OtherUserPhotoListFragment.newInstance();
				((OtherUserPhotoListFragment) mFragments[i]).setmUser_id(Integer.parseInt(user_id));
			}else if(mTitles_on[i] == R.drawable.photo_grid_on){
				mFragments[i] = PhotoFragment.newInstance(null);
			}else if(mTitles_on[i] == R.drawable.collection_on){
				mFragments[i] = CollectionFragment.newInstance(null);
			}


		}

		// Returns the pre-built fragments; FragmentPagerAdapter calls getItem only when the
		// fragment manager has no fragment for that position yet.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public int getCount()
			{
				return mTitles_on.length;
			}

			@Override
			public Fragment getItem(int position)
			{
				return mFragments[position];
			}

		};

		mViewPager.setAdapter(mAdapter);
		// Opens the grid page first.
		mViewPager.setCurrentItem(0);

	}

	/**
	 * Wires the follows and fans counters to their list screens for this user, and keeps the
	 * indicator in step with pager movement.
	 */
	private void initEvents()
	{
		lay_follows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), FollowersActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});
		lay_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), FansActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Clears every indicator icon, then highlights the selected position.
				mIndicator.resetImageViewStatus();
				mIndicator.setImageViewStatus(position);
				// Each OtherUserPhotoListFragment held by the fragment manager is asked to hide
				// its input, on page selection and on every scroll callback.
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				int size = fragments.size();
				for (int i = 0; i < size; i++) {
					if (fragments.get(i) instanceof  OtherUserPhotoListFragment) {
                        ((OtherUserPhotoListFragment)(fragments.get(i))).hideImm();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Moves the indicator by position plus fraction, e.g. position 0 with offset 0.5
				// sits halfway between the two icons.
				mIndicator.scroll(position, positionOffset);
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				int size = fragments.size();
				for (int i = 0; i < size; i++) {
					if (fragments.get(i) instanceof  OtherUserPhotoListFragment) {
                        ((OtherUserPhotoListFragment)(fragments.get(i))).hideImm();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

		});

	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity; the right button opens the other-user menu with block,
		// report and share items.
		switch (v.getId()) {
			case R.id.bt_user_left:
				finish();
				break;
			case R.id.btn_right:
				MobclickAgent.onEvent(getApplication(), "44");
				userWindow = new ShareUserPopupWindow(UserCenterActivity.this,new View.OnClickListener() {
					public void onClick(View v) {
						// The popup is dismissed before the clicked item is handled.
						userWindow.dismiss();
						// findViewById on the clicked view returns that view only when it carries
						// this id, so bt_collection is non-null only in the bt_collection case,
						// the only place it is used.
						Button bt_collection = (Button)v.findViewById(R.id.bt_collection);
						switch (v.getId()) {
							case R.id.bt_collection:
								MobclickAgent.onEvent(getApplication(), "46");
								// When the user is blocked the item cancels the block, otherwise
								// it blocks; isBlocked flips only when the response code reads
								// "1".
								if(isBlocked){
									bt_collection.setText("取消屏蔽用户");
									ServerFunction.userBlockCancle(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id) , new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											L.i(TAG, responseInfo.result);
											try {
												JSONObject jsonObject = new JSONObject(responseInfo.result);
												// getString also converts a numeric code, so a JSON
												// 1 compares equal to "1".
												String result = jsonObject.getString("code");
												if(result.equals("1")){
													Toast.makeText(getApplication(), "取消屏蔽用户成功", Toast.LENGTH_LONG).show();
													isBlocked = false;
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
								}else{
									bt_collection.setText("屏蔽用户");
									ServerFunction.userBlock(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id), new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											L.i(TAG, responseInfo.result);
											try {
												JSONObject jsonObject = new JSONObject(responseInfo.result);
												String result = jsonObject.getString("code");
												if(result.equals("1")){
													Toast.makeText(getApplication(), "屏蔽用户成功", Toast.LENGTH_LONG).show();
													isBlocked = true;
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
								break;
							case R.id.bt_report:
								MobclickAgent.onEvent(getApplication(), "47");
								// Report choices are handled by reportItemsOnClick, which sends
								// the request.
								reportWindow = new ReportPopupWindow(UserCenterActivity.this,reportItemsOnClick);
								reportWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								break;
							case R.id.bt_share_weixin_friend:
								// Sets the application controller's WeChat share flag code to 1,
								// then starts the friend-chat share.
								ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
								share(SendMessageToWX.Req.WXSceneSession);
								break;
							case R.id.bt_share_weixin_friends:
								ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
								share(SendMessageToWX.Req.WXSceneTimeline);
								break;
							case R.id.bt_share_qq_friend:
								share(QQ_MODEL);
								break;
							case R.id.bt_share_micro_blog:
								share(WEIBO_MODEL);
								break;
							default:
								break;
						}

					}
				},false,isBlocked);
				userWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				userWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				//弹窗显示时使背景变暗
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=0.7f;
				getWindow().setAttributes(lp);

				// Restores full opacity when the popup closes, undoing the dimming above.
				userWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha=1.0f;
						getWindow().setAttributes(lp);
					}
				});
				break;
		}
	}
	private View.OnClickListener reportItemsOnClick = new View.OnClickListener(){

		// Uses the clicked button's label from the report window as the reason and sends it with
		// this user's id; an unlisted id still sends the request with a null reason.
		public void onClick(View v) {
			String reason = null;
            reportWindow.dismiss();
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
            ServerFunction.userReport(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), reason, Integer.parseInt(user_id), new RequestCallBackUserReportInfo());
		}

	};
	/**
	 * Receives QQ share results, both directly from shareToQQ and through onActivityResult, and
	 * ignores all three outcomes.
	 */
	IUiListener qqShareListener = new IUiListener() {

        @Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}
	};
	//用户本人的分享弹窗
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		// Reuses the menu's button ids with other meanings on the viewer's own profile:
		// bt_collection opens settings and bt_report opens MySubscribeActivity; the share items
		// behave as in the other-user menu.
		public void onClick(View v) {
			if (userShareWindow != null) {
				userShareWindow.dismiss();
			}
			switch (v.getId()) {
				case R.id.bt_collection:
					startActivity(new Intent(UserCenterActivity.this, SettingActivity.class));
					break;
				case R.id.bt_report:
					startActivity(new Intent(UserCenterActivity.this, MySubscribeActivity.class));
					break;
				case R.id.bt_share_weixin_friend:
					ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
					share(SendMessageToWX.Req.WXSceneSession);
					break;
				case R.id.bt_share_weixin_friends:
					ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
					share(SendMessageToWX.Req.WXSceneTimeline);
					break;
				case R.id.bt_share_qq_friend:
					share(QQ_MODEL);
					break;
				case R.id.bt_share_micro_blog:
					share(WEIBO_MODEL);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Both WeChat scenes go through an asynchronous avatar download; QQ passes the avatar URL
	 * directly; Weibo builds its image synchronously on the calling thread; any other model does
	 * nothing.
	 */
	protected void share(int model) {
		switch (model) {
			case SendMessageToWX.Req.WXSceneSession:    //微信分享
				getAvatarBitmap(data.avatar, model);
				break;
			case SendMessageToWX.Req.WXSceneTimeline:    //微信朋友圈
				getAvatarBitmap(data.avatar, model);
				break;
			case QQ_MODEL:    //分享到QQ
				qqShare();
				break;
            case WEIBO_MODEL:    //分享到微博
                weiboShare();
                break;
			default:
				break;
		}
	}

	/**
	 * Downloads the avatar off the main thread and posts it to mHandler with the scene stored
	 * under "model"; an exception is only printed and posts nothing, while a null bitmap is still
	 * posted and reported by share_WeiXin.
	 */
	private void getAvatarBitmap(final String uri, final int model){
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageTools.getImage(uri);
					Message msg = new Message();
					msg.obj = bitmap;
					Bundle b = new Bundle();
					b.putInt("model", model);
					msg.setData(b);
					msg.what = LOAD_BITMAP_SUCCESS;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 按url中的宽高比例，将view设为屏幕宽度
	 * @param url
	 * @param view
	 */
	private void progressPic(String url, View view) {
		// Reads the size from "w_" and "h_" tokens: for "img_w_640_h_480_a.jpg" width is "640",
		// height is the text from after "h_" up to the last underscore, "480", and a 1080-pixel
		// screen gives 1080 / 640 * 480 = 810 pixels of height.
		int widx = url.indexOf("w_");
		int hidx = url.indexOf("h_");
		int xidx = url.lastIndexOf("_");
		String width = url.substring(widx + 2, hidx - 1);
		String hight = url.substring(hidx + 2, xidx);
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
		int desHight = (int) (((float) screenWidth) / Integer.parseInt(width) * Integer.parseInt(hight));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, desHight);
		view.setLayoutParams(params);
	}

	/**
	 * Handles LOAD_BITMAP_SUCCESS on the main thread by sending the downloaded bitmap to
	 * share_WeiXin for either WeChat scene; any other scene recycles the bitmap.
	 */
	public class MyHandler extends Handler {
		Context context;
		WeakReference<Context> mActivityReference;
		MyHandler(Activity activity) {
			context = activity;
			mActivityReference= new WeakReference<Context>(context);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_BITMAP_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				// The scene travels in the message's data bundle because msg.obj already carries
				// the bitmap.
				int model = msg.getData().getInt("model");
				
				switch (model) {
				case SendMessageToWX.Req.WXSceneSession:
					((UserCenterActivity)context).share_WeiXin(model,bitmap);
					break;
				case SendMessageToWX.Req.WXSceneTimeline:
					((UserCenterActivity)context).share_WeiXin(model,bitmap);
					break;
				default:
                    bitmap.recycle();
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Measures with UNSPECIFIED specs, so the view takes its own preferred size rather than its
	 * layout params, lays it out at that size, and returns the drawing cache or, when that is
	 * null, draws the view into a new ARGB_4444 bitmap of the measured size.
	 */
	public Bitmap ViewToBitmap(View view){
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap b;
		if(view.getDrawingCache() != null) {
			b = view.getDrawingCache();
			Log.e("View_Cache","View.getDrawingCache()");
		}
		else{
			if(view.getDrawingCache() == null)
			{
				Log.e("View","View's drawing cache is null");
			}
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			b = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(b);
			view.layout(0, 0, width, height);
			view.draw(c);
			Log.e("View_Canvas","View.draw(Canvas)");
		}
		return b;
	}
	public View CreateShareView(){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent, so these params are the only layout params the root view
		// gets.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = inflater.inflate(R.layout.layout_weibo_share_view_to_bitmap, null);
		view.setLayoutParams(layoutParams);

        //设置背景墙
        ImageView iv_share_bgd = (ImageView) view.findViewById(R.id.iv_share_bgd);
        // Background fixed at 268 by 166 dp, converted to pixels for this display.
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(CommonUtil.dip2px(this, 268), CommonUtil.dip2px(this, 166));
        iv_share_bgd.setLayoutParams(Params);
        // Reuses the header cover when it has loaded; otherwise a Volley request is started, which
        // fills the image at once only when the cover is already in the cache.
        if(iv_user_bg.getDrawable() != null) {
            iv_share_bgd.setImageDrawable(iv_user_bg.getDrawable());
        } else {
            listener = ImageLoader.getImageListener(iv_share_bgd, 0, 0);
            imageLoader.get(data.cover, listener);
        }


		//设置头像
		RoundImageViewToShare share_avatar = (RoundImageViewToShare) view.findViewById(R.id.share_avatar);
		share_avatar.setImageUrl(data.avatar, imageLoader);
        // Auth types 0, 1 and 2 pick the plain, personal or company badge; any other type sets no
        // badge.
        switch (data.auth_type) {
            case 0:
                share_avatar.setAuthImage(RoundImageViewToShare.COMMON_USER);
                break;
            case 1:
                share_avatar.setAuthImage(RoundImageViewToShare.AUTH_USER);
                break;
            case 2:
                share_avatar.setAuthImage(RoundImageViewToShare.AUTH_COMPANY);
                break;
            default:
                break;
        }
		//设置昵称
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_username.setText(data.nickname);
		//设置点赞数
		TextView tv_likes = (TextView) view.findViewById(R.id.tv_likes);
		tv_likes.setText(String.valueOf(data.likes) + "  likes");
		//设置粉丝数
		TextView tv_fans = (TextView) view.findViewById(R.id.tv_fans);
		tv_fans.setText(String.valueOf(data.count.followers));
		//设置关注数
		TextView tv_follow = (TextView) view.findViewById(R.id.tv_follow);
		tv_follow.setText(String.valueOf(data.count.following));

		return view;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
        // Receives Weibo share results via handleWeiboResponse in onCreate and onNewIntent; error
        // codes other than these three show nothing.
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
	/**
	 * Sends a QQ share with title, summary, profile link built from data.user_id, and the avatar
	 * URL as image; the outcome goes to qqShareListener.
	 */
	public void qqShare(){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "这是 " + data.nickname + " 在like的新窝，快来围观一下啦～");
		params.putString("summary",  "在like可以分享我喜欢的，我邀请你也来玩哟");
		params.putString("targetUrl", "https://web.app.example/user/" + data.user_id + "#/");
		params.putString("imageUrl",  data.avatar);// 网络图片地址
		params.putString("appName",  "Like");
		params.putInt("cflag", 2);
		mTencent.shareToQQ(UserCenterActivity.this, params, qqShareListener);
	}
    private void weiboShare() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        weiboMessage.textObject = getTextObj();
        // The share image is rendered synchronously from CreateShareView, so it reflects only what
        // data and the image caches hold at this moment.
        weiboMessage.imageObject = getImageObj(ViewToBitmap(CreateShareView()));

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction is the current time in milliseconds.
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(UserCenterActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Uses a stored Weibo token when present, else an empty string; after authorization
        // onComplete saves the new token for later shares.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(UserCenterActivity.this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException( WeiboException arg0 ) {
                Log.e(TAG,"onWeiboException");
            }

            @Override
            public void onComplete( Bundle bundle ) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Log.e(TAG,"onCancel");
            }
        });
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Checks each new intent for a Weibo share result and passes it to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        // Uses the same profile link and invitation title as the WeChat and QQ shares, plus a
        // mention of the official account.
        TextObject textObject = new TextObject();
        textObject.text = "这是 " + data.nickname + " 在like的新窝，快来围观一下啦～" + " @like官方微博 " + "https://web.app.example/user/" + data.user_id + "#/";
        return textObject;
    }
    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Bitmap mBitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(mBitmap);
        return imageObject;
    }
	@SuppressLint("NewApi")
	private void share_WeiXin(int model,Bitmap bmp) {
		if(bmp !=null){
			// Calls BitmapUtils.getBitmap(bmp, 2) again until the byte count drops below 32768;
			// the loop ends only if each call yields a smaller bitmap.
			while(bmp.getByteCount() >= 32768){
			    Log.e(TAG, bmp.getByteCount() + "再次压缩前");
			    bmp = BitmapUtils.getBitmap(bmp,2);
			}
			WXWebpageObject webpage = new WXWebpageObject();
			// The shared page is the profile link built from data.user_id; the compressed bitmap
			// is its thumbnail.
			webpage.webpageUrl ="https://web.app.example" + "/user/" + data.user_id + "#/";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "这是 " + data.nickname + " 在like的新窝，快来围观一下啦～";
			msg.description = "在like可以分享我喜欢的，我邀请你也来玩哟";
			
			msg.thumbData = Util.bmpToByteArray(bmp, true);
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction =  buildTransaction("webpage");
	        req.message = msg;
	        // model is the WeChat scene chosen by the clicked item: friend chat or timeline.
	        req.scene = model;

	        api.sendReq(req);
		}else {

			// Reached when the avatar download produced no bitmap.
			Toast.makeText(this,"Fail To Share! bmp is null", Toast.LENGTH_SHORT).show();
		}
		
	}
	//微信分享用到
	private String buildTransaction(final String type) {
        // Prefixes the current milliseconds with the type, e.g. "webpage" at 12345 ms gives
        // "webpage12345"; a null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Forwards activity results to the Tencent SDK so QQ share outcomes reach qqShareListener.
		Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Tencent instance created in onCreate.
		if (mTencent != null)
			mTencent.releaseResource();
	}
	@Override
	protected void onResume() {
		super.onResume();  
	    // Page and session tracking starts here and ends in onPause with the same page name, so
	    // the two must stay paired.
	    MobclickAgent.onPageStart("UserCenterActivity"); //统计页面
	    MobclickAgent.onResume(this);                    //友盟
	}
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd("UserCenterActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Reports the outcome of a user report: code "1" thanks the viewer, any other code is shown as
	 * is, and a response that can't be parsed is only printed.
	 */
	class RequestCallBackUserReportInfo extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				String result = jsonObject.getString("code");
				if(result.equals("1")){
					Toast.makeText(getApplication(), "感谢您的举报", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplication(),result, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
