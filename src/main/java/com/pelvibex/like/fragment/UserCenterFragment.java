/*
 * Shows the signed-in user's profile page. It fetches the profile on load, on resume and whenever
 * its tab becomes visible, fills the header views and keeps avatar and nickname in preferences. It
 * also hosts a three-page pager of child fragments whose tab icons follow the selected page.
 * Tapping the cover or avatar opens a single-image picker; the chosen file goes to a crop screen
 * (avatar) or a filter screen (cover), and the result is uploaded in three steps: get an upload
 * token from the server, put the file to Qiniu under a generated key, then register the stored key
 * with the server. The fields key, resultPath, resultBitmap and progressDialog carry state across
 * those asynchronous steps, so each upload sets them before it asks for a token. Sharing targets
 * WeChat (avatar fetched on a worker thread and handed back through MyHandler), QQ (parameters
 * only) or Weibo (an offscreen profile card drawn to a bitmap).
 */
package com.pelvibex.like.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.FansActivity;
import com.pelvibex.like.activity.FollowersActivity;
import com.pelvibex.like.activity.GPUImageFilterActivity;
import com.pelvibex.like.activity.ImageCropActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.MySubscribeActivity;
import com.pelvibex.like.activity.SettingActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.PutAvatar;
import com.pelvibex.like.domain.PutCover;
import com.pelvibex.like.domain.QiNiuRes;
import com.pelvibex.like.domain.UploadToken;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.ui.IndicatorLayoutForUC;
import com.pelvibex.like.ui.MTextView;
import com.pelvibex.like.ui.RoundImageViewToShare;
import com.pelvibex.like.ui.SelectPicPopupWindow;
import com.pelvibex.like.ui.ShowTipsBuilder;
import com.pelvibex.like.ui.ShowTipsView;
import com.pelvibex.like.ui.StickyNavLayout;
import com.pelvibex.like.ui.TopViewLayout;
import com.pelvibex.like.ui.UserPopupWindowSetting;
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
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * Holds the parent MainActivity, its handler and the upload state in fields. The inflating
 * initView must run before any click handler or network callback touches a view field.
 */
public class UserCenterFragment extends BaseFragment {



	private static final String TAG = "UserCenterFragment";
	
	/**
	 * Message code that the worker thread in getAvatarBitmap posts and MyHandler checks. It has
	 * the same value as REQUEST_CODE_GPU, but one travels as a Message and the other as an
	 * activity request code, so the two never meet.
	 */
	protected static final int LOAD_BITMAP_SUCCESS = 10;
	
	/**
	 * Created when an upload starts and dismissed by whichever callback ends that upload chain, on
	 * success or failure. It is reassigned on every upload.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Both dimensions are divided by this, so a 4000x3000 photo becomes 800x600, which is 1/25 of
	 * the pixels.
	 */
	private static final int SCALE = 5;//照片缩小比例  
	/**
	 * UI相关
	 */	
	private TopViewLayout layout_topview;
	/**
	 * View references filled by initView(); all of them are null until the inflating initView has
	 * run.
	 */
	private StickyNavLayout rootlayout;
	private ImageButton btn_right, ib_setting, ib_share;
	private TextView tv_usercneter_nickname,tv_usercneter_likes;
	private ImageView iv_user_bg,iv_user_avatar,iv_v;
	private TextView tv_posts_num,tv_follow_num,tv_fans_num,tv_auth_info;
	private LinearLayout lay_fans,lay_follows;
	private ViewStub viewStub_auth_info;
	private MTextView tv_user_introduction;
	private SelectPicPopupWindow menuWindow;
	
	/**
	 * The indicator and pager are wired together in initDatas; the page listener in initEvents
	 * keeps the indicator icons in step with the pager.
	 */
	private IndicatorLayoutForUC mIndicator;
	private ViewPager mViewPager;
	private FragmentStatePagerAdapter mAdapter;
	private RadioButton rb_home_tab_user;
	private LinearLayout rg_home_tab;
	
	/**
	 * 上传相关
	 */
	private UploadManager uploadManager;
	private UploadToken uploadToken;
	/**
	 * Object name for the Qiniu upload. onActivityResult sets it before requesting a token, and
	 * the upload callbacks read it later. For user 42 at second 1234 it is "avatar421234.jpg", or
	 * "cover421234.jpg" for a cover.
	 */
	public String key;
	

/**
 * 分享	
 */
 public static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Read from preferences with a default of true, so the guide tip appears only on the first
	 * load after install.
	 */
	private boolean is_First_User_Sub;
	private IWXAPI api;
	private Tencent mTencent;
	private UserPopupWindowSetting userSettingWindow;
	private UserPopupWindowShare userShareWindow;
	/**
	 * 是否在更换头像（否则更换背景）
	 */
	private boolean isAvatar;
	private File file;
	/**
	 * The activity's handler. The CameraSDKListener callback sends it an empty message 0 on every
	 * branch.
	 */
	private Handler handler;
	/**
	 * Created in initView, which runs on the main thread, so handleMessage also runs there and may
	 * touch views and start shares.
	 */
	private MyHandler mHandler;
	/**
	 * 裁剪头像的绝对路径
	 */
	private String resultPath=null;
	/**
	 * Decoded from the cropped file when the crop result arrives. RequestCallBackPutAvatar shows
	 * it only after the server accepts the new avatar.
	 */
	private Bitmap resultBitmap;
	
	/**
	 * 屏幕宽度，用于分享显示的view
	 */
	private int width;
	
    /**
     * Request code whose result reads a fixed image file from external storage, shrinks it by
     * SCALE and shows it as the cover.
     */
    public static final int TAKE_PHOTO = 0;
    
    /**
     * QQ分享
     */
    public static final int QQ_MODEL = 17;
    /**
     * 微博分享
     */
    public static final int WEIBO_MODEL = 23;
    
	 /**
	  * Request code for ImageCropActivity. Its result carries the cropped file under "camera_path"
	  * and starts the avatar upload.
	  */
	 public static final int PHOTO_CROP_WITH_DATA = 3027;
	/**
	 * picture absoluted path for selection
	 */
	private String mPicturePath;
	
	private static String path = Environment.getExternalStorageDirectory().getPath() +"/like_GPUImage/" ;
	
	public static final int REQUEST_CODE_GPU = 10;	// requestCode选图后选图片到path，然后跳Filter Activity
	
	private static final int CHOOSE_PICTURE=11;	//选择头像背景
	
	/**
	 * choosePhoto starts the picker with this code. onActivityResult takes the first returned path
	 * and passes it to startEdit.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE=9;	//选择头像背景
	
	private Bitmap head;				// 头像Bitmap
	
	/**
	 * Activity
	 */
	private MainActivity activity;
	
	/**
	 * ViewPager Fragments
	 */
    private int[] mTitles_on = new int[]{R.drawable.photo_grid_on,R.drawable.photo_list_on,R.drawable.collection_on};
    /**
     * Parallel to mTitles_on by index. The indicator shows the "on" icon for the selected page and
     * the "off" icon for the rest.
     */
    private int[] mTitles_off = new int[]{R.drawable.photo_grid_off,R.drawable.photo_list_off,R.drawable.collection_off};
    /**
     * Sized from mTitles_on, so there are three slots. initDatas fills each slot by matching the
     * icon id at the same index.
     */
    private Fragment[] mFragments = new Fragment[mTitles_on.length];
    /**
     *  setting UserInformation
     */
    private UserInfo.DataEntity data = new UserInfo.DataEntity();
    /**
     * Last parsed profile response. Only its data part, copied into data when code is 1, is used
     * by the share methods.
     */
    private UserInfo userInfo;
    
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Created at the end of the inflating initView. It must exist before
     * RequestCallBackGetUserInfo or CreateShareView runs, because both load images through it.
     */
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;
    /**
     * ViewStub.inflate may run only once, because the stub leaves its parent on the first call;
     * this flag makes later verified profiles skip the inflate and only look the views up.
     */
    private boolean is_First_User_Center_For_ViewStub = true;
    
	/**
	 * Order matters here: activity and handlers first, then view lookup, pager setup and
	 * listeners, then the one-time tip, and last the image loader used by the network callbacks.
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.frag_user, null);
		
		activity=(MainActivity)getActivity();
		// Borrowed from the activity, so messages sent here are handled by MainActivity rather
		// than by this fragment.
		this.handler=activity.handler;
		 // 在主线程里面创建Handler实例  
        mHandler = new MyHandler(activity) ;
        
        WindowManager wm =  activity.getWindowManager();  
        // Screen width in pixels; CreateShareView uses it as the width of the Weibo share card.
        width = wm.getDefaultDisplay().getWidth();
        
        /**
         * 注册图片返回回调接口，用返回的图片路径更新背景
         */
        activity.setCameraSDKListener(new MainActivity.CameraSDKListener() {
			
			@Override
			public void setResultCallbackData(String path, int flag) {
				
				// Flags 1 and 2 are handled the same way: the returned file is decoded scaled to
				// the cover view's measured size. Every branch, including a null path or another
				// flag, ends by sending empty message 0 to the activity handler.
				switch (flag) {
				case 1:
					if (path!=null) {
						Bitmap smallBitmap =BitmapUtils.getSmallBitmap(path,iv_user_bg.getMeasuredWidth(),iv_user_bg.getMeasuredHeight());
						iv_user_bg.setImageBitmap(smallBitmap);
					}else {
						Toast.makeText(context, "获取图片失败，路径为null", Toast.LENGTH_SHORT).show();
					}
					handler.sendEmptyMessage(0);
					break;
				case 2:
					if (path!=null) {
						Bitmap smallBitmap =BitmapUtils.getSmallBitmap(path,iv_user_bg.getMeasuredWidth(),iv_user_bg.getMeasuredHeight());
						iv_user_bg.setImageBitmap(smallBitmap);
					}else {
						Toast.makeText(context, "获取图片失败，路径为null", Toast.LENGTH_SHORT).show();
					}
					handler.sendEmptyMessage(0);
					break;
				default:
					handler.sendEmptyMessage(0);
					break;
				}
			}
		});
        
    
     	// 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, ConstantsLike.WEIXIN_APP_ID, false);
        // Registers this app id with WeChat so that later sendReq calls from share_WeiXin are
        // accepted.
        api.registerApp(ConstantsLike.WEIXIN_APP_ID);
     	
     	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
     	mWeiboShareAPI.registerApp();
     	
     	// QQ SDK instance used by qqShare and by onActivityResult. Both onDestroyView and
     	// onDestroy release its resources.
     	mTencent = Tencent.createInstance(APP_ID,activity);
	      
    
	
		// initDatas needs mIndicator and mViewPager from initView, and initEvents attaches
		// listeners to views found there, so the order of these three calls cannot change.
		initView();
		initDatas();
		initEvents();
		
		//第一次加载后  
        is_First_User_Sub  = ShareUtil.getBooleanData(context,"is_First_User_Sub", true);
        // The flag is written false right after show(), so the tip never returns, even if the user
        // leaves before seeing it.
        if (is_First_User_Sub) {
       	 // Points the guide image at the menu button and shows it after a 500 ms delay. Tapping
       	 // the overlay hides it.
       	 final ShowTipsView showtips = new ShowTipsBuilder(getActivity()).setTarget(btn_right).setImage(R.drawable.user_guide_collection).setDelay(500).build();
       	 showtips.show(getActivity());
       	 showtips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showtips.setVisibility(View.GONE);
				}
			});
        	ShareUtil.saveBooleanData(context, "is_First_User_Sub", false);
        	//将是第一次加载的值写为false.表示已经加载过了，下次将不再显示提示  
        }
    
        
        /**
         * 初始化读取图片类
         */
      ApplicationController instance = ApplicationController.getInstance();
      // Uses the app-wide Volley queue and the shared bitmap cache, so images loaded here are
      // cached for the whole app.
      RequestQueue queue = instance.getRequestQueue();
      imageLoader = new ImageLoader(queue,BitmapCache.instance());
        
		return view;

	}

	/**
	 * Finds the fragment's views. rb_home_tab_user and rg_home_tab belong to the activity's
	 * layout, not this fragment's, so they are looked up through the activity.
	 */
	private void initView() {
		rootlayout=(StickyNavLayout)view.findViewById(R.id.parent_layout);
		tv_usercneter_nickname = (TextView)view.findViewById(R.id.tv_usercneter_nickname);
		tv_usercneter_likes = (TextView)view.findViewById(R.id.tv_usercneter_likes);
		tv_posts_num = (TextView)view.findViewById(R.id.tv_posts_nums);
		lay_follows = (LinearLayout)view.findViewById(R.id.lay_follows);
		tv_follow_num = (TextView)view.findViewById(R.id.tv_follow_nums);
		lay_fans = (LinearLayout)view.findViewById(R.id.lay_fans);
		tv_fans_num = (TextView)view.findViewById(R.id.tv_fans_nums);
		btn_right = (ImageButton)view.findViewById(R.id.btn_right);
		iv_user_bg=(ImageView)view.findViewById(R.id.iv_user_bg);
		iv_user_avatar=(ImageView)view.findViewById(R.id.iv_user_avatar);
		ib_setting=(ImageButton)view.findViewById(R.id.ib_setting);
		ib_share=(ImageButton)view.findViewById(R.id.ib_share);
		viewStub_auth_info = (ViewStub)view.findViewById(R.id.viewStub_auth_info);
		tv_user_introduction=(MTextView)view.findViewById(R.id.tv_user_introduction);
		// The introduction view and top bar get the sticky root only when the layout has one, so
		// layouts without it still inflate.
		if (rootlayout!=null) {
			tv_user_introduction.setRootlayout(rootlayout);
		}
		layout_topview=(TopViewLayout)view.findViewById(R.id.layout_topview);
		if (rootlayout!=null) {
			layout_topview.setRootlayout(rootlayout);
		}
		mIndicator = (IndicatorLayoutForUC)view.findViewById(R.id.id_stickynavlayout_indicator) ;
		mViewPager =(ViewPager)view.findViewById(R.id.id_stickynavlayout_viewpager);
		rb_home_tab_user=(RadioButton)activity.findViewById(R.id.rb_home_tab_user);
		rg_home_tab=(LinearLayout)getActivity().findViewById(R.id.rg_home_tab);
	}

	/**
	 * Pages are chosen by icon id, so the order of mTitles_on decides the pages: grid at 0, list
	 * at 1, collection at 2. The list page gets the stored USER_ID, or 0 if none is stored.
	 */
	private void initDatas(){
        mIndicator.setTitles(mTitles_on,mTitles_off);
        mIndicator.setViewPager(mViewPager);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still created and
        // kept.
        mViewPager.setOffscreenPageLimit(0);
        for(int i=0;i<mTitles_on.length;i++){
        	if (mTitles_on[i]==R.drawable.photo_list_on) {
        		mFragments[i] = PhotoListFragment.newInstance();
        		((PhotoListFragment)mFragments[i]).setmUser_id(ShareUtil.getIntData(context, "USER_ID", 0));
			}else if (mTitles_on[i]==R.drawable.photo_grid_on) {
				mFragments[i]=PhotoFragment.newInstance(null);
			}else if(mTitles_on[i]==R.drawable.collection_on){
				mFragments[i]= CollectionFragment.newInstance(null);
			}
        }
        
        // getItem hands back the prebuilt instances, so the state adapter may detach and re-add
        // the same three fragment objects instead of creating new ones.
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()){
            @Override
            public int getCount() {
                return mTitles_on.length;
            }
            public Fragment getItem(int arg0) {
                return mFragments[arg0];
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }
	
	private void initEvents(){
		//点击设置
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports an analytics event, then opens the settings popup from the bottom of the
				// screen.
				MobclickAgent.onEvent(context, "35");
				
				userSettingWindow = new UserPopupWindowSetting(activity, itemsOnClick);
				userSettingWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				userSettingWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
				WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
				// Dims the whole window to 70% while the popup is open. The dismiss listener sets
				// alpha back to 1, whichever way the popup closes.
				lp.alpha = 0.7f;
				activity.getWindow().setAttributes(lp);
				userSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
						lp.alpha = 1f;
						activity.getWindow().setAttributes(lp);
					}
				});
				
			}
		});
		
		//点击背景跳转到选择背景类
		iv_user_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "58");
				// Must be set before choosePhoto, because startEdit reads it when the picker
				// result arrives to choose the filter screen (cover) or the crop screen (avatar).
				isAvatar=false;
				choosePhoto();
			}
		});
		//选择头像  跳转到头像选择类
		iv_user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks an avatar change, so the picked image is routed to ImageCropActivity and
				// later uploaded with the "avatar" key prefix.
				isAvatar=true;
				choosePhoto();
			}
		});
		lay_follows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,FollowersActivity.class);
				startActivity(intent);
			}
		});
		lay_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,FansActivity.class);
				startActivity(intent);
			}
		});
		
		ib_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,SettingActivity.class);	
				startActivity(intent);
			}
		});

		
		ib_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userShareWindow = new UserPopupWindowShare(activity, itemsOnClick);
				userShareWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				userShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
				WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
				lp.alpha = 0.7f;
				activity.getWindow().setAttributes(lp); 
				userShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
						lp.alpha = 1f;
						activity.getWindow().setAttributes(lp); 
					}
				});
				
			}
		});
		
        // onPageSelected and onPageScrolled both close the list page's keyboard and show the
        // bottom tab bar again, so a swipe never leaves the input method over another page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
				mIndicator.resetImageViewStatus();
				mIndicator.setImageViewStatus(position);
				// Child fragments in the manager's list include the pager pages. Null slots fail
				// instanceof and are skipped.
				List<Fragment> list = getChildFragmentManager().getFragments();
				int size =list.size();    
			    for(int i=0;i<size;i++){
			    	if(list.get(i) instanceof PhotoListFragment){
			    		((PhotoListFragment)list.get(i)).hideImm();
			    		rg_home_tab.setVisibility(View.VISIBLE);
			    	}
			    }
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				mIndicator.scroll(position,positionOffset);
				List<Fragment> list = getChildFragmentManager().getFragments();
				int size =list.size();
			    for(int i=0;i<size;i++){
			    	if(list.get(i) instanceof PhotoListFragment){
			    		((PhotoListFragment)list.get(i)).hideImm();
			    		rg_home_tab.setVisibility(View.VISIBLE);
			    	}
			    }
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	
	}
	
	/**
	 * Fetches the profile with the stored session token (empty string if absent) and USER_ID (0 if
	 * absent). RequestCallBackGetUserInfo fills the views.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		Log.e(TAG, "initData执行了");
			String access_token = ShareUtil.getStringData(context, "SESSION_TOKEN", "");
			int user_id = ShareUtil.getIntData(context, "USER_ID", 0);
			ServerFunction.getUserInfo(access_token, user_id, new RequestCallBackGetUserInfo());
	}
	public void initData() {
		
	}
	
	

	
	/**
	 * 实现View的Onclick接口
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		// Shared by the settings and share popups: it closes whichever is open, then acts on the
		// tapped button's id. Unknown ids only close the popups.
		public void onClick(View v) {
			if (userSettingWindow!=null){
				userSettingWindow.dismiss();
			}
			if (userShareWindow!=null) {
				userShareWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.bt_collection:
				Intent intent_setting=new Intent(context,SettingActivity.class);
				startActivity(intent_setting);
				break;
			case R.id.bt_report:
				Intent intent_subscribe=new Intent(context,MySubscribeActivity.class);
				startActivity(intent_subscribe);
				break;
			case R.id.bt_share_weixin_friend:
				// Sets the application's WeChat share flag code to 1 before sending. It is set for
				// both WeChat scenes but not for QQ or Weibo.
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
	 * Fetches the profile again on every resume, so edits made on other screens appear when the
	 * user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume执行了");
			ServerFunction.getUserInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
					ShareUtil.getIntData(context, "USER_ID", 0), new RequestCallBackGetUserInfo());		//读联网数据
			// Only while this page is the pager's shown one: the pager also resumes it as the
			// neighbour of the message page, and checking the tab then switched away from that.
			if (getUserVisibleHint()) rb_home_tab_user.setChecked(true);   //选中底部用户tab
        // Paired with onPageEnd in onPause, so analytics measures time spent on this page.
        MobclickAgent.onPageStart("UserCenterFragment"); //统计页面
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the page becomes visible before it is resumed, the fetch is left to onResume, so
		// each case makes only one request.
		super.setUserVisibleHint(isVisibleToUser);
		// The home pager keeps this page resumed, so its tab being shown reloads the profile here.
		if (isVisibleToUser && isResumed()) ServerFunction.getUserInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
					ShareUtil.getIntData(context, "USER_ID", 0), new RequestCallBackGetUserInfo());
	}

	@Override
	public void onPause() {
        super.onPause();
        L.i(TAG, "onPause执行了");
        MobclickAgent.onPageEnd("UserCenterFragment");
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTencent != null ) {
            mTencent.releaseResource();
	   }
	}
	
	/**
	 * Every result is first passed to the QQ SDK, so a QQ share result reaches qqShareListener.
	 * The switch then handles this fragment's own request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * QQ分享回调
		 */

		Tencent.onActivityResultData(requestCode, resultCode, data,qqShareListener);
		
		
		switch (requestCode) {
		// Decodes the fixed file, shrinks it by SCALE, recycles the full bitmap to free memory,
		// shows the copy and saves it under the current millisecond count as the name.
		case TAKE_PHOTO:
			if (file != null && file.exists() && file.length() > 0) {  
				//压缩图片  
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");  
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);  
				bitmap.recycle();  
				iv_user_bg.setImageBitmap(newBitmap);  
				ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(),  
						String.valueOf(System.currentTimeMillis()));
			}
			break;
		// Loads the picked image through the content resolver. A result with no URI only shows a
		// failure toast, and a read error is only printed.
		case CHOOSE_PICTURE:
			ContentResolver resolver = getActivity().getContentResolver();  
			if (data.getData()==null) {
				//uri为null
				Toast.makeText(getActivity(), R.string.uc_changebg_fail, Toast.LENGTH_SHORT).show();
			}else {
				// 照片的原始资源地址  
				Uri originalUri = data.getData();
				try {  
					// 使用ContentProvider通过URI获取原始图片  
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);  
					if (photo != null) {  
						// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存  
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);  
						// 释放原始图片占用的内存，防止out of memory异常发生  
						photo.recycle();  
						iv_user_bg.setImageBitmap(smallBitmap);  

					}  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				} 
			}
			break;
		// The picker runs in single mode, so only the first path is used. It is also copied to the
		// activity before startEdit opens the crop or filter screen.
		case REQUEST_CODE_PICK_PICTURE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				mPicturePath=path.get(0);
				activity.mPicturePath = mPicturePath;
				startEdit(mPicturePath);
			}
			break;
		// resultPath is cleared first, so a result without "camera_path" cannot upload a file left
		// over from an earlier crop.
		case PHOTO_CROP_WITH_DATA:
			resultPath = null;
			if (data != null) {
                resultPath = data.getStringExtra("camera_path");
        	}
            if (resultPath != null) {
            	progressDialog = ProgressDialog.show(context, "请稍后...",  
        				"上传中...", true);
        		// Seconds since the epoch; 1234567 ms gives 1234, so two uploads in the same
        		// second by one user get the same key.
        		long ts = System.currentTimeMillis()/1000;
        		resultBitmap = BitmapFactory.decodeFile(resultPath);
        		key = "avatar" + ShareUtil.getIntData(context, "USER_ID", 0) + ts + ".jpg";
        		String sessionToken= ShareUtil.getStringData(context, "SESSION_TOKEN","");
        		// Step one of three: RequestCallBackUploadTokenForAvatar receives the token,
        		// uploads resultPath under key, then registers the stored key with the server.
        		ServerFunction.uploadToken(sessionToken, new RequestCallBackUploadTokenForAvatar());
            }
			break;
		// The request code startEdit uses for the background filter screen. The result extra
		// "paths" holds the edited image.
		case REQUEST_CODE_GPU:
			// The edited file is shown at once, before the upload finishes. It is drawn again,
			// scaled to the view, after RequestCallBackPutCover succeeds.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String path=data.getExtras().getString("paths");
				if (path!=null) {
					iv_user_bg.setImageBitmap(BitmapFactory.decodeFile(path));
					progressDialog = ProgressDialog.show(activity, "请稍后...",  
							"上传中...", true);
					long ts = System.currentTimeMillis()/1000;
					key = "cover" + ShareUtil.getIntData(activity, "USER_ID", 0) + ts + ".jpg";
					String sessionToken= ShareUtil.getStringData(activity, "SESSION_TOKEN","");
					// The file path travels in the callback's constructor instead of a field, so
					// it is kept through the put to Qiniu and the putCover step.
					ServerFunction.uploadToken(sessionToken, new RequestCallBackUploadTokenCover(path));
					
				}else {
					Toast.makeText(getActivity(), "获取图片失败，路径为null", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
/**
 * A null path only shows a toast. Otherwise isAvatar decides the target: avatars go to the crop
 * screen with PHOTO_CROP_WITH_DATA, covers to the filter screen.
 */
public void startEdit(String ImagePath){
		
		if(ImagePath==null){
            Toast.makeText(activity, "Please choose photo first", Toast.LENGTH_SHORT).show();
        }else{
			Intent intent=new Intent();
			if (isAvatar==true) {
				intent.putExtra("camera_path", ImagePath);
				intent.setClass(activity, ImageCropActivity.class); 
				startActivityForResult(intent, PHOTO_CROP_WITH_DATA); 
			}else {
				intent.setClass(activity, GPUImageFilterActivity.class);
				intent.putExtra("ImagePath", ImagePath);
				intent.putExtra("Background", "Background");
				// onActivityResult matches this request code to upload the result as the cover.
				startActivityForResult(intent, REQUEST_CODE_GPU);
			}
        }
	}
	
	/**
	 * @param model ：微信好友、微信朋友圈、QQ、微博
	 */
	protected void share(int model) {
		// WeChat scenes first download the avatar on a worker thread, QQ sends URLs only, and
		// Weibo draws a card synchronously. QQ_MODEL and WEIBO_MODEL must stay different from the
		// WeChat scene constants, or the case labels would clash and fail to compile.
		switch (model) {
		case SendMessageToWX.Req.WXSceneSession:
			getAvatarBitmap(data.avatar, model);
			break;
		case SendMessageToWX.Req.WXSceneTimeline:
			getAvatarBitmap(data.avatar, model);
			break;
		case QQ_MODEL:
			qqShare();		
			break;
		case WEIBO_MODEL:
			// Builds the profile card offscreen from current data and the cover view, turns it
			// into a bitmap and wraps it for the Weibo message.
			View inflateView = CreateShareView();
			weiboShare(true, true, true, false, false, false, getImageObj(ViewToBitmap(inflateView)));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获得微信需要分享的原始头像
	 * @param uri
	 * @param model
	 */
	private void getAvatarBitmap(final String uri,final int model) {
		// Runs ImageTools.getImage off the main thread, then posts the bitmap with the model in a
		// Bundle. MyHandler calls share_WeiXin on the main thread. If an exception is thrown, it
		// is printed and nothing is posted.
		new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap api_image = ImageTools.getImage(uri);
					//发送消息
					Message msg = new Message();
					// May be null if no bitmap was fetched. share_WeiXin then shows a failure
					// toast instead of sending.
					msg.obj = api_image;
					Bundle b= new Bundle();
					b.putInt("model", model);
					msg.setData(b);
					msg.what = LOAD_BITMAP_SUCCESS; //标志消息的标志
					mHandler.sendMessage(msg);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
			
	}
	
	/**
	 * 分享到微信
	 * @param model
	 */
	private void share_WeiXin(int model,Bitmap bmp) {
		
		if (bmp!=null) {
			  // Repeats BitmapUtils.getBitmap(bmp, 2) until getByteCount, the raw pixel memory, is
			  // under 32*1024 = 32768 bytes. A 100x100 ARGB_8888 bitmap is 40000 bytes and would
			  // go through at least one more pass.
			  while (bmp.getByteCount()>= 32*1024) { //压缩到32K
					Log.e(TAG, new StringBuilder().append(bmp.getByteCount()).append("再次压缩前").toString());
					bmp=BitmapUtils.getBitmap(bmp,2);
					
			  }
				WXWebpageObject webpage = new WXWebpageObject();
		        // The shared page is the user's public profile page, chosen by user_id from the
		        // last loaded profile.
		        webpage.webpageUrl = "https://web.photoapp.example/user/"+data.user_id + "#/";
		   
		        WXMediaMessage msg = new WXMediaMessage(webpage);
		        msg.title = "这是 "+data.nickname+" 在like的新窝，快来围观一下啦～";
		        msg.description = "在like可以分享我喜欢的，我邀请你也来玩哟";
		        // The second argument asks Util.bmpToByteArray to also release the bitmap after
		        // converting it.
		        msg.thumbData = Util.bmpToByteArray(bmp, true); 
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("webpage");
		        req.message = msg;
		        // The model value is the WeChat scene itself, so session and timeline shares
		        // differ only here.
		        req.scene = model;
		        api.sendReq(req);
		}else {
			Toast.makeText(activity, "Fail To Share! bmp is null", Toast.LENGTH_SHORT).show();
		}
	}
	 /**
	  * Adds the current milliseconds to the type, so "webpage" becomes for example "webpage1234".
	  * A null type gives the milliseconds alone.
	  */
	 private String buildTransaction(final String type) {
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
	
	
	/**
	 * 分享给QQ好友
	 */
	public void qqShare() {
		 
    	 // Passes the avatar URL rather than a bitmap, so no download is needed before sending.
    	 // The result comes back through onActivityResult to qqShareListener.
    	 Bundle params = new Bundle();
    	 params.putInt("req_type", 1);
    	 params.putString("title", "这是 "+data.nickname+" 在like的新窝，快来围观一下啦～");
    	 params.putString("summary","在like可以分享我喜欢的，我邀请你也来玩哟");
    	 params.putString("targetUrl", "https://web.photoapp.example/user/"+data.user_id +"#/");
    	 params.putString("imageUrl", data.avatar);
    	 params.putString("appName", "Like");
    	 params.putInt("cflag", 2);
    	
    	 mTencent.shareToQQ(activity, params, qqShareListener);
	}
	
	//创建分享view
	public View CreateShareView() {
    	 // Lays the card out at screen width. The background image gets a fixed 268x166 dp size,
    	 // converted to pixels for the device density.
    	 LayoutInflater flater = LayoutInflater.from(activity);
    	 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
 				width,LinearLayout.LayoutParams.WRAP_CONTENT);
    	 View view = flater.inflate(R.layout.layout_weibo_share_view_to_bitmap, null);
    	 view.setLayoutParams(layoutParams);
    	 ImageView iv_share_bgd = (ImageView)view.findViewById(R.id.iv_share_bgd);
    	 android.widget.RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
    			 CommonUtil.dip2px(activity, 268),CommonUtil.dip2px(activity, 166)); 
    	 iv_share_bgd.setLayoutParams(Params);
    	 // Reuses the cover already shown on this page. Only when the cover view has no drawable
    	 // does it load data.cover through the shared image loader.
    	 if (iv_user_bg.getDrawable()!=null) {
    		 iv_share_bgd.setImageDrawable(iv_user_bg.getDrawable());
		 }else {
			 listener = ImageLoader.getImageListener(iv_share_bgd,
			 		0, 0);
			 imageLoader.get(data.cover, listener);
		 }
    	 
    	 RoundImageViewToShare share_avatar = (RoundImageViewToShare) view.findViewById(R.id.share_avatar);
    	 share_avatar.setImageUrl(data.avatar, imageLoader);
    	 // auth_type 0, 1 and 2 select the plain, verified-user and verified-company badge. Any
    	 // other value leaves the view's default badge.
    	 switch (data.auth_type) {
		case (0):
			share_avatar.setAuthImage(RoundImageViewToShare.COMMON_USER);
			break;
		case (1):
			share_avatar.setAuthImage(RoundImageViewToShare.AUTH_USER);
			break;
		case (2):
			share_avatar.setAuthImage(RoundImageViewToShare.AUTH_COMPANY);
			break;
		default:
			break;
		}
    	 
    	 TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
    	 tv_username.setText(data.nickname);
    	 TextView tv_likes = (TextView) view.findViewById(R.id.tv_likes);
    	 // Likes, followers and following come from data, the last profile loaded by
    	 // RequestCallBackGetUserInfo.
    	 tv_likes.setText(String.valueOf(data.likes)+"  likes");
    	 TextView tv_fans = (TextView) view.findViewById(R.id.tv_fans);
    	 tv_fans.setText(String.valueOf(data.count.followers));
    	 TextView tv_follow = (TextView) view.findViewById(R.id.tv_follow);
    	 tv_follow.setText(String.valueOf(data.count.following));
		return view;
     } 
	
	//view转bitmap
	public Bitmap ViewToBitmap(View view){
		 /** 
	     * 测量使得view指定大小 
	     */ 
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        // Both specs are UNSPECIFIED, so the view measures to the size its content wants; layout
        // then places it at the origin with that size, because it is never attached to a window.
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
          
        view.measure(w, h);  
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
          
        /** 
         * 利用bitmap生成缓存去，注意不能缺少了这一步，否则返回的bitmap为null 
         */ 
        view.buildDrawingCache();  
        // Uses the drawing cache if it could be built. Otherwise it draws the view onto a new
        // bitmap of the measured size.
        Bitmap b; 
          
        if(view.getDrawingCache() != null) {  
            b = view.getDrawingCache();  
            Log.e("View_Cache", "View.getDrawingCache()");  
        }else{  
            if(view.getDrawingCache() == null){  
                Log.e("View", "View's drawing cache is null");  
            }  
            /** 
             * 如果缓存为空，那么就根据view的宽高，新建bitmap 
             */ 
            int width = view.getMeasuredWidth();  
            int height = view.getMeasuredHeight();  
            // ARGB_4444 uses 2 bytes per pixel, so a 1080x900 card takes 1,944,000 bytes, half of
            // what ARGB_8888 needs.
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);  
            Canvas c = new Canvas(b);  
            /** 
             * 将view的内容绘制到canvas上 
             */ 
            view.layout(0, 0, width, height);  
            view.draw(c);  
            Log.e("View_Canvas", "View.draw(Canvas)");  
        }  
          
        return b;  
	}
	
	//新浪微博分享（文字+图片+图文）
		private void weiboShare(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
				boolean hasVideo, boolean hasVoice, ImageObject imageObject) {
			// Puts in the text from getTextObj when hasText is set and the given image when
			// hasImage is set.
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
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
			// The transaction is the current millisecond count, so each request gets its own id.
			request.multiMessage = weiboMessage;

			// 第一个参数，上下文；
			// 第二个参数，由应用程序提供，标识应用程序的APPKEY；
			// 第三个参数，由应用程序提供，表明应用程序的回调页，第三方应用可以使用自定义的回调页面
			// 第四个参数，由应用程序提供，标识应用请求的权限
			AuthInfo authInfo = new AuthInfo(activity,"YOUR_WEIBO_APP_KEY", "http://www.photoapp.example",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// Reads any saved Weibo token and sends an empty string when none exists. A successful
			// authorization in onComplete saves the new token for later shares.
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(activity.getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
				}

				@Override
				public void onComplete(Bundle bundle) {
					// Turns the returned bundle into a token and stores it, so the next share can
					// pass it in sendRequest.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), newToken);
					Toast.makeText(activity.getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					
				}
			});
		}

		/**
		 * 创建文本消息对象。
		 * 
		 * @return 文本消息对象。
		 */
		private TextObject getTextObj() {
			// The text holds the nickname and the profile page address for data.user_id, taken
			// from the last loaded profile.
			TextObject textObject = new TextObject();
			textObject.text = "这是 "+data.nickname + " 在like的新窝，快来围观一下啦～ @示例官方微博 https://web.photoapp.example/user/"
					+data.user_id+ "#/";
			return textObject;
		}

		/**
		 * 创建图片消息对象。
		 * 
		 * @return 图片消息对象。
		 */
		
		private ImageObject getImageObj(Bitmap bimp) {
			// Wraps the rendered card so it can be set as the image object of the Weibo message.
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bimp);
			return imageObject;
		}
		
	/**
	 * qq分享回调接口
	 */
    IUiListener qqShareListener = new IUiListener() {
        // All three callbacks are empty, so QQ share results are received but ignored.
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
	
    @Override
    public void onDestroyView() {
    	// Releases the QQ SDK when the view is destroyed. onDestroy releases it again when the
    	// fragment itself goes away.
    	super.onDestroyView();
    	 if (mTencent != null ) {
             mTencent.releaseResource();
    	   }
    }
    
    /**
	 * 选择图片
	 */
	public void choosePhoto(){
        // Opens the picker in single mode with a camera entry. onActivityResult receives the
        // result under REQUEST_CODE_PICK_PICTURE.
        Intent intent=new Intent(getActivity(),MultiImageSelectorActivity.class);
		//是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        //最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        //设置模式 * EXTRA_SELECT_MODE Optional
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent,REQUEST_CODE_PICK_PICTURE);
	}
    
    /**
     * Asks the system crop screen for a 1:1 crop scaled to 150x150, returned as bitmap data in the
     * result. Request code 3 reaches the default branch of onActivityResult.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");     
        intent.setDataAndType(uri, "image/*");     
        intent.putExtra("crop", "true");     
        intent.putExtra("aspectX", 1);     
        intent.putExtra("aspectY", 1);     
        intent.putExtra("outputX", 150);     
        intent.putExtra("outputY", 150);     
        intent.putExtra("return-data",true);     
        startActivityForResult(intent, 3);       
    }
    
    /**
	 * 处理获取bitmap之后
	 *
	 */
	public class MyHandler extends Handler{
		Context context ;
		WeakReference<Context> mActivityReference;
		/**
		 * Keeps the activity both directly and through a weak reference. handleMessage uses
		 * neither.
		 */
		MyHandler(Activity activity) {
			context = activity;
			mActivityReference= new WeakReference<Context>(context);
		}
		/**
		 * Handles only LOAD_BITMAP_SUCCESS. WeChat session and timeline models share the bitmap;
		 * any other model recycles it without sharing.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_BITMAP_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				int model = msg.getData().getInt("model");
				switch (model) {
				case SendMessageToWX.Req.WXSceneSession:
					share_WeiXin(model, bitmap);
					break;
				case SendMessageToWX.Req.WXSceneTimeline:
					share_WeiXin(model, bitmap);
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
	}
	
/**
 * Callbacks for Request
 */
	/**
	 * 上传背景
	 *
	 */
	class RequestCallBackUploadTokenCover extends RequestCallBack<String>{
		private String token;
		private String path;
		/**
		 * Keeps the filtered file path for both the Qiniu put and the later redraw in
		 * RequestCallBackPutCover.
		 */
		public RequestCallBackUploadTokenCover(String path) {
			this.path=path;
		}
		/**
		 * Step two of the cover upload. Only a parsed response with code 1 starts the put;
		 * anything else dismisses the dialog and shows a failure toast.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			uploadToken=JsonUtil.parseJsonToBean(responseInfo.result, UploadToken.class);
			Log.i(TAG, "upload token received");
			if(uploadToken != null && uploadToken.code == 1){
				token = uploadToken.data.upload_token;
				uploadManager = new UploadManager();
				// Uploads the file under the field key with the server-issued token. The final
				// null means no extra upload options.
				uploadManager.put(path,key,token,
		                new UpCompletionHandler() {
		                    @Override
		                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
		                        // Step three: the key Qiniu reports back is registered as the
		                        // cover through putCover, and the path is passed on for the
		                        // redraw.
		                        if(info.isOK())
		                        {
		                            QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(response.toString(), QiNiuRes.class);
		                            String keyQN =qiNiuRes.key;
		                            String sessionToken= ShareUtil.getStringData(context, "SESSION_TOKEN","");
		                            ServerFunction.putCover(keyQN, sessionToken, new RequestCallBackPutCover<String>(path));
		                        }else {
									progressDialog.dismiss();
									Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
								}
		                    }
		                }, null);
			}else {
				progressDialog.dismiss();
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Ends the cover upload. On code 1 it records an analytics event, dismisses the dialog and
	 * redraws the cover from the file, scaled to the view's measured size.
	 */
	class RequestCallBackPutCover<T> extends RequestCallBack<String>{
		String path =null;
		public RequestCallBackPutCover(String path) {
			this.path=path;
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			PutCover putCover=JsonUtil.parseJsonToBean(responseInfo.result, PutCover.class);
			L.i(TAG, responseInfo.result);
			if (putCover != null && putCover.code == 1) {
				MobclickAgent.onEvent(context, "59");
				Toast.makeText(activity.getApplication(), "更新成功", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				Bitmap smallBitmap =BitmapUtils.getSmallBitmap(path,iv_user_bg.getMeasuredWidth(),iv_user_bg.getMeasuredHeight());
				iv_user_bg.setImageBitmap(smallBitmap);
			}else{
				progressDialog.dismiss();
				Toast.makeText(activity.getApplication(), "出错了,请检查您的网络...", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(activity.getApplication(), "出错了,请检查您的网络...", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 上传头像（使用裁剪后的头像路径）
	 *
	 */
	class RequestCallBackUploadToken extends RequestCallBack<String>{
		private String token;
		/**
		 * Same chain as RequestCallBackUploadTokenForAvatar: it uploads resultPath under key and
		 * then calls putAvatar. It reads the session token through the fragment's context.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			uploadToken=JsonUtil.parseJsonToBean(responseInfo.result, UploadToken.class);
			Log.i(TAG, "upload token received");
			if(uploadToken !=null && uploadToken.code == 1){
				token = uploadToken.data.upload_token;
				uploadManager = new UploadManager();
				uploadManager.put(resultPath,key,token,
		                new UpCompletionHandler() {
		                    @Override
		                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
		                        if(info.isOK())
		                        {
		                            QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(response.toString(), QiNiuRes.class);
		                            String keyQN =qiNiuRes.key;
		                            String sessionToken= ShareUtil.getStringData(context, "SESSION_TOKEN","");
		                            ServerFunction.putAvatar(keyQN, sessionToken, new RequestCallBackPutAvatar<String>());
		                        }else {
									progressDialog.dismiss();
									Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
								}
		                    }
		                }, null);
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 上传头像3步回调
	 *
	 */
	class RequestCallBackUploadTokenForAvatar extends RequestCallBack<String>{
		private String token;
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Step two of the avatar upload. A response without code 1 dismisses the dialog and
			// shows a failure toast.
			uploadToken=JsonUtil.parseJsonToBean(responseInfo.result, UploadToken.class);
			Log.i(TAG, "upload token received");
			if(uploadToken !=null && uploadToken.code == 1){
				token = uploadToken.data.upload_token;
				uploadManager = new UploadManager();
				// Uploads the cropped file named by resultPath. That path was set in
				// onActivityResult before the token request began.
				uploadManager.put(resultPath,key,token,
		                new UpCompletionHandler() {
		                    @Override
		                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
		                        if(info.isOK())
		                        {
		                            QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(response.toString(), QiNiuRes.class);
		                            String keyQN =qiNiuRes.key;
		                            String sessionToken= ShareUtil.getStringData(getActivity().getApplication(), "SESSION_TOKEN","");
		                            // Step three: the key Qiniu reports back is registered with
		                            // the server as the new avatar.
		                            ServerFunction.putAvatar(keyQN, sessionToken, new RequestCallBackPutAvatar<String>());
		                        }else {
									progressDialog.dismiss();
									Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
								}
		                    }
		                }, null);
			}else {
				progressDialog.dismiss();
				Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Ends the avatar upload. On code 1 it shows resultBitmap in the avatar view; otherwise it
	 * only dismisses the dialog and shows a toast.
	 */
	class RequestCallBackPutAvatar<T> extends RequestCallBack<String>{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			PutAvatar putAvatar=JsonUtil.parseJsonToBean(responseInfo.result, PutAvatar.class);
			L.i(TAG, responseInfo.result);
			if (putAvatar != null && putAvatar.code == 1) {
				Toast.makeText(getActivity().getApplication(), "更新成功", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				iv_user_avatar.setImageBitmap(resultBitmap);
				
			}else{
				progressDialog.dismiss();
				Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 
	 * 获取用户信息回调
	 */
	class RequestCallBackGetUserInfo extends RequestCallBack<String>{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Only code 1 changes anything. data is replaced, so later shares use this profile,
			// and both images load with no placeholder or error image.
			userInfo=JsonUtil.parseJsonToBean(responseInfo.result, UserInfo.class);
			L.i(TAG, responseInfo.result);
			if (userInfo!=null ) {
				if (userInfo.code == 1) {
					data = userInfo.data;
					listener = ImageLoader.getImageListener(iv_user_bg,
					 	0, 0);
					 imageLoader.get(data.cover, listener);
					 ImageLoader.ImageListener listener_avatar = ImageLoader.getImageListener(iv_user_avatar,
					 		0, 0);
					 imageLoader.get(data.avatar, listener_avatar);
					 tv_usercneter_likes.setText(Integer.toString(data.likes)+" likes");
					 tv_usercneter_nickname.setText(data.nickname);
					 switch (data.auth_type) {
					case (1):
						if (is_First_User_Center_For_ViewStub) {
							// Inflates the verification stub on the first verified profile only.
							// Later calls find its views in the already inflated layout.
							viewStub_auth_info.inflate();
							is_First_User_Center_For_ViewStub=false;
						}
						 // Looked up in the fragment's root view because these views come from the
						 // stub's layout and exist only after the inflate.
						 iv_v = (ImageView) view.findViewById(R.id.iv_v);
						 iv_v.setVisibility(View.VISIBLE);
						 iv_v.setImageResource(R.drawable.auth_icon);
						 tv_auth_info = (TextView) view.findViewById(R.id.tv_auth_info);
						 tv_auth_info.setText(data.auth_desc);
						break;
					case (2):
						if (is_First_User_Center_For_ViewStub) {
							viewStub_auth_info.inflate();
							is_First_User_Center_For_ViewStub=false;
						}
						 iv_v = (ImageView) view.findViewById(R.id.iv_v);
						 iv_v.setVisibility(View.VISIBLE);
						 iv_v.setImageResource(R.drawable.auth_company_icon);
						 tv_auth_info = (TextView) view.findViewById(R.id.tv_auth_info);
						 tv_auth_info.setText(data.auth_desc);
						break;
					default:
						break;
					}
					 tv_posts_num.setText(Integer.toString(data.count.posts));
					 tv_follow_num.setText(Integer.toString(data.count.following));
					 tv_fans_num.setText(Integer.toString(data.count.followers));
					 // A null or empty intro shows the default introduction text instead of
					 // leaving the field blank.
					 if (data.intro!=null&&!"".equals(data.intro)) {
						 tv_user_introduction.setText(data.intro);
					 }else {
						 tv_user_introduction.setText(R.string.default_introduction);
					}
					 // Keeps avatar and nickname under USER_AVATAR and USER_NICKNAME in the same
					 // preference store ShareUtil reads elsewhere.
					 ShareUtil.saveStringData(context, "USER_AVATAR", data.avatar);
					 ShareUtil.saveStringData(context, "USER_NICKNAME", data.nickname);
				}
			}
		}
		/**
		 * Failures are ignored, so the views keep the values from the last successful load.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
}
