/*
 * Shows a user's nickname, like count, avatar and badge, and lets the user replace the avatar.
 * initData and onResume request the profile, and RequestCallBackGetUserInfo fills the views and
 * loads the avatar through a Volley ImageLoader. Replacing the avatar is a chain: the popup starts
 * the camera (request 2) or gallery (request 1) from the root fragment, onActivityResult crops the
 * picture (request 3), and the cropped bitmap is shown, saved and uploaded to Qiniu with a
 * server-issued token. The stored key then goes to the server via putAvatar, and head, key and
 * progressDialog carry state between these steps.
 */
package com.pelvibex.like.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.PutAvatar;
import com.pelvibex.like.domain.QiNiuRes;
import com.pelvibex.like.domain.UploadToken;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.ui.SelectPicPopupWindow;
import com.pelvibex.like.ui.ShareRoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.ImageTools;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 用户基本信息
 */
public class UserMsgFragment extends BaseFragment {
	private static final String TAG = "UserMsgFragment";

	/**
	 * Holds the instance most recently built by either newInstance method.
	 */
	private static UserMsgFragment mFragment;

	private RelativeLayout rl_user;
	
	/**
	 * Read only in initView, so setAvatarClickable must be called before the view is built to have
	 * any effect.
	 */
	private boolean AvatarClickable = true;

	private UserInfo userInfo;

	private UserInfo.DataEntity data = new UserInfo.DataEntity();

	/* Views */
	private TextView tv_user_likes;
	private TextView tv_user_nickname;
	private ImageView iv_v;
	private ShareRoundImageView iv_user_avatar;

	/**
	 * Built in initView over the application-wide request queue and the shared BitmapCache, then
	 * used by the profile callback to load the avatar URL.
	 */
	private ImageLoader imageLoader;

	private int user_id;
	/**
	 * Taken from the SOURCE argument; the value "UserCenterActivity" leaves rl_user without a tap
	 * handler.
	 */
	private String source;
	
	/* 选择照片 */
	private static final int REQUEST_CODE_PICK_PICTURE = 9;
	private SelectPicPopupWindow menuWindow;
	/**
	 * The cropped avatar bitmap, set in onActivityResult and read later by the upload and
	 * putAvatar callbacks.
	 */
	private Bitmap head;
	/**
	 * Computed once when the class loads; setPicToView writes head.jpg into this directory.
	 */
	private static String path = Environment.getExternalStorageDirectory().getPath() + "/like_GPUImage/";

	/* 七牛接口 */
	private UploadManager uploadManager;
	private UploadToken uploadToken;
	
	/**
	 * Object key for the upload, built in onActivityResult before the token request so
	 * RequestCallBackUploadToken can read it.
	 */
	private String key;
	
	/**
	 * Shown when an upload starts and dismissed by the token, upload and putAvatar callbacks on
	 * the outcomes they handle.
	 */
	private ProgressDialog progressDialog = null;

	public static UserMsgFragment newInstance() {
		mFragment = new UserMsgFragment();
		return mFragment;
	}

	public static UserMsgFragment newInstance(Bundle args) {
		mFragment = new UserMsgFragment();
		mFragment.setArguments(args);
		return mFragment;
	}
	
	public void setAvatarClickable(boolean flag) {
		this.AvatarClickable = flag;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.user_msg_layout, null);
		
		// The arguments must exist and carry SOURCE, because the value is dereferenced just below.
		source = getArguments().getString("SOURCE"); //判断进入的Activity
		
		rl_user = (RelativeLayout) view.findViewById(R.id.rl_user);
		if (!source.equals("UserCenterActivity")) {
			rl_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parent, when there is one, is cast to UserCenterFragment and asked to
					// pick a photo.
					UserCenterFragment userCenter = (UserCenterFragment) getParentFragment();
					if (userCenter != null) {
						userCenter.choosePhoto();
					}
				}
			});
		}
		
		tv_user_nickname = (TextView) view.findViewById(R.id.tv_user_nickname);
		tv_user_likes = (TextView) view.findViewById(R.id.tv_user_likes);
		iv_v = (ImageView) view.findViewById(R.id.iv_v);

		iv_user_avatar = (ShareRoundImageView) view.findViewById(R.id.iv_user_avatar);
		// Evaluated once here; later calls to setAvatarClickable do not add or remove the
		// listener.
		if (AvatarClickable) {
			iv_user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 实例化SelectPicPopupWindow
					menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);

					// 显示窗口
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
					// Dims the host window to 70% opacity while the popup is open; the dismiss
					// listener restores full opacity.
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			        lp.alpha = 0.7f;
			        getActivity().getWindow().setAttributes(lp);
			        
			        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			        	@Override 
		                public void onDismiss() {
		        			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		        	        lp.alpha = 1f;
		        	        getActivity().getWindow().setAttributes(lp);
		                }
		            });
				}
			});
		}

		ApplicationController instance = ApplicationController.getInstance();
		RequestQueue instanceQueue = instance.getRequestQueue();
		imageLoader = new ImageLoader(instanceQueue, BitmapCache.instance());

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The arguments must be present here; a missing USER_ID key reads as 0.
		user_id = getArguments().getInt("USER_ID");
		ServerFunction.getUserInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), user_id, new RequestCallBackGetUserInfo());
	}

	class RequestCallBackGetUserInfo extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userInfo = JsonUtil.parseJsonToBean(responseInfo.result, UserInfo.class);
			Log.i(TAG, responseInfo.result);
			if (userInfo != null && userInfo.code == 1) {
				data = userInfo.data;

				// For example, likes 12 becomes "12 likes".
				tv_user_likes.setText(Integer.toString(data.likes) + " likes");
				tv_user_nickname.setText(data.nickname);

				// With 0 for both resource ids, Volley sets no placeholder or error image, so the
				// view keeps its current picture until the bitmap arrives.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_user_avatar, 0, 0);
				imageLoader.get(data.avatar, listener);

				// 0 hides the badge, and 1 and 2 choose between two images; any other value leaves
				// the badge as it was.
				switch (data.auth_type) {
				case 0:
					iv_v.setVisibility(View.GONE);
					break;
				case 1:
					iv_v.setVisibility(View.VISIBLE);
					iv_v.setImageResource(R.drawable.auth_icon);
					break;
				case 2:
					iv_v.setVisibility(View.VISIBLE);
					iv_v.setImageResource(R.drawable.auth_company_icon);
					break;

				default:
					break;
				}

			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 监听onResume的执行次数
		L.i(TAG, "onResume执行了");
		
		// Refetches on every resume, using the user_id read in initData.
		ServerFunction.getUserInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), user_id, new RequestCallBackGetUserInfo());

		MobclickAgent.onPageStart(TAG);
	}

	/* 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its photo to head.jpg in the external storage root, the same
				// file onActivityResult opens for request code 2.
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
				// Started from the root fragment; request code 2 is the one onActivityResult
				// treats as a camera result.
				getRootFragment().startActivityForResult(mIntent, 2);
				menuWindow.dismiss();// 拍照
				break;
			case R.id.btn_pick_photo:
				// 激活系统图库，选择一张图片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 marks a gallery result, whose content URI goes straight to
				// cropPhoto.
				getRootFragment().startActivityForResult(intent, 1);
				menuWindow.dismiss();// 从相册选择
				break;
			default:
				break;
			}
		}
	};
	
	// 回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 2 both lead to cropPhoto, which starts the crop with code 3, so a finished
		// crop arrives back here under case 3.
		switch (requestCode) {
		case 1:
			// 从相册返回的数据
			if (resultCode == Activity.RESULT_OK) {
				// 得到图片的全路径
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;
		case 2:
			// 相机返回的数据
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		// Unlike cases 1 and 2, this case does not check resultCode; it only requires a non-null
		// data intent.
		case 3:
			// 切图返回的数据
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop returns the bitmap itself under "data" because cropPhoto sets
					// return-data to true.
					head = (Bitmap) extras.getParcelable("data");
				} else {
					head = null;
					Log.e(TAG, "Bundle extras = data.getExtras(); is null");
				}
				L.i(TAG, "head:" + head);
				if (head != null) {
					// 显示对话框，上传图片到七牛服务器
					progressDialog = ProgressDialog.show(getActivity(), "请稍后...", "上传中...", true);
					
					long mill = System.currentTimeMillis();
					long time = mill / 1000;
					// The id comes from the stored USER_ID, not the user_id argument, and the
					// parts have no separator: stored id 42 with mill 5000 gives time 5 and key
					// "avatar425.jpg".
					key = "avatar" + ShareUtil.getIntData(getActivity(), "USER_ID",0) + time + ".jpg";

					// The token request is asynchronous, so head and key must be set before it;
					// saving and previewing happen at once without waiting.
					ServerFunction.uploadToken(ShareUtil.getStringData(getActivity(), "SESSION_TOKEN", ""), new RequestCallBackUploadToken());
					setPicToView(head); // 保存图片到本地
					iv_user_avatar.setImageBitmap(head);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Sends the picture to the crop activity with a 1:1 aspect and 150x150 output; the result
		// comes back with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		getRootFragment().startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// Returns without saving when external storage is not mounted.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		// The result of mkdirs is not checked; if the folder can't be made, opening the file below
		// throws FileNotFoundException.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字
		try {
			b = new FileOutputStream(fileName);
			// Writes JPEG at quality 100, replacing any earlier head.jpg in path.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// b stays null when the file can't be opened, so only an opened stream is flushed and
			// closed.
			if (b != null) {
				try {
					// 关闭流
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		// Climbs to the topmost ancestor: for this fragment inside A inside B, the loop stops at
		// B; with no parent, this fragment itself is used.
		while(fragment != null && fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		if(fragment == null) {
			fragment = this;
		}
		return fragment;
	}

	class RequestCallBackUploadToken extends RequestCallBack<String> {

		/**
		 * Holds the token from a successful reply for the Qiniu upload.
		 */
		private String token;

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			uploadToken = JsonUtil.parseJsonToBean(responseInfo.result, UploadToken.class);
			Log.i(TAG, responseInfo.result);
			if (uploadToken != null && uploadToken.code == 1) {
				token = uploadToken.data.upload_token;
				// The application context is captured before the asynchronous upload, so the
				// completion toasts don't go through getActivity.
				final Context appContext = getActivity().getApplication();
				uploadManager = new UploadManager();
				// Uploads the bytes of head under key; Qiniu calls complete when the upload ends.
				uploadManager.put(ImageTools.bitmapToBytes(head), key, token, new UpCompletionHandler() {
					@Override
					public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
						if (!info.isOK()) {
							progressDialog.dismiss();
							Toast.makeText(appContext, "上传失败", Toast.LENGTH_SHORT).show();
						} else {
							QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(response.toString(), QiNiuRes.class);
							// The key echoed in Qiniu's response, not the local key field, is what
							// the server receives through putAvatar.
							String keyQN = qiNiuRes.key;
							
							// progressDialog stays open here; RequestCallBackPutAvatar dismisses
							// it.
							ServerFunction.putAvatar(keyQN, ShareUtil.getStringData(appContext, "SESSION_TOKEN", ""), new RequestCallBackPutAvatar<Object>());
						}
					}
				}, null);

			} else {
				progressDialog.dismiss();
				Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class RequestCallBackPutAvatar<T> extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			PutAvatar putAvatar = JsonUtil.parseJsonToBean(responseInfo.result, PutAvatar.class);
			L.i(TAG, responseInfo.result);
			// Only code 1 counts as success; it then reapplies head to the avatar view.
			if (putAvatar != null && putAvatar.code == 1) {
				Toast.makeText(getActivity().getApplication(), "更新成功", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				iv_user_avatar.setImageBitmap(head);
			} else {
				progressDialog.dismiss();
				Toast.makeText(getActivity().getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
}
