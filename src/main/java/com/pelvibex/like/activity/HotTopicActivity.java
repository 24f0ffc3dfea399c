/*
 * Lists topic banners fetched once from the server and opens the screen each banner points to.
 * onCreate builds the views, sends the getTopicTags request, then attaches TopicAdapter.
 * SearchTopicsTagsRequestCallBack fills the shared tagbanners list and notifies the adapter, which
 * draws an image, title and subtitle per row. onItemClick routes by banner type, and the resume
 * and pause hooks report page and session timing to the analytics agent.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.TopicTags;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotTopicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "HotTopicActivity";
	/** topic 列表 */
	private ListView lv_hot_topic;
	/** tag 列表 */
	private List<TopicTags.DataEntity.TagbannersEntity> tagbanners = new ArrayList<TopicTags.DataEntity.TagbannersEntity>();
	private TopicAdapter topicAdapter;
	private TextView txt_title;
	private ImageButton bt_photo_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_topic);
		
		initView();
		
		initData();
		
		topicAdapter = new TopicAdapter();
		lv_hot_topic.setAdapter(topicAdapter);
		
		bt_photo_left.setOnClickListener(this);
		
		lv_hot_topic.setOnItemClickListener(this);
		
	}

	private void initView() {
		lv_hot_topic = (ListView) findViewById(R.id.lv_hot_topic);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.hot_topics);
		bt_photo_left = (ImageButton) findViewById(R.id.bt_photo_left);
	}

	/**
	 * Sends a single request with the stored SESSION_TOKEN; there is no paging.
	 */
	private void initData() {
		ServerFunction.getTopicTags(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new SearchTopicsTagsRequestCallBack());
	}
	
	class SearchTopicsTagsRequestCallBack extends RequestCallBack<String>{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			TopicTags mTags = JsonUtil.parseJsonToBean(responseInfo.result, TopicTags.class);
			L.i(TAG, responseInfo.result);
			// Only code 1 is accepted, and the list is cleared and replaced rather than appended,
			// so a repeated response does not duplicate rows.
			if(mTags != null && mTags.code == 1){
				tagbanners.clear();
				tagbanners.addAll(mTags.data.tagbanners);
				topicAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * A failed request leaves the list as it was, empty on first load, with no message or
		 * retry.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
		
	}

	class TopicAdapter extends BaseAdapter{

		private ImageLoader imageLoader;
		
		/**
		 * Each adapter builds its own Volley ImageLoader over the app-wide request queue and the
		 * shared bitmap cache.
		 */
		public TopicAdapter() {
			//获取图片
			ApplicationController mApplication = ApplicationController.getInstance();
			RequestQueue mQueue = mApplication.getRequestQueue();
			BitmapCache mCache = BitmapCache.instance();
			imageLoader = new ImageLoader(mQueue, mCache);
		}
		
		@Override
		public int getCount() {
			return tagbanners != null ? tagbanners.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when none is recycled; recycled rows reuse the ViewHolder kept
			// in their tag.
			if(convertView == null){
				convertView = View.inflate(getApplication(), R.layout.item_hot_topic_lv, null);
				holder = new ViewHolder();
				holder.tv_hot_topic_title = (TextView)convertView.findViewById(R.id.tv_hot_topic_title);
				holder.tv_hot_topic_subtitle = (TextView)convertView.findViewById(R.id.tv_hot_topic_subtitle);
				holder.iv_hot_topic_lv = (NetworkImageView)convertView.findViewById(R.id.iv_hot_topic_lv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// pic is the row image, while url is used only when the row is tapped.
			String url = tagbanners.get(position).pic;
			holder.iv_hot_topic_lv.setImageUrl(url, imageLoader);
			holder.tv_hot_topic_title.setText(tagbanners.get(position).title);
			holder.tv_hot_topic_subtitle.setText(tagbanners.get(position).content);
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_hot_topic_title;
			TextView tv_hot_topic_subtitle;
			NetworkImageView iv_hot_topic_lv;
		}
		
	}

	/**
	 * Routes by banner type. Type 1 opens TopicActivity with topic_id and url in a "topic" bundle,
	 * type 2 opens BannerActivity with url in a "banner" bundle, and type 3 opens
	 * SearchResultActivity2 with tag in a "tag" bundle; any other type does nothing. Position
	 * indexes tagbanners directly, so row 0 is tagbanners.get(0).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(tagbanners.get(position).type == 1){
			Bundle bundle = new Bundle();
			bundle.putInt("topicid", tagbanners.get(position).topic_id);
			bundle.putString("topic_pic", tagbanners.get(position).url);
			Intent mIntent = new Intent(getApplication(), TopicActivity.class);
			mIntent.putExtra("topic", bundle);
			startActivity(mIntent);
		}else if(tagbanners.get(position).type == 2){//跳转到web界面
			Bundle bundle = new Bundle();
			bundle.putString("url", tagbanners.get(position).url);
			Intent mIntent = new Intent(getApplication(), BannerActivity.class);
			mIntent.putExtra("banner", bundle);
			startActivity(mIntent);
		}else if(tagbanners.get(position).type == 3){//跳转到搜索的tag
			Bundle bundle = new Bundle();
			bundle.putString("tag", tagbanners.get(position).tag);
			Intent mIntent = new Intent(getApplication(), SearchResultActivity2.class);
			mIntent.putExtra("tag", bundle);
			startActivity(mIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes the activity.
		case R.id.bt_photo_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// hotTopicActivity start
		MobclickAgent.onPageStart(TAG); 
		// Session timing is reported alongside page timing, and onPause ends both in the same
		// order.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// hotTopicActivity finish
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
