/*
 * Shows interest tags fetched from the server in a list, lets the user toggle them, and submits
 * the chosen ids. initData requests the tags, and RankRequestCallBack appends them to
 * tagsEntities, adds matching false flags to isChoose and refreshes TagAdapter. Each row's click
 * handler flips its flag in isChoose and adds or removes that tag's id in tags. The submit button
 * sends tags and groups through ServerFunction.chooseTags and opens MainActivity on success.
 * tagsEntities and isChoose are read by the same position, so they must stay the same length and
 * order.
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
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.ChooseTags;
import com.pelvibex.like.ui.ChooseTagView;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseTagsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final String TAG = "ChooseTagsActivity";

	private ListView lv_choose_tags;
	private TagAdapter adapter;
	private ImageButton bt_choose_tags;
	/**
	 * Tags in server order; index i here pairs with index i in isChoose.
	 */
	private List<ChooseTags.DataEntity.TagsEntity> tagsEntities = new ArrayList<ChooseTags.DataEntity.TagsEntity>();
	/**
	 * Ids of the currently selected tags; the row handler checks contains before adding, so it
	 * adds no duplicates.
	 */
	private ArrayList<Integer> tags = new ArrayList<Integer>();
	private ArrayList<Integer> groups = new ArrayList<Integer>();
	/**
	 * Selection flag per row, parallel to tagsEntities; it stays empty until the tag list arrives.
	 */
	private List<Boolean> isChoose = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tags);
		initView();
		initData();
		bt_choose_tags.setOnClickListener(this);
		adapter = new TagAdapter();
		lv_choose_tags.setAdapter(adapter);
		lv_choose_tags.setOnItemClickListener(this);
	}

	private void initData() {
		ServerFunction.getTags(
				ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				new RankRequestCallBack());
	}

	private void initView() {
		lv_choose_tags = (ListView) findViewById(R.id.lv_choose_tags);
		bt_choose_tags = (ImageButton) findViewById(R.id.bt_choose_tags);
	}

	// TODO 选择tag
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_choose_tags:
			// The button is disabled while a submission is pending so repeated taps don't send it
			// twice; every branch below turns it back on.
			bt_choose_tags.setClickable(false);
			// With nothing selected, no request is made and the user is asked to pick at least one
			// category.
			if (tags.size() != 0) {
				ServerFunction.chooseTags(ShareUtil.getStringData(
						getApplication(), "SESSION_TOKEN", ""), tags, groups,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								bt_choose_tags.setClickable(true);
								Intent intent = new Intent(
										ChooseTagsActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								bt_choose_tags.setClickable(true);
								Toast.makeText(getApplication(),
										R.string.get_data_error,
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				bt_choose_tags.setClickable(true);
				Toast.makeText(getApplication(), "请至少选择一个兴趣分类",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (tagsEntities != null) ? tagsEntities.size() : 0;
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
			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_choose_tag, null);
				holder = new ViewHolder();
				holder.tag_choose_tag = (ChooseTagView) convertView
						.findViewById(R.id.tag_choose_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// setData runs on every bind, because a recycled view may still show another row's
			// tag, like count and state.
			holder.tag_choose_tag.setData(
					tagsEntities.get(position).tag,
					tagsEntities.get(position).likes + "",
					isChoose.get(position));

			// A final copy is needed so the anonymous listener below can update this row's view.
			final ViewHolder holder1 = holder;
			holder.tag_choose_tag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing and re-adding at the same index swaps the flag while keeping the
					// list length and the positions of all other rows unchanged.
					if (isChoose.get(position)) {
						isChoose.remove(position);
						isChoose.add(position, false);
						if (tags.size() != 0) {
							// Scans the selected ids and removes any that equal this row's tag id.
							for (int i = 0; i < tags.size(); i++) {
								if (tagsEntities.get(position).id == tags
										.get(i))
									tags.remove(i);
							}
						}
						holder1.tag_choose_tag.setData(
								tagsEntities.get(position).tag,
								tagsEntities.get(position).likes + "",
								isChoose.get(position));
					} else {
						isChoose.remove(position);
						isChoose.add(position, true);
						// The contains check keeps an id from entering tags twice if the row is
						// selected again.
						if(!tags.contains(tagsEntities.get(position).id))
						tags.add(tagsEntities.get(position).id);
						holder1.tag_choose_tag.setData(
								tagsEntities.get(position).tag,
								tagsEntities.get(position).likes + "",
								isChoose.get(position));
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ChooseTagView tag_choose_tag;
		}
	}

	class RankRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// If the reply cannot be parsed into ChooseTags, the bean is null and the reply is
			// ignored without a message.
			ChooseTags mTags = JsonUtil.parseJsonToBean(responseInfo.result,
					ChooseTags.class);
			if (mTags != null) {
				// Only code 1 loads the tags; any other code returns silently and leaves the list
				// empty.
				if (mTags.code == 1) {
					tagsEntities.addAll(mTags.data.tags);
					// 设置所有为未选中状态
					for (int i = 0; i < tagsEntities.size(); i++) {
						// One false is added per entry, so getView finds a flag for every
						// position; for example, 5 tags give 5 unselected flags.
						isChoose.add(false);
					}
					// Refreshing the adapter makes the list show the tags that just arrived.
					adapter.notifyDataSetChanged();
				} else {
					return;
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed tag request only shows a toast, and the list stays empty.
			Toast.makeText(getApplication(), R.string.get_data_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	//友盟接入
	@Override
	protected void onResume() {
		super.onResume();
		// The page is tracked under TAG, and onPause ends it under the same name, so the two calls
		// stay paired.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
