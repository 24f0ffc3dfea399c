/*
 * Lists the tags the user subscribes to, each with a thumbnail and an unsubscribe button. Every
 * onResume fetches the list through ServerFunction.getUserTags, and
 * RequestCallBackGetUserSubscribe replaces ranks and shows or hides the empty-state background.
 * The activity, MyTopicAdapter and every network callback read and change the same ranks list, and
 * the adapter is notified after each change. Tapping a row opens SearchResultActivity2 with that
 * row's tag. A row's button sends ServerFunction.markUnSubscribe for its tag_id.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.MySubscribe;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MySubscribeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MySubscribeActivity";
	private ListView lv_my_subscribe;
	private TextView txt_title;
	private ImageButton bt_left;
	private ImageView iv_mysubscribe_bg;
	/**
	 * Backing data for the list, shared by the adapter, the fetch callback and the unsubscribe
	 * callbacks.
	 */
	private List<MySubscribe.DataEntity.RanksEntity> ranks = new ArrayList<MySubscribe.DataEntity.RanksEntity>();
	private MyTopicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysubscribe);
		initView();
		txt_title.setText(R.string.user_topic);
		// The adapter is created here, before the first onResume, so the fetch callback always has
		// an adapter to notify.
		adapter = new MyTopicAdapter();
		lv_my_subscribe.setAdapter(adapter);
		lv_my_subscribe.setOnItemClickListener(this);
		bt_left.setOnClickListener(this);
	}

	private void initView() {
		lv_my_subscribe = (ListView) findViewById(R.id.lv_my_subscribe);
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_left = (ImageButton) findViewById(R.id.bt_photo_left);
		iv_mysubscribe_bg = (ImageView) findViewById(R.id.iv_mysubscribe_bg);
	}

	private void initData() {
		// The list is replaced when the response arrives, so a resume does not append the same
		// entries twice. The adapter is only notified at that point.
		ServerFunction.getUserTags(ShareUtil.getStringData(getApplication(),
				"SESSION_TOKEN", ""), ShareUtil.getIntData(
				getApplication(), "USER_ID", 0),
				new RequestCallBackGetUserSubscribe());
	}

	/**
	 * Fetching on each resume refreshes the list after returning from SearchResultActivity2 or
	 * from another screen.
	 */
	protected void onResume() {
		super.onResume();
		initData();
		MobclickAgent.onPageStart( TAG );
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( TAG );
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_photo_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The tag sits inside a Bundle stored under the extra "tag", not as a plain string extra.
		// The receiver has to read the bundle first.
		bundle.putString("tag", ranks.get(position).tag);
		Intent intent = new Intent(this, SearchResultActivity2.class);
		intent.putExtra("tag", bundle);
		startActivity(intent);
	}

	/**
	 * Builds each row from ranks by position. getItem and getItemId are not used for lookups; the
	 * click handlers index ranks directly.
	 */
	class MyTopicAdapter extends BaseAdapter {
		private ImageLoader imageLoader;

		/**
		 * One ImageLoader serves every row of this adapter.
		 */
		public MyTopicAdapter() {
			// Row images load through the application's request queue and are cached through
			// BitmapCache.instance().
			RequestQueue queue = ApplicationController.getInstance().getRequestQueue();
			BitmapCache bitmapCache = BitmapCache.instance();
			imageLoader = new ImageLoader(queue, bitmapCache);
		}

		@Override
		public int getCount() {
			return ranks != null ? ranks.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep their ViewHolder in the view tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_lv_mysubscribe, null);
				holder = new ViewHolder();
				holder.iv_mysub = (NetworkImageView) convertView
						.findViewById(R.id.iv_mysub);
				holder.tv_tag_sub = (TextView) convertView
						.findViewById(R.id.tv_tag_sub);
				holder.ib_mytopic_right = (Button) convertView
						.findViewById(R.id.ib_mytopic_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (ranks.size() != 0) {
				// The listener is set again on every bind, so a recycled button always refers to
				// its current position.
				holder.ib_mytopic_right
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Remember the clicked entry before the list changes
								final MySubscribe.DataEntity.RanksEntity rank = ranks.get(position);
								// Example with 3 entries: clicking position 1 removes it at once,
								// leaving 2 rows. Clicking position 2, the last, keeps the row
								// until the reply succeeds.
								final boolean isLast = ranks.size() - 1 == position;
								// The last entry is only removed once the server confirms
								if (!isLast) {
									ranks.remove(position);
									adapter.notifyDataSetChanged();
								}
								// Uses the tag_id captured at click time, so removing the row
								// before the reply does not change which tag is sent.
								ServerFunction.markUnSubscribe(ShareUtil
										.getStringData(getApplication(),
												"SESSION_TOKEN",
												""), rank.tag_id,
										new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												Toast.makeText(getApplication(),
														"取消订阅成功",
														Toast.LENGTH_SHORT)
														.show();

												if (isLast) {

													// This removes the entry captured at click time. For
													// the last row, the empty background appears only
													// after a confirmed removal.
													ranks.remove(rank);
													adapter.notifyDataSetChanged();
													if (ranks.size() == 0) {
														iv_mysubscribe_bg
																.setVisibility(View.VISIBLE);
													}
												}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												// On failure, a non-last entry removed at click time
												// stays removed from the list, and a last entry
												// stays shown.
												Toast.makeText(getApplication(),
														"请稍后再试",
														Toast.LENGTH_SHORT)
														.show();
											}

										});
							}

						});

				// Tag text and thumbnail come from the same ranks entry. The thumbnail is loaded
				// through the shared ImageLoader.
				holder.tv_tag_sub.setText(ranks.get(position).tag);
				holder.iv_mysub.setImageUrl(
						ranks.get(position).post.thumbnail, imageLoader);
			}

			return convertView;
		}

		class ViewHolder {
			NetworkImageView iv_mysub;
			TextView tv_tag_sub;
			Button ib_mytopic_right;
		}
	}

	/**
	 * Handles the reply to getUserTags from initData.
	 */
	class RequestCallBackGetUserSubscribe extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			MySubscribe mySubscribe = JsonUtil.parseJsonToBean(
					responseInfo.result, MySubscribe.class);
			L.i(TAG, responseInfo.result);
			// A null parse or a code other than 1 leaves the list as it was, with no message.
			if (mySubscribe != null) {
				if (mySubscribe.code == 1) {

					// Clearing before addAll replaces the list instead of extending it.
					ranks.clear();
					ranks.addAll(mySubscribe.data.ranks);
					// The background is shown or hidden on every successful fetch, so it
					// disappears again once subscriptions return.
					if (ranks.size() == 0) {
						iv_mysubscribe_bg.setVisibility(View.VISIBLE);
					} else {
						iv_mysubscribe_bg.setVisibility(View.GONE);
					}

					adapter.notifyDataSetChanged();
				}

			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure keeps the current list and only shows a generic network-error
			// toast.
			Toast.makeText(getApplication(), "网络错误", Toast.LENGTH_SHORT).show();
		}
	}

}
