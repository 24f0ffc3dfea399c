/*
 * Shows and edits the signed-in user's profile settings: on create and on every resume it fetches
 * the user record with the stored session token and user id, and fills the nickname, intro and
 * avatar views. Tapping the avatar row opens a single-image selector; the chosen path goes to a
 * crop screen, and the cropped file path is previewed and then uploaded. A chain of callbacks
 * fetches an upload token, uploads the file under a key built from the user id and the current
 * seconds, then reports the stored key back to the server. The fields key, resultPath and
 * progressDialog are shared between onActivityResult and those callbacks, so they must be set
 * before the token request is sent. The other rows open edit screens, an update check, a chat, or
 * a logout dialog that clears the stored credentials.
 */
package com.pelvibex.like.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.PutAvatar;
import com.pelvibex.like.domain.QiNiuRes;
import com.pelvibex.like.domain.UploadToken;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.ui.CustomDialog;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.SelectPicPopupWindow;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.wbapi.AccessTokenKeeper;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every row and button registered in onCreate, and one
 * switch on the view id dispatches them.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";
	/**
	 * Request code for ImageCropActivity; onActivityResult also uses it to find the result that
	 * carries the cropped file path.
	 */
	public static final int PHOTO_CROP_WITH_DATA = 3027;
	/**
	 * Request code for the image selector; the other picking paths use 1, 2 and 3 as literal
	 * request codes, so any new code must avoid those values.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE = 9;

	private UserInfo userInfo;
	private UploadToken uploadToken;

	private ImageLoader imageLoader;

	private String mPicturePath;

	private LinearLayout title_bar;
	private TextView txt_title;
	private TextView tv_setting_intro;
	private ImageButton bt_setting_left;
	private RoundImageView iv_setting_avatar;
	private TextView et_setting_nickname;
	private RelativeLayout rl_nickname, rl_avadar, rl_cleancache, rl_bindid,
			rl_ceo, rl_praise, rl_intro;
	private TextView tv_verson;
	private ImageView iv_new;
	private Bitmap resultBitmap;
	private Button bt_set_quit;
	/**
	 * Object name for the upload, built as avatar + user id + seconds + .jpg; it is set in
	 * onActivityResult before the token request so the token callback reads the current value.
	 */
	private String key;
	private UploadManager uploadManager;
	/**
	 * Built once from the external storage root; setPicToView creates it as a directory with
	 * mkdirs and appends a file name to it.
	 */
	private String path = (Environment.getExternalStorageDirectory().getPath())
			+ "/like_GPUImage/head.jpg";

	/**
	 * Starts as an empty entity so the nickname and intro rows can read its fields before the user
	 * info arrives; a successful fetch replaces it with the server's data.
	 */
	private UserInfo.DataEntity data = new UserInfo.DataEntity();
	/**
	 * Created when an upload starts and dismissed by each success or failure branch of the upload
	 * callbacks.
	 */
	private ProgressDialog progressDialog = null;
	private Bitmap head;
	/**
	 * Path of the cropped file returned by the crop screen; the token callback uploads the file at
	 * this path.
	 */
	private String resultPath = null;
	private SelectPicPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ApplicationController.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		initView();
		ApplicationController instance = ApplicationController.getInstance();
		RequestQueue queue = instance.getRequestQueue();
		// Backed by the shared request queue and bitmap cache; the round avatar view uses it to
		// load the avatar URL.
		imageLoader = new ImageLoader(queue, BitmapCache.instance());
		// First profile fetch; onResume sends the same request again, so at launch the views are
		// filled twice, and they are refreshed after returning from the edit screens.
		ServerFunction.getUserInfo(
				ShareUtil.getStringData(SettingActivity.this,
						"SESSION_TOKEN", ""), ShareUtil.getIntData(
						SettingActivity.this, "USER_ID", 0),
				new RequestCallBackGetUserInfo());
		tv_verson.setText("V " + getVersion());
		rl_avadar.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_cleancache.setOnClickListener(this);
		rl_bindid.setOnClickListener(this);
		rl_praise.setOnClickListener(this);
		rl_ceo.setOnClickListener(this);
		rl_intro.setOnClickListener(this);
		bt_set_quit.setOnClickListener(this);
		bt_setting_left.setOnClickListener(this);
	}

	private void initView() {
		title_bar = (LinearLayout) findViewById(R.id.title_bar);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.settings);
		bt_setting_left = (ImageButton) findViewById(R.id.bt_setting_left);
		
		iv_setting_avatar = (RoundImageView) findViewById(R.id.iv_setting_avatar);
		et_setting_nickname = (TextView) findViewById(R.id.tv_setting_nickname);
		tv_setting_intro = (TextView) findViewById(R.id.tv_setting_intro);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_avadar = (RelativeLayout) findViewById(R.id.rl_avadar);
		rl_cleancache = (RelativeLayout) findViewById(R.id.rl_cleancache);
		rl_bindid = (RelativeLayout) findViewById(R.id.rl_bindid);
		rl_praise = (RelativeLayout) findViewById(R.id.rl_praise);
		rl_ceo = (RelativeLayout) findViewById(R.id.rl_ceo);
		rl_intro = (RelativeLayout) findViewById(R.id.rl_intro);
		bt_set_quit = (Button) findViewById(R.id.bt_set_quit);
		tv_verson = (TextView) findViewById(R.id.tv_verson);
		iv_new = (ImageView) findViewById(R.id.iv_new);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_avadar:
			choosePhoto();
			break;
		case R.id.rl_nickname:
			Intent nicknameIntent = new Intent(SettingActivity.this,
					ModifyNicknameActivity.class);
			// data is null only when a code 1 response had no data object; in that case the edit
			// screen gets no preset nickname.
			if (data != null) {
				nicknameIntent.putExtra("modify_nickname", data.nickname);
			}
			startActivity(nicknameIntent);
			break;
		case R.id.rl_intro:
			Intent introIntent = new Intent(SettingActivity.this,
					ModifyIntroActivity.class);
			if (data != null) {
				introIntent.putExtra("modify_intro", data.intro);
			}
			startActivity(introIntent);
			break;
		case R.id.rl_bindid:
			Intent bindIntent = new Intent(SettingActivity.this,
					BindActivity.class);
			startActivity(bindIntent);
			break;
		case R.id.rl_praise:// 检查版本
			// The automatic popup is turned off so that the listener below decides what to show
			// for each status code; the listener is set before update is called.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(getApplication(),
								updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(getApplication(), "已是最新版本",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(getApplication(), "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(getApplication(), "请求超时，请检查网络",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			});
			UmengUpdateAgent.update(SettingActivity.this);
			break;
		// Opens a private chat with a fixed target id and title through the IM kit.
		case R.id.rl_ceo:
			RongIM.getInstance().startConversation(SettingActivity.this,
					Conversation.ConversationType.PRIVATE, "178", "与ceo商榷中");
			break;
		case R.id.bt_set_quit:
			showAlertDialog();
			break;
		case R.id.bt_setting_left:
			finish();
			break;
		default:
			break;
		}
	}
	

	/**
	 * 选择图片
	 */
	public void choosePhoto() {
		// 打开选择图片界面
		Intent intent = new Intent(SettingActivity.this,
				MultiImageSelectorActivity.class);

		// 是否显示相机
		intent.putExtra("show_camera", true);

		// 最大图片数量
		intent.putExtra("max_select_count", 9);
		// 选择模式
		intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
		// The result returns under REQUEST_CODE_PICK_PICTURE with a list under select_result; in
		// single mode only its first entry is read.
		startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);

	}

	/**
	 * Sends the picked path to the crop screen under camera_path; with a null path it shows a
	 * toast and starts nothing.
	 */
	public void startEdit(String mPicturePath) {
		if (mPicturePath == null) {
			Toast.makeText(getApplication(), "Please choose photo first",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ImageCropActivity.class);
			intent.putExtra("camera_path", mPicturePath);
			startActivityForResult(intent, PHOTO_CROP_WITH_DATA);
		}
	}
	
	/**
	 * Confirms logout. On yes, it resets the push alias, clears the push flag and every stored
	 * token and id, and clears AccessTokenKeeper, then opens the login screen and calls exit on
	 * ApplicationController.
	 */
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("是否退出like?");
		builder.setTitle("like");
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						JPushInterface.setAliasAndTags(getApplicationContext(),
								"" , null, null);
						ShareUtil.saveBooleanData(getApplication(),
								"PUSH", false);
						ShareUtil.saveStringData(getApplication(),
								"SESSION_TOKEN", "");
						ShareUtil.saveIntData(getApplication(), "USER_ID",
								0);
						ShareUtil.saveStringData(getApplication(),
								"REFRESH_TOKEN", "");
						ShareUtil.saveStringData(getApplication(), "IM_TOKEN",
								"");
						AccessTokenKeeper.clear(getApplication());
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						ApplicationController.getInstance().exit();
					}
				});

		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Handles a camera-or-gallery popup. The camera result comes back as request 2, with the photo
	 * written to head.jpg in the external storage root; a gallery pick comes back as request 1.
	 * menuWindow is dismissed after either intent is launched.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(cameraIntent, 2);
				menuWindow.dismiss();
				break;
			case R.id.btn_pick_photo:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, 1);
				menuWindow.dismiss();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Two picking paths meet here. Requests 1 and 2 go through the system crop, which returns
		// a small bitmap in its extras as request 3. REQUEST_CODE_PICK_PICTURE goes through
		// ImageCropActivity, which returns a file path as PHOTO_CROP_WITH_DATA.
		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
				L.i("SettingActivity", "onActivityResult:data.getData():"
						+ data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Reads the same file that the camera intent was told to write.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
				L.i("SettingActivity", "onActivityResult:Uri.fromFile(temp):"
						+ Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) {
				L.i("SettingActivity", "data:" + data.toString());
				Bundle extras = data.getExtras();

				if (extras != null) {
					// Because return-data is set to true in cropPhoto, the crop activity puts the
					// cropped bitmap under the data extra.
					head = extras.getParcelable("data");
				} else {
					Log.e(TAG, "Bundle extras = data.getExtras(); is null");
				}
				L.i("SettingActivity", "head:" + head);
				if (head != null) {
					progressDialog = ProgressDialog.show(this, "请稍后...", "上传中...",
							true);
					// Seconds, not milliseconds: user id 7 at ts 1500 gives the key
					// avatar71500.jpg, and two uploads by one user within the same second get the
					// same key.
					long ts = System.currentTimeMillis() / 1000L;
					key = "avatar"
							+ ShareUtil.getIntData(SettingActivity.this,
									"USER_ID", 0) + ts + ".jpg";

					// The upload itself runs in the token callback, which reads key and
					// resultPath.
					ServerFunction
							.uploadToken(ShareUtil.getStringData(
									SettingActivity.this, "SESSION_TOKEN", ""),
									new RequestCallBackUploadToken());
					// Saves the cropped bitmap to external storage; the avatar view is set
					// straight from the bitmap.
					setPicToView(head);
					iv_setting_avatar.setImageBitmap(head);
				}
			}
			break;
		case REQUEST_CODE_PICK_PICTURE:
			if (resultCode == RESULT_OK && data != null) {
				// 获取选择器返回的数据
				List<String> lists = data
						.getStringArrayListExtra("select_result");
				// Only the first entry is used, because the selector runs in single mode.
				mPicturePath = lists.get(0);
				startEdit(mPicturePath);
			}
			break;
		case PHOTO_CROP_WITH_DATA:
			resultPath = data != null ? data.getStringExtra("camera_path") : null;
			// resultPath is null when the crop screen returns no data.
			if (resultPath != null) {
				// The dialog is shown before the token request so its callbacks find
				// progressDialog set.
				progressDialog = ProgressDialog.show(this, "请稍后...", "上传中...",
						true);
				long ts = System.currentTimeMillis() / 1000L;
				// Decoded from the same file that is about to be uploaded, so the preview matches
				// the upload.
				resultBitmap = BitmapFactory.decodeFile(resultPath);
				iv_setting_avatar.setImageBitmap(resultBitmap);
				key = "avatar"
						+ ShareUtil.getIntData(SettingActivity.this, "USER_ID",
								0) + ts + ".jpg";
				ServerFunction.uploadToken(ShareUtil.getStringData(
						SettingActivity.this, "SESSION_TOKEN", ""),
						new RequestCallBackUploadToken());
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Handles the upload-token response. Code 1 starts the storage upload of resultPath under key,
	 * and a successful upload passes the key reported by the storage service to putAvatar. A null
	 * parse, any other code, a failed upload or a network failure each dismiss the dialog and show
	 * the same failure toast.
	 */
	class RequestCallBackUploadToken extends RequestCallBack<String> {
		private String token;

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			uploadToken = (UploadToken) JsonUtil.parseJsonToBean(
					responseInfo.result, UploadToken.class);
			Log.i(TAG, responseInfo.result);

			if (uploadToken != null) {
				if (uploadToken.code == 1) {
					token = uploadToken.data.upload_token;
					uploadManager = new UploadManager();
					// The final null means no extra upload options are passed.
					uploadManager.put(resultPath, key, token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key,
										com.qiniu.android.http.ResponseInfo info, JSONObject response) {
									if (info.isOK()) {
										QiNiuRes qiNiuRes = (QiNiuRes) JsonUtil
												.parseJsonToBean(
														response.toString(),
														QiNiuRes.class);
										// The key taken from the storage response, not the local
										// field, is the one sent to the server.
										String keyQN = qiNiuRes.key;
										ServerFunction.putAvatar(
												keyQN,
												ShareUtil.getStringData(
														getApplication(),
														"SESSION_TOKEN", ""),
												new RequestCallBackPutAvatar<Object>());
									} else {
										progressDialog.dismiss();
										Toast.makeText(getApplication(), "上传失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}, null);
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Launches the system crop action for a square 150 by 150 output. aspectX and aspectY both set
	 * to 1 force the square, and return-data makes the result arrive as a bitmap extra under
	 * request 3 instead of as a file.
	 */
	public void cropPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under path. It returns silently when external
	 * storage is not mounted, and a file that cannot be opened only prints a stack trace.
	 */
	private void setPicToView(Bitmap bitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// mkdirs makes path itself a directory, which is why a file name is appended to it on the
		// next line.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// out stays null when opening failed, so only a stream that actually opened is flushed
			// and closed.
			if (out != null) {
				try {
					// 关闭流
					out.flush();

					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the server's reply to the new avatar key. Code 1 shows a success toast; any other
	 * code, an unparsable body or a network failure shows the failure toast. Each branch dismisses
	 * the upload dialog.
	 */
	class RequestCallBackPutAvatar<T> extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			PutAvatar putAvatar = (PutAvatar) JsonUtil.parseJsonToBean(
					responseInfo.result, PutAvatar.class);
			L.i("SettingActivity", responseInfo.result);
			if (putAvatar != null) {
				if (putAvatar.code == 1) {
					Toast.makeText(getApplication(), "更新成功", Toast.LENGTH_SHORT)
							.show();
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Fills the profile views from the user record, and only code 1 replaces data. The new-marker
	 * image is shown when the intro is null and hidden otherwise. On a network failure the
	 * library's message is shown as a toast.
	 */
	class RequestCallBackGetUserInfo extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userInfo = (UserInfo) JsonUtil.parseJsonToBean(
					responseInfo.result, UserInfo.class);
			if (userInfo != null) {
				if (userInfo.code == 1) {
					data = userInfo.data;
					if (data.intro != null) {
						tv_setting_intro.setText(data.intro);
						iv_new.setVisibility(View.GONE);
					} else {
						iv_new.setVisibility(View.VISIBLE);
					}
					et_setting_nickname.setText(data.nickname);
					iv_setting_avatar.setImageUrl(data.avatar, imageLoader);
				}

			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Reads versionName for this package from the package manager; any exception is printed and
	 * null is returned.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i("SettingActivity", "onResume执行了");
		// Pairs with onPageEnd in onPause so that the analytics library brackets this screen's
		// visible time.
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
		// Refetches the profile so that changes made in the nickname and intro screens show on
		// return.
		ServerFunction.getUserInfo(
				ShareUtil.getStringData(SettingActivity.this,
						"SESSION_TOKEN", ""), ShareUtil.getIntData(
						SettingActivity.this, "USER_ID", 0),
				new RequestCallBackGetUserInfo());
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.i("SettingActivity", "onPause执行了");
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}

}
