/*
 * Lets the user attach tags and share choices to one picture passed in by the launching intent,
 * then hand the post on. onCreate binds the views and asks the server for linked accounts and
 * suggested tags. processPic prepares the picture, compressing it if needed, and builds its upload
 * key. The async callbacks fill defTags and preset the four share flags, while taps move tags
 * between defTags and tags and flip the flags. The right button either returns tags, path and
 * flags to the caller in topic mode, or posts a ReleaseEvent and starts MainActivity with the same
 * data; the upload and publish callbacks push the file through an UploadManager, publish it and
 * close the screen.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveno.tagcloud.library.TagBaseAdapter;
import com.zenveno.tagcloud.library.TagCloudLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.bean.ReleaseEvent;
import com.pelvibex.like.domain.ListAccounts;
import com.pelvibex.like.domain.PostPublish;
import com.pelvibex.like.domain.QiNiuRes;
import com.pelvibex.like.domain.SuggestTags;
import com.pelvibex.like.domain.UploadToken;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.ImageLoader;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.KeyBoardUtils;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.PictureUtils;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.ShareUtils;
import com.pelvibex.like.utils.ToolUtils;
import com.pelvibex.like.wbapi.AccessTokenKeeper;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends Activity implements OnClickListener {
	private static final String TAG = "ReleaseActivity";

	/**
	 * Result code passed to setResult in topic mode; leaving through imgbtn_left calls finish
	 * without setResult, so the caller gets the default cancelled result instead.
	 */
	public static final int RELEASE_RESULT_CODE = 9;
	private String newPath;
	/**
	 * Tags the user has chosen, shown by ll_release_tag and sent on with the post; every add is
	 * guarded by a contains check, so entries stay unique.
	 */
	private ArrayList<String> tags = new ArrayList<String>();
	/**
	 * Suggested tag strings from the server, shown by ll_release_deftag; tapping one copies it
	 * into tags and leaves it here.
	 */
	private ArrayList<String> defTags = new ArrayList<String>();
	private EditText et_release;
	private Button bt_release_add;
	private ImageLoader imageLoader;
	private Button bt_right;
	private ShareUtils mShareUtils;
	private SuggestTags suggestTags;
	/**
	 * Raw suggestion entries, appended to on each successful suggest-tag response; only their tag
	 * strings reach defTags.
	 */
	private List<SuggestTags.DataEntity.SuggestsEntity> suggests = new ArrayList<SuggestTags.DataEntity.SuggestsEntity>();
	private LinearLayout ll_release;
	private ScrollView scroolview;
	private TagCloudLayout ll_release_tag;
	private TagCloudLayout ll_release_deftag;
	private TagBaseAdapter tagAdapter;
	private TagBaseAdapter defAdapter;
	private Bitmap bm;
	/**
	 * Pixel size of the decoded picture, set in processPic and written into the upload key.
	 */
	private int width;
	private int height;
	/**
	 * Upload object key built in processPic; see the worked example there.
	 */
	private String key;
	private UploadToken uploadToken;
	private UploadManager uploadManager;
	private String token;
	private ImageView iv_release;
	private PostPublish postPublish;
	/**
	 * Original picture path from the launching intent; topic mode returns this one rather than
	 * dataToQN.
	 */
	private String path;
	/**
	 * Path of the file actually sent on: the compressed copy when compression applied, otherwise
	 * the original path.
	 */
	private String dataToQN;

	private ImageView iv_share_wx;
	private ImageView iv_share_wb;
	private ImageView iv_share_qq;
	private ImageView iv_share_qzone;

	/**
	 * Share choices, one per icon; preset from linked accounts in RequestCallBackListAccounts and
	 * flipped by each icon tap in onClick, all false until then.
	 */
	private boolean WX_FLAG;
	private boolean WB_FLAG;
	private boolean QQ_FLAG;
	private boolean QZONE_FLAG;

	private ImageButton imgbtn_left;

	private LinearLayout layout_location;
	private TextView tv_my_location;
	private Context context;

	private ProgressDialog progressDialog = null;
	/**
	 * True when the launching intent carries a topic extra; it switches the right button from
	 * publishing to returning a result.
	 */
	private boolean IsTopic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationController.getInstance().addActivity(this);
		setContentView(R.layout.activity_release);
		// Resizes the layout for the keyboard and keeps the keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mShareUtils = new ShareUtils(ReleaseActivity.this);
		// Views must be bound before processPic and initEvent, which both use them.
		initView();

		// Async request; its callback overwrites the share flags and icons, including any toggles
		// the user made before it arrives.
		ServerFunction.getListAccounts(ShareUtil.getStringData(getApplicationContext(), 
				"SESSION_TOKEN", ""), new RequestCallBackListAccounts());	

		processPic();
		initEvent();

		ServerFunction.getSuggestTags(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				new RequestCallBackGetSuggestTags());

		// tags and defTags are handed to the adapters here; each later edit of a list is followed
		// by notifyDataSetChanged on the matching adapter.
		tagAdapter = new TagBaseAdapter(ReleaseActivity.this, tags);
		ll_release_tag.setAdapter(tagAdapter);

		defAdapter = new TagBaseAdapter(ReleaseActivity.this, defTags);
		ll_release_deftag.setAdapter(defAdapter);

		ll_release_deftag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				L.i(TAG, position + "");
				// A suggestion is copied only if not already chosen, so tapping it twice gives a
				// toast instead of a duplicate.
				if (!tags.contains(defTags.get(position))) {
					tags.add(defTags.get(position));
					// Right after an add the size is at least one, so this always shows the
					// chosen-tag layout.
					if (tags.size() != 0) ll_release_tag.setVisibility(View.VISIBLE);				
					defAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplication(), "标签已经存在", Toast.LENGTH_SHORT).show();
				}
				tagAdapter.notifyDataSetChanged();				
			}
		});
		ll_release_tag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				// Tapping a chosen tag removes it, and the layout hides once the list is empty:
				// with two tags, tapping both leaves it gone.
				if (tags.size() == 0) {
					ll_release_tag.setVisibility(View.GONE);
				} else {
					tags.remove(position);
					if (tags.size() == 0) ll_release_tag.setVisibility(View.GONE);
				}
				tagAdapter.notifyDataSetChanged();				
			}			
		});		
	}	

	private void initEvent() {
		iv_share_wx.setOnClickListener(this);
		iv_share_wb.setOnClickListener(this);
		iv_share_qq.setOnClickListener(this);
		iv_share_qzone.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		ll_release.setOnClickListener(this);
		imgbtn_left.setOnClickListener(this);
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// Skips the call when the view has no window token.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点击edittext之外的地方隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, so a drag that starts inside the text field keeps the
		// keyboard; the event always goes on to super, so the tapped view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// True only when the focused view is an EditText and the touch lies outside its bounds;
		// any other focus leaves the keyboard alone.
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons count the edges as outside: with left 100 and width 200, right is
			// 300, so a touch at x = 300 hides the keyboard.
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				// 点击的不是输入框区域
				flag = true;
			}
		}
		return flag;
	}

	private void initView() {
		iv_release = (ImageView) findViewById(R.id.iv_release);
		ll_release_tag = (TagCloudLayout) findViewById(R.id.ll_release_tag);
		et_release = (EditText) findViewById(R.id.et_release);
		bt_release_add = (Button) findViewById(R.id.bt_release_add);
		ll_release_deftag = (TagCloudLayout) findViewById(R.id.ll_release_deftag);
		bt_right = (Button) findViewById(R.id.bt_right);

		iv_share_wx = (ImageView) findViewById(R.id.iv_share_wx);
		iv_share_wb = (ImageView) findViewById(R.id.iv_share_wb);
		iv_share_qq = (ImageView) findViewById(R.id.iv_share_qq);
		iv_share_qzone = (ImageView) findViewById(R.id.iv_share_qzone);

		layout_location = (LinearLayout) findViewById(R.id.layout_location);
		ll_release = (LinearLayout) findViewById(R.id.ll_release);
		imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
	}
	// 根据Uri查出File path
	private String getRealPath(Uri fileUrl) {
		String fileName = null;
		Uri fileUri = fileUrl;
		String[] proj = { MediaStore.Images.Media.DATA }; 


		if (fileUri != null) {
			if (fileUri.getScheme().toString().compareTo("content") == 0) {
				// content://开头的uri
				Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(proj[0]); 
					// 取出文件路径
					fileName = cursor.getString(column_index); 
					cursor.close();
				}
			} else if (fileUri.getScheme().compareTo("file") == 0) {
				// 文件路径
				fileName = fileUri.toString().replace("file://", "");
			} 
		}
		return fileName;
	}

	private void processPic() {


		Intent intent = getIntent();
		// The caller must supply paths; the decode below reads the picture from it.
		path = intent.getStringExtra("paths");
		// Only the presence of topic matters, not its value.
		IsTopic = intent.getStringExtra("topic") != null;
		if(IsTopic) {
			bt_right.setText("下一步");
		}else{
			bt_right.setText("发布");
		}

		String fileType = ToolUtils.getExtensionName(path);
		String fileName = PictureUtils.getFileName(path);
		//获得时间戳
		long datastamp = System.currentTimeMillis() / 1000;
		String md5Name = ToolUtils.MD5(fileName);
		// When compression applies, the name is made unique with the timestamp, and its hash
		// replaces the hash of the plain file name.
		if (PictureUtils.compressPixelPhotosCheck(this, path)) {
			// 原文件名 + 时间戳 + 扩展名
			String newName = fileName + datastamp + "." + fileType;
			md5Name = ToolUtils.MD5(newName);
			String attachPath = Environment.getExternalStorageDirectory() + "/" + "process";
			// 压缩后的图片保存在attachPath下
			String newPath = PictureUtils.compressPixelPhotos(getApplicationContext(), newName, path, attachPath);
			L.i(TAG, "newPath: " + newPath);
			bm = BitmapFactory.decodeFile(newPath);
			// Size comes from the bitmap actually sent, so a compressed picture reports its
			// compressed dimensions.
			height = bm.getHeight();
			width = bm.getWidth();
			dataToQN = newPath;
		} else {
			bm = BitmapFactory.decodeFile(path);
			height = bm.getHeight();
			width = bm.getWidth();
			dataToQN = path;
		}
		iv_release.setImageBitmap(bm);
		// The publish and add-tag buttons only get listeners here, after the picture and key are
		// ready.
		bt_right.setOnClickListener(this);
		bt_release_add.setOnClickListener(this);

		// Example: hash h, timestamp 1234, a 1080 by 1920 picture, user 7 and extension jpg give
		// h_1234_w_1080_h_1920_7.jpg.
		key = md5Name + "_" + datastamp + "_w_" + width + "_h_" + height + "_" + ConstantsLike.USER_ID+"." + fileType;
		L.i(TAG, "key: " + key);
		L.i(TAG, "data: " + dataToQN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_release:
			KeyBoardUtils.openKeybord(et_release, ReleaseActivity.this);
			break;

		case R.id.iv_share_wx:
			// Each share icon flips its flag and swaps its drawable to match.
			if(!WX_FLAG){
				WX_FLAG = true;
				iv_share_wx.setImageResource(R.drawable.share_weixin_true);
			}else{
				WX_FLAG = false;
				iv_share_wx.setImageResource(R.drawable.share_weixin_false);
			}
			break;
		case R.id.iv_share_wb:
			if(!WB_FLAG){
				WB_FLAG = true;
				iv_share_wb.setImageResource(R.drawable.share_weibo_true);

				// Turning WB on starts authorisation when no token is stored; otherwise it fetches
				// the token info and re-authorises when expire_in is zero or less. Turning it off
				// does neither.
				if(AccessTokenKeeper.readAccessToken(getApplicationContext()).getToken().equals("")){
					mShareUtils.WeiBoAuth();

				}else{
					Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
					ServerFunction.getWeiboTokenInfo(accessToken, new RequestCallBack<String>() {

						// Failure is ignored and the flag stays on.
						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String expire_in = new JSONObject(responseInfo.result).getString("expire_in");
								Log.e(TAG, "expire_in"+expire_in);

								if(Integer.parseInt(expire_in) <= 0){
									mShareUtils.WeiBoAuth();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

			}else{
				WB_FLAG = false;
				iv_share_wb.setImageResource(R.drawable.share_weibo_false);
			}
			break;
		case R.id.iv_share_qq:
			if(!QQ_FLAG){
				QQ_FLAG = true;
				iv_share_qq.setImageResource(R.drawable.share_qq_true);
			}else{
				QQ_FLAG = false;
				iv_share_qq.setImageResource(R.drawable.share_qq_false);
			}
			break;
		case R.id.iv_share_qzone:
			if(!QZONE_FLAG){
				QZONE_FLAG = true;
				iv_share_qzone.setImageResource(R.drawable.share_qzone_true);
			}else{
				QZONE_FLAG = false;
				iv_share_qzone.setImageResource(R.drawable.share_qzone_false);
			}
			break;

		case R.id.bt_release_add: // 添加标签
			// The chosen-tag layout is shown before validation, so even a rejected entry makes it
			// visible.
			ll_release_tag.setVisibility(View.VISIBLE);
			String et_tag = et_release.getText().toString().trim();
			if (TextUtils.isEmpty(et_tag)) {
				Toast.makeText(getApplication(), "不能添加空标签", Toast.LENGTH_SHORT)
				.show();
			} else {
				// Length counts characters after trimming: twelve is accepted, thirteen rejected.
				if (et_tag.length() > 12) {
					Toast.makeText(getApplication(), "标签好像太长了，QAQ", Toast.LENGTH_SHORT)
					.show();
				} else {
					if (!tags.contains(et_tag)) {
						tags.add(et_tag);
					} else {
						Toast.makeText(getApplication(), "标签已经存在",
								Toast.LENGTH_SHORT).show();
					}
					tagAdapter.notifyDataSetChanged();
				}
			}
			// The input is cleared whether the tag was added or rejected.
			et_release.setText("");
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.bt_right:		// 发布
			// At least one tag is required in both modes.
			if(tags.size() == 0){
				Toast.makeText(getApplication(), "请添加标签", Toast.LENGTH_SHORT).show();
				return;
			}

			if(IsTopic) {
				// Topic mode returns the original path and no upload key, then closes.
				Intent issueIntent = new Intent();
				issueIntent.putStringArrayListExtra("tags", tags);
				issueIntent.putExtra("path", path);
				issueIntent.putExtra("WX_FLAG", WX_FLAG);
				issueIntent.putExtra("WB_FLAG", WB_FLAG);
				issueIntent.putExtra("QQ_FLAG", QQ_FLAG);
				issueIntent.putExtra("QZONE_FLAG", QZONE_FLAG);
				setResult(RELEASE_RESULT_CODE, issueIntent);
				finish();
			}else {
				//统计
				MobclickAgent.onEvent(getApplication(), "49");
				//发布事件，附带要分享的平台
				EventBus.getDefault().post(new ReleaseEvent(key, dataToQN, tags, WX_FLAG, WB_FLAG, QQ_FLAG, QZONE_FLAG));

				// The same data also goes to MainActivity as extras; this screen is not finished
				// here.
				Intent i = new Intent(ReleaseActivity.this, MainActivity.class); 
				i.putExtra("key", key);
				i.putExtra("dataToQN", dataToQN);
				i.putStringArrayListExtra("tags", tags);
				i.putExtra("WX_FLAG", WX_FLAG);
				i.putExtra("WB_FLAG", WB_FLAG);
				i.putExtra("QQ_FLAG", QQ_FLAG);
				i.putExtra("QZONE_FLAG", QZONE_FLAG);
				startActivity(i);
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReleaseActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReleaseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//微博授权回调
		if (mShareUtils.getmAuthInfo() != null) {
			mShareUtils.onActivityResultForWeibo(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns an upload-token response into a file upload and then a publish request: on code 1 the
	 * file at dataToQN is put under key with the returned token, and on success the returned key
	 * is published with the chosen tags.
	 */
	class RequestCallBackUploadToken extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			uploadToken = JsonUtil.parseJsonToBean(
					responseInfo.result, UploadToken.class);
			Log.i(TAG, responseInfo.result);
			// Any other code does nothing further.
			if (uploadToken.code == 1) {
				token = uploadToken.data.upload_token;
				L.i(TAG, "token: " + token);
				uploadManager = new UploadManager();
				// 获得key，发送的数据dataToQN，token
				uploadManager.put(
						dataToQN,
						key,
						token,

						new UpCompletionHandler() {
							@Override
							public void complete(String key,
									com.qiniu.android.http.ResponseInfo info,
									JSONObject response) {
								if (!info.isOK()) {
									Toast.makeText(
											getApplication(),
											"上传失败",
											Toast.LENGTH_SHORT).show();
								} else {
									// 获得七牛返回的key
									QiNiuRes qiNiuRes = JsonUtil
											.parseJsonToBean(
													response.toString(),
													QiNiuRes.class);
									String keyQN = qiNiuRes
											.key;
									// 发布帖子
									ServerFunction
									.postPublish(
											keyQN,
											"PHOTO",
											ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
											tags,
											null,
											new RequestCallBackPostPublish());
								}
							}
						}, new UploadOptions(null, null, false, new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								Log.i("qiniu", key + ": " + percent);
							}
						}, null));

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 上传被返回的信息
	class RequestCallBackPostPublish<T> extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			postPublish = JsonUtil.parseJsonToBean(
					responseInfo.result, PostPublish.class);
			L.i("ReleaseActivity", responseInfo.result);
			if (postPublish != null) {
				// Code 1 is success; any other code, or a response that does not parse, shows the
				// failure toast and dismisses the dialog.
				if (postPublish.getCode() == 1) {
					Toast.makeText(
							getApplication(),
							"发布成功",
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					//上传完成时，处理动画
					if (postPublish.getData() != null) {
						// A count of 50 or less closes the screen at once; 51 shows the count
						// dialog first.
						if (postPublish.getData().boardcast <= 50) {
							finish();
						} else {
							Dialog builder = new Dialog(ReleaseActivity.this, R.style.guide_dialog);
							View viewdialog = View.inflate(
									ReleaseActivity.this,
									R.layout.dialog_publish_post, null);
							TextView tv_builder_num = (TextView) viewdialog
									.findViewById(R.id.tv_builder_num_pub);
							TextView tv_builder_tag1 = (TextView) viewdialog
									.findViewById(R.id.tv_builder_tag1);
							TextView tv_builder_tag2 = (TextView) viewdialog
									.findViewById(R.id.tv_builder_tag2);
							TextView tv_builder_tag3 = (TextView) viewdialog
									.findViewById(R.id.tv_builder_tag3);
							tv_builder_num.setText(String
									.valueOf(postPublish.getData().boardcast) + "个");
							List<String> tagList = new ArrayList<String>();
							if (postPublish.getData().tags != null) {
								for (int i = 0; i < postPublish.getData().tags
										.size(); i++) {
									// Each server tag is wrapped in corner brackets, and at most
									// the first three are displayed.
									tagList.add("「" + postPublish.getData().tags.get(i) + "」");
								}
							}
							if (tagList.size() != 0) {
								// One tag fills only tv_builder_tag1; two also reveal the second
								// view, three or more the third, while the others keep their
								// layout visibility.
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
								for (int i = 0; i < postPublish.getData().tags
										.size(); i++) {
									tagList.add("「" + postPublish.getData().tags.get(i) + "」");
								}

							}
							// Tapping the dialog closes it early; the delayed task below still
							// runs.
							viewdialog
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.dismiss();
								}
							});
							builder.setContentView(viewdialog);
							builder.show();
							Handler handler = new Handler();
							// After 2000 ms the dialog is dismissed and the screen closed, whether
							// or not it was tapped.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									builder.dismiss();
									finish();
								}
							}, 2000);
						}
					}
				} else {
					Toast.makeText(
							getApplication(), "上传失败",
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			} else {
				Toast.makeText(getApplication(), "上传失败",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getApplication(),
					msg,
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	class RequestCallBackGetSuggestTags extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			suggestTags = JsonUtil.parseJsonToBean(
					responseInfo.result, SuggestTags.class);
			// Only a parsed response with code 1 is used; other codes are silent, and entries are
			// appended, so a repeated response would duplicate suggestions.
			if (suggestTags != null && suggestTags.code == 1) {
				L.i("ReleaseActivity", responseInfo.result);
				suggests.addAll(suggestTags.data.suggests);
				if (suggests.size() != 0) {
					for (int i = 0; i < suggests.size(); i++) {
						String tagString = suggests
								.get(i).tag;
						defTags.add(tagString);
					}
				}
				// 显示推荐标签
				defAdapter.notifyDataSetChanged();
			}			
		}


		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getApplication(), "网络错误", Toast.LENGTH_SHORT).show();
		}
	}
	class RequestCallBackListAccounts extends RequestCallBack<String>{
		private ListAccounts.DataEntity data;

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			ListAccounts listAccounts = JsonUtil.parseJsonToBean(
					responseInfo.result, ListAccounts.class);
			Log.e(TAG, responseInfo.result);
			if(listAccounts != null){
				data = listAccounts.data;
				// Only code 1 changes flags; otherwise they keep their false defaults or the
				// user's toggles.
				if(listAccounts.code ==1){

					// A platform counts as linked when its entry is non-null; QQ_FLAG and
					// QZONE_FLAG both follow the qq entry.
					QQ_FLAG = data.linked_accounts.qq != null;
					QZONE_FLAG = data.linked_accounts.qq != null;
					WX_FLAG = data.linked_accounts.wechat != null;
					WB_FLAG = data.linked_accounts.weibo != null;

					if(WX_FLAG){
						iv_share_wx.setImageResource(R.drawable.share_weixin_true);
					}else{
						iv_share_wx.setImageResource(R.drawable.share_weixin_false);
					}
					if(WB_FLAG){
						iv_share_wb.setImageResource(R.drawable.share_weibo_true);

						// Same check as the WB toggle in onClick: authorise when no token is
						// stored, or when the server reports expire_in of zero or less.
						if(AccessTokenKeeper.readAccessToken(getApplicationContext()).getToken().equals("")){
							mShareUtils.WeiBoAuth();

						}else{
							Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
							ServerFunction.getWeiboTokenInfo(accessToken, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error, String msg) {
									Log.e(TAG, msg);
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										String expire_in = new JSONObject(responseInfo.result).getString("expire_in");
										Log.e(TAG, "expire_in = "+expire_in);

										if(Integer.parseInt(expire_in) <= 0){
											mShareUtils.WeiBoAuth();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}else{

						iv_share_wb.setImageResource(R.drawable.share_weibo_false);
					}
					if(QQ_FLAG){
						iv_share_qq.setImageResource(R.drawable.share_qq_true);
					}else{
						iv_share_qq.setImageResource(R.drawable.share_qq_false);
					}
					if(QZONE_FLAG){
						iv_share_qzone.setImageResource(R.drawable.share_qzone_true);
					}else{
						iv_share_qzone.setImageResource(R.drawable.share_qzone_false);
					}
				}
			}
		}

		/**
		 * Failure leaves the flags and icons unchanged.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {

		}
	}

}
