/*
 * Shows the posts found for one tag in a pull-to-refresh grid, with a header above it that
 * describes the tag, and lets the user subscribe to or unsubscribe from that tag. onCreate reads
 * the tag from the launching intent, builds the views and sends two requests. One request fills
 * the header and the first page of posts. The other decides whether the subscribe button is shown
 * and in which state. Pulling from the bottom calls loadMore, which appends the next page using
 * the cursor kept in next. The shared posts list backs the grid adapter, and it is handed to
 * SearchGridViewActivity together with next when a post is tapped.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.callevex.gridviewheader.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.domain.WhetherShow;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<HeaderGridView> {
	private static final String TAG = "SearchResultActivity";
	private ImageButton bt_searchresult_left;
	private ImageButton bt_searchresult_right;
	private PullToRefreshHeaderGridView gv_search2;
	private HeaderGridView refreshableView;
	private SearchResultAdapter adapter;
	private ImageLoader imageLoader;
	private SearchTag searchTag;
	private TextView txt_title;
	private View header;
	private NetworkImageView iv_search_result_header;
	private TextView tv_search_result_describ;
	private TextView tv_search_result_title;
	private WhetherShow whetherShow;
	/**
	 * Backing list of the grid: the first-page callback clears and refills it, loadMore appends to
	 * it, and onItemClick passes the whole list on.
	 */
	private ArrayList<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();
	/**
	 * Paging cursor taken from the server's latest reply; loadMore sends it to fetch the following
	 * page, and it is 0 until a reply arrives.
	 */
	private int next = 0;
	private SearchTag.DataEntity data;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_search2);
		// One ImageLoader, built on the app-wide request queue and bitmap cache, serves both the
		// header avatar and every grid thumbnail.
		ApplicationController instance = ApplicationController.getInstance();
		RequestQueue requestQueue = instance.getRequestQueue();
		BitmapCache mMemoryCache = BitmapCache.instance();
		imageLoader = new ImageLoader(requestQueue, mMemoryCache);

		gv_search2 = (PullToRefreshHeaderGridView) findViewById(R.id.gv_search2);

		// The header must be inflated before initView runs, because initView looks up the header's
		// image and text views inside it.
		header = View.inflate(getApplication(),
				R.layout.item_search_result_header, null);
		initView();
		bt_searchresult_left.setOnClickListener(this);
		bt_searchresult_right.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("tag");
		// The same tag string sets the title and keys both requests in initData, every later page
		// request and each tap's hand-off.
		tag = bundle.getString("tag");

		txt_title.setText(tag);
		initData();
		adapter = new SearchResultAdapter();
		// 只允许从底部上拉加载更多
		gv_search2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv_search2.setOnRefreshListener(this);
		refreshableView = gv_search2.getRefreshableView();
		// Adding the header shifts item positions in the grid, which is why onItemClick subtracts
		// 3 before indexing posts.
		refreshableView.addHeaderView(header);
		refreshableView.setAdapter(adapter);
		refreshableView.setOnItemClickListener(this);
	}

	private void initData() {
		// The stored session token, read with an empty default, is sent with both requests; their
		// replies are handled by the two callback classes below.
		String stringData = ShareUtil.getStringData(getApplication(),
				"SESSION_TOKEN", "");
		ServerFunction.getSearchTags(stringData,tag,new SearchTagRequestCallBack());
		ServerFunction.markWhetherShow(stringData,tag,new MarkWhetherShowRequestCallBack());
	}

	/**
	 * Looks up the title-bar views from the activity layout and the description views from the
	 * inflated header.
	 */
	private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_searchresult_left = (ImageButton) findViewById(R.id.bt_searchresult_left);
		bt_searchresult_right = (ImageButton) findViewById(R.id.bt_searchresult_right);
		gv_search2 = (PullToRefreshHeaderGridView) findViewById(R.id.gv_search2);

		iv_search_result_header = (NetworkImageView) header
				.findViewById(R.id.iv_search_result_header);
		tv_search_result_describ = (TextView) header
				.findViewById(R.id.tv_search_result_describ);
		tv_search_result_title = (TextView) header
				.findViewById(R.id.tv_search_result_title);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchResultActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchResultActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 2 are treated as the header row, so a tap on position 5 opens post index
		// 2, and taps below 3 do nothing.
		if (position > 2) {
			Bundle bundle = new Bundle();
			bundle.putString("position", Integer.toString(position - 3));
			bundle.putString("tag", tag);
			bundle.putSerializable("posts", posts);
			// The cursor goes along with the posts loaded so far, so the next screen receives the
			// same paging state as this grid.
			bundle.putString("next", Integer.toString(next));
			Intent intent = new Intent(getApplication(),
					SearchGridViewActivity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
		}
	}


	/**
	 * Appends the next page after a pull from the bottom. The refresh indicator is completed on
	 * every reply.
	 */
	private void loadMore() {
		// Each call sends the session token, the tag and the current cursor.
		ServerFunction.getSearchTagsMore(ShareUtil.getStringData(getApplication(),
				"SESSION_TOKEN", ""),tag,next,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				searchTag = JsonUtil.parseJsonToBean(responseInfo.result,
						SearchTag.class);
				L.i(TAG, responseInfo.result);
				// Completing the refresh before the reply is checked stops the footer indicator
				// even when parsing fails or the code is not 1.
				gv_search2.onRefreshComplete();
				if (searchTag != null) {
					if (searchTag.code == 1) {
						data = searchTag.data;
						if (searchTag.code == 1) {
							List<SearchTag.DataEntity.PostsEntity> postsEntityList = data.posts;
							if (!posts.contains(postsEntityList)) {
								posts.addAll(postsEntityList);
							}
							// Replacing next with the server's value makes the following pull
							// request the page after this one.
							next = data.next;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				gv_search2.onRefreshComplete();
				Toast.makeText(getApplication(),"加载失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_searchresult_left:
			finish();
			break;
		case R.id.bt_searchresult_right:
			//如果关注了 取消关注
			if (bt_searchresult_right.isActivated()) {
				// The button flips before the request is sent and flips back in onFailure, so the
				// UI reacts at once and ends up matching the server's answer.
				bt_searchresult_right.setActivated(false);
				ServerFunction.markUnSubscribe(ShareUtil.getStringData(getApplication(),
						"SESSION_TOKEN", ""),whetherShow.data.tag.id, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						L.i(TAG,responseInfo.result);
						Toast.makeText(getApplication(),"取消订阅成功",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						bt_searchresult_right.setActivated(true);
						Toast.makeText(getApplication(),"取消订阅失败",Toast.LENGTH_SHORT).show();
					}
				});
			}
			//没关注，就关注
			else {
				// The same immediate toggle as in the unsubscribe branch, reverted in onFailure.
				bt_searchresult_right.setActivated(true);
				ServerFunction.markSubscribe(ShareUtil.getStringData(getApplication(),
						"SESSION_TOKEN", ""),whetherShow.data.tag.id, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						L.i(TAG,responseInfo.result);
						Toast.makeText(getApplication(),"订阅成功",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						bt_searchresult_right.setActivated(false);
						Toast.makeText(getApplication(),"订阅失败",Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 搜索结果缩略图适配器
	 */
	class SearchResultAdapter extends BaseAdapter {

		public SearchResultAdapter() {
		}

		@Override
		public int getCount() {
			// The count follows posts directly; getItem and getItemId return fixed values, and
			// clicks read posts by position instead.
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
			NetworkImageView iv_item_search_result_content;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Cells are inflated once and then recycled; the ViewHolder stored in the view's tag
			// avoids a new findViewById lookup on each reuse.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_search_result2, null);

				viewHolder = new ViewHolder();
				viewHolder.iv_item_search_result_content = (NetworkImageView) convertView
						.findViewById(R.id.iv_item_search_result_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String urlContent = posts.get(position).thumbnail;
			// The thumbnail loads through the shared ImageLoader and replaces whatever the
			// recycled cell showed before.
			viewHolder.iv_item_search_result_content.setImageUrl(urlContent,
					imageLoader);
			return convertView;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		// 从上面拉
		if (refreshView.isHeaderShown()) {
			// The mode allows pulls only from the end, but any other trigger is completed at once
			// so the indicator does not stay visible.
			refreshView.onRefreshComplete();
		} else if (refreshView.isFooterShown()) {
			loadMore();
		} else {
			refreshView.onRefreshComplete();
		}
	}
	class SearchTagRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			searchTag = JsonUtil.parseJsonToBean(responseInfo.result,
					SearchTag.class);
			L.i(TAG, responseInfo.result);
			if (searchTag != null && searchTag.code == 1) {
				data = searchTag.data;
				// The first page replaces any earlier contents instead of adding to them.
				posts.clear();
				if (data.info!=null) {
					iv_search_result_header.setImageUrl(data.info.avatar, imageLoader);
					tv_search_result_describ.setText(data.info.description);
					tv_search_result_title.setText(data.info.name);
				}else {
					// Without tag info the header is hidden rather than showing empty fields.
					header.setVisibility(View.GONE);
				}
				if (searchTag.code==1) {
					List<SearchTag.DataEntity.PostsEntity> postsEntityList =data.posts;
					if (!posts.contains(postsEntityList)) {
						posts.addAll(postsEntityList);
					}
					// The cursor from the first page seeds the first loadMore call.
					next = data.next;
					adapter.notifyDataSetChanged();
				}

			}
		}
		@Override
		public void onFailure(HttpException e, String s) {
			// After a failed first load, the grid stays empty and the header fields stay unset;
			// the only feedback is this toast.
			Toast.makeText(getApplication(),"加载失败",Toast.LENGTH_SHORT).show();
		}
	}

	class MarkWhetherShowRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			whetherShow = JsonUtil.parseJsonToBean(responseInfo.result,
					WhetherShow.class);
			L.i(TAG,responseInfo.result);
			// The subscribe button is shown only when the reply carries a tag, and its activated
			// state mirrors the subscribed flag; onClick later sends this tag's id.
			if (whetherShow != null && whetherShow.code == 1) {
				if (whetherShow.data.tag!=null){
					bt_searchresult_right.setVisibility(View.VISIBLE);
					if (whetherShow.data.tag.subscribed) {
						bt_searchresult_right.setActivated(true);
					}else {
						bt_searchresult_right.setActivated(false);
					}
				}else {
					bt_searchresult_right.setVisibility(View.GONE);
				}

			}
		}
		@Override
		public void onFailure(HttpException e, String s) {

		}


	}
}
