/*
 * Runs a live tag search: each change to the input box clears the current results and sends a new
 * top-search request with the typed text. Only the response to the latest request is applied; it
 * appends tags and users and redraws the list. The list always starts with a prompt row echoing
 * the query, followed by one row per tag. Tapping a tag row opens SearchResultActivity for that
 * tag.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.TopSearch;
import com.pelvibex.like.ui.ClearEditText;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener{
    private static final String TAG = "SearchActivity";
    private ClearEditText filter_edit;//输入框
    private ListView lv_search_result;//搜索结果列表
    private TopSearch topSearch;
    private TopSearch.DataEntity data;
    private SearchResultdapter searchResultdapter = null;//适配器
    private List<TopSearch.DataEntity.TagsEntity> tags = new ArrayList<>();
    private List<TopSearch.DataEntity.UsersEntity> users = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Holds the callback of the latest request; older callbacks compare themselves to it and drop
     * their responses.
     */
    private SearchResultRequestCallBack currentCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();

        //为编辑框添加文本改变监听器
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tags.clear();
                users.clear();
                searchResultdapter.notifyDataSetChanged();
                currentCallBack = new SearchResultRequestCallBack();
                ServerFunction.getTopSearch(ShareUtil.getStringData(getApplication(),
                                "SESSION_TOKEN", ""), s + "",
                        currentCallBack);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher above uses searchResultdapter only when the user types, after it has been
        // set here.
        searchResultdapter = new SearchResultdapter();
        lv_search_result.setAdapter(searchResultdapter);
        lv_search_result.setOnItemClickListener(this);


    }

    private void initView() {
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        lv_search_result = (ListView) findViewById(R.id.lv_search_result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the prompt and opens nothing; tag rows map to tags[position - 1], so row 2
        // opens the second tag. The tag string is wrapped in a Bundle stored under the extra
        // "tag", so the receiver reads a Bundle extra and then its "tag" key.
        if (position != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", tags.get(position - 1).tag);
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("tag", bundle);
            startActivity(intent);
        }
    }


    //搜索结果适配器
    class SearchResultdapter extends BaseAdapter {
        /**
         * Besides building the adapter, the constructor assigns the activity's imageLoader, using
         * the shared Volley queue and a BitmapCache created just for this screen.
         */
        public SearchResultdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            imageLoader = new ImageLoader(queue, new BitmapCache());
        }

        @Override
        public int getCount() {
            // One extra row is counted for the prompt, so 3 tags give 4 rows and an empty result
            // still shows the prompt.
            return tags == null && users == null ? 0 : tags.size() + 1;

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
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_search_result, null);
                holder = new ViewHolder();
                holder.iv_search_result_avatar = (NetworkImageView) convertView.findViewById(R.id.iv_search_result_avatar);
                holder.tv_search_result_nickname = (TextView) convertView.findViewById(R.id.tv_search_result_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (tags != null) {
                L.i(TAG,tags.size()+"");
                // The prompt echoes the current box text between # marks; later rows show tag
                // names, and only the text view is filled.
                if (position==0){
                    holder.tv_search_result_nickname.setText("搜索#" + filter_edit.getText() + "#相关的标签");
                }else {
                    holder.tv_search_result_nickname.setText(tags.get(position-1).tag);
                }

            }
            return convertView;
        }

        class ViewHolder {
            NetworkImageView iv_search_result_avatar;
            TextView tv_search_result_nickname;
        }
    }

    class SearchResultRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Replies to superseded queries stop here; without this check, a slow reply for
            // earlier text could append stale tags after the list was cleared for a newer query.
            if (this != currentCallBack) {
                return;
            }
            L.i(TAG,responseInfo.result);
            topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class);
            // A code other than 1 adds nothing but still redraws, leaving only the prompt row.
            if (topSearch.code == 1) {
                data = topSearch.data;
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

}
