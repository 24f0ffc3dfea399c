/*
 * Publishes a post under a tag passed in by the launching intent, either as text only or with a
 * photo. For a photo, tapping the photo view opens the multi image selector; the chosen file goes
 * to GPUImageFilterActivity, and the filtered file goes to ReleaseActivity, whose result supplies
 * extra tags, the final path and the share choices. processPic then prepares the upload file and
 * its key. On send, a text post is published at once. A photo post first fetches an upload token,
 * uploads the file to Qiniu under that key and then publishes the returned key through
 * RequestCallBackPostPublish, which resets the form, may show a broadcast dialog and calls share.
 * These steps pass their data through the activity's fields (IsPhoto, path, dataToQN, key, bm,
 * tags, description, progressDialog and the share flags), so their order matters.
 */
package com.pelvibex.like.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.bean.ShareEvent;
import com.pelvibex.like.domain.PostPublish;
import com.pelvibex.like.domain.QiNiuRes;
import com.pelvibex.like.domain.UploadToken;
import com.pelvibex.like.ui.TopicPopupWindow;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.PictureUtils;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.ShareUtils;
import com.pelvibex.like.utils.ToolUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class SearchResultActivity2 extends FragmentActivity {

    private static final String TAG = "SearchResultActivity2";

    /**
     * Request code for the filter screen; onActivityResult checks it against RESULT_OK and
     * GPUImageFilterActivity.RESULT_CANCEL_EDIT.
     */
    public static final int REQUEST_CODE_GPU = 11;

    /**
     * Request code for the image selector, used both from the photo view and from the popup's
     * choose button.
     */
    private static final int REQUEST_CODE_PICK_PICTURE = 0;

    /**
     * Request code for ReleaseActivity, whose RELEASE_RESULT_CODE result applies the photo and
     * share choices.
     */
    public static final int REQUEST_CODE_SEND_PIC = 1;

    /**
     * Photo path returned by ReleaseActivity; the popup's delete button sets it to null.
     */
    private String path;

    public EventBus bus;

    private ShareUtils mShareUtils;

    /**
     * Share choices read from ReleaseActivity's result; share() turns them into 1/0 values on the
     * ShareEvent singleton and picks the first platform to share to.
     */
    private boolean WX_FLAG;

    private boolean WB_FLAG;

    private boolean QQ_FLAG;

    private boolean QZONE_FLAG;

    /**
     * Set from the published post's content in RequestCallBackPostPublish, before share() copies
     * it into the share map.
     */
    private String url;

    /**
     * Bitmap decoded in processPic from the file being uploaded; share() hands it to the WeChat
     * share.
     */
    private Bitmap bm;

    private PostPublish postPublish;

    public String description;

    /**
     * Static, so the bundle assigned in onCreate is shared by every instance of this activity.
     */
    public static Bundle savedInstanceState = null;

    /**
     * Share parameters built by share(); onEventMainThread passes this same map, which stays null
     * until share() has run once.
     */
    private HashMap<String, String> map;

    private String mPicturePath;

    private ImageView mChoosePhotoImageView;

    private EditText mAddTextEditText;

    private TextView mSendTextView;

    private TopicPopupWindow window;

    private ImageView iv_guide_add_text;

    private ImageView iv_guide_first_publish;

    private ImageView iv_guide_first_text;

    /**
     * The launching tag is kept at index 0: initData adds it, and both the ReleaseActivity result
     * and a successful photo publish rebuild the list around it.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    /**
     * Shown when send is tapped and dismissed by whichever callback ends the request, whether it
     * succeeds or fails.
     */
    private ProgressDialog progressDialog = null;

    private UploadToken uploadToken;

    private String token;

    private UploadManager uploadManager;

    /**
     * Local file that gets uploaded: either the compressed copy or the original path, as chosen in
     * processPic.
     */
    private String dataToQN;

    /**
     * Object key built in processPic; it is sent with the upload token to UploadManager.put.
     */
    private String key;

    /**
     * Pixel size of the bitmap decoded from dataToQN, so it describes the compressed copy when
     * compression happens; it is embedded in key.
     */
    private int width;

    private int height;

    /**
     * True once a ReleaseActivity result has been applied. It picks the photo or text branch on
     * send and decides whether tapping the photo view opens the selector or the popup.
     */
    public boolean IsPhoto = false;

    public String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, because the listeners are attached to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        this.savedInstanceState = savedInstanceState;
        bus = EventBus.getDefault();
        bus.register(this);
        mShareUtils = new ShareUtils(SearchResultActivity2.this);
        initView();
        initData();
        initEvent();

    }

    /**
     * The launching intent must carry a bundle extra "tag" holding a string "tag"; getBundleExtra
     * returns null when the extra is absent, and this line would then throw.
     */
    private void initData() {
    	tag = getIntent().getBundleExtra("tag").getString("tag");
        tags.add(0, tag);
	}

    private void initEvent() {
    	mAddTextEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv_guide_add_text.setVisibility(View.GONE);
			}
		});
    	// With no photo applied, a tap goes straight to the selector. Otherwise a popup offers to
    	// choose again or to delete the current photo.
    	mChoosePhotoImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_guide_first_text.setVisibility(View.GONE);
				final Intent intent = new Intent(SearchResultActivity2.this, MultiImageSelectorActivity.class);

				intent.putExtra("show_camera", true);

				intent.putExtra("max_select_count", 9);

				// Single mode is requested, and onActivityResult reads only the first entry of
				// "select_result".
				intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
				if(IsPhoto==false){
		            startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
					
				}else{
					 // The intent is final so this inner listener can start the same selector
					 // request.
					 window = new TopicPopupWindow(SearchResultActivity2.this, new View.OnClickListener() {
	                      @Override
						public void onClick(View v) {
	                            switch (v.getId()) {
	                                case R.id.btn_choose_photo:
	                                    startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
	                                    window.dismiss();
	                                    break;
	                                case R.id.btn_delete_photo:
	                                	// Delete clears only IsPhoto, path and the image;
	                                	// dataToQN, key and the share flags keep their old values,
	                                	// but a later send takes the text branch because IsPhoto
	                                	// is false.
	                                	IsPhoto= false;
	                                	path = null;
	                                	mChoosePhotoImageView.setImageResource(R.drawable.send_photo);
	                                	window.dismiss();
	                                    break;
	                                default:
	                                    break;
	                            }
	                        }
	                    });
	                    window.setAnimationStyle(R.style.mypopwindow_anim_style);
	                    window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	                    // Dims the activity window to alpha 0.7 while the popup shows; the dismiss
	                    // listener below restores it to 1.
	                    WindowManager.LayoutParams lp = getWindow().getAttributes();
	                    lp.alpha = 0.7f;
	                    getWindow().setAttributes(lp);
	                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
	                        @Override
	                        public void onDismiss() {
	                            WindowManager.LayoutParams lp = getWindow().getAttributes();
	                            lp.alpha = 1f;
	                            getWindow().setAttributes(lp);
	                        }
	                    });
				}
			}
		});
    	 mSendTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Three cases: no photo and no text shows a toast; any text sends through the
				// first block; a photo with no text sends through the second block. The two blocks
				// test description == "" oppositely, so one send tap starts at most one request.
				iv_guide_add_text.setVisibility(View.GONE);
				description=mAddTextEditText.getText().toString();
				if (IsPhoto==false&&description.equals("")) {
					Toast.makeText(getApplication(), "不能发布空话题", Toast.LENGTH_SHORT).show();
				} else{
					MobclickAgent.onEvent(getApplication(), "50");
					if (!description.equals("")) {
						progressDialog = ProgressDialog.show(SearchResultActivity2.this, "请稍后...", "发布中...", true);
						// Back dismisses the dialog without cancelling the request; returning
						// false leaves the key to default handling.
						progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									progressDialog.dismiss(); 
								}
								return false;
							}
						});

						if(IsPhoto){
			        		ServerFunction.uploadToken(ShareUtil.getStringData(getApplication(),
			    					"SESSION_TOKEN", ""),
			        			new RequestCallBackUploadToken());
			        	}else{
			        		// Text post: the description is the content, type is "TEXT", and the
			        		// argument after tags is null, where the photo publish passes the
			        		// description.
			        		ServerFunction.postPublish(description,"TEXT", ShareUtil.getStringData(getApplication(),
			    	    			"SESSION_TOKEN", ""),tags,null,
			            			new RequestCallBack<String>() {
			            		
			            		@Override
			            		public void onSuccess(ResponseInfo<String> responseInfo) {
			            			postPublish = JsonUtil.parseJsonToBean(
									responseInfo.result, PostPublish.class);
			            			L.i(TAG, responseInfo.result);
			            			if(postPublish != null){
			            				// A code of 1 marks success here, as it does in the other
			            				// response handlers.
			            				if(postPublish.getCode()==1){
			            					 Toast.makeText(getApplication(),
					            					"发布成功", Toast.LENGTH_SHORT).show();
			            					progressDialog.dismiss();
			            					mAddTextEditText.setText("");
			    							EventMessage em = new EventMessage(
			    									"Sent successfully");
			    							// Posts on the default bus so other subscribers learn
			    							// that a post was sent.
			    							EventBus.getDefault().post(
			    									em);
			            				}else{
			            					progressDialog.dismiss();
			            					Toast.makeText(getApplication(),
					            					"发布失败", Toast.LENGTH_SHORT).show();
			            				}
			            				
									}else{
		            					progressDialog.dismiss();
		            					Toast.makeText(getApplication(),
				            					"发布失败", Toast.LENGTH_SHORT).show();
		            				}
			            		}

			            		@Override
			            		public void onFailure(HttpException error, String msg) {
			            			progressDialog.dismiss();
			            			Toast.makeText(getApplication(),
				            					"发布失败", Toast.LENGTH_SHORT).show();
			            		}
			            	});
			        	}
					}
					if(IsPhoto&&description.equals("")){
						progressDialog = ProgressDialog.show(SearchResultActivity2.this, "请稍后...", "发布中...", true);
						progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									progressDialog.dismiss(); 
								}
								return false;
							}
						});
						ServerFunction.uploadToken(ShareUtil.getStringData(getApplication(),
								"SESSION_TOKEN", ""),
							new RequestCallBackUploadToken());
					}
				}
			}
		});
    	 
	}

	private void initView() {
    	mChoosePhotoImageView = (ImageView) findViewById(R.id.iv_choose_photo);
    	mAddTextEditText = (EditText) findViewById(R.id.et_add_text);
        mSendTextView = (TextView) findViewById(R.id.tv_send);
        iv_guide_add_text = (ImageView) findViewById(R.id.iv_guide_add_text);
        iv_guide_first_publish = (ImageView) findViewById(R.id.iv_guide_first_publish);
        iv_guide_first_text = (ImageView) findViewById(R.id.iv_guide_first_text);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the share helper first, so Tencent and Weibo share callbacks are handled
		// whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);

		mShareUtils.onTencentActivityResult(requestCode, resultCode, data);

		if (mShareUtils.getqq_flag() || mShareUtils.getqzone_flag()) {
			mShareUtils.onTencentActivityResult(requestCode, resultCode,
					data);

		}
		if (mShareUtils.getmAuthInfo() != null) {
			mShareUtils.onActivityResultForWeibo(requestCode, resultCode,
					data);
		}
		// The selector returns its paths under "select_result"; the first one is sent on to the
		// filter screen.
		if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK && null != data) {
			List<String> paths = data.getStringArrayListExtra("select_result");
			mPicturePath=paths.get(0);
    		startEdit(mPicturePath);
    	}
		// A cancelled edit from the filter screen is ignored. ReleaseActivity's result carries
		// the tags, the photo path and the share choices.
		if (!(requestCode == REQUEST_CODE_GPU && resultCode == GPUImageFilterActivity.RESULT_CANCEL_EDIT)) {
			// A filtered image comes back under "paths" and is passed to ReleaseActivity for tags
			// and share choices.
			if (requestCode == REQUEST_CODE_GPU && resultCode == RESULT_OK) {
			    String path = data.getExtras().getString("paths");
			    Intent intent = new Intent(this,ReleaseActivity.class);
				intent.putExtra("paths", path);
				intent.putExtra("topic", "topic");
				startActivityForResult(intent, REQUEST_CODE_SEND_PIC);
			} else if (requestCode == REQUEST_CODE_SEND_PIC && resultCode == ReleaseActivity.RELEASE_RESULT_CODE && data != null) {
				// Rebuilds tags as the launch tag followed by the returned tags, then scans from
				// the end to drop repeats of the launch tag except index 0. For example, with tag
				// "a" and returned ["b","a"], the list becomes ["a","b","a"]; i=2 is removed and
				// i=1 stays, giving ["a","b"]. Scanning backwards keeps the lower indices valid
				// after a removal.
				tags.clear();
				tags.add(0, tag);
				tags.addAll(data.getStringArrayListExtra("tags"));
				
				int length = tags.size();
				if(length>1){
					for(int i = length-1 ;i>0;i--){
						if(tags.get(i).equals(tag)){
							tags.remove(i);
						}
					}
					
				}
				// ReleaseActivity returns the final file under "path", not "paths".
				path = data.getStringExtra("path");
				mChoosePhotoImageView.setImageBitmap(BitmapFactory.decodeFile(path));
				WX_FLAG = data.getExtras().getBoolean("WX_FLAG");
				WB_FLAG = data.getExtras().getBoolean("WB_FLAG");
				QQ_FLAG = data.getExtras().getBoolean("QQ_FLAG");
				QZONE_FLAG = data.getExtras().getBoolean("QZONE_FLAG");
				IsPhoto = true;
				// Must run here, before any send, because the photo upload reads dataToQN and key,
				// which processPic sets.
				processPic();
				// The add-text guide shows only the first time; the flag is then saved as false.
				boolean isFirst_add_text = ShareUtil.getBooleanData(getApplication(), "isFirst_add_text", true);
				if (isFirst_add_text) {
					iv_guide_add_text.setVisibility(View.VISIBLE);
					ShareUtil.saveBooleanData(getApplication(), "isFirst_add_text",
							false);
				} else {
					iv_guide_add_text.setVisibility(View.GONE);
				}
			}
		}
	}

	private void processPic() {
		// Builds key as md5Name_timestamp_w_width_h_height_USER_ID.extension, with the timestamp
		// in seconds. For example, timestamp 1000, a bitmap of 800x600 and extension "jpg" give
		// "<md5>_1000_w_800_h_600_<USER_ID>.jpg".
		String extensionName = ToolUtils.getExtensionName(path);

		String fileName = PictureUtils.getFileName(path);

		long timestamp = System.currentTimeMillis() / 1000;

		String md5Name = ToolUtils.MD5(fileName);

		// When compression is needed, a copy named fileName+timestamp+"."+extension is written
		// under external storage "/process", and the MD5 is taken of that new name instead of the
		// original name.
		if (PictureUtils.compressPixelPhotosCheck(SearchResultActivity2.this, path)) {
			fileName += timestamp;
			fileName += '.' + extensionName;
			md5Name = ToolUtils.MD5(fileName);
			String attachPath = Environment.getExternalStorageDirectory()
					+ "/process";
			String newPath = PictureUtils.compressPixelPhotos(
					getApplicationContext(), fileName, path, attachPath);
			L.i(TAG, "newPath: " + newPath);

			bm = BitmapFactory.decodeFile(newPath);
			height = bm.getHeight();
			width = bm.getWidth();
			dataToQN = newPath;
		} else {
			bm = BitmapFactory.decodeFile(path);
			height = bm.getHeight();
			width = bm.getWidth();
			dataToQN = path;
		}

		key = md5Name + "_" + timestamp + "_w_" + width
				+ "_h_" + height + "_" + ConstantsLike.USER_ID + "."
				+ extensionName;
	}

	public void startEdit(String ImagePath) {
        // A null path only shows a toast. Otherwise the filter screen opens, and its result
        // returns under REQUEST_CODE_GPU.
        if(ImagePath==null){
            Toast.makeText(this, "Please choose photo first", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent();
            intent.setClass(this,GPUImageFilterActivity.class);
            intent.putExtra("ImagePath",ImagePath);
            intent.putExtra("topic", "topic");
            startActivityForResult(intent,REQUEST_CODE_GPU);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing for this screen, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("SearchResultActivity2");
        MobclickAgent.onResume(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchResultActivity2");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus registered in onCreate, so events stop reaching the destroyed
        // activity.
        bus.unregister(this);
        mShareUtils.onTencentDestroy();
        super.onDestroy();
    }
    @SuppressWarnings("deprecation")
	public void onEventMainThread(ShareEvent message) {
        if (message.getQQ_OnResp() == 1) {
            mShareUtils.ShareToQQ(map);
        }
        if (message.getQZONE_OnResp() == 1) {
            mShareUtils.shareToQzone(map);
        }
        if (message.getWB_OnResp() == 1) {
            mShareUtils.OpenApiShareToWeibo(map);
        }

    }
    @SuppressWarnings("deprecation")
	public void share(int post_id){
        // Fills the map with the post's share link, texts, the uploaded file path (under both
        // "path" and "avatar") and url.
        map = new HashMap<String, String>();
        map.put("Url", "https://web.app.example/app/post/share/" + post_id);
        map.put("title", "我从like分享了一条有意思的内容");
        map.put("text", "我从like分享了一条有意思的内容");
        map.put("description", "新版like支持发布文字内容啦～快来试试咯～");
        map.put("path", dataToQN);
        map.put("URL", url);
        map.put("avatar", dataToQN);
        map.put("status", "刚刚在 like 发布了一张照片"+"https://web.app.example/app/post/share/" + post_id);
        // ShareEvent is a singleton; Share_Flag and the 1/0 values record every chosen platform.
        ShareEvent shareEvent = ShareEvent.getInstance();
        shareEvent.Share_Flag = true;
        if (WX_FLAG) {
            shareEvent.setWX(1);
        } else {
            shareEvent.setWX(0);
        }
        if (WB_FLAG) {
            shareEvent.setWB(1);
        } else {
            shareEvent.setWB(0);
        }
        if (QQ_FLAG) {
            shareEvent.setQQ(1);
        } else {
            shareEvent.setQQ(0);
        }
        if (QZONE_FLAG) {
            shareEvent.setQZONE(1);
        } else {
            shareEvent.setQZONE(0);
        }
        // Only the first chosen platform is started here, in the order WeChat timeline, QQ, Qzone,
        // Weibo.
        if (WX_FLAG) {
            mShareUtils.ShareToWechat(SendMessageToWX.Req.WXSceneTimeline, bm, map);
        } else if (QQ_FLAG) {
            mShareUtils.ShareToQQ(map);
        } else if (QZONE_FLAG) {
            mShareUtils.shareToQzone(map);
        } else if (WB_FLAG) {
            mShareUtils.OpenApiShareToWeibo(map);
        }
    }
    /**
     * Handles the publish response for photo posts, started from the upload completion handler.
     */
    class  RequestCallBackPostPublish<T> extends RequestCallBack<String>{
		@Override
		public void onLoading(long total, long current,
				boolean isUploading) {
			// Logs the byte progress of the request, with the upload and reply phases logged
			// separately.
			if(isUploading){
				
				L.i(TAG, "upload:" + current+"/"+ total);
			}else{
				L.i(TAG, "reply:" + current+"/"+ total);
			}
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			postPublish = JsonUtil.parseJsonToBean(
					responseInfo.result, PostPublish.class);
			L.i(TAG, responseInfo.result);
			if(postPublish != null){
				if(postPublish.getCode()==1){
					 Toast.makeText(getApplication(),
        					"发布成功", Toast.LENGTH_SHORT).show();
					 // Must be set before share, which copies url into the share map.
					 url = postPublish.getData().getContent();
        		// Resets the form after success, so the next send starts from the text branch with
        		// only the launch tag.
        		mChoosePhotoImageView.setImageResource(R.drawable.send_photo);
        		IsPhoto = false;
        		tags.clear();
        		tags.add(0, tag);
        		mAddTextEditText.setText("");
        		if (progressDialog!=null) {
					progressDialog.dismiss();
				}
	            // A boardcast count above 50 shows a dialog with the count and the post's tags.
	            // One tag fills only the first field, two also show the second, and any other
	            // count shows all three. The dialog closes on a tap or after 2000 ms.
	            if (postPublish.getData().boardcast>50) {
	            final Dialog builder = new Dialog(SearchResultActivity2.this, R.style.guide_dialog);
				View builderView =View.inflate(SearchResultActivity2.this, R.layout.dialog_publish_post, null);
				TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num_pub);
				TextView tv_builder_tag1 = (TextView) builderView.findViewById(R.id.tv_builder_tag1);
				TextView tv_builder_tag2 = (TextView) builderView.findViewById(R.id.tv_builder_tag2);
				TextView tv_builder_tag3 = (TextView) builderView.findViewById(R.id.tv_builder_tag3);
				tv_builder_num.setText(postPublish.getData().boardcast+"个");
				List<String> tagList = new ArrayList<String>();
				int len = postPublish.getData().tags.size();
				for (int i = 0; i < len; i++) {
					tagList.add( "「"+postPublish.getData().tags.get(i)+"」");
				}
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
				builderView.setOnClickListener(new View.OnClickListener() {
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
            // share() runs after the form reset, but it reads dataToQN, bm and the share flags,
            // which the reset leaves unchanged.
            share(postPublish.getData().getPost_id());
			EventMessage em = new EventMessage("Sent successfully");
			bus.post(em);
				}else{
					progressDialog.dismiss();
					Toast.makeText(getApplication(),
        					"发布失败", Toast.LENGTH_SHORT).show();
				}
				
			}else{
    			progressDialog.dismiss();
    			Toast.makeText(getApplication(),
    					"发布失败", Toast.LENGTH_SHORT).show();
    		}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			Toast.makeText(getApplication(),
					"发布失败", Toast.LENGTH_SHORT).show();
		}
    	
    }
    /**
     * Receives the upload token. When the code is 1, it uploads dataToQN under key, and after a
     * successful upload it publishes the stored key as a "PHOTO" post with tags and description.
     */
    class  RequestCallBackUploadToken extends RequestCallBack<String>{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			uploadToken = JsonUtil.parseJsonToBean(
					responseInfo.result, UploadToken.class);
			Log.i(TAG, "七牛 upload token response received");
			// A missing response or a non-1 code ends the send here with a failure toast; the
			// block below acts only when the code is 1.
			if (uploadToken == null || uploadToken.code != 1) {
				progressDialog.dismiss();
				Toast.makeText(getApplication(),
						"发布失败", Toast.LENGTH_SHORT).show();
			}
			if (uploadToken != null) {
				if (uploadToken.code == 1) {
					token = uploadToken.data.upload_token;
					L.i(TAG, "token received");
					uploadManager = new UploadManager();
					uploadManager.put(dataToQN, key, token,
					        new UpCompletionHandler() {
					            @Override
					            public void complete(String key,
					                                 com.qiniu.android.http.ResponseInfo info,
					                                 JSONObject response) {
					                // A failed upload ends the send; publishing happens only after
					                // the storage service confirms the upload.
					                if(!info.isOK()){
					                	progressDialog.dismiss();
					                	Toast.makeText(getApplication(),
					        					"发布失败", Toast.LENGTH_SHORT).show();
					                }else{
					                	QiNiuRes qiNiuRes = JsonUtil.parseJsonToBean(response.toString(), QiNiuRes.class);
					    				// The key returned by the storage service, not the local
					    				// key field, becomes the post content.
					    				String keyQN = qiNiuRes.key;
					                	ServerFunction.postPublish(keyQN,"PHOTO",ShareUtil.getStringData(getApplication(),
                                        "SESSION_TOKEN", ""),tags,description,new RequestCallBackPostPublish<String>());
					                }
					                }

								}, null);
			
         
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
			// A network failure of the token request ends the send with the same failure toast.
			progressDialog.dismiss();
			Toast.makeText(getApplication(),
					"发布失败", Toast.LENGTH_SHORT).show();	
		}
    	
    }
}
