/*
 * Shows a user's photo posts, or a collection of them, as a scrolling list of full-width images
 * with their tags. It is opened with a "position" bundle holding the posts and the row to scroll
 * to. Rows let the user open a post's details, like or unlike a tag, or start adding a new tag. A
 * bottom input panel then sends the tag to the server and puts it first on that post. Posts
 * removed elsewhere arrive as EventBus events and are dropped from the shared list.
 */
package com.pelvibex.like.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.domain.UserPosts;
import com.pelvibex.like.ui.AutoLineSwitchedLayout;
import com.pelvibex.like.ui.PhotoPraiseImageView;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "PhotoActivity";
	private ListView lv_user_grid;
	/**
	 * Backing list for the adapter. onCreate replaces it with the list passed in, and the event
	 * handler, the add-tag callback and MyRequestCallBack all change it, followed by
	 * notifyDataSetChanged.
	 */
	private List<UserPosts.DataEntity.PostsEntity> posts = new ArrayList<UserPosts.DataEntity.PostsEntity>();
	private UserPosts userPosts;
	private MyAdapter adapter;
	private LinearLayout ll_user_photo;
	private EditText et_user_photo;
	private Button bt_user_photo_add;
	private TextView txt_title;
	private String position;
	private UserPosts.DataEntity data = new UserPosts.DataEntity();
	private ImageLoader imageLoader;
	private InputMethodManager imm;
	private ImageButton bt_photo_left;
	long next;
	/**
	 * Row index of the post whose add-tag button was tapped last; the submit button reads it to
	 * know which post gets the new tag.
	 */
	int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationController.getInstance().addActivity(this);
		setContentView(R.layout.activity_photo);
		// Registered before any event can arrive and unregistered in onDestroy, so the event
		// handler only runs while the activity exists.
		EventBus.getDefault().register(this);
		initView();

		// 接收从相片数据
		Bundle bundleExtra = getIntent().getBundleExtra("position");
		// The bundle must carry "position" as a numeric string and a non-empty "posts" list;
		// parseInt throws on anything else and the title line reads element 0.
		position = bundleExtra.getString("position");
		posts = (List<UserPosts.DataEntity.PostsEntity>) bundleExtra.getSerializable("posts");
		String collection = bundleExtra.getString("collection");
		// Any non-null "collection" value switches the title to the collection heading; without it
		// the first post's author nickname is the title.
		if(collection!=null){
			txt_title.setText("我的收藏");
		}else{
			txt_title.setText(posts.get(0).user.nickname);
		}
		adapter = new MyAdapter();
		lv_user_grid.setAdapter(adapter);
		lv_user_grid.setSelection(Integer.parseInt(position));
		bt_user_photo_add.setOnClickListener(this);
		bt_photo_left.setOnClickListener(this);

	}

	private void initView() {
		lv_user_grid = (ListView) findViewById(R.id.lv_user_grid);
		ll_user_photo = (LinearLayout) findViewById(R.id.ll_user_photo);
		et_user_photo = (EditText) findViewById(R.id.et_user_photo);
		bt_user_photo_add = (Button) findViewById(R.id.bt_user_photo_add);
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_photo_left = (ImageButton) findViewById(R.id.bt_photo_left);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Delivered on the main thread by EventBus's naming convention, so it can touch the adapter
	 * directly. Only the first post with the event's id is removed. The break matters: after
	 * remove the list is one shorter, so looping on with the old length would run past its end.
	 */
	public void onEventMainThread(EventMessage event) {
		int post_id = event.getPostId();
		int length = posts.size();
		for(int i =0;i<length;i++){
			if(posts.get(i).post_id==post_id){
				posts.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
			
		}
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Builds the Volley ImageLoader on the shared request queue and bitmap cache and stores it
		 * in the activity's field, so the adapter must exist before any row is drawn.
		 */
		public MyAdapter() {
			ApplicationController instance = ApplicationController.getInstance();
			RequestQueue requestQueue = instance.getRequestQueue();
			imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
		}

		@Override
		public int getCount() {
			return posts != null ? posts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			PhotoPraiseImageView iv_item_user_grid;
			AutoLineSwitchedLayout ll_item_user_photo_tag;
			ImageView bt_item_user_photo_addtag;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when the ListView has no recycled view to give;
				// otherwise the cached holder skips the findViewById calls.
				convertView = View.inflate(getApplication(), R.layout.item_lv_user_grid, null);
				holder = new ViewHolder();
				holder.iv_item_user_grid = (PhotoPraiseImageView) convertView.findViewById(R.id.iv_item_user_grid);
				holder.ll_item_user_photo_tag = (AutoLineSwitchedLayout) convertView.findViewById(R.id.ll_item_user_photo_tag);
				holder.bt_item_user_photo_addtag = (ImageView) convertView.findViewById(R.id.bt_item_user_photo_addtag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 处理图片
			final String urlContent = posts.get(position).content;
			int desHight = processPic(urlContent);

			// The photo's height is set before loading so the row already has its final size while
			// the image downloads, scaled so the image fills the screen width.
			holder.iv_item_user_grid.getPhoto().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, desHight));

			holder.iv_item_user_grid.setImageUrl(urlContent, imageLoader);
			
			// The click reads posts.get(position) when tapped, not when bound, so it sends the
			// current data at that index.
			holder.iv_item_user_grid.getPhoto().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Bundle bundle = new Bundle();
					bundle.putString("postid", posts.get(position).post_id+"");
					bundle.putString("post", posts.get(position).content);
					bundle.putString("avatar", posts.get(position).user.avatar);
					bundle.putString("nickname", posts.get(position).user.nickname);
					bundle.putString("likes", posts.get(position).user.likes+"");
					bundle.putString("postuserid", posts.get(position).user.user_id+"");
					// Ids and likes are passed as strings, but created goes in as an int, so the
					// receiver must read each key with the matching type.
					bundle.putInt("created", posts.get(position).created);
					Intent startIntent = new Intent(getApplication(), PhotoDetailsActivity.class);
					startIntent.putExtra("post", bundle);
					startActivity(startIntent);
					
				}
			});
			UserPosts.DataEntity.PostsEntity postsEntity = posts.get(position);
			// Recycled rows still hold the previous post's tags, so they are cleared before this
			// post's marks are added.
			holder.ll_item_user_photo_tag.removeAllViews();
			for (int i = 0; i < postsEntity.marks.size(); i++) {
				TagView tv_tag = new TagView(PhotoActivity.this);
				if (postsEntity.marks.get(i) == null) {
					continue;
				} else if(postsEntity.marks.get(i).likes==0){
					postsEntity.marks.remove(i);
					// the next mark has moved into this index
					i--;
				}else{
					tv_tag.setUserPhotoData(postsEntity.marks.get(i));
					holder.ll_item_user_photo_tag.addView(tv_tag);
					final ViewHolder tagHolder = holder;
					tv_tag.setClickListener(new TagView.OnClickListener() {
						@Override
						public void onClick(TagView v) {
							final UserPosts.DataEntity.PostsEntity.UserMarksEntity data = v.getUserData();
							// When the tag's data reports liked, the photo plays a praise effect
							// that is switched off 400 ms later and a like is sent; otherwise an
							// unlike is sent. The server result is only printed.
							if (v.getUserData().getIs_liked() ) {
								tagHolder.iv_item_user_grid.setPraise(true);
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										tagHolder.iv_item_user_grid.setPraise(false);
									}
								}, 400);
								
								ServerFunction.markLike(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), data.mark_id, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										System.out.println("mark like success " + responseInfo.result);
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										System.out.println("mark like failure" + msg);
									}
								});
							}else{
								System.out.println("mark unlike");
								ServerFunction.markUnLike(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), data.mark_id, new RequestCallBack<String>() {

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
				}
			}
			
			

			// 处理添加标签点击事件
			holder.bt_item_user_photo_addtag.setTag(position);
			holder.bt_item_user_photo_addtag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pos = (Integer) v.getTag();
					ll_user_photo.setVisibility(View.VISIBLE);
					et_user_photo.setFocusable(true);
					et_user_photo.setFocusableInTouchMode(true);
					et_user_photo.requestFocus();
					// imm is assigned only here, and the add-tag success path uses it to hide the
					// keyboard, so that path relies on this click having run first.
					imm = (InputMethodManager) et_user_photo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			return convertView;
		}


		/**
		 * Reads the original size from the image URL. The width lies between "w_" and the
		 * character before "h_", and the height lies between "h_" and the last underscore. For
		 * example "p_w_640_h_480_x.jpg" on a 1080-pixel screen gives 1080 / 640 × 480 = 810. URLs
		 * without these markers make substring or parseInt throw.
		 */
		private int processPic(String urlContent) {
			int widx = urlContent.indexOf("w_");
			int hidx = urlContent.indexOf("h_");
			int xidx = urlContent.lastIndexOf("_");
			String width = urlContent.substring(widx + 2, hidx - 1);
			String hight = urlContent.substring(hidx + 2, xidx);
			// 得到屏幕宽度
			WindowManager wm = PhotoActivity.this.getWindowManager();
			int screenWidth = wm.getDefaultDisplay().getWidth();

			// 设置解析图片的转换率
			int desHight = (int) (((float) screenWidth) / Integer.parseInt(width) * Integer.parseInt(hight));
			return desHight;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_user_photo_add:

				// 得到et_user_photo输入内容
				final String tagString = et_user_photo.getText().toString().trim();

				// Input is trimmed first, so text made only of spaces counts as empty and is
				// rejected before any request.
				if(tagString.length()==0) {
					com.pelvibex.like.utils.T.show(getApplication(), "请输入标签", Toast.LENGTH_SHORT);
					return ;
				}

				// Tags longer than 12 characters after trimming are rejected locally and never
				// sent.
				if(tagString.length()>12) {
					Toast.makeText(getApplication(),"标签好像太长了,QAQ",Toast.LENGTH_SHORT).show();
					return ;
				}

				// The row index is copied now so the callback adds the mark to the post chosen at
				// send time, even if pos changes before the reply comes back.
				final int position = pos;
				ServerFunction.postAddMark(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), posts.get(pos).post_id,
						tagString, new RequestCallBack<String>() {
							
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(getApplication(), "请求网络失败...请检查网络后重试", Toast.LENGTH_SHORT).show();
							}

							private PostMark postMark;
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								postMark = JsonUtil.parseJsonToBean(responseInfo.result, PostMark.class);
								L.i(TAG, responseInfo.result);
								if (postMark != null) {
									// 判断标签内容
									if (tagString.length() != 0) {
										ll_user_photo.setVisibility(View.GONE);
										imm.hideSoftInputFromWindow(et_user_photo.getWindowToken(), 0);
										// The server's reply supplies likes, id and tag, and the
										// new mark is shown as already liked by this user; it goes
										// in at index 0 so it appears first among the tags.
										UserPosts.DataEntity.PostsEntity.UserMarksEntity marksEntity = new UserPosts.DataEntity.PostsEntity.UserMarksEntity();
										marksEntity.setLikes(postMark.data.likes);
										marksEntity.setIs_liked(true);
										marksEntity.setMark_id(postMark.data.mark_id);
										marksEntity.setTag(postMark.data.tag);
										posts.get(position).marks.add(0, marksEntity);
										adapter.notifyDataSetChanged();
										
										//判断是否播放提示广播
										if(postMark.data.boardcast>50) {
											final Dialog builder = new Dialog(PhotoActivity.this, R.style.guide_dialog);
											View builderView = View.inflate(PhotoActivity.this, R.layout.dialog_add_mark, null);
											TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num);
											TextView tv_builder_tag = (TextView) builderView.findViewById(R.id.tv_builder_tag);
											tv_builder_num.setText(postMark.data.boardcast+"个");
											tv_builder_tag.setText("「"+postMark.data.tag+"」");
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

									}else{
										com.pelvibex.like.utils.T.show(getApplication(), "请输入标签", Toast.LENGTH_SHORT);
									}
								}
							}
						});
				// The field is cleared right after the request is sent, without waiting for the
				// reply; tagString has already been captured for the callback.
				et_user_photo.setText("");

				break;
			case R.id.bt_photo_left:
				finish();
				break;
		}

	}

	/**
	 * Parses a UserPosts reply. A code of 1 means success, and the returned posts are then
	 * appended to the shared list and the list is redrawn; a parse result of null would throw on
	 * the code check.
	 */
	class MyRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userPosts = JsonUtil.parseJsonToBean(responseInfo.result, UserPosts.class);
			Log.i(TAG, responseInfo.result);
			if (userPosts.code == 1) {
				data=userPosts.data;
				posts.addAll(data.posts);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

}
