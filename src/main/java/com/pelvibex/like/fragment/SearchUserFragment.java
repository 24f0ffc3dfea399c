/*
 * Shows user search on the search screen. While the hosting activity's filter box is empty, a list
 * of recommended users is shown; once the box has text, a list of users matching the typed query
 * is shown instead. Each edit sends a request through ServerFunction. The two RequestCallBack
 * classes parse the JSON reply into TopSearch, refill the fragment's shared lists usersCmd or
 * users, and tell the matching adapter to redraw. Tapping a row opens UserCenterActivity for that
 * user, and the list it reads is picked by the same empty-box test that picks which list is
 * visible.
 */
package com.pelvibex.like.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.SearchData;
import com.pelvibex.like.domain.TopSearch;
import com.pelvibex.like.ui.ClearEditText;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/** TAG */
	private static final String TAG = "SearchItemFragment";
	/**
	 * Looked up in the hosting activity's layout, not in this fragment's view. Its text decides
	 * which list is shown, which reply is kept and which list a click reads.
	 */
	private ClearEditText filter_edit;
	private ListView lv_search_tag;
	/**
	 * Filled from the latest accepted search reply. users backs lv_search_tag through
	 * searchResultdapter, while tags is only stored.
	 */
	private List<TopSearch.DataEntity.TagsEntity> tags = new ArrayList<TopSearch.DataEntity.TagsEntity>();
	private List<TopSearch.DataEntity.UsersEntity> users = new ArrayList<TopSearch.DataEntity.UsersEntity>();
	/**
	 * Shared by both adapters. The SearchResultdapter constructor runs after the loader is built
	 * in initView and replaces it with a new loader over the same queue and cache.
	 */
	private ImageLoader imageLoader;
	
	private ListView lv_search_tag_cmd;
	private SearchResultdapter searchResultdapter;
	/**
	 * Holds the last parsed reply from either callback, so it may come from a search or from the
	 * recommended request; data is that reply's data part.
	 */
	private TopSearch topSearch;
	/**
	 * Holds the recommended users shown while the box is empty. SearchHistoryAdapter reads this
	 * list for its count and rows, not the list passed to its constructor.
	 */
	private List<TopSearch.DataEntity.UsersEntity> usersCmd = new ArrayList<TopSearch.DataEntity.UsersEntity>();
	private SearchHistoryAdapter mAdapter;
	
	private List<SearchData> lstHistory;
	private int next;
	private String tag;
	private TopSearch.DataEntity data;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.frag_search_tag, container, false);
		
		filter_edit  = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
		// The fragment must be created with an arguments bundle, since a null bundle throws here.
		tag = getArguments().getString("tag");

		lv_search_tag = (ListView) view.findViewById(R.id.lv_search_tag);
		lv_search_tag_cmd = (ListView) view.findViewById(R.id.lv_search_tag_cmd);
		
		// Runs on every edit, so each keystroke sends one request. Answers for older queries are
		// dropped in SearchResultRequestCallBack.
		filter_edit.addTextChangedListener(new TextWatcher() {  
	          
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before,  
	                int count) {  
	        	// Emptying the box switches back to the recommended list and refetches it.
	        	// usersCmd is cleared first, so the list empties while the request runs.
	        	if (s.length() == 0) {
					lv_search_tag.setVisibility(View.GONE);
					lv_search_tag_cmd.setVisibility(View.VISIBLE);
					usersCmd.clear();
					mAdapter.notifyDataSetChanged();
					ServerFunction.getTopSearchCmd(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),new CmdResultRequestCallBack());
				} else {
					lv_search_tag.setVisibility(View.VISIBLE);
					lv_search_tag_cmd.setVisibility(View.GONE);
					// Both result lists are cleared before each query, so the list empties while
					// the request runs.
					tags.clear();
					users.clear();
					searchResultdapter.notifyDataSetChanged();
					// s+"" turns the CharSequence into the query string. The callback built here
					// records the box text at this moment, so a later reply for this query can be
					// told apart from a reply for a newer one.
					ServerFunction.getTopSearch(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),s+"",new SearchResultRequestCallBack());
				}
	        }  
	          
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {  
	              
	        }  
	          
	        @Override  
	        public void afterTextChanged(Editable s) {  
	        }

	    });
	    
	 // 实例化RequestQueue
	 	ApplicationController instance = ApplicationController.getInstance();
		RequestQueue requestQueue = instance.getRequestQueue();
		imageLoader = new ImageLoader(requestQueue,
					BitmapCache.instance());
		searchResultdapter = new SearchResultdapter();

		// Starts with the recommended list shown, the same state the empty-box branch sets.
		lv_search_tag.setVisibility(View.GONE);
    	lv_search_tag_cmd.setVisibility(View.VISIBLE);
		lv_search_tag.setAdapter(searchResultdapter);
		
		mAdapter=new SearchHistoryAdapter(context, lstHistory);
		lv_search_tag_cmd.setAdapter(mAdapter);
		// Both lists share one click handler, and onItemClick tells them apart by the box text
		// rather than by parent.
		lv_search_tag.setOnItemClickListener(this);
		lv_search_tag_cmd.setOnItemClickListener(this);
		return view;
	}
	
	/**
	 * Draws the recommended users from usersCmd.
	 */
	class SearchHistoryAdapter extends BaseAdapter {

		private Context mContext;
		private List<SearchData> lstHistory;

		public SearchHistoryAdapter(Context context, List<SearchData> lstHistory) {
			this.mContext = context;
			this.lstHistory = lstHistory;
		}

		@Override
		public int getCount() {
			return usersCmd!=null ? usersCmd.size():0;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_search_history_user, parent, false);
				holder.tv_search_user_hot=(TextView)convertView.findViewById(R.id.tv_search_user_hot);
				holder.tv_search_user_nickname=(TextView)convertView.findViewById(R.id.tv_search_user_nickname);
				holder.tv_search_user_likes=(TextView)convertView.findViewById(R.id.tv_search_user_likes);
				holder.iv_search_user = (RoundImageView)convertView.findViewById(R.id.iv_search_user);
				holder.rl_search_cmd = (RelativeLayout)convertView.findViewById(R.id.rl_search_cmd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row 0 shows the hot label and later rows hide it. Because rows are recycled, each
			// branch sets the label's visibility again.
			if(usersCmd.size()!=0){
				if(position==0){
					holder.tv_search_user_hot.setVisibility(View.VISIBLE);
					holder.rl_search_cmd.setVisibility(View.VISIBLE);
					holder.tv_search_user_nickname.setText(usersCmd.get(position).nickname);
					holder.tv_search_user_likes.setText(usersCmd.get(position).likes+" likes");
					holder.iv_search_user.setImageUrl(usersCmd.get(position).avatar, imageLoader);
					// auth_type 0, 1 and 2 pick COMMON_USER, AUTH_USER and AUTH_COMPANY. Any other
					// value leaves whatever badge a recycled row already had.
					switch (usersCmd.get(position).auth_type) {
					case 0:
						holder.iv_search_user.setAuthImage(RoundImageView.COMMON_USER);
						break;
					case 1:
						holder.iv_search_user.setAuthImage(RoundImageView.AUTH_USER);
						break;
					case 2:
						holder.iv_search_user.setAuthImage(RoundImageView.AUTH_COMPANY);
						break;
					default:
						break;
					}
				}else if(position>0){
					holder.tv_search_user_hot.setVisibility(View.GONE);
					holder.rl_search_cmd.setVisibility(View.VISIBLE);
					holder.tv_search_user_nickname.setText(usersCmd.get(position).nickname);
					holder.tv_search_user_likes.setText(usersCmd.get(position).likes+" likes");
					holder.iv_search_user.setImageUrl(usersCmd.get(position).avatar, imageLoader);
					switch (usersCmd.get(position).auth_type) {
					case 0:
						holder.iv_search_user.setAuthImage(RoundImageView.COMMON_USER);
						break;
					case 1:
						holder.iv_search_user.setAuthImage(RoundImageView.AUTH_USER);
						break;
					case 2:
						holder.iv_search_user.setAuthImage(RoundImageView.AUTH_COMPANY);
						break;
					default:
						break;
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_search_user_hot;
			RelativeLayout rl_search_cmd;
			RoundImageView iv_search_user;
			TextView tv_search_user_nickname;
			TextView tv_search_user_likes;
			
		}
	}
	
	
	
	/**
	 * Clears the recommended list and asks for it again, and the reply refills usersCmd through
	 * CmdResultRequestCallBack.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		usersCmd.clear();
		ServerFunction.getTopSearchCmd(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),new CmdResultRequestCallBack());
	}
	
	/**
	 * Analytics page timing under TAG runs from onResume to onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * Draws the search results from users; the tags from the same reply are not shown.
	 */
	class SearchResultdapter extends BaseAdapter {
    	
    	
		public SearchResultdapter() {
			super();
			// 实例化RequestQueue
			ApplicationController instance = ApplicationController.getInstance();
			RequestQueue requestQueue = instance.getRequestQueue();
			imageLoader = new ImageLoader(requestQueue,
					BitmapCache.instance());

		}

		@Override
		public int getCount() {
			return users!=null ? users.size():0;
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
			if (convertView == null) {
				convertView=View.inflate(context, R.layout.item_search_tag, null);
				holder = new ViewHolder();
				holder.iv_search_tag_avatar=(RoundImageView)convertView.findViewById(R.id.iv_search_tag_avatar);
				holder.tv_search_tag_nickname=(TextView)convertView.findViewById(R.id.tv_search_tag_nickname);
				holder.tv_search_tag_likes=(TextView)convertView.findViewById(R.id.tv_search_tag_likes);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			if(users.size()!=0){
				String urlAvatar = users.get(position).avatar;
				// A null or empty avatar URL shows the default image; the badge is always updated.
				if (urlAvatar!=null&&!urlAvatar.equals("")) {
					holder.iv_search_tag_avatar.getAvatar().setDefaultImageResId(R.drawable.search_cmd_avatar);
					holder.iv_search_tag_avatar.getAvatar().setErrorImageResId(R.drawable.search_cmd_avatar);
					
					holder.iv_search_tag_avatar.setImageUrl(urlAvatar, imageLoader);
				} else {
					holder.iv_search_tag_avatar.getAvatar().setDefaultImageResId(R.drawable.search_cmd_avatar);
					holder.iv_search_tag_avatar.setImageUrl(null, imageLoader);
				}
					switch (users.get(position).auth_type) {
					case 0:
						holder.iv_search_tag_avatar.setAuthImage(RoundImageView.COMMON_USER);
						break;
					case 1:
						holder.iv_search_tag_avatar.setAuthImage(RoundImageView.AUTH_USER);
						break;
					case 2:
						holder.iv_search_tag_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
						break;
					default:
						break;
					}
				holder.tv_search_tag_nickname.setText(users.get(position).nickname);
				holder.tv_search_tag_likes.setText(users.get(position).likes+" likes");
			}
			
			return convertView;
		}
		
		class ViewHolder {
			RoundImageView iv_search_tag_avatar;
			TextView tv_search_tag_nickname;
			TextView tv_search_tag_likes;
			
		}
	}
	
	/**
	 * The query field is set when this callback is built inside onTextChanged, so it records the
	 * box text at request time.
	 */
	class SearchResultRequestCallBack extends RequestCallBack<String> {

		private final String query = filter_edit.getText().toString();

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			// Drops a reply for a query the box no longer holds. For example, typing "ab" then
			// "abc" sends two requests; if the "ab" reply comes back when the box already reads
			// "abc", it is ignored and only the "abc" reply fills the list.
			if (!query.equals(filter_edit.getText().toString())) {
				return;
			}
			topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class);
			// A reply that does not parse leaves the lists as they were, and the text watcher has
			// already emptied them.
			if (topSearch == null) {
				return;
			}
			// Only code 1 replaces the lists. With any other code, the adapter is redrawn with the
			// lists the text watcher emptied.
			if (topSearch.code == 1) {
				data = topSearch.data;
				// The lists are cleared again because two replies can both pass the query check.
				// For example, after typing "ab", "a", "ab", both "ab" replies match, and clearing
				// keeps the second from adding to the first.
				tags.clear();
				users.clear();
				tags.addAll(data.tags);
				users.addAll(data.users);
				searchResultdapter.notifyDataSetChanged();
			} else {
				searchResultdapter.notifyDataSetChanged();
			}
			
		}

		@Override
		public void onFailure(HttpException error, String msg) {


		}

	}
	
	
	
	/**
	 * Fills usersCmd for the recommended list, replacing what an earlier answer put there.
	 */
	class CmdResultRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class);
			if (topSearch == null) {
				return;
			}
			// This replaces the list rather than appending to it. Two overlapping requests, one
			// from initData and one from emptying the box, therefore leave a single copy of the
			// users.
			if (topSearch.code == 1) {
				data = topSearch.data;
				usersCmd.clear();
				usersCmd.addAll(data.users);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.notifyDataSetChanged();
			}
			
		}

		@Override
		public void onFailure(HttpException error, String msg) {


		}

	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The box text picks the list, matching the visibility set in onTextChanged, so position
		// indexes into the list the user sees.
		if (filter_edit.getText().toString().length() != 0) {
			MobclickAgent.onEvent(context, "21"); 
			Intent intent = new Intent(context,UserCenterActivity.class);
			intent.putExtra("user_id", users.get(position).user_id);
			startActivity(intent);
		} else {
			MobclickAgent.onEvent(context, "22"); 
			Intent intent = new Intent(context,UserCenterActivity.class);
			intent.putExtra("user_id", usersCmd.get(position).user_id);
			startActivity(intent);
		}

	}
}
