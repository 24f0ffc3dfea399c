/*
 * Shows a grid of recommended post thumbnails for the signed-in user, fetched with the session
 * token saved in shared storage. onCreate requests the first page, which replaces the shared posts
 * list and stores the paging cursor in next. A pull-up gesture calls loadMore, which sends that
 * cursor and appends the next page to the same list. The adapter draws cells straight from posts.
 * A tap hands the list, position and cursor to SearchGridViewActivity.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullToRefreshLayout.OnPullListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.domain.SearchTag.DataEntity.PostsEntity;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LikeRecommendActivity extends BaseActivity implements OnItemClickListener, OnClickListener{

	private GridView gv_search2;
	/**
	 * Backing list for the adapter. The first response replaces its contents, loadMore appends to
	 * it, and taps pass the whole list as a Serializable extra.
	 */
	private ArrayList<PostsEntity> posts = new ArrayList<PostsEntity>();
	private static final String TAG = "LikeRecommendActivity";
	private SearchTag searchTag;
	private SearchTag.DataEntity data;
	private SearchResultAdapter adapter;
	/**
	 * Paging cursor copied from each successful response and sent back by loadMore. It stays 0
	 * until the first page arrives.
	 */
	private int next = 0;
	private String tag;
	/**
	 * Created once in the adapter constructor and shared by every grid cell.
	 */
	private ImageLoader imageLoader;
	private ImageButton bt_searchresult_left;
	private ImageButton bt_searchresult_right;
	private TextView txt_title;
	private PullToRefreshLayout refresh_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_search_like);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("大家都在看");
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_like);
		bt_searchresult_left = (ImageButton) findViewById(R.id.bt_searchresult_left);
		bt_searchresult_left.setOnClickListener(this);
		bt_searchresult_right = (ImageButton) findViewById(R.id.bt_searchresult_right);
		bt_searchresult_right.setVisibility(View.GONE);

		// The grid is the layout's pullable child, so drags on it reach MyPullListener.
		gv_search2 = (GridView) refresh_view.getPullableView();
		// If no token is stored, an empty string is sent.
		ServerFunction.getLikeRecommend(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				searchTag = JsonUtil.parseJsonToBean(
						responseInfo.result, SearchTag.class);
				L.i(TAG, responseInfo.result);
				// Only code 1 counts as success. Any other code leaves the grid unchanged and
				// shows no message.
				if (searchTag.code == 1) {
					data = searchTag.data;
					// Clearing first makes this page replace earlier content instead of adding to
					// it.
					posts.clear();
					if (searchTag.code == 1) {
						List<PostsEntity> new_posts = data.posts;
						if (!posts.contains(new_posts)) {
							posts.addAll(new_posts);
						}
						next = data.next;
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only transport failures show this toast.
				Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

		// The constructor also builds imageLoader, which getView needs before any cell can load an
		// image.
		adapter = new SearchResultAdapter();
		gv_search2.setAdapter(adapter);
		gv_search2.setOnItemClickListener(this);
		refresh_view.setOnPullListener(new MyPullListener());
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are keyed by TAG. The matching onPageEnd call in onPause closes the
		// page.
		MobclickAgent.onPageStart( TAG);
		//友盟合并统计按页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( TAG);
		//友盟合并统计按页面
		MobclickAgent.onPause(this);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position and cursor travel as strings, so the receiver must parse them back. For
		// example, tapping the fourth cell sends "3".
		Bundle data = new Bundle();
		data.putString("position", Integer.toString(position));
		data.putString("tag", this.tag);
		// The whole list and the current cursor go along, so the next screen can keep paging from
		// where this grid stopped.
		data.putSerializable("posts", posts);
		data.putString("next", Integer.toString(next));

		Intent intent = new Intent(getApplication(), SearchGridViewActivity.class);
		intent.putExtra("data", data);
		startActivity(intent);
	}

	class SearchResultAdapter extends BaseAdapter {

		public SearchResultAdapter() {
			ApplicationController instance = ApplicationController
					.getInstance();
			RequestQueue queue = instance.getRequestQueue();
			imageLoader = new ImageLoader(queue, new BitmapCache());
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, giving zero cells.
			return (posts != null) ? posts.size() : 0;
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
			ViewHolder holder;
			// New views are inflated only when none can be recycled. A recycled view reuses its
			// stored holder and skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_search_result2, null);
				holder = new ViewHolder();
				holder.iv_item_search_result_content = (NetworkImageView) convertView
						.findViewById(R.id.iv_item_search_result_content);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String urlContent = posts.get(position).thumbnail;
			// Images are fetched through the shared loader and kept in its BitmapCache, so
			// scrolling back can show cached bitmaps.
			holder.iv_item_search_result_content.setImageUrl(urlContent, imageLoader);
			return convertView;
		}

		class ViewHolder {
			NetworkImageView iv_item_search_result_content;
		}

	}

	/**
	 * Sends the current cursor and appends the returned posts. The load-more indicator always
	 * finishes: SUCCEED on code 1, FAIL on any other code or on a network error.
	 */
	private void loadMore() {
		ServerFunction.getLikeRecommendMore(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), next, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				searchTag = JsonUtil.parseJsonToBean(
						responseInfo.result, SearchTag.class);
				L.i(TAG, responseInfo.result);
				if (searchTag.code == 1) {
					data = searchTag.data;
					if (searchTag.code == 1) {
						List<PostsEntity> new_posts = data.posts;
						if (!posts.contains(new_posts)) {
							posts.addAll(new_posts);
						}
						next = data.next;
						adapter.notifyDataSetChanged();
					}
					// Other codes and onFailure report a failed load-more instead.
					refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				} else {
					refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back button is the only click handled. It closes this screen.
		switch (v.getId()) {
		case R.id.bt_searchresult_left:
			LikeRecommendActivity.this.finish();
			break;
		}
	}

	public class MyPullListener implements OnPullListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down refresh sends no request. It only ends the indicator as successful, so
			// the list keeps its current contents.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Each pull-up triggers one request with the current cursor.
			loadMore();
		}

	}
}
