/*
 * Shows one search category as a pull-to-refresh staggered grid of posts, topped by a header that
 * holds a banner image and, when a group id is given, a horizontal strip of recommended tags.
 * initView builds the views and adapters from the fragment arguments, and initData then fetches
 * the first page, using the new-posts endpoint for one fixed tag and the group explore endpoint
 * for any other tag. The response fills the shared posts list and the next cursor. Pulling down
 * repeats initData, and pulling up calls loadMore, which uses next to append the following page.
 * Taps on the banner, a tag or a post open search results, a user center or a paged grid view of
 * the loaded posts.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.SearchGridViewActivity;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.RecommendTags;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.ui.HorizontalListView;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own item-click and refresh listener, so the grid's taps reach onItemClick
 * below and its pulls reach onRefresh.
 */
public class SearchItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<StaggeredGridView>{

    private PullToRefreshStaggeredGridView gv_search;
    private StaggeredGridView refreshableView;
    private SearchTag searchTag;
    /**
     * Data from the latest response that carried any. The banner click reads its banner, so that
     * click does nothing until a first response has parsed.
     */
    private SearchTag.DataEntity data;
    private MyAdapter adapter;
    private ImageLoader imageLoader;
    private RadioButton rb_home_tab_search;
    /**
     * Category tag from the arguments. One fixed value sends every post request to the new-posts
     * endpoints instead of the group explore ones.
     */
    private String tag;
    private View banner;
    private NetworkImageView iv_search_banner;
    private HorizontalListView hv_search_banner;
    private HorizontalListViewAdapter mAdapter;
    /**
     * Loaded posts in display order. The grid adapter reads them by position, and a grid tap hands
     * the whole list to the next screen.
     */
    private List<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<>();
    /**
     * Recommended tags for the horizontal strip, replaced as a whole on each successful tag
     * response.
     */
    private List<RecommendTags.DataEntity.TagsEntity> tags = new ArrayList<>();
    /**
     * Paging cursor from the latest successful post response. loadMore sends it back to the
     * server, and a grid tap passes it on as a string.
     */
    private int next;
    /**
     * Group id from the arguments. Zero hides the tag strip and skips the recommended-tags
     * request.
     */
    private int group_id;
    private boolean mHasRequestedMore;

    private static final String TAG="SearchItemFragment";

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
            // The view is inflated without attaching it, because it is returned and attached by
            // the caller.
            view = inflater.inflate(R.layout.item_search, container, false);

        // The arguments bundle must exist and carry "tag", since tag.equals runs on every load. A
        // missing "groupid" reads as 0.
        Bundle mBundle = getArguments();
        tag = mBundle.getString("tag");
        group_id = mBundle.getInt("groupid");

        // Every NetworkImageView here loads through the application's shared Volley queue and a
        // shared bitmap cache.
        RequestQueue queue= ApplicationController.getInstance().getRequestQueue();
        imageLoader = new ImageLoader(queue, BitmapCache.instance());

        rb_home_tab_search = (RadioButton) getActivity().findViewById(R.id.rb_home_tab_search);

        gv_search = (PullToRefreshStaggeredGridView) view.findViewById(R.id.gv_search);
        refreshableView = gv_search.getRefreshableView();

        gv_search.setScrollingWhileRefreshingEnabled(true);
        // BOTH allows both pull-down and pull-up, and onRefresh tells them apart by which end is
        // showing.
        gv_search.setMode(PullToRefreshBase.Mode.BOTH);
        gv_search.setOnRefreshListener(this);

        adapter = new MyAdapter();

        // The banner is inflated with no parent because it is added to the grid as a header view
        // below.
        banner = View.inflate(context, R.layout.item_search_banner, null);
        iv_search_banner = (NetworkImageView) banner.findViewById(R.id.iv_search_banner);
        hv_search_banner = (HorizontalListView) banner.findViewById(R.id.hv_search_banner);
        if(group_id==0){
            hv_search_banner.setVisibility(View.GONE);
        }else {
            hv_search_banner.setVisibility(View.VISIBLE);
        }
        mAdapter = new HorizontalListViewAdapter();
        hv_search_banner.setAdapter(mAdapter);

        // Tapping a recommended tag records an analytics event and opens search results for that
        // tag, wrapped in a Bundle under the "tag" extra.
        hv_search_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(context, "25");
                Bundle bundle = new Bundle();
                bundle.putString("tag", tags.get(position).tag);
                Intent intent = new Intent(context,SearchResultActivity2.class);
                intent.putExtra("tag",bundle);
                startActivity(intent);
            }
        });

        // The header takes grid position 0 and shifts every post down by one, which onItemClick
        // undoes with index - 1.
        refreshableView.addHeaderView(banner);
        refreshableView.setAdapter(adapter);
        refreshableView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Reads views and adapters created by initView, so it must run after it. Pull-down refresh
     * calls it again with null, and the argument is not read.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        // The fixed tag chooses the new-posts endpoint, and any other tag uses the explore
        // endpoint with the group id.
        if(tag.equals("新人报到"))
        {
            ServerFunction.getNewPosts(
                    ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            searchTag = JsonUtil.parseJsonToBean(
                                    responseInfo.result, SearchTag.class);
                            L.i(TAG, responseInfo.result);
                            // A response that fails to parse or has no data returns early and
                            // leaves the current posts and banner as they were.
                            if (searchTag == null) {
                                return;
                            }
                            data = searchTag.data;
                            if(data == null)
                            {
                                return;
                            }

                            // The banner image shows only when the response has a banner and is
                            // hidden otherwise, so a refresh can remove it.
                            if(data.banner!=null) {
                                iv_search_banner.setVisibility(View.VISIBLE);
                                iv_search_banner.setImageUrl(data.banner.url, imageLoader);
                            }
                            else{
                                iv_search_banner.setVisibility(View.GONE);
                            }

                            // Posts are cleared before the response code is checked, so a parsed
                            // response whose code is not 1 leaves the grid empty. Notifying right
                            // away keeps the adapter count in step with the emptied list.
                            posts.clear();
                            adapter.notifyDataSetChanged();
                            // Only code 1 counts as success. The page's posts then replace the old
                            // ones, and next moves to the cursor that loadMore will send.
                            if(searchTag.code==1)
                            {
                                List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                                if (!posts.contains(newPosts)) {
                                    posts.addAll(newPosts);
                                }
                                next = data.next;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // A failed first load is ignored, and the grid keeps whatever it showed
                        // before.
                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
        }
        else{
            // The group id is sent as a string here, while loadMore's explore call also appends
            // next.
            ServerFunction.getExploreTags(
                    ShareUtil.getStringData(context, "SESSION_TOKEN", ""),group_id+"",
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            searchTag = JsonUtil.parseJsonToBean(
                                    responseInfo.result, SearchTag.class);
                            L.i(TAG,responseInfo.result);
                            if(searchTag==null) {
                                return;
                            }
                            data = searchTag.data;
                            if(data == null)
                            {
                                return;
                            }

                            if(data.banner!=null) {
                                iv_search_banner.setVisibility(View.VISIBLE);
                                iv_search_banner.setImageUrl(data.banner.url, imageLoader);
                            }
                            else{
                                iv_search_banner.setVisibility(View.GONE);
                            }

                            // As in the other branch, the list is emptied before the code check,
                            // so only code 1 refills it.
                            posts.clear();
                            adapter.notifyDataSetChanged();
                            if(searchTag.code==1)
                            {
                                List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                                if (!posts.contains(newPosts)) {
                                    posts.addAll(newPosts);
                                }
                                next = data.next;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                        }
                    });
        }

        // Recommended tags are fetched only for a non-zero group, which matches the strip being
        // visible only then.
        if(group_id!=0) {
            ServerFunction.getRecommendTags(
                    ShareUtil.getStringData(context, "SESSION_TOKEN", ""),group_id,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            RecommendTags recommendTags = JsonUtil.parseJsonToBean(responseInfo.result, RecommendTags.class);
                            L.i(TAG,responseInfo.result);
                            if (recommendTags == null)
                                return;
                            // On code 1 the strip's tags are replaced. The adapter is notified in
                            // either case, so on any other code it simply redraws the current
                            // tags.
                            if(recommendTags.code==1)
                            {
                                tags.clear();
                                tags.addAll(recommendTags.data.tags);
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // This is paired with onPageEnd in onPause under the same TAG, so the analytics tool
        // measures time on this page.
        MobclickAgent.onPageStart(TAG);
    }

    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Grid adapter over posts. getItem and getItemId return null and 0, so click handling reads
     * posts by position directly.
     */
    class MyAdapter extends BaseAdapter
    {
        public MyAdapter() {

        }

        @Override
        public int getCount() {
            // An empty list yields zero cells, and only the banner header shows.
            return posts!=null?posts.size():0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated once and its child views are cached in a ViewHolder tag.
            // Recycled cells reuse those lookups and have every field rebound below.
            if(convertView == null)
            {
                convertView = View.inflate(context, R.layout.item_search_first, null);
                holder = new ViewHolder();
                holder.iv_item_search_content = (NetworkImageView) convertView.findViewById(R.id.iv_item_search_content);
                holder.iv_search_first_avatar = (RoundImageView)convertView.findViewById(R.id.iv_search_first_avatar);
                holder.tv_search_first_nickname = (TextView) convertView.findViewById(R.id.tv_search_first_nickname);
                holder.tv_search_first_likes = (TextView) convertView.findViewById(R.id.tv_search_first_likes);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }

            // PHOTO posts get a height that keeps the thumbnail's aspect ratio. Any other type
            // gets a fixed height and no image.
            if(posts.get(position).type.equals("PHOTO"))
            {
                // The thumbnail URL carries the image size after "w_" and "h_"
                String urlContent = posts.get(position).thumbnail;
                // Example: for "img/w_600_h_900_q.jpg", width runs from after "w_" to just before
                // the underscore preceding "h", giving "600". Height runs from after "h_" to the
                // last underscore, giving "900". The thumbnail must contain "w_", then "h_", then
                // a final underscore, or substring or parseInt throws.
                int widx = urlContent.indexOf("w_");
                int hidx = urlContent.indexOf("h_");
                int xidx = urlContent.lastIndexOf("_");
                String width = urlContent.substring(widx + 2, hidx - 1);
                String hight = urlContent.substring(hidx + 2, xidx);
                WindowManager wm = getActivity().getWindowManager();
                int screenWidth = wm.getDefaultDisplay().getWidth();
                // The image is sized for half the screen width.
                float value = (float) (screenWidth / 2.0);
                // The division happens in float before the multiplication, so the ratio keeps its
                // fraction. For example, a 1080-pixel screen gives 540 / 600 * 900 = 810 pixels,
                // truncated to int.
                int desHight = (int) (value / Integer.parseInt(width)*Integer.parseInt(hight));

                holder.iv_item_search_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, desHight));
                holder.iv_item_search_content.setImageUrl(urlContent, imageLoader);
            }
            else {
                // A null URL clears the image, so a recycled cell does not keep showing an earlier
                // post's photo.
                holder.iv_item_search_content.setImageUrl(null, imageLoader);
                holder.iv_item_search_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(context, 180)));
            }

            String urlContent = posts.get(position).user.avatar;
            holder.iv_search_first_avatar.setImageUrl(urlContent, imageLoader);
            // A new listener is set on each bind and captures this position, so tapping the avatar
            // opens the author of the post now in the cell.
            holder.iv_search_first_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "26");

                    Intent intent=new Intent(getActivity(), UserCenterActivity.class);
                    intent.putExtra("user_id", Integer.toString(posts.get(position).user.user_id));
                    startActivity(intent);
                }
            });
            // Auth types 0, 1 and 2 map to the three badge styles. Any other value sets no badge,
            // and a recycled cell keeps its previous one.
            switch(posts.get(position).user.auth_type){
                case 0:
                    holder.iv_search_first_avatar.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    holder.iv_search_first_avatar.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    holder.iv_search_first_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;
            }
            holder.tv_search_first_likes.setText(posts.get(position).user.likes + " likes");
            holder.tv_search_first_nickname.setText(posts.get(position).user.nickname);

            return convertView;
        }

        class ViewHolder{
            NetworkImageView iv_item_search_content;
            RoundImageView iv_search_first_avatar;
            TextView tv_search_first_nickname;
            TextView tv_search_first_likes;
        }
    }

    /**
     * Adapter for the horizontal tag strip, reading tags by position with the same ViewHolder
     * recycling as the grid adapter.
     */
    class HorizontalListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return tags != null ?tags.size():0;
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
            if(convertView==null){
                convertView=View.inflate(context,R.layout.item_horizontal_tags,null);
                holder = new ViewHolder();
                holder.iv_horizontal_tags = (NetworkImageView)convertView.findViewById(R.id.iv_horizontal_tags);
                holder.tv_horizontal_tags = (TextView)convertView.findViewById(R.id.tv_horizontal_tags);
                convertView.setTag(holder);
            }
            else
                holder=(ViewHolder) convertView.getTag();

            // Each cell shows the tag's avatar image and its tag text. The strip's click listener
            // in initView reads the same list by position.
            String urlContent = tags.get(position).avatar;
            holder.iv_horizontal_tags.setImageUrl(urlContent, imageLoader);

            holder.tv_horizontal_tags.setText(tags.get(position).tag);
            return convertView;
        }

        class ViewHolder{
            NetworkImageView iv_horizontal_tags;
            TextView tv_horizontal_tags;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        // Index 0 is the banner header added in initView.
        if(index==0)
        {
            // The banner acts only after a response has set data with a banner. Type 0 opens
            // search results for the banner's tag, type 1 opens a user center, and other types do
            // nothing.
            if(data!=null && data.banner!=null) {
                if (data.banner.type == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", data.banner.search_tag);
                    Intent intent = new Intent(context,SearchResultActivity2.class);
                    intent.putExtra("tag",bundle);
                    startActivity(intent);
                }
                else if(data.banner.type==1){
                    Intent intent=new Intent(getActivity(),UserCenterActivity.class);
                    intent.putExtra("user_id", Integer.toString(data.banner.banner_uid));
                    startActivity(intent);
                }
            }
        }
        else{

            // Any other index is a post. The analytics event is recorded before the grid screen
            // opens.
            MobclickAgent.onEvent(context, "27");
            Bundle bundle = new Bundle();
            // Index - 1 removes the header offset, so grid index 3 opens posts.get(2).
            bundle.putString("position", Integer.toString(index-1));
            bundle.putString("tag",tag);
            // The whole loaded list travels with the intent, so the next screen starts from the
            // same posts and can continue paging from next. ArrayList is Serializable, but every
            // element must be too for the bundle to be written.
            bundle.putSerializable("posts",(Serializable)posts);
            bundle.putString("next", Integer.toString(next));

            // The bundle goes under the "data" extra, whereas search results receive theirs under
            // "tag".
            Intent intent = new Intent(context,SearchGridViewActivity.class);
            intent.putExtra("data",bundle);
            startActivity(intent);
        }
    }

    /**
     * Fetches the page after next and appends it. Unlike initData, it never clears posts or
     * touches the banner.
     */
    private void loadMore() {
        if(tag.equals("新人报到"))
        {
            ServerFunction.getNewPostMore(
                    ShareUtil.getStringData(context, "SESSION_TOKEN", ""),next,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            searchTag = JsonUtil.parseJsonToBean(
                                    responseInfo.result, SearchTag.class);
                            L.i(TAG, responseInfo.result);
                            // The refresh is completed before any early return, so the footer
                            // spinner stops whether parsing succeeds or not. onFailure does the
                            // same.
                            gv_search.onRefreshComplete();
                            if (searchTag == null) {
                                return;
                            }

                            if(searchTag.code==1)
                            {
                                // data and next change only on code 1, so a failed page leaves the
                                // cursor in place and the next pull-up retries it.
                                data = searchTag.data;
                                List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                                if (!posts.contains(newPosts)) {
                                    posts.addAll(newPosts);
                                }
                                next = data.next;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            gv_search.onRefreshComplete();
                        }
                    });
        }
        else{
            // This is the same append flow for the explore endpoint, with the group id sent as a
            // string alongside next.
            ServerFunction.getExploreTagsMore(
                    ShareUtil.getStringData(context, "SESSION_TOKEN", ""),group_id+"",next,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            searchTag = JsonUtil.parseJsonToBean(responseInfo.result, SearchTag.class);
                            L.i(TAG, responseInfo.result);
                            gv_search.onRefreshComplete();
                            if (searchTag == null) {
                                return;
                            }
                            if(searchTag.code==1)
                            {
                                data = searchTag.data;
                                List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                                if (!posts.contains(newPosts)) {
                                    posts.addAll(newPosts);
                                }
                                next = data.next;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            gv_search.onRefreshComplete();
                        }
                    });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // A pull-down completes the refresh at once and reloads through initData, which replaces
        // posts when the response arrives. A pull-up calls loadMore, whose callbacks complete the
        // refresh.
        if (refreshView.isHeaderShown()) {
            refreshView.onRefreshComplete();
            initData(null);
        } else if (refreshView.isFooterShown())
        {
            loadMore();
        }
        else {
            // If neither end is shown, the refresh is closed so the view does not stay in a
            // refreshing state.
            refreshView.onRefreshComplete();
        }
    }

}
