/*
 * Drives a tag search screen where a search box owned by the hosting activity switches between two
 * lists in this fragment: recommended tags while the box is empty, and matching tags once text is
 * typed. Each text change sends an xUtils request through ServerFunction with the stored session
 * token. The callbacks parse the JSON into TopSearch, refill the shared tagsCmd or tags list and
 * tell the matching adapter to redraw. Both adapters inflate the same row layout and load avatars
 * through a Volley ImageLoader backed by BitmapCache. A tap on either list opens
 * SearchResultActivity2 with the chosen tag, and whether the box is empty decides which list is
 * read.
 */
package com.pelvibex.like.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.SearchData;
import com.pelvibex.like.domain.TopSearch;
import com.pelvibex.like.ui.ClearEditText;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "SearchTagFragment";

    /**
     * Search box shared with the hosting activity; its current text decides which list is visible
     * and which list a click reads.
     */
    private ClearEditText filter_edit;
    private ListView lv_search_tag;
    private ListView lv_search_tag_cmd;
    private SearchResultdapter searchResultdapter;
    /**
     * Search results for the current text, shown by searchResultdapter; emptied on every text
     * change and refilled by SearchResultRequestCallBack.
     */
    private List<TopSearch.DataEntity.TagsEntity> tags = new ArrayList<TopSearch.DataEntity.TagsEntity>();
    /**
     * Recommended tags shown while the box is empty, read by SearchHistoryAdapter and refilled by
     * CmdResultRequestCallBack.
     */
    private List<TopSearch.DataEntity.TagsEntity> tagsCmd = new ArrayList<TopSearch.DataEntity.TagsEntity>();
    /**
     * Users from the same search response, cleared and refilled together with tags.
     */
    private List<TopSearch.DataEntity.UsersEntity> users = new ArrayList<TopSearch.DataEntity.UsersEntity>();
    private SearchHistoryAdapter mAdapter;
    private List<SearchData> lstHistory;
    /**
     * Last parsed response and its payload, overwritten by whichever callback succeeds last.
     */
    private TopSearch topSearch;
    private TopSearch.DataEntity data;
    /**
     * Read by both adapters; assigned in initView and again in the SearchResultdapter constructor.
     */
    private ImageLoader imageLoader;

    private int next;
    private String tag;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_search_tag, container, false);
        // Looked up in the activity's layout, not this fragment's, so the hosting activity must
        // contain a view with this id.
        filter_edit = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
        lv_search_tag = (ListView) view.findViewById(R.id.lv_search_tag);
        lv_search_tag_cmd = (ListView) view.findViewById(R.id.lv_search_tag_cmd);

        filter_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty box: show recommendations and fetch them again, and empty the result list
                // so old rows are gone when text is typed again.
                if (s.length() == 0) {
                    lv_search_tag.setVisibility(View.GONE);
                    lv_search_tag_cmd.setVisibility(View.VISIBLE);
                    tags.clear();
                    Log.e("SearchTagFragment", "tags.clear();");
                    ServerFunction.getTopSearchCmd(ShareUtil.getStringData(context, "SESSION_TOKEN",""), new CmdResultRequestCallBack());
                    // Redraws with the current tagsCmd until the callback replaces it with the
                    // fresh reply.
                    mAdapter.notifyDataSetChanged();

                } else {
                    lv_search_tag.setVisibility(View.VISIBLE);
                    lv_search_tag_cmd.setVisibility(View.GONE);
                    // Results are cleared here as well as in the callback, so the list empties
                    // while the request runs.
                    tags.clear();
                    users.clear();
                    searchResultdapter.notifyDataSetChanged();
                    // s + "" turns the CharSequence into the query string; the callback
                    // constructed here captures the same text from the box.
                    ServerFunction.getTopSearch(ShareUtil.getStringData(context, "SESSION_TOKEN",""), s + "", new SearchResultRequestCallBack());

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /** 使用 Volley 自定义的 ImageCache(BitmapCache) 来实现图片缓存 */
        ApplicationController instance = ApplicationController.getInstance();
        RequestQueue queue = instance.getRequestQueue();
        imageLoader = new ImageLoader(queue, BitmapCache.instance());

        // Starts in the empty-box state, matching the recommendation request made by initData.
        lv_search_tag.setVisibility(View.GONE);
        lv_search_tag_cmd.setVisibility(View.VISIBLE);
        searchResultdapter = new SearchResultdapter();
        // Rows of this adapter are drawn from tagsCmd, not from the list passed in.
        mAdapter = new SearchHistoryAdapter(context, lstHistory);
        lv_search_tag_cmd.setAdapter(mAdapter);
        lv_search_tag.setAdapter(searchResultdapter);
        // Both lists share one click handler, which tells them apart by the box text rather than
        // by the parent view.
        lv_search_tag.setOnItemClickListener(this);
        lv_search_tag_cmd.setOnItemClickListener(this);
        return view;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Loads the recommendations shown before anything is typed; the callback uses mAdapter, so
        // initView must already have run.
        ServerFunction.getTopSearchCmd(ShareUtil.getStringData(context, "SESSION_TOKEN",""), new CmdResultRequestCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so the page is timed only
        // while visible.
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Follows the visibility rule in onTextChanged: non-empty text means the result list is
        // showing, so position indexes tags; otherwise it indexes tagsCmd. The two event ids tell
        // the analytics which list was tapped.
        if (filter_edit.getText().toString().length() != 0) {
            MobclickAgent.onEvent(context, "21");
            Bundle bundle = new Bundle();
            bundle.putString("tag", tags.get(position).tag);
            Intent intent = new Intent(context, SearchResultActivity2.class);
            // The tag travels inside a Bundle stored under the extra key "tag", so the receiving
            // activity must read the bundle before the string.
            intent.putExtra("tag", bundle);
            startActivity(intent);

        } else {
            MobclickAgent.onEvent(context, "22");
            Bundle bundle = new Bundle();
            bundle.putString("tag", tagsCmd.get(position).tag);
            Intent intent = new Intent(context, SearchResultActivity2.class);
            intent.putExtra("tag", bundle);
            startActivity(intent);

        }
    }

    /**
     * Adapter for the recommendation list; its count and rows come from the fragment's tagsCmd, so
     * it shows whatever the last CmdResultRequestCallBack stored.
     */
    class SearchHistoryAdapter extends BaseAdapter {
        private Context mContext;
        private List<SearchData> lstHistory;

        public SearchHistoryAdapter(Context mContext, List<SearchData> lstHistory) {
            this.mContext = mContext;
            this.lstHistory = lstHistory;

        }

        @Override
        public int getCount() {
            return tagsCmd != null ? tagsCmd.size() : 0;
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
            // A new row is inflated and its views cached in a ViewHolder only when no reused row
            // is offered; otherwise the cached holder is taken from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history_tag, parent, false);

                holder.tv_search_tag_hot = (TextView) convertView.findViewById(R.id.tv_search_tag_hot);
                holder.tv_search_tag_nickname = (TextView) convertView.findViewById(R.id.tv_search_tag_nickname);
                holder.tv_search_tag_likes = (TextView) convertView.findViewById(R.id.tv_search_tag_likes);
                holder.iv_search_tag = (NetworkImageView) convertView.findViewById(R.id.iv_search_tag);
                holder.ll_search_cmd = (RelativeLayout) convertView.findViewById(R.id.ll_search_cmd);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if (tagsCmd.size() != 0) {
                // Only the first recommendation shows the hot label; other rows hide it explicitly
                // because a reused row may have shown it at position 0.
                if (position == 0) {
                    holder.tv_search_tag_hot.setVisibility(View.VISIBLE);
                    holder.ll_search_cmd.setVisibility(View.VISIBLE);
                    holder.tv_search_tag_nickname.setText(tagsCmd.get(position).tag);
                    holder.tv_search_tag_likes.setText(tagsCmd.get(position).post_count + "条内容");
                    // The default image is set before the URL so it shows while loading; a null
                    // URL makes NetworkImageView drop any image left on a reused row and show the
                    // default.
                    holder.iv_search_tag.setDefaultImageResId(R.drawable.search_cmd_avatar);
                    if (tagsCmd.get(position).avatar != null) {
                        holder.iv_search_tag.setImageUrl(tagsCmd.get(position).avatar, imageLoader);
                    } else {
                        holder.iv_search_tag.setImageUrl(null, imageLoader);
                    }
                } else {
                    holder.tv_search_tag_hot.setVisibility(View.GONE);
                    holder.ll_search_cmd.setVisibility(View.VISIBLE);
                    holder.tv_search_tag_nickname.setText(tagsCmd.get(position).tag);
                    holder.tv_search_tag_likes.setText(tagsCmd.get(position).post_count + "条内容");
                    holder.iv_search_tag.setDefaultImageResId(R.drawable.search_cmd_avatar);
                    if (tagsCmd.get(position).avatar != null) {
                        holder.iv_search_tag.setImageUrl(tagsCmd.get(position).avatar, imageLoader);
                    } else {
                        holder.iv_search_tag.setImageUrl(null, imageLoader);
                    }
                }

            }

            return convertView;
        }


        private class ViewHolder {
            TextView tv_search_tag_hot;
            TextView tv_search_tag_nickname;
            TextView tv_search_tag_likes;
            NetworkImageView iv_search_tag;
            RelativeLayout ll_search_cmd;
        }

    }

    class CmdResultRequestCallBack extends RequestCallBack<String> {


        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            // Clearing before parsing means a null parse or a code other than 1 leaves the list
            // empty rather than holding old entries; code 1 is taken as success.
            tagsCmd.clear();
            topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class);
            if (topSearch == null) {
            } else if (topSearch.code == 1) {
                data = topSearch.data;
                tagsCmd.addAll(data.tags);
            }
            mAdapter.notifyDataSetChanged();

        }

        /**
         * On failure the list is not cleared and keeps its previous contents.
         */
        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    class SearchResultRequestCallBack extends RequestCallBack<String> {
        /**
         * Field initializers run when the callback is constructed, just as the request is sent, so
         * this holds the text the request was made for.
         */
        private final String query = filter_edit.getText().toString();

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            // Responses to a query that no longer matches the search box are dropped.
            if (!query.equals(filter_edit.getText().toString())) {
                // For example, typing "ca" then "cat" sends two requests; if the "ca" reply
                // arrives after "cat" is typed, "ca" no longer equals the box text and the reply
                // is ignored, so only the "cat" results appear.
                return;
            }
            topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class);
            if (topSearch == null) {


            } else if (topSearch.code == 1) {
                data = topSearch.data;
                // Replaces the rows with the results of this response.
                tags.clear();
                users.clear();
                tags.addAll(data.tags);
                users.addAll(data.users);
                searchResultdapter.notifyDataSetChanged();
            } else {
                // A response with another code leaves the lists as onTextChanged emptied them, so
                // the result list shows no rows.
                searchResultdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    /**
     * Adapter for the search result list, reading rows from the fragment's tags.
     */
    class SearchResultdapter extends BaseAdapter {

        public SearchResultdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            // Reassigns the fragment's imageLoader; because this constructor runs after the
            // assignment in initView, both adapters end up using this instance.
            imageLoader = new ImageLoader(queue, BitmapCache.instance());
        }

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the tag entry itself; the click handler does not use this and reads tags
            // directly.
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_history_tag, null);
                holder = new ViewHolder();

                holder.tv_search_tag_hot = (TextView) convertView.findViewById(R.id.tv_search_tag_hot);
                holder.tv_search_tag_nickname = (TextView) convertView.findViewById(R.id.tv_search_tag_nickname);
                holder.tv_search_tag_likes = (TextView) convertView.findViewById(R.id.tv_search_tag_likes);
                holder.iv_search_tag = (NetworkImageView) convertView.findViewById(R.id.iv_search_tag);
                holder.ll_search_cmd = (RelativeLayout) convertView.findViewById(R.id.ll_search_cmd);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are only filled when results exist; getCount is zero otherwise, so no row is
            // requested.
            if (tags.size() != 0) {
                String url = tags.get(position).avatar;
                holder.iv_search_tag.setTag(url);
                // The row layout is shared with the recommendation list, so the hot label is
                // always hidden for results.
                holder.tv_search_tag_hot.setVisibility(View.GONE);
                // An empty string is handled like null: no image request is made and the default
                // avatar is shown.
                if (url != null && !url.equals("")) {
                    if (holder.iv_search_tag.getTag().equals(tags.get(position).avatar)) {
                        holder.iv_search_tag.setDefaultImageResId(R.drawable.search_cmd_avatar);
                        holder.iv_search_tag.setErrorImageResId(R.drawable.search_cmd_avatar);
                        holder.iv_search_tag.setImageUrl(url, imageLoader);
                    }
                } else {
                    holder.iv_search_tag.setDefaultImageResId(R.drawable.search_cmd_avatar);
                    holder.iv_search_tag.setImageUrl(null, imageLoader);
                }
                holder.iv_search_tag.setDefaultImageResId(R.drawable.search_cmd_avatar);
                holder.iv_search_tag.setErrorImageResId(R.drawable.search_cmd_avatar);
                // Name and post count are set for every row so a reused row never keeps the text
                // of an earlier result.
                holder.tv_search_tag_nickname.setText(tags.get(position).tag);
                holder.tv_search_tag_likes.setText((tags.get(position).post_count) + "条内容");


            }

            return convertView;
        }

        /**
         * Holder for the views of one result row, stored as the row's tag so findViewById runs
         * once per inflated row.
         */
        class ViewHolder {
            TextView tv_search_tag_hot;
            TextView tv_search_tag_nickname;
            TextView tv_search_tag_likes;
            NetworkImageView iv_search_tag;
            RelativeLayout ll_search_cmd;
        }
    }
}
